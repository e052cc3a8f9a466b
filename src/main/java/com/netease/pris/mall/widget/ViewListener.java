/*
 * Single-method callback that is handed a View to act on.
 */
package com.netease.pris.mall.widget;

import android.view.View;

public interface ViewListener
{
    public void onView(View view);
}
