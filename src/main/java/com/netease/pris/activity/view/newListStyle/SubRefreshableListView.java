/*
 * Extends the refreshable list with a cover image header, an adapter from ListUpdateListener to
 * the parent's ViewActionListener, and a pull watch. When touch interception is on and a
 * ListScrollCallback is set, dispatchTouchEvent reports the first downward drag made while the
 * list is at its top. initHeader must run before setSubInfo or setImageViewPlaceHolder, which do
 * nothing without the header. release drops the listeners and the update task.
 */
package com.netease.pris.activity.view.newListStyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.netease.image.ImageCallback;
import com.netease.image.ImageLoader;
import com.netease.pris.activity.view.OnToggleListener;
import com.netease.pris.activity.view.RefreshableListView;
import com.netease.pris.activity.view.ViewActionListener;
import com.netease.pris.atom.data.Subscribe;

/**
 * The article list of a subscription: a pull-to-refresh list whose first header shows the
 * subscription's cover. A list that may not refresh tells its ListScrollCallback when pulled.
 */
public class SubRefreshableListView extends RefreshableListView {

    /**
     * Called with the loaded cover's pixel size just before the bitmap is set on the header.
     */
    public interface HeaderImageListener {
        void onLoaded(int width, int height);
    }

    /** A refresh the list starts: onUpdate gets 1 when started by a pull, else 0. */
    public interface OnUpdateTask extends OnToggleListener {
        void onUpdate(int view);

        @Override
        default void onToggled(boolean toggledOn) {
            // Because onToggled has a body here, an implementation only writes onUpdate.
            onUpdate(toggledOn ? 1 : 0);
        }
    }

    private ImageView listHeaderView;
    private HeaderImageListener headerImageListener;
    private ListScrollCallback pullListener;
    private boolean interceptTouch;
    private boolean pullRejected;
    private float downY;
    /**
     * checkRequest returns true only when the hash key passed to it equals this builder's text.
     */
    private final StringBuilder coverKey = new StringBuilder();

    public SubRefreshableListView(Context context) {
        super(context);
    }

    public SubRefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubRefreshableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Adds the pull-down header, then the cover header below it. */
    public void initHeader() {
        showHeader();
        listHeaderView = new ImageView(getContext());
        listHeaderView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        listHeaderView.setAdjustViewBounds(true);
        listHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // Added after showHeader so it sits below the pull-down header; the false flag makes it
        // unselectable as a row.
        addHeaderView(listHeaderView, null, false);
    }

    public View getListHeaderView() {
        return listHeaderView;
    }

    public void setHeaderImageListener(HeaderImageListener listener) {
        headerImageListener = listener;
    }

    public void setImageViewPlaceHolder(int resId) {
        // Only fills an empty header, so it never covers a cover that is already shown.
        if (listHeaderView != null && listHeaderView.getDrawable() == null) {
            listHeaderView.setImageResource(resId);
        }
    }

    /** Loads the subscription's cover into the header; the listener gets its size. */
    public void setSubInfo(Subscribe subscribe) {
        String url = subscribe != null ? subscribe.getSourceCoverImage() : null;
        // A missing subscription, an empty URL or no header yet leaves the header as it is.
        if (url == null || url.length() == 0 || listHeaderView == null) {
            return;
        }
        ImageLoader.getInstance().loadImage(coverKey, 0, url, new ImageCallback() {
            @Override
            public void onBitmapLoaded(String u, Bitmap bmp) {
                // The header is checked again because the image arrives later, through the
                // callback.
                if (bmp == null || listHeaderView == null) {
                    return;
                }
                if (headerImageListener != null) {
                    headerImageListener.onLoaded(bmp.getWidth(), bmp.getHeight());
                }
                listHeaderView.setImageBitmap(bmp);
            }

            @Override
            public boolean checkRequest(String hashKey, int hashCode) {
                return coverKey.toString().equals(hashKey);
            }
        }, 2, 0);
    }

    /** The pull-down header's states go to the listener under the list's own names. */
    public void setOnHeaderViewChangedListener(final ListUpdateListener listener) {
        // A null listener clears the parent's listener instead of wrapping null.
        super.setOnHeaderViewChangedListener(listener == null ? null : new ViewActionListener() {
            @Override
            public void onViewStateChanged(View view, boolean active) {
                // active passes through as releaseToClose; shown maps to updating and hidden to
                // finished.
                listener.onPullStateChanged(view, active);
            }

            @Override
            public void onViewShown(View view) {
                listener.onViewUpdating(view);
            }

            @Override
            public void onViewHidden(View view) {
                listener.onViewUpdateFinish(view);
            }
        });
    }

    public void setOnUpdateTask(OnUpdateTask task) {
        super.setOnUpdateTask(task);
    }

    public void setOnListviewPullListener(ListScrollCallback listener) {
        pullListener = listener;
    }

    @Override
    public void setNeedInterceptTouch(boolean flag) {
        interceptTouch = flag;
        // The flag is kept here as well, because dispatchTouchEvent reads it.
        super.setNeedInterceptTouch(flag);
    }

    public void startRefresh() {
        startRefresh(true);
    }

    public void refreshSkin() {
        invalidateViews();
    }

    public void release() {
        headerImageListener = null;
        pullListener = null;
        // The cast picks the parent's overload, since this class adds a second setOnUpdateTask
        // that null would also match.
        super.setOnUpdateTask((OnToggleListener) null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (interceptTouch && pullListener != null) {
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pullRejected = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The list counts as at its top when the first row is shown and not scrolled under
                // the top padding, or when it has no children.
                boolean atTop = getFirstVisiblePosition() == 0
                        && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
                // pullRejected limits the callback to one per gesture and is reset on the next
                // down. For example, with downY 200, a move to 205 at the top fires it, and later
                // moves in that gesture don't.
                if (!pullRejected && atTop && event.getY() - downY > 0) {
                    pullRejected = true;
                    pullListener.onPullDownAtTop();
                }
                break;
            default:
                break;
            }
        }
        // The event is always passed on to the parent's handling as well.
        return super.dispatchTouchEvent(event);
    }
}
