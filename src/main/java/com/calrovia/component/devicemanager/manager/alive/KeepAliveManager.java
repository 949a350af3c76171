/*
 * Keeps CoreService coming back by means of a repeating inexact alarm that wakes the phone.
 * startKeepAlive starts the service at once and schedules the alarm for each later interval.
 * stopKeepAlive cancels the alarm. Each CoreService start calls notifyAlive, which forwards the
 * source to the app's listener if one is set.
 */
package com.calrovia.component.devicemanager.manager.alive;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.calrovia.component.devicemanager.util.AppLog;
import com.calrovia.foundation.AppContext;

/**
 * Keeps the device services running: start() schedules a repeating alarm that restarts
 * CoreService, and every CoreService start is reported to the app's listener.
 */
public class KeepAliveManager {

    /**
     * The app's hook, told each time the keep-alive service runs.
     */
    public interface AliveListener {
        void onAlive(String source);
    }

    /** 保活间隔 */
    static final long INTERVAL_MS = 5 * 60 * 1000L;

    private static volatile KeepAliveManager instance;
    /**
     * Not volatile; notifyAlive copies it into a local, so one check and one call use the same
     * value.
     */
    private AliveListener aliveListener;
    /**
     * Only records whether start or stop was called last; it is not read back from AlarmManager.
     */
    private boolean started;

    private KeepAliveManager() {
    }

    public static KeepAliveManager getInstance() {
        if (instance == null) {
            synchronized (KeepAliveManager.class) {
                if (instance == null) {
                    instance = new KeepAliveManager();
                }
            }
        }
        return instance;
    }

    public void setAliveListener(AliveListener listener) {
        this.aliveListener = listener;
    }

    /**
     * Starts CoreService now and every INTERVAL_MS after. Repeated calls keep one alarm.
     */
    public static void start() {
        getInstance().startKeepAlive(AppContext.getContext());
    }

    public static void stop() {
        getInstance().stopKeepAlive(AppContext.getContext());
    }

    public boolean isStarted() {
        return started;
    }

    void notifyAlive(String source) {
        AppLog.info("keep alive: " + source);
        AliveListener listener = aliveListener;
        if (listener != null) {
            listener.onAlive(source);
        }
    }

    /**
     * The service is started directly, so the first alarm is set INTERVAL_MS later (5 × 60 × 1000
     * = 300000 ms) rather than now.
     */
    private void startKeepAlive(Context context) {
        CoreService.start(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + INTERVAL_MS, INTERVAL_MS, alarmIntent(context));
        }
        started = true;
    }

    private void stopKeepAlive(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent(context));
        }
        started = false;
    }

    /**
     * A fixed request code and the same explicit intent give an equal PendingIntent on every call.
     * That is why a repeated start replaces the one alarm and cancel finds it.
     */
    private static PendingIntent alarmIntent(Context context) {
        Intent intent = new Intent(context, CoreService.class);
        // FLAG_IMMUTABLE exists only from API 23, so older releases get no extra flag.
        int flags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
        return PendingIntent.getService(context, 0, intent, flags | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
