package com.dalberio.serialport.util;

public class ByteUtils {

    /**
     * Two uppercase hex digits per byte, no separators: {0x02, 0x30} gives "0230".
     */
    public static String bytes2HexStr(byte[] data) {
        return bytes2HexStr(data, 0, data.length);
    }

    public static String bytes2HexStr(byte[] data, int offset, int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            builder.append(String.format("%02X", data[i] & 0xFF));
        }
        return builder.toString();
    }

    /**
     * Uppercase hex of the value, left-padded with '0' to whole 16-bit registers: 5 gives "0005",
     * 300 gives "012C".
     */
    public static String decimal2fitHex(int value) {
        String hex = Integer.toHexString(value).toUpperCase();
        while (hex.length() % 4 != 0) {
            hex = "0" + hex;
        }
        return hex;
    }
}
