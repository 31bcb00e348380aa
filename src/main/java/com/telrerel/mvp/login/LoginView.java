/*
 * Callbacks through which LoginPresenter reports empty input, a failed login, success or the
 * lockout countdown.
 */
package com.telrerel.mvp.login;

public interface LoginView {
    void inputEmpty();

    void loginUserFailed();

    void loginSuccessful();

    void laterInput(int countdownTime);
}
