/*
 * Reverses the order of two-character groups, so "0103" becomes "0301" and low-byte-first hex text
 * is turned around.
 */
package com.dalberio.serialport.util;

public class StringUtils {
    public static String revertDataStr(String dataStr) {
        //每两个字符分割一次
        String regex = "(.{2})";
        // A space after each pair lets split cut them apart. An odd trailing character stays as
        // its own group and ends up first: "123" gives "312".
        dataStr = dataStr.replaceAll(regex, "$1 ");
        String[] dataStrArr = dataStr.split(" ");
        for (int i = dataStrArr.length - 1, j = 0; j < i; i--, j++) {
            String tmp = dataStrArr[i];
            dataStrArr[i] = dataStrArr[j];
            dataStrArr[j] = tmp;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (String str : dataStrArr) {
            stringBuilder.append(str);
        }
        return stringBuilder.toString();
    }
}
