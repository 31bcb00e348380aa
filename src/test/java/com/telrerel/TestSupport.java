package com.telrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;

import com.orhanobut.hawk.Hawk;
import com.telrerel.model.Global;
import com.telrerel.retrofit.ApiClient;
import com.telrerel.retrofit.ApiStores;
import com.telrerel.service.MyService;
import com.telrerel.ui.activity.HomeActivity;
import com.telrerel.utils.HomePagerSimpleFactory;
import com.telrerel.thread.advanceparameter.ThreadPoolAdvanceParameter;
import com.telrerel.thread.myservice.ThreadPoolMyservice;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import plc.PlcStandIn;
import server.ManagementServer;

/**
 * What the job tests share: the stand-in management server on free local ports (the settings
 * api.server.url and push.server.port point the app at it), the PLC on the app's serial port, a
 * wait that lets the main looper and the app's own threads run, and the paid state, which only
 * test code sets.
 */
public final class TestSupport {
    private static boolean serverStarted;

    private TestSupport() {
    }

    /**
     * Every job test starts here. Besides the server, it gives the test a fresh EventBus, as a
     * started process has: Robolectric drops an earlier test's pending main-looper delivery, which
     * would leave the old bus's main-thread poster stuck.
     */
    public static synchronized void startServer() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        if (serverStarted) {
            return;
        }
        int port = freePort(), pushPort = freePort();
        System.setProperty("api.server.url", "http://localhost:" + port + "/");
        System.setProperty("push.server.host", "localhost");
        System.setProperty("push.server.port", String.valueOf(pushPort));
        ManagementServer.start(port, pushPort);
        serverStarted = true;
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** The PLC wired to the port BaseApplication opened. */
    public static PlcStandIn plc() {
        return PlcStandIn.get(Global.dev);
    }

    /** Runs the main looper for about ms of real time while the app's own threads go on. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }

    /** Waits up to ms for the condition, running the main looper meanwhile. */
    public static boolean waitFor(long ms, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle(50);
        }
        return true;
    }

    /**
     * Destroys MyService and stops its timers, the parameter reads and the M3 writer (onDestroy
     * leaves the expiry check's timer running), so that it does not talk to the PLC and server in
     * later tests.
     */
    public static void stopMyService(ServiceController<MyService> controller) {
        MyService service = controller.destroy().get();
        for (String method : new String[]{"stopRefreshTime", "stopLate", "stopHeartbeat"}) {
            ReflectionHelpers.callInstanceMethod(service, method);
        }
        ((ThreadPoolAdvanceParameter) ReflectionHelpers.getField(service, "mPoolAdvanceParameter")).stopAll();
        ((ThreadPoolMyservice) ReflectionHelpers.getField(service, "mThreadPoolMyservice")).stopSetMM3();
    }

    /** Points the requests of a presenter or service at a port where no server answers. */
    public static void unreachable(Object owner) {
        String url = System.getProperty("api.server.url");
        System.setProperty("api.server.url", "http://localhost:1/");
        ReflectionHelpers.setField(owner, "apiStores", ApiClient.retrofit().create(ApiStores.class));
        System.setProperty("api.server.url", url);
    }

    /** Opens a page of the admin console through its menu, as a user does, and waits for its layout. */
    @SuppressWarnings("unchecked")
    public static <T> T openPage(HomeActivity home, int menuId) throws Exception {
        NavigationView nav = home.findViewById(R.id.bnv_main_navigationbar);
        nav.getMenu().performIdentifierAction(menuId, 0);
        Fragment page = HomePagerSimpleFactory.getFragment(menuId);
        assertTrue(waitFor(30000, () -> page.getView() != null && page.getView().getWidth() > 0
                && !page.getView().isLayoutRequested()));
        assertEquals(page, home.getSupportFragmentManager().findFragmentById(R.id.fl_home_content));
        return (T) page;
    }

    /** The paid state (an overdue date a day ahead), as a payment would leave it; tests only. */
    public static void setPaid() {
        Hawk.put("overdueDate", System.currentTimeMillis() + 24 * 3600 * 1000L);
        Hawk.put("remaining", "0");
    }
}
