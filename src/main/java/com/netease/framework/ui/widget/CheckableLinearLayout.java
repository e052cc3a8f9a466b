/*
 * A LinearLayout base whose subclasses must implement setSelected; TabStrip calls it to mark its
 * items selected or unselected.
 */
package com.netease.framework.ui.widget;

import android.content.Context;
import android.widget.LinearLayout;

 public abstract class CheckableLinearLayout extends LinearLayout {
    public CheckableLinearLayout(Context context) {
        super(context);
    }
    @Override
    public abstract void setSelected(boolean selected);
}
