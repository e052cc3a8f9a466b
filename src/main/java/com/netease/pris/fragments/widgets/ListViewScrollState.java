/*
 * Remembers a ListView's first visible position and that row's pixel offset from the top, so the
 * same scroll position can be restored later; an empty list saves offset 0.
 */
package com.netease.pris.fragments.widgets;

import android.widget.ListView;

public class ListViewScrollState {
    public int firstPosition = 0;
    public int topOffset = 0;
    
    public void saveScrollPosition(ListView listView) {
        if (listView != null) {
            this.firstPosition = listView.getFirstVisiblePosition();
            this.topOffset = listView.getChildAt(0) != null ? listView.getChildAt(0).getTop() : 0;
        }
    }
    
    public void restoreScrollPosition(ListView listView) {
        if (listView != null) {
            listView.setSelectionFromTop(this.firstPosition, this.topOffset);
        }
    }
}
