/*
 * Checks logins for two fixed accounts, admin and guest, against passwords kept in shared
 * preferences, which the constructor seeds when they are missing. Each wrong or unknown login
 * raises inputErrorTime. Once it reaches 2, every further attempt is blocked, starts a background
 * countdown if none is running, and only reports the seconds left until that thread resets the
 * counters. The three volatile fields are shared between the calling thread and the countdown
 * thread. A successful login records account_state, 0 for admin and 1 for guest, which the
 * password reset code reads later.
 */
package com.telrerel.mvp.login;

import android.text.TextUtils;

import com.telrerel.base.BasePresenter;
import com.telrerel.utils.SharedPreferencesUtils;

public class LoginPresenter extends BasePresenter<LoginView> {
    private volatile int inputErrorTime;
    private volatile int countdownTime = 20;
    private volatile boolean isThreadStart;

    public LoginPresenter(LoginView view) {
        attachView(view);
        String admin = (String) SharedPreferencesUtils.getParam("admin", "-1");
        String guest = (String) SharedPreferencesUtils.getParam("guest", "-1");
        // 初始密码取系统属性 login.default.password，没有设置时为 123456
        String initial = System.getProperty("login.default.password", "123456");

        // The sentinel -1 marks a password that was never stored, and only then is the initial
        // value written, so a changed password survives later constructions.
        if (admin == null || admin.equals("-1")) {
            SharedPreferencesUtils.setParam("admin", initial);
        }
        if (guest == null || guest.equals("-1")) {
            SharedPreferencesUtils.setParam("guest", initial);
        }
    }

    public void login(String user, String pwd) {
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
            mvpView.inputEmpty();
            return;
        }

        // Example: two failures make inputErrorTime 2, so the third attempt is refused without
        // checking the password; the count cannot pass 2 because this branch returns first.
        if (inputErrorTime == 2) {
            // isThreadStart keeps repeated blocked attempts from starting a second countdown.
            if (!isThreadStart) {
                isThreadStart = true;
                new Thread(new CountDownThread()).start();
            }
            mvpView.laterInput(countdownTime);
            return;
        }

        String admin = (String) SharedPreferencesUtils.getParam("admin", "-1");
        String guest = (String) SharedPreferencesUtils.getParam("guest", "-1");
        if (user.equals("admin")) {
            if (pwd.equals(admin)) {
                SharedPreferencesUtils.setParam("account_state", 0);
                mvpView.loginSuccessful();
            } else {
                mvpView.loginUserFailed();
                inputErrorTime++;
            }
        } else if (user.equals("guest")) {
            if (pwd.equals(guest)) {
                SharedPreferencesUtils.setParam("account_state", 1);
                mvpView.loginSuccessful();
            } else {
                mvpView.loginUserFailed();
                inputErrorTime++;
            }
        } else {
            mvpView.loginUserFailed();
            inputErrorTime++;
        }
    }

    class CountDownThread extends Thread {

        @Override
        public void run() {
            isThreadStart = true;
            try {
                // The loop also runs when the count is 0, so from 20 it sleeps 21 times, about 21
                // seconds, and ends at -1 before the reset below.
                while (countdownTime >= 0) {
                    Thread.sleep(1000);
                    countdownTime--;
                }
                // Resetting all three fields reopens login and leaves a full 20-second countdown
                // ready for the next lockout.
                isThreadStart = false;
                countdownTime = 20;
                inputErrorTime = 0;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }
}
