/*
 * Receives callbacks from the push SDK and turns each pushed message into a local action, usually
 * an ApiMessageEvent posted on EventBus for other components to handle. onReceiveMessageData
 * parses the payload as a GeTuiBean and dispatches on its kind. Cleaning-rule times become alarms,
 * parameter pushes become set, reset or write events, status pushes update stored connection
 * state, and ad-rule or payment pushes start network requests whose results go into Hawk storage.
 * Requests go through addSubscription, which runs them on the IO scheduler and delivers results on
 * the main thread. The clean kind rebuilds the queue shared with MyService while holding that
 * queue's lock.
 */
package com.telrerel.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalberio.serialport.SerialPortDevice;
import com.dalberio.serialport.SerialPortManager;
import com.dalberio.serialport.frame.WriteCommandFrame;
import com.dalberio.serialport.message.Message;
import com.dalberio.serialport.util.ByteUtils;
import com.dalberio.serialport.util.HexUtils;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.orhanobut.hawk.Hawk;
import com.telrerel.base.BaseApplication;
import com.telrerel.model.Global;
import com.telrerel.model.Heartbeat;
import com.telrerel.model.HttpResult;
import com.telrerel.model.HttpResult2;
import com.telrerel.model.domain.GeTuiBean;
import com.telrerel.model.domain.GetAdBean;
import com.telrerel.model.domain.TimeRuleBean;
import com.telrerel.model.message.ApiMessageEvent;
import com.telrerel.retrofit.ApiCallback;
import com.telrerel.retrofit.ApiClient;
import com.telrerel.retrofit.ApiStores;
import com.telrerel.utils.AlarmManagerUtil;
import com.telrerel.utils.SharedPreferencesUtils;
import com.telrerel.utils.ToastUtil;
import com.wuxiaolong.androidutils.library.LogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyIntentService extends GTIntentService {
    /**
     * Collects every observer passed to addSubscription. It stays null until the first request
     * creates it.
     */
    private CompositeDisposable mDisposables;
    /**
     * Retrofit service built once per instance from ApiClient's shared configuration. Every
     * request method in this class calls through it.
     */
    protected  ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);

    public MyIntentService() {

    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    @Subscribe
    public void onCreate() {
        super.onCreate();
        // Registering after super.onCreate lets event(Message) below receive serial-port messages.
        // onDestroy unregisters, so the bus does not keep calling a destroyed service.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //个推平台分配好该设备的唯一ID,在此获取
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LogUtil.e("GTIntentService", "onReceiveClientId -> clientid = " + clientid);
        // The id is kept in a static Heartbeat field for later reads and is also posted under the
        // key clientid for subscribers that react at once.
        Heartbeat.clientId = clientid;
        EventBus.getDefault().post(new ApiMessageEvent("clientid", clientid));

    }


    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        String appid = gtTransmitMessage.getAppid();
        String taskid = gtTransmitMessage.getTaskId();
        String messageid = gtTransmitMessage.getMessageId();
        byte[] payload = gtTransmitMessage.getPayload();
        String pkg = gtTransmitMessage.getPkgName();
        String cid = gtTransmitMessage.getClientId();

        // The payload bytes are decoded with the platform default charset, and that text is parsed
        // as JSON. A kind that matches no case below is ignored.
        String data = new String(payload);
        Gson gson = new Gson();
        LogUtil.e("GTIntentService","onReceiveMessageData: ;" + "appid" + appid + ";" + "taskid"
                +taskid + ";" + "messageid" + messageid + ";" + "payload" + payload +";"
                + "pkg" + pkg + ";" + "cid" + cid
        );
        LogUtil.e("GTIntentService","onReceiveMessageData: " + "data:"+data);
        LogUtil.e("GTIntentService","onReceiveMessageData : realData=" + data);
        GeTuiBean geTuiBean = gson.fromJson(data, GeTuiBean.class);
        String kind = geTuiBean.getKind();
        switch (kind) {
            case "updateRule":
                LogUtil.d("GTIntentService", "onReceiveMessageData: updateRule"+geTuiBean.getKind_data());
                updataCleanRule(gson, geTuiBean, kind);
                break;
            case "Param":
                LogUtil.d("GTIntentService", "onReceiveMessageData: Param");
                updataParam(gson, geTuiBean, kind);
                break;
            case "statusType":
                statusType(gson, geTuiBean, kind);
                break;
            case "pushTimeRule":
                LogUtil.d("GTIntentService", "MyIntentServicepushTimeRule: ");
                changeAdRules(geTuiBean);
                break;
            // The queue belongs to MyService and is rebuilt under its lock, so no other thread
            // sees it half rebuilt.
            case "clean":
                //全局清洗
                synchronized (MyService.sCleaningLocationList) {
                //如果有清洗列表
                if (MyService.sCleaningLocationList.size() > 0) {
                    // Only the head survives, and the rest is discarded so the full list can be
                    // appended again. For example, a queue of 3,5,7 becomes 3.
                    Integer integer = MyService.sCleaningLocationList.removeFirst();
                    MyService.sCleaningLocationList.clear();
                    MyService.sCleaningLocationList.addFirst(integer);
                }
                // The saved flag array must hold at least TOTAL_SUM entries. With TOTAL_SUM 4 and
                // flags true,false,true,false, the queue 3 becomes 3,1,3, so the kept head can
                // appear twice.
                boolean[] isSelectCheckBox = MyService.getSavedSelection("isselectcheckbox");
                if (isSelectCheckBox != null) {
                    //如果有清洗设置
                    for (int i = 1; i <= MyService.TOTAL_SUM; i++) {
                        // Positions are numbered from 1 and the saved flags from 0, so position i
                        // reads flag i-1.
                        if (isSelectCheckBox[i - 1] == true) {
                            MyService.sCleaningLocationList.addLast(i);
                        }
                    }
                } else {
                    // With no saved flags, every position from 1 to TOTAL_SUM is queued after the
                    // kept head.
                    for (int i = 1; i <= MyService.TOTAL_SUM; i++) {
                        MyService.sCleaningLocationList.addLast(i);
                    }
                }
                // When isCleanOK is false, cleaning starts now from the queue head, null when no
                // position is queued. When it is true, the positions only wait in the queue.
                if (!MyService.isCleanOK) {
                    EventBus.getDefault().post(new ApiMessageEvent("allcleaning", MyService.sCleaningLocationList.peekFirst()));
                    ToastUtil.showToast("开始复位，准备开始全蹲位清洗，如果有人在里面使用，会等待人出来以后进行清洗。");
                } else {
                    ToastUtil.showToast("已添加入清洗队列，等待本次清洗完成后开始清洗");
                    }
                }
                break;
            case "cleanPositionNum":
                cleanPositionNum(gson, geTuiBean, kind);
                break;

            case "eqeStatus":
                openOrClose(gson, geTuiBean, kind);
                break;
            case "paySuccess":
                // Once this flag is true, a later clean push only queues positions instead of
                // starting. The current clean time and remaining amount are then fetched and
                // stored.
                MyService.isCleanOK=true;
                Log.d("GTIntentService", "getKind: "+geTuiBean.getKind()+";"+"getKind_data:"+geTuiBean.getKind_data()+":");
                Log.d("GTIntentService", "getKind: "+geTuiBean.getNetTime()+";"+"getWebTime:"+geTuiBean.getWebTime());
                requestCleanTimeAndRemaining();
                break;
        }
    }

    /**
     * Only kind_data equal to "1" acts: it posts allcleaning with position 0. Any other value does
     * nothing.
     */
    private void openOrClose(Gson gson, GeTuiBean geTuiBean, String kind) {
        if(geTuiBean.getKind_data().equals("1")){
            //全局清洗
            EventBus.getDefault().post(new ApiMessageEvent("allcleaning", 0));
        }
    }
    /**
     * Fetches this device's expiry date and remaining amount, keyed by Heartbeat.deviceId. It
     * caches them in Hawk under overdueDate and remaining for other code to read.
     */
    public void requestCleanTimeAndRemaining() {
Map<String,String> params=new HashMap<String, String>();
params.put("clientId", Heartbeat.deviceId);
        addSubscription(apiStores.getCleanTimeAndRemaining(params), new ApiCallback<HttpResult2<String>>() {
    @Override
    public void onSuccess(HttpResult2<String> model) {
        Log.d("GTIntentService", "onSuccess11: "+model);
        String overdueDate=model.getOverdueDate();
        String remaining=model.getRemaining();
    // An empty or unparsable date stores null, so an earlier expiry is not left in place.
    // Otherwise the text is read as yyyy-MM-dd HH:mm:ss in the device's default time zone and
    // stored as epoch milliseconds.
    if(TextUtils.isEmpty(overdueDate)){
        Hawk.put("overdueDate", null);
    }else{
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(overdueDate));
            Hawk.put("overdueDate", calendar.getTimeInMillis());
        } catch (Exception e) {
            e.printStackTrace();
            Hawk.put("overdueDate", null);
        }
    }
        // remaining is stored as the raw string, and an empty value becomes null.
        if(TextUtils.isEmpty(remaining)){
            Hawk.put("remaining", null);
        }else{
            Hawk.put("remaining", remaining);
        }

    }

    @Override
    public void onFailure(String msg) {
        Log.d("GTIntentService", "onFailure: "+msg);
    }

    @Override
    public void onFinish() {

    }
});
    }

    private void cleanPositionNum(Gson gson, GeTuiBean geTuiBean, String kind) {
        // kind_data is forwarded unchanged under the key cleanPositionNum.
        EventBus.getDefault().post(new ApiMessageEvent("cleanPositionNum", geTuiBean.getKind_data()));
    }

    /**
     * kind_data is a comma-separated list of hour:minute:second times. Each entry gets one alarm
     * whose id is the entry's index in the list.
     */
    private void updataCleanRule(Gson gson, GeTuiBean baseBean, String kind) {
        String times = baseBean.getKind_data();
        Log.d("GTIntentService", "闹钟响了26onSuccess: " + times);
        if (!TextUtils.isEmpty(times)) {
            String[] Alltime = times.split("\\,");
            /*闹钟数量少了需要取消闹钟防止闹钟出错*/
            if (Alltime.length<Global.alarmNumber){
                // Every id from 0 to the old count minus one is cancelled, not only the surplus
                // ones, because the loop below sets the new ids again. For example, with an old
                // count of 4 and a new list of 2, ids 0 to 3 are cancelled and then 0 and 1 are
                // set.
                for (int i=0;i<Global.alarmNumber;i++){
                    AlarmManagerUtil.cancelAlarm(BaseApplication.getContext(),"android.intent.action.Timed_Cleaning_Task",i);
                }
            }
            // The count is recorded before entries are validated. A malformed entry that gets
            // skipped still counts in the next comparison.
            Global.alarmNumber=Alltime.length;
            for (int i = 0; i < Alltime.length; i++) {
                String[] data = Alltime[i].split(":");
                for (String datum : data) {
                    Log.d("GTIntentService", "onSuccess: " + datum);
                }
                // Entries with fewer than three fields, or with non-numeric fields, get no alarm.
                // Fields after the third are ignored. Because of trim, " 8:30:00" yields 8, 30 and
                // 0.
                if (data.length < 3) {
                    Log.d("GTIntentService", "updataCleanRule: invalid time " + Alltime[i]);
                    continue;
                }
                int hour;
                int minute;
                int second;
                try {
                    hour = Integer.parseInt(data[0].trim());
                    minute = Integer.parseInt(data[1].trim());
                    second = Integer.parseInt(data[2].trim());
                } catch (NumberFormatException e) {
                    Log.d("GTIntentService", "updataCleanRule: invalid time " + Alltime[i]);
                    continue;
                }
                // Using the entry index as the alarm id is what lets the cancel loop above reach
                // this alarm on a later update.
                AlarmManagerUtil.setAlarm(BaseApplication.getContext(), 1, hour, minute,
                        second, i,  0, "闹钟响了26");
            }
        }
    }

    /**
     * kind_data is address:value, and only the first two colon-separated fields are examined here.
     */
    private void updataParam(Gson gson, GeTuiBean baseBean, String kind) {
        String kindData = baseBean.getKind_data();
        if (kindData == null) {
            return;
        }
        String[] split = kindData.split(":");
        if (split.length < 2) {
            Log.d("GTIntentService", "updataParam: invalid data " + kindData);
            return;
        }
        String address = split[0];
        String data = split[1];

        if (!TextUtils.isEmpty(address) || !TextUtils.isEmpty(data)) {
            // The M addresses become set events when the value is "0" and reset events otherwise.
            // The D addresses forward the whole split array, so any fields after the value reach
            // subscribers too. Addresses not listed are ignored.
            switch (address) {
                case "M311":
                case "M312":
                case "M313":
                case "M315":
                case "M316":
                case "M317":
                case "M318":
                case "M17":
                    Log.d("GTIntentService", "updataParam: " + address);
                    //data为0时发送置位事件,否则发送复位事件
                    if ("0".equals(data)) {
                        EventBus.getDefault().post(new ApiMessageEvent("updataParamSet", address));
                    } else {
                        EventBus.getDefault().post(new ApiMessageEvent("updataParamRst", address));
                    }
                    break;
                case "D426":
                case "D427":
                case "D428":
                case "D429":
                case "D430":
                case "D431":
                    EventBus.getDefault().post(new ApiMessageEvent("updataParamWrite", split));
                    break;
            }
        }
    }

    private void startWrite(String address, String data) {
        // The decimal text is converted to hex by ByteUtils, then to a binary string, and sent as
        // a write frame to the address through the shared serial port manager. Non-numeric data
        // throws NumberFormatException from Integer.valueOf.
        String s = ByteUtils.decimal2fitHex(Integer.valueOf(data));
        SerialPortManager.getInstance().sendCommandFrame(new WriteCommandFrame(address, HexUtils.hexStr2BinStr(s)), address);
    }

    /**
     * Work runs on the IO scheduler and callbacks arrive on the main thread, so ApiCallback
     * methods can touch the UI. The observer is also added to mDisposables.
     */
    protected void addSubscription(Observable observable, DisposableObserver subscriber) {
        if (mDisposables == null) {
            mDisposables = new CompositeDisposable();
        }
        observable
                .unsubscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

        mDisposables.add(subscriber);
    }

    //----------------------------------广告时间---------------------------

    private void changeAdRules(GeTuiBean geTuiBean) {
        //更新广告ID对应的播放时间规则并获得规则
        String json = geTuiBean.getKind_data();
        saveAdRules(json);
    }

    /**
     * The pushed kind_data is an ad id. A non-numeric id ends here without a request.
     */
    private void saveAdRules(String id) {
        LogUtil.d("GTIntentService", "ad_id ->" + id);
        Long lid;
        try {
            lid = Long.valueOf(id);
        } catch (NumberFormatException e) {
            LogUtil.d("GTIntentService", "invalid ad_id ->" + id);
            return;
        }
        Map<String, Long> params = new HashMap<>();
        params.put("id", lid);
        addSubscription(apiStores.getTimeRule(params), new ApiCallback<HttpResult<String>>() {
            @Override
            public void onSuccess(HttpResult<String> rule) {
                Log.d("GTIntentService", "onSuccess: ");
                // For each ad stored under showAd, this collects the time of every rule that lists
                // the ad's id and joins them with 、. For example, rules {time A, ads [5,7]} and
                // {time B, ads [7]} give ad 7 "A、B" and ad 5 "A". An ad listed in no rule gets an
                // empty string.
                String data = rule.getData();
                //取出所有广告list
                ArrayList<GetAdBean> adBeans = Hawk.get("showAd", new ArrayList());
                Gson gson = new Gson();
                Log.d("GTIntentService", "onSuccess: 1" +adBeans);
                List<TimeRuleBean> list = gson.fromJson(data, new TypeToken<List<TimeRuleBean>>() {
                }.getType());
                Log.d("GTIntentService", "onSuccess: 2");
                Map<String, String> adRulesMap = new HashMap<>();
                for (int i = 0; i < adBeans.size(); i++) {
                    GetAdBean getAdBean = adBeans.get(i);
                    StringBuilder sb = new StringBuilder();
                    for (int j = 0; j < list.size(); j++) {
                        List<String> ad = list.get(j).getAd();
                        for (int k = 0; k < ad.size(); k++) {
                            if (ad.get(k).equals(getAdBean.getId())) {
                                sb.append(list.get(j).getTime() + "、");
                            }
                        }
                    }
                    if (sb.length() > 0) {
                        // Removes the separator left after the last appended time.
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    LogUtil.e("GTIntentService", "onNext: ad_id=" + getAdBean.getId() + " rules=" + sb.toString());
                    adRulesMap.put(getAdBean.getId(), sb.toString());
                }
                Log.d("GTIntentService", "onSuccess: 3"+adRulesMap);
                // The whole stored map is replaced, so only ads currently in showAd keep rules.
                // After storing, the device id is reported.
                Hawk.put("ad_rules_map", adRulesMap);
                deviceIdPostApi();
            }

            @Override
            public void onFailure(String msg) {
                Log.d("GTIntentService", "onFailure: " + msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Posts the device id to the upload endpoint and broadcasts the returned data under
     * DOWNKOADADCID. A failure posts nothing.
     */
    private void deviceIdPostApi() {
        Map<String, String> params = new HashMap<>();
        params.put("clientId", "" + Heartbeat.deviceId);
        addSubscription(apiStores.uploadID(params), new ApiCallback<HttpResult<String>>() {
            @Override
            public void onSuccess(HttpResult<String> model) {
                EventBus.getDefault().post(new ApiMessageEvent("DOWNKOADADCID", model.getData()));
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
     * Online state, command results and notification callbacks are received but ignored.
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean b) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    private void startClean(Gson gson, GeTuiBean baseBean, String kind) {
        LogUtil.e("home", "statusType: 开始清洗");
    }

    /**
     * kind_data holds a JSON string literal, so Gson decodes it before matching. rejected stores
     * CONNECT_STATE 0. agreed and agreed1 store 2 and save Heartbeat.managerId as system_Id, and
     * agreed1 also posts kind with "1" appended. After the switch, kind itself is posted for every
     * value, matched or not.
     */
    private void statusType(Gson gson, GeTuiBean baseBean, String kind) {
        String json = baseBean.getKind_data();
        String s = gson.fromJson(json, String.class);
        switch (s) {
            case "rejected":
                SharedPreferencesUtils.setParam("CONNECT_STATE", 0);
                LogUtil.e("home", "statusType: 申请拒绝");
                break;
            case "agreed":
                //状态更新为同意
                SharedPreferencesUtils.setParam("CONNECT_STATE", 2);
                LogUtil.e("home", "statusType: 申请通过");
                SharedPreferencesUtils.setParam("system_Id", Heartbeat.managerId);
                break;
            case "agreed1":
                //状态更新为同意
                SharedPreferencesUtils.setParam("CONNECT_STATE", 2);
                LogUtil.e("home", "statusType: 申请通过");
                SharedPreferencesUtils.setParam("system_Id", Heartbeat.managerId);
                EventBus.getDefault().post(new ApiMessageEvent(kind + "1", null));
                break;
        }
        // 更新状态
        EventBus.getDefault().post(new ApiMessageEvent(kind, null));


    }

    /**
     * Handles serial-port messages on the main thread. Only disconnected acts, by building a new
     * SerialPortDevice for Global.dev with "9600" and opening it again. The other types only log.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(Message messageEvent) {
        switch (messageEvent.getType()) {
            case ack:
                Log.d("GTIntentService", "event: 写入成功");
                break;
            case nak:
                Log.d("GTIntentService", "event: nak");
                break;
            case disconnected:
                SerialPortDevice device = new SerialPortDevice(Global.dev, "9600");
                SerialPortManager.getInstance().open(device);
                Log.d("GTIntentService", "event: disconnected");
                break;
            case connected:
                Log.d("GTIntentService", "event: connected");
                break;
            case sendError:
                Log.d("GTIntentService", "event: sendError");
                break;
            default:
                break;
        }
    }
}
