/*
 * Links register reads to the view and to the server. setAdvanced copies three register groups
 * into the reading thread's shared values array, calls that group's stop method once it is stored,
 * and notifies the view when all three have arrived. updateAdvanced posts the parameter list as
 * JSON for the current device and hides the loading state whether the request succeeds or fails.
 * getLD436RealValue turns one register value into display text, scaling short values by 177.778
 * and handing 16-bit or wider ones to AdvacedUtil.
 */
package com.telrerel.mvp.advanceparameter;

import android.util.Log;

import com.google.gson.Gson;
import com.telrerel.R;
import com.telrerel.base.BasePresenter;
import com.telrerel.model.Heartbeat;
import com.telrerel.model.HttpResult;
import com.telrerel.model.domain.ParameterBean;
import com.telrerel.retrofit.ApiCallback;
import com.telrerel.thread.advanceparameter.ThreadPoolAdvanceParameter;
import com.telrerel.utils.AdvacedUtil;
import com.telrerel.utils.HexadecimalUtil;
import com.telrerel.utils.ToastUtil;
import com.telrerel.utils.UiUtil;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 二级参数Presenter类
 */

public class AdvanceParameterPresenter extends BasePresenter<AdvanceParameterView> {

    private static final String TAG = "AdvanceParameterPresent";


    /**
     * Attaching here gives the callbacks below a view to report to through mvpView.
     */
    public AdvanceParameterPresenter(AdvanceParameterView mvpView) {
        attachView(mvpView);
    }


    /**
     * 查询二级参数
     */
    public void setAdvanced(String deviceName, ArrayList<String> deviceData, ThreadPoolAdvanceParameter threadGetParameter) {
        // Each register group fills fixed slots of getValues(). D418 fills slots 0 to 7 through
        // get177Data, D426 fills slots 8 to 15 with raw values, and D79 fills slot 16. The receive
        // flags let each group be stored once per round; repeats are ignored until all three
        // arrive. deviceData must hold at least 8, 8 or 1 entries for D418, D426 or D79, or get
        // throws. A null deviceName throws on equals.
        if (deviceName.equals("D418")) {
            // D418 is tracked by the second flag and D426 by the first, so the flag numbers do not
            // follow the order of the branches.
            if (!threadGetParameter.isReceive2()) {
                threadGetParameter.setReceive2(true);
                // The flag is set before the values are written, so a second D418 reply arriving
                // in the same round skips this block.
                threadGetParameter.stopReadD418();
                // The first two entries go to slots 6 and 7 and the remaining six to slots 0 to 5,
                // so slot order differs from the order of the received data.
                threadGetParameter.getValues()[6] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(deviceData.get(0))));
                threadGetParameter.getValues()[7] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(deviceData.get(1))));
                threadGetParameter.getValues()[0] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(deviceData.get(2))));
                threadGetParameter.getValues()[1] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(deviceData.get(3))));
                threadGetParameter.getValues()[2] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(deviceData.get(4))));
                threadGetParameter.getValues()[3] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(deviceData.get(5))));
                threadGetParameter.getValues()[4] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(deviceData.get(6))));
                threadGetParameter.getValues()[5] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(deviceData.get(7))));
                Log.d(TAG, "D418setAdvanced: " + deviceData.size());
            }
        } else if (deviceName.equals("D426")) {
            if (!threadGetParameter.isReceive1()) {
                threadGetParameter.setReceive1(true);
                threadGetParameter.stopReadD426();
                // These eight values are stored as plain decimals with no 177.778 scaling, unlike
                // the D418 group.
                threadGetParameter.getValues()[8] = String.valueOf(HexadecimalUtil.hex2dec(deviceData.get(0)));
                threadGetParameter.getValues()[9] = String.valueOf(HexadecimalUtil.hex2dec(deviceData.get(1)));
                threadGetParameter.getValues()[10] = String.valueOf(HexadecimalUtil.hex2dec(deviceData.get(2)));
                threadGetParameter.getValues()[11] = String.valueOf(HexadecimalUtil.hex2dec(deviceData.get(3)));
                threadGetParameter.getValues()[12] = String.valueOf(HexadecimalUtil.hex2dec(deviceData.get(4)));
                threadGetParameter.getValues()[13] = String.valueOf(HexadecimalUtil.hex2dec(deviceData.get(5)));
                threadGetParameter.getValues()[14] = String.valueOf(HexadecimalUtil.hex2dec(deviceData.get(6)));
                threadGetParameter.getValues()[15] = String.valueOf(HexadecimalUtil.hex2dec(deviceData.get(7)));
                Log.d(TAG, "D426setAdvanced: " + deviceData.size());
            }
        } else if (deviceName.equals("D79")) {
            if (!threadGetParameter.isReceive3()) {
                threadGetParameter.setReceive3(true);
                threadGetParameter.stopReadD79();
                threadGetParameter.getValues()[16] = String.valueOf(HexadecimalUtil.hex2dec(deviceData.get(0)));
                Log.d(TAG, "D79setAdvanced: " + deviceData.size());
            }
        }

        // 三组寄存器都已收到时通知界面并重置标志
        if (threadGetParameter.isReceive1() && threadGetParameter.isReceive2() && threadGetParameter.isReceive3()) {
            // The view is told before the flags are cleared; the values array is not emptied, so
            // the next round simply overwrites the same slots.
            mvpView.getDataSuccess();
            threadGetParameter.setReceive1(false);
            threadGetParameter.setReceive2(false);
            threadGetParameter.setReceive3(false);
        }
    }


    /**
     * 更新二级参数到服务器
     */

    public void updateAdvanced(ArrayList<ParameterBean> parameterBeans) {
        // The URL takes Heartbeat.deviceId as it stands at the moment of the call.
        String url = "/api/app_equipment/index/updateParam/1/" + Heartbeat.deviceId + ".htm";
        Gson gson = new Gson();
        // Gson serialises the whole list as one JSON array, which becomes the request body.
        String json = gson.toJson(parameterBeans);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        addSubscription(apiStores.updateParamApi(url, body)
                , new ApiCallback<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> model) {
                        Log.d(TAG, "onSuccess: " + model);
                        // Loading is hidden here and in onFailure, because onFinish does nothing.
                        mvpView.hideLoading();
                    }

                    @Override

                    public void onFailure(String msg) {
                        ToastUtil.showToast(UiUtil.getStringRes(R.string.synchroniz_fail));
                        mvpView.hideLoading();
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    /**
     * Reads the entry at position as a decimal number and checks the length of its binary form. A
     * value of 4000 has 12 binary digits, fewer than 16, so it is scaled to round(4000 / 177.778 *
     * 10) = 225. Any value of 32768 or more has at least 16 digits and goes to
     * AdvacedUtil.getRealData instead. A value above Integer.MAX_VALUE makes Integer.valueOf throw
     * NumberFormatException.
     */
    public String getLD436RealValue(ArrayList<String> devicesData, int position) {
        String ld436Value = String.valueOf(HexadecimalUtil.hex2dec(devicesData.get(position)));
        long value = HexadecimalUtil.hex2dec(devicesData.get(position));
        int ddz = Integer.valueOf(ld436Value);  //D的十进制
        String ld436 = Integer.toBinaryString(ddz);  //D的十进制转成二进制
        if (ld436.length() < 16) {
            return get177Data(value);
        } else {
            return AdvacedUtil.getRealData(ld436);
        }
    }

    // 按 177.778 换算并四舍五入
    private String get177Data(long value) {
        // Math.round returns a long, so the text has no decimal point; 1778 gives 1778 / 177.778 *
        // 10 ≈ 100.01, shown as 100.
        return String.valueOf(Math.round(value / 177.778 * 10));
    }


}
