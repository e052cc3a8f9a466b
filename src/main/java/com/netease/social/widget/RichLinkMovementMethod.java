/*
 * Routes taps on a TextView to the ClickableSpan under the finger. A press selects the span's text
 * range, and a release runs the first span's onClick and clears the selection. When the widget is
 * a RichTextView, its touchConsumed flag records whether the last press or release landed on a
 * span. getInstance lazily creates one shared instance and returns it.
 */
package com.netease.social.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class RichLinkMovementMethod extends LinkMovementMethod {
	private static RichLinkMovementMethod instance;
	
	public static RichLinkMovementMethod getInstance() {
		if (instance == null) {
			instance = new RichLinkMovementMethod();
		}
		return instance;
	}
	
	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();

		if (action == MotionEvent.ACTION_UP ||
				action == MotionEvent.ACTION_DOWN) {
			int x = (int)event.getX();
			int y = (int)event.getY();
	
			// Converts the touch into text layout coordinates: a touch at x=50 with 10 pixels of
			// left padding and 20 pixels scrolled becomes x=60.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();	
	
			x += widget.getScrollX();
			y += widget.getScrollY();
	
			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);
	
			ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
	
			if (link.length != 0) {
				if (widget instanceof RichTextView) {
					((RichTextView)widget).touchConsumed = true;
				}
				if (action == MotionEvent.ACTION_UP) {
					link[0].onClick(widget);
					Selection.removeSelection(buffer);
				} else if (action == MotionEvent.ACTION_DOWN) {
					Selection.setSelection(buffer,
							buffer.getSpanStart(link[0]),
							buffer.getSpanEnd(link[0]));
				}
			
				return true;
			}
			if (widget instanceof RichTextView) {
				((RichTextView)widget).touchConsumed = false;
			}
		}
	
		// Moves, cancels and other actions, as well as presses and releases that miss every span,
		// return false and leave the event to other handlers.
		return false;
	}
}
