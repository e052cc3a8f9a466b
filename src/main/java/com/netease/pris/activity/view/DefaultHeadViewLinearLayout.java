/*
 * A header row whose child views come from XML: once inflated, it looks up an icon, a title block,
 * a short accent line and a bottom rule. It then scales their margins and sizes to the screen
 * width, so the header keeps its proportions on any device. The three setters change the title
 * text and the two line colours afterwards.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.image.ScreenUtils;

public class DefaultHeadViewLinearLayout extends LinearLayout{

	private DefaultHeadIconImageview headIcon;
	private LinearLayout titleBottomLayout;
	private TextView titleText;
	private View leftShortLine;
	private View bottomLine;
	
	public DefaultHeadViewLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DefaultHeadViewLinearLayout(Context context) {
		super(context);
	}

	/**
	 * Runs once the XML children exist. Every cast below assumes the layout holds all five ids,
	 * and that the icon, title block and short line sit in a parent whose params are
	 * MarginLayoutParams; otherwise the cast fails.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		headIcon = (DefaultHeadIconImageview)findViewById(R.id.head_defualt_icon);
		titleBottomLayout = (LinearLayout)findViewById(R.id.title_bottom_layout);
		titleText = (TextView)findViewById(R.id.default_title_tv);
		leftShortLine = findViewById(R.id.left_short_line);
		bottomLine = findViewById(R.id.bottom_line);
		headIcon = (DefaultHeadIconImageview)findViewById(R.id.head_defualt_icon);
		titleBottomLayout = (LinearLayout)findViewById(R.id.title_bottom_layout);
		titleText = (TextView)findViewById(R.id.default_title_tv);
		leftShortLine = findViewById(R.id.left_short_line);
		bottomLine = findViewById(R.id.bottom_line);
		int w = ScreenUtils.getScreenWidth(getContext());
		MarginLayoutParams mLayoutParams = (MarginLayoutParams)headIcon.getLayoutParams();
		// Each size is a fixed fraction of the screen width, truncated by the int cast. At 1080 px
		// this margin is 27, the title margin 20, the line's top margin 9, its width 13 and the
		// bottom rule's height 4.
		mLayoutParams.rightMargin = (int) (w*0.025f);
		headIcon.setLayoutParams(mLayoutParams);

		mLayoutParams = (MarginLayoutParams)titleBottomLayout.getLayoutParams();
		mLayoutParams.rightMargin = (int)(w*0.019f);
		titleBottomLayout.setLayoutParams(mLayoutParams);

		mLayoutParams = (MarginLayoutParams)leftShortLine.getLayoutParams();
		mLayoutParams.topMargin = (int)(w*0.009f);
		leftShortLine.setLayoutParams(mLayoutParams);
		// getLayoutParams hands back the params object just edited, so setting the width here
		// keeps the top margin set above.
		ViewGroup.LayoutParams lParams = leftShortLine.getLayoutParams();
		lParams.width = (int)(w*0.0125f);
		leftShortLine.setLayoutParams(lParams);

		lParams = bottomLine.getLayoutParams();
		lParams.height = (int)(w*0.0042f);
		bottomLine.setLayoutParams(lParams);
	}


	/**
	 * Each setter does nothing if called before inflation has filled in its view.
	 */
	public void setDefaultTitleText(String content){
		if(titleText!=null){
			titleText.setText(content);
		}
	}
	public void setLeftShortLineColor(int color){
		if( leftShortLine != null ){
			leftShortLine.setBackgroundColor(color);
		}
	}
	public void setBottomLineColor(int color){
		if(bottomLine!=null){
			bottomLine.setBackgroundColor(color);
		}
	}

}
