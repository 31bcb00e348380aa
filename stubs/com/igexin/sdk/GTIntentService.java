package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Stand-in for the push SDK's callback service: the push connection starts it with an event
 * ("cid" or "msg") and it calls the matching callback on its worker thread.
 */
public abstract class GTIntentService extends IntentService {

    public GTIntentService() {
        super("GTIntentService");
    }

    /**
     * Only the "cid" and "msg" events reach callbacks in this stub; the real push SDK also reports
     * its service process id, online state, command results and notifications through the other
     * callbacks.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String cid = intent.getStringExtra("cid");
        if ("cid".equals(intent.getStringExtra("action"))) {
            onReceiveClientId(this, cid);
        } else if ("msg".equals(intent.getStringExtra("action"))) {
            String id = intent.getStringExtra("msgId");
            onReceiveMessageData(this, new GTTransmitMessage(intent.getStringExtra("appid"), id, id,
                    intent.getByteArrayExtra("payload"), getPackageName(), cid));
        }
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);
}
