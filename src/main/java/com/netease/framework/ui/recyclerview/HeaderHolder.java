package com.netease.framework.ui.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class HeaderHolder extends RecyclerView.ViewHolder {

    public HeaderHolder(View itemView) {
        super(itemView);
    }

}
