/*
 * Formats the current time as text and strips a time string down to its digits.
 */
package com.telrerel.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /** 当前时间，"yyyy-MM-dd HH:mm:ss"。 */
    public static String getStrCurTime() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; the
        // device's time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** 去掉时间里的分隔符，只留数字："2020-01-02 03:04:05" 得 "20200102030405"。 */
    public static String getNoTime(String time) {
        // null gives "" instead of throwing.
        return time == null ? "" : time.replaceAll("\\D", "");
    }
}
