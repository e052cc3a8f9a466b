/*
 * Callback interface told the new width and height after a size change.
 */
package com.netease.pris.activity.view;

public interface SizeChangeListener {
    public void onSizeChanged(int w, int h);
}
