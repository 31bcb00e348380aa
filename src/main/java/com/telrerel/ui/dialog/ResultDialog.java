/*
 * Minimal dialog that shows one result string in the tv_result view of the dialog_normal layout.
 * The caller sets the text with setResult and closes the dialog with onViewClicked.
 */
package com.telrerel.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.telrerel.R;

public class ResultDialog extends Dialog{

    TextView tvResult;
    public ResultDialog(Context context, Activity activity) {
        super(context, R.style.DialogBgD);
        setContentView(R.layout.dialog_normal);
        initView();
    }
    protected void initView() {
        tvResult = findViewById(R.id.tv_result);
    }

    public void onViewClicked() {
        dismiss();
    }

    public void setResult(String result){
        tvResult.setText(result);
    }

}
