/*
 * Forwards a popup window's dismissal to QuickActionsPopup.dismiss, which clears its window
 * reference.
 */
package com.netease.pris.activity.view;

import android.widget.PopupWindow;

class MenuDismissListener implements PopupWindow.OnDismissListener {
	final QuickActionsPopup menu;

	MenuDismissListener(QuickActionsPopup menu) {
		this.menu = menu;
	}

	@Override
	public void onDismiss() {
		this.menu.dismiss();
	}
}
