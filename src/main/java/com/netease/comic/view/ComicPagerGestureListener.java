/*
 * Gesture listener for a comic pager that maps single taps to reading zones, records scroll
 * direction, and forwards double taps to the page under the finger. Pages are matched to a tap by
 * comparing the raw x with each child's on-screen horizontal span. It reads the pager's touching
 * and comicListener fields and writes its scrolling and pagingEnabled fields directly.
 */
package com.netease.comic.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.netease.juvpris.R;

class ComicPagerGestureListener extends GestureDetector.SimpleOnGestureListener {
    final ComicViewPager pager;
    ComicPagerGestureListener(ComicViewPager p) {
        pager = p;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // A tap on the visible retry button of an error page returns the default result, so no
        // zone callback also fires.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            int[] l = new int[2];
            child.getLocationOnScreen(l);
            int left = l[0];
            int right = left + child.getWidth();
            if (e.getRawX() >= left && e.getRawX() <= right) {
                View zoomImage = child.findViewById(R.id.zoomimage);
                View errorContainer = child.findViewById(R.id.error_container);


                if (!pager.touching) {
                    // A matching page lacking either view also returns the default result without
                    // a zone callback.
                    if (zoomImage == null || errorContainer == null) {
                        return super.onSingleTapConfirmed(e);
                    }

                    // retry in child view
                    View retry = child.findViewById(R.id.error_try);
                    int[] tryp = new int[2];
                    retry.getLocationOnScreen(tryp);

                    // if tap on retry button, skip load
                    if (errorContainer.getVisibility() == View.VISIBLE
                            && e.getRawX() >= tryp[0] && e.getRawX() <= tryp[0] + retry.getWidth() && e.getRawY() >= tryp[1] && e.getRawY() <= tryp[1] + retry.getHeight()) {
                        return super.onSingleTapConfirmed(e);
                    }
                }
            }
        }

        if (pager.comicListener == null) {
            return super.onSingleTapConfirmed(e);
        }

        // Zones: the left third, or the top fifth of the middle third, call onStartZoneTapped. The
        // right third, or the bottom fifth of the middle, call onEndZoneTapped. The rest calls
        // onCenterTapped. Example: width 900, height 1000, tap at (450, 100) calls onStartZoneTapped.
        int widthThrehold = pager.getWidth() / 3;
        int heightThrehold = pager.getHeight() / 5;
        if (e.getX() < widthThrehold || (e.getX() < 2 * widthThrehold && e.getY() < heightThrehold)) {
            pager.comicListener.onStartZoneTapped();
        } else if (e.getX() > 2 * widthThrehold || (e.getX() > widthThrehold&& e.getY() > pager.getHeight() * 4 / 5)) {
            pager.comicListener.onEndZoneTapped();
        } else {
            pager.comicListener.onCenterTapped();
        }

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
            float distanceX, float distanceY) {
        // Android reports distanceX as previous minus current x, so it is positive when the finger
        // moves left; only then is pagingEnabled set.
        if (distanceX > 0) {
            pager.pagingEnabled = true;
        } else {
            pager.pagingEnabled = false;
        }
        // Read by onDoubleTap; nothing in this listener clears it.
        pager.scrolling = true;
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // A double tap during a scroll does not zoom. Otherwise each child whose span contains the
        // tap's raw x toggles its zoom.
        if (pager.scrolling) {
            return super.onDoubleTap(e);
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            int[] l = new int[2];
            child.getLocationOnScreen(l);
            int left = l[0];
            int right = left + child.getWidth();
            if (e.getRawX() >= left && e.getRawX() <= right) {
                ZoomImage zoomIamge = ((ZoomImage) child.findViewById(R.id.zoomimage));
                if (zoomIamge != null) {
                        zoomIamge.toggleZoom(e);
                }
            }
        }
        return super.onDoubleTap(e);
    }

}
