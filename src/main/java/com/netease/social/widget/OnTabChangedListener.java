/*
 * Callback that ScrollTabBar fires from selectTabNotify with the previously selected tag and the
 * requested tag.
 */
package com.netease.social.widget;

public interface OnTabChangedListener {

    public void onTabChanged(ScrollTabBar tabBar, String oldTag, String newTag);

}
