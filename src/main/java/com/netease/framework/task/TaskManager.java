/*
 * Runs Tasks on a thread pool and keeps a table of submitted tasks keyed by serial, so they can be
 * found, given a new priority or cancelled. submit gives each task this manager and the
 * dispatcher, records it, then hands it to the executor. Tasks remove themselves through
 * taskFinished. The default queue is a PriorityBlockingQueue, so Task.compareTo decides which
 * waiting task runs next. Group priority changes are also passed on to the dispatcher.
 */
package com.netease.framework.task;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskManager
{
    /**
     * The key is the task's serial, not its taskId.
     */
    Hashtable<Integer, Task> tasks;
    BlockingQueue<Runnable> queue;
    ThreadPoolExecutor executor;
    int threadPriority;
    boolean shutdown;
    TaskDispatcher listener;

    public TaskManager()
    {
        // The defaults are thread priority 4 and 3 core threads.
        this(4, 3);
    }

    public TaskManager(int threadPriority, int poolSize)
    {
        this(threadPriority, new PriorityBlockingQueue<Runnable>(), poolSize, 30);
    }

    public TaskManager(int threadPriority, BlockingQueue<Runnable> queue, int poolSize, int poolMaxSize)
    {
        this.queue = queue;
        tasks = new Hashtable<Integer, Task>();
        this.threadPriority = threadPriority;
        // Keep-alive is 2000 microseconds, that is 2 ms. With an unbounded queue,
        // ThreadPoolExecutor only adds threads beyond the core size when the queue refuses an
        // offer. So with the default queue, at most poolSize threads run.
        this.executor = new ThreadPoolExecutor(poolSize, poolMaxSize, 2000, TimeUnit.MICROSECONDS, this.queue);
        this.executor.setThreadFactory(new ThreadFactory() {
            public Thread newThread(Runnable r)
            {
                Thread t = new Thread(r);
                t.setPriority(TaskManager.this.threadPriority);
                return t;
            }
        });
    }

    public void setListener(TaskDispatcher listener)
    {
        this.listener = listener;
    }

    static int sSerial = 0;

    synchronized public static int nextSerial()
    {
        if (sSerial >= Short.MAX_VALUE)
            sSerial = 0;
        return ++sSerial;
    }

    public void shutdown()
    {
        shutdown = true;
        if (executor != null)
        {
            try
            {
                // The table and pending queue are cleared before shutdown, so queued tasks never
                // run and get no callback. Tasks that are already running carry on.
                tasks.clear();
                queue.clear();
                executor.shutdown();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void submit(Task task)
    {
        if (task != null)
        {
            task.setManager(this);
            Integer serial = new Integer(task.getSerial());
            // The dispatcher must be set before submit. Tasks submitted earlier keep a null
            // dispatcher.
            if (task instanceof CallbackTask)
                ((CallbackTask) task).setListener(listener);
            synchronized (tasks)
            {
                // The task is recorded before execute so that a fast task's taskFinished cannot
                // run first and leave a stale entry behind.
                tasks.put(serial, task);
            }
            try
            {
                executor.execute(task);
            }
            catch (RejectedExecutionException e1)
            {
                // A rejected task, for example one submitted after shutdown, is told of failure
                // with code 0.
                if (task instanceof CallbackTask)
                    ((CallbackTask) task).onMessage(0, null);
                else
                    task.notifyFailure(0, null);
                tasks.remove(serial);
            }
        }
    }
    
    public void taskFinished(Task task)
    {
        Integer serial = task.getSerial();
        synchronized (tasks)
        {
            tasks.remove(serial);
        }
    }

    /**
     * The id is looked up as a serial key.
     */
    public void setTaskPriority(int taskId, int priority)
    {
        Integer tid = new Integer(taskId);
        Task task = null;
        synchronized (tasks)
        {
            task = tasks.get(tid);
        }
        if (task != null)
            task.setPriority(priority);
    }

    public Task getTask(Integer id)
    {
        synchronized (tasks)
        {
            return tasks.get(id);
        }
    }

    public void setGroupPriority(int group, int priority)
    {
        synchronized (tasks)
        {
            Enumeration<Task> e = tasks.elements();
            Task task;
            while (e.hasMoreElements())
            {
                task = e.nextElement();
                if (task != null && task.getGroup() == group)
                    task.setPriority(priority);
            } 
        }
        if (listener != null)
            listener.onGroupPriorityChanged(group, priority);
    }

    /**
     * Groups of 0 or less are ignored, so tasks left in the default group 0 cannot be cancelled as
     * a group. Tasks that are not running get 10005 at once. Running ones carry on and can only
     * see the change through isCancelled.
     */
    public void cancelGroup(int group)
    {
        if (group > 0)
        {
            synchronized (tasks)
            {
                Enumeration<Task> e = tasks.elements();
                Task task;
                while (e.hasMoreElements())
                {
                    task = e.nextElement();
                    if (task != null && task.getGroup() == group)
                    {
                        task.cancel();
                        tasks.remove(new Integer(task.getSerial()));
                        if (!task.isRunning() && task instanceof CallbackTask)
                            ((CallbackTask) task).onMessage(10005, null);
                    }
                }
            }
        }
    }

    /**
     * The id is the task's serial. The callback is made while the table lock is held.
     */
    public void cancelTask(int id)
    {
        Integer serial = new Integer(id);
        synchronized (tasks)
        {
            Task task = tasks.remove(serial);
            if (task != null)
            {
                task.cancel();
                if (!task.isRunning() && task instanceof CallbackTask)
                    ((CallbackTask) task).onMessage(10005, null);
            }
        }
    }

    public int getTaskCount()
    {
        return this.tasks != null ? this.tasks.size() : 0;
    }
}
