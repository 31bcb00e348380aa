/*
 * Shows long toasts through one shared Toast that is created on the first call and given new text
 * afterwards, so a new message replaces the one on screen instead of queuing behind it.
 */
package com.telrerel.utils;

import android.widget.Toast;

import com.telrerel.base.BaseApplication;

public class ToastUtil {

    private static Toast mToast;

    public static void showToast(String text) {
        if (mToast == null) {
            mToast = Toast.makeText(BaseApplication.getContext(), text, Toast.LENGTH_LONG);
        } else
            mToast.setText(text);
        mToast.show();
    }
}
