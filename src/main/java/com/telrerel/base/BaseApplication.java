/*
 * Application that keeps itself in a static field and owns the single DaoSession, so code without
 * a Context can reach both once onCreate has run.
 */
package com.telrerel.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dalberio.serialport.SerialPortDevice;
import com.dalberio.serialport.SerialPortManager;
import com.orhanobut.hawk.Hawk;
import com.telrerel.db.DaoMaster;
import com.telrerel.db.DaoSession;
import com.telrerel.model.Global;
import com.telrerel.model.Heartbeat;
import com.telrerel.service.MyService;
import com.telrerel.utils.FileUtil;
import com.telrerel.utils.LanguageUtils;
import com.telrerel.utils.SharedPreferencesUtils;

/**
 * 应用入口：先初始化 Hawk（MyService 等类加载时就读它），再打开数据库、按设置页保存的值
 * 填好串口和清洗次数、应用保存的语言、打开串口，最后以 first=4 启动 MyService。
 */
public class BaseApplication extends Application {
    private static BaseApplication instances;
    private DaoSession mDaoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so anything called later in onCreate can already use getContext.
        instances = this;
        Hawk.init(this).build();
        // getWritableDb opens the database synchronously; on first open, the OpenHelper creates
        // both tables.
        mDaoSession = new DaoMaster(new DaoMaster.OpenHelper(this, "telrerel.db").getWritableDb()).newSession();

        // 设置页保存的串口号，如 "4" 对应 /dev/ttyS4
        Global.dev = "/dev/ttyS" + Hawk.get("serialnumber", "4");
        // Defaults to 10 when the settings page has never saved a value.
        Global.cleanCount = Hawk.get("cleancount", 10);
        // 首页和广告屏的请求、设备编号都用它，不能等到进入管理页才取
        Heartbeat.deviceId = FileUtil.getDeviceId();
        // The language defaults to "ch" when none is saved.
        LanguageUtils.set((String) SharedPreferencesUtils.getParam("language_type", "ch"));

        // Must follow the Global.dev assignment, since the port path is read from it; the baud
        // rate is passed as text.
        SerialPortManager.getInstance().open(new SerialPortDevice(Global.dev, "9600"));

        // first=4：读取参数并检查心跳
        Intent intent = new Intent(this, MyService.class);
        intent.putExtra("first", 4);
        startService(intent);
    }

    public static Context getContext() {
        // Null until onCreate has run.
        return instances;
    }

    public static BaseApplication getInstances() {
        return instances;
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }
}
