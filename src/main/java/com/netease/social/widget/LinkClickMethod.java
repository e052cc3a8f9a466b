/*
 * Handles taps on links in a message's text. On finger-up it turns the touch point into a
 * character offset and looks for a URLSpan there. If one is found, it starts an activity through
 * the owning MessageItemView's context instead of using the default link handling. Touches that
 * miss a link, and every other action, fall through to LinkMovementMethod.
 */
package com.netease.social.widget;

import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.netease.pris.activity.BrowserActivity;

class LinkClickMethod extends LinkMovementMethod {

  final MessageItemView owner;

  LinkClickMethod(MessageItemView owner) {
    this.owner = owner;
  }

  @Override
  public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
    int action = event.getAction();

    if (action == MotionEvent.ACTION_UP) {
      int x = (int) event.getX();
      int y = (int) event.getY();

      // Padding is removed and scroll added to turn view coordinates into layout coordinates; with
      // left padding 10 and scrollX 30, a tap at x=50 maps to x=70.
      x -= widget.getTotalPaddingLeft();
      y -= widget.getTotalPaddingTop();

      x += widget.getScrollX();
      y += widget.getScrollY();

      Layout layout = widget.getLayout();
      int line = layout.getLineForVertical(y);
      int off = layout.getOffsetForHorizontal(line, x);

      // The empty range off..off returns the spans that cover that single offset; only the first
      // one found is used.
      URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
      if (link.length != 0) {
        String url = link[0].getURL();
        // The non-short-circuit | runs both tests, and any URL containing "https" also contains
        // "http", so the first test decides the match.
        if (url.contains("https") | url.contains("http")) {
          BrowserActivity.startForUrl(this.owner.context, url, 0, 40);
        } else if (url.contains("")) {
          // Failures to start the activity are caught and logged, and the tap is still consumed
          // below.
          try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(url));
            this.owner.context.startActivity(intent);
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else if (url.contains("mailto")) {
          try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(url));
            this.owner.context.startActivity(intent);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        // Returning here whenever a link was hit means super is never called, so the span's own
        // click does not also fire.
        return true;
      }
    }
    return super.onTouchEvent(widget, buffer, event);
  }
}
