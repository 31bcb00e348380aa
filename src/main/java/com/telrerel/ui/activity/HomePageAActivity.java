/*
 * Runs a home dashboard: a clock, stall occupancy counts and per-stall tiles, in/out and cleaning
 * counts, and cabinet temperature, humidity and ammonia readings. Values arrive three ways:
 * java.util.Timer tasks on background threads read MyService's shared lists and the presenter;
 * EventBus Message events carrying serial-board response frames are handled on the main thread;
 * and HomePageAView callbacks come from the presenter. The timer tasks set no views themselves;
 * they store results in fields such as use, empty and cleaningBean and post a numbered message to
 * MyHandler, which applies them on the main thread (1 clock, 2 occupancy, 3 counts, 4 close
 * drawer). onCreate must run initView before initEvent, and onDestroy cancels timers, reader pools
 * and pending handler messages.
 */
package com.telrerel.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalberio.serialport.frame.ResponseFrame;
import com.dalberio.serialport.message.Message;
import com.dalberio.serialport.util.AsciiUtils;
import com.orhanobut.hawk.Hawk;
import com.telrerel.R;
import com.telrerel.adapter.HomePageAAdapter;
import com.telrerel.base.BaseApplication;
import com.telrerel.base.MvpActivity;
import com.telrerel.model.Heartbeat;
import com.telrerel.model.HoleInformation;
import com.telrerel.model.domain.CleaningBean;
import com.telrerel.model.domain.ParameterBean;
import com.telrerel.mvp.homeactivity.HomePageAPresenter;
import com.telrerel.mvp.homeactivity.HomePageAView;
import com.telrerel.service.MyService;
import com.telrerel.thread.advanceparameter.ThreadPoolAdvanceParameter;
import com.telrerel.thread.homepageA.homepage.ThreadPoolHomepageA;
import com.telrerel.utils.AdvacedUtil;
import com.telrerel.utils.GeTuiUtil;
import com.telrerel.utils.HexadecimalUtil;
import com.telrerel.utils.LongClickUtils;
import com.telrerel.utils.ToastUtil;
import com.telrerel.utils.UiUtil;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomePageAActivity extends MvpActivity<HomePageAPresenter  > implements HomePageAView {

    private static final String TAG = "AdvertisingActivity";




    private TextView mTvTime;
    private TextView mTvEquipmentNo;
    private TextView tvDate;
    private TextView tvWcToilets;
    private TextView tvWcUser;
    private TextView tvWcEmpty;
    private TextView tvWashingTime;
    private TextView tvIn;
    private TextView tvYesterday;
    private TextView tvOut;
    private RecyclerView rvToiletState;
    private TextView tvAmmonia;
    private TextView tvHumidity;
    private TextView tvTemperature;
    private HomePageAAdapter homePageAAdapter;
    /**
     * Written by showUseEmptyWC on the occupancy timer thread and read by MyHandler case 2 on the
     * main thread.
     */
    private int use;
    private int empty;
    /**
     * Started in initView and stopped in onDestroy; getDataSuccess reads its values array.
     */
    private ThreadPoolAdvanceParameter mPoolAdvanceParameter = new ThreadPoolAdvanceParameter();
    private ThreadPoolHomepageA threadPoolHomepageA = new ThreadPoolHomepageA();
    private GeTuiUtil mGeTuiUtil;

    private TextView tvCompany;
    private TextView tvContacts;
    private LinearLayout llSigin;

    //滑动菜单
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homeactivity);
        //注册Greenrobot的EventBus
        EventBus.getDefault().register(this);
        //注册个推
        mGeTuiUtil = new GeTuiUtil(this);
        mGeTuiUtil.geTui();
        initView();
        initEvent();

        WindowManager manager = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
    }

    private void initEvent() {

        // Holding the date label for 2 * 1000 ms opens LoginActivity and finishes this screen.
        LongClickUtils.setLongClick(new Handler(),tvDate, 2 * 1000, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(HomePageAActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
                return false;
            }
        });
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Any menu item closes the drawer; returning true lets NavigationView show the
                // item as selected.
                drawerLayout.closeDrawer(Gravity.START);
                return true;
            }
        });
        llSigin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);//打开界面
                Log.d(TAG, "openDrawer: "+ navigationView.isSelected());
            }
        });
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,drawerLayout,R.string.ad_content,R.string.ad_content){
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                Log.d(TAG, "onDrawerOpened: 打开了");
                // Stopping first means reopening the drawer replaces the pending 60 s close rather
                // than adding a second Timer.
                stopSigin();
                startSigin();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                Log.d(TAG, "onDrawerOpened: 关闭了");
                stopSigin();
            }
        };
        drawerLayout.addDrawerListener(toggle);
    }

    private Timer timerSigin ;
    private TimerTask timeSiginTimerTak;
    /**
     * Schedules a single run after 60 * 1000 ms that posts message 4, which closes the drawer.
     * Each call creates a new Timer thread, so it is paired with stopSigin.
     */
    private void startSigin() {
        timerSigin = new Timer();
        timeSiginTimerTak = new TimerTask() {
            @Override
            public void run() {
                myHandler.sendEmptyMessage(4);
            }
        };
        timerSigin.schedule(timeSiginTimerTak ,60*1000);
    }

    /**
     * Cancelling the Timer ends its thread; the fields are nulled so later calls do nothing.
     */
    private void stopSigin() {
        if (timerSigin != null) {
            timerSigin.cancel();
            timerSigin = null;
        }
        if (timeSiginTimerTak != null) {
            timeSiginTimerTak.cancel();
            timeSiginTimerTak = null;
        }
    }
    private void initView() {
        // The handler must exist before the timers below start, since they run with zero delay and
        // drop their message while myHandler is null.
        myHandler = new MyHandler(this);


        mTvTime = findViewById(R.id.tv_time1);
        tvDate = findViewById(R.id.tv_date);
        tvWcToilets = findViewById(R.id.tv_wctoilets);
        tvWcToilets.setText("" + MyService.TOTAL_SUM);
        tvWcUser = findViewById(R.id.tv_wcuser);
        tvWcEmpty = findViewById(R.id.tv_wcempty);
        tvWashingTime = findViewById(R.id.tv_washingtime);
        tvIn = findViewById(R.id.tv_in);
        tvYesterday = findViewById(R.id.tv_yesterday);
        tvOut = findViewById(R.id.tv_out);
        rvToiletState = findViewById(R.id.rv_toilet_state);
        tvAmmonia = findViewById(R.id.tv_ammonia);
        tvHumidity = findViewById(R.id.tv_humidity);
        tvTemperature = findViewById(R.id.tv_temperature);

        tvCompany  = findViewById(R.id.tv_company);
        tvContacts = findViewById(R.id.tv_contacts);
        llSigin = findViewById(R.id.ll_sigin);

        mTvEquipmentNo = findViewById(R.id.tv_equipment_no1);
        // Only ids longer than 7 characters are shown, as their last six characters; for example
        // "ABCDEFGH12" (length 10) gives substring(4) = "EFGH12".
        if (Heartbeat.deviceId != null && Heartbeat.deviceId.length() > 7) {
            mTvEquipmentNo.setText(UiUtil.getStringRes(R.string.equipment) +  (Heartbeat.deviceId != null ? Heartbeat.deviceId.substring(Heartbeat.deviceId.length() - 6) : ""));
        }

        // Cancels all three periodic timers before starting the clock (1 s), occupancy (2 s) and
        // status upload (3 s) timers, so they are not duplicated.
        stopRefreshTime();
        startRefreshime();
        startUserState();
        UpdatetUserState();


        mPoolAdvanceParameter.stopAll();// 停止高级参数
        mPoolAdvanceParameter.startALLRead();//开启高级参数
        mPoolAdvanceParameter.stopReadD403(); //停止当前位置D403
        mPoolAdvanceParameter.startReadD403();  //查询当前位置

        threadPoolHomepageA.stopAll();
        threadPoolHomepageA.startAll();

        mvpPresenter.createBox(MyService.TOTAL_SUM); // 更新下界面

        // Hawk.get falls back to "" when no value is stored, leaving just the label text.
        tvCompany.setText("ffff公司："+ Hawk.get("company",""));
        tvContacts.setText("联系人："+ Hawk.get("waycontacts",""));

         // drawerLayout被创建出来，使用时要和HomePageAActivity的布局对应
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);
        navigationView.getChildAt(0).setVerticalScrollBarEnabled(false);
        toggle = new ActionBarDrawerToggle(this, drawerLayout, 0, 0);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        LinearLayoutManager layoutManager = new LinearLayoutManager(BaseApplication.getContext());
        // Stall tiles form one horizontal row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvToiletState.setLayoutManager(layoutManager);
        // The adapter shares MyService.sHoleInformationList, so list index i is adapter position
        // i, which showToiletTile relies on.
        homePageAAdapter = new HomePageAAdapter(MyService.sHoleInformationList);
        rvToiletState.setAdapter(homePageAAdapter);

    }


    @Override
    public void updateTime(CharSequence sysTimeStr) {
        mTvTime.setText(sysTimeStr);
    }

    @Override
    public void getDataSuccess() {
        // The value at index i of getValues is paired with address i, so the array must hold at
        // least six entries or the loop throws ArrayIndexOutOfBoundsException.
        String [] paraAddress = {"D426","D427","D428","D429","D430","D431"};
        String [] values = mPoolAdvanceParameter.getValues();
        ArrayList<ParameterBean> parameterBeans = new ArrayList<>();

        for (int i = 0; i < paraAddress.length; i++) {
            parameterBeans.add(new ParameterBean(paraAddress[i],values[i]));
        }
        mvpPresenter.updateAdvanced(parameterBeans);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStoponStop: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //解注册EventBus
        EventBus.getDefault().unregister(this);
        // EventBus is unregistered first so no frame handler runs while timers and reader pools
        // are being stopped.
        stopRefreshTime();
        stopSigin();
        mPoolAdvanceParameter.stopAll();// 停止高级参数
        threadPoolHomepageA.stopALLRead();// 停止读设备上报
        myHandler.removeCallbacksAndMessages(null);
        // Periodic tasks check for null before posting, and the drawer timer, which does not, was
        // cancelled above, so clearing it stops further UI messages after destruction.
        myHandler = null;
    }

    private long mPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back exits only when pressed twice within 1000 ms: a press at 5000 ms shows the toast
        // and records the time; a second press at 5600 ms (600 < 1000) finishes, while one at 6200
        // ms (1200) shows the toast again and restarts the window. mPressTime starts at 0, so the
        // first press always shows the toast.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - mPressTime < 1000) {
                finish();
            } else {
                ToastUtil.showToast("再按一次退出");
                mPressTime = System.currentTimeMillis();
            }
            // Returning true consumes the key, so the default back handling never finishes the
            // activity here.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(Message messageEvent) {
        switch (messageEvent.getType()) {

            case response: {
                //接收到开发板上传数据
                ResponseFrame responseFrame = (ResponseFrame) messageEvent.getContent();
                final String name = messageEvent.getName();
                if ("M600".equals(name)) {
                    //接收执行信号不刷新界面
                    return;
                }

                if (responseFrame.isValidSum()) {
                    Log.d(TAG, "11event: " +name);
                    final String dataHex = AsciiUtils.asciiByteArray2HexStr(responseFrame.getData());  //读取16进制数据
                    // The frame data, as hex, is split by flipString; only the first entry is read
                    // as the register value below.
                    ArrayList<String> strings = HexadecimalUtil.flipString(dataHex);
                    if ("D403".equals(name)) {
                        // D403 is read once: its reader is stopped on the first valid reply and
                        // the position goes to the presenter.
                        mPoolAdvanceParameter.stopReadD403();
                        Log.d(TAG, "11event: " + (int)HexadecimalUtil.hex2dec(strings.get(0)));
                        mvpPresenter.sendPositionNum((int)HexadecimalUtil.hex2dec(strings.get(0)));


                    }else if ("D169".equals(name)) {
                        // Integer division truncates; a raw value of 0x00FB (251) becomes "25",
                        // shown as 25°C. D170 humidity is scaled the same way.
                        Heartbeat.cabinetTm = HexadecimalUtil.hex2dec(strings.get(0)) / 10 + "";
                        tvTemperature.setText(Heartbeat.cabinetTm+"°C");
                    }
                    else if ("D170".equals(name)) {
                        Heartbeat.cabinetHd = HexadecimalUtil.hex2dec(strings.get(0)) / 10 + "";
                        tvHumidity.setText(Heartbeat.cabinetHd+"%");
                    }
                    else if ("D172".equals(name)) {
                        try {
                            Integer integer = Integer.valueOf(getRealData(strings));
                            // Negative concentrations are clamped to 0. If parsing throws, the
                            // exception is ignored and the previous odorConcentration is shown
                            // again.
                            if (integer < 0) {
                                Heartbeat.odorConcentration = 0;
                            } else {

                                Heartbeat.odorConcentration = integer;
                            }

                        } catch (Exception e) {

                        }
                        tvAmmonia.setText(Heartbeat.odorConcentration+"");
                    }
                    else {
                        //开发板主动上报的高级参数
                        mvpPresenter.setAdvanced(name,strings,mPoolAdvanceParameter);
                    }
                }
            }
            break;
        }
    }

    /**
     * Converts the first register value. Below 32768 its binary string has fewer than 16 digits,
     * and it is scaled as value / 177.778 * 10 and rounded: 889 gives 889 / 177.778 = 5.0006,
     * times 10 = 50.006, so "50". Values with 16 or more binary digits are passed as a bit string
     * to AdvacedUtil.getRealData. Integer.valueOf throws for values beyond int range, which the
     * D172 branch catches.
     */
    private String getRealData(ArrayList<String> strings) {
        String decimalStr =  String.valueOf(HexadecimalUtil.hex2dec(strings.get(0)));
        Integer decimal = Integer.valueOf(decimalStr);
        long hex2dec = HexadecimalUtil.hex2dec(strings.get(0));
        String binaryStr = Integer.toBinaryString(decimal);
        String realData = "";
        if (binaryStr.length() < 16) {
            double result =(double) hex2dec/177.778*10;
            realData = String.valueOf(Math.round(result));
        }else {
            realData = AdvacedUtil.getRealData(binaryStr);
        }
        return realData;
    }

    @Override
    protected HomePageAPresenter createPresenter() {
        HomePageAPresenter homePageAPresenter = new HomePageAPresenter(this );
        // Both requests start while the presenter is built, before it is returned.
        homePageAPresenter.requstCleanRule();
        homePageAPresenter.requestCleanTimeAndRemaining();
        return homePageAPresenter;
    }
    private MyHandler myHandler;


    /**
     * Handler() binds to the Looper of the thread that constructs it; initView creates it on the
     * main thread, so every case may update views.
     */
    public class MyHandler extends Handler {
        private final WeakReference<HomePageAActivity> mActivty;

        public MyHandler(HomePageAActivity activity) {
            mActivty = new WeakReference<HomePageAActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            HomePageAActivity activity = mActivty.get();
            switch (msg.what) {
                // Clock tick, once a second; EEEE in the pattern prints the full weekday name.
                case 1:
                    long sysTime = System.currentTimeMillis();
                    SimpleDateFormat myFmt = new SimpleDateFormat("yyyy年MM月dd日 EEEE HH:mm:ss");//EEEE显示星期
                    String sysTimeStr = myFmt.format(sysTime);
                    activity.tvDate.setText(sysTimeStr);
                    break;
                // Refreshes the counts, then restyles the tile at each list index.
                case 2:
                    //显示使用空置厕位数量
                    activity.tvWcUser.setText(activity.use + "");
                    activity.tvWcEmpty.setText(activity.empty + "");
                    for (int i = 0; i <MyService.sHoleInformationList.size() ; i++) {
                        showToiletTile(MyService.sHoleInformationList.get(i), i, activity.rvToiletState);
                    }

                    break;
                case 3:
                    // cleaningBean is never null here because message 3 is only sent after a
                    // non-null result is stored; yesterdayBean can be null and is checked.
                    activity.tvIn.setText(activity.cleaningBean.getInCount());
                    activity.tvOut.setText(activity.cleaningBean.getOutCount());
                    if (activity.yesterdayBean != null) {
                        activity.tvYesterday.setText("昨日合计”进“："+activity.yesterdayBean.getInCount());
                    }
                    activity.tvWashingTime.setText(activity.cleaningBean.getCleanCount());
                    break;
                case 4:
                    if (activity.drawerLayout != null) {
                        activity.drawerLayout.closeDrawer(Gravity.START);
                    }
                    break;
            }
        }

        /**
         * @param position        蹲厕坑位序号
         */
        private void showToiletTile(HoleInformation holeInformation, int position, RecyclerView rv_toilets_diagram) {
            Log.d(TAG, "厕所" + position  + "号，"  + (holeInformation.isUserAndEmpty() ? "有人" : "无人"));

            View viewByPosition = rv_toilets_diagram.getLayoutManager().findViewByPosition(position);
            if (viewByPosition != null) {
                HomePageAAdapter.TitleViewHolder viewHolder = (HomePageAAdapter.TitleViewHolder) rv_toilets_diagram.getChildViewHolder(viewByPosition);
                if (holeInformation.isUserAndEmpty()) {
                    viewHolder.getTv_toiletdiagram().setBackgroundResource(R.drawable.shape_home_mannedtoilet);
                    viewHolder.getTv_toiletdiagram().setText("有人");
                    viewHolder.getTv_toiletdiagram().setTextColor(Color.WHITE);
                }else {
                    viewHolder.getTv_toiletdiagram().setBackgroundResource(R.drawable.icon9);
                    viewHolder.getTv_toiletdiagram().setText("无人");
                    viewHolder.getTv_toiletdiagram().setTextColor(getResources().getColor(R.color.state_green));
                }
            } else {
               Log.d("空1","getXYValue: p="+position+"  index="+position);
            }
        }


    }


    private Timer timerGetTime;
    private Timer timerUseState;
    private Timer timerUpdateUseState;
    private TimerTask timerGetTimerTak;
    private TimerTask timerUseStateTimerTak;
    private TimerTask timerUpdateUseStateTimerTak;
    private List<String> useLastToiletsStatus;

    private void startRefreshime() {
        timerGetTime = new Timer();
        timerGetTimerTak = new TimerTask() {
            @Override
            public void run() {
                if (myHandler != null) {
                    myHandler.sendEmptyMessage(1);
                }
            }
        };
        // Zero delay, then every 1000 ms; the null check in run stops posting once onDestroy
        // clears the handler.
        timerGetTime.schedule(timerGetTimerTak, 0, 1000l);
    }



    /**
     * Every 2 s on the Timer's own thread: recount occupancy, then refresh the in/out and cleaning
     * counts.
     */
    private void startUserState() {
        timerUseState = new Timer();
        timerUseStateTimerTak = new TimerTask() {
            @Override
            public void run() {
                showUseEmptyWC();
                queryTodayCleanCount();
            }
        };
        timerUseState.schedule(timerUseStateTimerTak, 0, 2 * 1000l);
    }

    /**
     * Every 3 s uploads only the stall states that changed since the last upload. The first run
     * seeds a baseline of "5" for each of TOTAL_SUM stalls and returns, so uploads start on the
     * second run, when every stall whose state differs from "5" is sent. Stall index 0 is labelled
     * "1号".
     */
    private void UpdatetUserState() {
        timerUpdateUseState = new Timer();
        timerUpdateUseStateTimerTak = new TimerTask() {
            @Override
            public void run() {
                //上传坑位信息到服务器
                if (useLastToiletsStatus == null) {
                    useLastToiletsStatus = new ArrayList<>();
                    for (int i = 0; i < MyService.TOTAL_SUM; i++) {
                        useLastToiletsStatus.add("5");
                    }
                    return;
                }

                // Uses the same lock as showUseEmptyWC, so the two timer tasks never iterate the
                // stall list at the same time. The loop runs to TOTAL_SUM, so the list must hold
                // at least that many entries.
                synchronized (MyService.sCleaningLocationList) {
                    if (MyService.sHoleInformationList != null&&MyService.sHoleInformationList.size()>0) {
                        for (int i = 0; i < MyService.TOTAL_SUM; i++) {
                            String userStates = MyService.sHoleInformationList.get(i).getUserStates();
                            if (!useLastToiletsStatus.get(i).equals(userStates)) {
                                //上传厕所使用状态到服务器
                                mvpPresenter.sendStatusOfToiletUse(i + 1 + "号",userStates);
                                // Storing the new state means an unchanged stall is not uploaded
                                // again on later runs.
                                useLastToiletsStatus.set(i, userStates);
                            }
                        }
                    }
                }
            }
        };
        timerUpdateUseState.schedule(timerUpdateUseStateTimerTak, 0, 3 * 1000l);
    }

    private CleaningBean cleaningBean;
    private CleaningBean yesterdayBean;

    /**
     * Both presenter queries run on the timer thread. The fields are replaced only when the first
     * result is non-null, so a null result leaves the previous counts on screen.
     */
    private void queryTodayCleanCount() {
        CleaningBean cleaningBean = mvpPresenter.queryTodayCleanCount(0, 1);
        CleaningBean yesterdayBean = mvpPresenter.queryTodayCleanCount(-1, 0);
        if (cleaningBean != null) {
            this.yesterdayBean = yesterdayBean;
            this.cleaningBean = cleaningBean;
            if (myHandler != null) {
                myHandler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * Counts reset to zero and then tally each stall, for example 6 stalls with 2 occupied give
     * use = 2, empty = 4. Message 2 is posted only when both MyService lists are non-null.
     */
    private void showUseEmptyWC() {
        if (MyService.sHoleInformationList != null) {
            //获取厕位使用状态
            use = 0;
            empty = 0;
            if (MyService.sCleaningLocationList != null) {
                synchronized (MyService.sCleaningLocationList) {
                    for (int i = 0; i < MyService.sHoleInformationList.size(); i++) {
                        HoleInformation holeInformation = MyService.sHoleInformationList.get(i);
                        if (holeInformation.isUserAndEmpty()) {//有人
                            use++;
                        } else {
                            empty++;
                        }
                    }
                    if (myHandler != null) {
                        myHandler.sendEmptyMessage(2);
                    }
                }
            }
        }
    }

    /**
     * Cancels and nulls the clock, occupancy and upload timers with their tasks; fields already
     * null are skipped, so it can run before anything has started.
     */
    private void stopRefreshTime() {
        if (timerGetTime != null) {
            timerGetTime.cancel();
            timerGetTime = null;
        }

        if (timerGetTimerTak != null) {
            timerGetTimerTak.cancel();
            timerGetTimerTak = null;
        }

        if (timerUseState != null) {
            timerUseState.cancel();
            timerUseState = null;
        }
        if (timerUseStateTimerTak != null) {
            timerUseStateTimerTak.cancel();
            timerUseStateTimerTak = null;
        }
        if (timerUpdateUseState != null) {
            timerUpdateUseState.cancel();
            timerUpdateUseState = null;
        }
        if (timerUpdateUseStateTimerTak != null) {
            timerUpdateUseStateTimerTak.cancel();
            timerUpdateUseStateTimerTak = null;
        }
    }

}
