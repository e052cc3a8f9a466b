/*
 * Callback reporting a clicked view together with its index.
 */
package com.netease.pris.activity.view;

import android.view.View;

public interface ViewClickListener {
	public abstract void onViewClick(View view, int index);
}
