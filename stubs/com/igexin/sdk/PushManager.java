package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the push SDK's entry point: starts the app's PushService and tells it which
 * GTIntentService receives the client id and the messages.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Class<?> service;
    private String intentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> serviceClass) {
        service = serviceClass;
        start(context);
    }

    public void registerPushIntentService(Context context, Class<?> intentServiceClass) {
        intentService = intentServiceClass.getName();
        if (service != null) {
            start(context);
        }
    }

    private void start(Context context) {
        context.startService(new Intent(context, service).putExtra("intentService", intentService));
    }
}
