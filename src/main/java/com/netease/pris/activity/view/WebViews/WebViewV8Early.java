/*
 * Subclass of WebViewV8 whose two overrides add nothing: doBeginSelectText calls the parent, and
 * doCopySelection repeats the parent's commit-then-cancel steps.
 */
package com.netease.pris.activity.view.WebViews;

import android.content.Context;
import android.util.AttributeSet;

public class WebViewV8Early extends WebViewV8 {
    public WebViewV8Early(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WebViewV8Early(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewV8Early(Context context) {
        super(context);
    }

    @Override
    public void doBeginSelectText() {
        super.doBeginSelectText();
    }

    @Override
    public void doCopySelection() {
        commitCopyText_V4_V5_V6_V7_V8();
        cancelSelection();
    }

}
