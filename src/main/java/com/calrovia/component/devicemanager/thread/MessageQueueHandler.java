package com.calrovia.component.devicemanager.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Semaphore;

/**
 * Runs queued tasks on the given looper, spending at most a set time per message
 * before handing control back to the looper and rescheduling itself.
 */
public class MessageQueueHandler extends Handler
{
    /**
     * Fire-and-forget runnables, drained by message 1; offers and polls happen while holding the
     * semaphore lock.
     */
    private final Queue<Runnable> runnableQueue;
    private final Queue<PendingTask> taskQueue;
    /**
     * True while a message 1 is pending or running, so that enqueue posts only one drain message
     * at a time; cleared under the lock when the drain finds the queue empty. enqueue also posts
     * when no message 1 is pending, as a queued message can be dropped with its looper's queue.
     */
    private boolean running;
    private final int maxDurationMillis;
    /**
     * Plays the same role as running, but for taskQueue and message 2; postTask reads and sets it
     * under the taskQueue monitor.
     */
    private boolean scheduled;
    private Semaphore lock;

    /**
     * maxDuration is the time budget per message in milliseconds. With 20, a long queue is split
     * into slices of about 20 ms plus the time of the last item run.
     */
    MessageQueueHandler(Looper looper, int maxDuration)
    {
        super(looper);
        this.maxDurationMillis = maxDuration;
        this.runnableQueue = new LinkedList<>();
        this.taskQueue = new LinkedList<>();
        lock = new Semaphore(1);
    }

    /**
     * Posts a Runnable to be executed in a fire-and-forget fashion.
     * @param runnable the Runnable to run
     */
    void postRunnable(Runnable runnable)
    {
        enqueue(runnable);
    }

    void postTask(PendingTask pendingTask)
    {
        synchronized (taskQueue)
        {
            taskQueue.offer(pendingTask);
            if (!scheduled || !hasMessages(2))
            {
                scheduled = true;
                // Only the first task after the queue drains sends a message; later tasks are
                // picked up by that same drain.
                if (!sendMessage(obtainMessage(2)))
                    throw new IllegalStateException("Could not send handler message");
            }
        }
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Message 1 drains runnableQueue and message 2 drains taskQueue; any other code goes to
        // the base Handler.
        if (msg.what == 1)
        {
            try
            {
                final long started = SystemClock.uptimeMillis();
                while (runNextRunnable())
                {
                    final long duration = SystemClock.uptimeMillis() - started;
                    // Yield to the looper once the time budget is used up and continue later
                    if (duration >= maxDurationMillis)
                    {
                        if (!sendMessage(obtainMessage(1)))
                            throw new IllegalStateException("Could not send handler message");
                        // Keep the flag set so that enqueue does not post a second message while
                        // the re-sent one is pending.
                        running = true;
                        return;
                    }
                }
            }
            catch (Throwable t)
            {
                // Clear the flag on failure so that the next enqueue starts a new drain instead of
                // relying on this one.
                running = false;
                throw t;
            }
        }
        else if(msg.what == 2)
        {
            try
            {
                final long started = SystemClock.uptimeMillis();
                while (true)
                {
                    PendingTask task = null;
                    try
                    {
                        synchronized (taskQueue)
                        {
                            task = taskQueue.poll();
                        }
                    }
                    catch (Exception e)
                    {
                    }
                    if (task == null)
                    {
                        // Poll again under the monitor so that a task offered just before
                        // scheduled is cleared is either run here or makes postTask send a new
                        // message.
                        synchronized (taskQueue)
                        {
                            try
                            {
                                task = taskQueue.poll();
                            }
                            catch (Exception e)
                            {
                            }
                            if (task == null)
                            {
                                scheduled = false;
                                return;
                            }
                        }
                    }
                    // Runs on the looper thread and wakes any thread blocked in awaitDone.
                    task.runAndNotify();
                    final long duration = SystemClock.uptimeMillis() - started;
                    // Yield to the looper once the time budget is used up and continue later
                    if (duration >= maxDurationMillis)
                    {
                        if (!sendMessage(obtainMessage(2)))
                            throw new IllegalStateException("Could not send handler message");
                        this.scheduled = true;
                        return;
                    }
                }
            }
            catch (Throwable t)
            {
                this.scheduled = false;
                throw t;
            }
        }
        else
        {
            super.handleMessage(msg);
        }
    }

    public void enqueue(Runnable runnable)
    {

        try
        {
            lock.acquire();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
            lock.acquireUninterruptibly();
            Thread.currentThread().interrupt();
        }
        runnableQueue.offer(runnable);
        if (!running || !hasMessages(1))
        {
            running = true;
            if (!sendMessage(obtainMessage(1)))
                throw new IllegalStateException("Could not send handler message");
        }
        lock.release();
    }

    /**
     * 执行队列里面的任务
     * @return boolean 是否执行了任务
     */
    public boolean runNextRunnable()
    {
        try
        {
            lock.acquire();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
            lock.acquireUninterruptibly();
            Thread.currentThread().interrupt();
        }

        Runnable runnable = runnableQueue.poll();
        if (runnable == null)
        {
            running = false;
            lock.release();
            return false;
        }
        lock.release();

        // Run outside the lock; the semaphore is not reentrant, so a runnable that calls enqueue
        // would otherwise block on it.
        runnable.run();
        return true;
    }
}
