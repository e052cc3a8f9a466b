package com.netease.pris.activity.view.progressbars;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.netease.framework.SkinManager;

/**
 * An indeterminate progress bar whose spinner drawable follows the skin: the skin manager calls
 * updateSkin on a skin change, which looks the drawable up again in the current skin.
 */
public class WaitingProgressBar extends ProgressBar {

    private int drawableId;

    public WaitingProgressBar(Context context) {
        this(context, null);
    }

    public WaitingProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public WaitingProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.indeterminateDrawable });
            drawableId = a.getResourceId(0, 0);
            a.recycle();
        }
        updateSkin();
    }

    public void updateSkin() {
        if (drawableId != 0) {
            setIndeterminateDrawable(SkinManager.getInstance(getContext()).getSkinDrawable(drawableId));
        }
    }
}
