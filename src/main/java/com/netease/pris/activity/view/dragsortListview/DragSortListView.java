/*
 * Runs one drag at a time. startDrag draws the row into a bitmap, hides the row and sets dragging.
 * While dragging, every touch is intercepted and moves the bitmap's top, which dispatchDraw paints
 * over the children. Up or cancel calls endDrag, which shows the row again and recycles the
 * bitmap. Up also reports the move to the drop listener, with header rows subtracted.
 */
package com.netease.pris.activity.view.dragsortListview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose rows can be dragged to a new place: its controller picks a row up, the row follows
 * the finger as a floating picture (the row itself is hidden meanwhile), and on release the drop
 * listener is told the row's old and new positions.
 */
public class DragSortListView extends ListView {

    private DragSortController floatViewManager;
    private DragSortListener dropListener;
    private boolean dragEnabled = true;

    private boolean dragging;
    private int dragPosition = -1;
    private Bitmap floatBitmap;
    private int floatTop;
    private int touchOffset;
    private View hiddenRow;
    private final Paint floatPaint = new Paint();

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor makes the floating picture translucent (alpha 200 of 255); the
        // context-only constructor leaves it opaque.
        floatPaint.setAlpha(200);
    }

    public void setFloatViewManager(DragSortController manager) {
        floatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDropListener(DragSortListener listener) {
        dropListener = listener;
    }

    boolean isDragging() {
        return dragging;
    }

    /** Picks up the row at position; y is the touch point in this view. */
    boolean startDrag(int position, int y) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
            return false;
        }
        floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(floatBitmap));
        dragPosition = position;
        // The offset keeps the finger at the same spot on the picture. For example, a touch at y
        // 130 on a row with top 100 keeps the picture's top 30 px above the finger.
        touchOffset = y - row.getTop();
        floatTop = row.getTop();
        hiddenRow = row;
        row.setVisibility(INVISIBLE);
        dragging = true;
        invalidate();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once a drag runs, every event goes to this list's onTouchEvent, so the children do not
        // see them.
        if (dragging) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The top is clamped so the whole picture stays inside the list, between 0 and the
                // height minus the picture height.
                floatTop = Math.max(0, Math.min(getHeight() - floatBitmap.getHeight(), y - touchOffset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // The drop target is the row under the picture's vertical middle, taken at the
                // horizontal centre of the list. If that point lies between or past rows, it falls
                // back to the first visible row when above the top, else to the last visible row.
                int middle = floatTop + floatBitmap.getHeight() / 2;
                int target = pointToPosition(getWidth() / 2, middle);
                if (target == INVALID_POSITION) {
                    target = middle < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
                }
                // The hidden row is visible again and the bitmap released before the listener is
                // called.
                endDrag();
                if (dropListener != null && target != INVALID_POSITION) {
                    // Positions exclude header rows, so they index the adapter's data. For
                    // example, with one header, rows 3 and 5 are reported as 2 and 4.
                    dropListener.onItemMoved(dragPosition - getHeaderViewsCount(), target - getHeaderViewsCount());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private void endDrag() {
        dragging = false;
        if (hiddenRow != null) {
            hiddenRow.setVisibility(VISIBLE);
            hiddenRow = null;
        }
        if (floatBitmap != null) {
            // The bitmap is recycled and nulled here, which is why dispatchDraw checks it for
            // null.
            floatBitmap.recycle();
            floatBitmap = null;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragging && floatBitmap != null) {
            // Drawn after the children so the picture lies above them, at x 0 and the clamped top.
            canvas.drawBitmap(floatBitmap, 0, floatTop, floatPaint);
        }
    }
}
