package com.calrovia.component.devicemanager.manager.alive;

/**
 * Tells the app when the device service starts in a fresh process, e.g. after the system killed
 * and restarted it.
 */
public class DeviceProcessMonitor {

    public interface Callback {
        void onProcessStart();
    }

    private static Callback callback;

    private DeviceProcessMonitor() {
    }

    public static void setCallback(Callback cb) {
        callback = cb;
    }

    /**
     * Called by DeviceService when it is created.
     */
    public static void onProcessStart() {
        Callback cb = callback;
        if (cb != null) {
            cb.onProcessStart();
        }
    }
}
