/*
 * Builds a splash ad view with a bottom-centred row of ten grey round dots. It keeps the show time
 * and action listener the constructor receives, and sets a click listener built around this view.
 * start() runs a background thread, also given this view, but only when the view's context is an
 * Activity.
 */
package com.netease.ad.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Splash ad: ten dots fill up over the show time, then the activity closes; a click closes it at
 * once and runs the action.
 */
public class SpotAdView extends FrameLayout {

    public interface ActionListener {
        void doAction(SpotAdView view);
    }

    ActionListener actionListener;
    /**
     * One view per dot, in left-to-right order of the row; the array length sets how many dots are
     * built.
     */
    View[] img = new View[10];
    /**
     * Volatile, so a value written on one thread is read fresh on any other without locking.
     */
    volatile int index;
    long time;

    public SpotAdView(Context context, long time, ActionListener actionListener) {
        super(context);
        this.time = time;
        this.actionListener = actionListener;
        LinearLayout dots = new LinearLayout(context);
        dots.setOrientation(LinearLayout.HORIZONTAL);
        // Converts 8 dp to pixels, truncated. At density 2.0 this is 16, so each dot is 16 px
        // square with 8 px margins on each side: 32 px per dot and 320 px for the row of ten.
        int size = (int) (8 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < img.length; i++) {
            ShapeDrawable dot = new ShapeDrawable(new OvalShape());
            dot.getPaint().setColor(0xFFCCCCCC);
            img[i] = new View(context);
            img[i].setBackgroundDrawable(dot);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            dots.addView(img[i], lp);
        }
        addView(dots, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setOnClickListener(new SpotAdView$1(this));
    }

    /**
     * Starts the countdown; the activity closes when it ends.
     */
    public void start() {
        // Without an Activity context no thread starts and start() does nothing.
        if (getContext() instanceof Activity) {
            new Thread(new SpotAdView$2(this)).start();
        }
    }
}
