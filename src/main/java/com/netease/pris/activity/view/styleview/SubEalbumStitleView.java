/*
 * A title strip whose height is a fixed fraction of its width; it sets its own size only and
 * positions no children in onLayout.
 */
package com.netease.pris.activity.view.styleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.juvpris.R;

/**
 * 子专辑目录标题部分
 *
 */
public class SubEalbumStitleView extends ViewGroup {

	private Context viewContext;
	private TextView firstTitle;
	private TextView secondTitle;
	
    public SubEalbumStitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SubEalbumStitleView(Context context) {
        this(context, null, 0);
    }
   
	public SubEalbumStitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    	viewContext = context;
	}


	
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The two titles are looked up by id and kept in fields; neither is measured here.
        firstTitle = (TextView) findViewById(R.id.title1);
        secondTitle = (TextView) findViewById(R.id.title2);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	int width = MeasureSpec.getSize(widthMeasureSpec);
        // For width 500, imageWidth is 62 and the height is (int)(0.3166666 * 62) = 19, so the
        // strip is 500 by 19. The height spec is ignored.
        int imageWidth = (int) (0.125f * width);
        int imageHeight = (int) (0.3166666f * imageWidth);
        setMeasuredDimension(width, imageHeight);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

}
