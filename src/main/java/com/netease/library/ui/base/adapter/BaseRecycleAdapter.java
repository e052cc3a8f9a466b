/*
 * Fixes the holder type to ViewHolder. createViewHolder is overridden so every row the base
 * adapter builds, the empty and load-more rows included, is this class, and convert forwards each
 * item to bindValueItemView.
 */
package com.netease.library.ui.base.adapter;

import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * Single-layout adapter whose rows are bound by bindValueItemView.
 */
public abstract class BaseRecycleAdapter<T> extends BaseRecyclerAdapter<T, BaseRecycleAdapter.ViewHolder> {

    public static class ViewHolder extends BaseViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public ImageView getImageView(int viewId) {
            // Casts whatever view has that id, so a non-ImageView throws ClassCastException.
            return (ImageView) getView(viewId);
        }
    }

    public BaseRecycleAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public abstract void bindValueItemView(ViewHolder viewHolder, T item);

    @Override
    protected void convert(ViewHolder holder, T item) {
        bindValueItemView(holder, item);
    }

    @Override
    protected ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }
}
