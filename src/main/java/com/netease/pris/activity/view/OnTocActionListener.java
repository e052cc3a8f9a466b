/*
 * Single no-argument callback that is fired for a table-of-contents action.
 */
package com.netease.pris.activity.view;

public interface OnTocActionListener {
    public void onAction();
}
