/*
 * Click listener for the dimming view behind the group popup, so a tap anywhere on it dismisses
 * the popup.
 */
package com.netease.pris.activity;

import android.view.View;

class BookManagerActivity$3 implements View.OnClickListener {
    final BookManagerActivity activity;

    BookManagerActivity$3(BookManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.popupWindow.dismiss();
    }
}
