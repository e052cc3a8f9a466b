/*
 * Lays out string labels as wrapped rows of LabelTextView chips inside a vertical LinearLayout.
 * setLabels stores the array and rebuilds at once, but the wrap width comes from getWidth, so
 * onSizeChanged posts another rebuild once the real width is known. refreshLabels empties and
 * drops the old rows, then adds each label's measured width plus fixed spacing to a running total
 * and opens a new horizontal row when that total exceeds the inner width.
 */
package com.netease.social.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.netease.juvpris.R;

public class LabelView extends LinearLayout {

    private final int labelPadding = 5;
    private final int labelMargin = 5;
    private final int labelSpacing = 5;
    private Context context;
    private String[] labels;
    public LabelView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public void setLabels(String[] labels){
        this.labels = labels;
        refreshLabels();
    }

    private void init(){
        setOrientation(VERTICAL);
    }

    final void refreshLabels() {
        // Null or empty labels leave the existing rows in place.
        if(labels == null || labels.length == 0) return;
        for(int i=0; i<getChildCount();i++) {
            if( getChildAt(i) instanceof ViewGroup){
                ((ViewGroup) getChildAt(i)).removeAllViews();
            }
        }
        removeAllViews();

        // Before the first layout this is 0 or less, so each label opens a new row until the
        // post-layout rebuild.
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        LinearLayout lineView = createRow();
        addView(lineView,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
        int curLineWidth = 0;
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(labelPadding,0,labelPadding,labelMargin);
        layoutParams.gravity= Gravity.CENTER;
        for (int i = 0; i < labels.length; i++) {
            LabelTextView labelTextView = createLabelView(labels[i]);
            // Example: a 60px label adds 60+5+5=70; on a 300px row the fifth such label brings the
            // total to 350 and opens a new row.
            curLineWidth += labelTextView.getTestWidth()+labelSpacing+labelMargin;
            if(curLineWidth > width) {
                lineView = createRow();
                addView(lineView,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
                // The new row's total restarts at this label's width plus padding and margin,
                // since it is that row's first chip.
                curLineWidth = labelTextView.getTestWidth()+labelPadding+labelMargin;
            }
            lineView.addView(labelTextView,layoutParams);
        }
    }

    private LabelTextView createLabelView(String name){
        LabelTextView labelTextView = (LabelTextView)LayoutInflater.from(context).inflate(R.layout.social_label_textview, null, false);
        labelTextView.setText(name);
        return labelTextView;
    }
    private LinearLayout createRow(){
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(HORIZONTAL);
        return layout;
    }



    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only width changes rewrap; the rebuild is posted so it runs after the current layout
        // pass, then this view and its parent lay out again for the new row count.
        if (w != oldw) {
            post(new Runnable() {
                @Override
                public void run() {
                    refreshLabels();
                    getParent().requestLayout();
                    requestLayout();
                }
            });

        }

    }

}
