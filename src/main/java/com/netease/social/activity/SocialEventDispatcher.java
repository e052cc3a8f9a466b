/*
 * Keeps a process-wide singleton list of listeners and calls each of them with an event type when
 * notifyEvent is invoked.
 */
package com.netease.social.activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes account binding events (the account type) to the registered listeners.
 */
public class SocialEventDispatcher {

    private static SocialEventDispatcher instance;

    private final List<SocialEventListener> listeners = new ArrayList<SocialEventListener>();

    public static synchronized SocialEventDispatcher getInstance() {
        if (instance == null) {
            instance = new SocialEventDispatcher();
        }
        return instance;
    }

    public synchronized void addListener(SocialEventListener listener) {
        // Null and already-registered listeners are ignored, so a listener is called at most once
        // per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(SocialEventListener listener) {
        listeners.remove(listener);
    }

    public synchronized void clearListeners() {
        listeners.clear();
    }

    public void notifyEvent(int type) {
        List<SocialEventListener> copy;
        synchronized (this) {
            // Listeners are called on a snapshot taken under the lock but outside it. This lets a
            // listener add or remove listeners during a callback without disturbing the loop.
            copy = new ArrayList<SocialEventListener>(listeners);
        }
        for (SocialEventListener listener : copy) {
            listener.onEvent(type);
        }
    }
}
