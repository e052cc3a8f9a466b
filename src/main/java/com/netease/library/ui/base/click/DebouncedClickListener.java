/*
 * Click listener that passes a click on to onSafeClick only if more than 500 ms have passed since
 * the last click it passed on.
 */
package com.netease.library.ui.base.click;

import android.view.View;

import java.util.Calendar;

/**
 * 防重复点击
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0L;

    @Override
    public void onClick(View v) {
        long lastClickTime = Calendar.getInstance().getTimeInMillis();
        // Dropped clicks don't reset the timer: after one accepted at 1000 ms, a click at 1300 is
        // dropped and one at 1600 passes.
        if (lastClickTime - this.lastClickTime > 500L) {
            this.lastClickTime = lastClickTime;
            onSafeClick(v);
        }
    }

    protected abstract void onSafeClick(View v);
}
