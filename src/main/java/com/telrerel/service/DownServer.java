/*
 * Unbound Android service that hands each start request to the DownPresenter singleton and has it
 * clean up when the service is destroyed.
 */
package com.telrerel.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 下载服务：下载工作交给 DownPresenter，停止服务时由它收尾。
 */
public class DownServer extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DownPresenter.getInstance().onStartCommand(intent, flags, startId);
        // Returns the base class's restart mode unchanged.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        DownPresenter.getInstance().remove();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only through start requests.
        return null;
    }
}
