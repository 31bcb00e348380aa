package com.igexin.b.a.b.a.a;

import android.content.Context;
import android.content.Intent;

import com.igexin.b.a.c.b;
import com.igexin.push.core.e_2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the push SDK's TCP connection to the push server, driven by the handler i on the
 * main looper: 0 connect, 1 connect failed, 2 connected, 3/4/5 close, release and reconnect.
 * Wire, UTF-8 lines: the client sends "hello <appid> <deviceKey>"; the server answers
 * "cid <clientId>", then sends "msg <messageId> <json payload>". Each event is handed to the
 * registered GTIntentService with startService.
 */
public class d {
    private final Context ctx;
    private final String host, appid, key;
    private final int port;
    private final i handler;
    private volatile String service, cid;
    private volatile boolean stopped;
    /** A connect is running. */
    boolean k;
    /** The live socket, its reader thread and its writer. */
    Socket h;
    Thread i;
    PrintWriter j;

    public d(Context ctx, String host, int port, String appid, String key) {
        this.ctx = ctx;
        this.host = host;
        this.port = port;
        this.appid = appid;
        this.key = key;
        handler = new i(this);
        e_2.a().c = handler;
    }

    /** Sets the GTIntentService that gets the events; a client id already known goes to it. */
    public void register(String intentService) {
        service = intentService;
        if (cid != null) {
            deliver(new Intent().putExtra("action", "cid"));
        }
    }

    public void connect() {
        stopped = false;
        handler.sendEmptyMessage(0);
    }

    public void stop() {
        stopped = true;
        f();
    }

    static void access$2300(d a, Socket s) {
        a.k = false;
        if (a.stopped) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            return;
        }
        try {
            PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
            a.h = s;
            a.j = out;
            a.i = new Thread(() -> a.read(s, out));
            a.i.setDaemon(true);
            a.i.start();
        } catch (IOException e) {
            a.handler.obtainMessage(5, Boolean.FALSE).sendToTarget();
        }
    }

    private void read(Socket s, PrintWriter out) {
        try {
            out.println("hello " + appid + " " + key);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                String[] p = line.split(" ", 3);
                if (p[0].equals("cid") && p.length > 1) {
                    cid = p[1];
                    deliver(new Intent().putExtra("action", "cid"));
                } else if (p[0].equals("msg") && p.length > 2) {
                    deliver(new Intent().putExtra("action", "msg").putExtra("msgId", p[1])
                            .putExtra("payload", p[2].getBytes(StandardCharsets.UTF_8)));
                }
            }
        } catch (IOException ignored) {
        }
        b.a("S-SM|tcp read end");
        handler.obtainMessage(5, Boolean.FALSE).sendToTarget();
    }

    private void deliver(Intent event) {
        String s = service;
        if (s != null) {
            ctx.startService(event.setClassName(ctx, s).putExtra("cid", cid).putExtra("appid", appid));
        }
    }

    /** Connected or connecting. */
    boolean j() {
        return k || h != null;
    }

    void e() {
        if (stopped) {
            return;
        }
        k = true;
        Thread t = new Thread(() -> {
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(host, port), 10000);
                handler.obtainMessage(2, s).sendToTarget();
            } catch (IOException ex) {
                b.a("S-SM|connect " + host + ":" + port + " failed: " + ex.getMessage());
                handler.sendEmptyMessage(1);
                e_2.a().h().f(false);
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** The socket is closed or gone. */
    boolean i() {
        return h == null || h.isClosed();
    }

    /** Closes the socket; case 4 then releases the link and reconnects. */
    void f() {
        try {
            if (h != null) {
                h.close();
            }
        } catch (IOException ignored) {
        }
        handler.sendEmptyMessage(4);
    }

    /** Releases a closed link, then case 4 reconnects. */
    void g() {
        h = null;
        i = null;
        j = null;
        handler.sendEmptyMessage(4);
    }

    /** Drops a pending connect. */
    void k() {
        handler.removeMessages(0);
    }
}
