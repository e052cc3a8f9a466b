package com.netease.framework;

public interface PullDownListener {
    void onAlphaChanged(float alpha);

    void onActionChanged(int action);

    /**
     * Read once per gesture. Index 0 is bookmarked, index 1 is showIcon.
     */
    boolean[] getBookmarkState();

    void onReleased();
}
