/*
 * Pager that lets a zoomed ZoomImageView take horizontal drags before the pages themselves move,
 * and passes every touch event, whether intercepted or handled directly, to a GestureDetector
 * built around a ComicPagerGestureListener. The superclass alone decides whether an event is
 * consumed; the detector only observes it afterwards. The touching flag records which path the
 * latest event came through: false from interception, true from direct touch handling.
 */
package com.netease.comic.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.netease.comic.zoom.GestureCallback;

public class ComicViewPager extends ViewPagerBase
{
    private GestureDetector gestureDetector;
    GestureCallback comicListener;
    boolean pagingEnabled;
    boolean touching;
    boolean scrolling;

    public ComicViewPager(Context context)
    {
        super(context);
        initGestureDetector();
    }

    private void initGestureDetector()
    {
        gestureDetector = new GestureDetector(getContext(), new ComicPagerGestureListener(this));
    }

    /**
     * A visible zoom view decides for itself, so the pager pages only once the image edge has been
     * reached in drag direction dx; every other view falls back to the base check.
     */
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y)
    {
        if ((v instanceof ZoomImageView) && v.isShown()) {
            return ((ZoomImageView)v).canScrollInDirection(dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        boolean handled = super.onInterceptTouchEvent(ev);
        touching = false;
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return handled;
    }

    public boolean onTouchEvent(MotionEvent ev)
    {
        boolean handled = super.onTouchEvent(ev);
        touching = true;
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return handled;
    }

    public void setComicListener(GestureCallback comicListener)
    {
        this.comicListener = comicListener;
    }

    public void setScrolling(boolean scrolling)
    {
        this.scrolling = scrolling;
    }
}
