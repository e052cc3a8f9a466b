/*
 * Keeps at most one pending RefreshTask for its adapter. scheduleRefresh refreshes at once for a
 * negative delay or otherwise schedules a task. clearTask detaches and forgets the task so that a
 * later request can schedule again.
 */
package com.netease.pris.activity.adapter;

import java.util.Timer;
import java.util.TimerTask;

public class RefreshTimer extends Timer {

    private TimerTask task = null;
    private RefreshCursorAdapter adapter;
    
    public RefreshTimer(RefreshCursorAdapter adapter) {
        this.adapter = adapter;
    }
    
    public void stop() {
        // After cancel, this Timer can no longer schedule tasks.
        cancel();
        clearTask();
        
        adapter = null;
    }
    
    protected void clearTask() {
        if (task != null && task instanceof RefreshTask) {
            ((RefreshTask) task).detach();
        }
        task = null;
    }
    
    protected synchronized void scheduleRefresh(long delay) {
        // While a task is pending, further requests are absorbed by it.
        if (task == null) {
            if (delay < 0){
            	if(adapter != null){
            		adapter.performRefresh();
            	}
            } else {
                task = new RefreshTask(adapter);
                this.schedule(task, delay);
            }
        }
    }
}
