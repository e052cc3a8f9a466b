/*
 * A FrameLayout base for container pages that owns a full-size loading overlay and passes activity
 * hooks (key events, destroy, configuration changes) on to each direct child that implements
 * ActivityHooks. Subclasses plug in through handleBack, applyConfiguration and onViewsCleared,
 * which the dispatch methods call at fixed points. A page and category are attached through bind
 * or setCategory, and subscribe routes a tapped Subscribe item to the matching screen.
 */
package com.netease.framework.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.framework.ui.pager.BasePage;
import com.netease.framework.ui.widget.SaveStatListView;
import com.netease.juvpris.R;
import com.netease.pris.activity.SubsSourceActivity;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.activity.MallCommonListActivity;

public abstract class BaseContainerView extends FrameLayout implements ActivityHooks {

    public Context context;
    public SaveStatListView listView = null;

    protected Bundle savedState = null;
    private int flags = 0;

    protected BasePage container;
    public SubCenterCategory category;
    private View loadingView;

    public BaseContainerView(Context context) {
        this(context, null);
    }

    public BaseContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so every instance gets its context stored and its
     * loading overlay added during construction.
     */
    public BaseContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
        initLoadingView();
    }

    /**
     * The overlay is inflated once, added as a match-parent centred child and kept GONE until
     * showLoading, so it costs no layout space while hidden.
     */
    private void initLoadingView() {
        if (loadingView == null) {
            loadingView = LayoutInflater.from(context)
                    .inflate(R.layout.pris_wait_layout, null);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            loadingView.setVisibility(View.GONE);
            addView(loadingView, lp);
        }
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            // Moving the overlay to the end of the child order makes it draw above any content
            // children added after construction.
            bringChildToFront(loadingView);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Left empty; configuration updates reach this view and its children through onConfigChanged
     * instead.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        // Children are asked in index order and the loop stops at the first one that consumes the
        // event, so later children never see it.
        boolean hasConsumed = false;
        View v;

        int count = getChildCount();
        int i = 0;
        while (i < count && !hasConsumed) {
            v = getChildAt(i);
            if (v instanceof ActivityHooks)
                hasConsumed = ((ActivityHooks) v).onKeyEvent(event);
            i++;
        }

        // Back is handled here only when no child consumed it and only on ACTION_DOWN, so the
        // matching ACTION_UP does not run handleBack a second time.
        if (!hasConsumed && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // When the subclass consumes back, the container treats itself as finished and tears
            // its children down through onDestroy.
            hasConsumed = handleBack();
            if (hasConsumed) {
                // the view has been cleared
                onDestroy();
            }
        }

        return hasConsumed;
    }

    @Override
    public void onDestroy() {
        View v;
        int count = getChildCount();
        // Every ActivityHooks child is destroyed first, then the onViewsCleared hook runs for the
        // subclass.
        for (int i = 0; i < count; i++) {
            v = getChildAt(i);
            if (v instanceof ActivityHooks)
                ((ActivityHooks) v).onDestroy();
        }
        onViewsCleared();
    }

    public void onViewsCleared() {
    }

    /**
     * Default does not consume back, so without an override the event goes back to the caller
     * unhandled.
     */
    protected boolean handleBack() {
        return false;
    }

    public boolean applyConfiguration(Configuration config) {
        return false;
    }

    @Override
    public Bundle saveState() {
        return null;
    }

    @Override
    public void onConfigChanged(Configuration config) {
        // The container applies the new configuration to itself before its children; the returned
        // flag is ignored here.
        applyConfiguration(config);

        View v;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            v = getChildAt(i);
            if (v instanceof ActivityHooks)
                ((ActivityHooks) v).onConfigChanged(config);
        }
    }

    public final void subscribe(Subscribe source) {
        // Subscribable items open SubsSourceActivity unless they are books or magazines, which go
        // through SubscribeNavigator; non-subscribable items open a mall list only when they carry
        // an alternate link, otherwise nothing happens.
        if (source.isSubscribeable()) {
            if (!source.isBookOrMagazine()) {
                SubsSourceActivity.open(context, source);
            } else {
                SubscribeNavigator.openSubsInfo(context, source);
            }
        } else if (!TextUtils.isEmpty(source.getLink_Alernate())) {
            MallCommonListActivity.start(getContext(), source.getTitle(),
                    source.getLink_Alernate(), true);
        }
    }

    public void bind(BasePage pagerList, SubCenterCategory category2) {
        // Stores both values; setCategory below replaces only the category and leaves the page
        // untouched.
        container = pagerList;
        category = category2;
    }

    public final int getItemColumn() {
        return 1;
    }

    public void setCategory(SubCenterCategory c) {
        this.category = c;
    }
}
