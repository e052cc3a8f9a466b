/*
 * Clickable span whose click does nothing, so the text takes part in link touches without any
 * action. It draws in the skin's comment content color with no underline.
 */
package com.netease.social.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.netease.juvpris.R;
import com.netease.framework.SkinManager;

class PlainContentSpan extends ClickableSpan {
    final RichTextView view;

    PlainContentSpan(RichTextView richtextview) {
        super();
        view = richtextview;
    }

    @Override
    public void onClick(View widget) {
    }

    @Override
    public void updateDrawState(TextPaint textpaint) {
        // Super sets the link color and underline, and the two calls below override both.
        super.updateDrawState(textpaint);
        textpaint.setUnderlineText(false);
        textpaint.setColor(SkinManager.getInstance(view.context).getSkinColor(R.color.action_comment_content));
    }
}
