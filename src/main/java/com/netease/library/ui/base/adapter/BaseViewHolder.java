/*
 * Wraps one RecyclerView row and lets an adapter fill its child views by id through chained
 * setters. Each setter goes through getView, which searches the row once per id and then serves
 * the view from a per-holder cache, so rebinding a recycled row skips repeated tree searches.
 */
package com.netease.library.ui.base.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Row holder that caches the views it has looked up.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Maps view id to the view found under itemView; getView fills it lazily and it lasts as long
     * as the holder.
     */
    private final SparseArray<View> views = new SparseArray<View>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public View getItemView() {
        return itemView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        // A missing id is cached as null, so the search repeats on every call for that id.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    /**
     * The id must name a TextView or the cast throws ClassCastException; each setter returns this
     * so calls can be chained.
     */
    public BaseViewHolder setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public BaseViewHolder setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
        return this;
    }

    public BaseViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ((ImageView) getView(viewId)).setImageDrawable(drawable);
        return this;
    }

    /**
     * The cast needs a RatingBar, as the other setters need an ImageView or TextView.
     */
    public BaseViewHolder setRating(int viewId, float rating) {
        ((RatingBar) getView(viewId)).setRating(rating);
        return this;
    }

    /**
     * Shows the view, or hides it while keeping its space.
     */
    public BaseViewHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }
}
