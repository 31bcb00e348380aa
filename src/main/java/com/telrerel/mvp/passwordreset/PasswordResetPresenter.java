/*
 * Changes the password of the account recorded in account_state by the login code. reset rejects
 * empty fields, picks the stored admin or guest password and hands it to checkPas. checkPas
 * compares the old password and then the confirmation, and only after both match saves the new
 * password locally and sends it to the server through updatePassword. The view shows success only
 * when the server's reply data equals the expected success text; a mismatch is reported through
 * showResult(false) and a toast.
 */
package com.telrerel.mvp.passwordreset;

import android.util.Log;

import com.telrerel.R;
import com.telrerel.base.BasePresenter;
import com.telrerel.model.Heartbeat;
import com.telrerel.model.HttpResult;
import com.telrerel.retrofit.ApiCallback;
import com.telrerel.utils.SharedPreferencesUtils;
import com.telrerel.utils.ToastUtil;
import com.telrerel.utils.UiUtil;

import java.util.HashMap;
import java.util.Map;

public class PasswordResetPresenter extends BasePresenter<PasswordResetView> {
    private static final String TAG = "PasswordResetPresenter";
    /**
     * Set by reset so that checkPas knows which stored password and pwdType to update; -1 means it
     * has not been read yet.
     */
    private int accountState = -1;


    public PasswordResetPresenter(PasswordResetView view) {
        attachView(view);
    }

    public void reset(String oldPas, String newPas, String confirmPas) {
        if (oldPas == null || oldPas.equals("") || newPas == null || newPas.equals("") || confirmPas == null || confirmPas.equals("")) {
            ToastUtil.showToast(UiUtil.getStringRes(R.string.empty_password));
            return;
        }
        // With no login recorded the default -1 matches neither branch, so reset does nothing and
        // shows no message.
        accountState = (int) SharedPreferencesUtils.getParam("account_state", -1);
        if (accountState == 0) {//admin
            String adminPas = (String) SharedPreferencesUtils.getParam("admin", "-1");
            checkPas(oldPas, newPas, confirmPas, adminPas);
        } else if (accountState == 1) {//guest
            String guestPas = (String) SharedPreferencesUtils.getParam("guest", "-1");
            checkPas(oldPas, newPas, confirmPas, guestPas);
        }
    }

    private void updatePassword(String newPas, String pwdType) {
        //1管理员，0普通用户
        Map<String, String> params = new HashMap<>();
        // pwdType counts the other way from account_state: "1" for admin and "0" for guest.
        params.put("clientId", Heartbeat.deviceId);
        params.put("pwd", newPas);
        params.put("pwdType", pwdType);

        addSubscription(apiStores.updatePaw(params), new ApiCallback<HttpResult<String>>() {
            @Override
            public void onSuccess(HttpResult<String> model) {
                // A reply without data is treated like a network failure and shows the same toast.
                if (model.getData() == null) {
                    ToastUtil.showToast("更新密码失败,请先连接服务器");
                    return;
                }
                Log.d(TAG, "onSuccess: " + model);
                // Any other data string leaves the view untouched, and no false result is shown.
                if (model.getData().equals("更新密码成功")) {
                    mvpView.showResult(true);
                }
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.showToast("更新密码失败,请先连接服务器");
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * The old password is checked before the confirmation, so a wrong old password is reported
     * even when the two new entries also differ.
     */
    private void checkPas(String oldPas, String newPas, String confirmPas, String pass) {
        if (!oldPas.equals(pass)) {
            mvpView.showResult(false);
            ToastUtil.showToast(UiUtil.getStringRes(R.string.oldpas));
        } else {//判断新密码
            if (!confirmPas.equals(newPas)) {
                mvpView.showResult(false);
                ToastUtil.showToast(UiUtil.getStringRes(R.string.mmbyz));
            } else {//最后修改成功了
                // The new password is written to preferences before the request, so it stays in
                // effect locally even if the server update then fails.
                if (accountState == 0) {
                    SharedPreferencesUtils.setParam("admin", newPas);
                    updatePassword(newPas, "1");//修改完后，远程修改服务器，并返回修改成功
                } else {
                    SharedPreferencesUtils.setParam("guest", newPas);
                    updatePassword(newPas, "0");
                }
            }
        }
    }
}
