/*
 * Runs the app in-process for a fixed time. main sets the server and push addresses as system
 * properties, starts ManagementServer on the two ports, then runs run() through JUnitCore, so
 * Robolectric builds BaseApplication before the method begins. run() seeds the PLC inputs and
 * picks a launcher. It then loops on roughly 100 ms ticks: each tick drains service starts through
 * startServices, takes at most one pending activity start, and prints changes in toasts and screen
 * text. The services map and startId persist across ticks, so a service is created once and each
 * later start intent reaches the same instance with a higher start id.
 */
package com.telrerel.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrerel.model.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import plc.PlcStandIn;
import server.ManagementServer;

/**
 * The program's start on this machine: the stand-in management server with its push channel,
 * then, under Robolectric as the device, BaseApplication and a launcher activity from the
 * manifest, with the PLC stand-in on the serial port. It starts the services and activities the
 * app asks for, as the system would, runs the main looper in real time, prints each toast and the
 * screen's texts as they change, and draws the screen into target/screen.png. It is no test.
 *
 * Options (system properties): host.screen, the launcher to start (HomePageAActivity, or the
 * second one, AdvertisingActivity);
 * host.seconds (default 20); host.port / host.pushPort (8980 / 9960); host.plc, the PLC's inputs
 * as name=value pairs (default D169=253,D170=456,D172=356,X12=1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceHost {

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("host.port", 8980);
        int pushPort = Integer.getInteger("host.pushPort", 9960);
        System.setProperty("api.server.url", "http://localhost:" + port + "/");
        System.setProperty("push.server.host", "localhost");
        System.setProperty("push.server.port", String.valueOf(pushPort));
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        ManagementServer.start(port, pushPort);
        // JUnitCore drives the RobolectricTestRunner, so the app, its services and its activities
        // live only inside this call, and main blocks here until run() returns or throws.
        Result result = JUnitCore.runClasses(DeviceHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit status is 0 only when run() finished without failure; an exception thrown from
        // run() becomes a failure whose trace is printed above, giving 1.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Keyed by service class name, so repeated start intents for one class reuse its controller
     * instead of building a second instance.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Pre-incremented for each start command, so ids begin at 1 and keep rising across all
     * services.
     */
    private int startId;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric has already run BaseApplication.onCreate here, so Global.dev holds the path
        // the app opened, and the PLC is looked up under that same path.
        PlcStandIn plc = PlcStandIn.get(Global.dev);
        // Each pair is name=value. Names starting with D set a word from the parsed integer; other
        // names set a bit that is true for any value but "0". For D169=253,X12=1 this sets word
        // D169 to 253 and bit X12 to true. A pair without '=', or a non-number after a D name,
        // throws and fails the run.
        for (String pair : System.getProperty("host.plc", "D169=253,D170=456,D172=356,X12=1").split(",")) {
            String[] kv = pair.trim().split("=");
            if (kv[0].startsWith("D")) {
                plc.setWord(kv[0], Integer.parseInt(kv[1]));
            } else {
                plc.setBit(kv[0], !"0".equals(kv[1]));
            }
        }

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launcher, 0);
        // Falls back to the first launcher when no name matches; the loop keeps the last match. An
        // app with no launcher activity throws here.
        ResolveInfo chosen = launchers.get(0);
        for (ResolveInfo info : launchers) {
            if (info.activityInfo.name.endsWith("." + System.getProperty("host.screen", "HomePageAActivity"))) {
                chosen = info;
            }
        }
        // Makes the intent explicit so start() can load the class from its component.
        launcher.setClassName(app.getPackageName(), chosen.activityInfo.name);
        // BaseApplication.onCreate has already queued MyService, so draining here creates it
        // before the first activity.
        startServices(app);
        Activity activity = start(launcher);

        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(Long.getLong("host.seconds", 20));
        int toasts = 0;
        String texts = "";
        while (System.currentTimeMillis() < end) {
            // Runs main-looper work that falls due over the next 100 ms of looper time; the sleep
            // paces that against the wall clock, so delayed posts fire near their real time.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            startServices(app);
            // The activity's own queue is checked before the application's, which holds starts
            // made from services or the application context. Only one start is taken per tick; the
            // rest wait for later ticks.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            // Starts without a component are consumed and ignored.
            if (next != null && next.getComponent() != null) {
                activity = start(next);
            }
            // Compares counts, so when several toasts appear within one tick only the latest text
            // is printed: a count going from 1 to 3 prints one line.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            }
            // The snapshot is the activity's simple name followed by " | text" for each visible,
            // non-empty text, depth-first, with the open dialog's texts after " [dialog]". It is
            // printed only when it differs from the previous tick, so a still screen prints once.
            StringBuilder now = new StringBuilder(activity.getClass().getSimpleName() + ":");
            texts(activity.getWindow().getDecorView(), now);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                now.append(" [dialog]");
                texts(dialog.getWindow().getDecorView(), now);
            }
            if (!now.toString().equals(texts)) {
                texts = now.toString();
                System.out.println("[screen] " + texts);
            }
        }

        View decor = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size, which the @Config qualifiers set to a 1280x800 dp
        // landscape mdpi screen; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory; mkdirs creates target when it is absent,
        // and FileOutputStream overwrites an existing file.
        File png = new File("target", "screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[picture] " + png.getAbsolutePath());
    }

    private Activity start(Intent intent) throws ClassNotFoundException {
        // asSubclass throws if the named class is not an Activity, which ends the run.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("[activity] " + type.getSimpleName());
        // setup() takes the activity through create, start, postCreate, resume and visible, so it
        // is laid out and drawable when returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Creates each service the app starts (once) and hands it every start intent. */
    private void startServices(Application app) throws ClassNotFoundException {
        Intent intent;
        // Drains the application's start queue until it is empty, so starts issued by a service
        // while it handles a command are also handled within this call.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Implicit starts name no class to build and are dropped.
            if (intent.getComponent() == null) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                System.out.println("[service] " + name);
                // create() runs only for the first intent of each class, and the service is built
                // with that intent.
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
            }
            // Each intent, the first included, goes to onStartCommand with flags 0 and a fresh
            // start id.
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /**
     * Depth-first walk. An invisible or gone view skips its whole subtree. Any TextView, buttons
     * included, contributes its text, with newlines turned into spaces so a snapshot stays on one
     * line; other leaf views add nothing.
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(" | ").append(text.toString().replace('\n', ' '));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
