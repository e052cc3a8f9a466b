/*
 * Page view that adds only constructors, passing the context and attributes straight to
 * ScrollControlViewPager for all of its behavior.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class PrisPageView extends ScrollControlViewPager {


    /**
     * 构造函数
     * 
     * @param context Context
     * @param attrs AttributeSet
     */
    public PrisPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public PrisPageView(Context context) {
        super(context);
    }

}
