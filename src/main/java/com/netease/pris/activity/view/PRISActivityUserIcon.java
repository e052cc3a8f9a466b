/*
 * A user header block that finds its icon image, name view and gender view after inflation and
 * offers a setter for each. The setters depend on onFinishInflate having run with a layout
 * containing those ids; otherwise the fields are null.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.juvpris.R;

public class PRISActivityUserIcon extends RelativeLayout{

	private ImageView iconImage;
	private TextView  nameView;
	private TextView  genderView;

	public PRISActivityUserIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PRISActivityUserIcon(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		iconImage = (ImageView)findViewById(R.id.ui_userinfo_icon_image);
		nameView  = (TextView)findViewById(R.id.ui_userinfo_icon_name);
		genderView = (TextView)findViewById(R.id.ui_userinfo_icon_gender);
	}
	
	public void setIcon(Bitmap bitmap){
		// The icon is made visible before the bitmap is set, so an icon hidden in the layout
		// appears once an image arrives. invalidate then asks for a redraw.
		iconImage.setVisibility(View.VISIBLE);
		iconImage.setImageBitmap(bitmap);
		invalidate();
	}
	
	public void setName(String name){
		nameView.setText(name);
	}
	
	public void setGender(String gender){
		genderView.setText(gender);
		// Gender text always gets a fixed mid grey, overriding any colour set in the layout.
		genderView.setTextColor(Color.rgb(0x66, 0x66, 0x66));
	}
}
