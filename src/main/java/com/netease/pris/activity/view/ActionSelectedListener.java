/*
 * Callback that receives the id of the quick action the user tapped.
 */
package com.netease.pris.activity.view;

public interface ActionSelectedListener {
    public void onActionSelected(int actionId);
}
