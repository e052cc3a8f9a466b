/*
 * A GridView that measures to the full height of all its rows instead of scrolling within a
 * limited height.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class ExpGridView extends GridView {

	public ExpGridView(Context context){
		super(context);
	}
	
	public ExpGridView(Context context, AttributeSet attrs)	{
		super(context, attrs);
	}

	public ExpGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec)
    {    
        /*
         * MeasureSpec.AT_MOST 最大可获得的空间
         * MeasureSpec.EXACTLY 精确尺寸
         * MeasureSpec.UNSPECIFIED 未指定尺寸
         */
        int expandSpec = MeasureSpec.makeMeasureSpec( View.MEASURED_SIZE_MASK,MeasureSpec.AT_MOST);
        // MEASURED_SIZE_MASK as an AT_MOST limit is the largest height a spec can carry, so the
        // grid measures every row rather than the height the parent offered.
        super.onMeasure(widthMeasureSpec, expandSpec);
        // Writing the measured height into the layout params pins the view at that full height on
        // the parent's next layout.
        getLayoutParams().height = getMeasuredHeight();
    } 
	
}
