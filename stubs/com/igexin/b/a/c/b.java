package com.igexin.b.a.c;

/** Stand-in for the push SDK's logger. */
public class b {
    public static void a(String msg) {
        android.util.Log.d("PushSDK", msg);
    }
}
