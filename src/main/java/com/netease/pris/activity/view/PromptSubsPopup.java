/*
 * Shows the prompt_subs layout in a wrap-content PopupWindow as a drop-down under an anchor view,
 * and hides it on request. The constructor builds the popup once, and every show reuses it.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.netease.juvpris.R;

public class PromptSubsPopup{
	
	private Context context;
	
	private PopupWindow popupWindow;
	
	public PromptSubsPopup(Context context){
		
		this.context = context;
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		
		View contentView = layoutInflater.inflate(R.layout.prompt_subs,null);
		popupWindow = new PopupWindow(contentView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		
	}
	
	public void showBelow(final View showView){
		
		// The popup sits 10 px right of the anchor and lower by the popmenu_yoff dimension,
		// converted to pixels.
		popupWindow.showAsDropDown(showView,10,context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
		popupWindow.update();
	}
	
	public void hide(){
		popupWindow.dismiss();
	}
	
	public boolean isPromptShowing(){
		return popupWindow != null ? popupWindow.isShowing() : false;
	}
}
