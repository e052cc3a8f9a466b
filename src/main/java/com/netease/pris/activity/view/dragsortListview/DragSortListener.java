package com.netease.pris.activity.view.dragsortListview;

/**
 * Told when a row of a DragSortListView has been dragged from one position to another.
 */
public interface DragSortListener {
    void onItemMoved(int from, int to);
}
