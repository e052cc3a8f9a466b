/*
 * Base adapter for lists whose rows use different layouts: each element's ValueProvider.getValue()
 * becomes its view type, and a subclass maps each type to a layout with registerLayout, which
 * onCreateDefViewHolder consults whenever the base adapter asks for a new holder.
 */
package com.netease.library.ui.base.adapter;

import android.support.annotation.LayoutRes;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.netease.library.ui.base.provider.ValueProvider;

import java.util.List;

/**
 * 多种item的adapter
 * Description: 按照{@link ValueProvider#getValue()}的返回值区分
 */
public abstract class BaseMultiItemAdapter<T extends ValueProvider, K extends BaseViewHolder>
        extends BaseRecyclerAdapter<T, K> {
    /**
     * Maps view type to layout resource, created by the first registerLayout call; every type the
     * data can produce must be registered before holders are created, since the lookup unboxes the
     * stored value.
     */
    private SparseArray<Integer> layoutResIds;

    public BaseMultiItemAdapter(final List<T> data) {
        super(data);

    }

    /**
     * A null element fails the instanceof check and yields -255.
     */
    @Override
    protected int getDefItemViewType(final int position) {
        T t = data.get(position);
        if (t instanceof ValueProvider) {
            return ((ValueProvider) t).getValue();
        }
        return -255;
    }

    @Override
    protected K onCreateDefViewHolder(final ViewGroup parent, final int viewType) {
        return createViewHolderFromLayout(parent, getLayoutResId(viewType));
    }

    private int getLayoutResId(final int viewType) {
        return layoutResIds.get(viewType);
    }

    protected void registerLayout(final int viewType, @LayoutRes final int layoutResId) {
        if (layoutResIds == null) {
            layoutResIds = new SparseArray<Integer>();
        }
        layoutResIds.put(viewType, layoutResId);
    }
}
