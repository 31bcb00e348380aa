/*
 * Drives HomeActivity's debug, general-parameter and advanced-parameter pages under Robolectric
 * against the PLC from TestSupport and the local management server. Each test checks that a page
 * shows PLC bits and registers and that its controls write them back. Every test starts the
 * server, zeros the bits and registers it touches, builds the activity and registers for EventBus
 * acks; tearDown unregisters, destroys the activity and zeros the PLC again. Clicks go through
 * click(), which clears earlier acks and resets the click guard. waitFor then polls until the PLC,
 * the ack list and the page's progress dialog all agree.
 */
package com.telrerel.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalberio.serialport.message.Message;
import com.google.gson.JsonObject;
import com.telrerel.R;
import com.telrerel.TestSupport;
import com.telrerel.model.Heartbeat;
import com.telrerel.ui.activity.HomeActivity;
import com.telrerel.utils.PreventSpeedClickUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import plc.PlcStandIn;
import server.ManagementServer;

/** Jobs 10-12: the debug and parameter pages of HomeActivity's menu, on the PLC stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ParameterPagesTest {
    /**
     * Every bit the tests set, including M315, which only a click sets; resetPlc clears exactly
     * these, so a new bit used in a test must be added here or it carries into later tests.
     */
    private static final String[] BITS = {"X1", "X30", "Y2", "M313", "M315", "M320", "M10", "M17"};
    private ActivityController<HomeActivity> controller;
    private PlcStandIn plc;
    /**
     * Filled by onMessage and emptied by click(), so acked() only sees acks that arrived after the
     * latest click.
     */
    private final List<String> acks = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        plc = TestSupport.plc();
        // Zeroed before the activity is built, so the pages' first read sees known values.
        resetPlc();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Without this registration onMessage never runs, and every acked() condition would time
        // out.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        controller.pause().stop().destroy();
        resetPlc();
    }

    /** The PLC memory outlives a test: what these tests set is cleared before and after. */
    private void resetPlc() {
        for (String b : BITS) {
            plc.setBit(b, false);
        }
        for (String d : new String[]{"D79", "D418", "D419", "D420", "D426"}) {
            plc.setWord(d, 0);
        }
    }


    /** The PLC's acks as the pages get them; a page ends its set/reset task on an ack. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(Message m) {
        if (m.getType() == Message.Type.ack) {
            acks.add(m.getName());
        }
    }

    private boolean acked(String name) {
        return acks.contains(name);
    }

    /** A click after the 1 s guard of PreventSpeedClickUtil. */
    private void click(View v) throws Exception {
        // Cleared first so a wait on acked(name) cannot pass on the ack of an earlier click of the
        // same bit, as with the two M315 clicks.
        acks.clear();
        // lastClickTime is static, hence the null target; setting it to 0 lets this click through
        // the guard without waiting a second.
        Field f = PreventSpeedClickUtil.class.getDeclaredField("lastClickTime");
        f.setAccessible(true);
        f.setLong(null, 0L);
        v.performClick();
    }

    /**
     * findViewByPosition returns null for a position that is not currently laid out, so this only
     * works for rows on screen; the narrow-screen test scrolls before using it.
     */
    private static View item(View page, int rv, int position) {
        return ((RecyclerView) page.findViewById(rv)).getLayoutManager().findViewByPosition(position);
    }

    private static CheckBox box(View page, int rv, int position) {
        return item(page, rv, position).findViewById(R.id.cb_manual);
    }

    /**
     * Compares the resource id the lamp's drawable was created from: shape_circle_oragnge for a
     * set input and shape_circle for a clear one.
     */
    private static int lamp(View page, int rv, int row) {
        return shadowOf(((ImageView) item(page, rv, row).findViewById(R.id.iv_state)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void debugPageShowsIoAndSetsCoils() throws Exception {
        // Leaves M315 clear, so the click below has something to set.
        plc.setBit("X1", true);
        plc.setBit("X30", true);
        plc.setBit("Y2", true);
        plc.setBit("M313", true);
        plc.setBit("M320", true);
        plc.setBit("M10", true);
        DebugFragment page = TestSupport.openPage(controller.get(), R.id.debug);
        View v = page.getView();
        // X1 is row 2 of the X list, Y2 row 3 of the Y list; M313, M320 and M10 are boxes 2, 7 and 28
        assertTrue(TestSupport.waitFor(30000, () -> lamp(v, R.id.rv_x, 2) == R.drawable.shape_circle_oragnge
                && lamp(v, R.id.rv_y, 3) == R.drawable.shape_circle_oragnge
                && box(v, R.id.rv_degbuglist, 28).isChecked()));
        // Row 1 sits next to X1's row and was not set, so a page that lit the wrong row would fail
        // here.
        assertEquals(R.drawable.shape_circle, lamp(v, R.id.rv_x, 1));
        assertEquals(R.drawable.shape_circle_oragnge, lamp(v, R.id.rv_x, 25)); // X30, the last row
        assertTrue(box(v, R.id.rv_degbuglist, 2).isChecked());
        assertTrue(box(v, R.id.rv_degbuglist, 7).isChecked());
        assertFalse(box(v, R.id.rv_degbuglist, 3).isChecked());
        assertFalse(box(v, R.id.rv_degbuglist, 0).isChecked()); // M1411 and M1412, not set
        assertFalse(box(v, R.id.rv_degbuglist, 1).isChecked());

        // Box 3 is the clear M315. The first click sets it and the second clears it, each waited
        // on until the ack, the PLC bit and the closed dialog agree.
        CheckBox m315 = box(v, R.id.rv_degbuglist, 3);
        click(m315);
        // Checked at once: the dialog shows while the write is in flight.
        assertTrue(page.progressDialog.isShowing());
        assertTrue(TestSupport.waitFor(30000, () -> acked("M315") && plc.getBit("M315") && !page.progressDialog.isShowing()));
        click(m315);
        assertTrue(TestSupport.waitFor(30000, () -> acked("M315") && !plc.getBit("M315") && !page.progressDialog.isShowing()));
    }

    @Test
    public void generalPageSwitchesAllClean() throws Exception {
        // M17 on, so the first box of rv_currency must turn checked once the page has read it.
        plc.setBit("M17", true);
        GeneralParameterFragment page = TestSupport.openPage(controller.get(), R.id.parameter1);
        CheckBox box = box(page.getView(), R.id.rv_currency, 0);
        assertTrue(TestSupport.waitFor(30000, box::isChecked));
        // The box starts checked, so this click writes M17 off and the next one writes it back on.
        click(box);
        assertTrue(TestSupport.waitFor(30000, () -> acked("M17") && !plc.getBit("M17") && !page.progressDialog.isShowing()));
        click(box);
        assertTrue(TestSupport.waitFor(30000, () -> acked("M17") && plc.getBit("M17") && !page.progressDialog.isShowing()));

        // Back from the background, the page reads M17 again.
        controller.pause().stop();
        controller.start().resume();
        // The dialog is up straight after resume, which shows a fresh read was started rather than
        // the old state kept.
        assertTrue(page.progressDialog.isShowing());
        assertTrue(TestSupport.waitFor(30000, () -> !page.progressDialog.isShowing() && box.isChecked()));
    }

    @Test
    public void advancedPageReadsWritesAndReports() throws Exception {
        plc.setWord("D420", 1778);   // scaled by 177.778: shows 100
        plc.setWord("D418", 3556);   // 200
        plc.setWord("D419", 3556);   // 200
        plc.setWord("D426", 12);     // unscaled
        plc.setWord("D79", 25);
        AdvanceParameterFragment page = TestSupport.openPage(controller.get(), R.id.parameter2);
        View v = page.getView();
        // D79 is shown at position 16, the one waited on; positions 0, 6, 7 and 8 hold D420, D418,
        // D419 and D426 and are read once it appears.
        assertTrue(TestSupport.waitFor(30000, () -> "25".equals(field(v, 16).getText().toString())));
        assertEquals("100", field(v, 0).getText().toString());
        assertEquals("200", field(v, 6).getText().toString());
        assertEquals("200", field(v, 7).getText().toString());
        assertEquals("12", field(v, 8).getText().toString());
        // The page also reports its values to the server, and the check looks for D79's entry with
        // the value as a string.
        assertTrue(TestSupport.waitFor(30000, () -> params().contains("{\"address\":\"D79\",\"value\":\"25\"}")));

        field(v, 16).setText("300");
        // A write of 300 must reach both the PLC register and the server's params.
        click(item(v, R.id.rv_currency, 16).findViewById(R.id.btn_update_para));
        assertTrue(TestSupport.waitFor(30000, () -> plc.getWord("D79") == 300
                && params().contains("{\"address\":\"D79\",\"value\":\"300\"}")));

        // the server unreachable: the report's failure closes the wait dialog and says so
        TestSupport.unreachable(ReflectionHelpers.getField(page, "mvpPresenter"));
        field(v, 16).setText("301");
        click(item(v, R.id.rv_currency, 16).findViewById(R.id.btn_update_para));
        // The PLC write still happens; only the report fails, and the dialog must close rather
        // than stay open.
        assertTrue(TestSupport.waitFor(30000, () -> plc.getWord("D79") == 301 && !page.progressDialog.isShowing()));
        assertEquals(page.getString(R.string.synchroniz_fail), ShadowToast.getTextOfLatestToast());
    }

    /** On a narrower screen the grid scrolls; a tapped item still writes its own register. */
    @Test
    @Config(qualifiers = "w640dp-h400dp-land")
    public void advancedPageWritesFromAScrolledGridAndRefusesANonNumber() throws Exception {
        AdvanceParameterFragment page = TestSupport.openPage(controller.get(), R.id.parameter2);
        View v = page.getView();
        assertTrue(TestSupport.waitFor(30000, () -> !page.progressDialog.isShowing()));
        ((RecyclerView) v.findViewById(R.id.rv_currency)).scrollBy(1000, 0);
        TestSupport.idle(100);
        // Fetched once and used for both clicks, so the second write goes through the same bound
        // view.
        View button = item(v, R.id.rv_currency, 16).findViewById(R.id.btn_update_para);
        field(v, 16).setText("300");
        click(button);
        assertTrue(TestSupport.waitFor(30000, () -> plc.getWord("D79") == 300 && !page.progressDialog.isShowing()));
        // 99999999999 exceeds int's 2147483647, so the write is refused with a toast and D79 keeps
        // 300.
        field(v, 16).setText("99999999999");
        click(button);
        assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
        // Waits 1.5 s so that a write sent anyway would have landed before D79 is read.
        TestSupport.idle(1500);
        assertEquals(300, plc.getWord("D79"));
    }

    private static EditText field(View page, int position) {
        return item(page, R.id.rv_currency, position).findViewById(R.id.et_para);
    }

    /**
     * Gives an empty string until the server holds params for this device, so contains() checks
     * simply fail until a report arrives.
     */
    private static String params() {
        JsonObject dev = ManagementServer.state().getAsJsonObject(Heartbeat.deviceId);
        return dev == null || !dev.has("params") ? "" : dev.get("params").toString();
    }
}
