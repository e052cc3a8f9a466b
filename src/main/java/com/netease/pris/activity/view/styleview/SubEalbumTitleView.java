/*
 * A LinearLayout header that keeps its normal measuring and layout and reports taps on itself,
 * with a stored position, to a GridItemClickListener. It can also switch a bottom padding on and
 * off.
 */
package com.netease.pris.activity.view.styleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.pris.activity.view.GridItemClickListener;

public class SubEalbumTitleView extends LinearLayout implements View.OnClickListener {
    
	private GridItemClickListener itemClickListener;
	private int position;
	
    private int bottomGap = 10;

	public SubEalbumTitleView(Context context, AttributeSet attra) {
		super(context, attra);
	}

	public SubEalbumTitleView(Context context) {
		this(context, null);
	}

    /**
     * Registers this view as its own click listener so taps on it reach onClick.
     */
    public void setItemClickListener(GridItemClickListener listener) {
		itemClickListener = listener;
		setOnClickListener(this);
	}

    
    /**
     * Sets the bottom padding to bottomGap/2, which is 5 with the default of 10, and keeps the
     * other sides.
     */
    public void applyBottomPadding() {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bottomGap/2);
    }
    
    public void clearBottomPadding() {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 0);
    }
    
	public void setposition(int position) {
		this.position = position;

	}

	public int getposition() {

		return position;
	}

	@Override
	public void onClick(View v) {
		// Reports the position last given to setposition, or 0 by default.
		if (itemClickListener != null) {
			int position2 = getposition();
			itemClickListener.onItemClick(position2, v);
		}
		
	}
}
