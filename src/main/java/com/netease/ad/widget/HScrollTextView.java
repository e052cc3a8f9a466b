package com.netease.ad.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * One-line text that scrolls sideways when it does not fit.
 */
public class HScrollTextView extends TextView {

    public HScrollTextView(Context context) {
        super(context);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        setSelected(true);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
