package com.netease.pris.activity;

import android.view.View;

class BookManagerActivity$3 implements View.OnClickListener {
    final BookManagerActivity activity;

    BookManagerActivity$3(BookManagerActivity paramBookManagerActivity) {
        activity = paramBookManagerActivity;
    }

    @Override
    public void onClick(View v) {
        activity.popupWindow.dismiss();
    }
}
