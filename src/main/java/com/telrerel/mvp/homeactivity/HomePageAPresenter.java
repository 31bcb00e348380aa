/*
 * Home-screen presenter that talks to the server and the device's parameter reader. It fetches the
 * cleaning schedule and turns each entry into an alarm. It caches the expiry time and remaining
 * count in Hawk under "overdueDate" and "remaining", which HomePagePresenter later reads. It
 * merges two register-block reads into a ThreadPoolAdvanceParameter values array and tells the
 * view once both have arrived. It also uploads parameters and toilet status, and finds or creates
 * the CleaningBean row for a day range. Network calls go through addSubscription, and results come
 * back through ApiCallback.
 */
package com.telrerel.mvp.homeactivity;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;
import com.telrerel.base.BaseApplication;
import com.telrerel.base.BasePresenter;
import com.telrerel.db.CleaningBeanDao;
import com.telrerel.model.Global;
import com.telrerel.model.Heartbeat;
import com.telrerel.model.HttpResult;
import com.telrerel.model.HttpResult2;
import com.telrerel.model.domain.CleaningBean;
import com.telrerel.model.domain.ParameterBean;
import com.telrerel.retrofit.ApiCallback;
import com.telrerel.thread.advanceparameter.ThreadPoolAdvanceParameter;
import com.telrerel.utils.AlarmManagerUtil;
import com.telrerel.utils.HexadecimalUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class HomePageAPresenter extends BasePresenter<HomePageAView> {

    private static final String TAG = "HomeactivityPresenter";
    /**
     * Comes from the application's DAO session in the constructor; only queryTodayCleanCount uses
     * it.
     */
    private CleaningBeanDao cleaningBeanDao;

    public HomePageAPresenter(HomePageAView mvpView) {
        // Attaches the view first, so mvpView is set before any callback can use it.
        attachView(mvpView);
        cleaningBeanDao = BaseApplication.getInstances().getDaoSession().getCleaningBeanDao();
    }

    /**
     * 请求清洗规则，并按其中的时间设置闹钟
     */
    public void requstCleanRule() {
        Map<String, String> parms = new HashMap();
        parms.put("clientId", Heartbeat.deviceId);
        // The rule is a comma-separated list of entries, each with three colon-separated integers.
        // For example, "8:30:0,20:0:0" sets Global.alarmNumber to 2 and calls setAlarm twice,
        // passing loop index 0 and then 1 after the three fields.
        addSubscription(apiStores.cleanRule(parms), new ApiCallback<HttpResult<String>>() {
            @Override
            public void onSuccess(HttpResult<String> model) {
                // Trimmed so that surrounding whitespace does not stop the placeholder match or
                // leave blanks in the fields.
                String rule = model.getData().trim();
                Log.d(TAG, "onSuccess: " + rule);
                // The server sends this fixed text when no rule exists. Returning here leaves
                // Global.alarmNumber and any alarms already set unchanged.
                if ("尚未设定清洗规则".equals(rule)) {
                    return;
                }
                Log.d(TAG, "onSuccess: ");
                Log.d(TAG, "onSuccess2: " + rule);
                if (!TextUtils.isEmpty(rule)) {
                    String[] Alltime = rule.split("\\,");
                    Global.alarmNumber = Alltime.length;
                    for (int i = 0; i < Alltime.length; i++) {
                        final String[] data = Alltime[i].split(":");

                        for (String s : data) {
                            Log.d(TAG, "onSuccess1: " + s);
                        }
                        // Each entry must hold at least three numeric fields. A shorter or
                        // non-numeric entry throws, and the remaining entries are then skipped.
                        AlarmManagerUtil.setAlarm(BaseApplication.getContext(), 1, Integer.valueOf(data[0]), Integer.valueOf(data[1]), Integer.valueOf(data[2]), i, 0, "闹钟响了26");
                    }

                }
            }

            @Override
            public void onFailure(String msg) {
                Log.d(TAG, "onFailure: " + msg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * 请求到期时间和剩余次数，并缓存到本地
     */
    public void requestCleanTimeAndRemaining() {
        Map<String, String> parms = new HashMap();
        parms.put("clientId", Heartbeat.deviceId);
        addSubscription(apiStores.getCleanTimeAndRemaining(parms), new ApiCallback<HttpResult2<String>>() {
            @Override
            public void onSuccess(HttpResult2<String> model) {
                Log.d(TAG, "onSuccess11: " + model);
                String overdueDate = model.getOverdueDate();
                String remaining = model.getRemaining();
                // An empty or unparsable date is stored as null. HomePagePresenter.isCleaned then
                // treats the device as past its date and falls back to the remaining count.
                if (TextUtils.isEmpty(overdueDate)) {
                    Hawk.put("overdueDate", null);
                } else {
                    try {
                        Calendar calendar = Calendar.getInstance();
                        // Parsed in the device's default time zone and stored as epoch
                        // milliseconds, a Long, so it can be compared directly with the server
                        // time.
                        calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(overdueDate));
                        Hawk.put("overdueDate", calendar.getTimeInMillis());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Hawk.put("overdueDate", null);
                    }
                }
                // Kept as a String, or null when empty; isCleaned reads null as zero remaining.
                if (TextUtils.isEmpty(remaining)) {
                    Hawk.put("remaining", null);
                } else {
                    Hawk.put("remaining", remaining);
                }

            }

            @Override
            public void onFailure(String msg) {
                Log.d(TAG, "onFailure: " + msg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Merges two register-block reads into the shared values array. Each block is accepted only
     * once per round, guarded by its receive flag. D418 and D426 each need at least 8
     * entries.
     */
    public void setAdvanced(String s, ArrayList<String> mReadFromShort, ThreadPoolAdvanceParameter threadGetParameter1) {
        // In a D418 read, words 0 and 1 go to values 6 and 7, and words 2 to 7 go to values 0 to
        // 5. Each word is converted from hex and scaled by get177Data.
        if (s.equals("D418")) {
            // The receive flag drops a repeated D418 reply within the same round. Polling for the
            // block stops before the values are written.
            if (!threadGetParameter1.isReceive2()) {
                threadGetParameter1.setReceive2(true);
                threadGetParameter1.stopReadD418();
                threadGetParameter1.getValues()[6] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(mReadFromShort.get(0))));
                threadGetParameter1.getValues()[7] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(mReadFromShort.get(1))));

                threadGetParameter1.getValues()[0] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(mReadFromShort.get(2))));
                threadGetParameter1.getValues()[1] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(mReadFromShort.get(3))));

                threadGetParameter1.getValues()[2] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(mReadFromShort.get(4))));

                threadGetParameter1.getValues()[3] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(mReadFromShort.get(5))));

                threadGetParameter1.getValues()[4] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(mReadFromShort.get(6))));

                threadGetParameter1.getValues()[5] = String.valueOf(get177Data(HexadecimalUtil.hex2dec(mReadFromShort.get(7))));


                Log.d(TAG, "D418setAdvanced: " + mReadFromShort.size());
            }

        } else if (s.equals("D426")) {
            // Same guard as for D418: the first D426 reply in a round sets receive1 and stops its
            // polling.
            if (!threadGetParameter1.isReceive1()) {
                threadGetParameter1.setReceive1(true);
                threadGetParameter1.stopReadD426();

                // D426 words are stored as plain decimals without scaling, in indices 8 to 15.
                threadGetParameter1.getValues()[8] = String.valueOf(HexadecimalUtil.hex2dec(mReadFromShort.get(0)));

                threadGetParameter1.getValues()[9] = String.valueOf(HexadecimalUtil.hex2dec(mReadFromShort.get(1)));

                threadGetParameter1.getValues()[10] = String.valueOf(HexadecimalUtil.hex2dec(mReadFromShort.get(2)));

                threadGetParameter1.getValues()[11] = String.valueOf(HexadecimalUtil.hex2dec(mReadFromShort.get(3)));

                threadGetParameter1.getValues()[12] = String.valueOf(HexadecimalUtil.hex2dec(mReadFromShort.get(4)));
                threadGetParameter1.getValues()[13] = String.valueOf(HexadecimalUtil.hex2dec(mReadFromShort.get(5)));
                threadGetParameter1.getValues()[14] = String.valueOf(HexadecimalUtil.hex2dec(mReadFromShort.get(6)));
                threadGetParameter1.getValues()[15] = String.valueOf(HexadecimalUtil.hex2dec(mReadFromShort.get(7)));


                Log.d(TAG, "D426setAdvanced: " + mReadFromShort.size());
            }

        }
        // Checked after any block, including an unmatched name. Once both flags are set, the view
        // is told once and both flags are cleared so the next round can accept new reads.
        if (threadGetParameter1.isReceive1() && threadGetParameter1.isReceive2()) {
            mvpView.getDataSuccess();
            threadGetParameter1.setReceive1(false);
            threadGetParameter1.setReceive2(false);
        }


    }

    // 原始值除以177.778后放大10倍取整
    private String get177Data(long v) {
        // The long is divided as a double. For example, 1778 gives 1778 / 177.778 = 10.0012, times
        // 10 is 100.01, which rounds to 100.
        return String.valueOf(Math.round(v / 177.778 * 10));
    }


    /**
     * 上传参数
     */
    public void updateAdvanced(ArrayList<ParameterBean> parameterBeans) {
        // The device id is embedded in the URL path, and the whole parameter list is sent as one
        // JSON array body.
        String url = "/api/app_equipment/index/updateParam/1/" + Heartbeat.deviceId + ".htm";
        Gson gson = new Gson();
        String jsonRootBean = gson.toJson(parameterBeans);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonRootBean);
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

    /**
     * 发送是蹲位或是坐位
     */
    public void sendPositionNum(int num) {
        Map<String, String> parms = new HashMap();
        parms.put("clientId", "" + Heartbeat.deviceId);
        parms.put("num", "" + num);

        Log.d(TAG, "sendPositionNum: " + num);

        // Fire and forget: the result is ignored whether the call succeeds or fails.
        addSubscription(apiStores.sendPositionNum(parms), new ApiCallback<HttpResult<String>>() {
            @Override
            public void onSuccess(HttpResult<String> model) {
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
     * 发送是否有人在使用的状态
     */
    public void sendStatusOfToiletUse(String number, final String status) {
        Log.d(TAG, "11onSuccess: "+Heartbeat.deviceId);
        Map<String, String> parms = new HashMap();
        parms.put("clientId", "" + Heartbeat.deviceId);
        parms.put("sn", number);
        parms.put("status", status);

        // Sends the box number and the given status under the device's clientId; the reply is only
        // logged.
        addSubscription(apiStores.sendStatusOfToiletUse(parms), new ApiCallback<HttpResult<String>>() {
            @Override
            public void onSuccess(HttpResult<String> model) {
                Log.d(TAG, "sendStatusOfToiletUse11onSuccess: " + model);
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
     * 创建马桶
     */
    public void createBox(int num) {
        Map<String, String> parms = new HashMap();
        parms.put("clientId", "" + Heartbeat.deviceId);
        parms.put("number",  ""+num);

        // Registers a box with the given number under this device; a failure is ignored.
        addSubscription(apiStores.createBox(parms), new ApiCallback<HttpResult<String>>() {
            @Override
            public void onSuccess(HttpResult<String> model) {
                Log.d(TAG, "createBox11onSuccess: " + model);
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
     * 查询出清洗总次数，使用频率数
     */

    public CleaningBean queryTodayCleanCount(int start, int end) {
        QueryBuilder<CleaningBean> builder = cleaningBeanDao.queryBuilder();
        // Matches rows whose TIME lies between local midnight start days from today and local
        // midnight end days from today, both ends inclusive. For example, (0, 1) spans today's
        // midnight through tomorrow's midnight.
        WhereCondition condition = new WhereCondition.StringCondition("TIME >= ? and TIME <= ?",
                tomorrowDateStr(start), tomorrowDateStr(end));
        Query<CleaningBean> build = builder.where(condition).build();
        List<CleaningBean> list = build.list();

        Log.d(TAG, "tomorrowDateStronStartCommand: " + list.size());
        // When nothing matches, a zero-count row stamped with the current time is inserted and
        // returned, so later calls in the same range find it. Otherwise the first row in query
        // order is returned.
        if (list.size() <= 0) {
            CleaningBean cleaningBean = new CleaningBean();

            cleaningBean.setOutCount(0+"");
            cleaningBean.setInCount(0+"");
            cleaningBean.setCleanCount(0+"");

            cleaningBean.setTime(System.currentTimeMillis());
            cleaningBeanDao.insert(cleaningBean);
            return cleaningBean;
        } else {
            return list.get(0);
        }


    }

    public static long tomorrowDateStr(int i) {
        // Shifts today by i days, then formats to yyyy-MM-dd and parses back to drop the time of
        // day. For example, i = 1 gives tomorrow's local midnight in milliseconds, and a negative
        // i goes back.
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, i);
        date = calendar.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String format1 = format.format(date);

        Date parse = null;
        try {
            parse = format.parse(format1);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return parse.getTime();
    }

}
