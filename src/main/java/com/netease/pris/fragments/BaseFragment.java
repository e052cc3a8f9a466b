/*
 * Base fragment that keeps active, allowed and finished flags, posts events to the shared task
 * manager queue, and hands out request codes.
 */
package com.netease.pris.fragments;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.netease.pris.PrisTaskManager;
import com.netease.service.request.ResultHolder;

public class BaseFragment extends Fragment {
    /**
     * Wraps the code and payload in a ResultHolder and queues it through PrisTaskManager.
     */
    public void postEvent(int code, Object data) {
        ResultHolder event = new ResultHolder();
        event.data = data;
        event.code = code;
        PrisTaskManager.getInstance().queueServiceRequest(event);
    }

    protected boolean mActive = true;
    private boolean mInitialized = true;
    protected boolean mAllowed = true;
    static int sRequestCounter = 0;
    public boolean mFinished = false;

    public void setActive(boolean active) {
        mActive = active;
    }

    public boolean isActive() {
        return mActive;
    }

    /**
     * Revoking permission also deactivates the fragment, but granting it does not reactivate it;
     * only tryResume does that.
     */
    public void setAllowed(boolean allowed) {
        mAllowed = allowed;

        if (!allowed) {
            mActive = false;
        }
    }

    public boolean isAllowed() {
        return mAllowed;
    }

    /**
     * Reactivates only when canResume agrees, and the base canResume returns false, so nothing
     * happens unless a subclass overrides it.
     */
    public void tryResume() {
        if (!mActive && canResume()) {
            mActive = true;
        }
    }

    public boolean canResume() {
        return false;
    }

    public boolean onKey(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * The counter is static and shared by all instances, so codes run 200, 400, 600 and so on
     * across fragments.
     */
    public synchronized int nextRequestCode() {
        sRequestCounter++;
        return sRequestCounter * 200;
    }
    
    public void markFinished(){
        mFinished = true;
    }
}
