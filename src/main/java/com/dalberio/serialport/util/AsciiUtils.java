/*
 * Reads bytes that each hold one ASCII hex character and returns the digits as an uppercase
 * string, so {0x30, 0x31} gives "01".
 */
package com.dalberio.serialport.util;

public class AsciiUtils {
    public static String asciiByteArray2HexStr(byte[] data) {
        StringBuilder stringBuilder = new StringBuilder();
        if (data == null || data.length <= 0) {
            return stringBuilder.toString();
        }
        for (byte b : data) {
            char theCh = (char) (b & 0xff);
            // A byte that is not a hex digit character throws NumberFormatException.
            int theInt = Integer.parseInt("" + theCh, 16);
            stringBuilder.append(Integer.toHexString(theInt).toUpperCase());
        }
        return stringBuilder.toString();
    }

    public static void main(String[] args) {
        System.out.println(asciiByteArray2HexStr(new byte[]{0x30, 0x31}));

    }
}
