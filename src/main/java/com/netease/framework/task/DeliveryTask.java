/*
 * Carries one result back to a single CallbackTask or to a list of them. It runs as a queued task
 * with priority 4, so it sorts ahead of tasks left at the default priority 1. In execute it first
 * turns byte[] or InputStream data into a String. Then, for each target, it marks the target
 * finished and routes the data by mode: 0 goes to onBackgroundMessage, anything else to onMessage,
 * and cancelled targets get 10005. Afterwards it drops its data and references, so a second
 * execute delivers nothing.
 */
package com.netease.framework.task;

import com.netease.pris.image.ScreenUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class DeliveryTask extends Task
{
    /**
     * Only the single-target constructor sets this field, and only the broadcast constructor sets
     * targets. If targets is non-null, execute uses it and ignores this field.
     */
    protected CallbackTask task;
    Vector<CallbackTask> targets;
    int mode;
    int what;
    Object data;

    public DeliveryTask(Vector<CallbackTask> targets, Object data, int mode, int what)
    {
        // The id -1 ties the delivery to no real task id, but the serial is still unique.
        super(-1);
        setPriority(4);
        this.targets = targets;
        this.data = data;
        this.mode = mode;
        this.what = what;
    }

    public DeliveryTask(CallbackTask task, Object data, int mode, int what)
    {
        super(-1);
        setPriority(4);
        this.task = task;
        this.data = data;
        this.mode = mode;
        this.what = what;
    }

    protected int getStatus()
    {
        return what;
    }

    public boolean isSuccess()
    {
        // Success means mode 0. This is the same test execute uses to pick the background
        // callback.
        return mode == 0 ? true : false;
    }

    protected void update(int mode, int what)
    {
        this.mode = mode;
        this.what = what;
    }

    protected void setData(Object data)
    {
        replaceData(data, true);
    }

    /**
     * When checkDispose is true and the old data is an InputStream, the stream is closed first and
     * close errors are ignored. Because setData always checks, replacing a stream with its text
     * closes the stream after it has been read.
     */
    protected void replaceData(Object data, boolean checkDispose)
    {
        if (checkDispose && this.data != null)
        {
            if (this.data instanceof java.io.InputStream)
            {
                try
                {
                    ((java.io.InputStream) this.data).close();
                }
                catch (IOException e)
                {
                }
            }
        }
        this.data = null;
        this.data = data;
    }

    protected Object getData()
    {
        return data;
    }

    /**
     * byte[] is decoded with the platform default charset. A null value or any other type is left
     * unchanged.
     */
    public void toText()
    {
        String text = null;

        if (data == null)
            return;
        else if (data instanceof byte[])
            text = new String((byte[]) data);
        else if (data instanceof InputStream)
            text = ScreenUtils.readStreamToString((InputStream) data);
        else
            return;

        setData(text);
    }

    public void execute()
    {
        toText();
        // With no manager, nothing is delivered, but the data and references are still cleared
        // below.
        if (getManager() == null)
        {
        }
        else if (targets != null)
        {
            for (int j = 0; j < targets.size(); j++)
            {
                CallbackTask task = targets.elementAt(j);
                if (task != null)
                {
                    // The target is taken out of its manager's table before its handler runs, so
                    // it is removed even if the handler throws.
                    task.finish();
                    if (!task.isCancelled())
                    {
                        try
                        {
                            if (mode == 0)
                                task.onBackgroundMessage(what, data);
                            else
                                task.onMessage(what, data);
                        }
                        catch (Exception e)
                        {
                            // An exception is swallowed per target so that the remaining targets
                            // still receive the data.
                            e.printStackTrace();
                        }
                    }
                    else
                        task.onMessage(10005, data);
                }
            }
        }
        else if (task != null)
        {
            task.finish();
            if (!task.isCancelled())
            {
                try
                {
                    if (mode == 0)
                        task.onBackgroundMessage(what, data);
                    else
                        task.onMessage(what, data);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
                task.onMessage(10005, data);
        }
        setData(null);
        this.targets = null;
        this.task = null;
    }

    public void onError(int errCode, Exception e)
    {

    }
}
