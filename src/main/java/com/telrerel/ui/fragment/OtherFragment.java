/*
 * Settings screen for the device: two seek bars set this window's brightness and the music-stream
 * volume, two radio buttons switch between Wi-Fi and mobile data through the presenter, and text
 * fields and per-unit checkbox rows write their values into Hawk storage when their button is
 * tapped. onCreateView builds the views and wires the listeners. onStart then reads the current
 * volume and brightness and registers an EventBus subscriber and a network broadcast receiver, and
 * onStop releases both again. Network changes reach the radio buttons as NetMessageEvent posts or
 * through the Wi-Fi dialog's callback, which checks the active connection type. Fields start from
 * stored Hawk values, or from fixed defaults when nothing is stored.
 */
package com.telrerel.ui.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.AppCompatCheckBox;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.orhanobut.hawk.Hawk;
import com.telrerel.R;
import com.telrerel.base.BaseApplication;
import com.telrerel.base.MvpFragment;
import com.telrerel.model.message.NetMessageEvent;
import com.telrerel.mvp.other.OtherPresenter;
import com.telrerel.mvp.other.OtherView;
import com.telrerel.receiver.NetworkConnectChangedReceiver;
import com.telrerel.service.MyService;
import com.telrerel.ui.dialog.WifiDialog;
import com.telrerel.utils.ToastUtil;
import com.telrerel.utils.UiUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 其他碎片
 */
public class OtherFragment extends MvpFragment<OtherPresenter> implements OtherView, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private static final String TAG = "OtherFragment";
    private SeekBar mSbLight;
    private SeekBar mSbVoice;
    private AudioManager am;
    private NetworkConnectChangedReceiver receiver;
    private RadioButton mRbMobileNetWork;
    private RadioButton mRbWifi;
    private WifiDialog wifiDialog;
    private boolean isCanClick = true;
    private RelativeLayout rlOther;
    private Button btnPlcContentUdate;
    private EditText etContract;
    private EditText etWayContacts;
    private Button btnSquattingContentUdate;
    private EditText etPlcContent;
    private EditText etSquattingContent;
    private LinearLayout llCheckBox;
    private EditText etCleanCountContent;
    private Button btnCleanCount;
    private EditText etNextTime;
    private Button btnCheckUpdate;
    private EditText etLastTime;
    private Button btRrestorationcontractUpdate;
    /**
     * One checkbox per unit, built in initView; each index matches the same index in
     * isSelectCheckBox.
     */
    private AppCompatCheckBox[] appCompatCheckBoxes;
    /**
     * Saved ticked state per unit. It has MyService.TOTAL_SUM entries as of initView, because a
     * missing or wrongly sized stored array is replaced by an all-true one.
     */
    private boolean[] isSelectCheckBox;
    private LinearLayout llPeopleCheckBox;
    private Button btnPCheckUpdate;
    /**
     * Checkboxes of the people row, index-aligned with isSelectPeopleCheckbox in the same way as
     * the toilet row.
     */
    private AppCompatCheckBox[] appCompatPeopleCheckBoxes;
    private boolean[] isSelectPeopleCheckbox;
    private Button btnContractUpdate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initEvent, since initEvent attaches listeners to the views that
        // initView looks up, including btnCheckUpdate, which is found only at the very end of
        // initView.
        View inflate = inflater.inflate(R.layout.fragment_other, container, false);
        initView(inflate);
        initEvent();
        return inflate;
    }

    //初始化点击事件
    private void initEvent() {
        // The seek bar listeners are attached here, before onStart, so the setProgress calls in
        // initSeekBar already fire onProgressChanged.
        mSbLight.setOnSeekBarChangeListener(this);
        mSbVoice.setOnSeekBarChangeListener(this);
        mRbMobileNetWork.setOnClickListener(this);
        btnPCheckUpdate.setOnClickListener(this);
        mRbWifi.setOnClickListener(this);
        btnCleanCount.setOnClickListener(this);
        // Touching the background layout hides the soft keyboard; returning false leaves the event
        // unconsumed, so other touch handling still runs.
        rlOther.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(TAG, "onClick: ");
                // 隐藏输入法
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

        btnPlcContentUdate.setOnClickListener(this);
        btnSquattingContentUdate.setOnClickListener(this);
        btnCheckUpdate.setOnClickListener(this);
        btRrestorationcontractUpdate.setOnClickListener(this);
        btnContractUpdate.setOnClickListener(this);
    }

    /**
     * 初始化Ui相关内容
     *
     * @param inflate
     */
    private void initView(View inflate) {
        mSbLight = inflate.findViewById(R.id.sb_light);
        mSbVoice = inflate.findViewById(R.id.sb_voice);
        mRbMobileNetWork = inflate.findViewById(R.id.rb_4g);
        mRbWifi = inflate.findViewById(R.id.rb_wifi);
        rlOther = inflate.findViewById(R.id.rl_other);
        btnPlcContentUdate = inflate.findViewById(R.id.btn_plc_content_udate);
        btnSquattingContentUdate = inflate.findViewById(R.id.btn_squatting_content_udate);
        etPlcContent = inflate.findViewById(R.id.et_plc_content);
        etSquattingContent = inflate.findViewById(R.id.et_squatting_content);
        etCleanCountContent = inflate.findViewById(R.id.et_cleancount_content);
        btnCleanCount = inflate.findViewById(R.id.btn_cleancount);
        etNextTime = inflate.findViewById(R.id.et_restorationway_contacts);
        etLastTime = inflate.findViewById(R.id.et_restorationcontract);
        btRrestorationcontractUpdate = inflate.findViewById(R.id.btn_restorationcontract_update);

        llCheckBox = inflate.findViewById(R.id.ll_toiletcheckBox);
        btnPCheckUpdate = inflate.findViewById(R.id.btn_pcheckupdate);
        llPeopleCheckBox = inflate.findViewById(R.id.ll_peoplecheckBox);
        btnContractUpdate = inflate.findViewById(R.id.btn_contract_update);
        etWayContacts = inflate.findViewById(R.id.et_way_contacts);
        etContract = inflate.findViewById(R.id.et_contract);
        // 初始化
        appCompatCheckBoxes = new AppCompatCheckBox[MyService.TOTAL_SUM];
        appCompatPeopleCheckBoxes = new AppCompatCheckBox[MyService.TOTAL_SUM];
        // Each field shows the stored value or the given default when the key is absent;
        // concatenating with "" turns whatever type Hawk returns into text, e.g. the Integer
        // default 2 shows as "2".
        etPlcContent.setText(Hawk.get("serialnumber", "4") + "");
        etSquattingContent.setText("" + Hawk.get("toiletsnumber", 2));
        etCleanCountContent.setText("" + Hawk.get("cleancount", 10));
        etNextTime.setText(Hawk.get("nexttime", "456") + "");
        etLastTime.setText(Hawk.get("lasttime", "123") + "");
        // Hawk returns the null default when the key was never saved, which the checks below treat
        // as all ticked.
        isSelectCheckBox = Hawk.get("isselectcheckbox", null);
        isSelectPeopleCheckbox = Hawk.get("isselectpeoplecheckbox", null);
        etContract.setText(Hawk.get("company", ""));
        etWayContacts.setText(Hawk.get("waycontacts", ""));
        // A stored array whose length differs from the current MyService.TOTAL_SUM is discarded;
        // e.g. 4 saved states with a count of 6 would run past the array's end in the loop below.
        if (isSelectPeopleCheckbox == null) {
            // 初始化为默认状态 全部选中
            isSelectPeopleCheckbox = initTotileCheckBox();
        } else if (isSelectPeopleCheckbox.length != MyService.TOTAL_SUM) {
            // 由于马桶的个数发生了变动，状态归为全部
            isSelectPeopleCheckbox = initTotileCheckBox();
        }
        // Checkboxes are added to llPeopleCheckBox in index order, so unit i+1 sits at child
        // position i.
        for (int i = 0; i < MyService.TOTAL_SUM; i++) {
            AppCompatCheckBox aCheckBox = getAppCompatCheckBox(i, isSelectPeopleCheckbox[i]);
            appCompatPeopleCheckBoxes[i] = aCheckBox;
            llPeopleCheckBox.addView(aCheckBox);
        }

        if (isSelectCheckBox == null) {
            // 初始化为默认状态 全部选中
            isSelectCheckBox = initTotileCheckBox();
        } else if (isSelectCheckBox.length != MyService.TOTAL_SUM) {
            // 由于马桶的个数发生了变动，状态归为全部
            isSelectCheckBox = initTotileCheckBox();
        }
        for (int i = 0; i < MyService.TOTAL_SUM; i++) {
            AppCompatCheckBox aCheckBox = getAppCompatCheckBox(i, isSelectCheckBox[i]);
            appCompatCheckBoxes[i] = aCheckBox;
            llCheckBox.addView(aCheckBox);
        }
        btnCheckUpdate = inflate.findViewById(R.id.btn_tcheckupdate);
    }

    /**
     * 生成CheckBox
     *
     * @param position  位置
     * @param isChecked 是否被选中
     * @return CheckBox
     */
    private AppCompatCheckBox getAppCompatCheckBox(int position, boolean isChecked) {
        // Labels are 1-based: position 0 shows as "1号", position 5 as "6号".
        AppCompatCheckBox aCheckBox = new AppCompatCheckBox(getContext());
        aCheckBox.setText((position + 1) + "号");
        aCheckBox.setChecked(isChecked);
        aCheckBox.setTextColor(UiUtil.getColorRes(R.color.logo_blue));
        aCheckBox.setTextSize(UiUtil.getDimensionRes(R.dimen.sp_8));
        aCheckBox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return aCheckBox;
    }

    /**
     * 初始化所有的多选按钮是真
     *
     * @return 组合
     */
    private boolean[] initTotileCheckBox() {
        // The length follows the current MyService.TOTAL_SUM; a count of 0 yields an empty array
        // and no checkboxes.
        boolean[] checkBox = new boolean[MyService.TOTAL_SUM];
        for (int i = 0; i < checkBox.length; i++) {
            checkBox[i] = true;
        }
        return checkBox;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with unregistration in onStop, so event() receives network
        // messages only while the fragment is started.
        EventBus.getDefault().register(this);
        initSeekBar();
        initNetwork();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Releases the receiver registered in initNetwork; each onStart creates and registers a
        // new one, so the two calls must stay paired.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void initNetwork() {
        // 1、初始化意图过滤器
        IntentFilter filter = new IntentFilter();
        // wifi状态变化的Action
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // "网络状态变化"的广播
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // 手机网络状态改变的广播
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // 2、创建广播接收者
        receiver = new NetworkConnectChangedReceiver();
        // 3、绑定广播接收者
        getActivity().registerReceiver(receiver, filter);
        // The last saved network choice: 0 pre-checks mobile, 1 pre-checks Wi-Fi, and the default
        // -1 or any other value leaves both radio buttons as they are.
        int lastNetType = Hawk.get("net_type", -1);
        if (lastNetType == 0) {
            mRbMobileNetWork.setChecked(true);
        } else if (lastNetType == 1) {
            mRbWifi.setChecked(true);
        }
    }

    /**
     * MAIN thread mode delivers on the UI thread, so the radio buttons can be changed directly;
     * types other than wifi and mobile are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(NetMessageEvent event) {
        switch (event.getType()) {
            case wifi:    // wifi 网络
                mRbWifi.setChecked(true);
                break;
            case mobile:    // 移动网络
                mRbMobileNetWork.setChecked(true);
                break;
            default:
                break;
        }
    }

    private void showWifiDialog() {
        // The dialog is created once and then reused; a fresh listener is set on it each time
        // before it is shown.
        if (wifiDialog == null) {
            wifiDialog = new WifiDialog(getContext());
        }
        wifiDialog.setCanceledOnTouchOutside(true);
        wifiDialog.setListener(new WifiDialog.DialogClickListener() {
            @Override
            public void onClickListener(int type, String msg) {
                // On the dialog's callback, the active connection decides which radio button is
                // checked; a result of 0 (no connection or another type) changes nothing. The type
                // and msg arguments are not used.
                int apnType = getAPNType(BaseApplication.getContext());
                Log.d(TAG, "onClickListener: apnType " + apnType);
                // 1 为 wifi，2、3 为移动网络
                if (apnType == 1) {
                    Log.d(TAG, "onClickListener: wifi");
                    isCanClick = true;
                    mRbWifi.setChecked(true);
                } else if (apnType == 2 || apnType == 3) {
                    Log.d(TAG, "onClickListener: dismiss 4g");
                    isCanClick = false;
                    mRbMobileNetWork.setChecked(true);
                }
            }
        });
        wifiDialog.show();
    }

    /**
     * Maps the active connection to 0 for none, 1 for Wi-Fi, 2 for UMTS mobile while not roaming
     * and 3 for any other mobile; a connection of another type, such as Ethernet, keeps the
     * initial 0.
     */
    public int getAPNType(Context context) {
        int netType = 0;//没有网络
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            int nSubType = networkInfo.getSubtype();
            TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Example: a non-roaming UMTS connection gives 2, the same connection while roaming
            // gives 3, and an LTE connection gives 3.
            if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                    && !mTelephony.isNetworkRoaming()) {
                netType = 2;// 非漫游的UMTS网络
            } else {
                netType = 3;// 其他移动网络
            }
        }
        return netType;
    }

    @Override
    protected OtherPresenter createPresenter() {
        // The presenter handles the Wi-Fi and mobile-data toggles used in onClick.
        return new OtherPresenter(this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and for programmatic setProgress alike, since fromUser is not
        // checked.
        switch (seekBar.getId()) {
            case R.id.sb_light:
                // Same value as progress, in the bar's range of 0 to 255.
                int seekBarProgress = seekBar.getProgress();
                changeAppBrightness(seekBarProgress);
                break;
            case R.id.sb_voice:
                am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);// 将当前progress设置给音乐流
                int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);// 再次获得音量值
                // Moves the bar to the volume the system actually applied, which may differ from
                // the requested progress.
                seekBar.setProgress(currentVolume);// 将音量大小转化给滑动条显示
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private void initSeekBar() {
        // am is assigned before mSbVoice.setProgress below, because that call already runs
        // onProgressChanged, which uses am.
        am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mSbVoice.setMax(maxVolume);
        int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        mSbVoice.setProgress(currentVolume);

        mSbLight.setMax(255); //亮度最大为255，最小为0
        // On success, setting the bar's progress triggers changeAppBrightness with the system
        // value; if the setting cannot be read, the bar and the window brightness stay as they
        // are.
        try {
            int screenBrightness = android.provider.Settings.System.getInt(getContext().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            mSbLight.setProgress(screenBrightness);
        } catch (Settings.SettingNotFoundException e) {
            Log.d(TAG, "initSeekBar: 获取系统亮度失败");
            e.printStackTrace();
        }
    }


    /**
     * 改变应用程序亮度
     */
    public void changeAppBrightness(int brightness) {
        // Changes only this activity's window attributes, not the system brightness setting.
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // -1 returns the window to the system brightness; the seek bar itself only produces 0 to
        // 255.
        if (brightness == -1) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            // Values at or below 0 are raised to 1, so the window is never set to zero: 0 gives
            // 1/255 ≈ 0.004, 128 gives about 0.502, and 255 gives 1.0.
            lp.screenBrightness = (brightness <= 0 ? 1 : brightness) / 255f;
        }
        window.setAttributes(lp);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Turns Wi-Fi off before enabling mobile data; the Wi-Fi branch below does the reverse
            // and then opens the Wi-Fi dialog.
            case R.id.rb_4g:
                mvpPresenter.toggleWiFi(BaseApplication.getContext(), false);
                mvpPresenter.toggleMobileData(BaseApplication.getContext(), true);
                break;
            case R.id.rb_wifi:
                mvpPresenter.toggleMobileData(BaseApplication.getContext(), false);
                mvpPresenter.toggleWiFi(BaseApplication.getContext(), true);
                showWifiDialog();
                break;
            case R.id.btn_plc_content_udate:
                // 输入串口号
                String serialNumber = etPlcContent.getText().toString().trim();
                if ("".equals(serialNumber)) {
                    ToastUtil.showToast("请输入串口号");
                    return;
                }
                Hawk.put("serialnumber", serialNumber);
                ToastUtil.showToast(UiUtil.getStringRes(R.string.update_success));
                break;

            case R.id.btn_squatting_content_udate:
                String number = etSquattingContent.getText().toString().trim();
                if ("".equals(number)) {
                    ToastUtil.showToast("请输入个数");
                    return;
                }
                // Updates the in-memory count immediately and stores it as an Integer. The
                // checkbox rows already built keep their old size until the screen is recreated.
                // A count that is no int, e.g. too many digits, is refused.
                try {
                    MyService.TOTAL_SUM = Integer.valueOf(number);
                } catch (NumberFormatException e) {
                    ToastUtil.showToast("修改失败");
                    return;
                }
                // Integer.valueOf already succeeded on the same text above, so this parse cannot
                // fail here.
                Hawk.put("toiletsnumber", Integer.valueOf(number));

                ToastUtil.showToast(UiUtil.getStringRes(R.string.update_success) + "，重启触摸屏后生效");
                break;
            case R.id.btn_cleancount:
                String clean = etCleanCountContent.getText().toString().trim();
                // Empty input keeps the stored count, and the success toast is shown either way.
                // A count that is no int, e.g. too many digits, is refused.
                if (clean != null && !"".equals(clean)) {
                    try {
                        Hawk.put("cleancount", Integer.valueOf(clean));
                    } catch (NumberFormatException e) {
                        ToastUtil.showToast("修改失败");
                        return;
                    }
                }

                ToastUtil.showToast(UiUtil.getStringRes(R.string.update_success));
                break;
            case R.id.btn_tcheckupdate:
                // Both arrays were sized to the same MyService.TOTAL_SUM in initView, so their
                // indices match even if the count was edited since.
                for (int i = 0; i < appCompatCheckBoxes.length; i++) {
                    isSelectCheckBox[i] = appCompatCheckBoxes[i].isChecked();
                }
                Hawk.put("isselectcheckbox", isSelectCheckBox);
                ToastUtil.showToast(UiUtil.getStringRes(R.string.update_success) + "，重启触摸屏后生效");
                break;
            case R.id.btn_restorationcontract_update:
                String lasttime = etLastTime.getText().toString().trim();
                String nexttime = etNextTime.getText().toString().trim();
                // Refused only when both fields are empty; if just one is empty, it is saved as an
                // empty string.
                if ("".equals(lasttime) && "".equals(nexttime)) {
                    ToastUtil.showToast("修改失败");
                    return;
                }
                Hawk.put("lasttime", lasttime);
                Hawk.put("nexttime", nexttime);
                ToastUtil.showToast(UiUtil.getStringRes(R.string.update_success) + "，重启触摸屏后生效");
                break;
            case R.id.btn_pcheckupdate:
                // Same copy-then-save as the toilet checkboxes, applied to the people row.
                for (int i = 0; i < appCompatPeopleCheckBoxes.length; i++) {
                    isSelectPeopleCheckbox[i] = appCompatPeopleCheckBoxes[i].isChecked();
                }
                Hawk.put("isselectpeoplecheckbox", isSelectPeopleCheckbox);
                ToastUtil.showToast(UiUtil.getStringRes(R.string.update_success) + "，重启触摸屏后生效");
                break;

            case R.id.btn_contract_update:
                String con = etContract.getText().toString().trim();
                String wayCon = etWayContacts.getText().toString().trim();
                // Both values are saved even when empty, which clears the stored entries.
                Hawk.put("company", con);
                Hawk.put("waycontacts", wayCon);
                Log.d(TAG, "btn_contract_updateonClick: " + con + ":" + wayCon);
                ToastUtil.showToast(UiUtil.getStringRes(R.string.update_success));
                break;
        }
    }
}
