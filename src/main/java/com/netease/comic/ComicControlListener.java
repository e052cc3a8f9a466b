package com.netease.comic;

public interface ComicControlListener {
    public void onOpenSucceeded();

    /**
     * top is true for the start of the content and false for the end.
     */
    public void onTipChanged(boolean top);
}
