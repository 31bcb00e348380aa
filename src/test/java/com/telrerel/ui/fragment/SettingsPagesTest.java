/*
 * Opens the settings pages of HomeActivity's menu under Robolectric and checks what each shows and
 * stores. These are the statistics spinner, the material page, the alarm records read from the
 * database, and the other page's brightness, volume, network and Hawk-stored settings. They also
 * include the language switch and the password change, whose copy goes to the local management
 * server. setUp starts the server, pins MyService.TOTAL_SUM at 2 and builds the activity. tearDown
 * destroys it and puts TOTAL_SUM back to 2 and the language back to ch, since both outlive a
 * single test. Only the server round trips are polled with waitFor; the other checks follow the
 * clicks directly.
 */
package com.telrerel.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.orhanobut.hawk.Hawk;
import com.telrerel.R;
import com.telrerel.TestSupport;
import com.telrerel.base.BaseApplication;
import com.telrerel.db.WarringBeanDao;
import com.telrerel.model.Heartbeat;
import com.telrerel.model.domain.WarringBean;
import com.telrerel.service.MyService;
import com.telrerel.ui.activity.HomeActivity;
import com.telrerel.ui.dialog.WifiDialog;
import com.telrerel.utils.LanguageUtils;
import com.telrerel.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;

import server.ManagementServer;

/** Jobs 9 and 13-17: the statistics, alarm, other, language, password and material pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SettingsPagesTest {
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Pinned before the activity starts: one test expects a squat count of 4 to move it from 2
        // to 4, and another expects it to stay at 2.
        MyService.TOTAL_SUM = 2;
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        MyService.TOTAL_SUM = 2;
        // Puts the language back to ch even if the language test failed after switching to en.
        LanguageUtils.set("ch");
    }


    private static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    /**
     * Idles 50 ms first so that a toast posted by the click is the latest one read.
     */
    private static String toast() {
        TestSupport.idle(50);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Reads from the application's resources, so expected texts follow the current language just
     * as the pages' own texts do.
     */
    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    @Test
    public void statisticsSpinnerShowsTypes() throws Exception {
        StatisticsFragment page = TestSupport.openPage(controller.get(), R.id.data);
        Spinner types = page.getView().findViewById(R.id.sp_statistical_type);
        // Three types; items 0 and 2 are checked.
        assertEquals(3, types.getAdapter().getCount());
        assertEquals("按日统计", types.getAdapter().getItem(0));
        assertEquals("按月统计", types.getAdapter().getItem(2));
    }

    @Test
    public void materialPageShows() throws Exception {
        ShowMaterialFragment page = TestSupport.openPage(controller.get(), R.id.material);
        assertTrue(page.isVisible());
        assertTrue(page.getView().isShown());
        // The page's root must be a direct child of fl_home_content.
        assertEquals(controller.get().findViewById(R.id.fl_home_content), page.getView().getParent());
    }

    @Test
    public void alarmRecordsNewestFirst() throws Exception {
        WarringBeanDao dao = BaseApplication.getInstances().getDaoSession().getWarringBeanDao();
        // Cleared first so the count is exactly the two rows inserted below.
        dao.deleteAll();
        dao.insert(new WarringBean(null, 1700000000000L, "1号蹲位报警", null));
        // Its time is 60000 ms later than the first row's, so newest-first order puts it at child
        // 0.
        dao.insert(new WarringBean(null, 1700000060000L, "2号蹲位报警", null));
        AlarmRecordFragment page = TestSupport.openPage(controller.get(), R.id.warring);
        RecyclerView list = page.getView().findViewById(R.id.rv_alarm);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("2号蹲位报警", ((TextView) list.getChildAt(0).findViewById(R.id.tv_alarm_content)).getText().toString());
        assertEquals("1号蹲位报警", ((TextView) list.getChildAt(1).findViewById(R.id.tv_alarm_content)).getText().toString());
    }

    @Test
    public void otherPageSavesEverySetting() throws Exception {
        OtherFragment page = TestSupport.openPage(controller.get(), R.id.other);
        View v = page.getView();
        ((SeekBar) v.findViewById(R.id.sb_light)).setProgress(51);
        assertEquals(0.2f, controller.get().getWindow().getAttributes().screenBrightness, 0.001f);
        ((SeekBar) v.findViewById(R.id.sb_voice)).setProgress(3);
        AudioManager am = (AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE);
        // A volume progress of 3 gives music stream volume 3.
        assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));

        WifiManager wifi = (WifiManager) controller.get().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Choosing 4G turns Wi-Fi off; choosing Wi-Fi turns it on again and opens a WifiDialog.
        v.findViewById(R.id.rb_4g).performClick();
        assertFalse(wifi.isWifiEnabled());
        v.findViewById(R.id.rb_wifi).performClick();
        assertTrue(wifi.isWifiEnabled());
        WifiDialog dialog = (WifiDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.et_wifi_ssid)).setText("station");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());
        // WifiConfiguration keeps an ASCII SSID in double quotes, so station is stored with quotes
        // around it.
        assertEquals("\"station\"", wifi.getConfiguredNetworks().get(0).SSID);

        // Each field is saved by its own button; the toast checked below comes from the last
        // button, and the stored values cover the rest.
        type(v, R.id.et_plc_content, "3");
        v.findViewById(R.id.btn_plc_content_udate).performClick();
        type(v, R.id.et_squatting_content, "4");
        v.findViewById(R.id.btn_squatting_content_udate).performClick();
        type(v, R.id.et_cleancount_content, "12");
        v.findViewById(R.id.btn_cleancount).performClick();
        ((CheckBox) ((ViewGroup) v.findViewById(R.id.ll_toiletcheckBox)).getChildAt(0)).setChecked(false);
        v.findViewById(R.id.btn_tcheckupdate).performClick();
        ((CheckBox) ((ViewGroup) v.findViewById(R.id.ll_peoplecheckBox)).getChildAt(1)).setChecked(false);
        v.findViewById(R.id.btn_pcheckupdate).performClick();
        type(v, R.id.et_restorationcontract, "1");
        type(v, R.id.et_restorationway_contacts, "2");
        v.findViewById(R.id.btn_restorationcontract_update).performClick();
        type(v, R.id.et_contract, "洁净公司");
        type(v, R.id.et_way_contacts, "张三 13800000000");
        v.findViewById(R.id.btn_contract_update).performClick();
        assertEquals(text(R.string.update_success), toast());

        assertEquals("3", Hawk.get("serialnumber"));
        assertEquals(4, (int) Hawk.get("toiletsnumber"));
        // Saving a toilet count of 4 also sets MyService.TOTAL_SUM to 4.
        assertEquals(4, MyService.TOTAL_SUM);
        assertEquals(12, (int) Hawk.get("cleancount"));
        assertArrayEquals(new boolean[]{false, true}, Hawk.<boolean[]>get("isselectcheckbox"));
        assertArrayEquals(new boolean[]{true, false}, Hawk.<boolean[]>get("isselectpeoplecheckbox"));
        assertEquals("1", Hawk.get("lasttime"));
        assertEquals("2", Hawk.get("nexttime"));
        assertEquals("洁净公司", Hawk.get("company"));
        assertEquals("张三 13800000000", Hawk.get("waycontacts"));
    }

    @Test
    public void otherPageEmptyFieldsKeepSettings() throws Exception {
        // Stored beforehand to show that a refused save leaves an existing value alone.
        Hawk.put("lasttime", "1");
        OtherFragment page = TestSupport.openPage(controller.get(), R.id.other);
        View v = page.getView();
        // A lone space counts as empty for the serial number.
        type(v, R.id.et_plc_content, " ");
        v.findViewById(R.id.btn_plc_content_udate).performClick();
        assertEquals("请输入串口号", toast());
        type(v, R.id.et_squatting_content, "");
        v.findViewById(R.id.btn_squatting_content_udate).performClick();
        assertEquals("请输入个数", toast());
        type(v, R.id.et_restorationcontract, "");
        type(v, R.id.et_restorationway_contacts, "");
        // Both restoration fields empty: the save is refused and lasttime keeps 1.
        v.findViewById(R.id.btn_restorationcontract_update).performClick();
        assertEquals("修改失败", toast());
        type(v, R.id.et_cleancount_content, "");
        // No toast is checked for the empty clean count; the final checks only confirm that
        // nothing was stored.
        v.findViewById(R.id.btn_cleancount).performClick();
        // A count with too many digits for an int is refused too.
        type(v, R.id.et_squatting_content, "99999999999");
        v.findViewById(R.id.btn_squatting_content_udate).performClick();
        assertEquals("修改失败", toast());
        type(v, R.id.et_cleancount_content, "99999999999");
        v.findViewById(R.id.btn_cleancount).performClick();
        assertEquals("修改失败", toast());

        assertFalse(Hawk.contains("serialnumber"));
        assertFalse(Hawk.contains("toiletsnumber"));
        // Still setUp's 2, as no squat count was accepted.
        assertEquals(2, MyService.TOTAL_SUM);
        assertEquals("1", Hawk.get("lasttime"));
        assertFalse(Hawk.contains("nexttime"));
        assertFalse(Hawk.contains("cleancount"));
    }

    @Test
    public void languageIsSavedAndApplied() throws Exception {
        LanguageSetFragment page = TestSupport.openPage(controller.get(), R.id.language);
        page.getView().findViewById(R.id.rb_english).performClick();
        page.getView().findViewById(R.id.btn_reset).performClick();
        // The default passed to getParam is the other language, so a missing key fails the check
        // instead of passing by default.
        assertEquals("en", SharedPreferencesUtils.getParam("language_type", "ch"));
        assertEquals("Modified", toast());
        // The statistics page opened afterwards shows the spinner in English, so the change
        // applies to pages built later and not only to the saved preference.
        StatisticsFragment data = TestSupport.openPage(controller.get(), R.id.data);
        Spinner types = data.getView().findViewById(R.id.sp_statistical_type);
        assertEquals("Daily", types.getAdapter().getItem(0));

        page = TestSupport.openPage(controller.get(), R.id.language);
        page.getView().findViewById(R.id.rb_chinese).performClick();
        page.getView().findViewById(R.id.btn_reset).performClick();
        assertEquals("ch", SharedPreferencesUtils.getParam("language_type", "en"));
        // The toast after switching back is already in the newly chosen language.
        assertEquals("修改成功", toast());
    }

    @Test
    public void passwordChangesHereAndOnServer() throws Exception {
        SharedPreferencesUtils.setParam("account_state", 0);   // logged in as admin
        SharedPreferencesUtils.setParam("admin", "123456");
        // Asks the management server to approve this device id, at the URL in the api.server.url
        // system property, and requires a 200 answer before the page is opened.
        HttpURLConnection approve = (HttpURLConnection) new URL(System.getProperty("api.server.url")
                + "approve?clientId=" + Heartbeat.deviceId).openConnection();
        assertEquals(200, approve.getResponseCode());
        PasswordResetFragment page = TestSupport.openPage(controller.get(), R.id.password);
        View v = page.getView();
        type(v, R.id.et_username_changepass, "123456");
        type(v, R.id.et_userpassword_changepass, "654321");
        type(v, R.id.et_agine_userpassword_changepass, "654321");
        v.findViewById(R.id.tv_login_chagepass).performClick();
        // The local change is synchronous: the new admin password is stored before the server
        // report is waited on.
        assertEquals("654321", SharedPreferencesUtils.getParam("admin", ""));
        assertTrue(TestSupport.waitFor(30000, () -> text(R.string.modified_success).equals(ShadowToast.getTextOfLatestToast())));
        JsonObject passwords = ManagementServer.state().getAsJsonObject(Heartbeat.deviceId).getAsJsonObject("passwords");
        // The server's copy sits under key "1" of the device's passwords object.
        assertEquals("654321", passwords.get("1").getAsString());

        // the server unreachable: the change is kept here and the user is told it did not get there
        TestSupport.unreachable(ReflectionHelpers.getField(page, "mvpPresenter"));
        // The old password typed now is 654321, the value saved by the first change.
        type(v, R.id.et_username_changepass, "654321");
        type(v, R.id.et_userpassword_changepass, "111111");
        type(v, R.id.et_agine_userpassword_changepass, "111111");
        v.findViewById(R.id.tv_login_chagepass).performClick();
        assertTrue(TestSupport.waitFor(30000, () -> "更新密码失败,请先连接服务器".equals(ShadowToast.getTextOfLatestToast())));
        // Kept locally despite the failed report.
        assertEquals("111111", SharedPreferencesUtils.getParam("admin", ""));
    }

    @Test
    public void passwordRefusesEmptyWrongOldAndMismatch() throws Exception {
        SharedPreferencesUtils.setParam("account_state", 1);   // logged in as guest
        SharedPreferencesUtils.setParam("guest", "123456");
        PasswordResetFragment page = TestSupport.openPage(controller.get(), R.id.password);
        View v = page.getView();
        // Each row is old, new and repeat. They cover an empty new password, a wrong old password
        // (000000 against 123456) and a repeat that differs (1 against 2), matched by the toasts
        // in the same order.
        String[][] cases = {{"123456", "", "1"}, {"000000", "1", "1"}, {"123456", "1", "2"}};
        int[] toasts = {R.string.empty_password, R.string.oldpas, R.string.mmbyz};
        for (int i = 0; i < cases.length; i++) {
            type(v, R.id.et_username_changepass, cases[i][0]);
            type(v, R.id.et_userpassword_changepass, cases[i][1]);
            type(v, R.id.et_agine_userpassword_changepass, cases[i][2]);
            v.findViewById(R.id.tv_login_chagepass).performClick();
            assertEquals(text(toasts[i]), toast());
        }
        // None of the three attempts changed the guest password.
        assertEquals("123456", SharedPreferencesUtils.getParam("guest", ""));
    }
}
