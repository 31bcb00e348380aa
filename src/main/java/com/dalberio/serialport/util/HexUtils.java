/*
 * Expands each hex character into four binary digits, so "81" becomes "10000001". A non-hex
 * character throws NumberFormatException.
 */
package com.dalberio.serialport.util;

public class HexUtils {
    public static String hexStr2BinStr(String hexStr) {
        StringBuilder binDataStrBuilder = new StringBuilder();
        for (int i = 0 ; i < hexStr.length(); i++) {
            String hex = Integer.toBinaryString(Integer.parseInt(""+hexStr.charAt(i), 16));
            // toBinaryString drops leading zeros, so shorter results are padded to four digits: 5
            // gives "101", then "0101".
            if (hex.length() == 1) {
                binDataStrBuilder.append("000");
            } else if (hex.length() == 2) {
                binDataStrBuilder.append("00");
            } else if (hex.length() == 3) {
                binDataStrBuilder.append("0");
            }
            binDataStrBuilder.append(hex);
        }
        return binDataStrBuilder.toString();
    }


}
