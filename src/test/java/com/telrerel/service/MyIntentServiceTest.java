package com.telrerel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.igexin.sdk.message.GTTransmitMessage;
import com.orhanobut.hawk.Hawk;
import com.telrerel.TestSupport;
import com.telrerel.model.Global;
import com.telrerel.model.Heartbeat;
import com.telrerel.model.message.ApiMessageEvent;
import com.telrerel.utils.GeTuiUtil;
import com.telrerel.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import plc.PlcStandIn;
import server.ManagementServer;

/** Push commands from the stand-in server through the push client to MyIntentService and on. */
@RunWith(RobolectricTestRunner.class)
public class MyIntentServiceTest {
    private ServiceController<MyService> myService;
    private ServiceController<MyPushService> push;
    private ServiceController<MyIntentService> intentService;
    /**
     * Raised on each delivery so every startCommand gets a new start id.
     */
    private int startId;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        MyService.isCleanOK = false;
        MyService.sCleaningLocationList.clear();
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void on(ApiMessageEvent e) {
        // Array data is joined straight to the name, other data after a space, e.g.
        // "updataParamWrite[D431, 15]" against "updataParamSet M17".
        events.add(e.getName() + (e.getData() instanceof String[] ? Arrays.toString((String[]) e.getData()) : " " + e.getData()));
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Each controller is created only by the tests that need it, so any of them may still be
        // null.
        if (intentService != null) intentService.destroy();
        if (push != null) push.destroy();
        if (myService != null) TestSupport.stopMyService(myService);
        MyService.isCleanOK = false;
        MyService.sCleaningLocationList.clear();
    }


    private static Intent next(Application app, Class<?> c) {
        // Takes started services off the queue until one for class c appears; starts of other
        // services met on the way are dropped.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Runs the main looper until the push connection starts MyIntentService, then hands it the event. */
    private void deliver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] ev = new Intent[1];
        assertTrue(TestSupport.waitFor(10000, () -> {
            // idleFor also moves the looper clock on by 100 ms, so posts delayed by the push
            // client become due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (ev[0] = next(app, MyIntentService.class)) != null;
        }));
        // The first delivery builds the service; later ones reuse it with the new intent, keeping
        // its state between commands.
        if (intentService == null) {
            intentService = Robolectric.buildService(MyIntentService.class, ev[0]).create();
        } else {
            intentService.withIntent(ev[0]);
        }
        intentService.startCommand(0, ++startId);
    }

    private static String payload(String kind, String data) {
        JsonObject o = new JsonObject();
        o.addProperty("kind", kind);
        o.addProperty("kind_data", data);
        return o.toString();
    }

    private void push(String kind, String data) throws Exception {
        // Exactly one connected client must receive the payload, which is the push connection this
        // test opened.
        assertEquals(1, ManagementServer.push(payload(kind, data)));
        deliver();
    }

    @Test
    public void pushedCommandsReachThePlcAlarmsAndSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlcStandIn plc = TestSupport.plc();
        MyService.TOTAL_SUM = 2;
        myService = Robolectric.buildService(MyService.class).create();
        // Cleared so the wait below proves that the connection's first event set it.
        Heartbeat.clientId = null;
        Hawk.delete("isselectcheckbox");
        Hawk.put("remaining", "7");
        SharedPreferencesUtils.setParam("CONNECT_STATE", 0);
        // Cleared so each later wait proves the matching command set the bit or word.
        for (String bit : new String[]{"M311", "M3", "M8"}) {
            plc.setBit(bit, false);
        }
        plc.setWord("D426", 0);
        plc.setWord("D120", 0);
        new GeTuiUtil(Robolectric.buildActivity(Activity.class).get()).geTui();
        // GeTuiUtil is expected to start MyPushService twice; both intents are run, in order, on
        // one controller.
        Intent i1 = next(app, MyPushService.class), i2 = next(app, MyPushService.class);
        push = Robolectric.buildService(MyPushService.class, i1).create().startCommand(0, 1).withIntent(i2).startCommand(0, 2);
        deliver();
        assertTrue(TestSupport.waitFor(5000, () -> Heartbeat.clientId != null));

        // "agreed" is expected to move CONNECT_STATE from 0 to 2.
        push("statusType", "\"agreed\"");
        assertTrue(TestSupport.waitFor(5000, () -> SharedPreferencesUtils.getParam("CONNECT_STATE", 0).equals(2)));
        // Two alarm times, checked at the end through alarmTimes.
        push("updateRule", "08:30:00,14:00:00");
        // No stalls are selected (isselectcheckbox was deleted), so with TOTAL_SUM 2 both stalls
        // are queued, "[1, 2]", and M3 is set.
        push("clean", "");
        assertTrue(TestSupport.waitFor(5000, () -> "[1, 2]".equals(MyService.sCleaningLocationList.toString())));
        assertTrue(TestSupport.waitFor(5000, () -> plc.getBit("M3")));
        // MyService takes at most one parameter command a second
        TestSupport.idle(1000);
        // "0" after the colon sets the coil, so M311 goes from false to true.
        push("Param", "M311:0");
        assertTrue(TestSupport.waitFor(5000, () -> plc.getBit("M311")));
        TestSupport.idle(1000);
        push("Param", "D426:100");
        assertTrue(TestSupport.waitFor(5000, () -> plc.getWord("D426") == 100));
        TestSupport.idle(1000);
        // Expected to write 2 to D120 and set M8.
        push("cleanPositionNum", "2");
        assertTrue(TestSupport.waitFor(5000, () -> plc.getWord("D120") == 2 && plc.getBit("M8")));
        // Expected to spend the count, 7 down to "0", and mark a cleaning as running.
        push("paySuccess", "");
        assertTrue(TestSupport.waitFor(5000, () -> "0".equals(Hawk.get("remaining"))));
        assertTrue(MyService.isCleanOK);
        assertEquals("[08:30:00, 14:00:00]", alarmTimes());
    }

    /**
     * Formats each scheduled alarm's trigger as HH:mm:ss in the default time zone and sorts them,
     * so the order the alarms were set does not matter.
     */
    private String alarmTimes() {
        List<String> times = new ArrayList<>();
        Context app = RuntimeEnvironment.getApplication();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            times.add(new SimpleDateFormat("HH:mm:ss").format(new Date(a.getTriggerAtMs())));
        }
        Collections.sort(times);
        return times.toString();
    }

    /** Hands a payload to MyIntentService as the push SDK does and returns the events it posted. */
    private List<String> receive(String kind, String data) {
        // Built lazily, so tests that use receive share one service.
        if (intentService == null) {
            intentService = Robolectric.buildService(MyIntentService.class).create();
        }
        // Cleared so the returned list holds only what this payload posted.
        events.clear();
        Context app = RuntimeEnvironment.getApplication();
        intentService.get().onReceiveMessageData(app, new GTTransmitMessage("a", "1", "1",
                payload(kind, data).getBytes(StandardCharsets.UTF_8), app.getPackageName(), "c"));
        // A copy, so clearing events on the next call leaves the returned list unchanged.
        return new ArrayList<>(events);
    }

    /** Param: "0" sets a coil, anything else resets it; D426..D431 are written; others are ignored. */
    @Test
    public void paramSetsResetsOrWritesByAddress() {
        assertEquals("[updataParamSet M17]", receive("Param", "M17:0").toString());
        // Any value other than "0" resets the coil.
        assertEquals("[updataParamRst M318]", receive("Param", "M318:1").toString());
        assertEquals("[updataParamWrite[D431, 15]]", receive("Param", "D431:15").toString());
        // D79 is outside D426..D431, so nothing is posted.
        assertEquals("[]", receive("Param", "D79:15").toString());
        // Without a colon there is no value, and nothing is posted.
        assertEquals("[]", receive("Param", "M311").toString());
    }

    /** Bad times are skipped but keep their place; a shorter rule cancels the alarms it no longer has. */
    @Test
    public void updateRuleSkipsBadTimesAndCancelsDroppedAlarms() {
        // Reset so the count below reflects this rule alone.
        Global.alarmNumber = 0;
        // "7:61" is not a valid time and gets no alarm, yet it still counts toward alarmNumber,
        // which ends at 3.
        receive("updateRule", "06:00:00,7:61,21:15:00");
        assertEquals("[06:00:00, 21:15:00]", alarmTimes());
        assertEquals(3, Global.alarmNumber);
        // A one-time rule leaves one alarm; the two alarms from the earlier rule are cancelled.
        receive("updateRule", "09:00:00");
        assertEquals("[09:00:00]", alarmTimes());
    }

    /** Commands that need no PLC: rejection, eqeStatus, and "clean" while a cleaning runs. */
    @Test
    public void connectStateAndAllCleanBranches() {
        // Set to 2 first so the reset to 0 by the rejection can be seen.
        SharedPreferencesUtils.setParam("CONNECT_STATE", 2);
        assertEquals("[statusType null]", receive("statusType", "\"rejected\"").toString());
        assertEquals(0, SharedPreferencesUtils.getParam("CONNECT_STATE", -1));
        // "agreed1" posts two events and sets CONNECT_STATE back to 2.
        assertEquals("[statusType1 null, statusType null]", receive("statusType", "\"agreed1\"").toString());
        assertEquals(2, SharedPreferencesUtils.getParam("CONNECT_STATE", -1));
        // eqeStatus "1" posts allcleaning with data 0; "0" posts nothing.
        assertEquals("[allcleaning 0]", receive("eqeStatus", "1").toString());
        assertEquals("[]", receive("eqeStatus", "0").toString());
        // a running cleaning keeps its stall at the head and the selected stalls wait behind it
        MyService.isCleanOK = true;
        Hawk.put("isselectcheckbox", new boolean[]{true, false});
        // The running stall 2 stays at the head and stall 1, the only one selected, goes behind
        // it; the result is "[2, 1]".
        MyService.sCleaningLocationList.addAll(Arrays.asList(2, 2, 1));
        assertEquals("[]", receive("clean", "").toString());
        assertEquals("[2, 1]", MyService.sCleaningLocationList.toString());
        // nothing selected or queued: the reset goes out with no stall at the head
        MyService.isCleanOK = false;
        MyService.sCleaningLocationList.clear();
        Hawk.put("isselectcheckbox", new boolean[]{false, false});
        // Nothing queued, so the event carries null as its data.
        assertEquals("[allcleaning null]", receive("clean", "").toString());
        // a selection saved for two stalls, with three now: every stall is queued
        MyService.TOTAL_SUM = 3;
        // The saved selection has two entries but TOTAL_SUM is 3, so all three stalls are queued
        // and the event carries 1, the new head.
        assertEquals("[allcleaning 1]", receive("clean", "").toString());
        assertEquals("[1, 2, 3]", MyService.sCleaningLocationList.toString());
        // Restored, with the selection deleted, so later tests start from two stalls and no saved
        // choice.
        MyService.TOTAL_SUM = 2;
        Hawk.delete("isselectcheckbox");
    }
}
