/*
 * Lays out one full-width banner image above a row of three thumbnails, all sized from the width
 * the parent offers. onFinishInflate finds the four child images, onMeasure sizes them and stores
 * the gap in a field, and onLayout places them from those measured sizes and that gap, so layout
 * relies on measure having run first.
 */
package com.netease.pris.activity.view.styleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;

public class SubEalbumTwoView extends ViewGroup {
	private UrlImageView  bigImage;
	private UrlImageView  thumbImage1;
	private UrlImageView  thumbImage2;
	private UrlImageView  thumbImage3;
	private int     imageGap;
	private Context context;
	public SubEalbumTwoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
	
	public SubEalbumTwoView(Context context) {
        this(context, null);
    }
	
	public SubEalbumTwoView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bigImage = (UrlImageView) findViewById(R.id.image4);
		thumbImage1 = (UrlImageView) findViewById(R.id.image5);
		thumbImage2 = (UrlImageView) findViewById(R.id.image6);
		thumbImage3 = (UrlImageView) findViewById(R.id.image7);		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height spec plays no part; the view's height comes from its width alone.
		MeasureSpec.getSize(heightMeasureSpec);
		// Gap is about width/240; e.g. width 720 gives 2.99995, truncated to 2.
		imageGap = (int) (width * 0.0041666f);
				
		// Banner height is half the width, 360 for width 720.
		int height = (int) (width * 0.5f);
		bigImage.measure(
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		
		// Thumbnails are a third of the width tall and slightly narrower than tall; for width 720
		// that is 239 high and 237 wide.
		height = (int) (width * 0.3333333f);
		thumbImage1.measure(
				MeasureSpec.makeMeasureSpec((int) (height * 0.9916666f), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		
		height = (int) (width * 0.3333333f);
		thumbImage2.measure(
				MeasureSpec.makeMeasureSpec((int) (height * 0.9916666f), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		
		height = (int) (width * 0.3333333f);
		thumbImage3.measure(
				MeasureSpec.makeMeasureSpec((int) (height * 0.9916666f), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		
		// Total height is 0.8375 of the width, 603 for 720, which leaves the thumbnail row 241 px
		// once banner and gap take 362.
		this.setMeasuredDimension(width, (int) (width * 0.8375f));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = getMeasuredHeight();
		int width = getMeasuredWidth();
		
		l = t =0;
		int h = bigImage.getMeasuredHeight();
		bigImage.layout(l, t, width, t + h);
		
		l = 0;
		t = bigImage.getMeasuredHeight() + t + imageGap;
		int w = thumbImage1.getMeasuredWidth();
		// The bottom is the view's full height rather than the thumbnail's measured height, so the
		// row stretches to fill what is left.
		thumbImage1.layout(l, t, l + w, height);
		
		l = thumbImage1.getMeasuredWidth() + imageGap;
		w = thumbImage2.getMeasuredWidth();
		thumbImage2.layout(l, t, l + w, height);
		
		w = thumbImage3.getMeasuredWidth();
		// All thumbnails share one measured width, so this is the second thumbnail's right edge
		// plus the gap; for width 720 the cells span 0-237, 239-476 and 478-720.
		l = w + imageGap + l;
		
		thumbImage3.layout(l, t, width, height);
	}
}
