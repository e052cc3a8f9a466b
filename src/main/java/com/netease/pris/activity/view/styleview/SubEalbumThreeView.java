/*
 * Five images in two rows, two on top and three below, separated by a width-scaled gap. onMeasure
 * sizes each image exactly from the width and stores the gap. onLayout places each image after its
 * left neighbour plus the gap, and stretches the rightmost image in each row to the view's edge.
 */
package com.netease.pris.activity.view.styleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;

/**
 * 专辑详情目录部分 上2张下3张
 *
 */
public class SubEalbumThreeView extends ViewGroup {

	private Context viewContext;
	//图片的spacing
	private int gap;
	
	private UrlImageView topLeftImage;
	private UrlImageView bottomLeftImage;
	private UrlImageView bottomMiddleImage;
	private UrlImageView bottomRightImage;
	private UrlImageView topRightImage;
	
    public SubEalbumThreeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SubEalbumThreeView(Context context) {
        this(context, null, 0);
    }
    
    
    
	public SubEalbumThreeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    	viewContext = context;
	}


	
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

		// image8 and image9 form the top row, left then right. image10, image11 and image12 form
		// the bottom row from left to right. All five must exist as UrlImageView views.
		topLeftImage = (UrlImageView) findViewById(R.id.image8);
		bottomLeftImage = (UrlImageView)findViewById(R.id.image10);
		bottomMiddleImage = (UrlImageView)findViewById(R.id.image11);
		bottomRightImage = (UrlImageView)findViewById(R.id.image12);
		topRightImage = (UrlImageView)findViewById(R.id.image9);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	int width = MeasureSpec.getSize(widthMeasureSpec);
    	int height = MeasureSpec.getSize(heightMeasureSpec);
    	gap = (int) (0.0041666f *width);
    	// For width 500, the gap is 2 and each top image is 248 wide and 250 tall, with rightWidth
    	// serving as the height.
    	int leftWidth = (int) (0.4979166f * width);
    	int rightWidth = (int) (0.5f * width);
    	topLeftImage.measure(
    			MeasureSpec.makeMeasureSpec(leftWidth, MeasureSpec.EXACTLY),
    			MeasureSpec.makeMeasureSpec(rightWidth, MeasureSpec.EXACTLY));
    	topRightImage.measure(
    			MeasureSpec.makeMeasureSpec(leftWidth, MeasureSpec.EXACTLY),
    			MeasureSpec.makeMeasureSpec(rightWidth, MeasureSpec.EXACTLY));
    	
    	// Each bottom image is a third of the width tall (166 for width 500) and 99.17 % of that
    	// wide (164). The three blocks compute the same values.
    	int height3 = (int) (0.3333333f * width);
    	int height3Image = (int) (height3 * 0.9916666f);
    	bottomLeftImage.measure(
    			MeasureSpec.makeMeasureSpec(height3Image, MeasureSpec.EXACTLY),
    			MeasureSpec.makeMeasureSpec(height3, MeasureSpec.EXACTLY));
    	int height33 = (int) (0.3333333f * width);
    	int height3Image3 = (int) (height33 * 0.9916666f);
    	bottomMiddleImage.measure(
    			MeasureSpec.makeMeasureSpec(height3Image3, MeasureSpec.EXACTLY),
    			MeasureSpec.makeMeasureSpec(height33, MeasureSpec.EXACTLY));
    	int height333 = (int) (0.3333333f * width);
    	int height3Image2 = (int) (height333 * 0.9916666f);
    	bottomRightImage.measure(
    			MeasureSpec.makeMeasureSpec(height3Image2, MeasureSpec.EXACTLY),
    			MeasureSpec.makeMeasureSpec(height333, MeasureSpec.EXACTLY));
    	
        // The total height is (int)(500 * 0.8375) = 418 for width 500, which equals 250 + 2 + 166
        // for the two rows and the gap.
        setMeasuredDimension(width, (int) (width * 0.8375f));
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	int height = getMeasuredHeight();
    	int width = getMeasuredWidth();
    	
    	// Top row: the left image sits at x 0..248 and the right image runs from 250 to the full
    	// width; both are 250 tall.
    	topLeftImage.layout(0, 0, topLeftImage.getMeasuredWidth(), topLeftImage.getMeasuredHeight());
    	int topRightLeft = topLeftImage.getMeasuredWidth() + gap;
    	int topRightTop = 0;
    	
    	topRightImage.layout(topRightLeft, topRightTop, width, topRightImage.getMeasuredHeight());
    	
    	// The bottom row starts one gap under the top-left image and runs from y 252 to the view
    	// bottom at 418. For width 500 its images span x 0..164, 166..330 and 332..500.
    	int leftTop = topLeftImage.getMeasuredHeight() + 0 + gap;
    	int leftLeft = 0;
    	
    	bottomLeftImage.layout(leftLeft, leftTop, leftLeft + bottomLeftImage.getMeasuredWidth(), height);
    	int middleLeft = bottomLeftImage.getMeasuredWidth() + gap;
    	int middleTop = leftTop;
    	
    	int middleRight = middleLeft + bottomMiddleImage.getMeasuredWidth();
    	bottomMiddleImage.layout(middleLeft, middleTop, middleRight, height);
    	int rightLeft = middleRight + gap;
    	int rightTop = middleTop;
    	
    	bottomRightImage.layout(rightLeft, rightTop, width, height);
    }

}
