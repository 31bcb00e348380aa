/*
 * Runs on the main thread and turns message codes 0 to 5 into calls on the object it was given,
 * each branch with its own guard. Codes outside that range do nothing, and any Throwable from a
 * branch is caught and dropped.
 */
package com.igexin.b.a.b.a.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.igexin.push.core.e_2;

import java.net.Socket;

class i extends Handler {
	final d a;

	public i(d conn) {
		super(Looper.getMainLooper());
		a = conn;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 0:
				if (!a.j()) {
					a.e();
				}
				return;
			case 1:
				a.k = false;
				return;
			case 2:
				d.access$2300(a, (Socket) msg.obj);
				return;
			case 3:
				if (a.i()) {
					a.g();
				}
				return;
			case 4:
				a.k();
				if (a.j == null && a.i == null && a.h == null) {
					e_2.a().h().f(false);
					return;
				}
				if (!a.i()) {
					a.f();
				} else {
					a.g();
				}
				break;

			case 5:
				if (!a.i()) {
					com.igexin.b.a.c.b.a("S-SM|" + "reconnect will run after close");
					a.f();
					return;
				}

				com.igexin.b.a.c.b.a("S-SM|" + "tcp already close reconnect immediately");
				// The Boolean cast runs only on this path, so a code 5 message needs a Boolean in
				// obj only when the guard above is true; any other obj throws and is swallowed by
				// the catch.
				e_2.a().h().f(((Boolean) msg.obj).booleanValue());
				break;
			}
		} catch (Throwable localThrowable) {
		}

	}
}
