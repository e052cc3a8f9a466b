package com.netease.pris.activity.view;

/**
 * Two outcomes of an open request: succeeded or rejected.
 */
public interface SlideStateListener {
    public void onOpenSucceeded();
    public void onOpenRejected();
}
