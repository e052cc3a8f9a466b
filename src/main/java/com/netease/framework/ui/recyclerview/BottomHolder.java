/*
 * Plain view holder wrapping the trailing row of HeaderFooterAdapter.
 */
package com.netease.framework.ui.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class BottomHolder extends RecyclerView.ViewHolder {

    public BottomHolder(View itemView) {
        super(itemView);
    }

}
