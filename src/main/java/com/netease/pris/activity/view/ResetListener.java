/*
 * Callback with no arguments, invoked when something is reset.
 */
package com.netease.pris.activity.view;

public interface ResetListener {
    
    public void onReset();

}
