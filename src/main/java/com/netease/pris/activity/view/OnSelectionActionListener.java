/*
 * Single no-argument callback that is fired for a selection action.
 */
package com.netease.pris.activity.view;

public interface OnSelectionActionListener {
    public void onAction();
}
