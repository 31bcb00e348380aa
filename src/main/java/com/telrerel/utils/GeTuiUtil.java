/*
 * Starts push setup: it reads push credentials from the manifest meta-data and checks the
 * storage-write and phone-state permissions. It then either asks the activity for them or
 * initializes the PushManager with MyPushService. The intent service is registered whatever the
 * permission outcome. After a later grant nothing here initializes push; the activity gets the
 * result under REQUEST_PERMISSION.
 */
package com.telrerel.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.igexin.sdk.PushManager;
import com.telrerel.base.BaseApplication;
import com.telrerel.service.MyIntentService;
import com.telrerel.service.MyPushService;

public class GeTuiUtil {

    /**
     * Request code passed to requestPermissions and handed back to the activity's result callback.
     */
    public static final int REQUEST_PERMISSION = 0;
    private String appkey = "";
    private String appsecret = "";
    private String appid = "";
    private Activity activity;

    public GeTuiUtil(Activity activity) {
        this.activity = activity;
    }

    public void geTui() {
        parseManifests();

        PackageManager pkgManager = BaseApplication.getContext().getPackageManager();

        boolean sdCardWritePermission =
                pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        BaseApplication.getContext().getPackageName()) ==
                        PackageManager.PERMISSION_GRANTED;

        boolean phoneSatePermission =
                pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE,
                        BaseApplication.getContext().getPackageName()) ==
                        PackageManager.PERMISSION_GRANTED;

        // && binds before ||, so a missing phone-state permission triggers the request on every
        // API level, while a missing storage permission does so only from API 23.
        if (Build.VERSION.SDK_INT >= 23 && !sdCardWritePermission || !phoneSatePermission) {
            requestPermission();

        } else {
            PushManager.getInstance().initialize(BaseApplication.getContext().getApplicationContext(), MyPushService.class);
        }

        PushManager.getInstance().registerPushIntentService(BaseApplication.getContext().getApplicationContext(), MyIntentService.class);
    }

    private void parseManifests() {
        ApplicationInfo appInfo;
        String packageName = BaseApplication.getContext().getPackageName();

        try {
            appInfo = BaseApplication.getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                // Bundle.getString gives null for an absent key; if the package lookup throws, the
                // stack trace is printed and all three fields keep their empty defaults.
                appid = appInfo.metaData.getString("PUSH_APPID");
                appsecret = appInfo.metaData.getString("PUSH_APPSECRET");
                appkey = appInfo.metaData.getString("PUSH_APPKEY");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                REQUEST_PERMISSION);
    }
}
