package com.privilin.hmcp.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.FrameLayout;

/**
 * A strip laid over the video (toast, floating prompt). Its view is added to the video view once,
 * hidden, and shown or hidden from then on; a shown strip may hide itself after a while.
 */
public abstract class BaseOverlayLayer {
    static final int AUTO_HIDE_DELAY = 3000;

    protected Context context;
    protected ViewManager windowManager;
    protected View contentView;
    protected FrameLayout.LayoutParams layoutParams;
    private final Handler hideHandler = new Handler();
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hideView(true);
        }
    };

    public BaseOverlayLayer(ViewGroup main, Context context) {
        this.context = context;
        this.windowManager = main;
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
     * Shows the strip; with autoHide it hides again after {@link #AUTO_HIDE_DELAY} ms.
     */
    protected void showView(boolean animate, boolean autoHide) {
        hideHandler.removeCallbacks(hideTask);
        setContentVisible(true);
        if (autoHide) {
            hideHandler.postDelayed(hideTask, AUTO_HIDE_DELAY);
        }
    }

    protected void hideView(boolean animate) {
        hideHandler.removeCallbacks(hideTask);
        setContentVisible(false);
    }

    protected void setContentVisible(boolean visible) {
        if (contentView != null) {
            contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                contentView.bringToFront();
            }
        }
    }
}
