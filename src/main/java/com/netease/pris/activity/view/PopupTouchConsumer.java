package com.netease.pris.activity.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps the touches on the remark bubble inside it: its parents may not take them over, and the
 * bubble's text still scrolls.
 */
class PopupTouchConsumer implements View.OnTouchListener {
    final BookPageView bookPageView;

    PopupTouchConsumer(BookPageView bookPageView) {
        this.bookPageView = bookPageView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }
}
