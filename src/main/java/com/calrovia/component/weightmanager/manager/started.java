package com.calrovia.component.weightmanager.manager;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The weight manager's one work thread: database reads and writes run on it one at a time, in
 * the order they are posted.
 */
public class started {
    private static volatile started instance;
    private final Handler handler;

    private started() {
        HandlerThread thread = new HandlerThread("weight-work");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static started getInstance() {
        if (instance == null) {
            synchronized (started.class) {
                if (instance == null) {
                    instance = new started();
                }
            }
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }
}
