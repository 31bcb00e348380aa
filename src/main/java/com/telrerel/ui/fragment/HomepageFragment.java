/*
 * Shows one label per cleaning location inside CustomViewGrounp, stores the labels' positions with
 * Hawk, and starts a single-location clean after confirmation. A tap on a location opens
 * StartCleaningDialog. On confirm, a rule built from the Hawk strings "lasttime" and "nexttime"
 * decides whether the request goes on to mvpPresenter.isCanWrite. startClean() and haveExpired()
 * are the HomePageView callbacks. startClean() records the location in the static lastTimeClean
 * and queues it in MyService.sCleaningLocationList. Serial acks from EventBus drive
 * ThreadPoolHomepage: a D120 ack stops that write and restarts the M8 set, and an M8 ack stops the
 * M8 set.
 */
package com.telrerel.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalberio.serialport.SerialPortDevice;
import com.dalberio.serialport.SerialPortManager;
import com.dalberio.serialport.frame.ResponseFrame;
import com.dalberio.serialport.message.Message;
import com.orhanobut.hawk.Hawk;
import com.telrerel.R;
import com.telrerel.base.MvpFragment;
import com.telrerel.model.Global;
import com.telrerel.model.message.ApiMessageEvent;
import com.telrerel.mvp.homepage.HomePagePresenter;
import com.telrerel.mvp.homepage.HomePageView;
import com.telrerel.service.MyService;
import com.telrerel.thread.homepage.ThreadPoolHomepage;
import com.telrerel.ui.dialog.StartCleaningDialog;
import com.telrerel.ui.view.CustomViewGrounp;
import com.telrerel.utils.PreventSpeedClickUtil;
import com.telrerel.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomepageFragment extends MvpFragment<HomePagePresenter> implements HomePageView, CustomViewGrounp.onClickCleaning {

    private static final String TAG = "HomepageFragment";
    private TextView mTvCommit;
    private CustomViewGrounp mCustomViewGrounp;

    /**
     * Location of the most recent tap. startClean() reads this field, so a later tap before that
     * callback changes which location is queued.
     */
    private int cleaningLocation = 1;
    private PreventSpeedClickUtil mPreventSpeedClickUtil;
    private StartCleaningDialog mStartCleaningDialog;
    private ThreadPoolHomepage mThreadPoolHomepage = new ThreadPoolHomepage();

    /**
     * Static, so it survives fragment recreation. -1 means startClean() has not run since the
     * class was loaded, which lets the next confirm skip the lasttime/nexttime rule.
     */
    public static int lastTimeClean = -1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_home2, container, false);

        // Pairs with the unregister in onDestroyView, once per created view.
        EventBus.getDefault().register(this);
        initView(inflate);
        initEvent();

        return inflate;
    }


    private void initEvent() {
        mTvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty map returns before anything is saved or any toast is shown.
                Map<String, List<Float>> locationMap = mCustomViewGrounp.getLocationMap();
                if (locationMap.size() == 0) {
                    return;
                }

                Map<String, List<Float>> oldMap = Hawk.get("location", null);

                if (oldMap == null) {
                    Hawk.put("location", locationMap);
                } else {
                    // Together the two loops copy every entry of locationMap into oldMap,
                    // overwriting existing keys and adding new ones, while keys only in oldMap
                    // keep their saved positions. Example: old keys {0, 1} and new keys {1, 2}
                    // give {0, new 1, 2}.
                    for (String key : oldMap.keySet()) {
                        if (locationMap.containsKey(key)) {
                            oldMap.put(key, locationMap.get(key));
                        }
                    }

                    for (String key : locationMap.keySet()) {
                        if (!oldMap.containsKey(key)) {
                            oldMap.put(key, locationMap.get(key));
                        }
                    }
                    Hawk.put("location", oldMap);
                }
                ToastUtil.showToast("保存成功");
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mThreadPoolHomepage.stopALLRead();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(Message messageEvent) {
        ResponseFrame responseFrame;
        String address;

        switch (messageEvent.getType()) {
            case connected:
                Log.d(TAG, "event: connected");
                break;

            case disconnected:
                SerialPortDevice dev = new SerialPortDevice(Global.dev, "9600");
                SerialPortManager.getInstance().open(dev);
                Log.d(TAG, "event: disconnected");
                break;

            case response:
                responseFrame = (ResponseFrame) messageEvent.getContent();
                address = messageEvent.getName();

                if ("M600".equals(address)) {
                    return;
                }
                break;

            case ack:
                Log.d(TAG, "event: 写入成功" + messageEvent.getName());
                // A D120 ack is the step that starts the M8 set. Calling stopSetM8 first keeps two
                // M8 jobs from overlapping, and the new job runs until the M8 ack stops it.
                if (messageEvent.getName().equals("D120")) {
                    mThreadPoolHomepage.stopWriteD120();
                    mThreadPoolHomepage.stopSetM8();
                    mThreadPoolHomepage.startSetM8();
                } else if (messageEvent.getName().equals("M8")) {
                    mThreadPoolHomepage.stopSetM8();
                }
                break;

            case sendError:
                Log.d(TAG, "event: sendError");
                break;

            case nak:
                Log.d(TAG, "event: nak");
                break;
        }
    }

    private void initView(View inflate) {
        mCustomViewGrounp = inflate.findViewById(R.id.cv_custom);

        List<String> textList = new ArrayList<>();
        // TOTAL_SUM labels are created, numbered from 1.
        for (int i = 0; i < MyService.TOTAL_SUM; i++) {
            textList.add((i + 1) + "号厕所");
        }
        mCustomViewGrounp.setTextList(textList);

        // Saved positions are keyed by child index as a string ("0", "1", ...) and hold x then y.
        // Children with no entry keep their layout position.
        Map<String, List<Float>> locationMap = Hawk.get("location", null);
        if (locationMap != null) {
            for (int i = 0; i < mCustomViewGrounp.getChildCount(); i++) {

                List<Float> floatList = locationMap.get(i + "");
                if (floatList == null) {
                    continue;
                }

                View childAt = mCustomViewGrounp.getChildAt(i);
                // Each value is parsed from its string form, so the stored element only needs a
                // toString that parses as a float. A list with fewer than two elements throws.
                childAt.setX(Float.valueOf(String.valueOf(floatList.get(0))));
                childAt.setY(Float.valueOf(String.valueOf(floatList.get(1))));
            }
        }

        mCustomViewGrounp.setOnClickCleaning(this);

        mTvCommit = inflate.findViewById(R.id.tv_commit);
        mPreventSpeedClickUtil = new PreventSpeedClickUtil();
    }

    @Override
    protected HomePagePresenter createPresenter() {
        return new HomePagePresenter(this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void setOnCLickCleaning(final int cleaningLocation) {
        // A false from isFastClick drops the tap before the field or the dialog is touched.
        if (!PreventSpeedClickUtil.isFastClick()) {
            return;
        }
        this.cleaningLocation = cleaningLocation;

        // The dialog is built once and reused until onStop clears it. The listener is replaced on
        // every tap so that it captures the current location.
        if (mStartCleaningDialog == null) {
            mStartCleaningDialog = new StartCleaningDialog(getContext());
        }
        mStartCleaningDialog.setListener(new StartCleaningDialog.DialogClickListener() {
            @Override
            public void onClickListener(int id) {
                switch (id) {
                    case R.id.btn_confirm: {
                        // This second guard returns without dismissing, so the dialog stays open
                        // for another try.
                        if (!PreventSpeedClickUtil.isFastClick500()) {
                            return;
                        }

                        // Here lastTimeStr only sets the loop count.
                        String lastTimeStr = Hawk.get("lasttime", "123");
                        Log.d(TAG, "cleaningLocation onClickListener: " + cleaningLocation);
                        Log.d(TAG, "nextTime onClickListener: " + lastTimeStr);
                        Log.d(TAG, "lastTimeClean onClickListener: " + lastTimeClean);

                        // The loop body does not depend on i, so isNextTime keeps the value from
                        // the last pass. An empty rule still takes one pass.
                        boolean isNextTime = false;
                        for (int i = 0; i < Math.max(lastTimeStr.length(), 1); i++) {
                            if (lastTimeClean == -1) {
                                isNextTime = true;
                            } else if (lastTimeClean != -1) {
                                isNextTime = getLastNextCleanTitole(cleaningLocation);
                            }

                        }

                        if (isNextTime) {
                            showLoading();
                            Log.d(TAG, "onClickListener: " + cleaningLocation);

                            // The location is recorded as the last cleaned in startClean(), once the
                            // check allows the clean.
                            mvpPresenter.isCanWrite();
                        } else {
                            ToastUtil.showToast("需要再一次开机复位才能清洗其他厕所，因为轨迹不同。");
                        }
                        mStartCleaningDialog.dismiss();
                        break;
                    }

                    case R.id.btn_cancel: {
                        ToastUtil.showToast("取消");
                        mStartCleaningDialog.dismiss();
                        break;
                    }
                }
            }
        });

        mStartCleaningDialog.setBtnText(R.string.start_cleaning, R.string.start_cleaning_content, R.string.confirm, R.string.cancel);
        mStartCleaningDialog.show();
    }

    /**
     * Returns false (refuse) only when the previous location is listed in "lasttime" and the
     * requested one in "nexttime". Both strings are compared one character at a time, so locations
     * must be single digits, and a non-digit character makes Integer.valueOf throw. With the
     * defaults, last 3 and requested 6 gives false, while last 3 and requested 3 gives true.
     */
    private boolean getLastNextCleanTitole(Integer cleaningLocation) {

        String lastTimeStr = Hawk.get("lasttime", "123");
        String nextTimeStr = Hawk.get("nexttime", "456");
        String[] lastTimeStrSplit = lastTimeStr.split("");
        String[] nextTimeStrSplit = nextTimeStr.split("");

        boolean lastListed = false;
        boolean nextListed = false;

        for (int i = 0; i < lastTimeStr.length(); i++) {
            if (lastTimeClean == Integer.valueOf(lastTimeStrSplit[i])) {
                lastListed = true;
                break;
            }
        }

        for (int i = 0; i < nextTimeStr.length(); i++) {
            if (cleaningLocation == Integer.valueOf(nextTimeStrSplit[i])) {
                nextListed = true;
                break;
            }
        }

        // Any location missing from nexttime is allowed after anything. With the defaults, last 5
        // and requested 6 gives true, because 5 is not in "123".
        if (lastListed && nextListed) {
            return false;
        } else {
            return true;
        }
    }


    //开始清洗
    private void startClean(int cleaningLocation) {
        mThreadPoolHomepage.stopWriteD120();
        // The value is "000" followed by the decimal location, so 3 becomes "0003" and 12 becomes
        // "00012". The stopWriteD120 call before it ends any earlier write still running.
        mThreadPoolHomepage.startWriteD120("D120", "000" + cleaningLocation);
    }

    @Override
    public void startClean() {
        hideLoading();
        // lastTimeClean is set before queuing, so the next confirm checks the rule against this
        // location.
        lastTimeClean = cleaningLocation;
        addCleaning(cleaningLocation);
    }


    @Override
    public void haveExpired() {
        ToastUtil.showToast("已过期，请充值后使用哦。");
    }


    private void addCleaning(int cleaningLocation) {
        // Locks the shared queue, so the size check and the edits after it happen as one step
        // against other code that synchronizes on the same list.
        synchronized (MyService.sCleaningLocationList) {
            //正在清洗中 || 有等待的厕所
            if (MyService.sCleaningLocationList.size() > 0) {

                //保留正在清洗的，清掉其他等待的
                Integer integer = MyService.sCleaningLocationList.removeFirst();
                MyService.sCleaningLocationList.clear();
                MyService.sCleaningLocationList.addFirst(integer);
                // Example: queue [2, 5, 7] and a new request for 4 leaves [2, 4]. A request for
                // the same location as the head gives [2, 2].
                MyService.sCleaningLocationList.addLast(cleaningLocation);

                ToastUtil.showToast("还有等待清洗的厕所，已添加入清洗队列，等待本次清洗完成后开始清洗");
            } else {
                MyService.sCleaningLocationList.addLast(cleaningLocation);

                //没有在清洗
                if (!MyService.isCleanOK) {
                    EventBus.getDefault().post(new ApiMessageEvent("singlepointcleaning",
                            cleaningLocation));
                    ToastUtil.showToast("准备开始清洗，如果有人在里面使用，会等待人出来以后进行清洗。");
                } else {
                    ToastUtil.showToast("清洗中，已添加入清洗队列，等待本次清洗完成后开始清洗");
                }


            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Nulling the dialog makes the next tap build a fresh one from the current context.
        if (mStartCleaningDialog != null) {
            mStartCleaningDialog.dismiss();
            mStartCleaningDialog = null;
        }
    }
}
