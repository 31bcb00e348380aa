package com.telrerel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.google.gson.JsonObject;
import com.orhanobut.hawk.Hawk;
import com.telrerel.R;
import com.telrerel.TestSupport;
import com.telrerel.model.Heartbeat;
import com.telrerel.service.MyService;
import com.telrerel.utils.SharedPreferencesUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import plc.PlcStandIn;
import server.ManagementServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityPowerTest {
    private ActivityController<HomeActivity> home;
    private ServiceController<MyService> service;
    private final PlcStandIn plc = TestSupport.plc();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        SharedPreferencesUtils.setParam("open_close_facility", 0L);
        HomeActivity.isStartingUp = false;
        MyService.TOTAL_SUM = 2;
        MyService.isCleanOK = false;
        MyService.sCleaningLocationList.clear();
        Hawk.put("isselectcheckbox", new boolean[]{false, true});
        plc.setBit("M3", false);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
    }

    @After
    public void tearDown() {
        if (home != null) home.pause().stop().destroy();
        if (service != null) TestSupport.stopMyService(service);
        MyService.sCleaningLocationList.clear();
        MyService.isLate = false;
        MyService.TOTAL_SUM = 2;
    }

    private void press(int button) {
        home.get().findViewById(R.id.iv_shutown_logo).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(button).performClick();
    }

    /** Powers on and waits for the PLC's ack of M3; then the repeated send has stopped. */
    private void powerOn() throws Exception {
        TestSupport.idle(1000); // the confirm shares the app's 1 s click limit
        ShadowToast.reset();
        press(R.id.btn_confirm);
        assertTrue(TestSupport.waitFor(5000, () -> "开关机成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(plc.getBit("M3"));
        TestSupport.idle(300); // an M3 already queued may still go out
        plc.setBit("M3", false);
        TestSupport.idle(500);
        assertFalse(plc.getBit("M3"));
    }

    @Test
    public void cleanAllNeedsPowerOnThenQueuesTheSelectedStalls() throws Exception {
        TestSupport.setPaid();
        // MyService checks the expiry 1 s after it starts and answers "allcleaning" with M3.
        service = Robolectric.buildService(MyService.class).create();
        assertTrue(TestSupport.waitFor(5000, () -> MyService.isLate));
        press(R.id.btn_allcleaning);
        assertEquals("你好，此操作需要在开机后才能操作", ShadowToast.getTextOfLatestToast());

        powerOn();
        press(R.id.btn_allcleaning);
        assertTrue(TestSupport.waitFor(5000, () -> !MyService.sCleaningLocationList.isEmpty()));
        assertEquals(Arrays.asList(2), MyService.sCleaningLocationList);
        JsonObject report = ManagementServer.state().getAsJsonObject(Heartbeat.deviceId)
                .getAsJsonArray("cleanReports").get(0).getAsJsonObject();
        assertEquals("0", report.get("type").getAsString());
        // MyService takes the "allcleaning" event: a reset (M3) before the round starts.
        assertTrue(TestSupport.waitFor(5000, () -> plc.getBit("M3")));
    }

    @Test
    public void powerOnIsTakenOncePer30Seconds() throws Exception {
        powerOn();
        TestSupport.idle(1000); // so only the 30 s rule can refuse it
        press(R.id.btn_confirm);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("两次开关机操作需间隔30秒以上"));
        TestSupport.idle(300);
        assertFalse(plc.getBit("M3"));

        SharedPreferencesUtils.setParam("open_close_facility", System.currentTimeMillis() - 31000L);
        powerOn();
    }

    /** Clean all after power-on: by paid date (above), else by remaining count (spending one), else refused. */
    @Test
    public void cleanAllGoesByCountWithoutPaidDateElseIsRefused() throws Exception {
        HomeActivity.isStartingUp = true;
        MyService.isLate = true;

        // As the stand-in server leaves it: no paid date, nothing remaining.
        Hawk.delete("overdueDate");
        Hawk.put("remaining", "0");
        press(R.id.btn_allcleaning);
        assertTrue(TestSupport.waitFor(5000, () -> "已过期，请充值后使用哦。".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(MyService.sCleaningLocationList.isEmpty());

        Hawk.put("remaining", "2");
        press(R.id.btn_allcleaning);
        assertTrue(TestSupport.waitFor(5000, () -> !MyService.sCleaningLocationList.isEmpty()));
        assertEquals("1", Hawk.get("remaining"));
        assertEquals(Arrays.asList(2), MyService.sCleaningLocationList);

        // No stall selected and none queued: the reset goes out alone. A selection saved for
        // another stall count is not used: every stall is queued. Nothing fails on the main thread
        // (where a device would crash).
        MyService.sCleaningLocationList.clear();
        Hawk.put("isselectcheckbox", new boolean[]{false, false});
        List<Throwable> failures = new CopyOnWriteArrayList<>();
        RxJavaPlugins.setErrorHandler(failures::add);
        try {
            press(R.id.btn_allcleaning);
            assertTrue(TestSupport.waitFor(5000, () -> "0".equals(Hawk.get("remaining"))));
            TestSupport.idle(500);
            assertTrue(MyService.sCleaningLocationList.isEmpty());
            MyService.TOTAL_SUM = 3;
            Hawk.put("remaining", "1");
            press(R.id.btn_allcleaning);
            assertTrue(TestSupport.waitFor(5000, () -> "0".equals(Hawk.get("remaining"))));
            TestSupport.idle(500);
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
        assertEquals("[]", failures.toString());
        assertEquals(Arrays.asList(1, 2, 3), MyService.sCleaningLocationList);
    }
}
