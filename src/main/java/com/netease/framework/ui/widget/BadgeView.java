/*
 * Shows a small white label over a corner of another view. The constructor puts the target view
 * and this label into a new FrameLayout, which takes the target's place and layout params in its
 * old parent. The corner and the margin are applied as FrameLayout gravity and margins, rebuilt in
 * full whenever either one changes. show and hide only toggle visibility, and the badge starts
 * hidden.
 */
package com.netease.framework.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count or dot shown over a corner of another view. The target is wrapped in a
 * FrameLayout that also holds the badge; the badge starts hidden.
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;

    /**
     * Top-right unless changed; any value other than the four constants is also drawn top-right.
     */
    private int badgePosition = POSITION_TOP_RIGHT;
    private int badgeMargin;

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);
        if (target != null) {
            attach(target);
        }
    }

    private void attach(View target) {
        // Read before any change, so the container can take the target's exact index and layout
        // params.
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout container = new FrameLayout(getContext());
        // A target with no parent is still wrapped, but the container is left unattached for the
        // caller to place.
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            // The target has to leave its parent before the container can add it, since a view may
            // have only one parent.
            parent.removeView(target);
            parent.addView(container, index, lp);
        }
        container.addView(target);
        // Added after the target, so the badge draws on top of it.
        container.addView(this);
        applyLayout();
    }

    public void setBadgePosition(int position) {
        this.badgePosition = position;
        applyLayout();
    }

    public void setBadgeMargin(int margin) {
        this.badgeMargin = margin;
        applyLayout();
    }

    private void applyLayout() {
        // Fresh params on every call, so a change of position drops the gravity of the previous
        // corner.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            default:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
        }
        // The same margin on all sides; only the two sides at the chosen corner move the badge.
        lp.setMargins(badgeMargin, badgeMargin, badgeMargin, badgeMargin);
        setLayoutParams(lp);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
