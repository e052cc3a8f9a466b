/*
 * A process-wide singleton that passes offline download progress to ProcessListeners and
 * running/stopped notices to OnStateChangedListeners. updateState stores only the running state
 * and its value. A ProcessListener added later through addListener or addListenerQuietly is
 * replayed that stored state before it joins the list. addListener also starts the offline
 * service; the quiet variant does not. Every method synchronizes on the instance, so listener
 * callbacks run while its lock is held.
 */
package com.netease.pris.activity;

import android.content.Context;

import com.netease.pris.app.PrisApp;
import com.netease.pris.offline.ProcessListener;

import java.util.Iterator;
import java.util.LinkedList;

public class DownloadStateManager {
    private Context context;
    private LinkedList<ProcessListener> listeners = new LinkedList<ProcessListener>();
    private LinkedList<OnStateChangedListener> stateListeners = new LinkedList<OnStateChangedListener>();
    static DownloadStateManager instance = null;
    private int state = -1;
    private Object value = null;

    protected DownloadStateManager(Context context) {
        this.context = context;
    }

    /**
     * Created on the first call, using the application instance as its context; synchronized so
     * concurrent first calls create a single instance.
     */
    public static synchronized DownloadStateManager getInstance() {
        if (instance == null) {
            instance = new DownloadStateManager(PrisApp.getInstance());
        }
        return instance;
    }

    public synchronized void addListener(ProcessListener l) {
        PrisApp app = PrisApp.getInstance();
        app.startOfflineService();
        if (l != null) {
            // Replay happens only while a running state with a non-null value is stored; after any
            // other state, new listeners get nothing until the next update.
            if (state >= 0 && value != null) {
                l.onStatusChanged(state, value);
            }
        }
        if (listeners != null) {
            listeners.add(l);
        }
    }

    public synchronized void addListenerQuietly(ProcessListener l) {
        if (l != null) {
            if (state >= 0 && value != null) {
                l.onStatusChanged(state, value);
            }
        }
        if (listeners != null) {
            listeners.add(l);
        }
    }

    public synchronized void removeListener(ProcessListener l) {
        if (listeners != null) {
            listeners.remove(l);
        }
    }

    public synchronized void addStateListener(OnStateChangedListener l) {
        if (stateListeners != null) {
            stateListeners.add(l);
        }
    }

    public synchronized void removeStateListener(OnStateChangedListener l) {
        if (stateListeners != null) {
            stateListeners.remove(l);
        }
    }
    
    public synchronized void notifyStateChanged(boolean isRunning) {
        // Callbacks run over a copy, so a listener that adds or removes state listeners from
        // inside onStateChanged does not break the iteration.
        LinkedList<OnStateChangedListener> tmp = new LinkedList<OnStateChangedListener>();
        tmp.addAll(stateListeners);
        
        Iterator<OnStateChangedListener> it = tmp.iterator();
        while (it.hasNext()) {
            it.next().onStateChanged(isRunning);
        }
        tmp.clear();
        
    }

    public synchronized void updateState(int state, Object value) {
        // only the running state (1) is remembered for listeners added later
        if (state == 1) {
            this.state = state;
            this.value = value;
        } else {
            this.state = -1;
            this.value = null;
        }

        // Every listener hears every state, including non-running ones, with the value as passed
        // in. The live list is iterated here, so a listener must not add or remove
        // ProcessListeners from inside onStatusChanged.
        Iterator<ProcessListener> it = listeners.iterator();
        while (it.hasNext()) {
            it.next().onStatusChanged(state, value);
        }
    }

}
