/*
 * Checks LoginActivity as reached through a long press on the launcher's date, and the toasts it
 * gives for empty, wrong and locked-out tries. submit fills both fields, taps login and returns
 * the latest toast; started gives the class name of the next started activity, or null. A
 * successful login opens HomeActivity, finishes the login screen and stores 0 under account_state.
 */
package com.telrerel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.telrerel.R;
import com.telrerel.TestSupport;
import com.telrerel.utils.SharedPreferencesUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Login from the home screen's date into the admin console, and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private ActivityController<LoginActivity> login;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        if (login != null) login.pause().stop().destroy();
    }

    private String submit(String user, String password) {
        ((EditText) login.get().findViewById(R.id.et_username)).setText(user);
        ((EditText) login.get().findViewById(R.id.et_userpassword)).setText(password);
        login.get().findViewById(R.id.tv_userlogin).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String started(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void longPressOnDateOpensLoginAndAdminOpensConsole() {
        ActivityController<HomePageAActivity> home = Robolectric.buildActivity(HomePageAActivity.class).setup();
        long now = SystemClock.uptimeMillis();
        // A held down with no up; the looper is then advanced 2.1 s so the long press fires.
        home.get().findViewById(R.id.tv_date).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // The intent is read before the home screen is destroyed, and is then reused to build the
        // login screen as the device would.
        Intent toLogin = shadowOf(home.get()).getNextStartedActivity();
        assertTrue(home.get().isFinishing());
        home.pause().stop().destroy();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
        assertEquals("登录成功！", submit("admin", "123456"));
        assertEquals(HomeActivity.class.getName(), started(login.get()));
        assertTrue(login.get().isFinishing());
        // The default of -1 makes a missing account_state fail the check instead of passing.
        assertEquals(0, SharedPreferencesUtils.getParam("account_state", -1));
    }

    @Test
    public void emptyWrongAndLockoutRefuseThenBackGoesHome() {
        login = Robolectric.buildActivity(LoginActivity.class).setup();
        // An empty password gets its own message, separate from the wrong-credentials one.
        assertEquals("请输入账户名或者密码！！", submit("guest", ""));
        assertEquals("用户名或者密码错误,登录失败！！！", submit("guest", "654321"));
        // An unknown user gets the same message as a wrong password.
        assertEquals("用户名或者密码错误,登录失败！！！", submit("nobody", "123456"));
        // After two wrong tries even the right password waits
        assertEquals("请在20秒后输入！", submit("guest", "123456"));
        // None of the refused tries starts another activity.
        assertNull(started(login.get()));

        // Back returns to HomePageAActivity and finishes the login screen.
        login.get().findViewById(R.id.tv_back).performClick();
        assertEquals(HomePageAActivity.class.getName(), started(login.get()));
        assertTrue(login.get().isFinishing());
    }
}
