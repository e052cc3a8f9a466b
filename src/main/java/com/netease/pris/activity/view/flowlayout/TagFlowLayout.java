/*
 * Rebuilds all its children from the adapter whenever setAdapter runs or the adapter notifies.
 * Each item's view is requested and marked selected if its position is in the adapter's checked
 * set. It is then given a click handler bound to its position and added in order.
 */
package com.netease.pris.activity.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A FlowLayout of tags taken from a TagAdapter: the adapter's checked positions show as selected,
 * and a click on a tag goes to the tag click listener.
 */
public class TagFlowLayout extends FlowLayout {

    private TagAdapter adapter;
    private OnTagClickListener tagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        tagClickListener = listener;
    }

    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        // Attached before the first build so the adapter can notify this layout later; the adapter
        // must not be null here.
        adapter.attach(this);
        onDataChanged();
    }

    public TagAdapter getAdapter() {
        return adapter;
    }

    @SuppressWarnings("unchecked")
    void onDataChanged() {
        // Old views are dropped and fresh ones requested on each change; no view is reused.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.getView(this, i, adapter.getItem(i));
            tag.setSelected(adapter.getSelected().contains(i));
            final int position = i;
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tagClickListener != null) {
                        tagClickListener.onTagClick(v, position, TagFlowLayout.this);
                    }
                }
            });
            addView(tag);
        }
    }
}
