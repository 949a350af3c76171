package com.calrovia.businesslogic.base.logicmanager.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Background threads of the logic layer: a pool for network requests and short jobs, and one
 * thread that runs database tasks in the order they are given (optionally after a delay).
 */
public class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();

    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final ScheduledExecutorService dbThread = Executors.newSingleThreadScheduledExecutor();

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }

    public void executeDbTask(Runnable task, long delayMillis) {
        dbThread.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }
}
