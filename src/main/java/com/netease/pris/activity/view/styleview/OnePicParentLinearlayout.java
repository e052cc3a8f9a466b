/*
 * A row holding two OnePicChildLinearlayout tiles side by side, one gap apart, each as tall as
 * half the row width. onMeasure fixes each tile's exact size, and that is the height the tile
 * reads from its spec. onLayout then places the tiles from those measured widths. Taps on the row
 * report the stored position, and a bottom padding of bottomGap/2 can be switched on and off.
 */
package com.netease.pris.activity.view.styleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.GridItemClickListener;

/**
 * 双排图组合控件
 *
 */
public class OnePicParentLinearlayout extends LinearLayout implements View.OnClickListener {
    
    private int columnCount = 2;
    private int leftGap = 10;
    private int bottomGap = 10;
    private float aspectRatio = 1;
    
    private int childWidth;
    private int childHeight;
    //gap
    private int gapWidth;
    
	private GridItemClickListener itemClickListener;
	private OnePicChildLinearlayout secondChild;
	private OnePicChildLinearlayout firstChild;

	private int position;
	
	public OnePicParentLinearlayout(Context context, AttributeSet attra) {
		super(context, attra);

	}

	public OnePicParentLinearlayout(Context context) {
		this(context, null);
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

		// Both tiles are looked up by id and cast, so the inflated layout must contain grid1 and
		// grid2 as OnePicChildLinearlayout views.
		firstChild = (OnePicChildLinearlayout) findViewById(R.id.grid1);
		secondChild = (OnePicChildLinearlayout) findViewById(R.id.grid2);
        
    }

	/**
	 * Registers this row as its own click listener so taps on it reach onClick.
	 */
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
    
    public void applyBottomPadding() {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bottomGap/2);
    }
    
    public void clearBottomPadding() {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 0);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Only the width spec is read; the height and the gap both follow from it.
    	int width = MeasureSpec.getSize(widthMeasureSpec);
    	
    	/*view高度*/
    	int viewHeight = (int) (0.5f * width);
    	gapWidth = (int) (0.003125f * width);

    	// For width 320: the left child is 159, the gap 1 and the right child 320 - 1 - 159 = 160,
    	// both 160 tall.
    	int leftChildWith = (int) (0.4984375f * width);
    	firstChild.measure(MeasureSpec.makeMeasureSpec(leftChildWith, MeasureSpec.EXACTLY),
    			MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
    	// The right tile takes whatever the left tile and the gap leave. Rounding losses therefore
    	// land on the right tile, and the three parts always sum to the full width.
    	int rightChildWidth = width - gapWidth - leftChildWith;
    	secondChild.measure(MeasureSpec.makeMeasureSpec(rightChildWidth, MeasureSpec.EXACTLY),
    			MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
        // One gap taller than the children, as OnePicFirstLinearlayout is for the same width.
        setMeasuredDimension(width, viewHeight + gapWidth);

    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	int height = firstChild.getMeasuredHeight();
    	int frameWidth = firstChild.getMeasuredWidth();
    	int youWidth = getMeasuredWidth();
    	
    	// The second tile starts one gap after the first and stretches to the measured row width,
    	// so its placed width equals rightChildWidth from onMeasure.
    	int secondLeft = frameWidth + gapWidth;

    	firstChild.layout(0, 0, frameWidth, height);
    	secondChild.layout(secondLeft, 0, youWidth, height);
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
