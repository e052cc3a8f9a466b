package com.netease.pris.activity;

import android.view.View;
import android.widget.PopupWindow;

class BookManagerActivity$2 implements PopupWindow.OnDismissListener {
    final BookManagerActivity activity;
    final View dismissView;

    BookManagerActivity$2(BookManagerActivity paramBookManagerActivity, View paramView) {
        activity = paramBookManagerActivity;
        dismissView = paramView;
    }

    @Override
    public void onDismiss() {
        activity.rootLayout.removeView(dismissView);
    }
}
