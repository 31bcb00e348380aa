/*
 * Decides whether the device may start a clean. It compares the server's current time with the
 * expiry time and remaining count cached by HomePageAPresenter. If allowed, it reports the clean
 * to the server and tells the view to start or show expiry, based on the reply.
 */
package com.telrerel.mvp.homepage;

import android.util.Log;

import com.orhanobut.hawk.Hawk;
import com.telrerel.base.BasePresenter;
import com.telrerel.model.Heartbeat;
import com.telrerel.model.HttpResult;
import com.telrerel.retrofit.ApiCallback;
import com.telrerel.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class HomePagePresenter extends BasePresenter<HomePageView> {

    private static final String TAG = "HomePagePresenter";

    public HomePagePresenter(HomePageView mvpView) {
        attachView(mvpView);
    }

    /**
     * Only delegates to isCleaned; the result reaches the view asynchronously.
     */
    public void isCanWrite() {
        isCleaned();

    }

    /**
     * 按服务器时间判断是否过期：未过期按天数清洗，否则按剩余次数清洗
     */
    private void isCleaned() {
        // Uses the server's clock rather than the device's, so a wrong local clock does not affect
        // the expiry check.
        addSubscription(apiStores.getBackgroundTime(), new ApiCallback<HttpResult<String>>() {
            @Override
            public void onSuccess(HttpResult<String> model) {
                try {
                    String timedata = model.getData();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timedata));
                    // These are written by HomePageAPresenter.requestCleanTimeAndRemaining;
                    // missing values come back as null.
                    Long overdueDate = Hawk.get("overdueDate");
                    Long timeInMillis = calendar.getTimeInMillis();
                    String remaining = Hawk.get("remaining");
                    long remaining1 = remaining == null ? 0L : Long.valueOf(remaining);
                    Log.d(TAG, "onSuccess: 时间过期remaining"+remaining1);

                    // A future expiry means a day-based clean with no count used. Otherwise a
                    // positive count is lowered by one before reporting, for example "3" becomes
                    // "2". With neither, only a toast is shown.
                    if (overdueDate != null && overdueDate > timeInMillis) {
                        Log.d(TAG, "onSuccess: 没有过期");
                        ToastUtil.showToast("按天数清洗");
                        getCleanReport(1);
                    } else if (remaining1 > 0) {
                        Log.d(TAG, "onSuccess: 时间过期，按次数计算");
                        ToastUtil.showToast("按次数清洗");
                        Hawk.put("remaining", String.valueOf((remaining1 - 1)));
                        getCleanReport(1);
                    } else {
                        ToastUtil.showToast("已过期，请充值后使用哦。");
                    }
                } catch (Exception e) {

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


    /**
     * Water and electricity are always sent as 1. A "success" reply starts cleaning, any other
     * reply reports expiry, and a failed call does nothing.
     */
    private void getCleanReport(int type) {
        Map<String, String> parms = new HashMap();
        parms.put("clientId", Heartbeat.deviceId);

        parms.put("type", "" + type);
        parms.put("water", "" + 1);
        parms.put("electricity", "" + 1);

        addSubscription(apiStores.getCleanReport(parms), new ApiCallback<HttpResult<String>>() {
            @Override
            public void onSuccess(HttpResult<String> model) {
                String data1 = model.getData();
                if ("success".equals(data1)) {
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
