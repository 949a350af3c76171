package com.calrovia.component.devicemanager.data;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the database work of the data managers off the caller's thread. Short writes share one
 * thread, so they are applied in the order given; long queries run on a separate pool.
 */
public class DataExecutor {

    private static volatile DataExecutor instance;

    private final ExecutorService serial = Executors.newSingleThreadExecutor(daemon("DataExecutor"));
    private final ExecutorService longTasks = Executors.newCachedThreadPool(daemon("DataExecutor-long"));

    private DataExecutor() {
    }

    public static DataExecutor getInstance() {
        if (instance == null) {
            synchronized (DataExecutor.class) {
                if (instance == null) {
                    instance = new DataExecutor();
                }
            }
        }
        return instance;
    }

    private static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }

    public void execute(Runnable task) {
        serial.execute(task);
    }

    public void executeLongTask(Runnable task) {
        longTasks.execute(task);
    }
}
