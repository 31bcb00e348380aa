/*
 * Brings up the launcher screen HomePageAActivity with PLC bits and words, two days of cleaning
 * records and company details already in place. It then starts MyService and checks what the
 * screen shows and what reaches the management server. Order matters: the activity is resumed
 * first, the service starts once the server has answered unpaid and a payment is set, and the
 * screen becomes visible last. State is shared through MyService's static fields, Hawk, the PLC
 * instance from TestSupport and the server's state. tearDown resets the PLC bit and words this
 * test changes.
 */
package com.telrerel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.orhanobut.hawk.Hawk;
import com.telrerel.R;
import com.telrerel.TestSupport;
import com.telrerel.base.BaseApplication;
import com.telrerel.db.CleaningBeanDao;
import com.telrerel.model.Heartbeat;
import com.telrerel.model.domain.CleaningBean;
import com.telrerel.mvp.homeactivity.HomePageAPresenter;
import com.telrerel.service.MyService;


import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import plc.PlcStandIn;
import server.ManagementServer;

/** The launcher home screen, fed by MyService's stall states, the PLC, the database and the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class HomePageAActivityTest {
    private ActivityController<HomePageAActivity> home;
    private ServiceController<MyService> service;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        MyService.isLate = false;
    }

    @After
    public void tearDown() {
        // The service is stopped before the activity is torn down, and isLate is reset because it
        // is static and would carry into other tests.
        if (service != null) TestSupport.stopMyService(service);
        if (home != null) home.pause().stop().destroy();
        MyService.isLate = false;
        TestSupport.plc().setBit("X12", false);
        for (String d : new String[]{"D169", "D170", "D172", "D403", "D420"}) {
            TestSupport.plc().setWord(d, 0);
        }
    }

    private String text(int id) {
        return ((TextView) home.get().findViewById(id)).getText().toString();
    }

    private String tile(int position) {
        RecyclerView rv = home.get().findViewById(R.id.rv_toilet_state);
        return ((TextView) rv.getLayoutManager().findViewByPosition(position).findViewById(R.id.tv_toiletdiagram2)).getText().toString();
    }

    /**
     * Builds a record for daysFromToday (0 is today, -1 is yesterday), timed one hour after the
     * value tomorrowDateStr gives for that offset, with the counts held as strings.
     */
    private static CleaningBean day(int daysFromToday, String in, String out, String clean) {
        CleaningBean bean = new CleaningBean();
        bean.setTime(HomePageAPresenter.tomorrowDateStr(daysFromToday) + 3600 * 1000L);
        bean.setInCount(in);
        bean.setOutCount(out);
        bean.setCleanCount(clean);
        return bean;
    }

    @Test
    public void homeShowsStallsCountsSensorsAndReportsToServer() throws Exception {
        PlcStandIn plc = TestSupport.plc();
        plc.setBit("X12", true); // stall 1 occupied
        plc.setBit("X13", false); // stall 2 empty
        plc.setWord("D169", 253);
        plc.setWord("D170", 456);
        plc.setWord("D172", 1778);
        plc.setWord("D403", 3);
        plc.setWord("D420", 1778);
        CleaningBeanDao dao = BaseApplication.getInstances().getDaoSession().getCleaningBeanDao();
        // Today's record gives 3 in, 2 out and 1 clean for tv_in, tv_out and tv_washingtime;
        // yesterday's in count of 5 ends tv_yesterday.
        dao.insert(day(0, "3", "2", "1"));
        dao.insert(day(-1, "5", "4", "2"));
        Hawk.put("company", "甲方");
        Hawk.put("waycontacts", "张三");

        // As on the device: the launcher is resumed before the service BaseApplication asked for
        // is created, and laid out after it.
        home = Robolectric.buildActivity(HomePageAActivity.class).create().start().postCreate(null).resume();
        // The server answers unpaid; then a payment comes in (test only), which the service's
        // expiry check reads.
        assertTrue(TestSupport.waitFor(10000, () -> "0".equals(Hawk.get("remaining", null))));
        TestSupport.setPaid();
        // The intent carries "first" = 4, and startCommand(0, 1) delivers it as the first start.
        service = Robolectric.buildService(MyService.class, new Intent().putExtra("first", 4)).create().startCommand(0, 1);
        home.visible();

        // Waits on the user count and the first tile together; tiles can be found by position only
        // after the list has been laid out.
        assertTrue(TestSupport.waitFor(15000, () -> "1".equals(text(R.id.tv_wcuser)) && "有人".equals(tile(0))));
        assertEquals("无人", tile(1));
        // Two stalls, of which one is occupied, so one is empty.
        assertEquals("2", text(R.id.tv_wctoilets));
        assertEquals("1", text(R.id.tv_wcempty));
        String date = text(R.id.tv_date);
        // Year, month and day, then a weekday word and the time to the second; the seconds let the
        // wait below see the clock change.
        assertTrue(date.matches("\\d{4}年\\d\\d月\\d\\d日 .+ \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("3", text(R.id.tv_in));
        assertEquals("2", text(R.id.tv_out));
        assertEquals("1", text(R.id.tv_washingtime));
        assertTrue(text(R.id.tv_yesterday).endsWith("5"));
        assertTrue(TestSupport.waitFor(5000, () -> "100".equals(text(R.id.tv_ammonia))));
        plc.setWord("D172", 0xF90F); // a negative reading shows as 0
        assertTrue(TestSupport.waitFor(5000, () -> "0".equals(text(R.id.tv_ammonia))));
        assertEquals("25°C", text(R.id.tv_temperature));
        assertEquals("45%", text(R.id.tv_humidity));
        // The device number shows only the last six characters of Heartbeat.deviceId.
        assertTrue(text(R.id.tv_equipment_no1).endsWith(Heartbeat.deviceId.substring(Heartbeat.deviceId.length() - 6)));
        assertTrue(text(R.id.tv_company).endsWith("甲方"));
        assertTrue(text(R.id.tv_contacts).endsWith("张三"));

        assertTrue(TestSupport.waitFor(3000, () -> !date.equals(text(R.id.tv_date))));

        String id = Heartbeat.deviceId;
        // Polls for up to 8 s until the service has posted stalls, params and positionNum, with
        // stall 1 reported as occupied.
        assertTrue(TestSupport.waitFor(8000, () -> {
            JsonObject dev = ManagementServer.state().getAsJsonObject(id);
            return dev != null && dev.has("stalls") && dev.has("params") && dev.has("positionNum")
                    && "1".equals(dev.getAsJsonObject("stalls").get("1号").getAsString());
        }));
        JsonObject dev = ManagementServer.state().getAsJsonObject(id);
        assertEquals("0", dev.getAsJsonObject("stalls").get("2号").getAsString());
        // boxes matches the two stalls on screen.
        assertEquals("2", dev.get("boxes").getAsString());
        assertEquals("3", dev.get("positionNum").getAsString());
        // params is an array of address/value pairs; the first is D426 with value 100.
        assertEquals("{\"address\":\"D426\",\"value\":\"100\"}", dev.getAsJsonArray("params").get(0).toString());

        // The drawer's 60 s close timer goes with the screen, so it cannot post after destroy.
        ((DrawerLayout) home.get().findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        // The private timer task is read by its field name, and it exists only once the drawer has
        // opened.
        TimerTask close = ReflectionHelpers.getField(home.get(), "timeSiginTimerTak");
        assertTrue(close != null);
        home.pause().stop().destroy();
        home = null;
        // TimerTask.cancel() returns false if the task was already cancelled, and it cannot have
        // run within 60 s, so false shows that destroy cancelled it.
        assertFalse(close.cancel());
    }
}
