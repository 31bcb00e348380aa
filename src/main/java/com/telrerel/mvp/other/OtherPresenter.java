/*
 * Switches the device's WiFi and mobile data on or off for the OtherView screen. WiFi goes through
 * the public WifiManager call. Mobile data reaches hidden platform methods by reflection: the
 * telephony method is tried first, and the older connectivity method runs only if the first one
 * throws. Neither path reports success back to the caller.
 */
package com.telrerel.mvp.other;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.telrerel.base.BasePresenter;

public class OtherPresenter extends BasePresenter<OtherView> {
    private static final String TAG = "OtherPresenter";

    /**
     * Binds the view at construction, so the presenter can be used as soon as it exists.
     */
    public OtherPresenter(OtherView view) {
        attachView(view);
    }

    /**
     * 打开/关闭 WiFi
     */
    public void toggleWiFi(Context context, boolean enabled) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(enabled);
    }

    /**
     * 打开/关闭移动数据。接口是隐藏的，需系统权限：先试 TelephonyManager.setDataEnabled，
     * 再试旧版 ConnectivityManager.setMobileDataEnabled，都失败只记日志。
     */
    public void toggleMobileData(Context context, boolean enabled) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Looked up by name at run time because the method is not public API; a missing method
            // or a denied permission both end in the catch below.
            tm.getClass().getMethod("setDataEnabled", boolean.class).invoke(tm, enabled);
            // Returning here means the fallback runs only when the first call threw.
            return;
        } catch (Exception e) {
            Log.d(TAG, "toggleMobileData: setDataEnabled 失败 " + e);
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.getClass().getMethod("setMobileDataEnabled", boolean.class).invoke(cm, enabled);
        } catch (Exception e) {
            Log.d(TAG, "toggleMobileData: setMobileDataEnabled 失败 " + e);
        }
    }
}
