/*
 * Reports whether something was toggled on or off.
 */
package com.netease.pris.activity.view;

public interface OnToggleListener {
    public void onToggled(boolean toggledOn);
}
