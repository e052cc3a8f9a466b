/*
 * Receives SharePanel's background-tap close notice and its dismissal notice, which carries
 * selectionChanged.
 */
package com.netease.pris.activity.view;

public interface SharePanelListener {

    public void onPanelClosed();

    public void onPanelDismissed(boolean selectionChanged);
}
