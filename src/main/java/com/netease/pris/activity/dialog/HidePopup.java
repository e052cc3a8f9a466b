/*
 * Shows a full-screen, transparent PopupWindow that holds a centered panel with two text buttons.
 * Tapping either button dismisses the popup and reports 0 for the enter button or 1 for the back
 * button to the listener. Tapping the Layout_main view dismisses the popup without a report. Once
 * the popup is dismissed, onDismiss clears popupWindow, so isShowing and dismissPopup then treat
 * the popup as gone.
 */
package com.netease.pris.activity.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.image.DeviceUtils;

public class HidePopup implements View.OnClickListener {
	PopupWindow popupWindow;

	/**
	 * 监听器对象，用于响应按钮点击事件
	 */
	private HidePopupListener listener;
	private final TextView enterButton;
	private final TextView backButton;

	public HidePopup(Context context) {
		// Only the inner panel gets this width (for example 900 px on a 1080 px screen); the popup
		// itself is later sized to MATCH_PARENT in both directions.
		int fixedWidth = (int) (DeviceUtils.getScreenSize(context)[0] / 1.2f);
		popupWindow = new PopupWindow(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.hide_dialog_layout, null);

		enterButton = (TextView) contentView.findViewById(R.id.book_hide_enter);
		enterButton.setOnClickListener(this);
		backButton = (TextView) contentView.findViewById(R.id.book_hide_back);
		backButton.setOnClickListener(this);
		RelativeLayout.LayoutParams mainLayoutParams = (RelativeLayout.LayoutParams) contentView
				.findViewById(R.id.linearLayout_main).getLayoutParams();
		mainLayoutParams.width = fixedWidth;

		popupWindow.setContentView(contentView);
		// 设置弹出窗体的宽
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体外部可点击
		popupWindow.setOutsideTouchable(true);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		popupWindow.setBackgroundDrawable(dw);
		// 刷新状态
		popupWindow.update();

		contentView.findViewById(R.id.Layout_main).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissPopup();
					}
				});

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Dropping the reference lets isShowing return false and lets dismissPopup skip
				// its call after any dismissal, including one caused by an outside touch.
				popupWindow = null;
			}
		});
	}

	public void setButtonTexts(int[] titleResIds) {
		// Needs at least two ids. A null or shorter array leaves both labels unchanged, and extra
		// entries are ignored.
		if (titleResIds != null && titleResIds.length >= 2) {
			enterButton.setText(titleResIds[0]);
			backButton.setText(titleResIds[1]);
		}
	}

	public void showAt(View parent) {
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	public void dismissPopup() {
		// Exceptions thrown while dismissing are caught and printed, so callers can invoke this
		// method at any point.
		try {
			if (popupWindow != null) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isShowing() {
		return popupWindow != null ? popupWindow.isShowing() : false;
	}

	public void setListener(HidePopupListener listener) {
		this.listener = listener;
	}


	@Override
	public void onClick(View v) {
		// The popup is closed before the listener is told which button was tapped.
		popupWindow.dismiss();

		if (this.listener != null) {
			// 0: 左边按钮, 1: 右边按钮
			switch (v.getId()) {
			case R.id.book_hide_enter:
				this.listener.onHideOption(0);
				break;
			case R.id.book_hide_back:
				this.listener.onHideOption(1);
				break;
			}
		}
	}
}
