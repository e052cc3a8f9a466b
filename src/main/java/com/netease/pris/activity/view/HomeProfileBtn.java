/*
 * An ImageView that, after drawing its image, can draw a badge drawable near its top-right corner,
 * 5 px in from the top and right edges, when showBadge is set and a badge drawable exists.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class HomeProfileBtn extends ImageView {

	private Context context;
	private Rect badgeBounds;
	private Drawable badgeDrawable;
	private boolean showBadge;
	
	
	public HomeProfileBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setContext(context);
	}
	
	public HomeProfileBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		setContext(context);
	}

	private void setContext(Context context){
		this.context = context;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getVisibility() == View.VISIBLE &&  showBadge && badgeDrawable != null) {
			// save and restore keep the badge translation from affecting later drawing on this
			// canvas.
			canvas.save();
			badgeDrawable.setBounds(badgeBounds);
			// Example: width 100 and badge width 20 place the badge at x 75, y 5; badgeBounds must
			// be non-null here.
			canvas.translate(getMeasuredWidth() - badgeBounds.width() - 5, 5);
			badgeDrawable.draw(canvas);
			canvas.restore();
		}
	}
	
	
}
