/*
 * Marks comment body text as clickable. A click passes the stored text to the owning
 * RichTextView's commentContentClick listener when one is set, and drawing tints the text with the
 * skin's comment content color.
 */
package com.netease.social.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.netease.juvpris.R;
import com.netease.framework.SkinManager;

class CommentContentSpan extends ClickableSpan {
    private String text;
    final RichTextView view;

    public CommentContentSpan(RichTextView richtextview, String s) {
        super();
        view = richtextview;
        text = s;
    }

    @Override
    public void onClick(View widget) {
        if (view.commentContentClick != null) {
            view.commentContentClick.onSpanClick(widget, text);
        }
    }

    /**
     * Super is not called, so the default link color and underline are never applied; only the
     * skin color is set.
     */
    @Override
    public void updateDrawState(TextPaint textpaint) {
        textpaint.setColor(SkinManager.getInstance(view.context).getSkinColor(R.color.action_comment_content));
    }
}
