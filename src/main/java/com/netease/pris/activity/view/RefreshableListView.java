/*
 * A ListView with pull-to-refresh. setHeader inflates the header content into a
 * RefreshableHeaderView and adds it as a non-selectable list header. dispatchTouchEvent watches
 * for a downward drag that starts at the top of the list and turns it into header height. state is
 * 0 when idle, 1 when the list is at the top and a pull may start, 2 while pulling (the list is
 * sent a cancel and the header follows the finger), and 3 while refreshing (touches go straight to
 * the ListView). On release, performRefresh either collapses to the update height, sets state 3
 * and notifies the OnToggleListener, or animates the header away. Only setState takes state out of
 * 3. setHeader or showHeader must run first, since most methods dereference headerView.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.netease.juvpris.R;

/**
 * 重写的支持下拉刷新的ListView
 */
public class RefreshableListView extends ListView implements HeadTracker {

    protected RefreshableHeaderView        headerView;
    private boolean                        needInterceptTouch = false;
    private boolean                        homeStyle          = false;
    protected boolean                      pullEnabled        = false;

    private int                            state;
    private float                          lastTouchY;
    private float                          lastTouchX;
    private int                            touchSlop;
    private int                            activePointerId;

    private OnToggleListener               updateListener;
    private RotateAnimation                flipUpAnimation;
    private RotateAnimation                flipDownAnimation;
    /**
     * Set to !pull in performRefresh and passed to the update listener.
     */
    private boolean                        wasRefreshing      = false;

    HomeCProgressHeaderView                headerImage;
    ProgressBar                            headerProgress;

    /**
     * Read from a dimension resource in setHeader.
     */
    int                                    headerTopHeight    = 0;

    public RefreshableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnimations();
    }

    public RefreshableListView(Context context) {
        this(context, null, 0);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initAnimations() {
        state = 0;
        // The system touch slop is the minimum drag distance for starting a pull.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // setting up flip animations
        flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(250);
        flipUpAnimation.setFillAfter(true);
        flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(250);
        flipDownAnimation.setFillAfter(true);
    }

    public void showHeader() {
        setHeader(false, null);
    }

    /**
     * 设置Header是否展示在toolbar的下方
     * 
     * @param homeStyle
     *            Header样式是否为Home状态栏状态；false则为普通状态下的Header
     * @param toolbar
     *            toolbar的View，若为null则Header不展示在toolbar下方
     */
    public void setHeader(boolean homeStyle, View toolbar) {
        // The home layouts are used only when homeStyle is true; otherwise the plain ones are
        // used.
        int headerLayoutId = homeStyle ? R.layout.home_pull_to_refresh_header : R.layout.pull_to_refresh_header_new;
        LinearLayout header = (LinearLayout) LayoutInflater.from(getContext()).inflate(headerLayoutId, null);
        headerImage = (HomeCProgressHeaderView) header.findViewById(R.id.pull_to_refresh_image);
        headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
        int headViewId = homeStyle ? R.layout.home_refreshable_head_view : R.layout.common_refreshable_head_view;
        headerView = (RefreshableHeaderView) LayoutInflater.from(getContext()).inflate(headViewId, null, false);
        headerView.setRefreshableListView(this);
        // The container is added as a list header first and then gets the content; isSelectable
        // false keeps it from taking clicks or selection.
        addHeaderView(headerView, null, false);
        headerView.addView(header);
        this.homeStyle = homeStyle;
        headerTopHeight = getResources().getDimensionPixelSize(R.dimen.titlebar_top_height);
        if (homeStyle && toolbar != null) {
            header.addView(toolbar, 1);
            ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
            int toolbar_height = 0;
            // Takes an explicit positive layout height; otherwise the toolbar is measured
            // unconstrained for its natural height.
            if (lp != null && lp.height > 0) {
                toolbar_height = lp.height;
            } else {
                int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                toolbar.measure(widthSpec, heightSpec);
                toolbar_height = toolbar.getMeasuredHeight();
            }
            header.setPadding(header.getLeft(), header.getTop(), header.getRight(), 0);
            int top = getContext().getResources().getDimensionPixelSize(R.dimen.home_header_offset_value);
            // Example: offset 10 and toolbar 48 give a toolbarHeight of 57 and an offset of 10.
            headerView.setToolbar(true, top + toolbar_height - 1, top);
        }
        // Crossing the threshold shows the pull image, entering refresh swaps in the progress bar,
        // and hiding the header swaps them back.
        setOnHeaderViewChangedListener(new ViewActionListener() {
            @Override
            public void onViewStateChanged(View view, boolean show) {
                headerImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onViewShown(View view) {
                headerProgress.setVisibility(View.VISIBLE);
                headerImage.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onViewHidden(View view) {
                headerProgress.setVisibility(View.INVISIBLE);
                headerImage.setVisibility(View.VISIBLE);
            }
        });
    }

    public void setNeedInterceptTouch(boolean flag) {
        needInterceptTouch = flag;
    }

    public void setOnUpdateTask(OnToggleListener listener) {
        updateListener = listener;
    }

    public void startRefresh(boolean animation) {
        // Ignored while already refreshing.
        if (state != 3) {
            setSelectionFromTop(0, 0);
            // Settling first makes the next isOverUpdateHeight check pass, so the refresh path
            // below is always taken.
            headerView.settleToUpdateHeight();
            // pull=true gives wasRefreshing false; the animation flag only controls whether the
            // update listener is notified.
            performRefresh(true, animation);
        }
    }

    public void setOnHeaderViewChangedListener(ViewActionListener headerListener) {
        headerView.headerListener = headerListener;
    }

    private void finishPull(boolean notifyListener) {
        performRefresh(notifyListener, true);
    }

    /**
     * pull sets wasRefreshing to its negation, and callNotify decides whether OnToggleListener
     * hears it. Below the threshold the header just animates away and state is unchanged.
     */
    private void performRefresh(boolean pull, boolean callNotify) {
        if (headerView != null) {
            if (headerView.isOverUpdateHeight()) {
                wasRefreshing = !pull;
                if (callNotify && updateListener != null)
                    updateListener.onToggled(wasRefreshing);
                headerView.animateCollapse();
                // State 3 is set after the collapse starts, which blocks touch handling until
                // setState changes it.
                state = 3;
            } else {
                headerView.animateToTarget(0);
            }

        }
    }

    public void collapseHeader() {
        headerView.animateToTarget(0);

    }

    public void expandHeader() {
        headerView.animateToToolbar(0);
    }

    public void onRefreshComplete(String updateLabel) {
        setHeaderUpdateTime(updateLabel);
        collapseHeader();
    }

    public boolean isRefreshing() {
        return state == 3;
    }

    public void dismissHeader() {
        collapseHeader();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean ret = true;
        if (needInterceptTouch || state == 3) {
            // 需要拦截touch事件时，不处理自己的逻辑，直接交给parent处理 (拦截touch交给parent后，parent就
            // 只继承了ViewGroup或View)
            ret = super.dispatchTouchEvent(event);
        } else {
            try {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = event.getPointerId(0);
                    lastTouchY = event.getY();
                    lastTouchX = event.getX();
                    isAtTop();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    final int index = event.getActionIndex();
                    lastTouchY = event.getY(index);
                    activePointerId = event.getPointerId(index);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (activePointerId != MotionEvent.INVALID_POINTER_ID) {
                        if (state == 0) {
                            isAtTop();
                        }
                        if (state == 1) {
                            final int pointerIndex = event.findPointerIndex(activePointerId);
                            final float y = event.getY(pointerIndex);
                            final float x = event.getX(pointerIndex);
                            final int dy = (int) (y - lastTouchY);
                            final int dx = (int) (x - lastTouchX);
                            // 防止过于灵敏,按下直接取消事件的情况,在这里作判断
                            if (dy > 0 && Math.abs(dy) >= Math.abs(dx) && Math.abs(dy) >= touchSlop && !(Math.abs(y) < touchSlop)) {
                                lastTouchY = y;
                                state = 2;
                                // Sending the ListView a cancel stops its own scroll and press
                                // handling before the header takes over.
                                event.setAction(MotionEvent.ACTION_CANCEL);
                                super.dispatchTouchEvent(event);

                            } else {
                                state = 0;
                            }
                        }
                        if (state == 2) {
                            final float y = event.getY(event.findPointerIndex(activePointerId));
                            final int dy = (int) (y - lastTouchY);
                            lastTouchY = y;
                            if (headerView != null) {
                                // The header grows by 5/9 of the finger's movement; dy 18 adds 10
                                // pixels.
                                int hhe = headerView.getHeight() + dy * 5 / 9;
                                if (homeStyle)
                                    hhe -= headerTopHeight * 0;
                                setHeaderHeight(hhe);
                            }
                            // Consumes the move so the ListView does not scroll while the header
                            // is pulled.
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    onPointerUp(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    if (state == 2) {
                        wasRefreshing = false;
                        // finishPull(false) takes the performRefresh path with pull=false and
                        // notification on.
                        finishPull(false);
                    }
                    break;
                default:
                    break;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
            ret = super.dispatchTouchEvent(event);
        }
        return ret;
    }

    private void onPointerUp(MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastTouchY = ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    private void setHeaderHeight(int height) {
        headerView.setHeaderHeight(height);

        if (headerImage != null) {
            // Rotation starts once the height passes half the update height. Example: update 100,
            // height 80 gives off 30 and rotate (30/100)*360 = 108.
            int off = height - headerView.getUpdateHeight() / 2;
            int rotate = 0;
            if (off > 0)
                rotate = (int) (Math.abs(off) / (float) headerView.getUpdateHeight() * 360f);
            // Progress is pushed only while the image is visible.
            if (headerImage.getVisibility() == View.VISIBLE) {
                headerImage.setProgress(rotate, headerView.isReachedUpdateHeight());
            }
        }

    }

    /**
     * Like startRefresh, but goes through finishPull(false), so the listener is notified with
     * true.
     */
    public void resetHeader() {
        if (state != 3) {
            setSelectionFromTop(0, 0);
            headerView.settleToUpdateHeight();
            finishPull(false);
        }
    }

    public void refreshHeader() {
        startRefresh(true);
    }

    @Override
    public void onRefreshStarted() {
    }

    public void setHeaderUpdateTime(String updateTime) {
    }

    private boolean isAtTop() {
        boolean result = true;
        final int count = getChildCount();
        // An empty list counts as at the top but does not set state 1.
        if (count != 0) {
            result = false;
            final int firstVisibleItem = getFirstVisiblePosition();
            final int top = getChildAt(0).getTop();
            // At the top only when the first visible position is 0 and its top matches the
            // padding, meaning the list has not been scrolled.
            if (top == getPaddingTop() && firstVisibleItem == 0)
                result = true;

            if (result) {
                // allow pulling
                state = 1;
            }
        }
        return result;
    }
}
