/*
 * A vertical list that renders adapter rows directly as children instead of using a ListView.
 * Child 0 is a header, adapter row i fills child slot i + 1 and reuses any existing child there as
 * its convertView, and slots past the adapter count are hidden rather than removed. The adapter
 * reference is dropped on detach, so a detached view does nothing on refresh until setAdapter is
 * called again.
 */
package com.netease.framework.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.netease.juvpris.R;
import com.netease.pris.image.ResourceUtils;

/**
 * 用于展示相同类型行的列表
 */
public class MultiItemView extends LinearLayout {
    public static final String TAG = MultiItemView.class.getSimpleName();

    private BaseAdapter adapter;

    public MultiItemView(Context context) {
        this(context, null);
    }

    public MultiItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 释放View与Adapter间的引用
     */
    public void clearAdapter() {
        adapter = null;
    }

    /**
     * 设置Adapter并刷新子项
     */
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        refreshItems();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAdapter();
    }

    public void refreshItems() {
        if (null == adapter) {
            return;
        }
        final int count = adapter.getCount();
        // The more view must exist in this view's subtree; it shows only when there are at least 5
        // rows.
        final View toMore = findViewById(R.id.custom_separate_more);
        if (count < 5) {
            toMore.setVisibility(View.GONE);
        } else {
            toMore.setVisibility(View.VISIBLE);
        }
        if (count > 0) {
            // Once any rows exist, the progress label inside the header child is hidden.
            final View view = getChildAt(0);
            final View progress = ResourceUtils.findViewByName(getContext(),
                    "label_progress", view);
            if (view != null && progress != null) {
                progress.setVisibility(View.GONE);
            }
        }
        int i = 0;
        final int totalCount = getChildCount();
        for (i = 0; i < count; i++) {
            // Slot i + 1 skips the header; a view the adapter creates fresh has no parent and is
            // appended, while a reused child is already attached.
            final View view = adapter.getView(i, getChildAt(i + 1), this);
            view.setVisibility(VISIBLE);
            view.setFocusable(true);

            if (view.getParent() == null) {
                addView(view);
            }
        }
        // Starting at count + 1 skips the header and the filled slots; for example, 3 rows fill
        // children 1 to 3 and hide children 4 onward.
        for (i = i + 1; i < totalCount; i++) {
            final View convertView = getChildAt(i);
            convertView.setVisibility(GONE);
        }
    }

}
