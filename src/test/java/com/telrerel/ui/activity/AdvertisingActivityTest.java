/*
 * Runs AdvertisingActivity under Robolectric with ad lists and hour rules put into Hawk and empty
 * files created under external storage, as the downloader leaves them. Screen A shows once its
 * file exists and a downloadAll event is posted. Screen B follows per-ad hour slots, read again on
 * a pushTimeRule event, and moves past a video that cannot play to the next file. A down event on
 * the root view must start LoginActivity, and Back must be pressed twice to finish the screen.
 */
package com.telrerel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.hawk.Hawk;
import com.telrerel.R;
import com.telrerel.TestSupport;
import com.telrerel.model.domain.GetAdBean;
import com.telrerel.model.message.ApiMessageEvent;
import com.telrerel.model.message.DownLoadMessageEvent;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The ad screen plays the downloaded A and B files, reloads, opens login, and leaves on two Backs. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisingActivityTest {
    /**
     * Built by each test and torn down only if set.
     */
    private ActivityController<AdvertisingActivity> ad;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        if (ad != null) ad.pause().stop().destroy();
    }

    /**
     * Creates an empty file and its folders; assertTrue fails the test if the file already exists.
     */
    private static File file(String dir, String name) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
        f.getParentFile().mkdirs();
        assertTrue(f.createNewFile());
        return f;
    }

    private static String slot(int fromNow) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + fromNow;
        // An hour slot "h-(h+1)": at 13:xx, slot(2) is "15-16", slot(-1) is "12-13" and slot(0) is
        // "13-14".
        return hour + "-" + (hour + 1);
    }

    private int visibility(int id) {
        // Idles 100 ms first so posted view changes are applied before visibility is read.
        TestSupport.idle(100);
        return ad.get().findViewById(id).getVisibility();
    }

    @Test
    public void playsAdsReloadsAndLongPressOpensLogin() throws Exception {
        // As the ad download leaves them: screen B's list with its time rules, screen A's list.
        // B's list holds more ads than files: 14 has no file, 13 is a video that cannot play.
        Map<Integer, GetAdBean> showOut = new HashMap<>();
        for (String id : new String[]{"14", "13", "12"}) {
            // Keyed 0, 1, 2 in insertion order, so ad 14 comes first and ad 12 last.
            showOut.put(showOut.size(), new Gson().fromJson("{\"id\":\"" + id + "\",\"screenType\":1}", GetAdBean.class));
        }
        Hawk.put("show_out", showOut);
        Map<String, String> rules = new HashMap<>();
        // Ad 12 is ruled two hours ahead, so it is out of its slot at start.
        rules.put("12", slot(2));
        Hawk.put("ad_rules_map", rules);
        ArrayList<GetAdBean> showAdA = new Gson().fromJson("[{\"id\":\"11\",\"screenType\":0}]",
                new TypeToken<ArrayList<GetAdBean>>() { }.getType());
        Hawk.put("showAdA", showAdA);
        file("rightvideoimg", "12.png");
        file("rightvideoimg", "13.mp4");

        ad = Robolectric.buildActivity(AdvertisingActivity.class).setup();
        // The clock text in yyyy-MM-dd HH:mm:ss form shows the screen has started before
        // visibility is checked.
        assertTrue(TestSupport.waitFor(3000, () -> ((TextView) ad.get().findViewById(R.id.tv_time1)).getText().toString()
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")));
        // A's file is not there yet, B's rule is for another hour: nothing shows
        assertEquals(View.GONE, visibility(R.id.iv_cor_ad));
        assertEquals(View.GONE, visibility(R.id.iv_cor_adb));

        file("leftvideoimg", "11.png");
        file("leftvideoimg", "11.mp4"); // two files of one ad
        // downloadAll makes the screen reload its lists, now finding ad 11's files.
        EventBus.getDefault().post(new DownLoadMessageEvent(DownLoadMessageEvent.Type.downloadAll, "", -1));
        assertTrue(TestSupport.waitFor(3000, () -> visibility(R.id.iv_cor_ad) == View.VISIBLE));
        assertEquals(View.GONE, visibility(R.id.sf_cor_ad));
        assertEquals(View.GONE, visibility(R.id.iv_cor_adb));

        // Ad 12 gets the past and the current hour, joined by the separator the rules use; ad 13
        // gets the current hour.
        rules.put("12", slot(-1) + "、" + slot(0));
        rules.put("13", slot(0));
        Hawk.put("ad_rules_map", rules);
        EventBus.getDefault().post(new ApiMessageEvent("pushTimeRule", null));
        // the video fails and the player goes on to the picture
        assertTrue(TestSupport.waitFor(3000, () -> visibility(R.id.iv_cor_adb) == View.VISIBLE));

        long now = SystemClock.uptimeMillis();
        // A single down event at (5, 5) with no up; after 50 ms of looper time the login screen
        // must be the next activity started.
        ad.get().findViewById(R.id.rl_root).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(LoginActivity.class.getName(), shadowOf(ad.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinASecondLeaves() {
        ad = Robolectric.buildActivity(AdvertisingActivity.class).setup();
        // The same down event is used for both presses, both sent at once, within the second.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first Back is consumed and shows the toast without finishing the screen.
        assertTrue(ad.get().onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(ad.get().isFinishing());
        ad.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(ad.get().isFinishing());
    }
}
