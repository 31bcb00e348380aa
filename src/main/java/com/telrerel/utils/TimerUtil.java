/*
 * Cancels a timer and its task in one call, skipping whichever one is null.
 */
package com.telrerel.utils;

import java.util.Timer;
import java.util.TimerTask;

public class TimerUtil {

    /** 停止定时器和任务，参数可为 null。 */
    public static void stopTimerAndTimerTask(Timer timer, TimerTask timerTask) {
        if (timerTask != null) {
            // Cancelling the task stops its future runs even if the timer is shared with other
            // tasks.
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }
}
