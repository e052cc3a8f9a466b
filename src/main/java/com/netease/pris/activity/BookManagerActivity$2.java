/*
 * Dismiss listener for BookManagerActivity's group popup. When the popup closes, it removes the
 * dimming view that was added to the root layout when the popup opened.
 */
package com.netease.pris.activity;

import android.view.View;
import android.widget.PopupWindow;

class BookManagerActivity$2 implements PopupWindow.OnDismissListener {
    final BookManagerActivity activity;
    final View dismissView;

    BookManagerActivity$2(BookManagerActivity activity, View dismissView) {
        this.activity = activity;
        this.dismissView = dismissView;
    }

    @Override
    public void onDismiss() {
        activity.rootLayout.removeView(dismissView);
    }
}
