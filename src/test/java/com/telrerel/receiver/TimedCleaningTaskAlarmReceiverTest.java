package com.telrerel.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.google.gson.JsonObject;
import com.orhanobut.hawk.Hawk;
import com.telrerel.TestSupport;
import com.telrerel.model.Heartbeat;
import com.telrerel.service.MyService;
import com.telrerel.utils.AlarmManagerUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import plc.PlcStandIn;
import server.ManagementServer;

/** A timed-cleaning alarm rings; expiry check, clean report, then the selected stalls are queued. */
@RunWith(RobolectricTestRunner.class)
public class TimedCleaningTaskAlarmReceiverTest {
    /**
     * Kept so tearDown can stop MyService's timers, the parameter reads and the M3 writer, which
     * would otherwise keep talking to the PLC and server.
     */
    private ServiceController<MyService> myService;
    private ShadowAlarmManager alarms;
    /**
     * Clean reports the server already held when the test began; the server runs once for all
     * tests, so its counts carry over.
     */
    private int reportsBefore;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // MyService keeps its flag and queue in static fields, so they are reset here; TOTAL_SUM 2
        // gives two stalls, matching the two-entry selection below.
        MyService.isCleanOK = false;
        MyService.TOTAL_SUM = 2;
        MyService.sCleaningLocationList.clear();
        myService = Robolectric.buildService(MyService.class).create();
        Context app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Only the second entry is true, so a timed clean should queue just stall 2, shown as
        // "[2]".
        Hawk.put("isselectcheckbox", new boolean[]{false, true});
        // Cleared so the later wait on M3 proves that this alarm set it.
        TestSupport.plc().setBit("M3", false);
        AlarmManagerUtil.setAlarm(app, 1, 8, 0, 0, 0, 0, "闹钟响了26");
        // Zeroed first so reports() returns the raw server count, which then becomes the baseline;
        // with 3 reports stored already, one new report makes reports() return 1.
        reportsBefore = 0;
        reportsBefore = reports();
    }

    @After
    public void tearDown() {
        TestSupport.stopMyService(myService);
        MyService.sCleaningLocationList.clear();
        Hawk.delete("isselectcheckbox");
    }

    @Test
    public void alarmChecksExpiryReportsAndQueuesSelectedStalls() throws Exception {
        // An overdue date a day ahead, so the expiry check lets the clean go on.
        TestSupport.setPaid();
        PlcStandIn plc = TestSupport.plc();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // The queue is filled on the app's own threads, so the test polls instead of checking
        // once.
        assertTrue(TestSupport.waitFor(5000, () -> "[2]".equals(MyService.sCleaningLocationList.toString())));
        assertTrue(TestSupport.waitFor(5000, () -> plc.getBit("M3")));
        assertEquals(1, reports());
        // a daily alarm sets itself again a day after it rang
        assertEquals(System.currentTimeMillis() + 24 * 3600 * 1000L, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 60000);
    }

    /** Expired by date: nothing is cleaned until a clean count is bought; each timed clean spends one. */
    @Test
    public void expiredDeviceCleansOnlyOnItsRemainingCount() throws Exception {
        // Overdue by one second with no clean count left, so the alarm must do nothing.
        Hawk.put("overdueDate", System.currentTimeMillis() - 1000);
        Hawk.put("remaining", "0");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Nothing is expected to happen, so there is no condition to wait for; a fixed idle gives
        // the app time to act if it would.
        TestSupport.idle(1500);
        assertEquals(0, reports());
        assertTrue(MyService.sCleaningLocationList.isEmpty());

        // One bought clean: the next alarm should report and queue, and spend it, leaving "0".
        Hawk.put("remaining", "1");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        assertTrue(TestSupport.waitFor(5000, () -> reports() == 1));
        assertTrue(TestSupport.waitFor(5000, () -> "[2]".equals(MyService.sCleaningLocationList.toString())));
        assertEquals("0", Hawk.get("remaining"));
    }

    private int reports() {
        // Returns 0 when the device or its cleanReports array is absent; otherwise the array size
        // minus the baseline taken in setUp.
        JsonObject dev = ManagementServer.state().getAsJsonObject(Heartbeat.deviceId);
        return dev == null || !dev.has("cleanReports") ? 0 : dev.getAsJsonArray("cleanReports").size() - reportsBefore;
    }
}
