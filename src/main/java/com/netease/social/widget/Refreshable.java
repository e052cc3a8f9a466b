/*
 * Declares a single callback, onRefresh, for objects that can be told to refresh.
 */
package com.netease.social.widget;

public interface Refreshable {
    public void onRefresh();
}
