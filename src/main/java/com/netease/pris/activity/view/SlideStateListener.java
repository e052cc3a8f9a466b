package com.netease.pris.activity.view;

/**
 * Told when the FlingGallery is moved back past its first page or on past its last page.
 */
public interface SlideStateListener {
    public void onPastFirstPage();
    public void onPastLastPage();
}
