/*
 * Drives MyService under Robolectric against the simulated PLC from TestSupport and the local
 * management server. Tests assert stall state changes, the cleaning queue, the D120/M8 writes that
 * start a stall's cleaning, the daily counts, alarms, heartbeats and the expiry check. setUp
 * clears the sensor bits and queue statics and inserts today's CleaningBean row. Each test then
 * calls start, which builds the service with first=4 and only afterwards registers this class on
 * EventBus, so onPlc collects acknowledgements from then on. Timed steps are reached by polling
 * with TestSupport.waitFor, by advancing the main looper's clock through later, or by moving a
 * stall's recorded timestamps back instead of waiting.
 */
package com.telrerel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalberio.serialport.frame.ResponseFrame;
import com.dalberio.serialport.message.Message;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.orhanobut.hawk.Hawk;
import com.telrerel.R;
import com.telrerel.TestSupport;
import com.telrerel.base.BaseApplication;
import com.telrerel.db.CleaningBeanDao;
import com.telrerel.db.WarringBeanDao;
import com.telrerel.model.Global;
import com.telrerel.model.Heartbeat;
import com.telrerel.model.HoleInformation;
import com.telrerel.model.domain.CleaningBean;
import com.telrerel.utils.SharedPreferencesUtils;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import plc.PlcStandIn;
import server.ManagementServer;

/**
 * Jobs 18 to 20: MyService started as BaseApplication starts it (first=4), on the PLC stand-in and
 * the stand-in server. D2 starts at 2, a running state none of 0/1/5/7 acts on.
 */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
    /**
     * The same PLC object TestSupport hands out; the static d2 helper reaches it through
     * TestSupport.plc() instead of this field.
     */
    private final PlcStandIn plc = TestSupport.plc();
    /**
     * onPlc runs on whatever thread posts the message, so this list is written from one thread and
     * read from the test thread; copy-on-write keeps both sides consistent.
     */
    private final List<String> acks = new CopyOnWriteArrayList<>();
    private ServiceController<MyService> service;
    /**
     * today() reads the first row of this table, which relies on setUp's single insert being the
     * only row.
     */
    private CleaningBeanDao cleanings;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Every bit the tests touch starts cleared, so no stall presence, body sensor, cleaning
        // start or alarm is seen before a test sets it.
        for (String bit : "X12 X13 X20 X21 M3 M8 M10 M600".split(" ")) {
            plc.setBit(bit, false);
        }
        plc.setWord("D2", 2);
        // D120 0 means no stall number has been written, which is what cleaned() and the "queued
        // only" checks compare against.
        plc.setWord("D120", 0);
        MyService.TOTAL_SUM = 2;
        // These static fields are shared with the service, so each test empties the queue and
        // clears both flags before starting it; isLate false lets start(true) see the expiry check
        // turn it on.
        MyService.sCleaningLocationList.clear();
        MyService.isCleanOK = false;
        MyService.isLate = false;
        // today's row, as the home screen makes it
        cleanings = BaseApplication.getInstances().getDaoSession().getCleaningBeanDao();
        // A row stamped now with all counts at "0"; the tests assert its counts as strings after
        // the service updates them.
        CleaningBean today = new CleaningBean();
        today.setTime(System.currentTimeMillis());
        today.setCleanCount("0");
        today.setInCount("0");
        today.setOutCount("0");
        cleanings.insert(today);
    }

    @After
    public void tearDown() {
        // Unregistered first, so no further acks are collected while the service is being stopped.
        EventBus.getDefault().unregister(this);
        if (service != null) {
            TestSupport.stopMyService(service);
        }
    }

    /**
     * Only ack messages are kept, by name; response and other types are ignored.
     */
    @Subscribe
    public void onPlc(Message m) {
        if (m.getType() == Message.Type.ack) {
            acks.add(m.getName());
        }
    }

    /**
     * With paid set, the call returns only after isLate has turned true, so stall watching is
     * already allowed when the test begins.
     */
    private MyService start(boolean paid) throws Exception {
        if (paid) {
            TestSupport.setPaid();
        }
        Intent intent = new Intent(BaseApplication.getContext(), MyService.class).putExtra("first", 4);
        // create() then startCommand(0, 1) runs onCreate and onStartCommand on the test thread,
        // with start id 1.
        service = Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1);
        // Registered after the service has started, so acks posted during startup are not
        // collected.
        EventBus.getDefault().register(this);
        if (paid) {
            assertTrue("expiry check", TestSupport.waitFor(5000, () -> MyService.isLate));
        }
        return service.get();
    }

    /** D2 set on the PLC, and a read of it handed to MyService at once, as the read thread posts it. */
    private static void d2(int value) {
        // The PLC word is set as well, so a direct read of D2 agrees with the frame posted below.
        TestSupport.plc().setWord("D2", value);
        // The value as two hex digits followed by "00": 5 gives "0500", 7 gives "0700".
        byte[] data = String.format("%02X00", value).getBytes(StandardCharsets.US_ASCII);
        ResponseFrame frame = new ResponseFrame();
        frame.setData(data);
        // The original sum is set to the sum computed from the data, so the frame's sum matches
        // its contents.
        frame.setOriSum(frame.getSum());
        frame.setData(data);
        EventBus.getDefault().post(new Message(frame, Message.Type.response, 1002, "D2"));
    }

    /** Waits while the main looper's clock runs ahead over MyService's 2 s and 6 s delays. */
    private static boolean later(Callable<Boolean> condition) throws Exception {
        // Each poll advances the main looper by 1 s, so a 6 s delay elapses after about six polls,
        // however long they take in real time.
        return TestSupport.waitFor(10000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.call();
        });
    }

    private CleaningBean today() {
        // get(0) is the row setUp inserted.
        return cleanings.loadAll().get(0);
    }

    private static HoleInformation stall(int number) {
        // Stall numbers are 1-based: stall 1 is element 0.
        return MyService.sHoleInformationList.get(number - 1);
    }

    /** Stalls left and queued (state 2). */
    private static void queue(Integer... stalls) {
        for (Integer s : stalls) {
            stall(s).setState(2);
            // Duplicates are kept: queue(1, 2, 1) puts stall 1 in the list twice.
            MyService.sCleaningLocationList.add(s);
        }
    }

    private boolean cleaned(int stall) {
        // A stall counts as cleaned only when its number is in D120 and M8 is set; clearClean
        // resets both so the next stall's start can be told apart.
        return plc.getWord("D120") == stall && plc.getBit("M8");
    }

    private void clearClean() {
        plc.setWord("D120", 0);
        plc.setBit("M8", false);
    }

    @Test
    public void stallInFor10sAndLeftFor5sIsQueuedAndCleanedWhenTheCycleStarts() throws Exception {
        start(true);
        // D2 0 from here on means the stall is only queued when it is left, not cleaned at once.
        plc.setWord("D2", 0);
        plc.setBit("X12", true);
        // State 3 comes only after 10 s of presence, hence the 15 s real-time wait.
        assertTrue("in for 10 s", TestSupport.waitFor(15000, () -> stall(1).getState() == 3));
        plc.setBit("X12", false);
        assertTrue("left for 5 s", TestSupport.waitFor(10000, () -> MyService.sCleaningLocationList.contains(1)));
        assertEquals("D2 0: queued only", 0, plc.getWord("D120"));
        // Written straight to the PLC, not posted through d2, so the service has to read D2
        // itself; later then runs the looper over the 6 s delay.
        plc.setWord("D2", 1);
        assertTrue("cleaned 6 s after D2 1", later(() -> cleaned(1)));
        // One visit in, one visit out and one cleaning are recorded on today's row.
        CleaningBean today = today();
        assertEquals("1", today.getInCount());
        assertEquals("1", today.getOutCount());
        assertEquals("1", today.getCleanCount());
    }

    @Test
    public void stallStatesCountVisitsAndQueueLeavers() throws Exception {
        // switches saved for one stall, with two now: both stalls are watched
        Hawk.put("isselectcheckbox", new boolean[]{true});
        start(true);
        plc.setBit("X12", true);
        plc.setBit("X13", true);
        // State 1 follows shortly after a stall's sensor turns on.
        assertTrue(TestSupport.waitFor(3000, () -> stall(1).getState() == 1 && stall(2).getState() == 1));
        // stall 1 left within 10 s: neither counted nor queued; stall 2 in for over 10 s: counted in
        plc.setBit("X12", false);
        // Moving the entry time back 11 s makes stall 2 look present for over 10 s without
        // waiting; stall 1, left at once, drops to state 2 uncounted.
        stall(2).setTimeDuration(stall(2).getTimeDuration() - 11000);
        assertTrue(TestSupport.waitFor(3000, () -> stall(1).getState() == 2 && stall(2).getState() == 3));
        // left over 5 s ago while its body sensor (X21) still sees someone: it waits
        plc.setBit("X21", true);
        plc.setBit("X13", false);
        assertTrue(TestSupport.waitFor(3000, () -> stall(2).getState() == 4));
        // Leave time moved back 6 s, past the 5 s limit; with X21 still set, stall 2 stays in
        // state 4 through the 1.5 s idle.
        stall(2).setOutTimeDuration(stall(2).getOutTimeDuration() - 6000);
        TestSupport.idle(1500);
        assertEquals(4, stall(2).getState());
        // body sensor off, no cycle waiting (D2 2): cleaned at once
        plc.setBit("X21", false);
        assertTrue(TestSupport.waitFor(3000, () -> cleaned(2)));
        clearClean();
        // stall 1 left over 5 s ago while stall 2 is cleaning: queued behind it
        stall(1).setState(4);
        stall(1).setOutTimeDuration(System.currentTimeMillis() - 6000);
        assertTrue(TestSupport.waitFor(3000, () -> MyService.sCleaningLocationList.equals(Arrays.asList(2, 1))));
        assertEquals(2, stall(1).getState());
        // D120 stays 0: clearClean reset it and stall 1 only waits.
        assertEquals(0, plc.getWord("D120"));
        // Out counts both stalls; in and clean count only stall 2, as stall 1 left within 10 s.
        CleaningBean today = today();
        assertEquals("1", today.getInCount());
        assertEquals("2", today.getOutCount());
        assertEquals("1", today.getCleanCount());
    }

    @Test
    public void stallStillSensedAtItsTurnIsDroppedAndQueuedAgainWhenFree() throws Exception {
        start(true);
        // X21 is on before queueing, so stall 2's body sensor reads "1".
        plc.setBit("X21", true);
        queue(2);
        assertTrue(TestSupport.waitFor(3000, () -> "1".equals(stall(2).getBodySensor())));
        // D2 0 then 1, posted as reads, starts a cycle with stall 2 at the head.
        d2(0);
        d2(1);
        // Still sensed at its turn, stall 2 is removed from the queue instead of cleaned.
        assertTrue(later(() -> MyService.sCleaningLocationList.isEmpty()));
        plc.setBit("X21", false);
        // Once X21 drops, stall 2 is queued again but not cleaned.
        assertTrue(TestSupport.waitFor(3000, () -> MyService.sCleaningLocationList.equals(Arrays.asList(2))));
        assertEquals("no stall finished yet: queued only", 0, plc.getWord("D120"));
    }

    @Test
    public void cycleEndStartsTheNextStallUntilTheCleanCountLimitResets() throws Exception {
        start(true);
        Hawk.put("nexttime", ""); // an empty rule resets nothing
        // A limit of 2 cleanings stops the third queued entry from starting.
        Global.cleanCount = 2;
        queue(1, 2, 1);
        d2(0);
        d2(1);
        assertTrue(later(() -> cleaned(1)));
        clearClean();
        d2(5); // the head stall is free: its cleaning goes on
        assertEquals(Arrays.asList(1, 2, 1), MyService.sCleaningLocationList);
        // D2 7 ends stall 1's cleaning: the head entry is removed and stall 2 is started.
        d2(7);
        assertTrue(later(() -> cleaned(2)));
        assertEquals(Arrays.asList(2, 1), MyService.sCleaningLocationList);
        clearClean();
        d2(5);
        d2(7);
        // After two cleanings M3 is set, D120 stays 0 and the last stall 1 stays queued; today's
        // clean count is 2.
        assertTrue("limit reached: M3", later(() -> plc.getBit("M3")));
        assertEquals(Arrays.asList(1), MyService.sCleaningLocationList);
        assertEquals(0, plc.getWord("D120"));
        assertEquals("2", today().getCleanCount());
    }

    @Test
    public void lastNextRuleResetsAndAnOccupiedStallStopsTheCycle() throws Exception {
        start(true);
        // Rule "2": stall 2 is in the next rule, so after stall 1's cleaning the cycle resets with
        // M3 while stall 2 stays queued.
        Hawk.put("nexttime", "2");
        queue(1, 2);
        d2(0);
        d2(1);
        assertTrue(later(() -> cleaned(1)));
        clearClean();
        d2(5);
        d2(7);
        assertTrue("1 in lasttime, 2 in nexttime: M3", later(() -> plc.getBit("M3")));
        assertEquals(Arrays.asList(2), MyService.sCleaningLocationList);
        assertEquals(0, plc.getWord("D120"));
        // someone walks into stall 2 before its cycle: D2 5 stops it
        plc.setBit("M3", false);
        plc.setBit("X13", true);
        assertTrue(TestSupport.waitFor(3000, () -> stall(2).getState() == 1));
        // acks cleared, so only the acks that follow the stopping D2 5 are compared.
        acks.clear();
        d2(5);
        assertTrue(later(() -> acks.contains("MMM3")));
        // Exactly these three acks, in this order; after them M3 is set, M10 is clear and the
        // queue is empty.
        assertEquals(Arrays.asList("MM10", "RM10", "MMM3"), acks);
        assertTrue(plc.getBit("M3"));
        assertFalse(plc.getBit("M10"));
        assertTrue(MyService.sCleaningLocationList.isEmpty());
    }

    @Test
    public void alarmBitRaisesTheDialogAndIsStoredAndSentOncePerRaise() throws Exception {
        start(false);
        WarringBeanDao stored = BaseApplication.getInstances().getDaoSession().getWarringBeanDao();
        // Alarms already stored on the server are counted, so only the ones raised here are
        // compared.
        int sent = alarms().size();
        plc.setBit("M600", true);
        // the sandbox's first dialog takes seconds to build
        assertTrue(TestSupport.waitFor(15000, () -> alarms().size() == sent + 1));
        String text = BaseApplication.getContext().getString(R.string.warring_forward_obstaclesM600);
        assertEquals(text, alarms().get(sent).getAsJsonObject().get("alarmContent").getAsString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // 2.5 s more with M600 still set adds no second alarm: one report and one stored row per
        // raise.
        TestSupport.idle(2500);
        assertEquals(sent + 1, alarms().size());
        assertEquals(1, stored.count());
        assertEquals(text, stored.loadAll().get(0).getThingError());
        // Dropping the bit closes the dialog; setting it again is a new raise, sent and stored a
        // second time.
        plc.setBit("M600", false);
        assertTrue(TestSupport.waitFor(5000, () -> !ShadowDialog.getLatestDialog().isShowing()));
        plc.setBit("M600", true);
        assertTrue(TestSupport.waitFor(5000, () -> alarms().size() == sent + 2));
        assertEquals(2, stored.count());
    }

    private static JsonArray alarms() {
        JsonObject device = ManagementServer.state().getAsJsonObject(Heartbeat.deviceId);
        // An empty array when the server has no entry or no alarms for this device, so size()
        // works before the first report.
        return device != null && device.has("alarms") ? device.getAsJsonArray("alarms") : new JsonArray();
    }

    @Test
    public void heartbeatCarriesTheSensorValuesWhileASystemIdIsSaved() throws Exception {
        // A saved system id is what lets the heartbeat go out; it is sent as managerId.
        SharedPreferencesUtils.setParam("system_Id", "M1");
        // A value that differs between runs, so the wait can tell this heartbeat from an older one
        // on the server.
        Heartbeat.cabinetTm = String.valueOf(System.currentTimeMillis() % 1000);
        Heartbeat.cabinetHd = "45";
        Heartbeat.odorConcentration = 7;
        // net_type 1 is expected back as netWorkingMode "wifi".
        Hawk.put("net_type", 1);
        start(false);
        assertTrue(TestSupport.waitFor(5000, () -> {
            JsonObject device = ManagementServer.state().getAsJsonObject(Heartbeat.deviceId);
            return device != null && device.has("heart")
                    && Heartbeat.cabinetTm.equals(device.getAsJsonObject("heart").get("cabinetTm").getAsString());
        }));
        JsonObject heart = ManagementServer.state().getAsJsonObject(Heartbeat.deviceId).getAsJsonObject("heart");
        assertEquals("M1", heart.get("managerId").getAsString());
        assertEquals("45", heart.get("cabinetHd").getAsString());
        assertEquals(7, heart.get("odorConcentration").getAsInt());
        assertEquals("wifi", heart.get("netWorkingMode").getAsString());
    }

    @Test
    public void heartbeatRestartsAloneParametersReportAndDestroyStopsTheTimers() throws Exception {
        SharedPreferencesUtils.setParam("system_Id", "M1");
        MyService s = start(false);
        // Read by reflection before the second start, to check afterwards that the restart
        // cancelled it.
        TimerTask beat = ReflectionHelpers.getField(s, "taskHeartbeat");
        service.startCommand(0, 2);
        // cancel() returns false when the task is already cancelled, so false shows the restart
        // stopped the earlier heartbeat.
        assertFalse("the earlier heartbeat is cancelled", beat.cancel());
        // Called directly; the parameter report must then reach the server with a params entry
        // containing D431.
        s.getDataSuccess();
        assertTrue(TestSupport.waitFor(5000, () -> {
            JsonObject device = ManagementServer.state().getAsJsonObject(Heartbeat.deviceId);
            return device != null && device.has("params") && device.get("params").toString().contains("D431");
        }));
        TimerTask refresh = ReflectionHelpers.getField(s, "timerTaskGetTime");
        beat = ReflectionHelpers.getField(s, "taskHeartbeat");
        // Both tasks are read after the parameter report, so it is destroy's cancellation that the
        // two false results show.
        service.destroy();
        assertFalse(refresh.cancel());
        assertFalse(beat.cancel());
    }

    @Test
    public void expiryCheckAllowsStallWatchingByDateOrRemainingCountOnly() throws Exception {
        // Set true so the wait can see the expiry check clear it for an unpaid device.
        MyService.isLate = true;
        MyService s = start(false);
        assertTrue("unpaid", TestSupport.waitFor(5000, () -> !MyService.isLate));
        // While isLate is false, presence is not acted on: the expiry toast shows and stall 1
        // keeps state 2.
        plc.setBit("X12", true);
        assertTrue(TestSupport.waitFor(3000, () -> "设备已过期，请充值后使用".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, stall(1).getState());
        // the 2-minute check again, with cleanings left to use
        TimerTask check = ReflectionHelpers.getField(s, "taskLate");
        Hawk.put("remaining", "2");
        // Calling run directly repeats the check at once; with remaining "2" it sets isLate again
        // and stall 1 reaches state 1.
        check.run();
        assertTrue(TestSupport.waitFor(5000, () -> MyService.isLate));
        assertTrue(TestSupport.waitFor(3000, () -> stall(1).getState() == 1));
        // The remaining count is unchanged by the check.
        assertEquals("2", Hawk.get("remaining"));
        // no answer from the server
        TestSupport.unreachable(s);
        // With no answer the check turns isLate back off.
        check.run();
        assertTrue(TestSupport.waitFor(5000, () -> !MyService.isLate));
    }
}
