/*
 * Callbacks for PullDownHelper: the start query returns the bookmarked and show-icon flags.
 */
package com.netease.framework;

public interface PullDownListener {
    void onPullDownMove(float alpha);

    void onPullDownFinish(int action);

    boolean[] onPullDownStart();

    void onPullDownClose();
}
