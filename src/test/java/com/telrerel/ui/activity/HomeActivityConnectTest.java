/*
 * Exercises the device-connection flow of HomeActivity against the local management server. The
 * push SDK is started through GeTuiUtil; its service starts are captured from the shadow
 * application and replayed into MyPushService and MyIntentService, and that delivery sets
 * Heartbeat.clientId. Entering a management id in the dialog sends it to the server together with
 * that push id. An approval posted to the server's approve endpoint and delivered as a push
 * switches the screen to connected and requests MyService with a heartbeat extra. The second test
 * covers a missing push id, an unknown id and a device approved beforehand.
 */
package com.telrerel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telrerel.R;
import com.telrerel.TestSupport;
import com.telrerel.model.Heartbeat;
import com.telrerel.service.MyIntentService;
import com.telrerel.service.MyPushService;
import com.telrerel.service.MyService;
import com.telrerel.utils.GeTuiUtil;
import com.telrerel.utils.SharedPreferencesUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ManagementServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityConnectTest {
    /**
     * Each controller is destroyed in tearDown only if the test built it; MyService is stopped
     * through TestSupport.stopMyService.
     */
    private ActivityController<HomeActivity> home;
    private ServiceController<MyPushService> push;
    private ServiceController<MyIntentService> events;
    private ServiceController<MyService> service;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // No saved id and CONNECT_STATE -1, so both tests start unconnected.
        SharedPreferencesUtils.setParam("system_Id", "");
        SharedPreferencesUtils.setParam("CONNECT_STATE", -1);
    }

    @After
    public void tearDown() {
        if (service != null) TestSupport.stopMyService(service);
        if (events != null) events.destroy();
        if (push != null) push.destroy();
        if (home != null) home.pause().stop().destroy();
    }

    /**
     * Opens the connection dialog, types the id exactly as given and presses apply; " 1001 "
     * reaching the server as "1001" shows the app trims it.
     */
    private void apply(String id) {
        home.get().findViewById(R.id.connection_system).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_server_id)).setText(id);
        dialog.findViewById(R.id.btn_apply).performClick();
    }

    private void approve(String deviceId) throws Exception {
        // The server's base URL comes from the api.server.url system property; the device id is
        // URI-encoded into the query.
        HttpURLConnection approve = (HttpURLConnection) new URL(System.getProperty("api.server.url")
                + "approve?clientId=" + Uri.encode(deviceId)).openConnection();
        approve.setRequestMethod("POST");
        // A status other than 200 fails here rather than in a later wait.
        assertEquals(200, approve.getResponseCode());
    }

    /** The next service start the app asked for, of class c, run through the looper meanwhile. */
    private Intent started(Class<?> c) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        assertTrue(TestSupport.waitFor(10000, () -> {
            // The looper advances 100 ms per poll so pending startService calls are made.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Started services of other classes are taken off the record and dropped while
            // searching.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    /** Hands the push connection's next event to MyIntentService, as the system would. */
    private void deliverPush() throws Exception {
        Intent event = started(MyIntentService.class);
        // The service is created once and reused for later events.
        if (events == null) {
            events = Robolectric.buildService(MyIntentService.class, event).create();
        }
        events.withIntent(event).startCommand(0, 1);
    }

    private String text(int id) {
        return ((TextView) home.get().findViewById(id)).getText().toString();
    }

    @Test
    public void idIsSentAndAnAgreedPushConnectsAndStartsTheHeartbeat() throws Exception {
        // The push SDK as the launcher screens start it: its client id is the push id sent with init.
        Heartbeat.clientId = null;
        new GeTuiUtil(Robolectric.buildActivity(Activity.class).get()).geTui();
        Intent first = started(MyPushService.class);
        // The SDK asks for two starts; the second intent is fed in with start id 2.
        push = Robolectric.buildService(MyPushService.class, first).create().startCommand(0, 1)
                .withIntent(started(MyPushService.class)).startCommand(0, 2);
        deliverPush();
        assertTrue(TestSupport.waitFor(5000, () -> Heartbeat.clientId != null));

        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // A blank id shows the empty-input toast and keeps the dialog open.
        apply(" ");
        assertEquals("输入框不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        apply(" 1001 ");
        // After the server accepts the application the screen shows the pending text and
        // CONNECT_STATE is 1.
        assertTrue(TestSupport.waitFor(5000, () -> text(R.id.tv_system_id).equals("连接申请中！！！")));
        JsonObject sent = ManagementServer.state().getAsJsonObject(Heartbeat.deviceId);
        assertEquals("1001", sent.get("managerId").getAsString());
        assertEquals(Heartbeat.clientId, sent.get("gtClientId").getAsString());
        assertEquals(1, SharedPreferencesUtils.getParam("CONNECT_STATE", -1));

        // The operator approves: the server pushes statusType "agreed".
        approve(Heartbeat.deviceId);
        deliverPush();
        assertTrue(TestSupport.waitFor(5000, () -> text(R.id.tv_system_id).equals("已连接：1001")));
        // Once connected, the connect button is hidden.
        assertEquals(View.GONE, home.get().findViewById(R.id.connection_system).getVisibility());

        Intent beat = started(MyService.class);
        // The start the screen requests carries heartbeat 3.
        assertEquals(3, beat.getIntExtra("heartbeat", 0));
        // Robolectric only records the start request, so the service is built and started by hand.
        service = Robolectric.buildService(MyService.class, beat).create().startCommand(0, 1);
        assertTrue(TestSupport.waitFor(5000, () -> ManagementServer.state().getAsJsonObject(Heartbeat.deviceId).has("heart")));
        assertEquals("1001", ManagementServer.state().getAsJsonObject(Heartbeat.deviceId)
                .getAsJsonObject("heart").get("managerId").getAsString());
    }

    /** Without a push id nothing is sent; an unknown id stores "not connected"; a known device connects at once. */
    @Test
    public void serverAnswersSetTheConnectState() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Cleared after setup, so the apply finds no push id and sends nothing.
        Heartbeat.clientId = null;
        apply("1001");
        assertEquals("获取ID失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, SharedPreferencesUtils.getParam("CONNECT_STATE", -1));

        Heartbeat.clientId = "push-id-of-this-test";
        apply("9999");
        // Id 9999 is unknown to the server: state 0 is stored and the server keeps no record of
        // the device.
        assertTrue(TestSupport.waitFor(5000, () -> (int) SharedPreferencesUtils.getParam("CONNECT_STATE", -1) == 0));
        assertFalse(ManagementServer.state().has(Heartbeat.deviceId));
        home.pause().stop().destroy();

        // The operator had already agreed to this device.
        approve(Heartbeat.deviceId);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        apply("1002");
        assertTrue(TestSupport.waitFor(5000, () -> text(R.id.tv_system_id).equals("已连接：1002")));
        // The connected id is saved as system_Id.
        assertEquals("1002", SharedPreferencesUtils.getParam("system_Id", ""));
    }
}
