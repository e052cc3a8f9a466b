package jp.co.welvimex.android.epubviewer.libs.viewpager;

import android.view.View;

/**
 * Tells the pager whether the page view under the finger can itself scroll by the drag distance,
 * in which case the pager leaves the drag to it.
 */
public interface CanScrollDecider {
    boolean canScrollVertically(View v, float dy);

    boolean canScrollHorizontally(View v, float dx);
}
