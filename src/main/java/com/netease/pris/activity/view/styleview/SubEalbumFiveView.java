/*
 * A single image filling the view's width at half that height, forming a one-image album row. The
 * height comes only from the width.
 */
package com.netease.pris.activity.view.styleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;

/**
 * 专辑详情目录部分 1行1张
 *
 */
public class SubEalbumFiveView extends ViewGroup {

	private Context viewContext;
	//图片的spacing
	private int gap;
	
	private UrlImageView imageView;
	
    public SubEalbumFiveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SubEalbumFiveView(Context context) {
        this(context, null, 0);
    }
    
	public SubEalbumFiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    	viewContext = context;
	}

	
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The inflated layout must contain image15 as a UrlImageView or the cast fails; onMeasure
        // uses it directly.
        imageView = (UrlImageView) findViewById(R.id.image15);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	int width = MeasureSpec.getSize(widthMeasureSpec);
    	int height = MeasureSpec.getSize(heightMeasureSpec);
    	gap = (int) (0.0041666f *width);
    	// For width 480, the image and the view are both measured 480 by 240.
    	imageView.measure(
    			MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
    			MeasureSpec.makeMeasureSpec((int) (0.5f * width), MeasureSpec.EXACTLY));
    	
        setMeasuredDimension(width, (int)(0.5f * width));
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	int height = getMeasuredHeight();
    	int width = getMeasuredWidth();
    	
    	imageView.layout(0, 0, width, height);
    }

}
