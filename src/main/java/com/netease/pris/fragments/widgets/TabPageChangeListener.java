/*
 * Pager listener that also toggles tab selection, marks a tab as new and handles a trigger.
 */
package com.netease.pris.fragments.widgets;

import android.support.v4.view.ViewPager.OnPageChangeListener;

public interface TabPageChangeListener extends OnPageChangeListener {
    
    public void setTabSelected(int tab, boolean selected);
    
    public void setTabNewIcon(int tab);
    
    public void onTriggered();
}
