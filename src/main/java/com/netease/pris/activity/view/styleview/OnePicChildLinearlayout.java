/*
 * One tile of the two-tile row: a frame filling the tile, a text container near the bottom and an
 * image pinned to the top-right corner. The parent fixes the tile's width and height, and
 * onMeasure derives every child size from those two values. onMeasure also stores the width in
 * viewWidth, which onLayout reuses, so layout depends on a prior measure pass. Clicks report the
 * stored position to the listener.
 */
package com.netease.pris.activity.view.styleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.pris.activity.view.GridItemClickListener;

/**
 * 双排图单图部分
 *
 */
public class OnePicChildLinearlayout extends LinearLayout implements View.OnClickListener {
    
    private int columnCount = 2;
    private int leftGap = 10;
    private int bottomGap = 10;
    private float aspectRatio = 1;
    
    private int childWidth;
    private int childHeight;
    
	private GridItemClickListener itemClickListener;

    private FrameLayout frameView;
    private LinearLayout textContainer;
    private ImageView imageView;

	private int position;
	//View的总宽度
	private int viewWidth;
	private int frameHeight;
	public OnePicChildLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public OnePicChildLinearlayout(Context context) {
		this(context, null);
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are taken by index, so the inflated layout must list a FrameLayout, a
        // LinearLayout and an ImageView as its first three children, in that order, or the casts
        // fail.
        frameView = (FrameLayout) getChildAt(0);
        textContainer = (LinearLayout)getChildAt(1);
        imageView = (ImageView)getChildAt(2);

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


    /**
     * The height is the one OnePicParentLinearlayout passes in heightMeasureSpec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	viewWidth = MeasureSpec.getSize(widthMeasureSpec);
    	int viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        frameView.measure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
        		MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));

        //textcontainer左右的padding
        int rightPadding = viewWidth - (int) (0.937304f * viewWidth);
        //textcontainer的最大高度
        int textContainerMaxHeight = (int) (0.125f * viewHeight) * 2;
        // For a 160 by 160 tile, rightPadding is 160 - 149 = 11, the text cap is 20 * 2 = 40 and
        // frameHeight is 133. The text container is therefore measured 138 wide and at most 40
        // tall.
        frameHeight = (int) (0.8333333f * viewWidth);
        textContainer.measure(
        		MeasureSpec.makeMeasureSpec(viewWidth - (rightPadding*2), MeasureSpec.EXACTLY),
        		MeasureSpec.makeMeasureSpec(textContainerMaxHeight, MeasureSpec.AT_MOST));
        int imageSize = (int) (0.1666666f * viewWidth);
        // The image box is three times the width left over after frameHeight: 160 - 133 = 27, so
        // up to 81 by 81. The image may choose any smaller size.
        int imageSize2 = viewWidth - frameHeight;
        imageView.measure(
        		MeasureSpec.makeMeasureSpec(3 * imageSize2, MeasureSpec.AT_MOST),
        		MeasureSpec.makeMeasureSpec(3 * imageSize2, MeasureSpec.AT_MOST));
        
    	setMeasuredDimension(viewWidth, viewHeight);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	int height = getMeasuredHeight();
    	int width = getMeasuredWidth();

    	int textContainerHight = textContainer.getMeasuredHeight(); 
    	// leftPadding and top are recomputed from viewWidth rather than reused from onMeasure. For
    	// width 160, leftPadding is 10 and top is (int)(138 * 0.97) = 133, so the text sits at x
    	// 10..150, starting at y 133 and running down by its measured height.
    	int leftPadding = (int) (0.0626959f * viewWidth);
    	int top = (int) (((int) (0.8652037f * viewWidth)) * 0.97);
    	
    	frameView.layout(0, 0, width, height);
    	textContainer.layout(leftPadding, top, viewWidth - leftPadding, textContainerHight +top);
    	
    	int imageHeight = imageView.getMeasuredHeight();
    	int imageWidth = imageView.getMeasuredWidth();
    	// Right-aligned at the top: the image's measured width is subtracted from the tile width
    	// to get its left edge.
    	imageView.layout(width-imageWidth, 0, width, imageHeight);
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
