/*
 * Issues two server requests through the inherited apiStores and addSubscription, and wraps each
 * with the view's loading indicator. showLoading runs before the request and onFinish hides it;
 * results go to the matching getDataSuccess overload and errors to getDataFail.
 */
package com.telrerel.mvp.main;

import com.telrerel.base.BasePresenter;
import com.telrerel.model.EmailResult;
import com.telrerel.retrofit.ApiCallback;

import java.util.HashMap;
import java.util.Map;

public class MainPresenter extends BasePresenter<MainView> {
    public MainPresenter(MainView view) {
        attachView(view);
    }

    /**
     * 发送邮件
     */
    public void testEmail(Map<String, String> param) {
        mvpView.showLoading();
        // The caller's map is handed straight to apiStores, so its keys must be the ones the
        // server expects.
        addSubscription(apiStores.testEmail(param), new ApiCallback<EmailResult>() {
            @Override
            public void onSuccess(EmailResult model) {
                mvpView.getDataSuccess(model);
            }

            @Override
            public void onFailure(String msg) {
                mvpView.getDataFail(msg);
            }

            @Override
            public void onFinish() {
                mvpView.hideLoading();
            }
        });
    }

    /**
     * 获取订单状态
     */
    public void getOrderStatus(String sn) {
        mvpView.showLoading();
        // The order status reply is read as a raw HashMap and passed to the view without any
        // checks.
        addSubscription(apiStores.getOrderStatus(sn), new ApiCallback<HashMap>() {
            @Override
            public void onSuccess(HashMap model) {
                mvpView.getDataSuccess(model);
            }

            @Override
            public void onFailure(String msg) {
                mvpView.getDataFail(msg);
            }

            @Override
            public void onFinish() {
                mvpView.hideLoading();
            }
        });
    }
}
