/*
 * Turns a touch-down on a row's drag handle into the start of a drag in the list it was made for.
 * onTouch checks that sorting and dragging are on and that no drag is running. It then finds the
 * row whose handle is under the finger and asks the list to pick it up. The event is consumed only
 * in that case, so other touches reach the list as usual.
 */
package com.netease.pris.activity.view.dragsortListview;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Decides when a drag starts in a DragSortListView: a touch that goes down on a row's drag handle
 * (the view with the drag handle id) picks that row up, when sorting is enabled.
 */
public class DragSortController implements View.OnTouchListener {

    private final DragSortListView listView;
    private int dragHandleId;
    private boolean removeEnabled;
    private boolean sortEnabled = true;
    private int removeMode;
    private final Rect rect = new Rect();

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public void setRemoveMode(int mode) {
        removeMode = mode;
    }

    /** The position of the row whose drag handle lies under (x, y), or -1. */
    int dragHandleHitPosition(int x, int y) {
        int position = listView.pointToPosition(x, y);
        if (position == DragSortListView.INVALID_POSITION) {
            return -1;
        }
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (row == null) {
            return -1;
        }
        // With no handle id set (0), the whole row counts as the handle.
        View handle = dragHandleId != 0 ? row.findViewById(dragHandleId) : row;
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return -1;
        }
        // getHitRect gives the handle's frame in its own parent's coordinates. The offsets of each
        // parent up to the row, and then the row's own offset, bring it into list coordinates. For
        // example, a handle at left 10 inside a layout at left 200, inside a row at left 0, ends
        // up at left 210.
        handle.getHitRect(rect);
        View parent = handle != row ? (View) handle.getParent() : null;
        while (parent != null && parent != row) {
            rect.offset(parent.getLeft(), parent.getTop());
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        if (handle != row) {
            rect.offset(row.getLeft(), row.getTop());
        }
        return rect.contains(x, y) ? position : -1;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && sortEnabled && listView.isDragEnabled()
                && !listView.isDragging()) {
            int position = dragHandleHitPosition((int) event.getX(), (int) event.getY());
            if (position >= 0) {
                // startDrag can refuse a row with no size, yet the event is still consumed here.
                listView.startDrag(position, (int) event.getY());
                return true;
            }
        }
        return false;
    }
}
