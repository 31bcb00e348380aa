package com.igexin.push.core;

import android.os.Handler;

/**
 * Stand-in for the push SDK's core: f(boolean) asks the current connection's handler to connect
 * again, at once or after 5 s.
 */
public class e_2 {
    private static final e_2 INSTANCE = new e_2();
    /** Handler of the current connection (set by the connection). */
    public volatile Handler c;

    public static e_2 a() {
        return INSTANCE;
    }

    public e_2 h() {
        return this;
    }

    public void f(boolean now) {
        Handler h = c;
        if (h != null) {
            h.sendEmptyMessageDelayed(0, now ? 0 : 5000);
        }
    }
}
