/*
 * Extends RecyclerView with a pull-to-refresh header and a load-more footer around the caller's
 * adapter. The constructor builds four containers (refresh header, header views, footer views,
 * load-more footer), and setIAdapter hands them to HeaderFooterAdapter with the caller's adapter.
 * Touch handling resizes the refresh header while the list stands at its top and animates it
 * closed on release; a scroll listener fires load-more once scrolling stops. Both features stay
 * off until setRefreshEnabled or setLoadMoreEnabled is called.
 */
package com.netease.framework.ui.recyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.netease.pris.image.DensityUtil;

/**
 * RecyclerView whose adapter (set with setIAdapter) is wrapped by HeaderFooterAdapter between a
 * pull-to-refresh header and a load-more footer. Pulling the list down past the header's height
 * and letting go calls the refresh listener; coming to rest with the footer in view calls the
 * load-more listener.
 */
public class RecyclerViewHelper extends RecyclerView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private boolean refreshEnabled;
    private boolean loadMoreEnabled;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private BottomAlignLayout refreshHeaderContainer;
    private SectionHeaderView headerContainer;
    private ListItemView footerContainer;
    private FooterView loadMoreFooterContainer;
    private View refreshHeaderView;
    private View loadMoreFooterView;

    /**
     * Y position of the last touch event, used to measure how far each move went.
     */
    private float lastY;
    /** Height the refresh header is pulled open to; 0 while closed. */
    private int pullHeight;

    public RecyclerViewHelper(Context context) {
        this(context, null);
    }

    public RecyclerViewHelper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewHelper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeaderContainer = new BottomAlignLayout(context);
        // Zero height keeps the refresh header hidden until a pull makes it taller.
        refreshHeaderContainer.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));
        refreshHeaderView = new ProgressBar(context);
        // The spinner's 60dp height is also the refresh threshold, because release compares the
        // pulled height against its measured height.
        refreshHeaderContainer.addView(refreshHeaderView, new ContainerLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 60)));

        headerContainer = new SectionHeaderView(context);
        headerContainer.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerContainer = new ListItemView(context);
        footerContainer.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        loadMoreFooterContainer = new FooterView(context);
        loadMoreFooterContainer.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadMoreFooterView = new LoadMoreFooterView(context);
        loadMoreFooterContainer.addView(loadMoreFooterView);
        // The load-more footer stays hidden until setLoadMoreEnabled(true).
        loadMoreFooterContainer.setVisibility(View.GONE);

        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Fires once each time scrolling settles with the last adapter position on screen;
                // a fling that ends elsewhere triggers nothing.
                if (newState == SCROLL_STATE_IDLE && loadMoreEnabled && loadMoreListener != null
                        && isLastItemVisible()) {
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setIAdapter(RecyclerView.Adapter adapter) {
        // The caller's adapter is wrapped, so getAdapter() and its item count include the four
        // container rows.
        setAdapter(new HeaderFooterAdapter(adapter, refreshHeaderContainer, headerContainer,
                footerContainer, loadMoreFooterContainer));
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        loadMoreFooterContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public View getLoadMoreFooterView() {
        return loadMoreFooterView;
    }

    final boolean isLastItemVisible() {
        Adapter adapter = getAdapter();
        int count = getChildCount();
        // Compares the last attached child's position with the wrapper's last position, which is
        // the load-more footer row; an empty layout or no adapter gives false.
        return adapter != null && count > 0
                && getChildAdapterPosition(getChildAt(count - 1)) == adapter.getItemCount() - 1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // a child may take the down event, so the pull starts from here
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Recording the down position here keeps the first move delta right when a child, not
            // this view, handled the down event.
            lastY = e.getY();
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Disabled refresh leaves every event to the normal RecyclerView scrolling.
        if (!refreshEnabled) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                // The header grows by half the finger's travel: a 40px drag adds 20px. The int
                // cast truncates, so a 1px move adds nothing.
                int dy = (int) ((e.getY() - lastY) / 2);
                lastY = e.getY();
                // the header opens only while the list stands at its top
                if (pullHeight > 0 || (dy > 0 && !canScrollVertically(-1))) {
                    setPullHeight(Math.max(0, pullHeight + dy));
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullHeight > 0) {
                    // Decided before closing starts; with density 2 the 60dp spinner measures
                    // 120px, so about 240px of finger travel is needed.
                    boolean refresh = pullHeight >= refreshHeaderView.getMeasuredHeight();
                    closeHeader();
                    // Passing the up or cancel on lets RecyclerView end its own gesture state.
                    super.onTouchEvent(e);
                    if (refresh && refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                    // Consumed so the release is not handled as a scroll or fling a second time.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    final void setPullHeight(int height) {
        pullHeight = height;
        ViewGroup.LayoutParams lp = refreshHeaderContainer.getLayoutParams();
        lp.height = height;
        // Setting the params again makes the container lay out at its new height.
        refreshHeaderContainer.setLayoutParams(lp);
    }

    private void closeHeader() {
        // Shrinks from the current height to 0 over 300ms; each frame goes through setPullHeight,
        // so pullHeight stays above 0 until the last frame.
        ValueAnimator animator = ValueAnimator.ofInt(pullHeight, 0);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPullHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
