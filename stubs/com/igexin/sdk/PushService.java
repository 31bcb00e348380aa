package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;

import com.igexin.b.a.b.a.a.d;

import java.util.UUID;

/**
 * Stand-in for the push SDK's service: keeps one connection (d) to the push server at the system
 * properties push.server.host / push.server.port (defaults localhost / 9960).
 */
public class PushService extends Service {
    private d conn;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (conn == null) {
            conn = new d(this, System.getProperty("push.server.host", "localhost"),
                    Integer.getInteger("push.server.port", 9960), appId(), deviceKey());
        }
        String intentService = intent == null ? null : intent.getStringExtra("intentService");
        if (intentService != null) {
            conn.register(intentService);
        }
        conn.connect();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (conn != null) {
            conn.stop();
        }
        super.onDestroy();
    }

    private String appId() {
        try {
            Bundle meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            String id = meta == null ? null : meta.getString("PUSH_APPID");
            return id == null || id.isEmpty() ? "-" : id;
        } catch (Exception e) {
            return "-";
        }
    }

    /** A random key kept for this install, so the server gives the same client id each time. */
    private String deviceKey() {
        SharedPreferences sp = getSharedPreferences("push_sdk", MODE_PRIVATE);
        String key = sp.getString("device_key", null);
        if (key == null) {
            key = UUID.randomUUID().toString();
            sp.edit().putString("device_key", key).apply();
        }
        return key;
    }
}
