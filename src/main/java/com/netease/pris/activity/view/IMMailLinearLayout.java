/*
 * A LinearLayout that splits its width between a news-centre panel and a mail-notify panel
 * separated by a divider. The three children are found by id once inflation ends, so the inflated
 * layout must contain them. After normal measuring, when the mail panel is visible, both panels
 * are re-measured at exact sizes, with the news panel giving up the divider's width.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.juvpris.R;

public class IMMailLinearLayout extends LinearLayout {

	private LinearLayout newsCenterLayout;
	private LinearLayout mailNotifyLayout;
	private View dividerView;

	public IMMailLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.newsCenterLayout = (LinearLayout) this.findViewById(R.id.linearLayout_news_center);
		this.mailNotifyLayout = (LinearLayout) this.findViewById(R.id.relativeLayout_mail_notify);
		this.dividerView = this.findViewById(R.id.linearLayout_divider);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// When the mail panel is not visible, the measurement from super.onMeasure stands.
		if(mailNotifyLayout.getVisibility() == View.VISIBLE){
			int width = this.getMeasuredWidth();
			int height = this.getMeasuredHeight();
			int dividerWidth = dividerView.getMeasuredWidth();
			// Example: width 720 and divider 2 give the news panel 358 and the mail panel 360,
			// both at the layout's full height.
			newsCenterLayout.measure(MeasureSpec.makeMeasureSpec(width/2-dividerWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			mailNotifyLayout.measure(MeasureSpec.makeMeasureSpec(width/2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}
}
