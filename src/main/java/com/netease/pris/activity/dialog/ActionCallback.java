/*
 * Callback with a single no-argument method, which MandatoryMessageDialog runs after any button
 * tap.
 */
package com.netease.pris.activity.dialog;

public interface ActionCallback {
    public void onAction();
}
