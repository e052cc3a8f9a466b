/*
 * Callbacks for the start, stop and cancel of a page action.
 */
package com.netease.pris.activity.view;

public interface PageActionListener {
    public void onActionStart();
    public void onActionStop();
    public void onActionCancel();
}
