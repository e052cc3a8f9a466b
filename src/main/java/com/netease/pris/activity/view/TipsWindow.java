/*
 * A full-screen tip overlay with a text, an image and a button that closes it. The constructor
 * inflates the content view once. showAt creates the PopupWindow when none exists, sizes it to the
 * display and centres it. dismiss clears it, so the next showAt builds a fresh one.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.juvpris.R;

public class TipsWindow{
	
	private PopupWindow popupWindow;
	
	private Context context;
	
	private View contentView;
	
	public TipsWindow(Context context,CharSequence text,int image) {
		this.context = context;
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		contentView = layoutInflater.inflate(R.layout.tips_window,null);
		TextView titleView = (TextView)contentView.findViewById(R.id.title);
		titleView.setText(text);
		ImageView imageView = (ImageView)contentView.findViewById(R.id.image);
		imageView.setImageResource(image);
		contentView.findViewById(R.id.know).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public void showAt(View anchorView) {
		if (popupWindow == null) {
			int width = context.getResources().getDisplayMetrics().widthPixels;
			int height = context.getResources().getDisplayMetrics().heightPixels;
			// Sized from the display metrics in pixels and centred on the anchor's window.
			popupWindow = new PopupWindow(contentView, width, height);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					// Routes every dismissal, including back presses and outside taps, through
					// dismiss so popupWindow is cleared for the next showAt.
					dismiss();
				}
			});
		}
		popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
	}
	
	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			// Nulling the field makes showAt rebuild the window and lets repeated dismiss calls do
			// nothing.
			popupWindow = null;
		}
	}
}
