/*
 * Plain holder for a module or book row; CenterModuleAdapter binds through its itemView.
 */
package com.netease.pris.mall.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ModuleViewHolder extends RecyclerView.ViewHolder {
    ModuleViewHolder(View itemView) {
        super(itemView);
    }
}
