/*
 * Tests the console's home page. Its stall tiles can be dragged and their places saved, and a
 * tap-and-confirm on a tile queues that stall in MyService, reports it to the server and writes
 * the stall to the PLC. Each test starts with three stalls, an empty queue, no saved places, and
 * PLC word D120 and bit M8 cleared, and then opens the home page through the navigation menu. The
 * second test walks the rule that lastTimeClean, "lasttime" and "nexttime" apply, then the
 * paid-date and remaining-count checks.
 */
package com.telrerel.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.orhanobut.hawk.Hawk;
import com.telrerel.R;
import com.telrerel.TestSupport;
import com.telrerel.model.Heartbeat;
import com.telrerel.service.MyService;
import com.telrerel.ui.activity.HomeActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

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
public class HomepageFragmentTest {
    private ActivityController<HomeActivity> home;
    private ServiceController<MyService> service;
    private final PlcStandIn plc = TestSupport.plc();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // TOTAL_SUM of 3 gives three tiles, which the last line of setUp checks.
        MyService.TOTAL_SUM = 3;
        MyService.isCleanOK = false;
        MyService.sCleaningLocationList.clear();
        // lastTimeClean is static and survives between tests, so it is reset before each one.
        HomepageFragment.lastTimeClean = -1;
        Hawk.delete("location");
        plc.setWord("D120", 0);
        plc.setBit("M8", false);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        page(R.id.home);
        assertEquals(3, ((ViewGroup) home.get().findViewById(R.id.cv_custom)).getChildCount());
    }

    @After
    public void tearDown() {
        if (home != null) home.pause().stop().destroy();
        if (service != null) TestSupport.stopMyService(service);
        MyService.sCleaningLocationList.clear();
        // "lasttime" and "nexttime" are removed so the rule set in one test cannot refuse cleans
        // in another.
        Hawk.delete("lasttime");
        Hawk.delete("nexttime");
    }

    private void page(int item) {
        NavigationView nav = home.get().findViewById(R.id.bnv_main_navigationbar);
        // Flag 0 acts as a plain tap on the item; idle() lets the page switch and layout finish.
        nav.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View tile(int stall) {
        // Tiles are looked up by the resource ids cv_0, cv_1 and so on, so stall n is cv_(n-1).
        return home.get().findViewById(R.id.cv_custom).findViewById(
                home.get().getResources().getIdentifier("cv_" + (stall - 1), "id", "com.telrerel"));
    }

    private void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drag(View tile, int dx, int dy) {
        touch(tile, MotionEvent.ACTION_DOWN, 20, 20);
        touch(tile, MotionEvent.ACTION_MOVE, 20 + dx, 20 + dy);
        // UP is sent back at the start point, so the tile's place comes from the MOVE.
        touch(tile, MotionEvent.ACTION_UP, 20, 20);
    }

    /** Taps a stall and confirms its dialog, minding the app's click limits (1 s, then 500 ms). */
    private void clean(int stall) {
        // The 1 s wait clears the tap limit before the tile is touched; the 600 ms wait below
        // clears the 500 ms limit before confirm.
        TestSupport.idle(1000);
        touch(tile(stall), MotionEvent.ACTION_DOWN, 20, 20);
        touch(tile(stall), MotionEvent.ACTION_UP, 20, 20);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        TestSupport.idle(600);
        d.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void draggedTileKeepsItsPlaceAndAConfirmedStallIsCleaned() throws Exception {
        TestSupport.setPaid();
        service = Robolectric.buildService(MyService.class).create();

        // Every tile keeps its full size wherever it is laid out.
        assertEquals(tile(1).getWidth(), tile(3).getWidth());
        assertEquals(tile(1).getHeight(), tile(3).getHeight());
        // Dragged twice: the second place is the one kept.
        View tile = tile(2);
        drag(tile, 300, 200);
        drag(tile, 100, 50);
        float x = tile.getX(), y = tile.getY();
        home.get().findViewById(R.id.tv_commit).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        Map<String, List<Float>> saved = Hawk.get("location");
        // The saved x is parsed from its string form, so the check holds whatever number type Hawk
        // hands back.
        assertEquals(x, Float.parseFloat(String.valueOf(saved.get("1").get(0))), 0.01);
        // Switching to another page and back rebuilds the home page from the saved places.
        page(R.id.material);
        page(R.id.home);
        // The saved place is set before layout, which then puts tile i at (i, i): 1 px off here.
        assertEquals(x + 1, tile(2).getX(), 0.01);
        assertEquals(y + 1, tile(2).getY(), 0.01);

        // The tile has moved, and the tap is sent to it where it now sits.
        clean(2);
        assertTrue(TestSupport.waitFor(5000, () -> !MyService.sCleaningLocationList.isEmpty()));
        assertEquals(Arrays.asList(2), MyService.sCleaningLocationList);
        JsonObject report = ManagementServer.state().getAsJsonObject(Heartbeat.deviceId)
                .getAsJsonArray("cleanReports").get(0).getAsJsonObject();
        // type "1" here, whereas the clean-all in HomeActivityPowerTest reports "0".
        assertEquals("1", report.get("type").getAsString());
        // The stall number 2 must reach PLC word D120, and bit M8 must be set.
        assertTrue(TestSupport.waitFor(5000, () -> plc.getWord("D120") == 2 && plc.getBit("M8")));
    }

    /**
     * After a clean of a stall listed in "lasttime", a stall listed in "nexttime" needs a reset
     * first; an allowed stall then goes by paid date, else by remaining count, else is refused.
     */
    @Test
    public void lastNextRuleThenExpiryDecideTheClean() throws Exception {
        Hawk.put("lasttime", "12");
        Hawk.put("nexttime", "3");
        // The last clean was stall 1, which is listed in "lasttime" ("12"), and stall 3 is listed
        // in "nexttime" ("3"), so cleaning 3 is refused.
        HomepageFragment.lastTimeClean = 1;
        clean(3);
        assertEquals("需要再一次开机复位才能清洗其他厕所，因为轨迹不同。", ShadowToast.getTextOfLatestToast());

        // As the stand-in server leaves it: no paid date, nothing remaining.
        Hawk.delete("overdueDate");
        Hawk.put("remaining", "0");
        // Stall 2 is not in "nexttime", so it passes the rule and reaches the expiry check, which
        // refuses it with nothing remaining.
        clean(2);
        assertTrue(TestSupport.waitFor(5000, () -> "已过期，请充值后使用哦。".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(MyService.sCleaningLocationList.isEmpty());

        // A paid date a day in the past, so the clean goes by count: remaining drops from 1 to 0.
        Hawk.put("overdueDate", System.currentTimeMillis() - 24 * 3600 * 1000L);
        Hawk.put("remaining", "1");
        clean(2);
        assertTrue(TestSupport.waitFor(5000, () -> !MyService.sCleaningLocationList.isEmpty()));
        assertEquals("0", Hawk.get("remaining"));
        assertEquals(Arrays.asList(2), MyService.sCleaningLocationList);

        // An empty "nexttime" refuses nothing.
        Hawk.put("nexttime", "");
        Hawk.put("remaining", "1");
        // With "nexttime" empty and 1 remaining, stall 3 passes and is queued after 2.
        clean(3);
        assertTrue(TestSupport.waitFor(5000, () -> MyService.sCleaningLocationList.size() == 2));
        assertEquals(Arrays.asList(2, 3), MyService.sCleaningLocationList);

        // Nor does an empty "lasttime".
        Hawk.put("lasttime", "");
        Hawk.put("remaining", "1");
        // Stall 1 is added too; only its presence in the queue is checked.
        clean(1);
        assertTrue(TestSupport.waitFor(5000, () -> MyService.sCleaningLocationList.contains(1)));
    }
}
