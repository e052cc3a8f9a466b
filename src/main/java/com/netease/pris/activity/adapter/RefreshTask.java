/*
 * A timer task that calls performRefresh on its adapter when it fires; detach clears the adapter
 * so that a late firing does nothing.
 */
package com.netease.pris.activity.adapter;

import java.util.TimerTask;

public class RefreshTask extends TimerTask {

    private RefreshCursorAdapter adapter;
    
    public RefreshTask(RefreshCursorAdapter adapter) {
        this.adapter = adapter;
    }
    
    public void detach() {
        adapter = null;
    }
    
    @Override
    public void run() {
        if (adapter != null) {
            adapter.performRefresh();
        }
    }
}
