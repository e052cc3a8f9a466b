/*
 * Declares a single no-argument callback, onRightFling, for implementers to supply.
 */
package com.netease.pris.activity.view;

public interface ActionCallback {

    public void onRightFling();
}
