/*
 * Three images: one full-width image on top and two below it side by side, with a width-scaled gap
 * between the rows and between the lower two. onMeasure fixes every child size and the gap from
 * the width alone. onLayout then stacks the images using the measured sizes and the stored gap.
 */
package com.netease.pris.activity.view.styleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;

/**
 * 专辑详情目录部分 上1张下2张
 *
 */
public class SubEalbumOneView extends ViewGroup {

	private Context viewContext;
	//图片的spacing
	private int gap;
	
	private UrlImageView topImage;
	private UrlImageView leftImage;
	private UrlImageView rightImage;
	
    public SubEalbumOneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SubEalbumOneView(Context context) {
        this(context, null, 0);
    }
    
    
    
	public SubEalbumOneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    	viewContext = context;
	}


	
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

		// image1, image2 and image3 must exist as UrlImageView views in the inflated layout.
		topImage = (UrlImageView) findViewById(R.id.image1);
		leftImage = (UrlImageView)findViewById(R.id.image2);
		rightImage = (UrlImageView)findViewById(R.id.image3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	int width = MeasureSpec.getSize(widthMeasureSpec);
    	int height = MeasureSpec.getSize(heightMeasureSpec);
    	gap = (int) (0.0041666f *width);
    	topImage.measure(
    			MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
    			MeasureSpec.makeMeasureSpec((int) (0.5f * width), MeasureSpec.EXACTLY));
    	int leftWidth = (int) (0.5f * width);
    	int rightWidth = (int) (0.5f * width);
    	// For width 500, the top image is 500 by 250, the gap is 2 and each lower image is 248
    	// wide by 250 tall.
    	int imageWidth = (int) (0.9958333f * leftWidth);
    	leftImage.measure(
    			MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY),
    			MeasureSpec.makeMeasureSpec(leftWidth, MeasureSpec.EXACTLY));
    	int rightImageWidth = (int) (0.9958333f * rightWidth);
    	rightImage.measure(
    			MeasureSpec.makeMeasureSpec(rightImageWidth, MeasureSpec.EXACTLY),
    			MeasureSpec.makeMeasureSpec(rightWidth, MeasureSpec.EXACTLY));
    	
        // The total height is the top image plus the gap plus a lower image: (int)(1.0041666 *
        // 500) = 502 = 250 + 2 + 250.
        setMeasuredDimension(width, (int)(1.0041666f * width));
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	int height = getMeasuredHeight();
    	int width = getMeasuredWidth();
    	
    	topImage.layout(0, 0, width, topImage.getMeasuredHeight());
    	// The lower row starts one gap under the top image (y 252 for width 500) and runs to the
    	// bottom of the view. The right image begins one gap after the left image's width, at x
    	// 250, and runs to the full width.
    	int leftTop = topImage.getMeasuredHeight() + 0 + gap;
    	int leftLeft = 0;
    	
    	leftImage.layout(leftLeft, leftTop, leftLeft + leftImage.getMeasuredWidth(), height);
    	int rightLeft = leftImage.getMeasuredWidth() + gap;
    	int rightTop = leftTop;
    	
    	rightImage.layout(rightLeft, rightTop, width, height);
    }

}
