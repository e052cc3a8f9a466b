/*
 * Plain view holder wrapping the footer row, the last position.
 */
package com.netease.framework.ui.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class FooterHolder extends RecyclerView.ViewHolder {

	public FooterHolder(View itemView) {
		super(itemView);
	}

}
