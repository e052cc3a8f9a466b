/*
 * Callback with no arguments, invoked when some operation finishes.
 */
package com.netease.pris.activity.view;

public interface FinishListener {
    
    public void onFinish();

}
