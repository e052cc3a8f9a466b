/*
 * A full-width header block: a frame spanning the whole width at half that height, with a text
 * container laid over the lower part of its left half. onMeasure sizes both children from the
 * width alone and publishes the frame height and total height in static fields, which every
 * instance overwrites. onLayout reads back the measured sizes along with leftWidth and textWidth,
 * so it needs a measure pass first.
 */
package com.netease.pris.activity.view.styleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.netease.pris.activity.view.GridItemClickListener;

/**
 * 双排图首图部分
 *
 */
public class OnePicFirstLinearlayout extends LinearLayout implements View.OnClickListener {
    
    private int columnCount = 2;
    private int spacing = 10;
    private int padding = 10;
    private float aspectRatio = 1;
    
    //大图区域宽度
    private int leftWidth;
    
    private int childWidth;
    private int childHeight;
    
	private GridItemClickListener itemClickListener;

	private int position;
	//frame部分的高度 frame + 底部 margin
	public static int totalHeight;
	
    private FrameLayout frameView;
    private LinearLayout textView;
	//View的宽度
	private int viewWidth;
	//textview的宽度基数
	private int textWidth;
	/**
	 * This is static and rewritten on every measure, so all instances share the last measured
	 * value.
	 */
	public static int frameHeight;

	public OnePicFirstLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public OnePicFirstLinearlayout(Context context) {
		this(context, null);
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are taken by position, a FrameLayout first and a LinearLayout second, otherwise
        // the casts fail.
        frameView = (FrameLayout) getChildAt(0);
        textView = (LinearLayout)getChildAt(1);

    }

    public void setItemClickListener(GridItemClickListener listener) {
		itemClickListener = listener;
		setOnClickListener(this);
	}

	public int getChildWidth() {
        return childWidth;
    }
    
    public int getChildHeight() {
        return childHeight;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    	viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        leftWidth = (int) (0.4984375f * viewWidth);
        // For width 320, leftWidth is 159, frameHeight 160 and gap 1, giving a totalHeight of 161.
        // The height spec is not read.
        frameHeight = (int) (0.5f * viewWidth);
        int gap = (int) (0.003125f * viewWidth);
        frameView.measure(
        		MeasureSpec.makeMeasureSpec(viewWidth , MeasureSpec.EXACTLY), 
        		MeasureSpec.makeMeasureSpec(frameHeight , MeasureSpec.EXACTLY));

        // The view is one gap taller than the frame.
        totalHeight = gap + frameHeight;
        int padding = (int) (0.125f * frameHeight);
        
        // Continuing with width 320, this local padding is 20, so the text is at most 40 tall.
        // textWidth is 149, and the text is measured 320 - 2 * 10 = 300 wide.
        textWidth = (int) (0.937304f * leftWidth);
        int textContainerMaxHeight = padding * 2;
        textView.measure(
        		MeasureSpec.makeMeasureSpec(viewWidth - (leftWidth - textWidth)*2  , MeasureSpec.EXACTLY), 
        		MeasureSpec.makeMeasureSpec(textContainerMaxHeight  , MeasureSpec.AT_MOST));
        
    	setMeasuredDimension(viewWidth, totalHeight);
	
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	// This local reads the frame's measured height and hides the static frameHeight inside
    	// onLayout.
    	int frameHeight = frameView.getMeasuredHeight();
    	int frameWidth = frameView.getMeasuredWidth();
    	
    	frameView.layout(0, 0, frameWidth, frameHeight);
    	
    	int heightText =textView.getMeasuredHeight(); 
    	// For leftWidth 159, leftPadding is 9 and the top is (int)(137 * 0.97) = 132. The right
    	// edge, 320 - 10 = 310, mirrors the margin used when measuring.
    	int leftPadding = (int) (0.0626959f * leftWidth);
    	int topPadding = (int) (0.8652037f * leftWidth);
    	topPadding = (int) (0.97 * topPadding);
    	textView.layout(leftPadding, topPadding , viewWidth - (leftWidth - textWidth), heightText+topPadding);
    }

	public void setposition(int position) {
		this.position = position;

	}

	public int getposition() {

		return position;
	}

	@Override
	public void onClick(View v) {
		if (itemClickListener != null) {
			int position2 = getposition();
			itemClickListener.onItemClick(position2, v);
		}
		
	}

}
