/*
 * Shows a module's sub-categories as a two-column grid in a RecyclerView. Taps handled by
 * SubCategoryAdapter reach the inner listener, which forwards the single-argument call to
 * itemClickListener and ignores the two-argument one.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.netease.juvpris.R;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.fragments.widgets.ItemChangeListener;
import com.netease.pris.mall.view.adapter.SubCategoryAdapter;

import java.util.List;

public class BookStoreCategoryView extends CenterModuleItemLayout {
    private RecyclerView categoryList;
    private final Context context;
    /**
     * Bridges adapter callbacks to itemClickListener. The field is read at call time, so a
     * listener set after binding is still used.
     */
    private final ItemChangeListener listener = new ItemChangeListener() {
        @Override
        public void onItemChanged(Object o) {
            if (itemClickListener != null)
                itemClickListener.onItemChanged(o);
        }

        @Override
        public void onItemChanged(Object o, int i) {
            // ignore
        }
    };

    public BookStoreCategoryView(Context context) {
        this(context, null);
    }

    public BookStoreCategoryView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Kept so bindItem can build the layout manager and adapter.
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        categoryList = (RecyclerView) findViewById(R.id.category_list);
    }

    @Override
    public void bindItem(@NonNull CenterModule data, int pos) {
        List<SubCenterCategory> subCategories = data.getCategories();

        // A missing or empty list returns early and leaves the previous grid as it was.
        if (subCategories == null || subCategories.size() == 0)
            return;

        // Each bind builds a new layout manager and adapter. With a span count of 2, for example,
        // 5 categories fill 3 rows.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        categoryList.setLayoutManager(layoutManager);
        // With nested scrolling off, the list does not take part in nested scrolling inside an
        // outer scrolling container.
        categoryList.setNestedScrollingEnabled(false);
        SubCategoryAdapter adapter = new SubCategoryAdapter(context, listener);
        adapter.setCategories(subCategories);
        categoryList.setAdapter(adapter);

    }
}
