package com.netease.pris.activity.view;

/**
 * Called by the fling listeners. ForwardGestureListener calls onFlipForward on a leftward fling.
 */
public interface PageFlipListener {
    
    /**
     * Flip to next view.
     */
    public void onFlipForward();
    
    /**
     * Flip to previous view.
     */
    public void onFlipBackward();
}
