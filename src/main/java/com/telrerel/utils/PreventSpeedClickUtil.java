/*
 * Rate limiter built on one shared static timestamp: a check passes only if enough time has gone
 * by since the last check that passed.
 */
package com.telrerel.utils;

/**
 * 防止连续点击。isFastClick 返回 true 表示允许本次点击（距上次允许的点击已够久），
 * false 表示点击过快。界面和 MyService 共用同一个时间戳。
 */
public class PreventSpeedClickUtil {

    private static long lastClickTime;

    /**
     * synchronized, so two threads cannot both pass using the same timestamp.
     */
    private static synchronized boolean allow(long intervalMillis) {
        long now = System.currentTimeMillis();
        // With a 1000 ms interval, a pass at t=5000 blocks a check at 5999 and allows one at 6000;
        // a blocked check does not move the timestamp.
        if (now - lastClickTime < intervalMillis) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public static boolean isFastClick() {
        return allow(1000);
    }

    public static boolean isFastClick500() {
        return allow(500);
    }
}
