/*
 * Pages through an Adapter's items using three PageSlot instances arranged as a ring: one slot
 * shows the current position, and its two neighbours hold the previous and next positions. Touches
 * reach the GestureDetector through onInterceptTouchEvent and handleTouch. On release,
 * checkSwipeThreshold and applyPendingMove choose a direction, startScrollToView drives a
 * Scroller, scrollRunnable moves the slots on each tick, and onScrollFinished rebinds the
 * neighbour whose position no longer matches. While scrolling is true, requestNext and
 * requestPrevious queue moves in pendingMoves, and the handler's message 100 runs one queued move
 * per finished scroll. currentPosition, currentViewNumber, targetIndex and scrolling are shared by
 * all these paths.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.netease.imageex.touch.MotionEventWrapper;

import java.util.LinkedList;

public class FlingGallery extends FrameLayout {

    private GalleryMarker layoutChangeListener = null;

    private SlideStateListener viewChangeListener = null;

    PageSelectListener pageListener = null;

    DoubleTapCallback doubleTapListener = null;

    SingleTapCallback singleTapListener = null;

    LongPressCallback longPressListener = null;

    ActionResponseCallback actionListener = null;

    private FlingAnimation viewLoader = null;

    private Interpolator interpolator = null;

    /**
     * Ring of exactly three slots. getPreviousViewNumber and getNextViewNumber step through the
     * indices 0→1→2→0, so every slot index calculation here assumes length 3.
     */
    PageSlot[] views = null;

    Adapter adapter = null;

    protected GestureDetector gestureDetector = null;

    /**
     * Density-independent length. init multiplies it by the display density to get
     * minSwipeDistance; for example, 25 at density 2.0 gives 50 pixels.
     */
    private int baseSwipeDistance = 25;

    private int defaultDuration = 300;

    private int swipeMaxOffPath = 250;

    /**
     * Extra gap added to the gallery width in computeViewOffset, so each neighbour slot rests at
     * the width plus this padding away from the target.
     */
    private int paddingWidth = 0;

    int animationDuration = 500;

    /**
     * Used by checkSwipeThreshold as width times (1 - ratio). With 0.70, a drag of 30% of the
     * width is enough to change page on release.
     */
    private float snapBorderRatio = 0.70f;

    /**
     * When true, positions wrap from the last to the first and back. When false, stepping past an
     * end yields first minus one or last plus one.
     */
    boolean galleryCircular = false;

    Context context = null;

    int galleryWidth = 0;

    int galleryHeight = 0;

    float downX;

    float downY;

    private boolean flinging = false;

    /**
     * Set by startScrollToView and cleared only by the handler, once pendingMoves is empty or an
     * end is reached. It therefore stays true between chained queued moves. While it is true,
     * onTouchEvent swallows every event and requests are queued.
     */
    boolean scrolling = false;

    boolean swipeStarted = false;

    /**
     * Once set, onInterceptTouchEvent claims every later non-down event of the gesture. It is
     * reset on ACTION_DOWN and in applyPendingMove.
     */
    boolean swipeHorizontalLock = false;

    /**
     * Once set, later non-down events of the gesture are not intercepted.
     */
    boolean swipeEnded = false;

    float scrollFraction = 0.0f;

    long lastUpdateTime = 0;

    /**
     * +1 moves to the previous page, -1 to the next, and 0 stays. applyPendingMove consumes it and
     * resets it to 0.
     */
    int scrollDirection = 0;

    /**
     * Adapter index of the page shown.
     */
    int currentPosition = 0;

    /**
     * Index 0 to 2 of the slot that shows currentPosition.
     */
    int currentViewNumber = 0;

    /**
     * Signed pixels of the last scroll, equal to targetOffset minus startOffset. Its sign picks
     * which neighbour onScrollFinished rebinds and which slot scrollRunnable leaves in place.
     */
    int scrollDistance = 0;

    /**
     * Slot the running or last scroll settles on.
     */
    int targetIndex = 0;

    private int startOffset = 0;

    /**
     * Computed by computeViewOffset for the target slot against itself, which returns 0. Every
     * scroll therefore ends with the target slot at offset 0.
     */
    private int targetOffset = 0;

    boolean verticalScrollEnabled = false;

    boolean tracking = true;

    Scroller scroller = null;

    int touchSlop = 0;

    int minSwipeDistance = 0;

    int minFlingVelocity = 0;

    /**
     * 轮子手势命令缓冲.
     */
    LinkedList<Integer> pendingMoves = new LinkedList<Integer>();

    /**
     * True when the latest startScrollToView moved to a different slot. When false,
     * onScrollFinished treats the scroll as a snap-back and may report onPastFirstPage or
     * onPastLastPage.
     */
    private boolean targetChanged = false;

    /**
     * onScrollFinished sends message 100 after each scroll. Handling it starts at most one queued
     * move, whose own finish sends 100 again, so the queue drains one scroll at a time.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: {
                    // Same lock that requestNext and requestPrevious take, so a request cannot
                    // slip in between this check of the queue and the reset of scrolling.
                    synchronized (pendingMoves) {
                        if (pendingMoves.size() > 0) {
                            // 边界控制
                            if (currentPosition == getLastPosition()
                                    || currentPosition == getFirstPosition()) {
                                // 清除残留的移动命令
                                pendingMoves.clear();
                                // At either end the whole queue is emptied, whatever direction its
                                // entries point. Clearing scrolling lets onTouchEvent handle
                                // touches again.
                                scrolling = false;
                                break;
                            }

                            // Positive entries come from requestNext and negative ones from
                            // requestPrevious.
                            int next = pendingMoves.getFirst();
                            if (next > 0) {
                                moveToNext();
                            } else {
                                moveToPrevious();
                            }

                            // Each message consumes exactly one entry.
                            pendingMoves.removeFirst();
                        } else {
                            scrolling = false;
                        }

                        break;
                    }
                }

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Polls the Scroller and passes its current x and targetIndex to the slots, reposting itself
     * every 16 ms. Once computeScrollOffset returns false, it calls onScrollFinished once and
     * stops.
     */
    private Runnable scrollRunnable = new Runnable() {
        public void run() {
            Scroller s = scroller;
            if (s != null && s.computeScrollOffset()) {
                // With a positive distance, the slot after the target is skipped; with a negative
                // one, the slot before it. When scrollDistance is 0, no slot passes the test, so
                // nothing moves until the Scroller ends.
                for (int i = 0; i < 3; i++) {
                    // don't move views that aren't visible
                    if ((scrollDistance > 0 && i != getNextViewNumber(targetIndex))
                            || (scrollDistance < 0 && i != getPreviousViewNumber(targetIndex))) {
                        views[i].scrollToOffset(s.getCurrX(), 0, targetIndex);
                    }
                }

                handler.postDelayed(this, 16);
            } else {
                onScrollFinished();
            }
        }
    };

    public FlingGallery(Context context) {
        this(context, null);
    }

    public FlingGallery(Context context, AttributeSet attrs) {
        // 初始化父类
        super(context, attrs);
        init(context);

    }

    private void init(Context context) {
        this.context = context;
        adapter = null;
        // Each slot gets a fixed index 0 to 2 that matches its place in the ring.
        views = new PageSlot[3];
        views[0] = new PageSlot(this, 0, this);
        views[1] = new PageSlot(this, 1, this);
        views[2] = new PageSlot(this, 2, this);
        viewLoader = new FlingAnimation(this);

        gestureDetector = new GestureDetector(new FlingGestureListener(this));

        interpolator = AnimationUtils.loadInterpolator(this.context,
                android.R.anim.decelerate_interpolator);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        scroller = new Scroller(context, new DecelerateInterpolator());

        minSwipeDistance = (int) (baseSwipeDistance * context.getResources()
                .getDisplayMetrics().density);

        minFlingVelocity = ViewConfiguration.get(context)
                .getScaledMinimumFlingVelocity();
    }

    public PageSlot[] getFlingGalleryViews() {
        return views;
    }

    /**
     * Tears the gallery down. It recycles every slot, drops queued moves and pending message 100,
     * then nulls the handler, detector, scroller, adapter and listeners. Paths that check these
     * for null do nothing afterwards.
     */
    public void release() {
        if (views != null) {
            for (int i = 0, length = views.length; i < length; i++) {
                views[i].recycle();
            }
        }

        if (pendingMoves != null) {
            pendingMoves.clear();
        }

        if (handler != null) {
            handler.removeMessages(100);
            handler.removeCallbacks(null);
            handler = null;
        }

        viewLoader = null;
        gestureDetector = null;
        interpolator = null;
        adapter = null;
        viewChangeListener = null;
        pageListener = null;
        doubleTapListener = null;
        singleTapListener = null;
        longPressListener = null;
        actionListener = null;
        scroller = null;
        context = null;
    }

    public void setVerticalScrollEnabled(boolean enabled) {
        this.verticalScrollEnabled = enabled;
    }

    public void setPaddingWidth(int padding) {
        paddingWidth = padding;
    }

    public void setSwipeMaxOffPath(int maxOffPath) {
        this.swipeMaxOffPath = maxOffPath;
    }

    public void setAnimationDuration(int milliseconds) {
        this.animationDuration = milliseconds;
    }

    public void setSnapBorderRatio(float ratio) {
        this.snapBorderRatio = ratio;
    }

    /**
     * Only the neighbour across an end depends on this flag. When the current page sits at the
     * first or last position, that slot is rebound to the wrapped or out-of-range position. With
     * one item, both rebinds run.
     */
    public void setIsGalleryCircular(boolean isCircular) {
        if (this.galleryCircular != isCircular) {
            this.galleryCircular = isCircular;
            if (this.currentPosition == getFirstPosition()) {
                this.views[getPreviousViewNumber(currentViewNumber)]
                        .bindPosition(getPreviousPosition(currentPosition));
            }
            if (this.currentPosition == getLastPosition()) {
                this.views[getNextViewNumber(currentViewNumber)]
                        .bindPosition(getNextPosition(currentPosition));
            }
        }
    }

    public int getGalleryCount() {
        return (adapter == null) ? 0 : adapter.getCount();
    }

    public int getFirstPosition() {
        return 0;
    }

    public int getLastPosition() {
        // An empty adapter yields 0, the same value as getFirstPosition.
        return (getGalleryCount() == 0) ? 0 : getGalleryCount() - 1;
    }

    /**
     * Example with 5 items: the previous of 0 is 4 when circular and -1 otherwise; the previous of
     * 3 is 2.
     */
    final int getPreviousPosition(int position) {
        int previous = position - 1;
        if (previous < getFirstPosition()) {
            if (galleryCircular) {
                return getLastPosition();
            } else {
                return getFirstPosition() - 1;
            }
        }
        return previous;
    }

    /**
     * Example with 5 items: the next of 4 is 0 when circular and 5 otherwise; the next of 1 is 2.
     */
    final int getNextPosition(int position) {
        int next = position + 1;
        if (next > getLastPosition()) {
            if (galleryCircular) {
                return getFirstPosition();
            } else {
                return getLastPosition() + 1;
            }
        }
        return next;
    }

    final int getPreviousViewNumber(int viewNumber) {
        return (viewNumber == 0) ? 2 : viewNumber - 1;
    }

    final int getNextViewNumber(int viewNumber) {
        return (viewNumber == 2) ? 0 : viewNumber + 1;
    }

    public int getGalleryWidth() {
        return galleryWidth;
    }

    public int getGalleryHeight() {
        return galleryHeight;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        // The size is stored on every layout pass because computeViewOffset and
        // checkSwipeThreshold read it. Slots are told the height and reset to rest around
        // currentViewNumber only when the bounds changed.
        galleryWidth = right - left;
        galleryHeight = bottom - top;
        if (changed && views != null) {
            if (views[0] != null) {
                views[0].onPageOffset(galleryHeight);
                views[0].scrollToOffset(0, 0, currentViewNumber);
            }

            if (views[1] != null) {
                views[1].onPageOffset(galleryHeight);
                views[1].scrollToOffset(0, 0, currentViewNumber);
            }

            if (views[2] != null) {
                views[2].onPageOffset(galleryHeight);
                views[2].scrollToOffset(0, 0, currentViewNumber);
            }

        }

        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Binds the current slot and both neighbours around the existing currentViewNumber, then moves
     * all three to their resting offsets. The adapter is stored first because the neighbour
     * positions depend on its count.
     */
    public void setAdapter(Adapter adapter, int initialPosition) {
        this.adapter = adapter;
        currentPosition = initialPosition;
        // 初始时加载3个PageView
        this.views[this.currentViewNumber].bindPosition(currentPosition);
        this.views[getNextViewNumber(currentViewNumber)]
                .bindPosition(getNextPosition(currentPosition));
        this.views[getPreviousViewNumber(currentViewNumber)]
                .bindPosition(getPreviousPosition(currentPosition));
        this.views[this.currentViewNumber].scrollToOffset(0, 0,
                currentViewNumber);
        this.views[getNextViewNumber(currentViewNumber)].scrollToOffset(0, 0,
                currentViewNumber);
        this.views[getPreviousViewNumber(currentViewNumber)].scrollToOffset(0,
                0, currentViewNumber);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getCurrentViewNumber() {
        return currentViewNumber;
    }

    /**
     * Rebuilds the ring from slot 0, with slot 1 as next and slot 2 as previous. A call with the
     * current position does nothing, even after the adapter changed.
     */
    public void setCurrentPosition(int position) {
        if (currentPosition != position) {
            currentPosition = position;
            this.currentViewNumber = 0;
            this.views[0].bindPosition(currentPosition);
            this.views[1].bindPosition(getNextPosition(currentPosition));
            this.views[2].bindPosition(getPreviousPosition(currentPosition));
            this.views[0].scrollToOffset(0, 0, currentViewNumber);
            this.views[1].scrollToOffset(0, 0, currentViewNumber);
            this.views[2].scrollToOffset(0, 0, currentViewNumber);
        }
    }

    /**
     * Resting offset of a slot relative to a target: the previous slot sits at +(width+padding),
     * the next at -(width+padding), and the target at 0. For example, width 480 and padding 20
     * give 500, -500 and 0.
     */
    int computeViewOffset(int viewNumber, int target) {
        int distance = galleryWidth + paddingWidth;
        if (viewNumber == getPreviousViewNumber(target)) {
            return distance;
        } else if (viewNumber == getNextViewNumber(target)) {
            return distance * -1;
        } else {
            return 0;
        }

    }

    // ////////////////////////////////////////////////////////////////////////////
    // 操作轮子
    // ////////////////////////////////////////////////////////////////////////////

    public void requestPrevious() {
        synchronized (pendingMoves) {
            if (scrolling) {
                // Queued as -1; the handler maps negative entries to moveToPrevious.
                pendingMoves.add(new Integer(-1));
            } else {
                moveToPrevious();
            }
        }

    }

    public void requestNext() {
        synchronized (pendingMoves) {
            if (scrolling) {
                pendingMoves.add(new Integer(1));
            } else {
                moveToNext();
            }
        }
    }

    /**
     * Does not queue. Called while a scroll runs, it retargets that scroll through
     * startScrollToView.
     */
    public void moveToPrevious() {
        scrollDirection = 1;
        applyPendingMove();
    }

    public void moveToNext() {
        scrollDirection = -1;
        applyPendingMove();
    }

    // ////////////////////////////////////////////////////////////////////////////
    // 手型处理
    // ////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 屏蔽滑动事件
        if (scrolling) {
            return true;
        } else {
            return handleTouch(event);
        }
    }

    /**
     * When true, onInterceptTouchEvent never intercepts and never feeds the gesture detector, so
     * children get every event.
     */
    private boolean ignoreEvent;

    public void setIgnoreEvent(boolean ignoreEvent) {
        this.ignoreEvent = ignoreEvent;
    }

    /**
     * Set when a second pointer goes down before a horizontal lock. Until the next ACTION_UP,
     * interception neither claims events nor passes them on.
     */
    private boolean dispatchingCancel = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 屏蔽移动事件
        if (ignoreEvent) {
            return false;
        }

        MotionEventWrapper evW = MotionEventWrapper.wrap(ev);
        int action = evW.getAction();

        // 如果发生了滑动，强制锁定当前事件的处理,直到结束
        if (action != MotionEvent.ACTION_DOWN) {
            if (swipeHorizontalLock) {
                return true;
            }
            if (swipeEnded) {
                return false;
            }
        }

        // The detector gets a cancelled copy of the event so it drops the gesture in progress,
        // while this layout itself does not intercept.
        if (!swipeHorizontalLock && action == MotionEventWrapper.actionPointerDown) {
            dispatchingCancel = true;
            MotionEvent ce = MotionEvent.obtain(ev);
            ce.setAction(MotionEvent.ACTION_CANCEL);
            gestureDetector.onTouchEvent(ce);
            return false;
        } else if (action == MotionEvent.ACTION_UP && dispatchingCancel) {
            dispatchingCancel = false;
            return false;
        } else if (dispatchingCancel) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // A new gesture starts with all swipe flags cleared. The down returns false so
                // children also receive it, and downX and downY keep the gesture origin.
                this.swipeStarted = false;
                this.swipeHorizontalLock = false;
                this.swipeEnded = false;
                if (scrolling)
                    return true;
                downX = ev.getX();
                downY = ev.getY();
                tracking = true;

                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(ev);
                }

                return false; // 跟踪
            }
            // Cancel falls through into the up handling below.
            case MotionEvent.ACTION_CANCEL: {
                if (scrolling)
                    return true;
            }
            case MotionEvent.ACTION_UP: {
                if (scrolling)
                    return true;

                if (gestureDetector != null) {
                    // The detector gets a copy obtained from the event rather than the event
                    // itself.
                    MotionEvent eve = MotionEvent.obtain(ev);
                    gestureDetector.onTouchEvent(eve);
                }

                return false; // 跟踪
            }
            case MotionEvent.ACTION_MOVE: {
                // Moves go to the detector only. Returning false keeps children receiving them
                // until swipeHorizontalLock is set.
                gestureDetector.onTouchEvent(ev);
            }
        }

        return false;

    }

    /**
     * Called from onTouchEvent when no scroll runs. On ACTION_UP after any swipe flag,
     * checkSwipeThreshold may set scrollDirection from how far the current slot was dragged.
     * applyPendingMove then scrolls to a neighbour or back to rest.
     */
    public boolean handleTouch(MotionEvent event) {
        boolean ret = false;

        if (gestureDetector != null) {
            ret = gestureDetector.onTouchEvent(event);
        }

        // 停止拖动，检查是否需要循环
        if (event.getAction() == MotionEvent.ACTION_UP
                && (swipeStarted || swipeHorizontalLock || swipeEnded)) {
            checkSwipeThreshold();
            applyPendingMove();
        }
        return ret;
    }

    // ///////////////////////////////////////////////////////////////////////
    // 滚动逻辑
    // ///////////////////////////////////////////////////////////////////////

    void applyPendingMove() {
        // At a non-circular end the position stays the same. With a listener, going back from the
        // first page reports onPastFirstPage, going on from the last reports onPastLastPage, and
        // no scroll starts unless the current page is displaced; then it snaps back and
        // onScrollFinished reports instead.
        int targetViewNumber = this.currentViewNumber;

        // Cleared here so a finished gesture cannot keep onInterceptTouchEvent locked.
        this.swipeStarted = false;
        this.swipeHorizontalLock = false;
        this.swipeEnded = false;

        // Example: with 10 items, not circular, at position 9 with direction -1, the condition
        // fails and the slot stays, so the end-of-gallery branch below decides what happens.
        if (scrollDirection > 0) {
            if (currentPosition > getFirstPosition() || galleryCircular) {
                targetViewNumber = getPreviousViewNumber(this.currentViewNumber);
                currentPosition = getPreviousPosition(currentPosition);
            }
        } else if (scrollDirection < 0) {
            if (currentPosition < getLastPosition() || galleryCircular) {
                targetViewNumber = getNextViewNumber(this.currentViewNumber);
                currentPosition = getNextPosition(currentPosition);
            }
        }

        if (targetViewNumber != this.currentViewNumber) {
            this.currentViewNumber = targetViewNumber;
        } else if (viewChangeListener != null
                && views[this.currentViewNumber].getScrollOffset() == 0) {
            if (currentPosition == getFirstPosition() && scrollDirection > 0) {
                viewChangeListener.onPastFirstPage();
                scrollDirection = 0;
                return;
            } else if (currentPosition == getLastPosition()
                    && scrollDirection < 0) {
                viewChangeListener.onPastLastPage();
                scrollDirection = 0;
                return;
            }
        }

        // A scroll runs when the current slot is displaced or a direction was requested. The
        // viewLoader check turns this into a no-op after release.
        if ((views[this.currentViewNumber].getScrollOffset() != 0 || scrollDirection != 0)
                && viewLoader != null) {
            startScrollToView(this.currentViewNumber);
        }

        // Reset so the next call starts with no request.
        this.scrollDirection = 0;
    }

    /**
     * Scrolls the target slot from its present offset to 0 over the Scroller's default duration.
     * It sets scrolling and flinging and posts scrollRunnable on the handler.
     */
    public void startScrollToView(int which) {
        this.scrolling = true;
        this.targetChanged = false;
        if (this.targetIndex != which) {
            // 处理滚动插值逻辑
            if (this.flinging) {
                // Retargeting a running scroll. When the new slot is the previous one and the old
                // distance was negative, or the next one and the old distance was non-negative,
                // all slots are first placed at the old target's final offsets.
                boolean same = (which == getPreviousViewNumber(targetIndex)) ? true
                        : false;
                boolean same2 = (scrollDistance < 0) ? true : false;

                if (same == same2) {
                    views[0].scrollToOffset(targetOffset, 0, targetIndex);
                    views[1].scrollToOffset(targetOffset, 0, targetIndex);
                    views[2].scrollToOffset(targetOffset, 0, targetIndex);
                }
            }
            targetIndex = which;
            targetChanged = true;
        }
        // startOffset is the target slot's current offset. A slot already at rest gives a
        // zero-distance scroll that still ends in onScrollFinished.
        startOffset = views[targetIndex].getScrollOffset();
        targetOffset = computeViewOffset(targetIndex, targetIndex);
        scrollDistance = targetOffset - startOffset;
        flinging = true;
        scroller.startScroll(startOffset, 0, scrollDistance, 0);
        handler.post(scrollRunnable);
    }

    /**
     * Runs once per scroll from scrollRunnable. In order, it drifts the target, rebinds one
     * neighbour, drifts the other, places and settles every slot, and tells the page listener the
     * new position. Boundary callbacks fire only for snap-backs, and message 100 is sent last to
     * continue the queue.
     */
    final void onScrollFinished() {
        int settleView = 0;
        int settlePosition = 0;
        int intermediateView = 0;
        // A zero distance takes the else branch and rebinds the previous neighbour.
        if (scrollDistance > 0) {
            // scrolling right so settle the gallery based on the left view
            settleView = getNextViewNumber(targetIndex);
            settlePosition = getNextPosition(currentPosition);
            intermediateView = getPreviousViewNumber(targetIndex);
        } else {
            // scrolling left so settle the gallery based on the right view
            settleView = getPreviousViewNumber(targetIndex);
            settlePosition = getPreviousPosition(currentPosition);
            intermediateView = getNextViewNumber(targetIndex);
        }
        if (targetIndex < views.length && views[targetIndex] != null) {
            views[targetIndex].onDrift(targetIndex);
        }

        // 延迟加载
        if (settleView < views.length && views[settleView] != null
                && views[settleView].getPosition() != settlePosition) {
            // Skipped when the slot already holds that position, so a snap-back reloads nothing.
            views[settleView].bindPosition(settlePosition);
        }

        if (settleView != intermediateView && intermediateView < views.length
                && views[intermediateView] != null) {
            views[intermediateView].onDrift(targetIndex);
        }

        // Every slot is placed at its final offset relative to the target before onSettle runs.
        views[0].scrollToOffset(targetOffset, 0, targetIndex);
        views[1].scrollToOffset(targetOffset, 0, targetIndex);
        views[2].scrollToOffset(targetOffset, 0, targetIndex);

        views[0].onSettle(targetIndex);
        views[1].onSettle(targetIndex);
        views[2].onSettle(targetIndex);

        flinging = false;

        if (pageListener != null) {
            pageListener.onPageSelected(currentPosition);
        }

        // 滑出边界
        if (!targetChanged && scrollDistance > 0 && viewChangeListener != null
                && currentPosition == getFirstPosition()) {
            // Fires only when the scroll returned to the same slot at an end, meaning a snap-back.
            viewChangeListener.onPastFirstPage();
        }

        if (!targetChanged && scrollDistance < 0 && viewChangeListener != null
                && currentPosition == getLastPosition()) {
            viewChangeListener.onPastLastPage();
        }

        if (handler != null) {
            // Until the handler finds the queue empty, scrolling stays true.
            handler.sendEmptyMessage(100);
        }
    }

    /**
     * Example: width 480 and ratio 0.70 give a threshold of 480 - 336 = 144. An offset of -150
     * sets +1 (previous), 150 sets -1 (next), and anything in between leaves scrollDirection
     * unchanged. With width 0 the threshold is 0, and an offset of 0 passes both tests, ending at
     * -1.
     */
    void checkSwipeThreshold() {
        float ratio = (float) galleryWidth * snapBorderRatio;
        int threshold = galleryWidth - (int) ratio;
        int remainder = views[currentViewNumber].getScrollOffset();

        if (remainder <= (threshold * -1)) {
            scrollDirection = 1;
        }

        if (remainder >= threshold) {
            scrollDirection = -1;
        }
    }

    // ////////////////////////////////////////////////////////////////
    // 获取当前位置
    // ////////////////////////////////////////////////////////////////

    public View getCurrentView() {
        // Returns what the current slot's getCurrentView gives; the neighbour getters reach their
        // slots through the ring.
        return views[getCurrentViewNumber()].getCurrentView();
    }

    public View getPrevView() {
        return views[getPreviousViewNumber(getCurrentViewNumber())]
                .getCurrentView();
    }

    public View getNextView() {
        return views[getNextViewNumber(getCurrentViewNumber())]
                .getCurrentView();
    }

    // ////////////////////////////////////////////////////////////////
    // 手势处理
    // ////////////////////////////////////////////////////////////////

    protected boolean onFlingGesture(MotionEvent e1, MotionEvent e2,
            float velocityX, float velocityY) {
        // Returns false here; being protected, it can be overridden.
        return false;
    }

    public void setGalleryonDoubleTap(DoubleTapCallback call) {
        this.doubleTapListener = call;
    }

    public void setGalleryonSingleTap(SingleTapCallback call) {
        this.singleTapListener = call;
    }

    public void setGalleryOnLongPressListener(LongPressCallback call) {
        this.longPressListener = call;
    }

    public void setPageEvent(PageSelectListener call) {
        this.pageListener = call;
    }

    /**
     * The listener receives onPastFirstPage and onPastLastPage from both applyPendingMove and
     * onScrollFinished.
     */
    public void setViewChage(SlideStateListener call) {
        this.viewChangeListener = call;
    }

    public void setGalleyLayoutChange(GalleryMarker call) {
        this.layoutChangeListener = call;
    }

    public void setGalleyActionResponse(ActionResponseCallback call) {
        this.actionListener = call;
    }

}
