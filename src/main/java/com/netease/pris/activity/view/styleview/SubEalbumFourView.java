/*
 * Two images side by side, each as tall as half the width, separated by a small gap that grows
 * with the width. onMeasure stores the gap and onLayout uses it to place the right image, so
 * layout must follow a measure. onClick reports a position taken from the clicked view when that
 * view implements DataCapacity.
 */
package com.netease.pris.activity.view.styleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.GridItemClickListener;
import com.netease.pris.activity.view.UrlImageView;

/**
 * 专辑详情目录部分 1行2张
 *
 */
public class SubEalbumFourView extends ViewGroup implements View.OnClickListener  {

	private Context viewContext;
	private GridItemClickListener itemClickListener;
	//图片的spacing
	private int gap;
	
	private UrlImageView leftImage;
	private UrlImageView rightImage;
	
    public SubEalbumFourView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SubEalbumFourView(Context context) {
        this(context, null, 0);
    }
    
    
    
	public SubEalbumFourView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    	viewContext = context;
	}


	
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

		// Both images are found by id and cast to UrlImageView, so image13 and image14 must exist
		// in the inflated layout.
		leftImage = (UrlImageView) findViewById(R.id.image13);
        rightImage = (UrlImageView) findViewById(R.id.image14);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	int width = MeasureSpec.getSize(widthMeasureSpec);
    	int height = MeasureSpec.getSize(heightMeasureSpec);
    	gap = (int) (0.0041666f *width);
    	// For width 500, the gap is 2 and each half is 250, so each image is measured
    	// (int)(0.9958333 * 250) = 248 wide by 250 tall.
    	int leftWidth = (int) (0.5f * width);
    	int rightWidth = (int) (0.5f * width);
    	int imageWidth = (int) (0.9958333f * leftWidth);
    	leftImage.measure(
    			MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY),
    			MeasureSpec.makeMeasureSpec(leftWidth, MeasureSpec.EXACTLY));
    	int rightImageWidth = (int) (0.9958333f * rightWidth);
    	rightImage.measure(
    			MeasureSpec.makeMeasureSpec(rightImageWidth, MeasureSpec.EXACTLY),
    			MeasureSpec.makeMeasureSpec(rightWidth, MeasureSpec.EXACTLY));
    	
        setMeasuredDimension(width, (int) (0.5f * width));
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	int width = getMeasuredWidth();
    	
    	leftImage.layout(0, 0, leftImage.getMeasuredWidth(), leftImage.getMeasuredHeight());
    	// The right image starts one gap after the left image and runs to the full width. For
    	// width 500 it spans x 250..500, wider than the 248 it was measured at.
    	int rightLeft = leftImage.getMeasuredWidth() + gap;
    	int rightTop = 0;
    	
    	rightImage.layout(rightLeft, rightTop, width, rightImage.getMeasuredHeight());
    }

	/**
	 * Only stores the listener; onClick runs only when this object is registered as a click
	 * listener on some view.
	 */
	public void setItemClickListener(GridItemClickListener listener) {
		itemClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (itemClickListener != null) {
			int position = 0;
			// Views that don't implement DataCapacity report position 0.
			if (v instanceof DataCapacity) {
				position = ((DataCapacity) v).getDataCapacity();	
			}
			itemClickListener.onItemClick(position, v);
		}
		
	}
}
