package com.calrovia.component.devicemanager.manager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calrovia.component.devicemanager.manager.alive.DeviceProcessMonitor;
import com.calrovia.component.devicemanager.util.AppLog;
import com.calrovia.component.devicemanager.util.DeviceCleanupUtils;

/**
 * Background service of the device component, started by DeviceManager. Each start resumes the
 * data receive of the bound devices and, while phone step counting is switched on, keeps the
 * step sensor registered.
 */
public class DeviceService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.info("DeviceService onCreate");
        DeviceProcessMonitor.onProcessStart();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DeviceCleanupUtils.isActive() && StepCounterManager.isStepCounterSupported()) {
            StepCounterManager.getInstance().registerSensor();
        }
        DeviceManager.getInstance().startDataReceive("DeviceService");
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        StepCounterManager.getInstance().unregisterSensor();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
