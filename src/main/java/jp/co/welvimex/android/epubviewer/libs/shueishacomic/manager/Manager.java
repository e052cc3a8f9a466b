/*
 * Coordinates a comic reader that shows one comic in four view states (portrait or landscape,
 * standard or zoom), each with its own paging adapter. The constructor builds a horizontal and a
 * vertical pager. Before any state is shown, the host must supply the comic, progress view and
 * main view, and then call startShow to build the adapters. setViewState or restoreState attaches
 * one adapter to one pager and puts that pager in the main view. Adapter events come back through
 * ComicPagingAdapterListener, where page indices are converted between single-page and spread
 * numbering, and comic switching and menu closing are passed to the optional ISwitchMenuListener.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Item;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Page;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.PageSpread;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter.ComicPagingAdapter;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter.ComicPagingAdapterListener;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter.ComicPagingAdapterListener.PagePosition;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter.PortraitSpreadComicPagingAdapter;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter.SpreadComicPagingAdapter;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter.VerticalComicPagingAdapter;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.manager.ActivityLibs.ViewState;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.Comic;
import jp.co.welvimex.android.epubviewer.libs.viewpager.AbsViewPager;
import jp.co.welvimex.android.epubviewer.libs.viewpager.AbsViewPager.OnPageChangeListener;
import jp.co.welvimex.android.epubviewer.libs.viewpager.AbsViewPager.SnapPosition;
import jp.co.welvimex.android.epubviewer.libs.viewpager.CanScrollDecider;
import jp.co.welvimex.android.epubviewer.libs.zoomview.ZoomView;

public class Manager implements ComicPagingAdapterListener, OnPageChangeListener {
    private static final String LOG_TAG = Manager.class.getSimpleName();

    private Context mContext;

    private View mProgress;

    private ViewGroup mMainView;

    private AbsViewPager mVerticalPager;

    private AbsViewPager mHorizontalPager;

    /**
     * Whichever pager holds the active adapter; null before the first setViewState and after
     * onDestroy, which getCurrentPage and the page-turn methods check for.
     */
    private AbsViewPager mCurrentPager;

    private ComicPagingAdapter mPortraitStdAdapter;

    private ComicPagingAdapter mPortraitZoomAdapter;

    private ComicPagingAdapter mLandscapeStdAdapter;

    private ComicPagingAdapter mLandscapeZoomAdapter;

    /**
     * One of the four adapters, picked by setViewState; notifyLoad checks its runtime type to
     * choose how edge loads map to comic switches.
     */
    private ComicPagingAdapter mAdapter;

    private Comic mComic;

    /**
     * Null until the first setViewState; restoreState reads it as the previous state, so a null
     * value falls through to a standard state.
     */
    private ViewState mViewState;

    private ISwitchMenuListener mSwitchListener;

    /**
     * Created on the thread that constructs the Manager and passed to showProgress on each state
     * switch.
     */
    private Handler mHandler = new Handler();

    public Manager(Context context) {
        mContext = context;

        // The horizontal and vertical pagers share one can-scroll decider.
        CanScrollDecider canScrollDecider =
                ActivityLibs.createScrollDecider();
        // getContext() works here only because mContext is assigned on the line above.
        mHorizontalPager = ActivityLibs.createHorizontalViewPager(getContext(), this, canScrollDecider);
        mVerticalPager = ActivityLibs.createVerticalViewPager(getContext(), this, canScrollDecider);
    }

    /**
     * Expects currentPage as a single-page index, e.g. from getCurrentPageAsSingle, and converts
     * it to spread numbering when the target state pages by spreads. A zoom state keeps zoom when
     * the orientation flips; every other previous state, including null or PORTRAIT_ZOOM in
     * portrait, becomes the standard state of the new orientation.
     */
    public void restoreState(Configuration configuration, int currentPage) {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mViewState == ViewState.PORTRAIT_ZOOM) {
                setViewState(ViewState.LANDSCAPE_ZOOM, currentPage, null);
            } else {
                setViewState(ViewState.LANDSCAPE_STANDARD,
                        mComic.getEpub().getSpreadIndexFromSingleIndex(currentPage),
                        null);
            }
        } else {
            if (mViewState == ViewState.LANDSCAPE_ZOOM) {
                Item _currentItem = mComic.getEpub().getSinglePages().get(currentPage).getSingleItem();
                PageSpread _pageSpread = _currentItem.getPageSpread();
                SnapPosition _snapPosition;
                // && binds tighter than ||, so this reads as (RTL and LEFT) or (LTR and RIGHT);
                // such a page opens its spread at END, and every other side, NONE included, at
                // START.
                if (mComic.isRTL() && _pageSpread == PageSpread.LEFT
                        || !mComic.isRTL() && _pageSpread == PageSpread.RIGHT) {
                    _snapPosition = SnapPosition.END;
                } else {
                    _snapPosition = SnapPosition.START;
                }

                setViewState(ViewState.PORTRAIT_ZOOM, mComic.getEpub().getSpreadIndexFromSingleIndex(currentPage), _snapPosition);
            } else {
                setViewState(ViewState.PORTRAIT_STANDARD, currentPage, null);
            }
        }
    }

    /**
     * Must run after setProgress and setComic, because each adapter takes those values at
     * construction, and before any setViewState, which otherwise would attach a null adapter.
     */
    public void startShow() {
        mPortraitStdAdapter = new ComicPagingAdapter(mProgress, getComic(), getContext());
        mPortraitZoomAdapter = new PortraitSpreadComicPagingAdapter(mProgress, getComic(), getContext());
        mLandscapeStdAdapter = new SpreadComicPagingAdapter(mProgress, getComic(), getContext());
        mLandscapeZoomAdapter = new VerticalComicPagingAdapter(mProgress, getComic(), getContext());

        mPortraitStdAdapter.setListener(this);
        mPortraitZoomAdapter.setListener(this);
        mLandscapeStdAdapter.setListener(this);
        mLandscapeZoomAdapter.setListener(this);

        mPortraitStdAdapter.setZoomViewPadding(20);
        mPortraitZoomAdapter.setZoomViewPadding(20);
        mLandscapeStdAdapter.setZoomViewPadding(20);
        mLandscapeZoomAdapter.setZoomViewPadding(20);
    }

    /**
     * Counts in the active adapter's units, spreads in LANDSCAPE_STANDARD and PORTRAIT_ZOOM and
     * single pages otherwise; unlike getCurrentPage it needs setViewState to have run.
     */
    public int getPageCount() {
        return mCurrentPager.getAdapter().getCount();
    }

    /**
     * Converts the pager position into a single-page index whatever the state, which is the form
     * restoreState expects.
     */
    public int getCurrentPageAsSingle() {
        int _currentPage;
        ViewState _viewState = getViewState();
        switch (_viewState) {
            case PORTRAIT_STANDARD:
            case LANDSCAPE_ZOOM: {
                _currentPage = getCurrentPage();
                break;
            }
            case LANDSCAPE_STANDARD: {
                _currentPage = getComic().getEpub().getSingleIndexFromSpreadIndex(getCurrentPage());
                break;
            }
            // In portrait zoom the pager shows a whole spread; e.g. spread 3 snapped to END maps
            // to the index of spread 3's LEFT page, any other snap to its RIGHT page.
            case PORTRAIT_ZOOM: {
                int spreadIndex = getCurrentPage();
                if (getHorizontalPager().getPositionInPage() == SnapPosition.END) {
                    _currentPage = getComic().getEpub().getSingleIndex(getComic().getEpub().getSpreadPages().get(spreadIndex), PageSpread.LEFT);
                } else {
                    _currentPage = getComic().getEpub().getSingleIndex(getComic().getEpub().getSpreadPages().get(spreadIndex), PageSpread.RIGHT);
                }
                break;
            }
            default: {
                throw new IllegalStateException("Invalid ViewState");
            }
        }

        return _currentPage;
    }

    public int getCurrentPage() {
        // Returns the index in the active pager's units, or 0 when no pager is attached yet or
        // after onDestroy.
        return (getCurrentPager() != null ? getCurrentPager().getCurrentPage() : 0);
    }

    public void setCurrentPage(int page) {
        if (getCurrentPager() != null) {
            // Resetting the snap first makes the target page open at its start, and the false
            // argument is passed on every jump; nothing happens when no pager is attached.
            getCurrentPager().setLastSnapPosition(SnapPosition.START);
            getCurrentPager().setCurrentPage(page, false);
        }
    }

    /**
     * Resolves the item to its single page, then converts that page to the active pager's units:
     * single index for PORTRAIT_STANDARD and LANDSCAPE_ZOOM, spread index for the other two.
     */
    public void setCurrentPage(Item item) {
        Page singlePage = getComic().getEpub().getSinglePages().get(getComic().getEpub().getSingleIndex(item));
        ViewState viewState = getViewState();
        switch (viewState) {
            case PORTRAIT_STANDARD:
            case LANDSCAPE_ZOOM: {
                setCurrentPage(getComic().getEpub().getSingleIndex(singlePage));
                break;
            }
            case LANDSCAPE_STANDARD:
            case PORTRAIT_ZOOM: {
                setCurrentPage(getComic().getEpub().getSpreadIndex(singlePage));
                break;
            }
            default: {
                throw new IllegalStateException("Invalid ViewState");
            }
        }
    }

    public void setViewState(ViewState viewState, int currentPage, SnapPosition snapPosition) {

        // The progress view is shown before the adapter swap, through the handler created with the
        // Manager.
        ActivityLibs.showProgress(getProgress(), mHandler);

        switch (viewState) {
            case PORTRAIT_STANDARD:
                mAdapter = getPortraitStdAdapter();
                break;
            case LANDSCAPE_ZOOM:
                mAdapter = getLandscapeZoomAdapter();
                break;
            case LANDSCAPE_STANDARD:
                mAdapter = getLandscapeStdAdapter();
                break;
            case PORTRAIT_ZOOM:
                mAdapter = getPortraitZoomAdapter();
                break;
            default:
                throw new IllegalArgumentException("Unknown ViewState " + viewState);
        }

        // LANDSCAPE_ZOOM is the only state on the vertical pager; the other pager's adapter is
        // cleared first, so only one pager holds an adapter at a time.
        if (viewState == ViewState.LANDSCAPE_ZOOM) {
            getHorizontalPager().setAdapter(null);
            getVerticalPager().setAdapter(mAdapter);
            // The adapter is attached before the snap position and page are set, so currentPage is
            // read in the new adapter's units, and the snap is set before the page so the jump
            // uses it.
            getVerticalPager().setLastSnapPosition(snapPosition);
            getVerticalPager().setCurrentPage(currentPage, false);
            ActivityLibs.setMainView(getMainView(), getVerticalPager(), null);
            setCurrentPager(getVerticalPager());
        } else {
            getVerticalPager().setAdapter(null);
            getHorizontalPager().setAdapter(mAdapter);
            getHorizontalPager().setLastSnapPosition(snapPosition);
            getHorizontalPager().setCurrentPage(currentPage, false);
            ActivityLibs.setMainView(getMainView(), getHorizontalPager(), null);
            setCurrentPager(getHorizontalPager());
        }

        // The state is stored last, so during the switch getViewState still reports the previous
        // state.
        setViewState(viewState);
    }

    /**
     * Closes the menu before turning the page; with no attached pager the call does nothing, menu
     * included.
     */
    public void loadPreviousPage() {
        if (mCurrentPager != null) {
            if (mSwitchListener != null) {
                mSwitchListener.closeMenu();
            }

            mCurrentPager.goPrevPage();
        }
    }

    public void loadNextPage() {
        if (mCurrentPager != null) {
            if (mSwitchListener != null) {
                mSwitchListener.closeMenu();
            }

            mCurrentPager.goNextPage();
        }
    }

    /**
     * Adapters and deciders are cleared through the getters before the pager fields are nulled,
     * since the getters return null afterwards. The main view must still be set, and methods that
     * use the pagers or the comic cannot be used after this.
     */
    public void onDestroy() {
        // Detach the adapters from both pagers.
        getHorizontalPager().setAdapter(null);
        getVerticalPager().setAdapter(null);
        // Release the shared can-scroll decider.
        getHorizontalPager().setCanScrollDecider(null);
        getVerticalPager().setCanScrollDecider(null);
        // Drop the remaining references.
        setHorizontalPager(null);
        setVerticalPager(null);
        setCurrentPager(null);
        setPortraitStdAdapter(null);
        setPortraitZoomAdapter(null);
        setLandscapeStdAdapter(null);
        setLandscapeZoomAdapter(null);
        setAdapter(null);
        setComic(null);
        getMainView().removeAllViews();
    }

    @Override
    public void onPageSelected(int page) {
        // Do nothing.
    }

    @Override
    public void onPageLoadingStateChanged(int page) {
        // Do nothing.
    }

    /**
     * Casts v to ZoomView, so only ZoomView sources may report here. Example: width 1000, l 200,
     * oldl 50 gives left margin 50 and right margin 1000 - 200 - 50 = 750; top and bottom follow
     * the same pattern with height, t and oldt.
     */
    @Override
    public void onScrollChanged(View v, int l, int t, int oldl, int oldt) {
        ((ZoomView) v).setLeftMargin(oldl);
        ((ZoomView) v).setRightMargin(v.getWidth() - l - oldl);
        ((ZoomView) v).setTopMargin(oldt);
        ((ZoomView) v).setBottomMargin(v.getHeight() - t - oldt);

    }

    @Override
    public void onScrollStarted() {
        if (mSwitchListener != null) {
            mSwitchListener.closeMenu();
        }
    }

    //============================================= ComicPagingAdapterListener.Events =============================================//

    @Override
    public void onMovePageEvent(int page) {
        // Calls the pager's one-argument setCurrentPage, and leaves the last snap position as it
        // is, unlike Manager.setCurrentPage.
        getCurrentPager().setCurrentPage(page);
    }

    @Override
    public void onSnapPageEvent(SnapPosition snapPosition) {
        getCurrentPager().snapToPosition(snapPosition);
    }

    @Override
    public void onMovePageOrSnapToNextEvent() {

        // Checked before the move: on the last page the next comic is requested and the move is
        // still attempted.
        if (getCurrentPage() == getPageCount() - 1) {
            if (mSwitchListener != null)
                mSwitchListener.gotoNextComic();
        }

        // Portrait zoom pages through half-spreads, so it uses the center-of variants that snap
        // within a spread.
        if (getViewState() == ViewState.PORTRAIT_ZOOM) {
            getCurrentPager().tryMovePageOrSnapToCenterOfNext();
        } else {
            getCurrentPager().tryMovePageOrSnapToNext();
        }
    }

    @Override
    public void onMovePageOrSnapToPrevEvent() {
        if (getViewState() == ViewState.PORTRAIT_ZOOM) {
            getCurrentPager().tryMovePageOrSnapToCenterOfPrev();
        } else {
            getCurrentPager().tryMovePageOrSnapToPrev();
        }
    }

    //============================================= ComicPagingAdapterListener.Gestures =============================================//

    @Override
    public void showOptionMenu() {

        // Single taps that ask for the menu go to the listener's doSwitch; without a listener
        // nothing happens.
        if (mSwitchListener != null) {
            mSwitchListener.doSwitch();
        }
    }

    /**
     * Each double tap toggles the current orientation between standard and zoom, keeping the page
     * the reader is on; x and y are not read, only the tapped side in landscape standard.
     */
    @Override
    public void comicPagingViewDidDoubleTapped(float x, float y, ComicPagingAdapterListener.PagePosition position) {

        if (mSwitchListener != null) {
            mSwitchListener.closeMenu();
        }

        Comic activityState = getComic();

        switch (getViewState()) {
            case LANDSCAPE_ZOOM: {
                // LANDSCAPE_ZOOM is the only state on the vertical pager, so its position is a
                // single index, converted here to the spread holding it.
                Page currentSinglePage = activityState.getEpub().getSinglePages().get(getVerticalPager().getCurrentPage());
                int _spreadIndex = getComic().getEpub().getSpreadIndex(currentSinglePage);
                setViewState(ViewState.LANDSCAPE_STANDARD, _spreadIndex, SnapPosition.START);
                break;
            }
            case PORTRAIT_STANDARD: {
                Page oldPage = activityState.getEpub().getSinglePages().get(getHorizontalPager().getCurrentPage());
                int newPageIndex = activityState.getEpub().getSpreadIndex(oldPage);
                SnapPosition _position = null;
                // A LEFT page opens its spread at END, RIGHT and NONE at START; any other side
                // leaves the snap null.
                if (oldPage.getSingleItem().getPageSpread() == PageSpread.LEFT) {
                    _position = SnapPosition.END;
                } else if (oldPage.getSingleItem().getPageSpread() == PageSpread.RIGHT) {
                    _position = SnapPosition.START;
                } else if (oldPage.getSingleItem().getPageSpread() == PageSpread.NONE) {
                    _position = SnapPosition.START;
                }
                setViewState(ViewState.PORTRAIT_ZOOM, newPageIndex, _position);
                break;
            }
            case PORTRAIT_ZOOM: {
                Page oldPage = activityState.getEpub().getSpreadPages().get(getHorizontalPager().getCurrentPage());
                int newPageIndex;
                // A spread snapped to END returns to its left-priority item, otherwise to its
                // right-priority item, mirroring getCurrentPageAsSingle.
                if (getHorizontalPager().getPositionInPage() == SnapPosition.END) {
                    newPageIndex = activityState.getEpub().getSingleIndex(oldPage.getItemPriorityToLeft());
                } else {
                    newPageIndex = activityState.getEpub().getSingleIndex(oldPage.getItemPriorityToRight());
                }

                setViewState(ViewState.PORTRAIT_STANDARD, newPageIndex, SnapPosition.START);
                break;
            }
            case LANDSCAPE_STANDARD: {
                Page oldPage = activityState.getEpub().getSpreadPages().get(getHorizontalPager().getCurrentPage());
                int newPageIndex;
                // Here the tapped half, not the snap position, picks which page of the spread to
                // zoom into.
                if (position == PagePosition.LEFT) {
                    newPageIndex = activityState.getEpub().getSingleIndex(oldPage.getItemPriorityToLeft());
                } else {
                    newPageIndex = activityState.getEpub().getSingleIndex(oldPage.getItemPriorityToRight());
                }
                setViewState(ViewState.LANDSCAPE_ZOOM, newPageIndex, SnapPosition.START);

                break;
            }
            default: {
                throw new IllegalStateException("Unknown ViewState " + getViewState());
            }
        }
    }

    /**
     * The last-page check uses the page shown before the move, so landing on the last page shows
     * it, and only a move from the last page asks for the next comic.
     */
    @Override
    public void comicPagingViewNeedsMoveToNext() {
        // Captured before loadNextPage moves the pager; the adapter is unchanged, so getPageCount
        // below counts the same units.
        int page = getCurrentPage();
        loadNextPage();

        if (page == getPageCount() - 1) {
            if (mSwitchListener != null)
                mSwitchListener.gotoNextComic();
        }
    }

    //============================================= Getter / Setter =============================================//

    public ComicPagingAdapter getPortraitStdAdapter() {
        return mPortraitStdAdapter;
    }

    public void setPortraitStdAdapter(ComicPagingAdapter portraitStdAdapter) {
        this.mPortraitStdAdapter = portraitStdAdapter;
    }

    public ComicPagingAdapter getPortraitZoomAdapter() {
        return mPortraitZoomAdapter;
    }

    public void setPortraitZoomAdapter(ComicPagingAdapter portraitZoomAdapter) {
        this.mPortraitZoomAdapter = portraitZoomAdapter;
    }

    public ComicPagingAdapter getLandscapeStdAdapter() {
        return mLandscapeStdAdapter;
    }

    public void setLandscapeStdAdapter(ComicPagingAdapter landscapeStdAdapter) {
        this.mLandscapeStdAdapter = landscapeStdAdapter;
    }

    public ComicPagingAdapter getLandscapeZoomAdapter() {
        return mLandscapeZoomAdapter;
    }

    public void setLandscapeZoomAdapter(ComicPagingAdapter landscapeZoomAdapter) {
        this.mLandscapeZoomAdapter = landscapeZoomAdapter;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public View getProgress() {
        return mProgress;
    }

    public void setProgress(View progress) {
        this.mProgress = progress;
    }

    public ViewGroup getMainView() {
        return mMainView;
    }

    /**
     * setViewState puts the active pager into this group, and onDestroy empties it, so it must be
     * set before either.
     */
    public void setMainView(ViewGroup mainView) {
        this.mMainView = mainView;
    }

    public ComicPagingAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(ComicPagingAdapter adapter) {
        this.mAdapter = adapter;
    }

    public Comic getComic() {
        return mComic;
    }

    /**
     * Needed before startShow and restoreState, both of which read the comic; onDestroy resets it
     * to null.
     */
    public void setComic(Comic comic) {
        this.mComic = comic;
    }

    public AbsViewPager getVerticalPager() {
        return mVerticalPager;
    }

    public void setVerticalPager(AbsViewPager verticalPager) {
        this.mVerticalPager = verticalPager;
    }

    public AbsViewPager getHorizontalPager() {
        return mHorizontalPager;
    }

    public void setHorizontalPager(AbsViewPager horizontalPager) {
        this.mHorizontalPager = horizontalPager;
    }

    public AbsViewPager getCurrentPager() {
        return mCurrentPager;
    }

    public void setCurrentPager(AbsViewPager currentPager) {
        this.mCurrentPager = currentPager;
    }

    public ViewState getViewState() {
        return mViewState;
    }

    /**
     * Only stores the state; the adapter and pager stay as they are, unlike the three-argument
     * overload.
     */
    public void setViewState(ViewState viewState) {
        this.mViewState = viewState;
    }

    public void setSwitchListener(ISwitchMenuListener listener) {
        this.mSwitchListener = listener;
    }

    /**
     * Reached when the adapter reports a load past an edge. The vertical adapter treats a positive
     * offset as forward and zero or negative as backward. The other adapters mirror the sides for
     * right-to-left comics and ignore zero. Example: RTL with offset +1 on page 0 asks for the
     * previous comic, and LTR with offset +1 on the last page asks for the next.
     */
    @Override
    public void notifyLoad(int offset) {
        if (mSwitchListener != null) {
            if (mAdapter instanceof VerticalComicPagingAdapter) {
                if (offset > 0) {
                    if (getCurrentPage() == getPageCount() - 1) {
                        mSwitchListener.gotoNextComic();
                    }

                } else {
                    if (getCurrentPage() == 0) {
                        mSwitchListener.gotoPreComic();
                    }
                }
            } else {
                if (offset > 0) {
                    if (mComic.isRTL()) {
                        if (getCurrentPage() == 0) {
                            mSwitchListener.gotoPreComic();
                        }
                    } else {
                        if (getCurrentPage() == getPageCount() - 1) {
                            mSwitchListener.gotoNextComic();
                        }
                    }

                } else if (offset < 0) {
                    if (mComic.isRTL()) {
                        if (getCurrentPage() == getPageCount() - 1) {
                            mSwitchListener.gotoNextComic();
                        }
                    } else {
                        if (getCurrentPage() == 0) {
                            mSwitchListener.gotoPreComic();
                        }
                    }

                }
            }
        }
    }


    /**
     * Host callbacks for menu and comic switching; every call site checks for a null listener, so
     * setting one is optional.
     */
    public static interface ISwitchMenuListener {
        void doSwitch();

        void closeMenu();

        void gotoNextComic();

        void gotoPreComic();
    }
}
