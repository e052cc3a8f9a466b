/*
 * Listener that BookManagerActivity registers with PrisTaskManager to refresh its screen when a
 * result arrives. Code 56 redraws the list, code 54 reloads the shelf data, and code 55 only
 * recounts the selection. All three paths end by updating the selection label, and other codes are
 * ignored.
 */
package com.netease.pris.activity;

import com.netease.pris.ResultHandler;
import com.netease.service.request.ResultHolder;

class BookManagerActivity$1 extends ResultHandler {
    final BookManagerActivity activity;

    BookManagerActivity$1(BookManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void notifyServiceCallback(int requestCode,
                                      ResultHolder resultHolder) {
        if (resultHolder.code == 56) {
            activity.notifyAdapterChanged();
            activity.updateSelectionState();
        } else if (resultHolder.code == 54) {
            activity.reloadData();
            activity.updateSelectionState();
        } else if (resultHolder.code == 55) {
            activity.updateSelectionState();
        }
    }
}
