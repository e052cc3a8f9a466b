/*
 * Profile picture view that can carry a small indicator drawable in its top-right corner. When an
 * indicator is first set, the view pads itself and grows its layout size so the picture keeps its
 * place. After the normal draw, onDraw paints the indicator over the corner, and the drawable is
 * released on detach.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.netease.juvpris.R;

public class ProfileUpdateImageView extends UrlImageView {

    private int indicatorWidth;

    private int indicatorHeight;

    private int rightMargin;

    private Drawable indicator;

    private Rect indicatorBounds;

    private Context context;

    public ProfileUpdateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProfileUpdateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Width and height read the same dimension, so the picture area is square.
        indicatorWidth = context.getResources().getDimensionPixelSize(
                R.dimen.dynamic_user_profile_figure_size);
        indicatorHeight = context.getResources().getDimensionPixelSize(
                R.dimen.dynamic_user_profile_figure_size);
        rightMargin = context.getResources().getDimensionPixelSize(
                R.dimen.dynamic_profile_figure_right_margin_size);
        setNeedShadow(false);
    }

    /**
     * add indicate icon for imageview
     */
    public void setUpdateIndicator(int indicatorResId) {
        // Only the first valid resource id is used; later calls return at once while an indicator
        // is set.
        if (indicatorResId < 0 || indicator != null) {
            return;
        }
        if (indicator == null) {
            indicator = context.getResources().getDrawable(indicatorResId);
            indicatorBounds = new Rect(0, 0, indicator.getIntrinsicWidth(),
                    indicator.getIntrinsicHeight());
            // Half the indicator width is used as padding on all four sides and as a cut from the
            // right margin; e.g. a 20x20 icon, a 60 px picture and a 10 px margin give 10 px
            // padding, an 80x80 view and a right margin of 0.
            int indicatorLeftOffset = indicatorBounds.width() / 2;
            setPadding(indicatorLeftOffset, indicatorLeftOffset, indicatorLeftOffset,
                    indicatorLeftOffset);
            // The parent must supply MarginLayoutParams, and the view must already have layout
            // params when this is called.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            layoutParams.height = indicatorHeight + indicatorBounds.height();
            layoutParams.width = indicatorWidth + indicatorBounds.width();
            layoutParams.rightMargin = rightMargin - indicatorLeftOffset;
            setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.getVisibility() == VISIBLE && indicator != null) {
            canvas.save();
            indicator.setBounds(indicatorBounds);
            // Moves the origin so the indicator's right edge meets the view's right edge at the
            // top; an 80 px wide view with a 20 px icon draws it from x = 60.
            canvas.translate(getMeasuredWidth() - indicatorBounds.width(), 0);
            indicator.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (indicator != null) {
            indicator.setCallback(null);
            indicator = null;
        }
    }
}
