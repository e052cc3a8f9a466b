/*
 * Truncates the text to the max line count and appends "..." itself instead of using the platform
 * ellipsize. onTextChanged keeps a copy of the untruncated text and flags it, setMaxLines records
 * the limit, and onDraw runs applyEllipsis when flagged, measuring candidates with a StaticLayout
 * at the current inner width and line spacing. updatingText marks the view's own setText so the
 * truncated result is not taken as new full text.
 */
package com.netease.social.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

public class MultiLineEllipsisTextView extends TextView {

    /**
     * Set by text or max-line changes and cleared once applyEllipsis has run.
     */
    private boolean needsEllipsis;
    private String fullText;
    private float lineSpacingMultiplier = 1;
    private float lineSpacingExtra = 0;
    private int maxLines;
    private boolean maxLinesSet;
    private boolean updatingText;

    public MultiLineEllipsisTextView(Context context) {
        super(context);
        // The super constructor can call setMaxLines while applying attributes; that value is
        // kept, otherwise -1 means no limit.
        if (!maxLinesSet) maxLines = -1;
    }

    public MultiLineEllipsisTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!maxLinesSet) maxLines = -1;
    }

    public MultiLineEllipsisTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!maxLinesSet) maxLines = -1;
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        this.maxLinesSet = true;
        this.needsEllipsis = true;
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        this.lineSpacingExtra = add;
        this.lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /* when text changes, set the force build boolean */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        /* Only update the text if it was changed by a source other than us */
        if (!updatingText) {
            fullText = text.toString();
            needsEllipsis = true;
        }
    }

    /* re-ellipsize before drawing */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            if (needsEllipsis) {
                // Platform ellipsizing is turned off so it does not cut the text again on top of
                // the manual "...".
                super.setEllipsize(null);
                applyEllipsis();
            }
            super.onDraw(canvas);
        } catch (Exception ignored) {}
    }

    /* ellipsize the text so that it fits the view */
    private void applyEllipsis() {

        /* default to full text */
        String text = fullText;

        if (maxLines != -1) {
            Layout layout = buildLayout(text);
            if (layout.getLineCount() > maxLines) {
                text = fullText.substring(0, layout.getLineEnd(maxLines - 1) - 1).trim();
                while (buildLayout(text + "...").getLineCount() > maxLines) {
                    text = text.substring(0, text.length() - 1);
                }
                text += "...";
            }
        }

        // An unchanged result skips setText, avoiding another text change and redraw.
        if (!text.equals(getText())) {
            updatingText = true;
            try {
                setText(text);
            } finally {
                updatingText = false;
            }
        }
        needsEllipsis = false;
    }

    /* build a layout object for size tests */
    private Layout buildLayout(String text) {
        // Measurement width is the view width minus horizontal padding, matching the area the text
        // is drawn in.
        return new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
    }

}
