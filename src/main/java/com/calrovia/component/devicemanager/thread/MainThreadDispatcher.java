/*
 * Runs work on the main thread from any thread: both entry points run the runnable inline when
 * already on the main looper, and otherwise hand it to one shared MessageQueueHandler bound to the
 * main looper.
 */
package com.calrovia.component.devicemanager.thread;

import android.os.Looper;

final class MainThreadDispatcher
{
    public static MessageQueueHandler getInstance()
    {
        if (instance == null)
        {
            synchronized (MainThreadDispatcher.class)
            {
                if (instance == null)
                    instance = new MessageQueueHandler(Looper.getMainLooper(), 20);
            }
        }
        return instance;
    }

    private static volatile MessageQueueHandler instance;

    protected static void runOnMain(Runnable runnable)
    {
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            getInstance().postRunnable(runnable);
    }

    protected static void runAndWait(Runnable runnable)
    {
        // Inline here, since a main-thread caller waiting on a task that only the main looper can
        // run would never wake.
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
        {
            final PendingTask task = new PendingTask(runnable);
            getInstance().postTask(task);
            // Returns once runAndNotify has set done, or early if this thread is interrupted while
            // waiting.
            task.awaitDone();
        }
    }
}
