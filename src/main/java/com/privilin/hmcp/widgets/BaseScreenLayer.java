/*
 * The constructor runs initData, initView and initLayoutParams in that order, then adds
 * contentView hidden to main, so subclasses must set contentView, layoutParams and any tipsView
 * inside those hooks. Tips turn on the Handler of the thread that built the layer, through a
 * runnable that reposts itself. setTips only stores the list and interval. startTips shows the
 * first tip at once and starts the cycle, and clearPending or hideTips stops it.
 */
package com.privilin.hmcp.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpPlayerListener;

import java.util.List;

/**
 * A layer that covers the whole video view (loading, prompts), with an optional line of tips that
 * turn every few seconds. Its view is added to the video view once, hidden.
 */
public abstract class BaseScreenLayer {
    protected Context context;
    protected ViewGroup main;
    protected View contentView;
    protected FrameLayout.LayoutParams layoutParams;
    protected TextView tipsView;
    protected ScreenOrientation orientation;
    protected HmcpPlayerListener playerListener;
    private final Handler tipsHandler = new Handler();
    private List<TipsInfo> tips;
    private int revolveMillis;
    private int tipIndex;
    /**
     * Picks the tip at tipIndex modulo the list size, so the index can grow without bound and
     * never runs past a list that shrank; e.g. with three tips and tipIndex 7 it shows tips[1]. It
     * reposts only with a positive interval and more than one tip, so a single tip stays put.
     */
    private final Runnable nextTip = new Runnable() {
        @Override
        public void run() {
            if (tipsView != null && tips != null && !tips.isEmpty()) {
                tipsView.setText(tips.get(tipIndex % tips.size()).content);
                tipIndex++;
                if (revolveMillis > 0 && tips.size() > 1) {
                    tipsHandler.postDelayed(this, revolveMillis);
                }
            }
        }
    };

    /**
     * Defaults to landscape with no player listener.
     */
    public BaseScreenLayer(ViewGroup main, Context context) {
        this(main, context, ScreenOrientation.LANDSCAPE, null);
    }

    public BaseScreenLayer(ViewGroup main, Context context, ScreenOrientation orientation, HmcpPlayerListener listener) {
        this.main = main;
        this.context = context;
        this.orientation = orientation;
        this.playerListener = listener;
        // The hooks run inside this constructor, before the subclass's own field initializers and
        // constructor body, so a subclass field that has an initializer is overwritten after its
        // hook set it.
        initData();
        initView();
        initLayoutParams();
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
            main.addView(contentView, layoutParams);
        }
    }

    protected abstract void initData();

    protected abstract void initView();

    protected abstract void initLayoutParams();

    /**
     * The tips to turn through, one every revolveSeconds.
     */
    public void setTips(List<TipsInfo> tips, int revolveSeconds) {
        // The list is held, not copied, so later edits to it show on the next turn. For example, 5
        // seconds gives a 5000 ms turn, and 0 or less leaves the first tip shown.
        this.tips = tips;
        this.revolveMillis = revolveSeconds * 1000;
    }

    public void startTips() {
        // Dropping any pending turn first means a second start does not add a second cycle.
        // tipIndex is not reset, so a restart resumes with the tip after the last one shown.
        clearPending();
        if (tipsView != null && tips != null && !tips.isEmpty()) {
            tipsView.setVisibility(View.VISIBLE);
            nextTip.run();
        }
    }

    public void hideTips() {
        // Stops the cycle as well, so hidden tips do not keep turning in the background.
        clearPending();
        if (tipsView != null) {
            tipsView.setVisibility(View.GONE);
        }
    }

    /**
     * Stops turning the tips.
     */
    protected void clearPending() {
        tipsHandler.removeCallbacks(nextTip);
    }

    /**
     * Shows the layer with its tips line.
     */
    protected void showContent() {
        // Makes the tips line visible but does not start the cycle; startTips does that.
        setContentVisible(true);
    }

    /**
     * Shows the layer, with or without its tips line.
     */
    protected void setContentVisible(boolean withTips) {
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
            contentView.bringToFront();
        }
        if (tipsView != null) {
            tipsView.setVisibility(withTips ? View.VISIBLE : View.GONE);
        }
    }

    protected void hideView(boolean animate) {
        // Hides only contentView; a running tips cycle keeps posting until clearPending or
        // hideTips is called.
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
    }
}
