/*
 * Moves refresh requests onto the handler's thread: requestRefresh queues a message, and
 * handleMessage calls the adapter's refresh when that message is handled. Each request queues its
 * own message.
 */
package com.netease.pris.activity.adapter;

import android.os.Handler;
import android.os.Message;

public class RefreshHandler extends Handler {

    private static final int MSG_REFRESH = 1;
    
    private RefreshCursorAdapter adapter;
    
    public RefreshHandler(RefreshCursorAdapter adapter) {
        this.adapter = adapter;
    }
    
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_REFRESH:
            if (adapter != null) {
                adapter.refresh();
            }
            break;
        default:
            
            break;
        }
    }
    
    public void requestRefresh() {
        sendEmptyMessage(MSG_REFRESH);
    }
}
