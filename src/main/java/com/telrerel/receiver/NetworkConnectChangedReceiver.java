/*
 * Handles connectivity broadcasts. When the active network is connected, it records the network's
 * kind under the Hawk key "net_type" and posts a NetMessageEvent on the default EventBus. Only
 * WiFi and mobile networks are acted on.
 */
package com.telrerel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.orhanobut.hawk.Hawk;
import com.telrerel.model.message.NetMessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络变化广播：当前连上的是 WiFi 还是移动网络，发 NetMessageEvent 并保存 "net_type"（0 = 4G，1 = WiFi）。
 * 没有连上的网络时什么都不做，保留上次的值。
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkConnectChanged";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reads the network that is active now rather than any data in the intent, so every
        // broadcast action is treated the same way.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            Log.d(TAG, "onReceive: 无网络 " + intent.getAction());
            return;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            Hawk.put("net_type", 1);
            EventBus.getDefault().post(new NetMessageEvent(NetMessageEvent.Type.wifi));
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            Hawk.put("net_type", 0);
            EventBus.getDefault().post(new NetMessageEvent(NetMessageEvent.Type.mobile));
        }
    }
}
