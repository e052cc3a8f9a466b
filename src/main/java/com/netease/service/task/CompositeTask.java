/*
 * Groups child CallbackTasks under one parent that receives their callbacks and finishes once no
 * children remain. Each added child inherits the parent's group and priority and reports back
 * here, and results are passed on to onSubTaskSuccess or onSubTaskFailure. In sequential mode a
 * result is passed on only if its flags match the serial of a child still in the list, which
 * removes that child, or its task id is -1000. Otherwise every result is passed on, though a child
 * leaves the list only when its serial matches.
 */
package com.netease.service.task;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.TaskCallback;

public abstract class CompositeTask extends ProtocolRequest implements TaskCallback {
    protected CompositeTask(int taskId) {
        this(taskId, false);
    }

    protected CompositeTask(int taskId, boolean chain) {
        super(taskId);
        this.sequential = chain;
    }

    protected void startTask(CallbackTask task) {
        addTask(task, true);
    }

    /**
     * wait controls only whether the child is submitted now; either way it is registered, so an
     * unsubmitted child keeps the parent from finishing until a matching result removes it.
     */
    protected void addTask(CallbackTask task, boolean wait) {
        started = true;
        task.setGroup(getGroup());
        task.setPriority(getPriority());
        task.setCallback(this);
        synchronized (lock) {
            if (subTasks == null) {
                subTasks = new LinkedList<CallbackTask>();
            }
            subTasks.add(task);
        }
        if (wait)
            getManager().submit(task);
    }

    @Override
    public final void onTaskSuccess(int taskId, int statusCode, int flags, Object payload) {
        synchronized (lock) {
            if (taskId == -1000 || removeTaskWithType(flags) || !sequential) {
                onSubTaskSuccess(taskId, statusCode, flags, payload);
            }
        }
        // The emptiness check runs outside the lock, after any removal made above.
        if (hasNoTasks()) finish();
    }

    protected boolean isStarted() {
        return started;
    }

    @Override
    public final void onTaskFailure(int taskId, int statusCode, int flags, Object payload) {
        synchronized (lock) {
            if (taskId == -1000 || removeTaskWithType(flags) || !sequential) {
                onSubTaskFailure(taskId, statusCode, flags, payload);
            }
        }
        if (hasNoTasks()) finish();
    }

    @Override
    public void cancel() {
        super.cancel();
        // Cancelling walks a copy, so children removed from subTasks while they are cancelled do
        // not disturb the loop.
        if (subTasks != null) {
            List<CallbackTask> tasks = new LinkedList<CallbackTask>();
            tasks.addAll(subTasks);
            for (CallbackTask task : tasks) {
                task.cancel();
            }
        }
    }

    private boolean removeTaskWithType(int serial) {
        CallbackTask task = null;
        if (subTasks != null) {
            Iterator<CallbackTask> iterator = subTasks.iterator();
            while (iterator.hasNext()) {
                task = iterator.next();
                if (task.getSerial() == serial) break;
                task = null;
            }
            if (task != null) {
                return subTasks.remove(task);
            }
        }
        return false;
    }

    protected boolean hasNoTasks() {
        return subTasks == null || subTasks.size() == 0;
    }

    public abstract void onSubTaskSuccess(int subTaskType, int statusCode, int flags, Object payload);

    public abstract void onSubTaskFailure(int subTaskType, int statusCode, int flags, Object payload);

    List<CallbackTask> subTasks;
    /**
     * An empty array used only as the monitor guarding subTasks.
     */
    Object[] lock = new Object[] {};
    boolean started = false;
    boolean sequential = false;
}
