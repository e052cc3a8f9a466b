/*
 * Callback that hands a changed child view to its listener.
 */
package com.netease.framework.ui.widget;

import android.view.View;

public interface ChildViewCallback {
	void onViewChanged(View view);
}
