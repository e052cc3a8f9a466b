/*
 * Marks a commenter name as clickable and passes the stored name to the RichTextView's
 * commentNameClick listener when one is set.
 */
package com.netease.social.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

class CommentNameSpan extends ClickableSpan {
    private String text;
    final RichTextView view;

    public CommentNameSpan(RichTextView richtextview, String s) {
        super();
        view = richtextview;
        text = s;
    }

    @Override
    public void onClick(View widget) {
        if (view.commentNameClick != null) {
            view.commentNameClick.onSpanClick(widget, text);
        }
    }

    @Override
    public void updateDrawState(TextPaint textpaint) {
        // Super applies the link color and underline; the underline is then turned off so only the
        // link color remains.
        super.updateDrawState(textpaint);
        textpaint.setUnderlineText(false);
    }
}
