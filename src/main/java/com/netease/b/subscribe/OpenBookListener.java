/*
 * Callbacks through which OpenBookController reports open failures, reader launch and removal
 * confirmation.
 */
package com.netease.b.subscribe;

public interface OpenBookListener {
    public void onOpenFailed();
    public void onOpenFailedNoNetwork();
    public void onReaderOpened();
    public void onRemoveFromShelfConfirmed();
}
