/*
 * A pull-to-refresh header with three children: child 0 is sized to the current head height, child
 * 1 sits at the bottom, and child 2, the loading view, sits above it. setHeaderHeight records each
 * new height, notifies a RefreshListener when the height crosses a threshold of the initial height
 * plus the loading view's height, and requests layout so that measuring resizes the head.
 * animateToTop and animateToRefresh set the state, start height and distance, then run a
 * HeadAnimator. The state then decides whether a height update reports readiness, fires onRefresh,
 * or ends the cycle at the initial height.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

public class HomeBookRefreshableHeadView extends ViewGroup {

    static final Interpolator sInterpolator = new HeadInterpolator();

    /**
     * View index handed to animateToRefresh; it stays -1 until then.
     */
    int pendingTarget = -1;

    /**
     * current head height; zero falls back to headInitHeight when measured
     */
    private int headHeight;

    /**
     * head height at rest
     */
    private int headInitHeight;

    private int maxHeight;

    /**
     * measured height of the loading view
     */
    private int refreshHeight;

    /**
     * head height at which refreshing is triggered, equals
     * headInitHeight plus refreshHeight
     */
    private int refreshThreshold = -1;

    private int refreshOffset;

    /**
     * idle
     */
    static final int STATE_IDLE = 0;

    /**
     * head is animating towards the refresh threshold
     */
    static final int STATE_SCROLLING = 1;

    /**
     * listener has been told to refresh
     */
    static final int STATE_ALLREFRESH = 2;

    /**
     * head is animating back to its initial height
     */
    private static final int STATE_POSTSCROLL = 3;

    int state = STATE_IDLE;

    HeadTracker headTracker;

    private HeadAnimator animator;

    /**
     * When set, the next shouldHoldHead returns true once and clears the flag.
     */
    private boolean skipNextCheck = false;

    /**
     * True while, in the idle state, the head is at or above the refresh threshold.
     */
    private boolean refreshing = false;

    // start height and distance of the running animation
    int targetHeight;

    int scrollDistance;

    RefreshListener listener;

    public HomeBookRefreshableHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public HomeBookRefreshableHeadView(Context context) {
        this(context, null, 0);
    }

    public HomeBookRefreshableHeadView(Context context, AttributeSet attrs,
                                       int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHeadInitHeight(int headInitHeight) {
        this.headInitHeight = headInitHeight;
    }

    public int getHeadInitHeight() {
        return headInitHeight;
    }

    public void setRefreshOffset(int offset) {
        this.refreshOffset = offset;
    }

    @Override
    protected void onLayout(boolean isChanged, int l, int t, int r, int b) {
        View headerView = getChildAt(0);

        headerView.layout(
                0,
                0,
                headerView.getMeasuredWidth(),
                headerView.getMeasuredHeight()
        );

        View refreshView = getHeaderContentView();
        if (refreshView != null) {
            int w = refreshView.getMeasuredWidth();
            int h = refreshView.getMeasuredHeight();
            // refresh view sits at the bottom
            t = getMeasuredHeight() - h;
            refreshView.layout(0, t, w, h + t);

            // loading view sits right above the refresh view
            View loadingView = getChildAt(2);
            w = loadingView.getMeasuredWidth();
            h = loadingView.getMeasuredHeight();

            t -= (h);

            // Example: measured height 300, refresh view 60 and loading view 40 give t = 200 and
            // center 220; with refreshHeight 40, formerCenter is 20, so t becomes 0.
            int center = (t + h / 2);
            int formerCenter = refreshHeight / 2;
            // keep the loading view's center no lower than half the refresh height
            if (center > formerCenter) {
                t = formerCenter - h / 2;
            }
            loadingView.layout(0, t, w, h + t);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() >= 3) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            // Negative heights are treated as 0.
            if (headHeight < 0) {
                headHeight = 0;
            }

            // measured the init head size
            if (headHeight == 0) {
                headHeight = headInitHeight;
            }

            getChildAt(0).measure(
                    MeasureSpec.makeMeasureSpec(w,
                                                MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(headHeight,
                                                MeasureSpec.EXACTLY)
            );
            // The other two children get the parent's measure specs unchanged.
            getChildAt(1).measure(widthMeasureSpec, heightMeasureSpec);
            getChildAt(2).measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(w, headHeight);
            // Computed once, on the first measure with three children: initial height 200 and a
            // loading view of 60 give threshold 260 and refreshHeight 60.
            if (refreshThreshold < 0) {
                refreshThreshold = headInitHeight
                        + getChildAt(2).getMeasuredHeight();
                refreshHeight = getChildAt(2).getMeasuredHeight();
            }
        }
    }

    public void animateToTop() {
        state = STATE_SCROLLING;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        targetHeight = headHeight;
        // The distance is the height above the threshold, or the whole height when below it.
        // Duration is 3 ms per pixel, capped at 300: height 320 with threshold 260 gives 60 px and
        // 180 ms, while height 150 gives 150 px and 450 ms, capped to 300.
        scrollDistance = targetHeight - refreshThreshold;
        if (scrollDistance < 0) {
            scrollDistance = targetHeight;
        }
        int dur = scrollDistance * 3;
        dur = dur <= 300 ? dur : 300;
        animator = new HeadAnimator(this, dur);
        animator.start();
    }

    public void animateToRefresh(int activeView) {
        state = STATE_POSTSCROLL;
        if (listener != null) {
            // The listener hears of the collapse before the animation starts.
            listener.onCollapse(this);
        }
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // The collapse distance runs down to the initial height at 4 ms per pixel, capped at 300:
        // going from 260 to 200 is 60 px and 240 ms.
        scrollDistance = headHeight - headInitHeight;
        targetHeight = headHeight;
        int dur = scrollDistance * 4;
        dur = dur <= 300 ? dur : 300;
        pendingTarget = activeView;
        animator = new HeadAnimator(this, dur);
        animator.start();
    }

    public boolean shouldHoldHead() {
        if (skipNextCheck) {
            skipNextCheck = false;
            return true;
        }
        // The head is held only at or above the threshold.
        if (headHeight - refreshThreshold < 0) {
            return false;
        }

        return true;
    }

    private View getHeaderContentView() {
        if (getChildCount() != 3) {
            return null;
        }
        return getChildAt(1);
    }

    @Override
    public void addView(View child) {
        if (getChildCount() > 3) {
            throw new IllegalStateException(
                    "ListHeaderView can only have two child view");
        }
        super.addView(child);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setHeaderHeight(int height) {
        // Repeated zero heights are ignored.
        if (headHeight == height && height == 0) {
            return;
        }
        // A positive maxHeight rejects taller heights without changing state.
        if (maxHeight > 0 && height > maxHeight) {
            return;
        }
        int threshold = refreshThreshold;
        headHeight = height;
        if (state == STATE_IDLE) {
            if (height < threshold && refreshing) {
                if (listener != null) {
                    listener.onReadyChanged(this, false);
                }
                refreshing = false;
            } else if (height >= threshold && !refreshing) {
                if (listener != null) {
                    listener.onReadyChanged(this, true);
                }
                refreshing = true;
            }
        } else if (state == STATE_SCROLLING) {
            if (listener != null) {
                listener.onRefresh(this);
                state = STATE_ALLREFRESH;
            }
        }
        // Relayout makes onMeasure resize child 0 to the new head height.
        requestLayout();
        // Reaching exactly the initial height returns any state to idle and clears readiness.
        if (height == headInitHeight) {
            state = STATE_IDLE;
            refreshing = false;
        }
    }

}
