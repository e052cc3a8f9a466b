/*
 * Static helpers shared by the comic viewer screens: putting a layout into a root container,
 * briefly showing a progress view, and building horizontal or vertical page pagers with one shared
 * setup. The decider from createScrollDecider can be handed to either pager factory and answers
 * scroll queries only for ZoomView children. The string keys and ViewState values are constants
 * for callers.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.manager;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;
import jp.co.welvimex.android.epubviewer.libs.viewpager.AbsViewPager.OnPageChangeListener;
import jp.co.welvimex.android.epubviewer.libs.viewpager.CanScrollDecider;
import jp.co.welvimex.android.epubviewer.libs.viewpager.HorizontalViewPager;
import jp.co.welvimex.android.epubviewer.libs.viewpager.VerticalViewPager;
import jp.co.welvimex.android.epubviewer.libs.zoomview.ZoomView;

/**
 * コミックアプリの各Activityで利用する処理郡
 */
public class ActivityLibs {

    /**
     * Tag for the verbose logs written by the scroll decider.
     */
    static final String LOG_TAG = ActivityLibs.class.getSimpleName();

    public static final String INTENT_KEY_CURRENT_PAGE = "CURRENT_PAGE";
    public static final String INTENT_KEY_SHOWN = "SHOWN";
    public static final String INTENT_KEY_FILE_PATH = "FILE_PATH";
    public static final String INTENT_KEY_VIEW_STATE = "VIEW_STATE";

    public static final int DEFAULT_PAGE = 0;

    /**
     * 表示状態
     */
    public static enum ViewState {
        PORTRAIT_STANDARD, PORTRAIT_ZOOM, LANDSCAPE_STANDARD, LANDSCAPE_ZOOM,
    }

    /**
     * Removes every existing child of root before adding parent, so parent becomes its only child.
     * The callback runs at once on the calling thread after the swap; null skips it.
     */
    public static void setMainView(ViewGroup root, ViewGroup parent, final Runnable callback) {
        root.removeAllViews();
        root.addView(parent);
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Shows v at once and posts a task that hides it (GONE, taking no layout space) 1000 ms later
     * on the handler's thread. Each call posts its own hide, so an earlier call's timer can hide v
     * before a later call's second is up.
     */
    public static void showProgress(final View v, Handler handler) {
        v.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setVisibility(View.GONE);
            }
        }, 1000);
    }

    public static CanScrollDecider createScrollDecider() {
        return new CanScrollDecider() {
            @Override
            public boolean canScrollVertically(View v, float dy) {
                // Starts false, so any child that is not a ZoomView reports that it cannot scroll.
                boolean res = false;

                if (v instanceof ZoomView) {
                    ZoomView imageView = (ZoomView) v;
                    // The cast truncates toward zero, so a sub-pixel delta such as 0.7f is passed
                    // as 0.
                    res = imageView.canScrollVertically((int) dy);
                    LogUtil.v(LOG_TAG, "canScroll dy=" + dy + ", res=" + res);
                }
                return res;
            }

            @Override
            public boolean canScrollHorizontally(View v, float dx) {
                boolean res = false;

                if (v instanceof ZoomView) {
                    ZoomView imageView = (ZoomView) v;
                    res = imageView.canScrollHorizontally((int) dx);
                    LogUtil.v(LOG_TAG, "canScroll dx=" + dx + ", res=" + res);
                }
                return res;
            }
        };
    }

    /**
     * Turns on fill-child-to-margin, sets a page margin of 40 and attaches the given listener and
     * decider.
     */
    public static HorizontalViewPager createHorizontalViewPager(Context context,
                                                                OnPageChangeListener onPageChangeListener,
                                                                CanScrollDecider scrollDecider) {
        HorizontalViewPager pager = new HorizontalViewPager(context);
        pager.setFillChildToMargin(true);
        pager.setPageMargin(40);
        pager.setOnPageChangeListener(onPageChangeListener);
        pager.setCanScrollDecider(scrollDecider);
        return pager;
    }

    /**
     * Same setup as createHorizontalViewPager, so a change to one should be made in both.
     */
    public static VerticalViewPager createVerticalViewPager(Context context,
                                                            OnPageChangeListener onPageChangeListener,
                                                            CanScrollDecider scrollDecider) {
        VerticalViewPager pager = new VerticalViewPager(context);
        pager.setFillChildToMargin(true);
        pager.setPageMargin(40);
        pager.setOnPageChangeListener(onPageChangeListener);
        pager.setCanScrollDecider(scrollDecider);
        return pager;
    }
}
