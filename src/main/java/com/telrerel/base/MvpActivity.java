/*
 * Base activity that builds its presenter during onCreate, shows one reusable progress dialog on
 * demand, and detaches the presenter on destroy.
 */
package com.telrerel.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * presenter 在 super.onCreate 里创建，子类的 onCreate 调完 super 就能用它。
 */
public abstract class MvpActivity<P extends BasePresenter> extends AppCompatActivity {
    protected P mvpPresenter;
    protected Activity mActivity;
    private ProgressDialog mProgressDialog;

    protected abstract P createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mvpPresenter = createPresenter();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog's window does not outlive the activity.
        hideLoading();
        super.onDestroy();
        if (mvpPresenter != null) {
            mvpPresenter.detachView();
        }
    }

    public void showLoading() {
        // Created on first use and then reused, so repeated calls show the same dialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("加载中...");
        }
        mProgressDialog.show();
    }

    public void hideLoading() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
