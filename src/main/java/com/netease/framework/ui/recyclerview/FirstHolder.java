/*
 * Plain view holder wrapping the leading row at position one.
 */
package com.netease.framework.ui.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class FirstHolder extends RecyclerView.ViewHolder {

    public FirstHolder(View itemView) {
        super(itemView);
    }

}
