/*
 * Splits and reorders the hex text in PLC replies and converts it to numbers or bit strings.
 * flipString(String) fixes the byte order of each word, and the two-argument flipString reverses
 * the bits inside each byte.
 */
package com.telrerel.utils;

import com.dalberio.serialport.util.HexUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * PLC 应答数据（ASCII 十六进制字符串）的转换。
 */
public class HexadecimalUtil {

    public static long hex2dec(String hex) {
        // Parses as base 16 without regard to case: "1F" gives 31, and text that is not hex throws
        // NumberFormatException.
        return Long.parseLong(hex, 16);
    }

    /**
     * 每 4 位十六进制为一个 16 位寄存器，PLC 低字节在前："3412" 得 "1234"。末尾不足 4 位的舍去。
     */
    public static ArrayList<String> flipString(String hex) {
        ArrayList<String> words = new ArrayList<>();
        // For "34127856AB" the loop yields "1234" and "5678" and drops "AB".
        for (int i = 0; i + 4 <= hex.length(); i += 4) {
            words.add(hex.substring(i + 2, i + 4) + hex.substring(i, i + 2));
        }
        return words;
    }

    /**
     * 每 groupLen 个字符逆序：字节的二进制串 "10000000" 变为 "00000001"，即第 i 位在下标 i。
     */
    public static String flipString(String bits, int groupLen) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bits.length(); i += groupLen) {
            // A short last group is reversed too: "101" with groupLen 2 gives "01" + "1" = "011".
            sb.append(new StringBuilder(bits.substring(i, Math.min(i + groupLen, bits.length()))).reverse());
        }
        return sb.toString();
    }

    /** 十六进制转二进制串，每字节 8 位、高位在前："A1" 得 "10100001"。 */
    public static String hexStringToBinary(String hex) {
        return HexUtils.hexStr2BinStr(hex);
    }

    /** 按 len 个字符分组，最后一组可以更短。 */
    public static List<String> getStrList(String s, int len) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < s.length(); i += len) {
            // "ABCDE" with len 2 gives "AB", "CD" and "E".
            list.add(s.substring(i, Math.min(i + len, s.length())));
        }
        return list;
    }
}
