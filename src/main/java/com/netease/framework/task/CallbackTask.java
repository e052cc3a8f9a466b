/*
 * Lets a task hand request objects to a dispatcher and get the answers back later, when a
 * DeliveryTask calls onBackgroundMessage or onMessage on it. TaskManager.submit sets the
 * dispatcher before the task is queued. Every forwarding method does nothing while no dispatcher
 * is set. Cancelling both marks the task and tells the dispatcher it is done.
 */
package com.netease.framework.task;

import java.util.Vector;

public abstract class CallbackTask extends Task
{
    TaskDispatcher listener;

    protected CallbackTask(int id)
    {
        super(id);
    }

    public void setListener(TaskDispatcher listener)
    {
        this.listener = listener;
    }

    // The following functions are called in background threads
    protected abstract void onBackgroundMessage(int what, Object data);

    protected abstract void onMessage(int what, Object data);

    /**
     * Sends data to the dispatcher and names this task as the one that receives the answer.
     */
    protected void deliver(Object data)
    {
        if (listener != null)
            listener.submitRequest(data, this);
    }

    /**
     * Hands a request to the queue's dispatcher, which runs it and brings the answer back to this
     * task through onBackgroundMessage / onMessage.
     */
    protected void sendRequest(com.netease.framework.http.BaseRequest request)
    {
        deliver(request);
    }

    protected void deliverTo(Object data, CallbackTask target)
    {
        if (listener != null)
            listener.submitRequest(data, target);
    }

    protected void cancelRequestsByClass(Class c)
    {
        if (listener != null)
            listener.cancelByClass(c);
    }

    protected void notifyDone()
    {
        if (listener != null)
            listener.onTaskDone(this);
    }

    /**
     * Cancelling also reports the task as done through onTaskDone, even when it never ran.
     */
    public void cancel()
    {
        super.cancel();
        notifyDone();
    }

    /**
     * Unlike Task.run, a normal execute neither sets the running flag nor calls taskFinished. The
     * task stays in its manager's table until finish is called, as DeliveryTask.execute does
     * before it delivers.
     */
    public void run()
    {
        try
        {
            if (!isCancelled())
                execute();
            else
            {
                // cancelled before it could start
                onMessage(10005, null);
                finish();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Cancelling first makes the dispatcher hear onTaskDone before onError and finish run.
            cancel();
            onError(10007, e);
            finish();
        }
    }

    public void onError(int errCode, Exception e)
    {

    }

    public DeliveryTask createDelivery(Object data, int mode, int what)
    {
        return new DeliveryTask(this, data, mode, what);
    }

    public DeliveryTask createBroadcastDelivery(Vector<CallbackTask> targets, Object data, int mode, int what)
    {
        return new DeliveryTask(targets, data, mode, what);
    }
}
