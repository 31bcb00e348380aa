/*
 * Schedules and cancels exact wake-up alarms that broadcast to one receiver. setAlarm turns a
 * clock time into the next future instant and passes it to setAlarmTime, which registers a
 * PendingIntent keyed by the intent's "id". cancelAlarm rebuilds a matching PendingIntent from the
 * action and id to remove the alarm.
 */
package com.telrerel.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.telrerel.receiver.TimedCleaningTaskAlarmReceiver;

import java.util.Calendar;

/**
 * 定时清洗闹钟。每个闹钟以 id 作请求码，广播 "android.intent.action.Timed_Cleaning_Task" 到
 * TimedCleaningTaskAlarmReceiver；extra "intervalMillis" 不为 0 时接收器按该间隔重设闹钟。
 */
public class AlarmManagerUtil {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, and the L makes the value a long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static Intent newIntent(Context context, String action) {
        return new Intent(action).setClass(context, TimedCleaningTaskAlarmReceiver.class);
    }

    /**
     * flag 1: 每天 hour:minute:second 响一次；其他值只响一次。week、tips 不使用。
     */
    public static void setAlarm(Context context, int flag, int hour, int minute, int second, int id, int week, String tips) {
        Calendar calendar = Calendar.getInstance();
        // Only the time fields are replaced, so the date stays today's.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        // 今天的时间已过则从明天开始
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            // At 14:00, a request for 08:30 gives 08:30 tomorrow; a request for the exact current
            // second also moves to tomorrow because the check uses <=.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        Intent intent = newIntent(context, "android.intent.action.Timed_Cleaning_Task");
        intent.putExtra("id", id);
        intent.putExtra("intervalMillis", flag == 1 ? DAY : 0L);
        setAlarmTime(context, calendar.getTimeInMillis(), intent);
    }

    /** 在 triggerAtMillis 发送 intent，请求码取 intent 的 "id"。 */
    public static void setAlarmTime(Context context, long triggerAtMillis, Intent intent) {
        // The request code keeps alarms apart: two ids give two alarms, while reusing an id
        // returns the same PendingIntent with its extras replaced because of FLAG_UPDATE_CURRENT,
        // so the new time replaces the old one.
        PendingIntent sender = PendingIntent.getBroadcast(context, intent.getIntExtra("id", 0), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at wall-clock time and wakes the device, and setExact asks for no
        // batching.
        am.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, sender);
    }

    public static void cancelAlarm(Context context, String action, int id) {
        // PendingIntent matching ignores extras, so an intent with the same action, class and
        // request code finds the alarm that setAlarmTime registered.
        PendingIntent sender = PendingIntent.getBroadcast(context, id, newIntent(context, action),
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }
}
