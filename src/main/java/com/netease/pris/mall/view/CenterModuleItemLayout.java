/*
 * Base row view for center-module items: subclasses fill themselves from a CenterModule in
 * bindItem, and callers may attach an ItemChangeListener for the subclass to use.
 */
package com.netease.pris.mall.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.fragments.widgets.ItemChangeListener;

public abstract class CenterModuleItemLayout extends LinearLayout {
    /**
     * Stays null until setItemClickListener is called.
     */
    public ItemChangeListener itemClickListener;

    public CenterModuleItemLayout(Context context) {
        super(context);
    }

    public CenterModuleItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CenterModuleItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setItemClickListener(ItemChangeListener l) {
        this.itemClickListener = l;
    }

    public abstract void bindItem(CenterModule ub, int index);
}
