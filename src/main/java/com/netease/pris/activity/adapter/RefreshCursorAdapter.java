/*
 * Coalesces cursor content changes so that refreshes happen roughly one second apart.
 * onContentChanged works out how long remains until one second has passed since the last refresh
 * and asks the RefreshTimer to schedule it. The timer's task calls performRefresh, which posts a
 * message to the RefreshHandler. That handler then calls refresh on its own thread, running the
 * base content-change handling and the onRefresh hook. release stops the timer, drops pending
 * messages and lets the subclass clean up through onRelease.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.widget.CursorAdapter;

import com.netease.ad.document.AdItem;

import java.util.HashSet;

public abstract class RefreshCursorAdapter extends CursorAdapter {

    public static final String TAG = RefreshCursorAdapter.class.getSimpleName();
    /**
     * Elapsed-realtime milliseconds of the last performRefresh; starting at 0 makes the first
     * change refresh at once.
     */
    private long lastUpdateTime = 0;
    private RefreshHandler refreshHandler = null;
    private RefreshTimer refreshTimer = null;
    protected boolean loading = false;

    /**
     * Created lazily on the first non-null addAdItem.
     */
    private HashSet<AdItem> adItems = null;

    private boolean autoRefresh = true;
    public RefreshCursorAdapter(Context context, Cursor c, boolean autoRefresh) {
        super(context, c, autoRefresh);

        initRefresh(context);
        this.autoRefresh = autoRefresh;


    }
    
    private void initRefresh(Context context) {
        // A Handler made here binds to the Looper of the thread that constructs the adapter, so
        // refresh later runs on that thread.
        refreshHandler = new RefreshHandler(this);
        refreshTimer = new RefreshTimer(this);
    }
    
    public void setLoading(boolean loading) {
        this.loading = loading;
    }
    
    public void setAutoRefresh(boolean autoRefresh)
    {
    	this.autoRefresh = autoRefresh;
    }

    public void release() {
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
        }
        // With both references null, later onContentChanged and performRefresh calls do nothing.
        refreshHandler = null;
        
        if (refreshTimer != null) {
            refreshTimer.stop();
        }
        refreshTimer = null;
        onRelease();
    }
    
    public abstract void onRelease();

    @Override
    protected void onContentChanged() {
        Cursor cursor = getCursor();
        // for closed cursor
        if(cursor != null && !cursor.isClosed() && autoRefresh && refreshTimer != null){
	        long diff = SystemClock.elapsedRealtime() - lastUpdateTime;
	
	        // A last refresh 300 ms ago gives a delay of 700; one 1500 ms ago gives -500, which
	        // the timer runs at once.
	        long delay = 1000 - diff;
	
	        refreshTimer.scheduleRefresh(delay);
        }
    }

    public void refresh() {
        // Calls the base CursorAdapter handling directly, skipping the throttling override above.
        super.onContentChanged();

        onRefresh();
    }
    
    // posts a refresh to the handler thread and records the time of this update
    synchronized void performRefresh() {
        if (refreshHandler != null) {
            refreshHandler.requestRefresh();
        }
        // Clearing the timer's task after posting lets the next content change schedule a new one.
        lastUpdateTime = SystemClock.elapsedRealtime();
        if (refreshTimer != null) {
            refreshTimer.clearTask();
        }
    }

    protected void onRefresh() {
        // Do nothing
    }

    public void addAdItem(AdItem adItem) {
        if (adItem != null) {
            if (adItems == null) {
                adItems = new HashSet<AdItem>();
            }
            adItems.add(adItem);
        }
    }
}
