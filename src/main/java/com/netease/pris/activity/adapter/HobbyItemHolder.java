/*
 * Holds a hobby row's label, close icon and last bound position, which a click reads back.
 */
package com.netease.pris.activity.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class HobbyItemHolder {

	public TextView label;
	public ImageView closeIcon;
	public int position;
	
}
