package com.calrovia.component.devicemanager.manager.alive;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.calrovia.component.devicemanager.manager.DeviceService;

/**
 * Keep-alive service: each start makes sure DeviceService runs and reports to the app's
 * KeepAliveManager listener.
 */
public class CoreService extends Service {

    public static void start(Context context) {
        try {
            context.startService(new Intent(context, CoreService.class));
        } catch (Exception e) {
            // background start limits: the next alarm tries again
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            startService(new Intent(this, DeviceService.class));
        } catch (Exception e) {
            // see start()
        }
        KeepAliveManager.getInstance().notifyAlive("CoreService");
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
