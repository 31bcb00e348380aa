/*
 * Form dialog from the dialog_wifi layout that joins a WiFi network the user types in. On confirm
 * it checks the name, asks WifiManager to add and enable the network, closes, and then reports the
 * name; cancel only closes. The add and enable results are only logged, so the listener is told
 * even when joining failed.
 */
package com.telrerel.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telrerel.R;
import com.telrerel.utils.ToastUtil;

/**
 * 连接 WiFi：输入名称和密码，确定后加入该网络并关闭，再通知监听器（type 为按钮 id，msg 为 WiFi 名称）。
 * 密码为空时按开放网络连接。
 */
public class WifiDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "WifiDialog";

    private EditText etWifiSsid;
    private EditText etWifiPassword;
    private DialogClickListener listener;

    public void setListener(DialogClickListener listener) {
        this.listener = listener;
    }

    public WifiDialog(Context context) {
        super(context, R.style.DialogBgD);
        setContentView(R.layout.dialog_wifi);
        initView();
    }

    protected void initView() {
        etWifiSsid = findViewById(R.id.et_wifi_ssid);
        etWifiPassword = findViewById(R.id.et_wifi_password);
        Button btnConfirm = findViewById(R.id.btn_confirm);
        Button btnCancel = findViewById(R.id.btn_cancel);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // The name is trimmed but the password is not, so spaces in a password are kept
                // exactly as typed.
                String ssid = etWifiSsid.getText().toString().trim();
                // A blank name shows a toast and leaves the dialog open without calling the
                // listener.
                if ("".equals(ssid)) {
                    ToastUtil.showToast("请输入WiFi名称");
                    return;
                }
                connect(ssid, etWifiPassword.getText().toString());
                // Closed before notifying, so the listener runs after the dialog is already
                // dismissed.
                dismiss();
                // A missing listener is allowed here; the dialog still connects and closes.
                if (listener != null) {
                    listener.onClickListener(v.getId(), ssid);
                }
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    /**
     * 加入网络（添加配置并启用）
     */
    private void connect(String ssid, String password) {
        WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects a text SSID in double quotes, so a typed home becomes "home"
        // with the quotes included.
        config.SSID = "\"" + ssid + "\"";
        if ("".equals(password)) {
            // With an empty password no key is set, and key management NONE marks an open network;
            // any other password is sent as a quoted pre-shared key.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
        }
        int netId = wifiManager.addNetwork(config);
        // addNetwork returns -1 on failure, and the && then skips enableNetwork; true asks the
        // system to prefer this network over the others.
        boolean enabled = netId != -1 && wifiManager.enableNetwork(netId, true);
        Log.d(TAG, "connect: " + ssid + " netId=" + netId + " enabled=" + enabled);
    }

    public interface DialogClickListener {
        void onClickListener(int type, String msg);
    }
}
