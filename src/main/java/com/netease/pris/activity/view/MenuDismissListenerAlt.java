/*
 * Same forwarding as MenuDismissListener; QuickActionsPopup.showAdjusted registers it on its
 * window.
 */
package com.netease.pris.activity.view;

import android.widget.PopupWindow;

class MenuDismissListenerAlt implements PopupWindow.OnDismissListener {
	final QuickActionsPopup menu;

	MenuDismissListenerAlt(QuickActionsPopup menu) {
		this.menu = menu;
	}

	@Override
	public void onDismiss() {
		this.menu.dismiss();
	}
}
