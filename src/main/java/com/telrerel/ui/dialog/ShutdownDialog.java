/*
 * Shutdown dialog built on the dialog_shutdown layout, with a confirm button and an all-cleaning
 * button. Each button is reported to a DialogClickListener by view id. Confirm is rate-limited by
 * a timestamp stored under open_close_facility through SharedPreferencesUtils, so the limit holds
 * across dialog instances. All-cleaning is passed on at once, and any click on either button
 * dismisses the dialog.
 */
package com.telrerel.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrerel.R;
import com.telrerel.utils.SharedPreferencesUtils;
import com.telrerel.utils.ToastUtil;

public class ShutdownDialog extends Dialog implements View.OnClickListener {
    public static final int OK = 2;
    public static final int NO = 3;

    private Button btnConfirm;
    private TextView tvContent;
    private TextView tvTitle;
    private ImageView IvQrCode;
    private DialogClickListener listener;
    /**
     * Needed to format the wait message from a string resource.
     */
    private final Context mContext;
    private Button mBtnAllCleaning;

    public void setListener(DialogClickListener listener) {
        this.listener = listener;
    }

    public ShutdownDialog(Context context) {
        super(context, R.style.DialogBgD);
        mContext = context;
        setContentView(R.layout.dialog_shutdown);
        initView();
    }

    protected void initView() {
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        btnConfirm = findViewById(R.id.btn_confirm);
        IvQrCode = findViewById(R.id.iv_qr_code);
        mBtnAllCleaning = findViewById(R.id.btn_allcleaning);
        btnConfirm.setOnClickListener(this);
        mBtnAllCleaning.setOnClickListener(this);
    }

    /**
     * String resource ids for the title, the message and the confirm label.
     */
    public void setBtnText(int strIdTitle, int content, int strid1) {
        tvTitle.setText(strIdTitle);
        tvContent.setText(content);
        btnConfirm.setText(strid1);
    }

    public String getBtnTextConfirm() {
        return btnConfirm.getText().toString().trim();
    }


    public void setContent(String text) {
        tvContent.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // The stored value is the time of the last accepted confirm in milliseconds, and 0
                // when nothing has been stored yet. A confirm passes when nothing is stored or
                // more than 30 s have gone by. The non-short-circuit | in that test still acts as
                // a plain or.
                long openCloseFacility = (long) SharedPreferencesUtils.getParam("open_close_facility", 0L);
                long sinceLast = System.currentTimeMillis() - openCloseFacility;
                long shengyuData = openCloseFacility - System.currentTimeMillis();

                // 两次开关机操作需间隔30秒以上
                if (openCloseFacility == 0L | sinceLast > 30 * 1000L) {
                    listener.onClickListener(v.getId());
                    // Written after the listener returns, so the next 30 s window counts from this
                    // accepted confirm.
                    SharedPreferencesUtils.setParam("open_close_facility", System.currentTimeMillis());
                } else {
                    // A blocked confirm shows the seconds left. For a confirm accepted 12000 ms
                    // ago, shengyuData is -12000, 12000 % 60000 / 1000 gives 12, and 30 - 12 = 18
                    // is shown. At exactly 30000 ms the confirm is still blocked and shows 0.
                    ToastUtil.showToast(
                            String.format(mContext.getString(R.string.no_continuous_oepn_close_chance),  30 - Math.abs(shengyuData) % (60 * 1000) / 1000)
                    );
                }

                break;
            case R.id.btn_allcleaning:
                listener.onClickListener(v.getId());
                break;
        }
        // Also runs for a blocked confirm, so the dialog closes whether or not the listener was
        // called.
        dismiss();
    }



    public interface DialogClickListener {
        /**
         * id is R.id.btn_confirm or R.id.btn_allcleaning.
         */
        void onClickListener(int id);
    }
}
