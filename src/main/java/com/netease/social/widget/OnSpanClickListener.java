/*
 * Callback for span clicks, given the clicked view and the span's text.
 */
package com.netease.social.widget;

import android.view.View;

public interface OnSpanClickListener {
	boolean onSpanClick(View view, String s);
}
