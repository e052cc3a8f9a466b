/*
 * A vertical layout built in code from two TextViews: the text and, below it, a right-aligned
 * toggle marker that stays hidden until needed. setText resets to the collapsed four-line view and
 * posts updateToggle so it runs once the line count is known. A tap anywhere on the layout flips
 * between the four-line limit and no limit, refreshes the marker and tells the listener. Whether
 * the text reacts at all is decided by isLong.
 */
package com.netease.library.ui.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text that shows its first lines with a "more" toggle when it is longer, and expands or
 * collapses on a tap. With need-collapse set it starts collapsed whatever its length.
 */
public class ExpandableLayout extends LinearLayout implements View.OnClickListener {

    private static final int COLLAPSED_LINES = 4;

    public interface OnExpandStateChangeListener {
        void onExpand(ExpandableLayout layout, boolean expand);
    }

    private final TextView textView;
    private final TextView toggleView;
    private boolean expanded;
    private boolean needCollapse;
    private OnExpandStateChangeListener listener;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textView = new TextView(context);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        toggleView = new TextView(context);
        toggleView.setGravity(Gravity.RIGHT);
        toggleView.setVisibility(GONE);
        addView(toggleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The whole layout takes taps, not only the marker.
        setOnClickListener(this);
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Only read when isLong runs, so set it before setText for the marker to reflect it.
     */
    public void setNeedCollapse(boolean needCollapse) {
        this.needCollapse = needCollapse;
    }

    public void setText(CharSequence text) {
        expanded = false;
        textView.setText(text);
        // Each new text starts collapsed, even if the previous one was expanded.
        textView.setMaxLines(COLLAPSED_LINES);
        // getLineCount is 0 until the TextView has been laid out, so the check is posted to run
        // after layout; checked at once, every text would look short.
        textView.post(new Runnable() {
            @Override
            public void run() {
                updateToggle();
            }
        });
    }

    private boolean isLong() {
        // Example: needCollapse true makes even a one-line text long; otherwise five lines count
        // as long and four do not.
        return needCollapse || textView.getLineCount() > COLLAPSED_LINES;
    }

    private void updateToggle() {
        if (!isLong()) {
            toggleView.setVisibility(GONE);
            return;
        }
        toggleView.setVisibility(VISIBLE);
        toggleView.setText(expanded ? "\u25B2" : "\u25BC");
    }

    @Override
    public void onClick(View v) {
        if (!isLong()) {
            return;
        }
        expanded = !expanded;
        // Integer.MAX_VALUE lifts the limit so every line shows.
        textView.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        updateToggle();
        // The listener hears only real toggles, because taps on short text return early above.
        if (listener != null) {
            listener.onExpand(this, expanded);
        }
    }
}
