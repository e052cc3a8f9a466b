/*
 * Callbacks for a PageRequest update, with its completion flag, and for changes in loading state.
 */
package com.netease.pris.activity.view;

import com.netease.comic.imageload.PageRequest;

public interface OnPageStateListener {
    public void onPageUpdated(PageRequest request, boolean completed);

    public void onLoadingChanged(boolean loading);
}
