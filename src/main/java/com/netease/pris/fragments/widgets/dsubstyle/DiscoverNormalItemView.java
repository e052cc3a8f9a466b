/*
 * ViewGroup with one child, found by id after inflation, whose height is a fixed ratio of the
 * available width. The ratio and a spacing value come from the first two SubscribeStyle attributes
 * when XML attributes are given. onMeasure forces the child to exactly the width by the width
 * times the ratio, and onLayout pins it to the top-left corner with no padding. The inflated
 * layout must contain the child id, because measure and layout use it without a null check.
 */
package com.netease.pris.fragments.widgets.dsubstyle;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.netease.juvpris.R;
import com.netease.pris.StyleResources;

public class DiscoverNormalItemView extends ViewGroup {

    private View contentLayout;

    private int spacing = 12;

    private float aspectRatio = 0.3f;

    public DiscoverNormalItemView(Context context) {
        this(context, null);
    }

    public DiscoverNormalItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoverNormalItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    StyleResources.SubscribeStyle, 0, 0);
            aspectRatio = a.getFloat(0, 0.3f);
            spacing = a.getDimensionPixelSize(1, 12);

            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentLayout = findViewById(R.id.discover_normal_layout);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a width of 1080 with the default ratio 0.3 gives a height of 324 pixels, with
        // the int cast dropping any fraction.
        int height = (int) (width * aspectRatio);

        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        contentLayout.measure(widthSpec, heightSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        contentLayout.layout(0, 0, contentLayout.getMeasuredWidth(), contentLayout.getMeasuredHeight());
    }

}
