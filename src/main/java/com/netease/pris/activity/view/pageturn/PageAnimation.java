package com.netease.pris.activity.view.pageturn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

/**
 * A page turn animation: follows the touches on the page view, asks its listener for the pages,
 * draws the frames and reports the result.
 */
public abstract class PageAnimation {

    protected Context context;
    protected int pageWidth;
    protected int pageHeight;
    protected PageAnimationListener listener;

    protected Bitmap prevBitmap;
    protected Bitmap currentBitmap;
    protected Bitmap nextBitmap;

    protected PointF startPoint = new PointF();
    protected PointF currentPoint = new PointF();

    // 1 previous page, 2 next page
    protected int turnDirection;
    protected TurnResult turnResult = TurnResult.TURNFAIL;

    protected boolean isClick = true;
    protected boolean touchLocked;
    protected boolean prepared;
    protected boolean firstPage;
    // a tap on the left half turns forward too
    protected boolean leftRightAllNext;

    protected int backColor = 0xFFE8E8E8;
    protected Drawable backDrawable;

    public PageAnimation(Context context, int pageWidth, int pageHeight) {
        this.context = context;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
    }

    public void setListener(PageAnimationListener listener) {
        this.listener = listener;
    }

    public void setSize(int width, int height) {
        pageWidth = width;
        pageHeight = height;
    }

    public void setTurnDirection(int direction) {
        turnDirection = direction;
    }

    public void setBitmaps(Bitmap prev, Bitmap current, Bitmap next) {
        prevBitmap = prev;
        currentBitmap = current;
        nextBitmap = next;
    }

    public void setBackColor(int color) {
        backColor = color;
    }

    public void setBackDrawable(Drawable drawable) {
        backDrawable = drawable;
    }

    public void setLeftRightAllNextPageClick(boolean enable) {
        leftRightAllNext = enable;
    }

    /** The rest of the current gesture turns no page. */
    public void cancelTurn() {
        touchLocked = true;
    }

    protected void resetTouchState() {
        isClick = true;
        touchLocked = false;
        prepared = false;
    }

    protected void startTouch(float x, float y) {
        startPoint.set(x, y);
    }

    protected void moveTouch(float x, float y) {
        currentPoint.set(x, y);
    }

    /** Ends a running turn at once, reporting its result. */
    public abstract void stopAnimation();

    public abstract void drawPage(Canvas canvas);

    public abstract boolean onTouchEvent(MotionEvent event);

    public abstract int getTurnDirection();

    public abstract void turnPrevPage();

    public abstract void turnNextPage();
}
