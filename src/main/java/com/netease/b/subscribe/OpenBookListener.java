package com.netease.b.subscribe;

/**
 * Outcome callbacks from OpenBookController; each is skipped while the listener is null.
 */
public interface OpenBookListener {
    public void onOpenSucceeded();
    public void onOpenRejected();
    public void onDialogDismissed();
    public void onRetryRequested();
}
