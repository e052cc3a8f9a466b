package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The dimmed layer behind the comment reply panel. It reports its size changes (as when the soft
 * keyboard opens or closes) to its listener as (width, height, old width, old height).
 */
public class CommentModalView extends FrameLayout {

    private OnScrollChangedListener sizeChangeListener;

    public CommentModalView(Context context) {
        super(context);
    }

    public CommentModalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSizeChangeListener(OnScrollChangedListener listener) {
        sizeChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangeListener != null) {
            sizeChangeListener.onScrollChanged(w, h, oldw, oldh);
        }
    }
}
