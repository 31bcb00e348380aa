/*
 * Dialog that asks for a server ID and hands it to the caller's DialogClickListener. The layout,
 * view lookups and click handler are set up in onCreate, so they exist only once the dialog has
 * been created. setListener can be called at any time before the apply button is pressed.
 */
package com.telrerel.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telrerel.R;

public class ManagementSystemDialog extends Dialog {

    private EditText mEtServerId;
    private Button mBtnApply;
    private DialogClickListener listener;
    /**
     * Kept for showing the empty-input toast.
     */
    private Context context;

    public ManagementSystemDialog(Context context) {
        super(context, R.style.DialogBgD);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_connect_server);
        initView();
        initEvent();
    }

    private void initEvent() {
        mBtnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The input is trimmed, so a value of only spaces counts as empty: the toast
                // appears and the dialog stays open. A non-empty value goes to the listener
                // together with R.id.btn_apply, and only then is the dialog dismissed.
                String serverID = mEtServerId.getText().toString().trim();
                if (TextUtils.isEmpty(serverID)) {
                    Toast.makeText(context, "输入框不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    listener.onClickListener(R.id.btn_apply, serverID);
                    dismiss();
                }
            }
        });
    }

    private void initView() {
        mBtnApply = findViewById(R.id.btn_apply);
        mEtServerId = findViewById(R.id.et_server_id);
    }


    public void setListener(DialogClickListener listener) {
        this.listener = listener;
    }

    public interface DialogClickListener {
        /**
         * In this dialog id is always R.id.btn_apply.
         */
        void onClickListener(int id, String serverID);
    }
}
