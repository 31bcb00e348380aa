package com.telrerel.mvp.passwordreset;

import com.telrerel.base.BaseView;

/**
 * View contract with one callback, showResult, which receives whether a password change succeeded.
 */
public interface PasswordResetView  extends BaseView {
    void showResult(boolean isShow);
}
