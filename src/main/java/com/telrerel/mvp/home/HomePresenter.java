/*
 * Drives the home screen's server calls: registering the device, checking for a new APK, starting
 * its download service, and deciding whether a cleaning run may start. Requests go through
 * addSubscription with ApiCallback handlers that report back to the attached HomeView.
 * connectionSystem fills the static Heartbeat.deviceId and managerId, and getCleanReport later
 * sends that deviceId.
 */
package com.telrerel.mvp.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;
import com.telrerel.R;
import com.telrerel.base.BaseApplication;
import com.telrerel.base.BasePresenter;
import com.telrerel.model.Heartbeat;
import com.telrerel.model.HttpResult;
import com.telrerel.model.domain.ApkInfoBean;
import com.telrerel.retrofit.ApiCallback;
import com.telrerel.service.DownServer;
import com.telrerel.utils.FileUtil;
import com.telrerel.utils.SharedPreferencesUtils;
import com.telrerel.utils.ToastUtil;
import com.telrerel.utils.UiUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class HomePresenter extends BasePresenter<HomeView> {

    private static final String TAG = "HomePresenter";
    /**
     * Set by downloadApk and null until that runs; getDownloadApkIntent returns the intent of the
     * most recently started download.
     */
    private Intent downloadApkIntent;

    public Intent getDownloadApkIntent() {
        return downloadApkIntent;
    }

    public HomePresenter(HomeView view) {
        attachView(view);
    }

    //初始化设备
    public void connectionSystem(String managerId) {

        // CONNECT_STATE moves through 1, 2, then -1 synchronously before the request is sent. It
        // therefore ends at -1 when a clientId is present and stays at 1 otherwise.
        SharedPreferencesUtils.setParam("CONNECT_STATE", 1);
        mvpView.showLoading();

        // Without a non-empty Heartbeat.clientId, no request is made and only a toast is shown.
        if (Heartbeat.clientId != null && !Heartbeat.clientId.equals("")) {
            SharedPreferencesUtils.setParam("CONNECT_STATE", 2);
            Heartbeat.deviceId =FileUtil.getDeviceId();
            SharedPreferencesUtils.setParam("CONNECT_STATE", -1);

            Map<String, String> params = new HashMap<>();

            params.put("clientId", Heartbeat.deviceId);
            params.put("managerId", managerId);
            params.put("gtClientId", Heartbeat.clientId);
            Heartbeat.managerId = managerId;

            addSubscription(apiStores.init(params), new ApiCallback<HttpResult<String>>() {
                @Override
                public void onSuccess(HttpResult<String> model) {
                    Log.d(TAG, "onSuccess: " + model);
                    // When data is null, errorMsg (which may also be null) is passed to
                    // initSuccess. When both data and errorMsg are non-null, the view gets no
                    // call.
                    if (model.getData() == null) {
                        mvpView.initSuccess(model.getErrorMsg());
                    } else if (model.getErrorMsg() == null) {
                        mvpView.initSuccess(model.getData());
                    }
                }

                @Override
                public void onFailure(String msg) {
                    Log.d(TAG, "onFailure: " + msg);
                }

                @Override
                public void onFinish() {
                    mvpView.hideLoading();
                }
            });

        } else {
            ToastUtil.showToast(UiUtil.getStringRes(R.string.idsb));
        }


    }

    //检查是否下载最新版本
    public void updataapk() {
        Log.d(TAG, "updataapk: ");
        Map<String, String> map = new HashMap<>();
        map.put("model", "A");
        addSubscription(apiStores.updataAPK(map), new ApiCallback<HttpResult<String>>() {
            @Override
            public void onSuccess(HttpResult<String> model) {
                Log.d(TAG, "onSuccess: " + model);
                // data is parsed as JSON into ApkInfoBean. When data is null, updataFailure fires
                // only if errorMsg is set; otherwise the view hears nothing.
                if (model.getData() != null) {
                    Gson gson = new Gson();
                    ApkInfoBean apkInfoBean = gson.fromJson(model.getData(), ApkInfoBean.class);
                    mvpView.updataSuccess(apkInfoBean);
                } else if (model.getErrorMsg() != null) {
                    mvpView.updataFailure(model.getErrorMsg());
                }
            }

            @Override
            public void onFailure(String msg) {
                Log.d(TAG, "onFailure: " + msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }


    //开启下载apk的服务
    public void downloadApk(String downloadApkUrl, int ver) {
        // The URL, file title and download type are packed into one Bundle under the "download"
        // extra of the intent that starts DownServer.
        downloadApkIntent = new Intent(BaseApplication.getContext(), DownServer.class);
        Bundle bundle = new Bundle();
        bundle.putString("downloadApkUrl", downloadApkUrl);
        bundle.putString("title", "mht.apk");
        bundle.putString("downloadtype", "apk");
        downloadApkIntent.putExtra("download", bundle);
        BaseApplication.getContext().startService(downloadApkIntent);
    }



    public void isCleaned() {
        addSubscription(apiStores.getBackgroundTime(), new ApiCallback<HttpResult<String>>() {
            @Override
            public void onSuccess(HttpResult<String> model) {
                try {
                    String timedata = model.getData();
                    Calendar calendar = Calendar.getInstance();
                    // Expiry is compared against the server's time, parsed with the pattern
                    // yyyy-MM-dd HH:mm:ss, not the device clock. A null or badly formatted time
                    // throws into the empty catch below, and the callback ends without a toast.
                    calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timedata));

                    // A missing overdueDate falls through to the count-based mode.
                    Long overdueDate = (Long) Hawk.get("overdueDate");
                    Long timeInMillis = calendar.getTimeInMillis();
                    // remaining is stored as a String and parsed before either branch, so if it
                    // cannot be parsed, neither the day-based nor the count-based path runs.
                    String data = (String) Hawk.get("remaining");
                    long remaining = Long.valueOf(data);
                    Log.d(TAG, "onSuccess: 时间过期remaining"+remaining);
                    // Example: an overdueDate later than the server time starts a day-based clean
                    // without touching remaining. Otherwise a remaining of "3" is stored back as
                    // "2" before the report is requested, whatever the report replies.
                    if (overdueDate != null && overdueDate > timeInMillis) {
                        Log.d(TAG, "onSuccess: 没有过期");
                        ToastUtil.showToast("按天数清洗");
                        getCleanReport(0);
                    } else if (remaining > 0) {
                        Log.d(TAG, "onSuccess: 时间过期，按次数计算");
                        ToastUtil.showToast("按次数清洗");
                        Hawk.put("remaining",String.valueOf(remaining - 1));
                        getCleanReport(0);
                    } else {
                        Log.d(TAG, "onSuccess: 全部过期，全部不能清洗");
                        ToastUtil.showToast("已过期，请充值后使用哦。");
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 验证清洗的报告
     */
    private void getCleanReport(int type) {
        // Sends Heartbeat.deviceId, which connectionSystem sets, with fixed water and electricity
        // values of 1; both callers pass type 0.
        Map<String, String> params = new HashMap<>();
        params.put("clientId", Heartbeat.deviceId);
        params.put("type", type + "");
        params.put("water", "1");
        params.put("electricity", "1");
        addSubscription(apiStores.getCleanReport(params), new ApiCallback<HttpResult<String>>() {
            @Override
            public void onSuccess(HttpResult<String> model) {
                // Only data exactly equal to "success" starts cleaning. Any other data, including
                // null, reports expiry, while a failed request gives the view no call.
                if ("success".equals(model.getData())) {
                    mvpView.startClean();
                } else {
                    mvpView.haveExpired();
                }
            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }
}
