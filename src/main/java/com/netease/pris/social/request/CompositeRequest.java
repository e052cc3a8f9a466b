/*
 * Base for a request that runs child tasks and finishes itself once the children have reported.
 * addRequest makes the parent the callback of each child, copies the parent's group and priority
 * to it, records it in subRequests under lock and, by default, submits it to the manager. The
 * final onTaskSuccess and onTaskFailure callbacks remove the reporting child by serial, pass its
 * result to the subclass hooks, and call finish once the list is empty. Cancelling the parent
 * cancels every recorded child.
 */
package com.netease.pris.social.request;

import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.TaskCallback;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class CompositeRequest extends SocialRequest implements TaskCallback {

    /**
     * Created lazily on the first addRequest; null means no child was ever added, which
     * hasNoPendingRequests treats the same as an empty list.
     */
    List<CallbackTask> subRequests;
    Object[] lock = new Object[] {};

    boolean started = false;

    protected CompositeRequest(int type) {
        super(type);
    }

    protected void addRequest(CallbackTask sub) {
        addRequest(sub, true);
    }
    
    /**
     * With start set to false, the child is recorded but not submitted, so the caller must submit
     * it; the parent cannot finish until that child reports.
     */
    protected void addRequest(CallbackTask sub, boolean start) {
        started = true;
        sub.setGroup(this.getGroup());
        sub.setPriority(this.getPriority());
        sub.setCallback(this);

        synchronized (lock) {
            if (subRequests == null) {
                subRequests = new LinkedList<CallbackTask>();
            }
            subRequests.add(sub);
        }
        
        if (start) {
            getManager().submit(sub);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        if (subRequests != null) {
            // Iterates over a copy, so that any removal from subRequests made while a child is
            // being cancelled cannot break the loop.
            List<CallbackTask> temp = new LinkedList<CallbackTask>();
            temp.addAll(subRequests);
            for (CallbackTask request : temp) {
                request.cancel();
            }
        }
    }

    /**
     * Removes only the first child whose serial matches; an unknown serial leaves the list
     * unchanged.
     */
    private void removeRequest(int serial) {
        CallbackTask request = null;
        if (subRequests != null) {
            Iterator<CallbackTask> it = subRequests.iterator();
            while (it.hasNext()) {
                request = it.next();
                if (request.getSerial() == serial) {
                    break;
                }
                request = null;
            }
            if (request != null) {
                subRequests.remove(request);
            }
        }
    }

    protected boolean hasNoPendingRequests() {
        return subRequests == null || subRequests.size() == 0;
    }

    @Override
    public final void onTaskSuccess(int type, int tag, int serial, Object data) {
        synchronized (lock) {
            // A callback with type -1000 leaves its child in the list, but the subclass hook still
            // runs, and finish is still called if the list is already empty.
            if (type != -1000) {
                removeRequest(serial);
            }
            onChildFinished(type, tag, serial, data);
        }
        if (hasNoPendingRequests()) {
            finish();
        }
    }

    @Override
    public final void onTaskFailure(int type, int tag, int serial, Object data) {
        synchronized (lock) {
            if (type != -1000) {
                removeRequest(serial);
            }
            onChildFailed(type, tag, serial, data);
        }
        if (hasNoPendingRequests()) {
            finish();
        }
    }

    public abstract void onChildFinished(int type, int tag, int serial, Object data);

    public abstract void onChildFailed(int type, int tag, int serial, Object data);
    

}
