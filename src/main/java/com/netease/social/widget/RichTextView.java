/*
 * Renders a comment or reply line with clickable spans on the user names and the content.
 * setCommentText builds "from: content" and setReplyText builds "from <reply word> to: content";
 * each attaches span objects that receive this view, sets highlight and link colors, and installs
 * RichLinkMovementMethod so taps reach the spans. onTouchEvent returns touchConsumed rather than
 * the superclass result, so whether a touch counts as consumed is decided outside the view.
 */
package com.netease.social.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.netease.juvpris.R;

public class RichTextView extends TextView {
    private boolean clickEnabled = true;

    public RichTextView(Context context) {
        super(context);
        this.context = context;
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Either way focus, click and long-click are turned off so the view itself takes no taps; span
     * taps are routed only while the movement method is installed.
     */
    public void setClickResponse(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
        if (this.clickEnabled) {
            this.setMovementMethod(RichLinkMovementMethod.getInstance());

        } else {
            this.setMovementMethod(null);
        }
        this.setFocusable(false);
        this.setClickable(false);
        this.setLongClickable(false);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    Context context;

    public void setCommentText(String from, String fromId, String fromType, CharSequence content) {
        if (from == null || content == null)
            return;
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(from);
        ssb.append(": ");
        ssb.append(content);
        // The name span carries "type,id,name" as one comma-joined string; the content span starts
        // after the colon, so it includes the space before the content.
        ssb.setSpan(new CommentNameSpan(this, fromType + "," + fromId + "," + from), 0, from.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new CommentContentSpan(this, content.toString()), from.length() + 1, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setHighlightColor(context.getResources().getColor(R.color.action_comment_item_press));
        setLinkTextColor(context.getResources().getColorStateList(R.color.social_user_name_text_selector));
        super.setText(ssb, BufferType.SPANNABLE);
        this.setMovementMethod(RichLinkMovementMethod.getInstance());

    }

    public void setReplyText(String from,String fromId,String fromType, String to,String toId ,String toType, CharSequence content, boolean toSpanIntercept) {
        if (from == null ||to == null || content == null)
            return;
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(from);
        ssb.append(" ");
        ssb.append(context.getString(R.string.comment_popu_reply));
        ssb.append(" ");
        ssb.append(to);
        ssb.append(": ");
        ssb.append(content);

        int fromLen = from.length();
        int toLen = to.length();

        ssb.setSpan(new CommentNameSpan(this, fromType + "," + fromId + "," + from), 0, fromLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Offsets treat " <reply word> " as 4 characters: for from "Ann" (3) the plain span covers
        // 3 to 7 and the target name starts at 7.
        ssb.setSpan(new PlainContentSpan(this), fromLen, fromLen + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // toSpanIntercept picks a ReplyNameSpan without user data instead of a name span carrying
        // the target's type, id and name.
        if(toSpanIntercept)
            ssb.setSpan(new ReplyNameSpan(this), fromLen + 4, fromLen + 4 + toLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        else
            ssb.setSpan(new CommentNameSpan(this, toType + "," + toId + "," + to), fromLen + 4, fromLen + 4 + toLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Skips the ": " after the target name; e.g. fromLen 3 and toLen 4 put the content at 13.
        int replayContentStart = fromLen + 4 + toLen + 2;
        ssb.setSpan(new CommentContentSpan(this, content.toString()), replayContentStart, replayContentStart+content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setHighlightColor(context.getResources().getColor(R.color.action_comment_item_press));
        setLinkTextColor(context.getResources().getColorStateList(R.color.social_user_name_text_selector));
        super.setText(ssb, BufferType.SPANNABLE);
        this.setMovementMethod(RichLinkMovementMethod.getInstance());

    }

    public boolean touchConsumed = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Returning touchConsumed, false by default, lets touches reach parents even after super
        // has handled them.
        return touchConsumed;
    }

    @Override
    public void setKeyListener(KeyListener input) {
        // TextView can make the view focusable when a key listener is set, so focus and clicks are
        // switched back off.
        super.setKeyListener(input);
        this.setFocusable(false);
        this.setClickable(false);
        this.setLongClickable(false);

    }

    public void setCommentContentClick(OnSpanClickListener listener) {
        commentContentClick = listener;
    }

    OnSpanClickListener commentContentClick;

    public void setCommentNameClick(OnSpanClickListener listener) {
        commentNameClick = listener;
    }

    OnSpanClickListener commentNameClick;

    @Override
    public boolean hasFocusable() {
        // Reporting no focusable content keeps a containing list row from treating this view as a
        // focusable child.
        return false;
    }
}
