/*
 * The base unit of work that TaskManager runs on its pool. Tasks are Comparable, so a
 * PriorityBlockingQueue orders waiting tasks by priority, then creation time, then order. Each
 * task takes a serial from a wrapping counter, and that serial is its key in the manager's table.
 * run executes the task unless it is cancelled, reports a cancelled start to the optional
 * TaskCallback with code 10005, and passes exceptions to onError with 10007. Every path then
 * removes the task from its manager.
 */
package com.netease.framework.task;

import com.netease.Log.Logger;

public abstract class Task implements Runnable, Comparable
{
    /**
     * A higher value runs earlier. Only the low 8 bits take part in comparison.
     */
    int priority;
    int group;
    TaskManager manager;
    TaskCallback callback;
    /**
     * Used in ordering with a 4 ms tolerance, so tasks created close together count as
     * simultaneous.
     */
    long createTime = System.currentTimeMillis();
    int taskId;
    /**
     * Ranges from 1 to Short.MAX_VALUE and wraps, so serials repeat after 32767 tasks.
     */
    private int serial;
    boolean ready;
    private boolean cancelled;
    private boolean running;
    private int order;
    
    public int compareTo(Object another)
    {
        return this.compareWith((Task)another);
    }

    protected Task(int id)
    {
        this.taskId = id;
        this.serial = Task.nextSerial();
        priority = 1;
        ready = true;
    }

    public void setManager(TaskManager manager)
    {
        this.manager = manager;
    }

    public TaskManager getManager()
    {
        return manager;
    }

    public void finish()
    {
        if (manager != null)
            manager.taskFinished(this);
    }

    public TaskCallback getCallback()
    {
        return callback;
    }

    public void setCallback(TaskCallback callback)
    {
        this.callback = callback;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public int getPriority()
    {
        return priority;
    }

    public void setGroup(int group)
    {
        this.group = group;
    }

    public int getGroup()
    {
        return group;
    }

    public int getSerial()
    {
        return this.serial;
    }

    public int getTaskId()
    {
        return this.taskId;
    }

    public boolean isCancelled()
    {
        return this.cancelled;
    }

    public void cancel()
    {
        this.cancelled = true;
    }

    public boolean isRunning()
    {
        return this.running;
    }

    /**
     * The final taskFinished call requires a manager; TaskManager.submit sets one. On the
     * cancelled path, finish and taskFinished both remove the same serial, and the second removal
     * finds nothing.
     */
    public void run()
    {
        try
        {
            if (!isCancelled())
            {
                running = true;
                execute();
            }
            else
            {
                // cancelled before it could start
                notifyFailure(10005, null);
                finish();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            cancel();
            onError(10007, e);
        }
        this.manager.taskFinished(this);
    }

    abstract public void execute();

    public void onError(int errCode, Exception e)
    {

    }

    /**
     * If the success callback throws, failure is reported with the same what code and data.
     */
    public void notifySuccess(int what, Object data)
    {
        if (callback != null)
        {
            try
            {
                callback.onTaskSuccess(what, taskId, serial, data);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                notifyFailure(what, taskId, serial, data);
            }
        }
    }

    /**
     * Logging sits in its own try, so a logging failure cannot stop the failure callback.
     */
    public void notifyFailure(int what, Object data)
    {
        if (callback != null)
        {
            try
            {
                Logger.d("notify err", "t-" + taskId + "c-" + what);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            callback.onTaskFailure(what, taskId, serial, data);
        }
    }

    /**
     * The callback gets the ids passed in, while the log line uses this task's own id.
     */
    protected void notifyFailure(int what, int taskId, int serial , Object data)
    {
        if (callback != null)
        {
            try
            {
                Logger.d("notify err", "t-" + this.taskId + "c-" + what);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            callback.onTaskFailure(what, taskId, serial, data);
        }
    }

    static int sCounter = 0;

    /**
     * The method is synchronized so that tasks built on different threads get distinct serials.
     * After the counter reaches 32767 it resets, so the next call returns 1.
     */
    synchronized private static int nextSerial()
    {
        if (sCounter >= Short.MAX_VALUE)
            sCounter = 0;
        return ++sCounter;
    }

    /**
     * Returns -1 when this task should run first. For example, priority 4 against 1 gives -1. With
     * equal priorities, creation times 100 and 103 fall within the tolerance and drop through to
     * order, while 100 against 106 gives -1.
     */
    public int compareWith(Task another)
    {
        int result = -1;
        int w1 = this.priority & 0xFF;
        int w2 = another.priority & 0xFF;
        if (w1 > w2)
            result = -1;
        else if (w1 < w2)
            result = 1;
        else if (this.createTime < another.createTime - 4)
            result = -1;
        else if (this.createTime > another.createTime + 4)
            result = 1;
        else if (this.order < another.order)
            result = -1;
        else if (this.order > another.order)
            result = 1;
        else
            result = 0;
        return result;
    }
}
