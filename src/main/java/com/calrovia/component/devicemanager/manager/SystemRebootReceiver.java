package com.calrovia.component.devicemanager.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calrovia.component.devicemanager.util.AppLog;
import com.calrovia.component.devicemanager.util.DeviceCleanupUtils;

/**
 * Boot receiver: the phone's step sensor counts from 0 again after a reboot, so step counting is
 * resumed in the background when it was switched on and the app itself has not started.
 */
public class SystemRebootReceiver extends BroadcastReceiver {

    private static volatile boolean appStarted;

    public static void setAppStarted(boolean started) {
        appStarted = started;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.log("System reboot, appStarted=" + appStarted);
        if (!appStarted && DeviceCleanupUtils.isActive()) {
            try {
                context.startService(new Intent(context, DeviceService.class));
            } catch (Exception e) {
                AppLog.log("start DeviceService failed: " + e.getMessage());
            }
        }
    }
}
