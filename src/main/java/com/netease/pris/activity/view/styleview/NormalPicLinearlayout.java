/*
 * A LinearLayout cell that keeps its normal measuring and layout and reports taps on itself,
 * together with a stored position, to a GridItemClickListener. Callers set the position with
 * setposition and the listener with setItemClickListener, and can switch a half-gap bottom padding
 * on and off.
 */
package com.netease.pris.activity.view.styleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.pris.activity.view.GridItemClickListener;

/**
 * 普通图片组合控件
 */
public class NormalPicLinearlayout extends LinearLayout implements View.OnClickListener {
    
    //列数量
    private int columnCount = 2;
    //左间隔
    private int leftGap = 10;
    //底边间隔
    private int bottomGap = 10;
    //宽高比例
    private float aspectRatio = 0.764f;
    
    //图片宽度
    private int childWidth;
    //图片高度
    private int childHeight;
    
	private GridItemClickListener itemClickListener;

	private int position;

	public NormalPicLinearlayout(Context context, AttributeSet attra) {
		super(context, attra);

	}

	public NormalPicLinearlayout(Context context) {
		this(context, null);
	}

	/**
	 * Registers this view as its own click listener, so a tap anywhere on the cell reaches
	 * onClick. Passing null keeps that registration, and onClick then does nothing.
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
    
    /**
     * Keeps the other three paddings and sets the bottom to bottomGap/2, which is 5 with the
     * default gap of 10 under integer division.
     */
    public void applyBottomPadding() {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bottomGap/2);
    }
    
    public void clearBottomPadding() {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 0);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

	public void setposition(int position) {
		this.position = position;

	}

	public int getposition() {

		return position;
	}

	@Override
	public void onClick(View v) {
		// The reported position is whatever setposition stored last, or 0 if it was never called;
		// v is this view.
		if (itemClickListener != null) {
			int position2 = getposition();
			itemClickListener.onItemClick(position2, v);
		}
		
	}
}
