/*
 * A full-screen drop-down menu with three entries: add subscription, manage/sort and offline
 * downloads. Each entry logs an event, launches its activity and closes the menu, and a tap on the
 * backdrop only closes it. Showing the menu also fades the host activity's window from alpha 1 to
 * 0.7 over 300 ms by rewriting the window's layout params. restoreWindowAlpha cancels a running
 * fade and sets alpha back to 1. dismissMenu does not restore alpha itself, so setDismissListener
 * is the place to attach that reset.
 */
package com.netease.pris.activity.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.netease.juvpris.R;
import com.netease.pris.activity.OfflineDownloadInfoList;
import com.netease.pris.activity.SubsAddActivity;
import com.netease.pris.activity.SubsManageCenterActivity;
import com.netease.pris.activity.view.FloatAnimator;
import com.netease.pris.activity.view.FloatAnimatorListener;
import com.netease.pris.image.ClickGuard;
import com.netease.pris.stat.EventTracker;

/**
 * 订阅Tab 导员弹窗 
 *
 */
public class SubsAddMenu implements View.OnClickListener{

	Window window;
	
	WindowManager.LayoutParams layoutParams;
	
	FloatAnimator fadeAnimator = null;
	
	private Context context;
	
	private PopupWindow popupWindow;
	
	private View addView;
	
	private View sortView;
	
	private View offlineView;
	
	public SubsAddMenu(Context context){
		
		
		this.context = context;
		
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		
		View contentView = layoutInflater.inflate(R.layout.menu_subs_add,null);
		// The context must be an Activity, or this cast throws ClassCastException.
		window=((Activity)context).getWindow();
		// The fade and restore methods change this same params object and write it back with
		// setAttributes.
		layoutParams = window.getAttributes();
		popupWindow = new PopupWindow(contentView,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
		popupWindow.setAnimationStyle(R.style.PopupAnimationMenuStyle);
		addView=contentView.findViewById(R.id.ll_subs_add);
		sortView=contentView.findViewById(R.id.ll_subs_sort);
		offlineView = contentView.findViewById(R.id.ll_subs_offline);
		addView.setOnClickListener(this);
		// The full-screen root catches taps that miss the three entries, and onClick treats them
		// as a close.
		contentView.findViewById(R.id.root).setOnClickListener(this);
		addView.setOnClickListener(this);
		sortView.setOnClickListener(this);
		offlineView.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// A repeat click that the guard judges too fast is dropped, so one tap cannot launch an
		// activity twice.
		if(ClickGuard.isFastDoubleClick(v)){
			return;
		}
		switch (v.getId()) {
		case R.id.ll_subs_add:
			EventTracker.trackAddClick();
			SubsAddActivity.launch(context);
			dismissMenu();
			break;
		case R.id.ll_subs_offline:
			EventTracker.trackOffEnterClick();
			OfflineDownloadInfoList.start(context);
			dismissMenu();
			break;
		case R.id.ll_subs_sort:
			EventTracker.trackManageClick();
			SubsManageCenterActivity.launch(context);
			dismissMenu();
			break;
		case R.id.root:
			dismissMenu();
			break;
		default:
			break;
		}
	}
	
	public void restoreWindowAlpha(){
    	// The running fade is cancelled first so that a later frame cannot overwrite the alpha
    	// reset below.
    	if(fadeAnimator!=null&&fadeAnimator.isRunning()){    
    	      fadeAnimator.cancel();	
    	}
    	layoutParams.alpha=1;
    	window.setAttributes(layoutParams);
     }
	
	public void startFadeAnimation(){
    	// Animates from 1 (opaque) to 0.7, and each update copies the value into the window
    	// params.
    	fadeAnimator=FloatAnimator.ofFloat(1, 0.7f);
		fadeAnimator.setDuration(300);
		fadeAnimator.start();
		fadeAnimator.addUpdateListener(new FloatAnimatorListener(){
		    @Override
		    public void onAnimationUpdate(FloatAnimator animator) {
		    	layoutParams.alpha =(Float)animator.getAnimatedValue();
		    	window.setAttributes(layoutParams);
		}});
     }
	
	public void showAt(final View showView){
		popupWindow.showAsDropDown(showView,10,context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
		// Focus and outside-touch are set after the popup is already showing, so update() is what
		// applies them to it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		startFadeAnimation();
	}
	
	public void dismissMenu(){
		
		popupWindow.dismiss();
		
	}
	
	public void setDismissListener(PopupWindow.OnDismissListener listener){
		
		popupWindow.setOnDismissListener(listener);
		
	}
}
