/*
 * Drives the admin console HomeActivity under Robolectric in a landscape 1280x800 configuration,
 * against the server that TestSupport starts. One test taps every item of the navigation menu and
 * checks that each puts the factory's fragment for that id into the content frame and resumes it.
 * It then taps the back area and checks that the launcher opens. The other test holds a touch on
 * the version label and checks that the activity finishes after about three seconds, not before.
 */
package com.telrerel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telrerel.R;
import com.telrerel.TestSupport;
import com.telrerel.utils.HomePagerSimpleFactory;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The admin console switches its ten pages, shows the version, goes home, and closes on a long press. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class HomeActivityTest {
    private ActivityController<HomeActivity> console;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // setup() runs create, start, postCreate, resume and visible, so the views and the
        // navigation menu exist before each test.
        console = Robolectric.buildActivity(HomeActivity.class).setup();
    }

    @After
    public void tearDown() {
        console.pause().stop().destroy();
    }

    @Test
    public void menuSwitchesTenPagesAndBackGoesHome() {
        HomeActivity activity = console.get();
        assertEquals(activity.getString(R.string.version_name) + "1.0",
                ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        Menu menu = ((NavigationView) activity.findViewById(R.id.bnv_main_navigationbar)).getMenu();
        assertEquals(10, menu.size());
        for (int i = 0; i < menu.size(); i++) {
            int id = menu.getItem(i).getItemId();
            assertTrue(menu.performIdentifierAction(id, 0));
            // Menu actions commit fragment transactions asynchronously; executing the pending ones
            // here lets findFragmentById see the page just chosen instead of the previous one.
            activity.getSupportFragmentManager().executePendingTransactions();
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.fl_home_content);
            // assertSame, not assertEquals: the test passes only if the factory returns the very
            // instance that is shown for that id.
            assertSame(HomePagerSimpleFactory.getFragment(id), page);
            assertTrue(page.isResumed());
        }
        activity.findViewById(R.id.ll_black).performClick();
        assertEquals(HomePageAActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressOnVersionCloses() {
        View version = console.get().findViewById(R.id.tv_version);
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, with no UP, so the press stays held while the main looper's
        // clock is advanced.
        version.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // 2900 ms and then 200 more put the close between 2.9 s and 3.1 s after the down event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(console.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(console.get().isFinishing());
    }
}
