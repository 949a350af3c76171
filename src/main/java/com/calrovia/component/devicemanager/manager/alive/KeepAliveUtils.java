/*
 * Helpers for the keep-alive services: a lookup of whether a service class is running, and a
 * shutdown that cancels the alarm before stopping both services.
 */
package com.calrovia.component.devicemanager.manager.alive;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.calrovia.component.devicemanager.manager.DeviceService;

import java.util.List;

/**
 * Service checks and shutdown of the keep-alive services.
 */
public class KeepAliveUtils {

    private KeepAliveUtils() {
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // From Android 8.0, getRunningServices returns only the caller's own services, which is
        // enough for this component's own classes.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service != null && className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels the keep-alive alarm and stops both services, e.g. on logout.
     */
    public static void stopKeepAliveServices(Context context) {
        // The alarm is cancelled first so it cannot start CoreService again after the services are
        // stopped.
        KeepAliveManager.stop();
        context.stopService(new Intent(context, CoreService.class));
        context.stopService(new Intent(context, DeviceService.class));
    }
}
