/*
 * Callbacks a comic view controller fires on a center tap and on reaching the chapter's top or
 * bottom edge.
 */
package com.netease.comic;

public interface ComicControlListener {
    public void onCenterTapped();

    public void onChapterEdgeReached(boolean top);
}
