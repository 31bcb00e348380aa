/*
 * Password-change screen: on a tap of the confirm text, the three input fields are trimmed and
 * handed to the presenter's reset, and showResult turns a boolean outcome into a success or
 * failure toast. Tapping the surrounding group instead hides the soft keyboard. onCreateView calls
 * initView before initEvent because the listeners are set on the views that initView looks up. The
 * loading hooks are empty.
 */
package com.telrerel.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrerel.R;
import com.telrerel.base.MvpFragment;
import com.telrerel.mvp.passwordreset.PasswordResetPresenter;
import com.telrerel.mvp.passwordreset.PasswordResetView;
import com.telrerel.utils.ToastUtil;
import com.telrerel.utils.UiUtil;

/**
 * 重置密码
 */
public class PasswordResetFragment extends MvpFragment<PasswordResetPresenter> implements PasswordResetView, View.OnClickListener {
    private static final String TAG = "PasswordResetFragment";

    private EditText mUsername;
    private EditText mUserPassword;
    private EditText mAgineUserPassword;
    private TextView mTvLogin;
    private LinearLayout mLoginGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_change_password, container, false);
        initView(inflate);
        initEvent();
        return inflate;
    }

    /**
     * 初始化点击事件
     */
    private void initEvent() {
        mTvLogin.setOnClickListener(this);
        // The group acts as a background tap target for dismissing the keyboard.
        mLoginGroup.setOnClickListener(this);
    }

    /**
     * 初始化Ui
     *
     * @param inflate view
     */
    private void initView(View inflate) {
        mUsername = inflate.findViewById(R.id.et_username_changepass);
        mUserPassword = inflate.findViewById(R.id.et_userpassword_changepass);
        mAgineUserPassword = inflate.findViewById(R.id.et_agine_userpassword_changepass);
        mTvLogin = inflate.findViewById(R.id.tv_login_chagepass);
        mLoginGroup = inflate.findViewById(R.id.ll_logingroup);

    }

    @Override
    protected PasswordResetPresenter createPresenter() {
        return new PasswordResetPresenter(this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showResult(boolean result) {
        if (result)
            ToastUtil.showToast(UiUtil.getStringRes(R.string.modified_success));
        else
            ToastUtil.showToast(UiUtil.getStringRes(R.string.modified_failed));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_chagepass:
                // Arguments go in the order user name, new password, repeated password, each
                // trimmed so that surrounding spaces never reach the presenter; no check happens
                // here.
                mvpPresenter.reset(mUsername.getText().toString().trim(),
                        mUserPassword.getText().toString().trim(),
                        mAgineUserPassword.getText().toString().trim());
                break;
            case R.id.ll_logingroup:
                Log.d(TAG, "onClick: ");
                // 隐藏输入法
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard using the tapped group's window token.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
        }
    }
}
