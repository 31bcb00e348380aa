/*
 * Confirmation dialog for starting a clean, built with the DialogBgD style from the dialog_normal
 * layout. The constructor wires both buttons to this dialog, and setBtnText fills the four texts
 * from string resources. Each click is passed to the listener as the button's view id.
 */
package com.telrerel.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telrerel.R;
import com.telrerel.utils.UiUtil;

/**
 * 开始清洗确认框。两个按钮都只把 id 交给监听器，关闭由调用方决定，所以 show 前必须先 setListener。
 */
public class StartCleaningDialog extends Dialog implements View.OnClickListener {

    private Button btnCancel;
    private Button btnConfirm;
    private TextView tvContent;
    private TextView tvTitle;
    private DialogClickListener listener;

    public void setListener(DialogClickListener listener) {
        this.listener = listener;
    }

    public StartCleaningDialog(Context context) {
        super(context, R.style.DialogBgD);
        setContentView(R.layout.dialog_normal);
        initView();
        // Touching outside does not close it, so only the listener's response or the back key
        // does.
        setCanceledOnTouchOutside(false);
    }

    protected void initView() {
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnCancel = findViewById(R.id.btn_cancel);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    /**
     * All four arguments are string resource ids, in the order title, message, confirm text,
     * cancel text.
     */
    public void setBtnText(int strIdTitle, int content, int strId, int strid1) {
        tvTitle.setText(strIdTitle);
        tvContent.setText(content);
        btnConfirm.setText(strId);
        btnCancel.setText(strid1);
        // The cancel text colour is forced to white every time the texts are set.
        btnCancel.setTextColor(UiUtil.getColorRes(R.color.white));
    }

    @Override
    public void onClick(View v) {
        // The dialog stays open after a click; the listener receives the id of btn_confirm or
        // btn_cancel.
        listener.onClickListener(v.getId());
    }

    public interface DialogClickListener {
        void onClickListener(int id);
    }
}
