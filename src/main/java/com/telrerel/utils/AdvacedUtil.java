/*
 * Converts between signed decimal strings and 16-bit two's-complement text, scaling by 177.778 and
 * dividing by 10. toHex and toHexWith16 render the scaled magnitude as hex, using the low 16 bits
 * of the negated value for negative input. getRealData reverses the negative case from a bit
 * string. Intermediate values are printed to standard output.
 */
package com.telrerel.utils;

import com.dalberio.serialport.util.ByteUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * 十进制浮点数转字节数据
 */
public class AdvacedUtil {
    private static String TAG = "AdvacedUtil";
    /**
     * 二进制补码转小数
     *
     * @return
     */
    public static String getRealData(String dec) {

        ArrayList<Character> list = stringToList(dec);
        List<String> inverted = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            String s = list.get(i).toString();
            System.out.print(s);
            // Any character other than "0" counts as a 1 bit.
            if (s.equals("0")) {
                inverted.add("1");
            } else {
                inverted.add("0");
            }
        }
        System.out.println();
        ArrayList<String> magnitude = (ArrayList<String>) ((ArrayList<String>) inverted).clone();
        // Adding 1 clears the trailing ones after the last 0 and sets that 0 to 1. For example,
        // "1111111111111110" inverts to "...0001" and becomes "...0010" = 2. Index 0 changes
        // only when it holds the last 0, as "1000000000000000" gives 32768.
        int c = inverted.lastIndexOf("0");
        for (int a = inverted.size()-1; a >= 0; a--) {
            if (inverted.get(a).equals("1")) {
                if(a > c){
                    magnitude.set(a,"0");
                }
            } else if(a == c){
                magnitude.set(a, "1");
            }
        }
        StringBuilder magnitudeBits = new StringBuilder();
        for (String b :magnitude){
            System.out.print(b);
            magnitudeBits.append(b);
        }
        System.out.println();
        // An empty input leaves no bits and BigInteger throws NumberFormatException; an all-zero
        // input wraps to 0 and returns "-0".
        BigInteger bigInteger = binaryToDecimal(magnitudeBits.toString());
        System.out.println(bigInteger);

        System.out.println(TAG + ":补码为：" + magnitudeBits.toString());
        double b = bigInteger.intValue() / 177.778;
        int a = (int) Math.round(b * 10);
        return "-" + a;
    }

    /**
     * 输入十进制输出带后16位二进制的数据
     *
     * @param s
     * @return
     */
    public static String toHex(String s) {
        StringBuilder hex = new StringBuilder();
        String result = "";
        int b = 0;
        boolean flag = s.contains("-");
        if (flag) {
            s = s.replace("-", "");
            System.out.println(s);
        }
        // Every "-" is removed; a non-numeric remainder makes Integer.valueOf throw
        // NumberFormatException.
        int i = Integer.valueOf(s);
        System.out.println(i);
        // Rounding comes before integer division by 10, so "1" gives 178 and then 17.
        b = (int) (Math.round(i * 177.778)) / 10 ;
        System.out.println("10进制:"+b);
        if (flag) {
            System.out.println("负数");
            // For nonzero b the negated int prints as 32 bits, so the second half is the low 16
            // bits: -17 yields "ffef", and toHex returns "ffffffef".
            String binary = Integer.toBinaryString(-b);
            System.out.println(binary);
            hex.append("ffff");
            int begin = binary.length() / 2;
            String substring = binary.substring(begin);
            System.out.println("切割后的数据" + substring);
            int i1 = Integer.parseInt(substring, 2);
            String hexString = Integer.toHexString(i1);
            hex.append(hexString);
            result = hex.toString();
        } else {
            System.out.println("正数");
            result = ByteUtils.decimal2fitHex(b);
            System.out.println(result);
            // Left-pads with zeros to 4 digits, so a 2-digit result gets two zeros; longer results
            // are kept whole.
            if (result.length() < 4){
                for (int h =0;h<4-result.length();h++){
                    hex.append("0");
                }
            }
            hex.append(result);
            result = hex.toString();
        }
        System.out.println(result);
        return hex.toString();
    }
    /**
     * 输入十进制输出带后16位二进制的数据
     *
     * @param s
     * @return
     */
    public static String toHexWith16(String s) {
        StringBuilder hex = new StringBuilder();
        String result = "";
        int b = 0;
        boolean flag = s.contains("-");
        if (flag) {
            s = s.replace("-", "");
            System.out.println(s);
        }
        int i = Integer.valueOf(s);
        System.out.println(i);
        b = (int) (Math.round(i * 177.778)) / 10 ;
        System.out.println("10进制:"+b);
        if (flag) {
            System.out.println("负数");
            String binary = Integer.toBinaryString(-b);
            System.out.println(binary);
            int begin = binary.length() / 2;
            String substring = binary.substring(begin);
            System.out.println("切割后的数据" + substring);
            int i1 = Integer.parseInt(substring, 2);
            String hexString = Integer.toHexString(i1);
            hex.append(hexString);
            result = hex.toString();
        } else {
            System.out.println("正数");
            result = ByteUtils.decimal2fitHex(b);
            System.out.println(result);
            if (result.length() < 4){
                for (int h =0;h<4-result.length();h++){
                    hex.append("0");
                }
            }
            hex.append(result);
            result = hex.toString();
        }
        System.out.println(result);
        return hex.toString();
    }

    private static ArrayList<Character> stringToList(String str) {
        char[] chars = str.toCharArray();
        ArrayList<Character> list = new ArrayList<>();
        for (int i = 0; i < chars.length; i++) {
            list.add(chars[i]);
        }
        return list;
    }

    private static BigInteger binaryToDecimal(String binarySource) {
        return new BigInteger(binarySource, 2); //转换为BigInteger类型
    }

    /**
     * 第一个数四舍五入保留两位小数后与第二个数相乘，返回整数部分
     *
     * @param dou1
     * @param dou2
     * @return
     */
    public static int formatDoubleTOInt(double dou1, double dou2) {
        // BigDecimal.valueOf takes the double's decimal text, so 1.005 rounds to 1.01. intValue
        // then truncates toward zero: with dou2 = 100 the result is 101.
        BigDecimal b1 = BigDecimal.valueOf(dou1);
        b1 = b1.setScale(2, BigDecimal.ROUND_HALF_UP);
        // Unlike b1, new BigDecimal takes the double's exact binary value, so
        // formatDoubleTOInt(100, 0.29) gives 28, since 0.29 is stored just below 0.29.
        BigDecimal b2 = new BigDecimal(dou2);
        return b1.multiply(b2).intValue();
    }

}
