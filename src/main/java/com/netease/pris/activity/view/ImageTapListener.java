package com.netease.pris.activity.view;

/**
 * Told of single and double taps on the book image layout.
 */
public interface ImageTapListener {
    void onSingleTap();

    void onDoubleTap();
}
