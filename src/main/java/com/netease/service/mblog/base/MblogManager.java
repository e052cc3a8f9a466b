/*
 * Keeps one shared list of LoginListeners and passes each success or error to every listener in
 * it. Registration and dispatch may happen on different threads, so each access to the list is
 * synchronized, and dispatch loops over a snapshot of the list.
 */
package com.netease.service.mblog.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes third-party account results to the registered LoginListeners (views that show which
 * accounts are bound).
 */
public class MblogManager {

    private static MblogManager instance;

    private final List<LoginListener> listeners = new ArrayList<LoginListener>();

    public static synchronized MblogManager getInstance() {
        if (instance == null) {
            instance = new MblogManager();
        }
        return instance;
    }

    public synchronized void addLoginListener(LoginListener listener) {
        // Null and duplicate registrations are ignored, so a listener is called at most once per
        // dispatch.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeLoginListener(LoginListener listener) {
        listeners.remove(listener);
    }

    /**
     * Dispatch iterates this copy, so a listener that adds or removes listeners from inside its
     * callback does not break the loop.
     */
    private synchronized List<LoginListener> copy() {
        return new ArrayList<LoginListener>(listeners);
    }

    void dispatchSuccess(int serial, int type, Object data) {
        for (LoginListener listener : copy()) {
            // Data that is neither a LoginResult nor a MblogPostResult, including null, reaches no
            // listener.
            if (data instanceof LoginResult) {
                listener.onLoginResult(serial, type, (LoginResult) data);
            } else if (data instanceof MblogPostResult) {
                listener.onPostResult(serial, type, (MblogPostResult) data);
            }
        }
    }

    void dispatchError(int serial, int type, WeiboError error) {
        for (LoginListener listener : copy()) {
            listener.onLoginError(serial, type, error);
        }
    }
}
