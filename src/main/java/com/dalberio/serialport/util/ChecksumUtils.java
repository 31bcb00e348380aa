package com.dalberio.serialport.util;

import java.util.List;

public class ChecksumUtils {

    /**
     * SUM of a frame: the low 8 bits of the byte sum as two uppercase ASCII hex characters, so a
     * sum of 0x15D gives {'5', 'D'}.
     */
    public static byte[] calculate(List<Byte> bytes) {
        int sum = 0;
        for (byte b : bytes) {
            sum += b & 0xFF;
        }
        String hex = String.format("%02X", sum & 0xFF);
        return new byte[]{(byte) hex.charAt(0), (byte) hex.charAt(1)};
    }
}
