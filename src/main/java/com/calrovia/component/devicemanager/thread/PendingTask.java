package com.calrovia.component.devicemanager.thread;

/**
 * A runnable that another thread can block on until the handler's looper has run it.
 */
final class PendingTask
{
    Runnable runnable;
    boolean done = false;

    PendingTask(Runnable runnable)
    {
        this.runnable = runnable;
    }

    public void runAndNotify()
    {
        synchronized (this)
        {
            try
            {
                runnable.run();
            }
            finally
            {
                // done is set and notifyAll is called under the same monitor that awaitDone checks, so
                // a waiter cannot miss the wake-up.
                done = true;
                try
                {
                    notifyAll();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Blocks the caller until runAndNotify finishes; also returns early if the thread is
     * interrupted.
     */
    public void awaitDone()
    {
        //If we've already been run, we can return immediately
        if (!done)
        {
            synchronized (this)
            {
                //We check again to ensure the done variable
                //wasn't set between the last check and the lock
                while (!done)
                {
                    try
                    {
                        wait();
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }
    }
}
