/*
 * A title bar layout that looks up its name text view and content layout by id once inflated.
 * Callers can then set the title from a string or from a string resource.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.juvpris.R;

public class PRISActivityTitleTextView extends LinearLayout{

	LinearLayout contentLayout;
	TextView nameView;
	public PRISActivityTitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PRISActivityTitleTextView(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// setTitle relies on the view found here. Calling it before inflation finishes, or with a
		// layout lacking this id, throws NullPointerException.
		nameView = (TextView)findViewById(R.id.ui_userinfo_intro_name);
		contentLayout = (LinearLayout)findViewById(R.id.ui_userinfo_intro_content);
	}
	
	public void setTitle(String s){
		nameView.setText(s);
	}
	
	public void setTitle(int resId){
		nameView.setText(resId);
	}
	
}
