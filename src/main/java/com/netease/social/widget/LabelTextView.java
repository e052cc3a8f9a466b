/*
 * Styles a single-line, centered, 12sp text label with a skinned background and text color, and
 * lets labels be ordered by their natural width. getTestWidth measures the view once with
 * unconstrained specs and caches the result, and compareTo and widthDifference compare those
 * cached widths, so text set after the first measurement does not change the cached value.
 */
package com.netease.social.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;

/**
 * 标签的自定义view
 */
public class LabelTextView extends TextView implements Comparable{
     @Override
     public int compareTo(Object o) {
          return this.widthDifference((LabelTextView)o);
     }

    public LabelTextView(Context context) {
        super(context);
        init(context);
    }
    /**
     * -1 marks "not yet measured"; any measured width, including 0, replaces it.
     */
    private int  cachedWidth = -1;
    public LabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LabelTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }



    private void init(Context context){
        setBackgroundResource(R.drawable.social_banner_label_bg);
        setGravity(Gravity.CENTER);
        setTextSize(12);
        setSingleLine();
        setTextColor(SkinManager.getInstance(context).getSkinColor(R.color.homepage_banner_label));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }

    public int getTestWidth() {
        if (cachedWidth == -1) {
            // UNSPECIFIED specs let the text take its full single-line width, whatever the parent
            // would allow.
            int iWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int iHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            measure(iWidthMeasureSpec, iHeightMeasureSpec);
            cachedWidth = getMeasuredWidth();
        }
        return cachedWidth;
    }

    public int widthDifference(LabelTextView o) {
        // A null argument sorts this label after it.
        if(o == null) return 1;
        return getTestWidth() - o.getTestWidth();
    }
}
