package com.telrerel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.orhanobut.hawk.Hawk;
import com.telrerel.TestSupport;
import com.telrerel.model.domain.GetAdBean;
import com.telrerel.model.message.ApiMessageEvent;
import com.telrerel.model.message.DownLoadMessageEvent;
import com.telrerel.utils.SharedPreferencesUtils;
import com.igexin.sdk.message.GTTransmitMessage;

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
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A pushed time rule brings the ad list; screen B, then screen A files download one at a time. */
@RunWith(RobolectricTestRunner.class)
public class AdDownloadTest {
    private ServiceController<MyService> myService;
    private ServiceController<MyIntentService> intentService;
    /**
     * Filled by the subscriber below, in the order the events are posted; tests look for
     * downloadAll in it.
     */
    private final List<DownLoadMessageEvent.Type> events = new ArrayList<>();
    private Application app;
    /**
     * dirA holds screen A's files and dirB screen B's, as the expected paths in the tests show.
     */
    private File dirA, dirB;

    @Subscribe
    public void on(DownLoadMessageEvent e) {
        events.add(e.getType());
    }

    @Before
    public void setUp() throws Exception {
        // startServer clears EventBus's default instance, so it has to run before register;
        // registering first would subscribe this test to a bus the app no longer posts to.
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        myService = Robolectric.buildService(MyService.class).create();
        intentService = Robolectric.buildService(MyIntentService.class).create();
        EventBus.getDefault().register(this);
        // Both folders are created and emptied so only files written by this test are found.
        String root = Environment.getExternalStorageDirectory().getPath();
        dirA = new File(root, "leftvideoimg");
        dirB = new File(root, "rightvideoimg");
        for (File d : new File[]{dirA, dirB}) {
            d.mkdirs();
            for (File f : d.listFiles()) {
                f.delete();
            }
        }
        // Saved ad lists and rules from an earlier test are removed, so the checks on them see
        // only this test's values.
        Hawk.delete("showAd");
        Hawk.delete("showAdA");
        Hawk.delete("ad_rules_map");
        // Drains service starts queued before this test, so completeNextDownload's first start is
        // one this test caused.
        while (shadowOf(app).getNextStartedService() != null) {
            // drop the services asked for before this test
        }
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        intentService.destroy();
        TestSupport.stopMyService(myService);
    }

    private String completeNextDownload() throws Exception {
        return completeNextDownload(null);
    }

    /**
     * Does what the system does for the download DownServer just queued: fetches it, then broadcasts
     * completion; a newer download (a DownServer start) may be queued before it completes.
     */
    private String completeNextDownload(Intent newer) throws Exception {
        // One-element array so the lambda in waitFor can hand out the intent it found.
        Intent[] start = new Intent[1];
        assertTrue(TestSupport.waitFor(5000, () -> (start[0] = shadowOf(app).getNextStartedService()) != null));
        assertEquals(DownServer.class.getName(), start[0].getComponent().getClassName());
        // A second queued start here would mean the app asked for two downloads at once.
        assertEquals("one download at a time", null, shadowOf(app).getNextStartedService());
        // The app targets SDK 22, where any public folder is a download destination; Robolectric's
        // DownloadManager refuses non-standard folders from SDK 29 on, so the start runs as on such a device.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        long id;
        try {
            Robolectric.buildService(DownServer.class, start[0]).create().startCommand(0, 1);
            // Read straight after the first start, before a newer start can save its own id over
            // it.
            id = (long) SharedPreferencesUtils.getParam("taskid", 0L);
            // The newer start runs while the first download is still pending, as an update
            // download that arrives mid-way.
            if (newer != null) {
                Robolectric.buildService(DownServer.class, newer).create().startCommand(0, 1);
            }
        } finally {
            // Restored in finally so a failed start does not leave later code running at SDK 22.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        // Robolectric resolves the public folder "/rightvideoimg" at the file-system root; a device
        // puts it under external storage, where the app looks for the files.
        String path = request.getDestination().getPath(), root = Environment.getExternalStorageDirectory().getPath();
        // A path not already under external storage gets it prefixed, e.g. "/rightvideoimg/11.png"
        // becomes the storage root plus that path.
        File dest = new File(path.startsWith(root) ? path : root + path);
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The status is set before the broadcast, so the app's receiver finds the download
        // finished when it asks.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Lets the completion receiver run and queue the next DownServer start before the caller
        // looks for it.
        TestSupport.idle(100);
        // Returns folder and file name, e.g. "rightvideoimg/11.png", so tests can check the order
        // without full paths.
        return dest.getParentFile().getName() + "/" + dest.getName();
    }

    @Test
    public void pushedTimeRuleDownloadsScreenBThenScreenA() throws Exception {
        // Stale files of ads not in the new list; the test expects both removed.
        File oldA = new File(dirA, "7.mp4"), oldB = new File(dirB, "8.jpg");
        Files.write(oldA.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        Files.write(oldB.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        String push = "{\"kind\":\"pushTimeRule\",\"kind_data\":\"1\"}";
        // The message is handed to onReceiveMessageData directly, as the push SDK would pass it
        // on.
        intentService.get().onReceiveMessageData(app, new GTTransmitMessage("a", "1", "1",
                push.getBytes(StandardCharsets.UTF_8), app.getPackageName(), "c"));

        // Screen B's file is fetched first; screen A's start only comes after B's completion
        // broadcast.
        assertEquals("rightvideoimg/11.png", completeNextDownload());
        assertEquals("leftvideoimg/12.mp4", completeNextDownload());
        assertTrue(TestSupport.waitFor(5000, () -> events.contains(DownLoadMessageEvent.Type.downloadAll)));
        assertTrue(TestSupport.waitFor(5000, () -> ((Map<?, ?>) Hawk.get("ad_rules_map", new java.util.HashMap<>())).containsKey("11")));
        assertFalse(oldA.exists() || oldB.exists());
        assertTrue(new File(dirB, "11.png").length() > 0 && new File(dirA, "12.mp4").length() > 0);
        assertEquals("11", ((List<GetAdBean>) Hawk.get("showAd")).get(0).getId());
        assertEquals("12", ((List<GetAdBean>) Hawk.get("showAdA")).get(0).getId());
        // No further start is queued once both files are done.
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    /** Screen B's file finishes after an update download was queued; with no A ad, screen A is done too. */
    @Test
    public void screenBAloneFinishesWhileAnUpdateDownloads() throws Exception {
        File oldA = new File(dirA, "7.mp4");
        Files.write(oldA.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        String url = System.getProperty("api.server.url") + "files/";
        // A single ad with screenType 1, which lands in rightvideoimg (screen B); screen A gets no
        // ad.
        EventBus.getDefault().post(new ApiMessageEvent("DOWNKOADADCID", "[{\"id\":\"11\",\"url\":\"" + url
                + "11.png\",\"screenType\":1,\"locationType\":\"外接广告\"}]"));
        // An apk download, passed as the newer DownServer start queued while screen B's file is
        // pending.
        Bundle apk = new Bundle();
        apk.putString("downloadtype", "apk");
        apk.putString("downloadApkUrl", url + "app.apk");
        assertEquals("rightvideoimg/11.png", completeNextDownload(new Intent().putExtra("download", apk)));
        assertTrue(TestSupport.waitFor(5000, () -> events.contains(DownLoadMessageEvent.Type.downloadAll)));
        assertTrue(TestSupport.waitFor(5000, () -> ((Map<?, ?>) Hawk.get("ad_rules_map", new java.util.HashMap<>())).containsKey("11")));
        assertFalse(oldA.exists());
        // With no screen A ad, showAdA is saved as an empty list, and the old A file is gone.
        assertEquals(0, ((List<?>) Hawk.get("showAdA")).size());
    }

    /** Ads whose files are already there are kept and not fetched again; the lists are saved as pushed. */
    @Test
    public void filesAlreadyThereAreKept() throws Exception {
        // Both files already exist with content, so nothing should be fetched.
        File b = new File(dirB, "11.png"), a = new File(dirA, "12.mp4");
        Files.write(b.toPath(), "b".getBytes(StandardCharsets.UTF_8));
        Files.write(a.toPath(), "a".getBytes(StandardCharsets.UTF_8));
        // Relative URLs, which could not be fetched; the test passes only because no download is
        // started for them.
        EventBus.getDefault().post(new ApiMessageEvent("DOWNKOADADCID",
                "[{\"id\":\"11\",\"url\":\"/files/11.png\",\"screenType\":1,\"locationType\":\"外接广告\"},"
                        + "{\"id\":\"12\",\"url\":\"/files/12.mp4\",\"screenType\":0}]"));
        // A short idle lets the event subscriber save the lists; no download broadcast is
        // expected.
        TestSupport.idle(100);
        assertTrue(a.exists() && b.exists());
        assertEquals("11", ((List<GetAdBean>) Hawk.get("showAd")).get(0).getId());
        assertEquals("12", ((List<GetAdBean>) Hawk.get("showAdA")).get(0).getId());
        assertEquals(null, shadowOf(app).getNextStartedService());
    }
}
