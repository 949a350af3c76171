/*
 * Stand-in for the SmartLink Wi-Fi set-up SDK's sender "a" (obfuscated; no registry serves the
 * SDK). It is a stand-in: there is no device on a Wi-Fi network here to answer, so a started
 * set-up ends with the listener's time-out once the time-out has passed.
 */
package com.hiflying.smartlink.v7;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hiflying.smartlink.c;

/** Sends a Wi-Fi network's name and password to devices waiting to join it. */
public final class a {

    private static final a INSTANCE = new a();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            running = false;
            if (listener != null) {
                listener.b();
            }
        }
    };
    private int timeoutMillis = 60 * 1000;
    private boolean onlyOneDevice;
    private c listener;
    private boolean running;

    private a() {
    }

    public static a g() {
        return INSTANCE;
    }

    /** How long a set-up waits for a device, in ms. */
    public void a(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /** Whether the set-up ends at the first device that joins. */
    public void a(boolean onlyOneDevice) {
        this.onlyOneDevice = onlyOneDevice;
    }

    /** The listener told of the set-up (null for none). */
    public void a(c listener) {
        this.listener = listener;
    }

    /** Starts sending the network's password and name; stops any set-up still running. */
    public void a(Context context, String password, String ssid) {
        e();
        running = true;
        handler.postDelayed(timeout, timeoutMillis);
    }

    /** Stops the set-up. */
    public void e() {
        handler.removeCallbacks(timeout);
        running = false;
    }
}
