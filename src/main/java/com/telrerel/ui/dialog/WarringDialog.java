/*
 * Warning dialog built on the dialog_text layout that stays open when the user touches outside it.
 * A caller's dismiss closes it, and so does holding the image for three seconds, which is wired in
 * initEvent through LongClickUtils. Callers set the main message with setTvContent, and that call
 * also fills the second line with a fixed string.
 */
package com.telrerel.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrerel.R;
import com.telrerel.utils.LongClickUtils;
import com.telrerel.utils.UiUtil;
import com.wuxiaolong.androidutils.library.LogUtil;

public class WarringDialog extends Dialog {

    private Button btnDimiss;
    private TextView tvContent;
    private TextView tvContent1;
    private Button btnDimiss1;
    private Context mContext;
    private ImageView mIvImg;
    private boolean isTouch;

    public WarringDialog(Context context) {
        super(context, R.style.DialogBgD);
        // The layout must be set before initView looks up the views, and initView must run before
        // initEvent, because the long press is attached to mIvImg.
        mContext =context;
        setContentView(R.layout.dialog_text);
        setCanceledOnTouchOutside(false);
        initView();
        initEvent();
    }

    private void initEvent() {

        // 长按图片3秒关闭对话框
        LongClickUtils.setLongClick(new Handler(),mIvImg,3000L, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dismiss();
                return false;
            }
        });
    }

    private void initView() {
        tvContent = findViewById(R.id.tv_content);
        tvContent1 = findViewById(R.id.tv_content1);
        btnDimiss = findViewById(R.id.btn_dimiss);
        btnDimiss1 = findViewById(R.id.btn_dimiss1);
        mIvImg = findViewById(R.id.iv_img);
    }

    public void  setIvImag(int  mIvImag){
    }

    @Override
    public void show() {
        // Each show resets isTouch to false and writes a debug log line.
        super.show();
        isTouch = false;
        LogUtil.d("WarringDialog","show");

    }

    /**
     * strId is a string resource id for the main line. The second line always gets the
     * warring_content1 text.
     */
    public void setTvContent(int strId){
        tvContent.setText(strId);
        tvContent1.setText(UiUtil.getStringRes(R.string.warring_content1));
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
