/*
 * Callback that SubsGroupAdapter fires after a group action finishes.
 */
package com.netease.pris.activity.adapter;

public interface GroupChangeListener {
    public abstract void onChanged();
}
