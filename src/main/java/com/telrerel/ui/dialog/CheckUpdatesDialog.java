/*
 * Update-check dialog built on the dialog_normal layout, with a title, a message, confirm and
 * cancel buttons and a QR image view. Callers fill the texts through the setContent, setBtnText
 * and setUpdateContent overloads. Every button click then goes to a DialogClickListener with the
 * button's id. Touching outside the dialog leaves it open.
 */
package com.telrerel.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrerel.R;
import com.telrerel.utils.UiUtil;

public class CheckUpdatesDialog extends Dialog implements View.OnClickListener {
    public static final int ANIM_CENTER_IN_OUT = 0;
    public static final int OK = 2;
    public static final int NO = 3;

    private Button btnCancel;
    private Button btnConfirm;
    private TextView tvContent;
    private TextView tvTitle;
    private ImageView IvQrCode;
    private DialogClickListener listener;

    /**
     * Must be set before any button is clicked, because onClick calls the listener without a
     * check.
     */
    public void setListener(DialogClickListener listener) {
        this.listener = listener;
    }

    /**
     * The layout is set and the views are looked up here in the constructor, so the setters work
     * before show().
     */
    public CheckUpdatesDialog(Context context) {
        super(context, R.style.DialogBgD);
        setContentView(R.layout.dialog_normal);
        initView();
        setCanceledOnTouchOutside(false);
    }

    protected void initView() {
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnCancel = findViewById(R.id.btn_cancel);
        IvQrCode = findViewById(R.id.iv_qr_code);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    /**
     * All three arguments are string resource ids. The third replaces the layout's confirm label.
     */
    public void setContent(int title, int content, int btnText) {
        tvTitle.setText(title);
        tvContent.setText(content);
        btnConfirm.setText(btnText);

    }

    public void setContent(int title, int content) {
        tvTitle.setText(title);
        tvContent.setText(content);
    }

    /**
     * Sets the title, the message and both button labels from string resource ids, and also turns
     * the cancel label white.
     */
    public void setBtnText(int strIdTitle, int content, int strId, int strid1) {
        tvTitle.setText(strIdTitle);
        tvContent.setText(content);
        btnConfirm.setText(strId);
        btnCancel.setText(strid1);
        btnCancel.setTextColor(UiUtil.getColorRes(R.color.white));
    }


    public void setBtnEgState() {

    }

    /**
     * Returns the trimmed current label, so callers can check which text the setters last put on
     * the confirm button.
     */
    public String getBtnTextConfirm() {

        return btnConfirm.getText().toString().trim();
    }

    public String getBtnTextCancel() {

        return btnCancel.getText().toString().trim();
    }

    /**
     * With isUpdate true, the message is the have_update_content1 text, then version, a line break
     * and VersionInfo, and the button reads update_now. Otherwise the message is no_update and the
     * button reads confirm. titleId is a string resource id.
     */
    public void setUpdateContent(int titleId, String version, boolean isUpdate, String VersionInfo) {
        tvTitle.setText(titleId);
        if (isUpdate) {
            tvContent.setText(UiUtil.getStringRes(R.string.have_update_content1) + version + "\n" + VersionInfo);
            btnConfirm.setText(R.string.update_now);
        } else {
            tvContent.setText(R.string.no_update);
            btnConfirm.setText(R.string.confirm);
        }
    }

    /**
     * Replaces only the message with a plain string, leaving the title and buttons as they are.
     */
    public void setContent(String text) {
        tvContent.setText(text);
    }

    /**
     * Shows the download_now text on its own, without a percentage.
     */
    public void setContent() {
        tvContent.setText(UiUtil.getStringRes(R.string.download_now));
    }

    /**
     * Progress text, e.g. percent 45 gives the download_now text followed by "45%".
     */
    public void setContent(int percent) {
        tvContent.setText(UiUtil.getStringRes(R.string.download_now)+ percent + "%" );
    }

    @Override
    public void onClick(View v) {
        // Confirm relabels the cancel button to 取消下载, and cancel dismisses the dialog. For both
        // buttons the listener then receives the clicked id, so the caller decides what confirm
        // starts.
        switch (v.getId()) {
            case R.id.btn_confirm:
                btnCancel.setText("取消下载");

                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            default:
                break;
        }
        listener.onClickListener(v.getId());
    }




    /**
     * Makes the QR image view visible. No other method here changes its visibility.
     */
    public void showCardImg() {
        IvQrCode.setVisibility(View.VISIBLE);
    }

    /**
     * Receives the clicked view id, R.id.btn_confirm or R.id.btn_cancel.
     */
    public interface DialogClickListener {
        void onClickListener(int id);
    }
}
