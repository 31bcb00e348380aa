/*
 * Runs an advertising screen that plays two file lists side by side and shows a live clock and a
 * shortened device id. The presenter picks the files and hands them back through playLeft and
 * playRight, each of which drives its own SimplePlayerUtils bound to a SurfaceView and ImageView
 * pair. A Timer posts a message to MyHandler every second, and the handler rewrites the clock
 * text. ThreadPoolAdvanceParameter starts the reads, whose responses return as EventBus Message
 * events and are handed on to the presenter. onStop releases both players, and onDestroy stops the
 * reads, unregisters from EventBus, cancels the timer and clears the handler.
 */
package com.telrerel.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalberio.serialport.frame.ResponseFrame;
import com.dalberio.serialport.message.Message;
import com.dalberio.serialport.util.AsciiUtils;
import com.telrerel.R;
import com.telrerel.base.MvpActivity;
import com.telrerel.model.Heartbeat;
import com.telrerel.model.domain.ParameterBean;
import com.telrerel.model.message.ApiMessageEvent;
import com.telrerel.model.message.DownLoadMessageEvent;
import com.telrerel.mvp.advertising.AdvertisingPresenter;
import com.telrerel.mvp.advertising.AdvertisingView;
import com.telrerel.thread.advanceparameter.ThreadPoolAdvanceParameter;
import com.telrerel.utils.GeTuiUtil;
import com.telrerel.utils.HexadecimalUtil;
import com.telrerel.utils.LongClickUtils;
import com.telrerel.utils.SimplePlayerUtils;
import com.telrerel.utils.ToastUtil;
import com.wuxiaolong.androidutils.library.LogUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdvertisingActivity extends MvpActivity<AdvertisingPresenter> implements AdvertisingView {
    private SurfaceView mAdSurfaceView, mAdbSurfaceView;
    private ImageView mAdImageview, mAdbImageview;
    /**
     * Created with the activity and restarted in initView. The D403 read is stopped again once its
     * first valid response arrives, and getDataSuccess reads its cached values.
     */
    private ThreadPoolAdvanceParameter mPoolAdvanceParameter = new ThreadPoolAdvanceParameter();
    private RelativeLayout mRlRoot;
    private TextView mTvTime, mTvEquipmentNo;
    /**
     * Time of the last unconsumed back press. Starting at 0 means the first press is always far
     * more than 1000 ms from it, so it only shows the toast.
     */
    private long mPressTime = 0;
    private SimplePlayerUtils mLeftsimplePlayer;
    private SimplePlayerUtils mRightsimplePlayer;


    private Timer timerGetTime;
    private TimerTask timerGetTimerTak;
    private GeTuiUtil mGeTuiUtil;
    private MyHandler myHandler;

    private static final String TAG = "AdvertisingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertising);
        // Paired with unregister in onDestroy; the three @Subscribe methods below only receive
        // events while registered, and each runs on the main thread.
        EventBus.getDefault().register(this);
        mGeTuiUtil = new GeTuiUtil(this);
        mGeTuiUtil.geTui();

        initView();
        initEvent();

        WindowManager wm = this.getWindowManager();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);

    }

    private void initEvent() {
        // A long press on the root layout leaves for LoginActivity and finishes this screen. The
        // 10 is passed through to LongClickUtils unchanged.
        LongClickUtils.setLongClick(new Handler(), mRlRoot, 10, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(AdvertisingActivity.this,
                        LoginActivity.class);
                startActivity(intent);
                finish();
                return false;
            }
        });


    }

    private void initView() {
        myHandler = new MyHandler(this);
        mAdSurfaceView = findViewById(R.id.sf_cor_ad);
        mAdImageview = findViewById(R.id.iv_cor_ad);
        mAdbSurfaceView = findViewById(R.id.sf_cor_adb);
        mAdbImageview = findViewById(R.id.iv_cor_adb);
        mRlRoot = findViewById(R.id.rl_root);
        mTvTime = findViewById(R.id.tv_time1);
        mTvEquipmentNo = findViewById(R.id.tv_equipment_no1);
        Log.d(TAG, "initView: " + Heartbeat.deviceId);
        // Only ids longer than 7 characters are shown, trimmed to their last six; for example
        // "ABCDEFGH12345" displays "H12345". Shorter or null ids leave the label as laid out.
        if (Heartbeat.deviceId != null && Heartbeat.deviceId.length() > 7) {
            mTvEquipmentNo.setText(Heartbeat.deviceId != null ? Heartbeat.deviceId.substring(Heartbeat.deviceId.length() - 6) : "");
        }


        // The right player draws on sf_cor_ad and the left on sf_cor_adb. Only the left one has
        // CloseVolume called on it.
        mRightsimplePlayer = new SimplePlayerUtils(mAdSurfaceView);
        mRightsimplePlayer.setImageView(mAdImageview);
        mLeftsimplePlayer = new SimplePlayerUtils(mAdbSurfaceView);
        mLeftsimplePlayer.CloseVolume();
        mLeftsimplePlayer.setImageView(mAdbImageview);
        LogUtil.d(TAG, "setup: " + mRightsimplePlayer);
        LogUtil.d(TAG, "setup: " + mLeftsimplePlayer);
        // play() is called only after both players exist, because the file lists it leads to are
        // fed into them.
        play();
        startRefreshime();
        // stopAll before startALLRead restarts every read from a stopped state. The D403 read is
        // then stopped and started again the same way.
        mPoolAdvanceParameter.stopAll();
        mPoolAdvanceParameter.startALLRead();
        mPoolAdvanceParameter.stopReadD403();
        mPoolAdvanceParameter.startReadD403();
    }

    private void play() {
        mvpPresenter.play();
    }


    @Override
    public void playLeft(ArrayList<File> playFileList) {
        // The file list is set before playVideo so playback uses the new list.
        mLeftsimplePlayer.setFileData(playFileList);
        mLeftsimplePlayer.playVideo();
    }

    @Override
    public void playRight(ArrayList<File> playFile) {
        mRightsimplePlayer.setFileData(playFile);
        mRightsimplePlayer.playVideo();
    }

    @Override
    public void updateTime(CharSequence time) {
        mTvTime.setText(time);
    }

    @Override
    public void getDataSuccess() {
        // values is indexed 0 to 5 against D426 to D431 in order, so it must hold at least six
        // entries.
        String[] values = mPoolAdvanceParameter.getValues();

        ArrayList<ParameterBean> parameterBeans = new ArrayList<>();
        String[] paraAddress = {"D426", "D427", "D428", "D429", "D430", "D431"};
        for (int i = 0; i < paraAddress.length; i++) {
            parameterBeans.add(new ParameterBean(paraAddress[i], values[i]));
        }

        mvpPresenter.updateAdvanced(parameterBeans);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The players are created only in initView, which runs from onCreate.
        mLeftsimplePlayer.onDestroy();
        mRightsimplePlayer.onDestroy();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPoolAdvanceParameter.stopAll();
        EventBus.getDefault().unregister(this);
        // The clock timer is cancelled before the handler it posts to is dropped. Then any ticks
        // already queued are dropped, so none reach handleMessage after teardown.
        stopRefreshTime();
        myHandler.removeCallbacksAndMessages(null);
        myHandler = null;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // A second press within 1000 ms finishes the activity. For example, a press at 5000 is
            // stored, and a press at 5600 gives 600, which exits. A press at 6200 instead gives
            // 1200, so the toast shows again and 6200 is stored.
            if (System.currentTimeMillis() - mPressTime < 1000) {
                finish();

            } else {
                // The toast asks the user to press again to exit.
                ToastUtil.showToast("再按一次退出");
                mPressTime = System.currentTimeMillis();
            }
            // Consuming the back key keeps the default handling from closing the screen on the
            // first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(DownLoadMessageEvent messageEvent) {
        switch (messageEvent.getType()) {

            // Only the downloadAll type restarts playback; other types are ignored.
            case downloadAll:
                play();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(ApiMessageEvent events) {
        String name = events.getName();
        switch (name) {
            // Only a pushed time rule reloads playback; other names fall through with no effect.
            case "pushTimeRule":
                LogUtil.d(TAG, "pushTimeRule:");
                LogUtil.e(TAG, "event: 接收到规则");
                play();
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(Message messageEvent) {

        switch (messageEvent.getType()) {

            // Only response messages are handled; any other type is ignored.
            case response:
                ResponseFrame responseFrame = (ResponseFrame) messageEvent.getContent();
                String name = messageEvent.getName();
                // M600 responses are dropped before the checksum check.
                if ("M600".equals(name)) {
                    return;
                }
                // Frames that fail the checksum are dropped without notice.
                if (responseFrame.isValidSum()) {
                    Log.d(TAG, "11event: " + name);
                    // The data bytes become a hex string, which flipString splits into a list of
                    // hex entries.
                    String result = AsciiUtils.asciiByteArray2HexStr(responseFrame.getData());
                    ArrayList<String> results = HexadecimalUtil.flipString(result);
                    if ("D403".equals(name)) {
                        // The D403 read stops after its first valid answer. The first entry is
                        // parsed from hex, so "000A" gives 10, and that value is sent as the
                        // position.
                        mPoolAdvanceParameter.stopReadD403();
                        Log.d(TAG, "11event: " + (int) HexadecimalUtil.hex2dec(results.get(0)));
                        mvpPresenter.sendPositionNum((int) HexadecimalUtil.hex2dec(results.get(0)));
                    } else {
                        // Any other name is passed with its entries and the pool, so the presenter
                        // can act on the reads itself.
                        mvpPresenter.setAdvanced(name, results, mPoolAdvanceParameter);
                    }
                }
                break;

        }
    }


    @Override
    protected AdvertisingPresenter createPresenter() {
        // Two requests are issued on the new presenter before it is handed back.
        AdvertisingPresenter advertisingPresenter = new AdvertisingPresenter(this);
        advertisingPresenter.requstCleanRule();
        advertisingPresenter.requestCleanTimeAndRemaining();
        return advertisingPresenter;
    }

    private void startRefreshime() {
        // TimerTask runs on the Timer's own thread, so it only posts message 1. The text is set in
        // handleMessage on the Looper of the thread that created myHandler. The first tick is
        // immediate, then one follows every 1000 ms.
        timerGetTime = new Timer();
        timerGetTimerTak = new TimerTask() {
            @Override
            public void run() {
                myHandler.sendEmptyMessage(1); //发送消息
            }
        };
        timerGetTime.schedule(timerGetTimerTak, 0, 1000); //1s轮询
    }

    private void stopRefreshTime() {
        // The null checks and resets make a repeated call do nothing.
        if (null != timerGetTime) {
            timerGetTime.cancel();
            timerGetTime = null;
        }
        if (null != timerGetTimerTak) {
            timerGetTimerTak.cancel();
            timerGetTimerTak = null;
        }
    }

    //获取系统时间
    public static class MyHandler extends Handler {

        /**
         * The WeakReference means the handler does not keep the activity reachable.
         */
        private final WeakReference<AdvertisingActivity> mActivty;

        public MyHandler(AdvertisingActivity activity) {
            mActivty = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            AdvertisingActivity activity = mActivty.get();
            switch (msg.what) {
                // Message 1 is the clock tick; it formats the current time as year-month-day
                // hours:minutes:seconds.
                case 1:
                    long sysTime = System.currentTimeMillis();
                    CharSequence sysTimeStr = DateFormat.format("yyyy-MM-dd HH:mm:ss", sysTime);

                    activity.mTvTime.setText(sysTimeStr);
                    break;
            }
        }
    }
}
