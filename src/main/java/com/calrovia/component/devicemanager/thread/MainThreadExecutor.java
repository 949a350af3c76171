/*
 * Static entry points for scheduling Runnables: posting, delaying and cancelling go through one
 * lazily built Handler, while main-thread work is delegated to MainThreadDispatcher.
 */
package com.calrovia.component.devicemanager.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * post, postToMain, runInBackground, postDelayed and removeCallbacks all run on one background HandlerThread;
 * only runOnMain and postOnMain reach the main looper.
 */
public class MainThreadExecutor
{

    /**
     * 保证Handler线程和任务为单例
     */
    private static volatile Handler handler;

    private MainThreadExecutor()
    {
    }

    public static void post(Runnable runnable)
    {
        getHandler().post(runnable);
    }

    public static void runOnMain(Runnable runnable)
    {
        MainThreadDispatcher.runOnMain(runnable);
    }

    public static void postOnMain(Runnable runnable)
    {
        // Blocks the caller until the runnable has finished on the main looper, or runs it at once
        // when already there.
        MainThreadDispatcher.runAndWait(runnable);
    }

    public static void postToMain(Runnable runnable)
    {
        getHandler().post(runnable);
    }

    public static void runInBackground(Runnable runnable)
    {
        getHandler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis)
    {
        getHandler().postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable)
    {
        // Removes only pending posts of this same Runnable instance; one already running is not
        // stopped.
        getHandler().removeCallbacks(runnable);
    }

    private static Handler getHandler()
    {
        if (handler == null)
        {
            synchronized (MainThreadExecutor.class)
            {
                // Checked again under the lock so two racing first callers don't both start a
                // thread.
                if (handler == null)
                {
                    HandlerThread hthread = new HandlerThread(MainThreadExecutor.class.getSimpleName() + "Handler");
                    // The thread must be started before getLooper, which waits until its looper is
                    // ready.
                    hthread.start();
                    handler = new Handler(hthread.getLooper());
                }
            }
        }
        return handler;
    }

}
