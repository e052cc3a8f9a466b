/*
 * Declares one no-argument callback, onDone, for implementers to receive.
 */
package com.netease.pris.activity.view;

public interface SimpleCallback {
    public void onDone();
}
