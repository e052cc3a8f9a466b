/*
 * Callback with a single completion hook.
 */
package com.netease.pris.activity.view;

public interface DropCallback
{
    public void onDone();
}
