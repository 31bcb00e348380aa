/*
 * Handles a timed alarm by first rescheduling the same intent intervalMillis from now, which makes
 * it repeat, and then posting a startClean ApiMessageEvent on EventBus.
 */
package com.telrerel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telrerel.model.message.ApiMessageEvent;
import com.telrerel.utils.AlarmManagerUtil;

import org.greenrobot.eventbus.EventBus;

public class TimedCleaningTaskAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        long intervalMillis = intent.getLongExtra("intervalMillis", 0);
        // A missing or zero interval makes this a one-shot alarm that is not set again.
        if (intervalMillis != 0)
            AlarmManagerUtil.setAlarmTime(context, System.currentTimeMillis() + intervalMillis, intent);
        EventBus.getDefault().post(new ApiMessageEvent("startClean", "闹钟响了26"));
    }
}
