/*
 * Drives a cleaning machine for several stalls from a started Android service. Serial-port threads
 * exchange frames, and their results arrive as EventBus events on the main thread. X12 frames
 * update each stall's occupancy and body-sensor state, D2 status codes advance the static queue of
 * stalls to clean, M600 bits raise warning dialogs, and write acknowledgments stop or chain writer
 * threads. The queue and the per-stall list are shared with timer threads and delayed handlers
 * under the queue's monitor. Three timers send a heartbeat, refresh the expiry flag isLate and
 * send a reset after the queue idles, while pushed ad files download one at a time through
 * DownServer.
 */
package com.telrerel.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalberio.serialport.frame.ResponseFrame;
import com.dalberio.serialport.message.Message;
import com.dalberio.serialport.util.AsciiUtils;
import com.dalberio.serialport.util.ByteUtils;
import com.dalberio.serialport.util.HexUtils;
import com.orhanobut.hawk.Hawk;
import com.telrerel.R;
import com.telrerel.base.BaseApplication;
import com.telrerel.db.CleaningBeanDao;
import com.telrerel.db.WarringBeanDao;
import com.telrerel.model.Global;
import com.telrerel.model.Heartbeat;
import com.telrerel.model.HoleInformation;
import com.telrerel.model.HttpResult;
import com.telrerel.model.domain.AddAlarmRecordBean;
import com.telrerel.model.domain.CleaningBean;
import com.telrerel.model.domain.ErrorBean;
import com.telrerel.model.domain.GetAdBean;
import com.telrerel.model.domain.HeartbeatBean;
import com.telrerel.model.domain.ParameterBean;
import com.telrerel.model.domain.TimeRuleBean;
import com.telrerel.model.domain.WarringBean;
import com.telrerel.model.message.ApiMessageEvent;
import com.telrerel.model.message.DownLoadMessageEvent;
import com.telrerel.retrofit.ApiCallback;
import com.telrerel.retrofit.ApiClient;
import com.telrerel.retrofit.ApiStores;
import com.telrerel.thread.advanceparameter.ThreadPoolAdvanceParameter;
import com.telrerel.thread.myservice.ThreadPoolMyservice;
import com.telrerel.ui.dialog.WarringDialog;
import com.telrerel.utils.FileUtil;
import com.telrerel.utils.HexadecimalUtil;
import com.telrerel.utils.PreventSpeedClickUtil;
import com.telrerel.utils.SharedPreferencesUtils;
import com.telrerel.utils.TimeUtil;
import com.telrerel.utils.TimerUtil;
import com.telrerel.utils.ToastUtil;
import com.telrerel.utils.UiUtil;
import com.wuxiaolong.androidutils.library.LogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Not bindable, since onBind returns null, so it is driven only by startService extras and
 * EventBus posts. One instance owns the timers, thread pools and dialog held in its fields.
 */
public class MyService extends Service {

    /**
     * Fetched in onStartCommand, so both stay null until the first start command;
     * addTodayCleanCount and setError need them set.
     */
    private CleaningBeanDao cleaningBeanDao;
    private WarringBeanDao warringBeanDao;

    /**
     * One HoleInformation per stall, with stall n at index n - 1. onCreate refills it with
     * TOTAL_SUM fresh entries, and the code here holds the monitor of sCleaningLocationList
     * whenever it reads or changes these entries.
     */
    public static final java.util.List<HoleInformation> sHoleInformationList = new java.util.LinkedList<>();

    /**
     * Cleared when a D2 status 5 sends the M10 stop and set again by status 0, so only one stop is
     * sent until the machine reports 0.
     */
    private static volatile boolean isToiletClean = true;   //马桶准备好了，可以发送蹲便器
    /**
     * Read from Hawk once when the class initializes, with a default of 2. This file never
     * reassigns it, so the stall list, the selection checks and the queue refills all use that
     * count.
     */
    public static int TOTAL_SUM = Hawk.get("toiletsnumber", 2);

    /**
     * The stall selection saved under key, or null when none is saved or it was saved for another
     * stall count. As on the settings page, every stall counts then.
     */
    public static boolean[] getSavedSelection(String key) {
        // Hawk returns the stored array, or the null default when the key is missing.
        boolean[] selection = Hawk.get(key, null);
        // The length check protects the index loops in callers. With TOTAL_SUM 4 and a saved array
        // of length 2, null comes back and callers fall back to all four stalls.
        return selection != null && selection.length == TOTAL_SUM ? selection : null;
    }

    /**
     * Queue of 1-based stall numbers waiting to be cleaned; the head is the stall being cleaned or
     * about to be. Its monitor is the lock for the queue, sHoleInformationList and the
     * HoleInformation states.
     */
    public static final LinkedList<Integer> sCleaningLocationList = new LinkedList<>();
    /**
     * Set by D2 status 5 and cleared by statuses 0, 1 and 7. While it is set, freed stalls are
     * queued instead of cleaned at once, user states are not rewritten, and getCleanReport queues
     * the run without sending M3.
     */
    public static volatile boolean isCleanOK = false;
    /**
     * Serial writer and reader threads for machine registers. Most starts here are preceded by the
     * matching stop, so one thread per register runs.
     */
    private ThreadPoolMyservice mThreadPoolMyservice = new ThreadPoolMyservice();
    /**
     * Reads the advanced parameter blocks D418 and D426; setAdvanced fills its values array.
     */
    private ThreadPoolAdvanceParameter mPoolAdvanceParameter = new ThreadPoolAdvanceParameter();
    /**
     * Set by the 2-minute check in startLate. It starts false, so X12 frames are rejected with a
     * toast until a server reply grants cleaning.
     */
    public static boolean isLate = false;
    protected ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);

    /**
     * Set by D2 status 0 and cleared by status 1, which schedules the queued cleaning. While it is
     * set, stalls that become free are queued and counted as exits, but they are not cleaned at
     * once.
     */
    private boolean isAwait = false;

    public MyService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "MyServiceonCreate: ");
        // The stall list is rebuilt under the queue lock because the static list is shared with
        // timer and handler code.
        synchronized (sCleaningLocationList) {
            sHoleInformationList.clear();
            for (int i = 0; i < TOTAL_SUM; i++) {
                sHoleInformationList.add(new HoleInformation(2, 0));
            }
        }

        // Registered before the timers start, so serial and app events reach the three subscriber
        // methods until onDestroy unregisters.
        EventBus.getDefault().register(this);
        // Each timer start is preceded by its stop, which cancels any timer already held in the
        // field. stopLate does nothing while timerLate is null, as it is on a new instance.
        stopRefreshTime();
        startRefreshime();

        stopLate();
        startLate();
    }

    private static final String TAG = "MyService";

    /**
     * Optional extras restart the heartbeat or the parameter reads. Each call then posts a
     * notification and fetches the DAOs, and only the first call starts the serial readers.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand: 开始心跳3");
        Bundle bundle = null;
        if (intent != null) {
            bundle = intent.getExtras();
        }
        if (bundle != null) {
            // getInt returns 0 for a missing key, so unless the heartbeat extra is 3 the heartbeat
            // timer is left as it is.
            int heartbeat = bundle.getInt("heartbeat");
            if (heartbeat == 3) {  //准备工作，开启心跳
                stopHeartbeat();
                Log.w(TAG, "onStartCommand: 开始心跳" + heartbeat);
                Log.e(TAG, "onStartCommand: 开始心跳1");
                startHeartbeat();
            }
            // A first extra of 4 restarts the heartbeat only when a system_Id is saved, and it
            // restarts every parameter read.
            int frist = bundle.getInt("first");
            if (frist == 4) {
                checkHeartData();
                mPoolAdvanceParameter.stopAll();
                mPoolAdvanceParameter.startALLRead();
            }
        }
        // Posted with NotificationManager.notify under id 0, so each start command replaces the
        // same notification; the service is not moved to the foreground here.
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(getApplicationContext()); //获取一个Notification构造器

        builder.setSmallIcon(R.drawable.login_logo); // 设置图标
        builder.setTicker("服务正在运行"); //设置状态栏的显示的信息
        builder.setContentTitle("服务正在运行");//设置标题
        builder.setContentText("服务正在运行");//设置内容
        builder.setWhen(System.currentTimeMillis());//设置通知时间

        Notification notification = builder.build();//构建一个通知对象
        manager.notify(0, notification);

        // The warning DAO is fetched whenever no WarringDialog exists yet, and the cleaning DAO
        // only once; both come from the application's DaoSession.
        if (warringDialog == null) {
            warringBeanDao = BaseApplication.getInstances().getDaoSession().getWarringBeanDao();
        }
        if (cleaningBeanDao == null) {
            cleaningBeanDao = BaseApplication.getInstances().getDaoSession().getCleaningBeanDao();
        }

        // isRead starts true and is flipped here, so the M600 and D2 readers are stopped and all
        // reads started only on the first start command of this instance.
        if (isRead) {  //可以进行连接初始化
            isRead = !isRead;
            mThreadPoolMyservice.stopReadM600();
            mThreadPoolMyservice.stopReadD2();
            mThreadPoolMyservice.startALLRead();
        }
        return super.onStartCommand(intent, START_STICKY, startId);
    }


    /**
     * Adds the given amounts to today's CleaningBean row, found by TIME from midnight today to
     * midnight tomorrow, both ends included. Counts are stored as decimal strings: a row with
     * cleanCount "7" and a call (1, 0, 1) ends with "8", inCount unchanged and outCount one
     * higher. When no row matches, nothing is stored; with several matches, only the first is
     * updated.
     */
    public void addTodayCleanCount(int cleanCount, int inCount, int outCount) {
        QueryBuilder<CleaningBean> qb = cleaningBeanDao.queryBuilder();
        List<CleaningBean> list = qb
                .where(new WhereCondition.StringCondition(
                                "TIME >= ? and TIME <= ?",
                                tomorrowDateStr(0),
                                tomorrowDateStr(1)
                        )
                ).build().list();

        if (list.size() > 0) {
            CleaningBean cleaningBean = list.get(0);
            // Integer.valueOf throws NumberFormatException when a stored count is not a decimal
            // number.
            cleaningBean.setCleanCount(Integer.valueOf(cleaningBean.getCleanCount()) + cleanCount + "");
            cleaningBean.setInCount(Integer.valueOf(cleaningBean.getInCount()) + inCount + "");
            cleaningBean.setOutCount(Integer.valueOf(cleaningBean.getOutCount()) + outCount + "");
            cleaningBeanDao.update(cleaningBean);
        }

    }

    /**
     * Returns local midnight of today plus number days, in epoch milliseconds. Formatting to
     * yyyy-MM-dd and parsing back drops the time of day, so at 15:30 a call with 1 gives 00:00 of
     * the next day. The parse only reads text that this formatter produced.
     */
    public static long tomorrowDateStr(int number) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, number);
        date = calendar.getTime(); //日期往后推 number 天的结果
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = formatter.format(date);
        Date date1 = null;
        try {
            date1 = formatter.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date1.getTime();
    }


    @Override
    public void onDestroy() {
        // Stops the reader and writer threads, the parameter reads, the reset timer and the
        // heartbeat, then unregisters from EventBus.
        super.onDestroy();
        mThreadPoolMyservice.stopALLRead();
        mThreadPoolMyservice.stopSetMM3();
        mThreadPoolMyservice.stopRstRM10();
        mThreadPoolMyservice.stopSetMM10();
        mThreadPoolMyservice.stopSetMMM3();
        mPoolAdvanceParameter.stopAll();
        stopRefreshTime();
        stopHeartbeat();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every caller of startHeartbeat stops the old timer first, so at most one heartbeat timer
     * runs.
     */
    private Timer timerHeartbeat;
    private TimerTask taskHeartbeat;

    /**
     * The first run comes after 1 second, then one every 5 minutes on the Timer thread. A run
     * sends only while system_Id is saved and non-empty, so a device without it sends nothing but
     * keeps the timer running.
     */
    private void startHeartbeat() {
        Log.e(TAG, "startHeartbeat: 开始心跳");
        timerHeartbeat = new Timer();
        taskHeartbeat = new TimerTask() {
            @Override
            public void run() {
                String managerId = (String) SharedPreferencesUtils.getParam("system_Id", "");
                if (managerId != null && !TextUtils.isEmpty(managerId)) {
                    sendHeart();
                }
            }
        };
        timerHeartbeat.schedule(taskHeartbeat, 1000, 5 * 60 * 1000);
    }

    /**
     * Copies the static Heartbeat values into a HeartbeatBean, posts it as JSON and only logs the
     * reply. A failed post is not retried before the next 5-minute run.
     */
    private void sendHeart() {
        Heartbeat.managerId = (String) SharedPreferencesUtils.getParam("system_Id", "");
        Heartbeat.lastUpdateTime = TimeUtil.getStrCurTime();
        HeartbeatBean bean = new HeartbeatBean();
        bean.setCabinetHd(Heartbeat.cabinetHd);
        bean.setCabinetTm(Heartbeat.cabinetTm);
        // The furnace speed field is always sent as "0", not taken from Heartbeat.
        bean.setFurnaceSp("0");
        bean.setFurnaceTm(Heartbeat.furnaceTm);
        bean.setLastUpdateTime(Heartbeat.lastUpdateTime);
        bean.setLatitude(Heartbeat.latitude);
        bean.setLongitude(Heartbeat.longitude);
        bean.setManagerId(Heartbeat.managerId);
        bean.setOdorConcentration(Heartbeat.odorConcentration);
        bean.setCleaner(Heartbeat.cleaner);
        bean.setDisinfectant(Heartbeat.disinfectant);
        bean.setPeopleCounting(Heartbeat.peopleCounting);

        //设置网络工作模式 网络类型
        int netType = Hawk.get("net_type", -1);
        // net_type maps 0 to "4g" and 1 to "wifi". Any other value, including the default -1 for a
        // missing key, maps to "no".
        if (netType == 0) {
            Heartbeat.netWorkingMode = "4g";
        } else if (netType == 1) {
            Heartbeat.netWorkingMode = "wifi";
        } else {
            Heartbeat.netWorkingMode = "no";
        }
        bean.setNetWorkingMode(Heartbeat.netWorkingMode);


        // The bean's gtClientId takes Heartbeat.clientId, while its clientId takes
        // Heartbeat.deviceId.
        bean.setGtClientId(Heartbeat.clientId);
        bean.setClientId(Heartbeat.deviceId);


        Gson gson = new Gson();
        String strJson = gson.toJson(bean);
        //构建body
        MediaType mediaType = MediaType.parse("application/json;charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, strJson);
        // addSubscription runs the call on the io scheduler and delivers the callbacks on the main
        // thread, although sendHeart itself runs on the timer thread.
        addSubscription(apiStores.heart(body), new ApiCallback<HttpResult<String>>() {
            @Override
            public void onSuccess(HttpResult<String> model) {
                Log.d(TAG, "heartonSuccess: " + model);
            }

            @Override
            public void onFailure(String msg) {
                Log.d(TAG, "heartononFailure: " + msg);
            }

            @Override
            public void onFinish() {

            }
        });

    }

    /**
     * Restarts the heartbeat only when system_Id is saved; otherwise any running heartbeat timer
     * is left untouched.
     */
    private void checkHeartData() {  //连接服务，开启线程心跳
        Heartbeat.managerId = (String) SharedPreferencesUtils.getParam("system_Id", "");
        if (Heartbeat.managerId != null && !TextUtils.isEmpty(Heartbeat.managerId)) {
            Log.e(TAG, "checkHeartData: 开始心跳2");
            stopHeartbeat();
            startHeartbeat();
            LogUtil.i("MyService系统管理id为" + Heartbeat.managerId);
        } else {
            LogUtil.i("MyService系统管理id为空");
        }
    }


    /**
     * A second call does nothing because the timer field is nulled. The task field keeps its last
     * value.
     */
    private void stopHeartbeat() {
        if (timerHeartbeat != null) {
            taskHeartbeat.cancel();
            timerHeartbeat.cancel();
            timerHeartbeat = null;
        }
    }


    /**
     * Expiry-check timer and task, started in onCreate.
     */
    private Timer timerLate;
    private TimerTask taskLate;

    /**
     * Every 2 minutes, after a first run at 1 second, asks the server for its current time and
     * sets isLate. It is true when overdueDate is later than the server time, or else when the
     * remaining count is above 0. It is false otherwise and on a failed request. Unlike isCleaned,
     * this check never decrements remaining. Example: an overdueDate earlier than the server time
     * with remaining "3" gives true.
     */
    private void startLate() {
        timerLate = new Timer();
        taskLate = new TimerTask() {
            @Override
            public void run() {
                addSubscription(apiStores.getBackgroundTime(), new ApiCallback<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> model) {
                        try {
                            // The reply must match yyyy-MM-dd HH:mm:ss and is parsed in the
                            // device's default time zone. A parse error, a null reply or a
                            // non-numeric remaining is caught and leaves isLate unchanged.
                            String timedata = model.getData();
                            //准备一个日历把上面的字符串转换成日历
                            Calendar calendar = Calendar.getInstance();
                            //把从服务器获取的日期设置进去
                            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timedata));

                            // The 0 default makes a missing overdueDate count as expired.
                            Long overdueDate = Hawk.get("overdueDate", 0l);

                            Long timeInMillis = calendar.getTimeInMillis();
                            // A missing remaining defaults to "0", so an expired device with no
                            // count saved gets false.
                            String remainingSort = Hawk.get("remaining", "0");
                            //转换成数字
                            long remaining = Long.valueOf(remainingSort);
                            Log.d(TAG, "onSuccess: 时间过期remaining" + remaining);
                            if (overdueDate > timeInMillis) {
                                Log.d(TAG, "onSuccess: 没有过期");
                                isLate = true;
                            } else if (remaining > 0) {
                                Log.d(TAG, "onSuccess: 时间过期，按次数计算");
                                isLate = true;
                            } else {
                                Log.d(TAG, "onSuccess: 全部过期，全部不能清洗");
                                isLate = false;
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "onSuccess: " + e);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        isLate = false;
                        Log.d(TAG, "onSuccess onFailure: ");
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        };
        //启动一个定时器，多久执行一次
        timerLate.schedule(taskLate, 1000, 2 * 60 * 1000);    //2分钟
    }

    /**
     * Cancels the expiry timer; does nothing when none was started.
     */
    private void stopLate() {
        if (timerLate != null) {
            taskLate.cancel();
            timerLate.cancel();
            timerLate = null;
        }
    }

    /**
     * Restarts the D120 writer with "000" followed by the payload's string form, so payload 3
     * becomes "0003". The D120 acknowledgment then starts M8.
     */
    private void cleanPositionNum(Object data) {
        mThreadPoolMyservice.stopWriteD120();
        mThreadPoolMyservice.startWriteD120("D120", "000" + data);
    }

    /**
     * Dispatches app requests by name on the main thread. Unknown names and statusType1 are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(ApiMessageEvent messageEvent) {
        switch (messageEvent.getName()) {
            case "clientid":
                stopHeartbeat();
                startHeartbeat();
                Log.d(TAG, "GTevent clientid:" + messageEvent.getData());
                break;
            case "DOWNKOADADCID":
                Log.d(TAG, "event: DOWNKOADADCID");
                downAdvertising((String) messageEvent.getData());
                break;
            case "statusType1":
                break;
            case "updataParamSet":
                // Parameter writes and position cleans are dropped whenever
                // PreventSpeedClickUtil.isFastClick() returns false.
                if (!PreventSpeedClickUtil.isFastClick()) {
                    return;
                }
                // Clearing isRegularCleaning stops a later M17 acknowledgment from starting M8 for
                // startClean.
                isRegularCleaning = false;
                startSet(messageEvent.getData());
                break;
            case "updataParamRst":
                if (!PreventSpeedClickUtil.isFastClick()) {
                    return;
                }
                isRegularCleaning = false;
                startRst(messageEvent.getData());
                break;
            case "updataParamWrite":
                if (!PreventSpeedClickUtil.isFastClick()) {
                    return;
                }
                startWrite(messageEvent.getData());
                break;
            case "cleanPositionNum":
                if (!PreventSpeedClickUtil.isFastClick()) {
                    return;
                }
                cleanPositionNum(messageEvent.getData());
                break;
            case "allcleaning":
                Log.d(TAG, "event: 全蹲位执行");
                // Sends M3 through the MM3 writer; its acknowledgment clears last and cleanCount.
                if (mThreadPoolMyservice != null) {
                    mThreadPoolMyservice.stopSetMM3();
                    mThreadPoolMyservice.startSetMM3("M3");
                }
                break;
            case "singlepointcleaning":
                //执行单个蹲位清洗
                Integer needCleaning = (Integer) messageEvent.getData();
                // The data must be an Integer stall number or the cast throws; the 5 only tags the
                // log line in cleanPositionNumX20.
                cleanPositionNumX20(needCleaning, 5);
                break;
            case "startClean":
                Log.d(TAG, "onReceive:闹钟响了26 " + messageEvent.getData());
                // The cleaning alarm goes through isCleaned, which checks expiry and may use up
                // one remaining clean before the report request.
                isCleaned();
                break;
        }
    }

    /**
     * isReset arms the idle countdown and resetTime counts the seconds left; only the 1-second
     * timer uses them.
     */
    private boolean isReset = false;
    private int resetTime = 60;   //清洗后的复位时间，到时间后就复位

    private Timer timerGetTime;
    private TimerTask timerTaskGetTime;

    /**
     * 开始记录时间
     */
    private void startRefreshime() {
        // Runs every second under the queue lock. A non-empty queue rearms the countdown at 60.
        // Once the queue is empty, each tick takes one off, and the tick that finds 0 disarms it
        // and sends M3 once. Example: the queue empties, 60 ticks bring resetTime from 60 to 0,
        // and the 61st tick, about 61 seconds later, sends the reset. A queue that refills before
        // then restarts the count.
        timerGetTime = new Timer();
        timerTaskGetTime = new TimerTask() {
            @Override
            public void run() {
                synchronized (sCleaningLocationList) {
                    if (sCleaningLocationList.size() <= 0) {
                        if (isReset) {
                            if (resetTime <= 0) {
                                isReset = false;
                                resetTime = 60;
                                mThreadPoolMyservice.stopSetMM3();
                                mThreadPoolMyservice.startSetMM3("M3");
                                Log.d(TAG, "isClean: 開始清洗2");
                            } else {
                                resetTime--;
                            }
                        }
                    } else {
                        resetTime = 60;
                        isReset = true;
                    }
                }
            }
        };
        timerGetTime.schedule(timerTaskGetTime, 0, 1 * 1000);
    }

    /**
     * 停止记录时间
     */
    private void stopRefreshTime() {
        TimerUtil.stopTimerAndTimerTask(timerGetTime, timerTaskGetTime);
    }

    /**
     * Counts the cleanings started since the last reset. Once it reaches Global.cleanCount, a D2
     * status 7 step resets the machine instead of cleaning. MM3 and MMM3 acknowledgments and the
     * lasttime/nexttime rule set it back to 0.
     */
    private volatile int cleanCount = 0;

    /**
     * The data must be a String array of an address and a decimal time. The trimmed time goes
     * through ByteUtils.decimal2fitHex and then HexUtils.hexStr2BinStr, and the restarted write
     * thread sends the result. Non-digit text makes Integer.valueOf throw.
     */
    private void startWrite(Object data) {
        String[] kinds = (String[]) data;
        String p28Address = kinds[0];
        String p28Time = kinds[1].trim();

        //时间转换成16进制
        String p28data = ByteUtils.decimal2fitHex(Integer.valueOf(p28Time));
        mThreadPoolMyservice.stopWrite();
        mThreadPoolMyservice.startWrite(p28Address, HexUtils.hexStr2BinStr(p28data));
    }

    /**
     * Restarts the reset writer for the register name in the payload, which must be a String.
     */
    private void startRst(Object data) {
        mThreadPoolMyservice.stopRst();
        mThreadPoolMyservice.startRst((String) data);
    }

    /**
     * Restarts the set writer the same way, for a String register name.
     */
    private void startSet(Object data) {
        mThreadPoolMyservice.stopSet();
        mThreadPoolMyservice.startSet((String) data);
    }


    /**
     * 在后台查询是否可以清洗
     */
    private void isCleaned() {
        // Asks the server for its time, then checks expiry like startLate but charges for it. A
        // valid overdueDate allows the report for free. Otherwise a positive remaining count is
        // decremented first, "3" becoming "2". Only then is getCleanReport(0) called.
        addSubscription(apiStores.getBackgroundTime(), new ApiCallback<HttpResult<String>>() {
            @Override
            public void onSuccess(HttpResult<String> model) {
                try {
                    String timedata = model.getData();
                    //准备一个日历把上面的字符串转换成日历
                    Calendar calendar = Calendar.getInstance();
                    //把从服务器获取的日期设置进去
                    calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timedata));

                    Long overdueDate = Hawk.get("overdueDate");

                    Long timeInMillis = calendar.getTimeInMillis();
                    // Here a missing overdueDate reads as null and skips the first branch. A
                    // missing remaining makes Long.valueOf(null) throw NumberFormatException,
                    // which the empty catch swallows, so no cleaning starts.
                    String remainingSort = Hawk.get("remaining");
                    //转换成数字
                    long remaining = Long.valueOf(remainingSort);

                    Log.d(TAG, "onSuccess: 时间过期remaining" + remaining);
                    if (overdueDate != null && overdueDate > timeInMillis) {
                        Log.d(TAG, "onSuccess: 没有过期");
                        getCleanReport(0);
                    } else if (remaining > 0) {
                        Log.d(TAG, "onSuccess: 时间过期，按次数计算");
                        Hawk.put("remaining", String.valueOf(remaining - 1));
                        getCleanReport(0);
                    } else {
                        Log.d(TAG, "onSuccess: 全部过期，全部不能清洗");
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * 获取清洗报告
     */
    private void getCleanReport(int type) {
        // Reports a cleaning with fixed water and electricity values of "1". Only a reply whose
        // data is "success" rebuilds the queue and starts or queues the full run.
        Map<String, String> params = new HashMap<>();
        params.put("clientId", Heartbeat.deviceId);
        params.put("type", type + "");
        params.put("water", "1");
        params.put("electricity", "1");
        addSubscription(apiStores.getCleanReport(params), new ApiCallback<HttpResult<String>>() {
            @Override
            public void onSuccess(HttpResult<String> model) {
                Log.d(TAG, "getCleanReportonSuccess: " + model);
                if ("success".equals(model.getData())) {
                    // The queue keeps only its head, then every selected stall is appended, or
                    // every stall when no valid selection is saved. Example: queue [3, 1, 2], four
                    // stalls and selection true, false, true, true give [3, 1, 3, 4]; an empty
                    // queue gives [1, 3, 4].
                    synchronized (sCleaningLocationList) {
                        if (sCleaningLocationList.size() > 0) {
                            Integer integer = sCleaningLocationList.removeFirst();
                            sCleaningLocationList.clear();
                            sCleaningLocationList.addFirst(integer);
                        }

                        // Uses the same stall selection as X12 handling, so unselected stalls are
                        // not queued here.
                        boolean[] isselectcheckbox = getSavedSelection("isselectcheckbox");
                        if (isselectcheckbox != null) {
                            for (int j = 1; j <= TOTAL_SUM; j++) {
                                if (isselectcheckbox[j - 1]) {
                                    sCleaningLocationList.addLast(j);
                                }
                            }
                        } else {
                            for (int j = 1; j <= TOTAL_SUM; j++) {
                                sCleaningLocationList.addLast(j);
                            }
                        }

                        // When no cleaning is running, M3 is sent through the allcleaning event.
                        // EventBus calls a MAIN subscriber directly when the post comes from the
                        // main thread, so it runs at once while the lock is held. Otherwise the
                        // rebuilt queue waits for the current run.
                        if (!isCleanOK) {
                            EventBus.getDefault().post(new ApiMessageEvent("allcleaning", sCleaningLocationList.peekFirst()));
                            ToastUtil.showToast("开始复位，准备开始全蹲位清洗，如果有人在里面使用，会等待人出来以后进行清洗。");
                        } else {
                            ToastUtil.showToast("已添加入清洗队列，等待本次清洗完成后开始清洗");
                        }
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Set only by startClean and consumed by the M17 acknowledgment, which then starts M8;
     * parameter set and reset requests clear it.
     */
    private boolean isRegularCleaning = false;

    /**
     * Starts the M17 writer without stopping it first; its acknowledgment sees isRegularCleaning
     * and chains to M8.
     */
    private void startClean() {
        isRegularCleaning = true;
        mThreadPoolMyservice.startSetM17();
    }


    /**
     * Positions already reported, loaded by showErrorDialog from the error_list_M600 preference on
     * each M600 frame.
     */
    private List<String> errorListM600;

    /**
     * Every call inserts a WarringBean with the current time into the local database and adds the
     * position to errorList, which the caller saves. The alarm record is uploaded as JSON unless
     * errorListM600 already holds the position as a string; with a null list it is always
     * uploaded. warringBeanDao must have been fetched in onStartCommand.
     */
    public void setError(int position, String conten, ArrayList<String> errorList, List<String> errorListM600, boolean param) {
        long currentTimeMillis = System.currentTimeMillis();
        SimpleDateFormat simpleDateFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(currentTimeMillis);//获取当前时间
        String str = simpleDateFmt.format(curDate);
        ErrorBean errorBean = new ErrorBean();
        errorBean.setTime(str);
        errorBean.setThingError(conten);
        errorBean.setRemark("");
        AddAlarmRecordBean alarmRecordBean = new AddAlarmRecordBean(conten, Heartbeat.deviceId, str, "");
        WarringBean warringBean = new WarringBean();
        warringBean.setTime(currentTimeMillis);
        warringBean.setThingError(conten);
        warringBeanDao.insert(warringBean);
        errorList.add(position + "");

        if (errorListM600 == null) {
            Log.d("MyService22", "setError: 上传");
            Gson gson = new Gson();
            String strJson = gson.toJson(alarmRecordBean);
            //构建body
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, strJson);
            addSubscription(apiStores.addAlarmRecord(body), new ApiCallback<HttpResult<String>>() {
                @Override
                public void onSuccess(HttpResult<String> model) {
                    if (model.getData() != null) {
                        Log.d(TAG, "onSuccess: " + model);
                        Log.d("AddAlarmRecordApi", "onNext: " + model.getData());
                    }
                }

                @Override
                public void onFailure(String msg) {
                }

                @Override
                public void onFinish() {
                }
            });
            return;
        } else {
            if (!errorListM600.contains(position + "")) {
                Log.d("MyService22", "setError: 上传");
                Gson gson = new Gson();
                String strJson = gson.toJson(alarmRecordBean);
                //构建body
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(JSON, strJson);
                addSubscription(apiStores.addAlarmRecord(body), new ApiCallback<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> model) {
                        Log.d(TAG, "onSuccess: " + model);
                        if (model.getData() != null) {
                            Log.d("AddAlarmRecordApi", "onNext: " + model.getData());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });

            } else {
                Log.d("MyService22", "setError: 不上传");
            }
        }
    }

    /**
     * Drives the ad download chain. Each success moves currentIndex to the next file, first in the
     * B list and then in the A list. A failure reports pushTimeUpdate with the current time and
     * starts no next download, so the chain ends there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(DownLoadMessageEvent messageEvent) {
        switch (messageEvent.getType()) {
            case failed:
                ToastUtil.showToast("下载失败" + messageEvent.getData());
                Log.d(TAG, "event: 下载失败" + messageEvent.getData());
                String strCurTime = TimeUtil.getStrCurTime();
                Map<String, String> parms = new HashMap<>();
                parms.put("clientId", Heartbeat.deviceId);
                parms.put("pushUpdateTime", strCurTime);
                addSubscription(apiStores.pushTimeUpdate(parms), new ApiCallback<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> model) {

                        Log.e(TAG, "onNext: 上传失败成功 " + "");
                    }

                    @Override
                    public void onFailure(String msg) {
                    }

                    @Override
                    public void onFinish() {

                    }
                });
                break;
            case success:
                ToastUtil.showToast("下载成功");
                Log.e(TAG, "event: 下载成功" + messageEvent.getData() + "index=" + currentIndex + " size-1=" + (getAdBeansBackup.size() - 1) + "  size" + getAdBeansBackup.size());
                if (messageEvent.getScreenType() == 0) {  //1B屏  0A屏
                    // After the last A file, A files not matching any incoming id are deleted and
                    // time rules are fetched for the B list. showAdA is then saved as the full A
                    // list, including files kept on disk, and downloadAll is posted with screen
                    // -1.
                    if (currentIndex == corporationAdBeans.size() - 1) {
                        Log.e(TAG, "event: A屏下载完成");
                        for (int i = 0; i < allFileA.size(); i++) {
                            File currentKFile = allFileA.get(i);
                            if (currentKFile != null && currentKFile.exists()) {
                                Log.e(TAG, "onNext:删除的A屏广告 " + currentKFile.getName());
                                currentKFile.delete();
                            }
                        }
                        getAdRuleId("1");

                        Hawk.put("showAdA", getAdBeansA);
                        Log.d(TAG, "GTIntentService:getAdBeansA2 " + getAdBeansA);
                        EventBus.getDefault().post(new DownLoadMessageEvent(DownLoadMessageEvent.Type.downloadAll, "", -1));
                        return;
                    }
                } else if (messageEvent.getScreenType() == 1) {//B屏
                    // After the last B ad: showAd and the show_sugar/show_out maps, keyed by list
                    // index, are saved. Leftover B files are deleted, and the A downloads start
                    // from index 0, or screen A finishes at once when it has none to download.
                    if (currentIndex == getAdBeansBackup.size() - 1) {
                        currentIndex = 0;
                        Hawk.put("showAd", getAdBeans);
                        // Both maps were filled for every index in downAdvertising, so these puts
                        // only refresh entries whose location type matches. Entries above the list
                        // size that were left from earlier saves stay.
                        for (int i = 0; i < getAdBeans.size(); i++) {
                            GetAdBean getAdBean = getAdBeans.get(i);
                            if (getAdBean.getLocationType().equals("棉花糖宣传广告")) {
                                showSugar.put(i, getAdBean);
                            }
                            if (getAdBean.getLocationType().equals("外接广告")) {
                                showOut.put(i, getAdBean);
                            }
                        }
                        Log.d(TAG, "event: " + getAdBeans);
                        Hawk.put("show_sugar", showSugar);
                        Hawk.put("show_out", showOut);
                        Log.d(TAG, "synAdSuccess:保存完成广告数据4" + getAdBeans.size());
                        //编码保存到工具类里
                        SharedPreferencesUtils.setParam("system_Id", Heartbeat.managerId);
                        SharedPreferencesUtils.setParam("CONNECT_STATE", 2);


                        for (int i = 0; i < allFile.size(); i++) {
                            File currentKFile = allFile.get(i);
                            if (currentKFile != null && currentKFile.exists()) {
                                Log.e(TAG, "onNext:删除的B屏广告 " + currentKFile.getName());
                                currentKFile.delete();
                            }
                        }
                        currentIndex = 0;
                        if (corporationAdBeans.size() <= 0) {
                            // As after the last A download, with index -1 of the empty A list.
                            currentIndex = -1;
                            event(new DownLoadMessageEvent(DownLoadMessageEvent.Type.success, "", 0));
                        }
                        // With the empty A list, downLoadFile returns at once, so the recursive
                        // success call above is the only A step.
                        downLoadFile(currentIndex, "", corporationAdBeans);
                        // Cleared once the B phase is done; the A phase advances over
                        // corporationAdBeans.
                        getAdBeansBackup.clear();
                        return;
                    }
                }

                // Not the last file, so the index advances and the next file of the same list
                // starts. Example: with three B files, a success at index 1 starts index 2, and
                // the success at index 2 takes the branch above.
                if (messageEvent.getScreenType() == 1) {  //B屏
                    Log.e(TAG, "event: 开始下载B屏广告");
                    currentIndex++;
                    if (currentIndex < getAdBeansBackup.size()) {
                        downLoadFile(currentIndex, getAdBeansBackup.get(currentIndex).getAdType(), getAdBeansBackup);
                    }
                } else if (messageEvent.getScreenType() == 0) {
                    Log.e(TAG, "event: 开始下载A屏广告");
                    currentIndex++;
                    if (currentIndex < corporationAdBeans.size()) {
                        downLoadFile(currentIndex, corporationAdBeans.get(currentIndex).getAdType(), corporationAdBeans);
                    }
                }

                break;
        }

    }

    /**
     * Local B files in rightvideoimg to delete when the B phase ends. Files whose name matches an
     * incoming ad id are removed from this list and kept.
     */
    private ArrayList<File> allFile;
    /**
     * The same for A files in leftvideoimg, deleted after the last A download.
     */
    private ArrayList<File> allFileA;

    /**
     * A-screen ads still to download; those already on disk are removed in downAdvertising.
     */
    private ArrayList<GetAdBean> corporationAdBeans;

    /**
     * Maps from list index to ad, saved to Hawk as show_sugar and show_out.
     */
    private Map<Integer, GetAdBean> showSugar;
    private Map<Integer, GetAdBean> showOut;

    /**
     * Every pushed A ad, saved as showAdA when the A phase ends or when nothing needs downloading.
     */
    private ArrayList<GetAdBean> getAdBeansA;
    /**
     * B ads still to download; currentIndex walks it during the B phase.
     */
    private ArrayList<GetAdBean> getAdBeansBackup;
    /**
     * Every pushed B ad, saved as showAd.
     */
    private ArrayList<GetAdBean> getAdBeans;

    /**
     * Starts an ad sync from the pushed JSON list. Screen type 0 goes to the A lists and the rest
     * to the B lists, and the saved maps are pre-filled by index. Files already on disk are kept
     * and dropped from the download lists, then downloads start at index 0. Example: rightvideoimg
     * holds 12.mp4 and 20.mp4 and the B ids are 12 and 15. 12.mp4 is kept, only 15 is downloaded,
     * and 20.mp4 is deleted after the B phase.
     */
    private void downAdvertising(String data) {
        showSugar = Hawk.get("show_sugar", new HashMap<Integer, GetAdBean>());
        showOut = Hawk.get("show_out", new HashMap<Integer, GetAdBean>());
        getAdBeans = new ArrayList<>();
        getAdBeansA = new ArrayList<>();
        getAdBeansBackup = new ArrayList<>();
        Gson gson = new Gson();
        getAdBeans = gson.fromJson(data, new TypeToken<List<GetAdBean>>() {
        }.getType());
        getAdBeansBackup.addAll(getAdBeans);

        //过滤出A屏的数据下载
        corporationAdBeans = new ArrayList<>();
        List<GetAdBean> arrayList = new ArrayList<>();
        for (int i = 0; i < getAdBeansBackup.size(); i++) {
            if (getAdBeansBackup.get(i).getScreenType() == 0) {
                corporationAdBeans.add(getAdBeansBackup.get(i));
                arrayList.add(getAdBeansBackup.get(i));
            }
        }

        // A entries are removed by reference from both B lists, which leaves the two in the same
        // order.
        for (int i = 0; i < arrayList.size(); i++) {
            getAdBeansBackup.remove(arrayList.get(i));
            getAdBeans.remove(arrayList.get(i));
        }

        getAdBeansA.addAll(corporationAdBeans);
        currentIndex = 0;
        //给创建一个基础幕布数据，保证单广告存在

        for (int i = 0; i < getAdBeansBackup.size(); i++) {
            // Every B index is filled in both maps before the file checks, so each ad has an entry
            // whatever its location type.
            showSugar.put(i, getAdBeansBackup.get(i));
            showOut.put(i, getAdBeansBackup.get(i));
        }
        // getFilesDir is only logged; the external files directory is created when it is missing.
        File file = getFilesDir();
        LogUtil.d(TAG, "initView: " + file.getName());
        File filem = BaseApplication.getContext().getExternalFilesDir("");
        if (filem != null && !filem.exists()) {//判断文件目录是否存在
            filem.mkdirs();
        }
        // Local files come from fixed folders under external storage: rightvideoimg for screen B
        // and leftvideoimg for screen A.
        File[] allFiles = FileUtil.getAllFiles(Environment.getExternalStorageDirectory().getPath() + "/rightvideoimg/", "");
        File[] allFilesA = FileUtil.getAllFiles(Environment.getExternalStorageDirectory().getPath() + "/leftvideoimg/", "");
        allFile = new ArrayList<>();
        allFileA = new ArrayList<>();
        allFileA.addAll(Arrays.asList(allFilesA));
        if (allFiles != null) {
            if (allFiles.length >= 0) {
                for (int i = 0; i < allFiles.length; i++) {
                    allFile.add(allFiles[i]);
                }
            }
        }
        ArrayList<File> unDeleteFiles = new ArrayList<>();
        if (allFiles != null) {
            for (int i = 0; i < allFiles.length; i++) {
                File currentKFile = allFiles[i];
                String filenamedown = allFiles[i].getName();
                LogUtil.d(TAG, "onNext: 本地的所有文件：" + filenamedown);

                for (int i1 = 0; i1 < getAdBeansBackup.size(); i1++) {  //通过ID筛选出本地视频
                    GetAdBean getAdBean = getAdBeansBackup.get(i1);
                    String id = getAdBean.getId();

                    // The id is compared with the file name up to its last dot, so each local file
                    // name must contain a dot or substring throws; 15.mp4 matches id 15.
                    String filename = filenamedown.substring(0, filenamedown.lastIndexOf("."));
                    if (id.equals(filename)) {  //如果本地已存在要下载的文件，就不重新下载
                        LogUtil.e(TAG, "onNext不下载的文件: " + filenamedown);
                        getAdBeansBackup.remove(i1);
                        unDeleteFiles.add(currentKFile);  // 本地保留、不删除的文件
                    }
                }
            }

            for (int i = 0; i < unDeleteFiles.size(); i++) {
                LogUtil.e(TAG, "onNext: unDeleteFiles name=" + unDeleteFiles.get(i).getName());
            }
            // The files left in allFile are not used by any incoming B ad; they are deleted after
            // the B downloads.
            allFile.removeAll(unDeleteFiles);
        }


        //A屏广告逻辑
        ArrayList<File> unDeleteFilesA = new ArrayList<>();
        if (allFilesA != null) {
            for (int i = 0; i < allFilesA.length; i++) {
                File currentKFile = allFilesA[i];
                String filenamedown = allFilesA[i].getName();
                LogUtil.e(TAG, "onNext: A屏本地的所有文件：" + filenamedown);

                for (int i1 = 0; i1 < corporationAdBeans.size(); i1++) {  //通过ID筛选出本地视频
                    GetAdBean getAdBean = corporationAdBeans.get(i1);
                    String id = getAdBean.getId();
                    String filename = filenamedown.substring(0, filenamedown.lastIndexOf("."));
                    if (id.equals(filename)) {  //如果本地已存在要下载的文件，就不重新下载
                        LogUtil.e(TAG, "onNext不下载的文件: " + filenamedown);
                        corporationAdBeans.remove(i1);
                        unDeleteFilesA.add(currentKFile);  // 本地保留、不删除的文件
                    }
                }
            }
            allFileA.removeAll(unDeleteFilesA);
        }


        // Nothing to download for B, so the B list and maps are saved and pushTimeRule is posted
        // at once. A then downloads from index 0, or showAdA is saved when all its files exist. B
        // files left in allFile are not deleted on this path, and rules are fetched only when an A
        // download finishes.
        if (getAdBeansBackup.size() <= 0) {
            LogUtil.e(TAG, "onNext: 推送过来的B屏数据相同，不下载");
            Hawk.put("showAd", getAdBeans);

            for (int i = 0; i < getAdBeans.size(); i++) {
                showSugar.put(i, getAdBeans.get(i));
                showOut.put(i, getAdBeans.get(i));
            }
            Log.d(TAG, "event: " + getAdBeans);
            Hawk.put("show_sugar", showSugar);
            Hawk.put("show_out", showOut);
            EventBus.getDefault().post(new ApiMessageEvent("pushTimeRule", null));
            LogUtil.d(TAG, "synAdSuccess:保存完成广告数据3" + getAdBeans.size());
            //编码保存到工具类里
            SharedPreferencesUtils.setParam("system_Id", Heartbeat.managerId);
            SharedPreferencesUtils.setParam("CONNECT_STATE", 2);

            if (corporationAdBeans.size() <= 0) {
                LogUtil.e(TAG, "onNext: 推送过来的A屏数据相同，不下载");
                Hawk.put("showAdA", getAdBeansA);
                Log.d(TAG, "GTIntentService:getAdBeansA 1" + getAdBeansA);
            } else {
                downLoadFile(0, "", corporationAdBeans);
            }

            return;
        }

        // Starts the B chain at index 0; each success event advances it.
        downLoadFile(currentIndex, "", getAdBeansBackup);

        LogUtil.e(TAG, "synProductSuccess:同步广告管理成功 ");
        LogUtil.e(TAG, "synProductSuccess:全部同步成功 ");
    }

    /**
     * Runs the call on the io scheduler, delivers callbacks on the main thread and keeps the
     * observer in a CompositeDisposable created on first use.
     */
    protected void addSubscription(Observable observable, DisposableObserver disposableObserver) {
        if (mDisposables == null) {
            mDisposables = new CompositeDisposable();
        }
        observable.unsubscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposableObserver);
        mDisposables.add(disposableObserver);
    }

    private CompositeDisposable mDisposables;
    /**
     * Static index into the list being downloaded, the B list first and the A list after. It is
     * set to -1 only when the A list is empty. downLoadFile's parameter of the same name shadows
     * it.
     */
    private static int currentIndex;

    /**
     * Asks synTimeRule for this client's rule id and passes the reply data to saveAdRules; the
     * ad_id argument does not reach the request.
     */
    private void getAdRuleId(String ad_id) {
        Map<String, String> params = new HashMap<>();
        params.put("clientId", Heartbeat.deviceId);      //设备id
        addSubscription(apiStores.synTimeRule(params), new ApiCallback<HttpResult<String>>() {
            @Override
            public void onSuccess(HttpResult<String> model) {
                saveAdRules(model.getData());
            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Loads the time rules for the given id. For each ad in the saved showAd list, it joins with
     * "、" the times of every rule that lists the ad's id. Example: ad 7 listed by rules with times
     * 08:00 and 12:00 maps to "08:00、12:00", and an ad listed by no rule maps to an empty string.
     * The map goes to ad_rules_map and pushTimeRule is posted. Long.valueOf throws on a null or
     * non-numeric id.
     */
    private void saveAdRules(String ad_id) {
        LogUtil.d(TAG, "ad_id ->" + ad_id);
        Long longV = Long.valueOf(ad_id);
        Map<String, Long> params = new HashMap<>();
        params.put("id", longV);
        addSubscription(apiStores.getTimeRule(params), new ApiCallback<HttpResult<String>>() {
            @Override
            public void onSuccess(HttpResult<String> model) {
                ArrayList<GetAdBean> showAd = Hawk.get("showAd", new ArrayList<GetAdBean>());

                Gson gson = new Gson();
                List<TimeRuleBean> list = gson.fromJson(model.getData(),
                        new TypeToken<List<TimeRuleBean>>() {
                        }.getType());

                Map<String, String> adRulesmap = new HashMap<>();
                for (int i = 0; i < showAd.size(); i++) {
                    GetAdBean getAdBean = showAd.get(i);
                    StringBuilder sb = new StringBuilder();
                    for (int j = 0; j < list.size(); j++) {
                        List<String> ad = list.get(j).getAd();
                        for (int k = 0; k < ad.size(); k++) {
                            if (ad.get(k).equals(getAdBean.getId())) {
                                sb.append(list.get(j).getTime() + "、");
                            }
                        }
                    }
                    // Drops the trailing separator left by the last append.
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }

                    Log.e(TAG, "onNext: ad_id=" + getAdBean.getId() + " rules=" + sb.toString());
                    adRulesmap.put(getAdBean.getId(), sb.toString());
                }
                Hawk.put("ad_rules_map", adRulesmap);
                EventBus.getDefault().post(new ApiMessageEvent("pushTimeRule", null));
            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Starts DownServer for one ad. The bundle carries the URL, the name, the id as title, the
     * text after the URL's last dot as type ("mp4" for a URL ending .mp4) and the screen type. An
     * empty list returns before anything is read. An empty URL only shows a toast, so no download
     * is started for that entry.
     */
    private void downLoadFile(int currentIndex, String fileName, ArrayList<GetAdBean> getAdBeansBackup) {
        Intent downloadApkIntent = new Intent(getApplicationContext(), DownServer.class);
        Bundle bundle = new Bundle();
        if (getAdBeansBackup.size() <= 0) {
            return;
        }
        // currentIndex must lie within the list; the -1 case reaches here only with an empty list,
        // which returned above.
        GetAdBean getAdBean = getAdBeansBackup.get(currentIndex);
        String url = getAdBean.getUrl();
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showToast(UiUtil.getStringRes(R.string.synchroniz_fail));
            return;
        }

        String type = url.substring(url.lastIndexOf(".") + 1);

        bundle.putString("downloadUrl", url);
        bundle.putString("download_name", getAdBean.getName());

        String strCurtime = TimeUtil.getNoTime(getAdBean.getCreateDate());
        Log.d(TAG, "downLoadFile: time=" + strCurtime);

        bundle.putString("title", getAdBean.getId());

        Log.d(TAG, "downLoadFile: 开始下载" + getAdBean.getId());

        bundle.putString("downloadtype", type);

        bundle.putInt("scrrentype", getAdBean.getScreenType());
        downloadApkIntent.putExtra("download", bundle);
        getApplicationContext().startService(downloadApkIntent);
    }


    /**
     * Handles serial-port messages by the ordinal of their type: 4 is an acknowledged write, 1 an
     * error shown as a toast and 2 a data frame. Other ordinals are ignored. The ordinals follow
     * the declaration order of the library's enum.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(Message messageEvent) {
        switch (messageEvent.getType().ordinal()) {
            case 4: // 指令应答：停止对应的写入线程
                Log.d(TAG, "Mevent: " + messageEvent.getName());
                // Every acknowledgment first stops the set, reset and write threads, whatever
                // register it names.
                mThreadPoolMyservice.stopSet();
                mThreadPoolMyservice.stopRst();
                mThreadPoolMyservice.stopWrite();
                // D120 and DD120 acknowledgments, from the stall-number writes, both start M8
                // next.
                if (messageEvent.getName().equals("D120")) {
                    mThreadPoolMyservice.stopWriteD120();
                    mThreadPoolMyservice.stopSetM8();
                    mThreadPoolMyservice.startSetM8();
                } else if (messageEvent.getName().equals("DD120")) {
                    mThreadPoolMyservice.stopWriteDD120();
                    mThreadPoolMyservice.stopSetM8();
                    mThreadPoolMyservice.startSetM8();
                } else if (messageEvent.getName().equals("M17")) {
                    mThreadPoolMyservice.stopSetM17();
                    if (isRegularCleaning) {
                        isRegularCleaning = false;
                        mThreadPoolMyservice.stopSetM8();
                        mThreadPoolMyservice.startSetM8();
                    }
                } else if (messageEvent.getName().equals("M8")) {
                    mThreadPoolMyservice.stopSetM8();
                    Log.d(TAG, "addCleanTime120event: 開始清洗");
                } else if (messageEvent.getName().equals("MM3")) {
                    mThreadPoolMyservice.stopSetMM3();
                    last = 0;
                    cleanCount = 0;
                    Log.d(TAG, "addCleanTime120event: 開始复位");
                } else if (messageEvent.getName().equals("MM10")) {
                    mThreadPoolMyservice.stopSetMM10();
                    mThreadPoolMyservice.stopRstRM10();
                    mThreadPoolMyservice.startRstRM10("M10");
                } else if (messageEvent.getName().equals("RM10")) {
                    mThreadPoolMyservice.stopRstRM10();
                    // Handler() binds to the main looper because this subscriber runs on the main
                    // thread.
                    new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    Log.d(TAG, "stopSetMMM3run: ");
                                    if (mThreadPoolMyservice != null) {
                                        mThreadPoolMyservice.stopSetMMM3();
                                        mThreadPoolMyservice.startSetMMM3("M3");
                                        Log.d(TAG, "isClean: 開始清洗3");
                                    }
                                }
                            },
                            2000);
                } else if (messageEvent.getName().equals("MMM3")) {
                    Log.d(TAG, "stopSetMMM3runevent: ");
                    mThreadPoolMyservice.stopSetMMM3();
                    last = 0;
                    cleanCount = 0;
                }
                // Parameter reads restart after every acknowledgment.
                mPoolAdvanceParameter.stopAll();
                mPoolAdvanceParameter.startALLRead();
                break;
            case 1: // 异常
                ToastUtil.showToast(messageEvent.getContent().toString());
                break;
            case 2:  // 消息
                // Data frames carry a ResponseFrame, and the message name identifies the register
                // that was read.
                ResponseFrame response = (ResponseFrame) messageEvent.getContent();
                final String name = messageEvent.getName();
                // Frames that fail the checksum are dropped without notice.
                if (response.isValidSum()) {
                    if (name.equals("M600")) {
                        try {
                            //先转化数据0 0  ---------高位在前低位在后
                            String response_last = AsciiUtils.asciiByteArray2HexStr(response.getData());
                            //先将数据进行分组
                            List<String> strList = HexadecimalUtil.getStrList(response_last, 4);
                            // M600 needs exactly 16 hex characters, that is four 4-character
                            // words, and any other length is ignored. Grouping runs before this
                            // check. The converted words are joined and split into single
                            // characters, one per bit, so showErrorDialog reads
                            // positions 0 to 3.
                            if (response_last.length() != 16) {
                                return;
                            }
                            //将分组后的数据一个个循环读取进行翻转   再转化成二进制
                            StringBuilder response1 = new StringBuilder();
                            for (int i = 0, len = strList.size(); i < len; i++) {
                                String s = strList.get(i);
                                //将字符串进行逆序排列
                                String binary = HexadecimalUtil.hexStringToBinary(s);
                                String flipString = HexadecimalUtil.flipString(binary, 8);
                                response1.append(flipString);
                            }
                            List<String> arrayList = Arrays.asList(response1.toString().split(""));//字符串数组
                            ArrayList<String> arrayList1 = new ArrayList<>(arrayList);
                            showErrorDialog(arrayList1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (name.equals("X12")) {


                        // X12 is handled only while isLate allows cleaning; otherwise every frame
                        // shows the expiry toast.
                        if (isLate) {
                            String response_last = AsciiUtils.asciiByteArray2HexStr(response.getData());
                            // Uses the same word conversion as M600 but without a length check;
                            // the bit list must reach index TOTAL_SUM + 7 or get throws.
                            List<String> strList = HexadecimalUtil.getStrList(response_last, 4);

                            StringBuilder response1 = new StringBuilder();
                            for (int i = 0, len = strList.size(); i < len; i++) {
                                String s = strList.get(i);
                                //将字符串进行逆序排列
                                String binary = HexadecimalUtil.hexStringToBinary(s);
                                String flipString = HexadecimalUtil.flipString(binary, 8);
                                response1.append(flipString);
                            }
                            List<String> arrayList = Arrays.asList(response1.toString().split(""));//字符串数组
                            ArrayList<String> arrayList1 = new ArrayList<>(arrayList);


                            String s = Arrays.toString(arrayList1.toArray());
                            Log.d(TAG, "X12event1: " + s);


                            //判断是否已经打开了开关
                            boolean[] isselectcheckbox = getSavedSelection("isselectcheckbox");
                            // Both selections fall back to null when missing or saved for another
                            // stall count; a null sensor selection treats every sensor as switched
                            // on.
                            boolean[] isselectpeoplecheckbox = getSavedSelection("isselectpeoplecheckbox");

                            //判断哪些是打开了的坑位
                            if (isselectcheckbox != null) {
                                // Stall n reads its signal bit at index n + 1 and its body-sensor
                                // bit at n + 7, so stall 1 uses 2 and 8 and stall 2 uses 3 and 9.
                                // Unselected stalls are skipped.
                                for (int number = 1; number <= TOTAL_SUM; number++) {
                                    if (isselectcheckbox[number - 1]) {
                                        //判断人体传感器开关是否打开
                                        if (isselectpeoplecheckbox == null || isselectpeoplecheckbox[number - 1]) {
                                            monitoring(arrayList1.get(number + 1), number, arrayList1.get(number + 7));
                                            bodySensor(number, arrayList1.get(number + 7));
                                        } else {
                                            // With the body-sensor switch off for this stall,
                                            // monitoring sees "0" while bodySensor still gets the
                                            // real bit.
                                            monitoring(arrayList1.get(number + 1), number, "0");
                                            bodySensor(number, arrayList1.get(number + 7));
                                        }

                                    }
                                }
                            } else {

                                // Without a valid selection every stall is handled with its sensor
                                // bit.
                                for (int i = 1; i <= TOTAL_SUM; i++) {
                                    monitoring(arrayList1.get(i + 1), i, arrayList1.get(i + 7));
                                    bodySensor(i, arrayList1.get(i + 7));
                                }
                            }
                        } else {
                            ToastUtil.showToast("设备已过期，请充值后使用");
                            Log.d(TAG, "startClean: 设备已过期");
                        }
                    } else if (name.equals("D2")) {  //D2 状态信号：0、1、5、7

                        // Only the first flipped hex group of the D2 data decides the status,
                        // taken as a decimal string; values other than 0, 1, 5 and 7 are ignored.
                        final ArrayList<String> digit = HexadecimalUtil.flipString(AsciiUtils.asciiByteArray2HexStr(response.getData()));
                        final String onOff = String.valueOf(HexadecimalUtil.hex2dec(digit.get(0)));
                        switch (onOff) {
                            case "1":  //等待结束后，6秒后清洗队列中第一个可清洗的蹲位
                                synchronized (sCleaningLocationList) {
                                    // Acts once per wait: isAwait, set by status 0, is cleared
                                    // here, so repeated status 1 frames schedule a single start.
                                    if (isAwait) {
                                        isAwait = false;
                                        isCleanOK = false;
                                        int seconds = 6;
                                        // After 6 seconds, on the main thread and under the lock
                                        // again, the first queued stall in state 0 or 2 whose body
                                        // sensor is clear gets cleaned. Stalls in other states are
                                        // dropped. A stall whose sensor reads 1 is dropped and
                                        // marked, so bodySensor queues it once the sensor clears.
                                        new android.os.Handler().postDelayed(
                                                new Runnable() {
                                                    public void run() {
                                                        synchronized (sCleaningLocationList) {
                                                            while (sCleaningLocationList.size() > 0) {
                                                                //获取第一个蹲位
                                                                Integer location = sCleaningLocationList.getFirst();

                                                                HoleInformation holeInformation = sHoleInformationList.get(location - 1);
                                                                if (holeInformation.getState() == 0 || holeInformation.getState() == 2) {
                                                                    if ("1".equals(holeInformation.getBodySensor())) {
                                                                        Log.d(TAG, "run: 人体传感器检测到还有人，那么单纯靠人体传感器来执行。");
                                                                        holeInformation.setInBodySensor(true);
                                                                        sCleaningLocationList.removeFirst();
                                                                        continue;
                                                                    }
                                                                    // The clean count is raised before the write is
                                                                    // sent, whether or not the machine acknowledges it.
                                                                    addTodayCleanCount(1, 0, 0);
                                                                    cleanPositionNumX20(location, 1);
                                                                    Log.d(TAG, "isClean開始清洗add: " + location);
                                                                    cleanCount++;

                                                                    break;
                                                                }
                                                                Log.d(TAG, "被移除了3: " + location);
                                                                sCleaningLocationList.removeFirst();
                                                            }
                                                        }
                                                    }
                                                },
                                                seconds * 1000);

                                    }
                                    // The break inside the synchronized block leaves the switch
                                    // and releases the lock, so the cases do not fall through.
                                    break;
                                }


                            case "5":   //急停：停止当前蹲位的清洗
                                synchronized (sCleaningLocationList) {
                                    // Acts only while isToiletClean holds, once per status 0
                                    // cycle. The head stall gets user state 2, and unless its
                                    // state is already 2 it is dropped and M10 is set.
                                    if (sCleaningLocationList.size() > 0 && sHoleInformationList.size() > 0 && isToiletClean) {
                                        isCleanOK = true;
                                        //获取第一个蹲位
                                        Integer location = sCleaningLocationList.getFirst();
                                        HoleInformation holeInformation = sHoleInformationList.get(location - 1);
                                        holeInformation.setUserStates("2");
                                        Log.d(TAG, "isClean開始清洗add急停: " + holeInformation.getState());
                                        if (holeInformation.getState() != 2) {
                                            isToiletClean = false;
                                            sCleaningLocationList.removeFirst();
                                            mThreadPoolMyservice.stopSetMM10();
                                            mThreadPoolMyservice.startSetMM10("M10");
                                            Log.d(TAG, "sCleaningLocationList: 紧急停止");
                                        }
                                    }
                                    break;
                                }

                            case "7":   //本次清洗结束，6秒后清洗下一个蹲位
                                synchronized (sCleaningLocationList) {
                                    // Runs once per clean: isCleanOK, set by status 5, is cleared
                                    // here, so repeated status 7 frames schedule one step.
                                    if (isCleanOK) {
                                        isCleanOK = false;
                                        int seconds = 6;
                                        new android.os.Handler().postDelayed(
                                                new Runnable() {
                                                    public void run() {
                                                        synchronized (sCleaningLocationList) {
                                                            if (sCleaningLocationList.size() != 0) {
                                                                Integer location = null;
                                                                Log.d(TAG, "被移除了2: " + location);
                                                                // The finished stall leaves the queue and becomes
                                                                // last. With Global.cleanCount at 3 and three cleans
                                                                // started, M3 is sent and the queue waits for the
                                                                // reset instead of cleaning the next stall.
                                                                last = sCleaningLocationList.removeFirst();
                                                                if (cleanCount >= Global.cleanCount) {
                                                                    cleanCount = 0;
                                                                    mThreadPoolMyservice.stopSetMM3();
                                                                    mThreadPoolMyservice.startSetMM3("M3");
                                                                    return;
                                                                }
                                                                while (sCleaningLocationList.size() > 0) {
                                                                    //获取第一个蹲位
                                                                    location = sCleaningLocationList.getFirst();
                                                                    StringBuilder sb = new StringBuilder();
                                                                    for (Integer integer1 : sCleaningLocationList) {
                                                                        sb.append(integer1);
                                                                    }
                                                                    // Picks the next stall as status 1 does, except that
                                                                    // the lasttime/nexttime rule is checked first. When
                                                                    // that rule sends a reset, the candidate stays at
                                                                    // the head of the queue.
                                                                    HoleInformation holeInformation = sHoleInformationList.get(location - 1);
                                                                    if (holeInformation.getState() != 0 && holeInformation.getState() != 2) {
                                                                        Log.d(TAG, "被移除了3: " + location);
                                                                        sCleaningLocationList.removeFirst();
                                                                        continue;
                                                                    }
                                                                    if (getLastNextCleanTitole(location)) {
                                                                        return;
                                                                    }
                                                                    if ("1".equals(holeInformation.getBodySensor())) {
                                                                        Log.d(TAG, "run: 人体传感器检测到还有人，那么单纯靠人体传感器来执行。");
                                                                        holeInformation.setInBodySensor(true);
                                                                        sCleaningLocationList.removeFirst();
                                                                        continue;
                                                                    }
                                                                    addTodayCleanCount(1, 0, 0);
                                                                    cleanPositionNumX20(location, 2);
                                                                    Log.d(TAG, "isClean開始清洗add: " + location);
                                                                    cleanCount++;
                                                                    return;
                                                                }
                                                            }
                                                        }
                                                    }
                                                },
                                                seconds * 1000);
                                    }
                                    break;
                                }

                            case "0":   //重置等待、急停与清洗标记
                                synchronized (sCleaningLocationList) {
                                    // Status 0 rearms the wait flag and the stop guard and clears
                                    // isCleanOK, so the next status 1 or 5 is acted on.
                                    if (!isAwait) {
                                        isAwait = true;
                                    }
                                    if (!isToiletClean) {
                                        isToiletClean = true;
                                    }
                                    if (isCleanOK) {
                                        isCleanOK = false;
                                    }
                                    break;
                                }

                        }

                    } else {
                        // Any other register name is handled as an advanced-parameter reply.
                        Log.d(TAG, "event: " + name);
                        String response_lastd = AsciiUtils.asciiByteArray2HexStr(response.getData());
                        ArrayList<String> strings = HexadecimalUtil.flipString(response_lastd);
                        setAdvanced(name, strings, mPoolAdvanceParameter);
                    }
                }
                break;
        }
    }

    /**
     * The rule strings last read by getLastNextCleanTitole and their one-character splits.
     */
    private String lastTime;
    private String nextTime;
    private String[] lastTimeSplit;
    private String[] nextTimeSplit;
    /**
     * The stall finished by the last status 7 step. It is null until then and 0 after a reset
     * acknowledgment, and the lasttime/nexttime rule reads it.
     */
    private volatile Integer last;

    /**
     * lasttime and nexttime hold single-character hole numbers, with defaults "123" and "456".
     * Each character goes through Integer.valueOf, so a non-digit throws. When the hole just
     * cleaned is in lasttime and the next one is in nexttime, an M3 reset replaces the clean, and
     * true tells the caller to stop.
     */
    private boolean getLastNextCleanTitole(Integer location) {
        lastTime = Hawk.get("lasttime", "123");
        nextTime = Hawk.get("nexttime", "456");

        lastTimeSplit = lastTime.split("");
        nextTimeSplit = nextTime.split("");
        // Example: with the defaults 123 and 456, last 2 with location 5 resets the machine, while
        // last 2 with location 3 returns false and cleaning goes on.
        boolean isLast = false;
        boolean isNext = false;
        for (int i = 0; i < lastTime.length(); i++) {
            // Both sides are Integer objects. They compare equal for single-digit stalls because
            // Integer.valueOf returns shared instances for small values, and a null last matches
            // nothing.
            if (last == Integer.valueOf(lastTimeSplit[i])) {
                isLast = true;
                break;
            }
        }
        for (int i = 0; i < nextTime.length(); i++) {
            if (location == Integer.valueOf(nextTimeSplit[i])) {
                isNext = true;
                break;
            }
        }
        // 上一次清洗的蹲位在 lasttime 中、下一个蹲位在 nexttime 中时，先复位
        if (isLast && isNext) {
            cleanCount = 0;
            mThreadPoolMyservice.stopSetMM3();
            mThreadPoolMyservice.startSetMM3("M3");
            Log.d(TAG, "isClean: 开始复位4");

            return true;
        }
        return false;
    }

    /**
     * Handles a stall that was skipped while its body sensor read 1. Once the sensor reads "0",
     * the mark is cleared and the stall is queued. With an empty queue and no wait in progress, it
     * is also cleaned at once, unless last is still null, the lasttime/nexttime rule sends a
     * reset, or a clean is running. An exit is counted when the queue was non-empty, during a
     * wait, or together with the clean.
     */
    private void bodySensor(int number, String isSomeone) {
        synchronized (sCleaningLocationList) {
            HoleInformation holeInformation = sHoleInformationList.get(number - 1);
            if (holeInformation.isInBodySensor() && "0".equals(isSomeone)) {
                holeInformation.setInBodySensor(false);
                Log.d(TAG, "bodySensor 人体传感器开始执行了。" + number + isSomeone);
                if (sCleaningLocationList.size() == 0) {
                    Log.d(TAG, "addLastbodySensor: 1");

                    if (isAwait) {

                        Log.d(TAG, "addLastbodySensor: 2");
                        addTodayCleanCount(0, 0, 1);
                        //添加退出如厕数
                        sCleaningLocationList.addLast(number);
                    } else {
                        sCleaningLocationList.addLast(number);
                        if (last == null) {
                            return;
                        }
                        if (getLastNextCleanTitole(number)) {
                            return;
                        }
                        if (isCleanOK) return;
                        cleanCount++;
                        addTodayCleanCount(1, 0, 1);
                        cleanPositionNumX20(number, 3);
                    }
                } else {
                    Log.d(TAG, "addLastbodySensor: 2");
                    //添加退出如厕数
                    addTodayCleanCount(0, 0, 1);
                    sCleaningLocationList.addLast(number);
                }
            }
        }
    }

    /**
     * Routes a stall's signal bit under the queue lock: "0" goes to isClean, "1" to addCleanTime,
     * and any other value is only logged.
     */
    private void monitoring(String s, int number, String isSomeone) {
        synchronized (sCleaningLocationList) {
            if ("0".equals(s)) {
                isClean(number, isSomeone);
            } else if ("1".equals(s)) {
                addCleanTime(number, isSomeone);
            }
            Log.d(TAG, "isClean開始清洗add信号: 厕所" + number + ",信号为：" + s);
        }

    }

    /**
     * Handles the occupied signal. A stall not already in state 1 or 3 moves to state 1 with a
     * start time. After more than 10 seconds in state 1 it moves to 3 and one entry is counted.
     * Example: signal 1 at 0 s starts the timer and the same signal at 11 s counts the visit. A
     * visit that ends before 10 s goes back to 2 through isClean without a count.
     */
    private void addCleanTime(int number, String isSomeone) {
        HoleInformation holeInformation = sHoleInformationList.get(number - 1);
        holeInformation.setBodySensor(isSomeone);
        holeInformation.setUserAndEmpty(true);
        // The user state is written only while no clean is running.
        if (!isCleanOK)
            holeInformation.setUserStates("1");
        if (holeInformation.getState() == 1 || holeInformation.getState() == 3) {
            if (holeInformation.getState() == 1) {
                if (System.currentTimeMillis() - holeInformation.getTimeDuration() > (10 * 1000)) {
                    holeInformation.setInBodySensor(false);
                    addTodayCleanCount(0, 1, 0);
                    holeInformation.setState(3);
                }
            }
        } else {
            holeInformation.setState(1);
            holeInformation.setTimeDuration(System.currentTimeMillis());
            holeInformation.setInBodySensor(false);
            Log.d(TAG, "run: 重新上厕所了，那么我们就需要取消单纯靠人体传感器来执行了。");
        }

    }

    /**
     * Handles the free signal. State 3 becomes 4 with an exit time. After more than 5 seconds in
     * state 4 the stall is queued, either behind a non-empty queue or cleaned at once when the
     * queue is empty, no wait is on and no clean is running. State 1, a visit not yet counted,
     * goes back to 2.
     */
    private void isClean(int number, String isSomeone) {
        HoleInformation holeInformation = sHoleInformationList.get(number - 1);
        holeInformation.setBodySensor(isSomeone);
        holeInformation.setUserAndEmpty(false);
        if (!isCleanOK)
            holeInformation.setUserStates("0");
        if (holeInformation.getState() == 3) {
            holeInformation.setState(4);
            holeInformation.setOutTimeDuration(System.currentTimeMillis());
        } else if (holeInformation.getState() == 4) {
            // Example: a stall in state 4 since 0 s stays at 4 on a frame at 4 s and is handled on
            // the first free frame after 5 s.
            if (System.currentTimeMillis() - holeInformation.getOutTimeDuration() > 5 * 1000) {
                Log.d(TAG, "人体传感器为零isClean: " + sCleaningLocationList.size());
                // With other stalls waiting, this stall moves to the tail: any earlier entry for
                // it is removed first, and an exit is counted either way.
                if (sCleaningLocationList.size() != 0) {

                    // 100 means not found; positions stay below it while the queue holds fewer
                    // than 100 entries.
                    int number2 = 100;
                    for (int i = 0; i < sCleaningLocationList.size(); i++) {
                        Log.d(TAG, "isClean111: " + (sCleaningLocationList.get(i) == number) + "" + sCleaningLocationList.get(i) + number);
                        if (sCleaningLocationList.get(i) == number) {
                            number2 = i;
                            Log.d(TAG, "为零isCleannumber2: " + number2);
                            break;
                        }
                    }
                    if (number2 != 100) {
                        Log.d(TAG, "被移除了4: " + number2);
                        addTodayCleanCount(0, 0, 1);
                        // number2 is an int, so LinkedList.remove(int) removes by position, not by
                        // value.
                        sCleaningLocationList.remove(number2);
                        Log.d(TAG, "addLastbodySensor: 4");
                        //添加退出如厕数
                        sCleaningLocationList.addLast(number);
                    } else {
                        addTodayCleanCount(0, 0, 1);
                        Log.d(TAG, "addLastbodySensor: 5");
                        //添加退出如厕数
                        sCleaningLocationList.addLast(number);
                    }
                    Log.d(TAG, "addCleanTime: 清洗集合個數大於0：");
                    holeInformation.setState(2);  //已打开，setState(2)后不要乱动它，否则会影响清洗动作。
                    return;
                }

                Log.d(TAG, number + "号厕所cleanPositionNumX20人体传感器isClean: " + holeInformation.getBodySensor());
                // While the body sensor reads anything but "0", the method returns with state 4,
                // so the next free frame tries again.
                if (!"0".equals(holeInformation.getBodySensor())) return;

                // During a wait the stall is only queued, and a later status 1 starts the
                // cleaning.
                if (isAwait) {
                    addTodayCleanCount(0, 0, 1);
                    sCleaningLocationList.addLast(number);
                    //添加退出如厕数
                } else {
                    Log.d(TAG, "人体传感器不亮了" + holeInformation.getBodySensor());
                    Log.d(TAG, "addLastbodySensor: 3");
                    //添加退出如厕数
                    sCleaningLocationList.addLast(number);
                    Log.d(TAG, "为零isCleannumber4: " + number);
                    // When the lasttime/nexttime rule sends a reset, the method returns with the
                    // stall queued and its state still 4. The next free frame then finds the queue
                    // non-empty and sets state 2 on the path above.
                    if (last != null)
                        if (getLastNextCleanTitole(number)) {
                            return;
                        }
                    if (!isCleanOK) {
                        cleanCount++;
                        addTodayCleanCount(1, 0, 1);
                        cleanPositionNumX20(number, 4);
                        Log.d(TAG, "isClean開始清洗add: " + number);
                        Log.d(TAG, "addCleanTimeisClean: 開始清洗");
                    }
                }

                holeInformation.setState(2);  //已打开，setState(2)后不要乱动它，否则会影响清洗动作。
            }
        } else {
            if (holeInformation.getState() == 1) {
                if (holeInformation.getState() != 2) {
                    holeInformation.setState(2);
                    Log.d(TAG, "为零isCleanaddCleanTime1 addCleanTime重置狀態");
                }
            }
        }
    }

    /**
     * Starts true; onStartCommand flips it so the serial reads begin only on the first start.
     */
    private boolean isRead = true;

    /**
     * Sends "000" plus the stall number to D120 through the DD120 writer, so stall 4 becomes
     * "0004". number only tags the log with which caller sent it, 1 to 5. The DD120 acknowledgment
     * starts M8.
     */
    private void cleanPositionNumX20(int data, int number) {
        Log.d(TAG, "cleanPositionNumX20厕所: " + number);
        mThreadPoolMyservice.stopWriteDD120();
        mThreadPoolMyservice.startWriteDD120("D120", "000" + data);
    }

    /**
     * Latches for M600 bits 0 and 1, so each fault shows its dialog and is recorded once until it
     * clears.
     */
    private boolean isadvance;
    private boolean isdecline;

    /**
     * Handles the first four M600 bits. Bits 0 and 1 latch: a rising 1 shows the dialog and
     * records the fault once, and a later 0 dismisses the dialog and re-enables isOpenReadWarring
     * 3 seconds on. Bits 2 and 3 record only while that preference is true, and showDialog turns
     * it false. The saved list is replaced by this frame's new positions, so a saved ["0"] is gone
     * after a frame that records nothing.
     */
    private void showErrorDialog(ArrayList<String> response) {
        String errorListM600Sort = (String) SharedPreferencesUtils.getParam("error_list_M600", "");
        Gson gson = new Gson();

        errorListM600 = gson.fromJson(errorListM600Sort, new TypeToken<List<String>>() {
        }.getType());
        // A missing or empty preference parses to null and becomes an empty list, so every fault
        // is uploaded.
        if (errorListM600 == null) {
            errorListM600 = new ArrayList<>();

        }
        ArrayList<String> errorList = new ArrayList<>();

        if (response.get(0).equals("1")) {  //电机向前卡住
            if (!isadvance) {
                showDialog(R.string.warring_forward_obstaclesM600);
                setError(0, UiUtil.getStringRes(R.string.warring_forward_obstaclesM600), errorList, errorListM600, true);
                isadvance = true;
            }

        } else if (response.get(0).equals("0")) { //关闭
            if (isadvance) {
                // Without a dialog ever created, the latch stays set and this bit is not reported
                // again.
                if (warringDialog != null) {
                    warringDialog.dismiss();

                    isadvance = false;
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    SharedPreferencesUtils.setParam("isOpenReadWarring", true);
                                }
                            },
                            3000);
                }
            }

        }

        if (response.get(1).equals("1")) {  //电机向后卡住
            if (!isdecline) {
                showDialog(R.string.warring_falling_blockM601);
                setError(1, UiUtil.getStringRes(R.string.warring_falling_blockM601), errorList, errorListM600, true);
                isdecline = true;
            }
        } else if (response.get(1).equals("0")) {
            if (isdecline) {
                if (warringDialog != null) {
                    warringDialog.dismiss();

                    isdecline = false;
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    SharedPreferencesUtils.setParam("isOpenReadWarring", true);
                                }
                            },
                            3000);
                }
            }

        }
        if (response.get(2).equals("1")) {  //X轴丢步
            Boolean isOpenReadWarring = (Boolean) SharedPreferencesUtils.getParam("isOpenReadWarring", true);
            if (isOpenReadWarring) {
                showDialog(R.string.warring_x_axis_stepM602);
                setError(2, UiUtil.getStringRes(R.string.warring_x_axis_stepM602), errorList, errorListM600, false);
            }

        }

        if (response.get(3).equals("1")) {  //y轴丢步
            Boolean isOpenReadWarring = (Boolean) SharedPreferencesUtils.getParam("isOpenReadWarring", true);
            if (isOpenReadWarring) {
                showDialog(R.string.warring_y_axis_stepM603);
                setError(3, UiUtil.getStringRes(R.string.warring_y_axis_stepM603), errorList, errorListM600, false);
            }

        }

        String s = gson.toJson(errorList);

        SharedPreferencesUtils.setParam("error_list_M600", s);
    }

    /**
     * Holds the preference value as read back in showDialog; showErrorDialog reads the preference
     * itself.
     */
    private boolean isOpenReadWarring = true;

    /**
     * 弹出对话框参数
     */
    private void showDialog(int warring_four_titleD8) {
        // Turning isOpenReadWarring off first silences the bit 2 and bit 3 checks until a latched
        // fault clears. One dialog is created and reused, so a second fault while it shows only
        // replaces its text.
        SharedPreferencesUtils.setParam("isOpenReadWarring", false);
        isOpenReadWarring = (Boolean) SharedPreferencesUtils.getParam("isOpenReadWarring", true);
        if (warringDialog == null) {
            warringDialog = new WarringDialog(this);
        }

        warringDialog.setTvContent(warring_four_titleD8);
        // TYPE_SYSTEM_ALERT lets the dialog appear from a service context without an activity,
        // which needs the SYSTEM_ALERT_WINDOW permission.
        warringDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        if (!warringDialog.isShowing()) {
            warringDialog.show();

        }
    }

    private WarringDialog warringDialog;

    /**
     * Each block is accepted once: the receive flag is set and its reader stopped, so repeats are
     * ignored. D418 fills values[6] and [7] from words 0 and 1, and values[0] to [5] from words 2
     * to 7, all scaled by get177Data. D426 fills values[8] to [15] unscaled. D418 and D426 each
     * need 8 words.
     */
    public void setAdvanced(String name, ArrayList<String> response, ThreadPoolAdvanceParameter threadGetParameter) {
        if (name.equals("D418")) {
            // The receive flag is set before the words are read, so a later frame for the same
            // block is ignored even if this one throws on a short list.
            if (!threadGetParameter.isReceive2()) {
                threadGetParameter.setReceive2(true);
                threadGetParameter.stopReadD418();
                // Scaled through get177Data, so a word of 889 becomes "50".
                threadGetParameter.getValues()[6] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(response.get(0))));
                threadGetParameter.getValues()[7] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(response.get(1))));

                threadGetParameter.getValues()[0] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(response.get(2))));
                threadGetParameter.getValues()[1] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(response.get(3))));
                threadGetParameter.getValues()[2] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(response.get(4))));
                threadGetParameter.getValues()[3] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(response.get(5))));
                threadGetParameter.getValues()[4] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(response.get(6))));
                threadGetParameter.getValues()[5] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(response.get(7))));
                Log.d(TAG, "D418setAdvanced: " + response.size());
            }

        } else if (name.equals("D426")) {
            if (!threadGetParameter.isReceive1()) {
                threadGetParameter.setReceive1(true);
                threadGetParameter.stopReadD426();
                // D426 words are stored as their plain decimal values.
                threadGetParameter.getValues()[8] = String.valueOf(HexadecimalUtil.hex2dec(response.get(0)));
                threadGetParameter.getValues()[9] = String.valueOf(HexadecimalUtil.hex2dec(response.get(1)));
                threadGetParameter.getValues()[10] = String.valueOf(HexadecimalUtil.hex2dec(response.get(2)));
                threadGetParameter.getValues()[11] = String.valueOf(HexadecimalUtil.hex2dec(response.get(3)));
                threadGetParameter.getValues()[12] = String.valueOf(HexadecimalUtil.hex2dec(response.get(4)));
                threadGetParameter.getValues()[13] = String.valueOf(HexadecimalUtil.hex2dec(response.get(5)));
                threadGetParameter.getValues()[14] = String.valueOf(HexadecimalUtil.hex2dec(response.get(6)));
                threadGetParameter.getValues()[15] = String.valueOf(HexadecimalUtil.hex2dec(response.get(7)));
                Log.d(TAG, "D426setAdvanced: " + response.size());
            }

        }
    }

    /**
     * Divides by 177.778, multiplies by 10 and rounds to the nearest whole number. 889 gives
     * 5.0006, then 50.006, then "50"; 1000 gives 56.2499 and "56".
     */
    private String get177Data(long data) {
        double number = (double) data / 177.778;
        return String.valueOf(Math.round(number * 10));
    }

    /**
     * values[i] is paired with address[i] for the six addresses, so values needs at least six
     * entries.
     */
    public void getDataSuccess() {
        String[] values = mPoolAdvanceParameter.getValues();

        ArrayList<ParameterBean> parameterBeans = new ArrayList<>();
        // values[0] to [5] are the scaled D418 words 2 to 7 from setAdvanced, sent under the names
        // D426 to D431.
        String[] address = {"D426", "D427", "D428", "D429", "D430", "D431"};

        for (int i = 0; i < address.length; i++) {
            parameterBeans.add(new ParameterBean(address[i], values[i]));
        }

        updateAdvanced(parameterBeans);
    }

    public void updateAdvanced(ArrayList<ParameterBean> parameterBeans) {
        // The path carries a fixed 1 and the device id, the body is the JSON array of name and
        // value pairs, and the reply is only logged.
        String url = "/api/app_equipment/index/updateParam/" + 1 + "/" + Heartbeat.deviceId + ".htm";
        Gson gson = new Gson();
        String strJson = gson.toJson(parameterBeans);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                strJson);
        addSubscription(apiStores.updateParamApi(url, body), new ApiCallback<HttpResult<String>>() {
            @Override
            public void onSuccess(HttpResult<String> model) {
                Log.d(TAG, "onSuccess: " + model);
            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

}
