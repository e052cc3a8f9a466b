package com.netease.pris.activity.view;

/**
 * Told when the user has pulled the home book list far enough to refresh it.
 */
public interface UpdateTask {
    void onUpdate(boolean refreshing);
}
