/*
 * Callback that SortPopupWindow fires with the old sort, the new sort and the completed-filter
 * state.
 */
package com.netease.pris.activity;

public interface SortChangeListener {
    void onSortChanged(int oldSort, int newSort, boolean completed);
}
