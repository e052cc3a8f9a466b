/*
 * Pages an adapter's views along one axis, horizontal or vertical as chosen at construction, where
 * a page may be longer than the screen, so the user scrolls inside it and then snaps to its start
 * or end or moves to a neighbouring page. One PagePosition per adapter index records where a page
 * starts on the scroll axis and how long it is; populate fills these in for the current page and
 * one page on each side, creates or destroys the matching child views through the adapter, and
 * leaves a pending scroll target that onLayout applies after placing the children.
 * onInterceptTouchEvent decides whether a gesture belongs to the pager or to the page view,
 * onTouchEvent drags the content, and on release a target page is picked and an animated scroll
 * starts. computeScroll drives that animation and completeScroll ends it by populating again
 * around the new current page. Listener callbacks report page selection, offsets within the page
 * and requests to load more content at either end.
 */
package jp.co.welvimex.android.epubviewer.libs.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;
import jp.co.welvimex.android.epubviewer.libs.zoomview.ZoomView;

public abstract class AbsViewPager extends ViewGroup {

    public static final int SCROLL_STATE_IDLE = 0;

    public static final int SCROLL_STATE_DRAGGING = 1;

    public static final int SCROLL_STATE_SETTLING = 2;

    /**
     * Marks a PagePosition whose start is not known yet and a pending layout scroll that is
     * absent; every real scroll position is zero or more.
     */
    private static final int INVALID_POSITION = -1;

    private static final String LOG_TAG = AbsViewPager.class.getSimpleName();
    
    /**
     * Number of pages kept alive on each side of the current page; with 1, at most three child
     * views exist at once.
     */
    private static final int CACHE_PAGES = 1;

    /**
     * Quintic ease-out used by the main scroller: with t shifted to t-1 the result is (t-1)^5+1,
     * so 0 maps to 0 and 1 to 1, and t=0.5 already gives 0.96875, which makes the motion fast at
     * first and slow near the end.
     */
    private static final Interpolator sInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    /**
     * One entry per adapter index, created when an adapter is set or the layout changes; it stays
     * parallel to mViews and is indexed by page number.
     */
    private List<PagePosition> mPagePositions;

    /**
     * Child view per page, or null when the page lies outside the cached window around the current
     * page.
     */
    private List<View> mViews;

    private Scroller mScroller;

    /**
     * Never animates anything on screen; snapToPage runs a fling on it only to read where a fling
     * at the release velocity would stop inside the current page.
     */
    private Scroller mScrollerForCalcVelocity;

    private ViewPagerAdapter mAdapter;

    private int mCurrentPage;

    /**
     * Position of the finger on the paging axis when the touch went down; the release code
     * compares the final position with it to get the gesture's direction and distance.
     */
    private float mInitialMotionP;

    private float mLastMotionP;

    /**
     * Cross-axis position of the down event; it is not updated during moves, so cross movement is
     * always measured from where the touch started.
     */
    private float mLastMotionQ;

    private int mScrollState = SCROLL_STATE_IDLE;

    private boolean mIsBeingDragged;

    private boolean mIsUnableToDrag;

    private int mTouchSlop;

    private int mMaximumVelocity;

    private int mMinimumVelocity;

    private int mFlingDistance;

    private VelocityTracker mVelocityTracker;

    /**
     * Scroll position on the paging axis that the next onLayout jumps to after laying out
     * children; set by populate and cleared back to INVALID_POSITION once applied.
     */
    private int mNextLayoutP = INVALID_POSITION;

    /**
     * While true, populate returns without work; snapToPage sets it for a scroll that stays inside
     * the current page, and completeScroll clears it, skipping the usual repopulate for that
     * scroll.
     */
    private boolean mPopulatePending;

    /**
     * True between starting an animated scroll and completeScroll; completeScroll repopulates only
     * when this was set.
     */
    private boolean mScrolling;

    private int mPageMargin;

    private OnPageChangeListener mOnPageChangeListener;

    /**
     * Set once a load has been requested at either end of the pager; cleared when a new touch starts.
     */
    private boolean mIsLoading;

    /**
     * Edge of the page that populate should keep on screen: START or END fixes the pending scroll
     * to that edge, while null keeps the current offset inside the page.
     */
    private SnapPosition mLastSnapPosition = SnapPosition.START;

    /**
     * Whether the scroll was at the current page's end or start when the drag began;
     * determineTargetPage uses these to turn a fling at an edge into a page change.
     */
    private boolean mIsSnappedToEnd;

    private boolean mIsSnappedToStart;

    /**
     * When true, onLayout widens each child by half the page margin on both sides, so the child
     * also covers the gap to its neighbours.
     */
    private boolean mFillChildrenToMargin;

    private CanScrollDecider mCanScrollDecider;

    /**
     * Chooses the paging axis for the whole lifetime of the pager; every helper with a P or Q
     * suffix reads the X or Y value according to it.
     */
    protected final boolean VERTICAL;

    public AbsViewPager(final Context context, final AttributeSet attrs, final boolean vertical) {
        super(context, attrs);
        VERTICAL = vertical;
        init();
    }

    public AbsViewPager(final Context context, final boolean vertical) {
        super(context);
        VERTICAL = vertical;
        init();
    }
    
    private void init() {
        mScroller = new Scroller(getContext(), sInterpolator);
        mScrollerForCalcVelocity = new Scroller(getContext(), new LinearInterpolator());
        mPagePositions = new ArrayList<PagePosition>();
        mViews = new ArrayList<View>();

        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        mTouchSlop = vc.getScaledTouchSlop();
        mMinimumVelocity = vc.getScaledMinimumFlingVelocity();
        mMaximumVelocity = vc.getScaledMaximumFlingVelocity();
        // Minimum travel for a fling, 25 density-independent pixels: on a display with density 2
        // this is 50 pixels.
        mFlingDistance = (int) (25 * metrics.density);
        LogUtil.v(LOG_TAG, "minVelocity=" + mMinimumVelocity + ", flingDistance=" + mFlingDistance);
    }

    /**
     * Besides detaching the children, releases the bitmaps of every cached ZoomView page; mViews
     * itself keeps its entries, so callers that rebuild the pages clear it afterwards.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();

        for (final View v : mViews) {
            if (v != null) {
                try {
                    if (v instanceof ZoomView) {
                        ((ZoomView) v).clearBitmaps();
                    }
                } catch (final Throwable e) {
                    // A failure while freeing one page's bitmaps is printed and the loop goes on
                    // with the remaining views.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Resets the pager to page 0 at scroll 0 and creates one empty position and one null view slot
     * per adapter item; with a null adapter the pager is left empty.
     */
    public void setAdapter(final ViewPagerAdapter adapter) {
        removeAllViews();
        mCurrentPage = 0;
        mViews.clear();
        mPagePositions.clear();
        scrollTo(0, 0);

        mAdapter = adapter;

        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                mPagePositions.add(new PagePosition());
                mViews.add(null);
            }
            // Goes through populate without animation; before the first layout populate returns
            // early and the pages are built later from onMeasure and onLayout.
            setCurrentPage(0, false);
        }
    }

    public ViewPagerAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnPageChangeListener(final OnPageChangeListener lst) {
        mOnPageChangeListener = lst;
    }
    
    public OnPageChangeListener getOnPageChangeListener() {
        return mOnPageChangeListener;
    }

    public void setFillChildToMargin(final boolean addMarginToChild) {
        mFillChildrenToMargin = addMarginToChild;
    }

    public boolean isFillChildToMargin() {
        return mFillChildrenToMargin;
    }

    public void setPageMargin(final int pageMargin) {
        mPageMargin = pageMargin;
    }

    public int getPageMargin() {
        return mPageMargin;
    }

    public void setCanScrollDecider(final CanScrollDecider canScrollDecider) {
        mCanScrollDecider = canScrollDecider;
    }
    
    public CanScrollDecider getCanScrollDecider() {
        return mCanScrollDecider;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        LogUtil.v(LOG_TAG, "onMeasure " + widthMeasureSpec + ", " + heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Page sizes come from the pager's own width and height, so both dimensions must be exact;
        // any other measure mode throws IllegalStateException.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("ViewSwitcher can only be used in EXACTLY mode.");
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("ViewSwitcher can only be used in EXACTLY mode.");
        }
        // Make sure the views around the current page are created.
        populate();
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        LogUtil
                .v(LOG_TAG,
                        "onLayout "
                                + changed
                                + String.format(": %d, %d, %d, %d, curPage=%d children=%d", l, t, r, b, mCurrentPage,
                                        getChildCount()));

        if (mAdapter == null) {
            return;
        }

        // A changed frame makes every stored size and position stale, so all views are dropped and
        // the positions rebuilt from scratch; populate below then recomputes them with the new
        // width and height.
        if (changed) {
            mNextLayoutP = INVALID_POSITION;

            mPagePositions.clear();
            removeAllViews();
            mViews.clear();

            for (int i = 0; i < mAdapter.getCount(); i++) {
                mPagePositions.add(new PagePosition());
                mViews.add(null);
            }
        }

        populate();

        // Lays out the same window that populate keeps alive, the current page plus one neighbour
        // on each side, relying on populate having created those views.
        final int s = Math.max(mCurrentPage - 1, 0);
        final int e = Math.min(mCurrentPage + 1, mAdapter.getCount() - 1);

        // With a margin of 20 and filling enabled, a page at scrollPos 1000 with size 800 is
        // measured at 820 and placed from 990 to 1810.
        final int pageMargin = mFillChildrenToMargin ? mPageMargin / 2 : 0;

        for (int i = s; i <= e; i++) {
            final PagePosition pp = mPagePositions.get(i);
            final View child = mViews.get(i);

            if (VERTICAL) {
                child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(pp.size + pageMargin * 2, MeasureSpec.EXACTLY));
                child.layout(0, pp.scrollPos - pageMargin, getWidth(), pp.endPos() + pageMargin);
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(pp.size + pageMargin * 2, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
                child.layout(pp.scrollPos - pageMargin, 0, pp.endPos() + pageMargin, getHeight());
            }

            LogUtil.v(LOG_TAG, String.format("child layout i=%d, left=%d, width=%d, fixed=%b", i, pp.scrollPos,
                    pp.size, pp.isPositionFixed));
        }

        // Applies the scroll chosen by populate only now, when the children have their new bounds;
        // scrollToP also cancels any running animation.
        if (mNextLayoutP >= 0) {
            scrollToP(mNextLayoutP);
            mNextLayoutP = INVALID_POSITION;
        }
    }

    /**
     * Enters the dragging state and records whether the scroll sits at the current page's first or
     * last resting position. For a page from 0 to 2000 on an 800 pixel screen, start means scroll
     * at 0 or less and end means scroll at 1200 or more.
     */
    private void startDrag() {
        if (mPagePositions.isEmpty()) {
            mIsBeingDragged = false;
            return;
        }

        mScrollState = SCROLL_STATE_DRAGGING;
        
        final int pagePos = mPagePositions.get(mCurrentPage).scrollPos;
        final int pageEnd = mPagePositions.get(mCurrentPage).endPos();
        mIsSnappedToStart = getScrollP() <= pagePos;
        mIsSnappedToEnd = getScrollP() >= pageEnd - getScreenSize();

        if (mNextLayoutP >= 0) {
            // A scroll from the last layout is still pending, so the snap state is not known yet.
            mIsSnappedToStart = false;
            mIsSnappedToEnd = false;
        }

        LogUtil
                .v(LOG_TAG, String.format(
                        "startDrag curPage=%d, snapStart=%b snapEnd=%b scroll=%d nextScroll=%d", mCurrentPage,
                        mIsSnappedToStart, mIsSnappedToEnd, getScrollP(), mNextLayoutP));
    }

    /**
     * Returns true only once a drag along the paging axis has been recognised; until then events
     * reach the child views while their velocity is still tracked.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        boolean intercept = false;
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        LogUtil.v(LOG_TAG, "onIntercept action=" + action + ", scrollState=" + mScrollState);
        // End of a gesture resets both flags so the next down starts fresh, and the velocity
        // tracker is returned to the pool.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            LogUtil.v(LOG_TAG, "Intercept done");
            mIsBeingDragged = false;
            mIsUnableToDrag = false;
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }

            return false;
        }

        // Once the gesture has been classified, later events skip the checks below: a drag keeps
        // intercepting, a cross-axis gesture never does.
        if (action != MotionEvent.ACTION_DOWN) {
            if (mIsBeingDragged) {
                return true;
            }
            if (mIsUnableToDrag) {
                return false;
            }
        }

        switch (action) {
        case MotionEvent.ACTION_DOWN: {
            mLastMotionP = mInitialMotionP = getMotionEventP(ev);
            mLastMotionQ = getMotionEventQ(ev);
            mIsLoading = false;
            // A touch during a settling animation grabs the content at once as a drag; otherwise
            // any finished or stopped scroll is completed so positions are up to date.
            if (mScrollState == SCROLL_STATE_SETTLING) {
                mIsBeingDragged = true;
                mIsUnableToDrag = false;
                mScrollState = SCROLL_STATE_DRAGGING;
            } else {
                completeScroll();
                mIsBeingDragged = false;
                mIsUnableToDrag = false;
            }
            break;
        }

        case MotionEvent.ACTION_MOVE: {
            final float p = getMotionEventP(ev);

            final float diffP = p - mLastMotionP;
            final float odP = Math.abs(diffP);
            final float odQ = Math.abs(getMotionEventQ(ev) - mLastMotionQ);

            // If the decider says the page view can still scroll in this direction, the move is
            // left to it and the pager does not start dragging.
            if (canScroll(getCurrentView(), diffP)) {
                return false;
            }

            // A drag starts only when movement along the paging axis passes the touch slop and
            // exceeds cross movement; cross movement past the slop alone marks the gesture as not
            // draggable.
            if (odP > mTouchSlop && odP > odQ) {
                mIsBeingDragged = true;
                mLastMotionP = p;
                startDrag();
            } else {
                if (odQ > mTouchSlop) {
                    mIsUnableToDrag = true;
                }
            }
            break;
        }

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_POINTER_UP:
        default:
            break;
        }

        if (!mIsBeingDragged) {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(ev);
        }

        intercept = mIsBeingDragged;

        return intercept;
    }

    /**
     * While no drag is running, events with more than one pointer go straight to the current page
     * view, so multi-finger gestures reach the page instead of the pager.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        final View currentView = getCurrentView();
        if (!mIsBeingDragged && ev.getPointerCount() > 1 && currentView != null) {
            return currentView.dispatchTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Consumes every event it receives, so the whole gesture stays with the pager after it has
     * taken over.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        LogUtil.v(LOG_TAG, "onTouchEvent action=" + ev.getAction() + ", pointer=" + ev.getPointerCount());

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        final int action = ev.getAction();

        final float p = getMotionEventP(ev);
        final float q = getMotionEventQ(ev);

        switch (action) {
        case MotionEvent.ACTION_DOWN: {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            mInitialMotionP = p;
            mLastMotionP = p;
            mIsBeingDragged = !mScroller.isFinished();
            break;
        }

        // If interception did not already start the drag, the same slop test as in
        // onInterceptTouchEvent is applied here.
        case MotionEvent.ACTION_MOVE: {
            if (!mIsBeingDragged) {
                final float odP = Math.abs(p - mLastMotionP);
                final float odQ = Math.abs(q - mLastMotionQ);

                if (odP > mTouchSlop && odP > odQ) {
                    mIsBeingDragged = true;
                    mLastMotionP = p;
                    startDrag();
                }
            }

            if (mIsBeingDragged) {
                LogUtil.v(LOG_TAG, "mLastMotionX=" + mLastMotionP + ", x=" + p);

                // diffP is positive when the finger moves toward smaller coordinates, which moves
                // the content forward; prevScroll is the scroll position this move would produce.
                final float diffP = mLastMotionP - p;
                mLastMotionP = p;
                final float prevScroll = getScrollP() + diffP;
                // Carries the fraction lost by the integer scroll into the next move: scroll 100
                // plus diffP 3.7 gives 103.7, scrollBy moves 3 pixels and the remaining 0.7 is
                // added to mLastMotionP so the next delta includes it.
                mLastMotionP += prevScroll - (int) prevScroll;

                // Moving backward scrolls only while the result stays above zero; reaching the
                // start instead ends the drag and sends one notifyLoad with the negative delta per
                // touch.
                if (diffP < 0) {
                    if (prevScroll > 0) {
                        final int deltaP = (int) Math.max(-prevScroll, diffP);
                        LogUtil.v(LOG_TAG, "scrollBy " + deltaP + ", cur=" + prevScroll);
                        scrollByP(deltaP);
                        if (mOnPageChangeListener != null) {
                            mOnPageChangeListener.onScrollStarted();
                        }
                    } else {
                        if (!mIsLoading) { 
                            mIsLoading = true;
                            mIsBeingDragged = false;
                            if (mOnPageChangeListener != null) {
                                mOnPageChangeListener.notifyLoad((int) diffP);
                            }
                        }
                    }
                } else if (diffP > 0) {
                    if (mAdapter != null) {
                        // On the last page, a move that would reach its last resting position ends
                        // the drag and sends one notifyLoad instead of scrolling; the break leaves
                        // the content where it is.
                        if (mCurrentPage >= mAdapter.getCount() - 1) {
                            if (prevScroll >= mPagePositions.get(mCurrentPage).endPos() - getScreenSize()) {
                                if (!mIsLoading && mCurrentPage == mAdapter.getCount() - 1) {
                                    mIsLoading = true;
                                    mIsBeingDragged = false;
                                    if (mOnPageChangeListener != null) {
                                        mOnPageChangeListener.notifyLoad((int) diffP);
                                    }
                                }
                                break;
                            }
                        }
                        final int deltaP = (int) diffP;
                        LogUtil.v(LOG_TAG, "scrollBy(2) " + deltaP + ", cur=" + prevScroll);
                        scrollByP(deltaP);
                        if (mOnPageChangeListener != null) {
                            mOnPageChangeListener.onScrollStarted();
                        }
                    }
                }
            }
            break;
        }

        case MotionEvent.ACTION_UP: {
            // After a load request the release is ignored, so no snap animation competes with the
            // loading code.
            if (!mIsLoading) {
                if (mIsBeingDragged) {
                    final VelocityTracker vt = mVelocityTracker;
                    // Velocity in pixels per second, capped at the system maximum fling velocity.
                    vt.computeCurrentVelocity(1000, mMaximumVelocity);
                    final int initialVelocity = (int) getPVelocity(vt);

                    final int startP = (int) (p - mInitialMotionP);

                    int velocity;
                    // The sign follows the total displacement since touch down rather than the
                    // tracker: positive when the finger ended at a larger coordinate than it
                    // started.
                    if (p > mInitialMotionP) {
                        velocity = Math.abs(initialVelocity);
                    } else {
                        velocity = -Math.abs(initialVelocity);
                    }
                    // Determine which page to snap to, and provide this to our determination function
                    int targetPage = mCurrentPage;
                    final int findStartPage = Math.max(mCurrentPage - 1, 0);
                    final int findEndPage = Math.min(mCurrentPage + 1, mAdapter.getCount() - 1);
                    // Picks the last page among the current page and its neighbours whose known
                    // start lies before the scroll position, which is the page the screen's
                    // leading edge is in.
                    for (int i = findStartPage; i <= findEndPage; i++) {
                        if (mPagePositions.get(i).scrollPos != INVALID_POSITION
                                && getScrollP() > mPagePositions.get(i).scrollPos) {
                            targetPage = i;
                        }
                    }

                    // dp/scrollP : relative current scroll position of targetPage to the scroll end position
                    int pagePos = mPagePositions.get(targetPage).endPos();
                    // How far, in screen lengths, the scroll has passed the target page's last
                    // resting position: with that page ending at 2000 on an 800 pixel screen,
                    // scroll 1500 gives 0.375 and scroll 1700 gives 0.625. Negative values are
                    // clamped to 0 below.
                    final float dp = (float) (getScrollP() - pagePos + getScreenSize()) / (float) getScreenSize();

                    LogUtil.v(LOG_TAG, String.format("offset=%f : (%d - %d) / %d", dp, getScrollP(),
                            mPagePositions.get(targetPage).scrollPos, mPagePositions.get(targetPage).size));
                    targetPage = determineTargetPage(targetPage, Math.max(dp, 0), velocity, startP);
                    snapToPage(targetPage, velocity);

                    if (mVelocityTracker != null) {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                }
                mIsBeingDragged = false;
            }
            break;
        }
        case MotionEvent.ACTION_CANCEL: {
            mIsBeingDragged = false;
            break;
        }
        }

        return true;
    }

    /**
     * A fast, long enough gesture that started at a page edge moves one page: toward the next page
     * when snapped to the end and the finger moved toward smaller coordinates, toward the previous
     * page when snapped to the start and it moved the other way. Everything else rounds
     * currentPage plus the offset, so an offset of 0.375 keeps the page and 0.625 goes to the next
     * one. The result may lie outside the adapter range; snapToPage clamps it.
     */
    private int determineTargetPage(final int currentPage, final float pageOffset, final int velocity,
            final int deltaX) {
        final int targetPage;
        if (Math.abs(deltaX) > mFlingDistance && Math.abs(velocity) > mMinimumVelocity) {
            if (mIsSnappedToEnd && velocity < 0) {
                targetPage = currentPage + 1;
            } else if (mIsSnappedToStart && velocity > 0) {
                targetPage = Math.max(currentPage - 1, mCurrentPage - 1);
            } else {
                targetPage = (int) (currentPage + pageOffset + 0.5f);
            }
        } else {
            targetPage = (int) (currentPage + pageOffset + 0.5f);
        }

        LogUtil.v(LOG_TAG, String.format(
                "determineTargetPage[%d] cur:%d, mCur:%d, scroll:%d, off:%f, vel:%d, delta:%d", targetPage,
                currentPage, mCurrentPage, getScrollP(), pageOffset, velocity, deltaX));

        return targetPage;
    }

    /**
     * Called during drawing; each call moves the content to the scroller's current point and
     * invalidates so the next frame continues, and once the scroller has finished completeScroll
     * settles the state.
     */
    @Override
    public void computeScroll() {
        if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
            int p = getScrollX();
            int q = getScrollY();
            final int newP = mScroller.getCurrX();
            final int newQ = mScroller.getCurrY();
            LogUtil.v(LOG_TAG, String.format("computeScroll: still scrolling x: %d => %d   y: %d => %d", p,
                    newP, q, newQ));

            if (p != newP || q != newQ) {
                scrollTo(newP, newQ);
            }

            invalidate();
        } else {
            completeScroll();
        }
    }

    /**
     * Returns null for an index at or past the number of slots, and also for a slot whose view is
     * not created.
     */
    public View getViewAt(final int page) {
        if (mViews.size() <= page) {
            return null;
        }
        return mViews.get(page);
    }

    public View getCurrentView() {
        if (mViews.size() <= mCurrentPage) {
            return null;
        }
        return mViews.get(mCurrentPage);
    }

    /**
     * Opens the next page at its start with an animated scroll; returns false without moving on
     * the last page or with no adapter.
     */
    public boolean goNextPage() {
        if (mAdapter == null || getCurrentPage() >= mAdapter.getCount() - 1) {
            return false;
        } else {
            setLastSnapPosition(SnapPosition.START);
            setCurrentPage(getCurrentPage() + 1);
            return true;
        }
    }

    /**
     * Opens the previous page at its end, so reading continues backward from where that page
     * stops.
     */
    public boolean goPrevPage() {
        if (mAdapter == null || getCurrentPage() <= 0) {
            return false;
        } else {
            setLastSnapPosition(SnapPosition.END);
            setCurrentPage(getCurrentPage() - 1);
            return true;
        }
    }

    public void setCurrentPage(final int page) {
        setCurrentPageInternal(page, true, true, 0);
    }

    public void setCurrentPage(final int page, final boolean smoothScroll) {
        setCurrentPageInternal(page, smoothScroll, true, 0);
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setLastSnapPosition(final SnapPosition lastSnapPosition) {
        mLastSnapPosition = lastSnapPosition;
    }

    /**
     * Clamps page into the adapter range and makes it current. With always false, staying on the
     * same page does nothing while the scroll is already inside that page's resting range. A
     * smooth move animates to the start or the end of the page according to mLastSnapPosition,
     * with null treated as start; otherwise populate sets the pending layout scroll.
     * onPageSelected fires in both cases, also when the page did not change.
     */
    private void setCurrentPageInternal(final int page, final boolean smoothScroll, final boolean always,
            final int velocity) {
        LogUtil.v(LOG_TAG, "setCurrentPageInternal " + page);
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }

        int newPage = page;
        if (newPage < 0) {
            newPage = 0;
        } else if (newPage >= mAdapter.getCount()) {
            newPage = mAdapter.getCount() - 1;
        }

        if (!always && newPage == mCurrentPage) {
            // No movement necessary
            final int curPos = getScrollP();
            final PagePosition pp = mPagePositions.get(newPage);
            if (curPos >= pp.scrollPos && curPos <= pp.endPos() - getScreenSize()) {
                return;
            }
        }

        mCurrentPage = newPage;
        if (smoothScroll) {
            int destP = mPagePositions.get(mCurrentPage).scrollPos;
            if (mLastSnapPosition == SnapPosition.END) {
                destP = mPagePositions.get(mCurrentPage).endPos() - getScreenSize();
            }
            LogUtil.v(LOG_TAG, "smoothScrollTo destP=" + destP + " velocity=" + velocity);
            smoothScrollToP(destP, velocity);
        } else {
            populate();
        }

        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(newPage);
        }
    }

    public boolean isSnappedToStart() {
        return getScrollP() <= mPagePositions.get(mCurrentPage).scrollPos;
    }

    public boolean isSnappedToEnd() {
        return getScrollP() >= mPagePositions.get(mCurrentPage).endPos() - getScreenSize();
    }

    /**
     * For a page more than twice the screen length this is true while the visible part ends at or
     * before the page middle: a page from 0 to 3000 on an 800 pixel screen gives a limit of 1500 -
     * 800 = 700. Shorter pages count only when at their start.
     */
    public boolean isOnlyStartHalfAreaIsShown() {
        final PagePosition pp = mPagePositions.get(mCurrentPage);
        final int screenSize = getScreenSize();
        final int pagePos = pp.scrollPos;
        final int startPos = (pp.size > screenSize * 2) ? pp.size / 2 - screenSize + pagePos : pagePos;
        return getScrollP() <= startPos;
    }

    /**
     * Mirror of the start-half test: for the same 3000 pixel page the last resting position is
     * 2200, the limit is 2200 - 700 = 1500, so the visible part must begin at or after the page
     * middle.
     */
    public boolean isOnlyEndHalfAreaIsShown() {
        final PagePosition pp = mPagePositions.get(mCurrentPage);
        final int screenSize = getScreenSize();
        final int maxPos = pp.endPos() - screenSize;
        final int endPos = (pp.size > screenSize * 2) ? maxPos - (pp.size / 2 - screenSize) : maxPos;
        return getScrollP() >= endPos;
    }

    /**
     * Compares the scroll with the middle of the page's resting range; for a range from 0 to 2200
     * anything above 1100 counts as END.
     */
    public SnapPosition getPositionInPage() {
        final int startPos = mPagePositions.get(mCurrentPage).scrollPos;
        final int endPos = mPagePositions.get(mCurrentPage).endPos() - getScreenSize();
        return getScrollP() > (endPos + startPos) / 2 ? SnapPosition.END : SnapPosition.START;
    }

    /**
     * Animates to the chosen edge of the current page over a fixed 1000 ms and records that edge
     * so later populate calls keep it.
     */
    public void snapToPosition(final SnapPosition pos) {
        final int destP;
        if (pos == SnapPosition.START) {
            destP = mPagePositions.get(mCurrentPage).scrollPos;
        } else {
            destP = mPagePositions.get(mCurrentPage).endPos() - getScreenSize();
        }
        mLastSnapPosition = pos;
        smoothScrollToPWithDuration(destP, 1000);
    }

    /**
     * A first request moves to the end of a long page; only a request made there changes to the
     * next page.
     */
    public void tryMovePageOrSnapToNext() {
        if (isSnappedToEnd()) {
            goNextPage();
        } else {
            snapToPosition(SnapPosition.END);
        }
    }

    public void tryMovePageOrSnapToPrev() {
        if (isSnappedToStart()) {
            goPrevPage();
        } else {
            snapToPosition(SnapPosition.START);
        }
    }

    public void tryMovePageOrSnapToCenterOfNext() {
        if (isOnlyEndHalfAreaIsShown()) {
            goNextPage();
        } else {
            snapToCenterOf(SnapPosition.END);
        }
    }

    public void tryMovePageOrSnapToCenterOfPrev() {
        if (isOnlyStartHalfAreaIsShown()) {
            goPrevPage();
        } else {
            snapToCenterOf(SnapPosition.START);
        }
    }

    /**
     * Scrolls so the page middle lines up with the far edge of the screen (START) or the near edge
     * (END), the same points the half-area tests use. Clearing mLastSnapPosition makes populate
     * keep this offset instead of jumping to an edge.
     */
    public void snapToCenterOf(final SnapPosition pos) {
        final int screenSize = getScreenSize();
        final PagePosition pp = mPagePositions.get(mCurrentPage);

        int destP;
        if (pos == SnapPosition.START) {
            destP = pp.scrollPos;
            if (pp.size > screenSize * 2) {
                destP = pp.size / 2 - screenSize + destP;
            }
        } else {
            destP = pp.endPos() - getScreenSize();
            if (pp.size > screenSize * 2) {
                destP -= pp.size / 2 - screenSize;
            }
        }

        mLastSnapPosition = null;

        smoothScrollToPWithDuration(destP, 1000);
    }

    /**
     * Clamps the page into range. Staying on the current page with the scroll inside its resting
     * range continues a fling inside the page, bounded by that range; otherwise the page is opened
     * at its start or end and reported through onPageSelected.
     */
    private void snapToPage(final int page, final int velocity) {
        LogUtil.v(LOG_TAG, "snapToPage  " + page);
        int targetPage = page;
        if (targetPage < 0) {
            targetPage = 0;
        } else if (targetPage >= mAdapter.getCount()) {
            targetPage = mAdapter.getCount() - 1;
        }

        int destP;
        if (targetPage == mCurrentPage) {
            final int curPos = getScrollP();
            final PagePosition pp = mPagePositions.get(targetPage);
            if (curPos >= pp.scrollPos && curPos <= pp.endPos() - getScreenSize()) {
                mPopulatePending = true;
                mScrollerForCalcVelocity.abortAnimation();
                // The scroller's fling runs in scroll coordinates, so the finger velocity is
                // negated; only its final X is read, as a destination clamped between the page's
                // start and its last resting position.
                mScrollerForCalcVelocity.fling(curPos, 0, -velocity, 0, pp.scrollPos, pp.endPos() - getScreenSize(), 0,
                        0);
                destP = mScrollerForCalcVelocity.getFinalX();
                // mPopulatePending set above makes completeScroll skip the repopulate, since the
                // page window is unchanged.
                smoothScrollToP(destP, velocity);
                return;
            }
        }

        int pagePos = mPagePositions.get(targetPage).endPos() - getScreenSize();
        if (mCurrentPage <= targetPage && getScrollP() <= pagePos) {
            // DO NOT SEEK TO END AREA IF
            // CurrentPage > TargetPage.
            // Even if the current scroll position is behind on the
            // target page.
            mLastSnapPosition = SnapPosition.START;
            destP = mPagePositions.get(targetPage).scrollPos;
        } else {
            mLastSnapPosition = SnapPosition.END;
            destP = mPagePositions.get(targetPage).endPos() - getScreenSize();
        }
        mCurrentPage = targetPage;
        smoothScrollToP(destP, velocity);

        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(targetPage);
        }
    }

    private void populate() {
        populate(true);
    }

    /**
     * Rebuilds the cached window around mCurrentPage: pages outside it are destroyed and their
     * unfixed positions cleared, pages inside get a view and, unless fixed, a fresh size and
     * start. Does nothing without an adapter, while a populate is pending, or before the pager has
     * a size. With adjustScroll it also stores the scroll the next layout should jump to.
     */
    private void populate(final boolean adjustScroll) {
        if (mAdapter == null) {
            return;
        }

        if (mPopulatePending) {
            LogUtil.i(LOG_TAG, "populate pending");
            return;
        }

        if (getWidth() == 0 || getHeight() == 0) {
            LogUtil.i(LOG_TAG, "ViewPager is not layouted");
            return;
        }

        final PagePosition oldPagePos = mPagePositions.get(mCurrentPage);
        // Remembers how far into the current page the screen is, so the same spot can be restored
        // if the page's start moves; 0 when the start is not known yet.
        final int offset = oldPagePos.scrollPos < 0 ? 0 : getScrollP() - oldPagePos.scrollPos;
        LogUtil.v(LOG_TAG, "populate curPage=" + mCurrentPage + ", oldScroll=" + getScrollP() + ", offset="
                + offset + ", snap=" + mLastSnapPosition + ", next=" + mNextLayoutP);

        int pos = 0;
        boolean prevFixed = false;

        final int s = Math.max(mCurrentPage - CACHE_PAGES, 0);
        final int e = Math.min(mCurrentPage + CACHE_PAGES, mAdapter.getCount() - 1);

        LogUtil.v(LOG_TAG, "populate s=" + s + ", e=" + e);

        // if the prev page has the fixed position, start the subsequent pages from there
        if (s > 0 && mPagePositions.get(s - 1).isPositionFixed) {
            LogUtil.v(LOG_TAG, "position is fixed pos=" + pos);
            pos = mPagePositions.get(s - 1).endPos() + mPageMargin;
            prevFixed = true;
        }

        // Calls destroyItem for every page outside the window, also for those whose view slot is
        // already null.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View destroyedView = mViews.get(i);
            final PagePosition pp = mPagePositions.get(i);

            if (i < s || i > e) {
                mAdapter.destroyItem(i, destroyedView);
                if (destroyedView != null) {
                    removeView(destroyedView);
                    mViews.set(i, null);
                }
                if (!pp.isPositionFixed) {
                    pp.scrollPos = INVALID_POSITION;
                }
            } else {
                if (destroyedView == null) {
                    destroyedView = mAdapter.getItem(i);
                    mViews.set(i, destroyedView);
                }
                if (destroyedView.getParent() == null) {
                    // New pages are inserted at index 0, so they are drawn below the children that
                    // are already attached.
                    addView(destroyedView, 0);
                }

                if (destroyedView instanceof ZoomView) {
                    ((ZoomView) destroyedView).resetPositionAndScale();
                }

                LogUtil.v(LOG_TAG, " populate calculating position i=" + i + ", size="
                        + mAdapter.getViewSize(i, getWidth(), getHeight()) + ", pos=" + pos + ", fixed="
                        + pp.isPositionFixed + " width=" + getWidth() + " height=" + getHeight());

                // A fixed page keeps its size and start. Positions become fixed only when the
                // window starts at page 0 or follows a fixed page, that is when the chain of
                // starts back to page 0 is known. With margin 20 and sizes 800 and 1600, page 0
                // starts at 0 and page 1 at 820.
                if (!pp.isPositionFixed) {
                    pp.size = mAdapter.getViewSize(i, getWidth(), getHeight());
                    pp.scrollPos = pos;
                    pp.isPositionFixed = prevFixed || s == 0;
                }

                pos += pp.size + mPageMargin;
            }
        }

        requestLayout();

        // oldPagePos refers to the same object that the loop just updated, so the pending scroll
        // uses the current page's new start and end; only offset was taken from before the loop.
        if (adjustScroll) {
            LogUtil.v(LOG_TAG, "calc newScroll. position=" + mLastSnapPosition + " mNextLayoutP=" + mNextLayoutP);
            if (mLastSnapPosition == SnapPosition.END) {
                // offset should be zero to fix the final position
                mNextLayoutP = oldPagePos.endPos() - getScreenSize();
            } else if (mLastSnapPosition == SnapPosition.START) {
                // offset should be zero to fix the final position
                mNextLayoutP = oldPagePos.scrollPos;
            } else if (mNextLayoutP < 0) {
                LogUtil.v(LOG_TAG, "calc newScroll. (mNextLayoutP < 0)  old.scrollPos " + oldPagePos.scrollPos
                        + " oldOffset=" + offset);
                mNextLayoutP = oldPagePos.scrollPos + offset;
            }
        } else {
            mNextLayoutP = INVALID_POSITION;
        }

        LogUtil.v(LOG_TAG, "newScroll=" + mNextLayoutP);

    }

    /**
     * Maps a distance ratio (0-1) to a sine-eased factor used for the snap duration.
     */
    float distanceInfluenceForSnapDuration(float f) {
        // Maps a ratio of 0 to 1 onto roughly -0.233 to 0.233 (sin of plus or minus 0.075 pi), so
        // smoothScrollTo's effective distance ranges from about 0.77 to 1.23 times half the screen
        // length.
        f -= 0.5f; // center the values about 0.
        f *= 0.3f * Math.PI  / 2.0f;
        return (float)Math.sin(f);
    }

    /**
     * Animates to (p, q) with a duration from the release velocity, or from the distance in pages
     * when the velocity is 0, never above 600 ms. A 1000 pixel screen, a full-screen move and 2000
     * px/s give distance about 617 and 4 * 308 = 1232 ms, capped to 600. With no velocity, a 1020
     * pixel move on a 1000 pixel screen with margin 20 is one page and takes 200 ms.
     */
    void smoothScrollTo(final int p, final int q, final int velocity) {
        LogUtil.v(LOG_TAG, "smoothScrollTo " + p + ", " + q);

        final int scrollP = getScrollX();
        final int scrollQ = getScrollY();
        final int dp = p - scrollP;
        final int dq = q - scrollQ;

        // A zero distance completes at once, which still repopulates if an earlier scroll was
        // marked as running.
        if (dp == 0 && dq == 0) {
            LogUtil.v(LOG_TAG, "direct complete");
            completeScroll();
        } else {
            mScrolling = true;
            mScrollState = SCROLL_STATE_SETTLING;

            final int width = VERTICAL ? getHeight() : getWidth();
            final int halfWidth = width / 2;
            final float distanceRatio = Math.min(1, 1.0f * Math.abs(VERTICAL ? dq : dp) / width);
            final float distance = halfWidth + halfWidth * distanceInfluenceForSnapDuration(distanceRatio);

            int duration;
            final int absVelocity = Math.abs(velocity);
            if (absVelocity > 0) {
                duration = 4 * Math.round(1000 * Math.abs(distance / absVelocity));
            } else {
                final float pageDelta = (float) Math.abs(VERTICAL ? dq : dp) / (getScreenSize() + mPageMargin);
                duration = (int) ((pageDelta + 1) * 100);
            }
            final int MAX_SCROLL_DURATION = 600;
            duration = Math.min(duration, MAX_SCROLL_DURATION);

            smoothScrollToWithDuration(p, q, duration);
        }
    }

    /**
     * Starts the main scroller from the current scroll position and invalidates so computeScroll
     * runs on the next frame; mScrolling tells completeScroll to repopulate at the end.
     */
    void smoothScrollToWithDuration(final int p, final int q, int duration) {
        final int scrollP = getScrollX();
        final int scrollQ = getScrollY();
        final int dp = p - scrollP;
        final int dq = q - scrollQ;

        if (dp == 0 && dq == 0) {
            LogUtil.v(LOG_TAG, "direct complete");
            completeScroll();
        } else {
            mScrolling = true;
            mScrollState = SCROLL_STATE_SETTLING;

            mScroller.startScroll(scrollP, scrollQ, dp, dq, duration);
            invalidate();
        }
    }

    /**
     * Ends any animated scroll by jumping to the scroller's final point, returns to the idle state
     * and clears the pending-populate flag. The repopulate only happens when a scroll was running
     * and no populate was pending, so that new neighbours are built around the page that is now
     * current.
     */
    private void completeScroll() {
        LogUtil.v(LOG_TAG, "completeScroll scroll=" + getScrollP() + " VERTICAL=" + VERTICAL);

        boolean needPopulate = mScrolling && !mPopulatePending;
        if (needPopulate) {
            mScroller.abortAnimation();
            final int oldX = getScrollX();
            final int oldY = getScrollY();
            final int x = mScroller.getCurrX();
            final int y = mScroller.getCurrY();
            if (oldX != x || oldY != y) {
                LogUtil.v(LOG_TAG, "completeScroll scrollTo x=" + x + " y=" + y);
                scrollTo(x, y);
            }
        }
        mScrollState = SCROLL_STATE_IDLE;
        mPopulatePending = false;
        mScrolling = false;

        if (needPopulate) {
            populate();
        }
    }

    /**
     * Without a decider this is false, and the pager may take over every gesture along its axis.
     */
    protected boolean canScroll(final View v, final float f) {
        return mCanScrollDecider == null ? false : VERTICAL ? mCanScrollDecider.canScrollVertically(v, f)
                : mCanScrollDecider.canScrollHorizontally(v, f);
    }

    /**
     * P helpers read the paging-axis value and Q helpers the cross-axis value, according to
     * VERTICAL.
     */
    private float getMotionEventP(final MotionEvent event) {
        return VERTICAL ? event.getY() : event.getX();
    }

    private float getMotionEventQ(final MotionEvent event) {
        return VERTICAL ? event.getX() : event.getY();
    }

    private float getPVelocity(final VelocityTracker vt) {
        return VERTICAL ? vt.getYVelocity() : vt.getXVelocity();
    }

    private int getScrollP() {
        return VERTICAL ? getScrollY() : getScrollX();
    }

    private int getScreenSize() {
        return VERTICAL ? getHeight() : getWidth();
    }

    /**
     * Reports the scroll offset inside the current page on the paging axis, with the other offset
     * left at 0; nothing is sent when the current page has no view.
     */
    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        final View v = getCurrentView();
        if (v != null && mOnPageChangeListener != null) {
            final PagePosition pp = mPagePositions.get(mCurrentPage);

            int top = 0;
            int left = 0;

            if (VERTICAL) {
                top = getScrollP() - pp.scrollPos;
            } else {
                left = getScrollP() - pp.scrollPos;
            }

            mOnPageChangeListener.onScrollChanged(v, getWidth(), getHeight(), left, top);
        }
    }

    private void smoothScrollToP(final int pos, final int velocity) {
        if (VERTICAL) {
            smoothScrollTo(0, pos, velocity);
        } else {
            smoothScrollTo(pos, 0, velocity);
        }
    }

    private void smoothScrollToPWithDuration(final int pos, final int duration) {
        if (VERTICAL) {
            smoothScrollToWithDuration(0, pos, duration);
        } else {
            smoothScrollToWithDuration(pos, 0, duration);
        }
    }

    private void scrollByP(final int deltaP) {
        if (VERTICAL) {
            scrollBy(0, deltaP);
        } else {
            scrollBy(deltaP, 0);
        }
    }

    /**
     * Jumps without animation and stops any running scroller first, so computeScroll cannot move
     * the content away again.
     */
    private void scrollToP(final int pos) {
        LogUtil.v(LOG_TAG, "scrollToP " + pos);
        mScroller.abortAnimation();
        if (VERTICAL) {
            scrollTo(0, pos);
        } else {
            scrollTo(pos, 0);
        }
    }

    /**
     * Callbacks from the pager: notifyLoad with the drag delta when a drag runs past the start or
     * past the end of the last page, onPageSelected on page changes, onScrollChanged with the
     * offset inside the page, and onScrollStarted for each drag step that scrolls.
     */
    public interface OnPageChangeListener {

        public void notifyLoad(int deltaScroll);

        public void onPageSelected(int page);

        public void onScrollChanged(View view, int width, int height, int offsetX, int offsetY);

        public void onScrollStarted();

    }

    public static class PagePosition {

        /**
         * Once true, populate leaves size and scrollPos alone; only a fresh PagePosition, created
         * on a new adapter or a changed layout, starts unfixed again.
         */
        boolean isPositionFixed;

        int size;

        /**
         * Start of the page on the scroll axis, or -1 (INVALID_POSITION) when not yet known;
         * endPos is only meaningful once this is set.
         */
        int scrollPos = -1;

        protected PagePosition() {
            super();
        }

        int endPos() {
            return scrollPos + size;
        }

    }

    /**
     * Edge of a page to rest at: START shows its beginning, END puts its end at the far edge of
     * the screen.
     */
    public enum SnapPosition {
        START, END
    }

}
