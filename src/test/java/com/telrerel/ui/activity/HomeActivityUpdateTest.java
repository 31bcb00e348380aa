/*
 * Tests the console's self-update, started from the update label. It covers the version check
 * against the test server, the confirm that starts DownServer and enqueues a DownloadManager
 * request, simulated progress and completion, and a signature check before the installer opens.
 * Two shadows make Robolectric's DownloadManager act like a device's: public-folder destinations
 * resolve under external storage, and query rows answer numeric getters. The helpers run in the
 * order check, confirm, download, finished; archiveSignedWith must come before finished for the
 * install to go ahead. DownPresenter's static instance is cleared before and after each test, so
 * each test builds one against its own DownloadManager.
 */
package com.telrerel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.telrerel.R;
import com.telrerel.TestSupport;
import com.telrerel.service.DownPresenter;
import com.telrerel.service.DownServer;
import com.telrerel.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HomeActivityUpdateTest.KioskRequest.class, HomeActivityUpdateTest.KioskDownloads.class})
public class HomeActivityUpdateTest {
    /**
     * The kiosk's DownloadManager (Android before 10): a public folder is any folder of that name
     * under external storage, like /apk; Robolectric's takes only standard names and resolves
     * "/apk" from the file system root.
     */
    @Implements(DownloadManager.Request.class)
    public static class KioskRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // Resolves dirType under external storage, so "apk" becomes <external>/apk instead of
            // a folder at the root; mkdirs makes sure the folder exists before the test writes the
            // file into it.
            File dir = new File(Environment.getExternalStorageDirectory(), dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            // Returns the real request so that chained builder calls in app code keep working.
            return request;
        }
    }

    /** Its query answers getInt for the sizes too, as a device's database cursor does. */
    @Implements(DownloadManager.class)
    public static class KioskDownloads extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            // Only these four columns are copied over, so they are the only ones the app can read
            // from the returned cursor.
            String[] columns = {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                    DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR};
            MatrixCursor rows = new MatrixCursor(columns);
            // super.query applies the query's id filter; rows are copied in the order it gives.
            Cursor c = super.query(query);
            while (c.moveToNext()) {
                // MatrixCursor converts a stored number on any getter, so getInt on the size
                // columns returns a value, as it does on a device.
                rows.addRow(new Object[]{c.getLong(c.getColumnIndex(columns[0])), c.getInt(c.getColumnIndex(columns[1])),
                        c.getLong(c.getColumnIndex(columns[2])), c.getLong(c.getColumnIndex(columns[3]))});
            }
            return rows;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<HomeActivity> home;
    private ServiceController<DownServer> down;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Made afresh with this test's DownloadManager (and dropped after), as in a newly started app.
        ReflectionHelpers.setStaticField(DownPresenter.class, "mDownPresenter", null);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
    }

    @After
    public void tearDown() {
        // down is destroyed before the activity. It is null when no download was confirmed, or
        // when a test has already destroyed it itself after a cancel.
        if (down != null) down.destroy();
        if (home != null) home.pause().stop().destroy();
        ReflectionHelpers.setStaticField(DownPresenter.class, "mDownPresenter", null);
    }

    private String content(Dialog d) {
        return ((TextView) d.findViewById(R.id.tv_content)).getText().toString();
    }

    /** Checks for an update and waits for the dialog to tell what the server offers. */
    private Dialog check(String says) throws Exception {
        home.get().findViewById(R.id.tv_updatapk).performClick();
        // The 15 s allows for the round trip to the server. The dialog is matched by the start of
        // its text, so the same helper covers both the new-version reply and the up-to-date reply.
        assertTrue(TestSupport.waitFor(15000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && content(ShadowDialog.getLatestDialog()).startsWith(says)));
        return ShadowDialog.getLatestDialog();
    }

    /** Confirms, starts the DownServer the app asked for and gives back the DownloadManager's request. */
    private ShadowDownloadManager.ShadowRequest confirm(Dialog d) throws Exception {
        // A device's download ids start at 1; Robolectric's at 0, which DownPresenter takes for none.
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(new DownloadManager.Request(Uri.parse("http://localhost/earlier")));
        d.findViewById(R.id.btn_confirm).performClick();
        Intent started = null;
        // Drains every started-service intent and keeps the last one aimed at DownServer, so
        // services started during the activity's setup are skipped; started stays null if the app
        // asked for none.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(DownServer.class.getName())) started = i;
        }
        // startCommand(0, 1) delivers the intent as a first start. DownServer is then expected to
        // enqueue the download and store its id under "taskid", which is read next.
        down = Robolectric.buildService(DownServer.class, started).create().startCommand(0, 1);
        long id = (long) SharedPreferencesUtils.getParam("taskid", 0L);
        return shadowOf(shadowOf(dm).getRequest(id));
    }

    /** What the system's DownloadManager does: fetch, report progress, finish, broadcast. */
    private File download(ShadowDownloadManager.ShadowRequest req, Dialog d) throws Exception {
        byte[] apk;
        // Fetches the file from the URL the app asked for, as the system download would.
        try (InputStream in = new URL(req.getUri().toString()).openStream()) {
            apk = in.readAllBytes();
        }
        File dest = new File(req.getDestination().getPath());
        Files.write(dest.toPath(), apk);
        // The total is reported as four times the bytes received, so the dialog shows n of 4n,
        // which is 25%.
        req.setTotalSize(apk.length * 4);
        req.setBytesSoFar(apk.length);
        req.setStatus(DownloadManager.STATUS_RUNNING);
        // The app must read the DownloadManager's progress within these 300 ms of main-looper
        // time, or the 25% below is never shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("正在下载：25%", content(d));
        // Bytes and status are set to a complete download before the broadcast, so the app sees a
        // finished file when its receiver runs.
        req.setBytesSoFar(apk.length * 4);
        req.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        return dest;
    }

    private void finished(ShadowDownloadManager.ShadowRequest req) {
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, req.getId()));
        // idle() runs the completion handling on the main looper before the test checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** This app is signed "a1b2c3"; the archive at path names this app and is signed with key. */
    private void archiveSignedWith(String path, String key) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Sets the signature of the installed package, which the archive is compared against;
        // getInternalMutablePackageInfo edits the shadow's own record.
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("a1b2c3")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{new Signature(key)};
        // Registers what getPackageArchiveInfo returns for this path; without it, the file does
        // not read as a package at all.
        pm.setPackageArchiveInfo(path, archive);
    }

    @Test
    public void newerVersionDownloadsWithProgressAndASameSignedApkOpensTheInstaller() throws Exception {
        // The prefix covers the version line and the release notes after the newline.
        Dialog d = check("发现新版本：1.1\n演示更新");
        ShadowDownloadManager.ShadowRequest req = confirm(d);
        // The download must point at the server's /files/app.apk.
        assertTrue(req.getUri().toString().endsWith("/files/app.apk"));
        File apk = download(req, d);
        archiveSignedWith(apk.getPath(), "a1b2c3");
        finished(req);
        // The installer is expected as a VIEW of the file URI with the package-archive MIME type,
        // and the dialog closes once it starts.
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertFalse(d.isShowing());
    }

    @Test
    public void foreignOrUnsignedApkIsRefusedCancelStopsAndNoNewerVersionJustCloses() throws Exception {
        Dialog d = check("发现新版本：1.1");
        ShadowDownloadManager.ShadowRequest req = confirm(d);
        File apk = download(req, d);
        // The server's placeholder file is no package at all.
        finished(req);
        assertEquals("安装包校验失败", ShadowToast.getTextOfLatestToast());
        // The second completion comes from a package of this app signed with a different key; no
        // installer may start.
        archiveSignedWith(apk.getPath(), "d4e5f6");
        finished(req);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(d.isShowing());

        d = check("发现新版本：1.1");
        req = confirm(d);
        // A cancel after confirm must stop DownServer and remove its request from the
        // DownloadManager.
        d.findViewById(R.id.btn_cancel).performClick();
        assertEquals(DownServer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Robolectric only records the stop, so the service is destroyed here and down is cleared
        // so tearDown skips it.
        down.destroy();
        down = null;
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertNull(shadowOf(dm).getRequest(req.getId()));
        assertFalse(d.isShowing());

        // Raising the installed versionCode to 2 means the server's 1.1 no longer counts as newer,
        // so the check reports up to date.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        d = check("当前已是最新版本");
        d.findViewById(R.id.btn_confirm).performClick();
        assertFalse(d.isShowing());
        // Confirming the up-to-date dialog only closes it; no DownServer is started.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
