/*
 * Routes BaseRequest objects into a RequestPool and turns their results back into DeliveryTask
 * objects for the TaskManager. submitRequest makes the dispatcher the request's TaskListener and
 * records two maps: request id to callback, and callback serial to request. A result can then find
 * its callback, and a finished callback can find its request. onComplete, onFailure and their
 * batch forms remove both entries and submit one delivery, while onTaskDone removes them and
 * cancels the request. Both maps are changed only while holding the pendingRequests monitor, which
 * keeps the two in step.
 */
package com.netease.framework.http;

import java.util.Hashtable;
import java.util.Vector;

import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.DeliveryTask;
import com.netease.framework.task.TaskDispatcher;
import com.netease.framework.task.TaskManager;

public class RequestDispatcher extends TaskDispatcher implements TaskListener
{
    /**
     * Keyed by getRequestId(); a second submission with the same id replaces the earlier callback.
     */
    Hashtable<Integer, CallbackTask> pendingRequests = new Hashtable<Integer, CallbackTask>();
    /**
     * Keyed by CallbackTask.getSerial(), the reverse of pendingRequests, so onTaskDone can find
     * the request from the callback alone.
     */
    Hashtable<Integer, BaseRequest> requestsByKey = new Hashtable<Integer, BaseRequest>();

    RequestPool pool;

    public RequestDispatcher(TaskManager manager, RequestPool pool)
    {
        super(manager);
        this.pool = pool;
    }

    @Override
    public void cancelByClass(Class cls)
    {
        if (cls != null)
        {
            pool.cancelByClass(cls);
        }
    }

    @Override
    public void submitRequest(Object value, CallbackTask callback)
    {
        if (value == null || !(value instanceof BaseRequest))
        {
            return;
        }

        BaseRequest task = (BaseRequest)value;

        // Without a callback the request gets no listener and no map entries, so its outcome is
        // never delivered through this dispatcher; it runs at priority 0.
        if (callback == null)
        {
            task.setPriority(0);
            pool.enqueue(task, 0);
            return;
        }

        Integer reqKey = new Integer(task.getRequestId());
        Integer callbackKey = new Integer(callback.getSerial());

        task.setListener(this);
        // The task keeps only the low byte of the callback priority while the pool gets the full
        // value; for example 0x104 gives task priority 4, and the pool, which tests the low byte
        // for 4, may add a temporary worker.
        task.setPriority(callback.getPriority() & 0xFF);

        // Both entries exist before enqueue, so a worker that finishes at once already finds the
        // callback.
        synchronized (pendingRequests)
        {
            pendingRequests.put(reqKey, callback);
            requestsByKey.put(callbackKey, task);
        }

        pool.enqueue(task, callback.getPriority());

    }

    @Override
    public void onComplete(BaseRequest task, int status, Object obj)
    {
        finish(task, obj, 0, status);
    }

    @Override
    public void onFailure(BaseRequest task, int status, Object obj)
    {
        finish(task, obj, 1, status);
    }

    /**
     * The callback is finished, so the request is marked by setCancelled. shouldAbort and the retry
     * loop then stop it, and both mappings are dropped.
     */
    @Override
    public void onTaskDone(CallbackTask callback)
    {
        Integer callbackKey = new Integer(callback.getSerial());
        synchronized (pendingRequests)
        {
            BaseRequest task = requestsByKey.remove(callbackKey);

            if (task != null)
            {
                Integer reqKey = new Integer(task.getRequestId());
                task.setCancelled();

                pendingRequests.remove(reqKey);
            }
        }
    }

    @Override
    public void onGroupPriorityChanged(int group, int priority)
    {
        pool.setGroupPriority(group, priority);
    }

    @Override
    public void onCompleteBatch(Vector<BaseRequest> tasks, int status, Object obj)
    {
        finishBatch(tasks, obj, 0,status);
    }

    @Override
    public void onFailureBatch(Vector<BaseRequest> tasks, int status, Object obj)
    {
        finishBatch(tasks, obj, 1,status);
    }


    /**
     * responseCode is 0 for completion and 1 for failure; the delivery is built and submitted
     * outside the lock, and a request whose entry is already gone (for example after onTaskDone)
     * produces nothing.
     */
    private void finish(BaseRequest task, Object obj, int responseCode, int responseStatus)
    {
        Integer key = new Integer(task.getRequestId());
        CallbackTask callback;

        synchronized (pendingRequests)
        {
            callback = pendingRequests.remove(key);

            if (callback != null)
            {
                Integer txnKey = new Integer(callback.getSerial());
                requestsByKey.remove(txnKey);
            }
        }

        if (callback != null)
        {
            DeliveryTask deliver = callback.createDelivery(obj, responseCode, responseStatus);

            taskManager.submit(deliver);
        }
    }

    /**
     * Tasks with no registered callback are skipped; all callbacks found share one broadcast
     * delivery created by the first of them, and nothing is submitted when none is found.
     */
    private void finishBatch(Vector<BaseRequest> tasks, Object obj, int responseCode, int responseStatus)
    {
        CallbackTask callback = null;

        // make list
        Vector<CallbackTask> list = new Vector<CallbackTask>();

        synchronized (pendingRequests)
        {
            for (int i = 0; i < tasks.size(); i++)
            {
                BaseRequest req = tasks.elementAt(i);
                Integer key = new Integer(req.getRequestId());
                callback = pendingRequests.remove(key);

                if (callback != null)
                {
                    Integer txnKey = new Integer(callback.getSerial());
                    requestsByKey.remove(txnKey);
                    list.add(callback);
                }
            }
        }

        if (list.size() > 0)
        {
            DeliveryTask deliver = list.elementAt(0).createBroadcastDelivery(
                    list, obj, responseCode, responseStatus);

            taskManager.submit(deliver);
        }
    }

}
