/*
 * Cursor-backed adapter that fills the book cells of one category row and shows at most maxCount
 * of them. Each bound cell gets an ItemTag built from the subscribe id, the owning category
 * position (set beforehand through isNotLastColumn), subIndex and index. The holder is set as the
 * cell's tag, so the owner's shared moreClickListener receives it on a click. Sub-category entries
 * show the topic cell and hide the book cell, and all other entries do the reverse.
 */
package com.netease.pris.mall.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.framework.ui.adapter.MultiItemCursorAdapter;
import com.netease.framework.ui.adapter.ViewHolder;
import com.netease.juvpris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.image.ResourceUtils;
import com.netease.pris.mall.view.BookItemCell;
import com.netease.pris.mall.view.BookTopicCell;

class CategoryBookAdapter extends MultiItemCursorAdapter {
    
    final CategoryAdapter owner;
    
    /**
     * The -1 defaults are always replaced by the constructor arguments.
     */
    private int maxCount = -1;

    private int extraCount = -1;
    
    private int categoryPosition = -1;
    
    public CategoryBookAdapter(CategoryAdapter owner, Context context, int layoutResourceId,
            int itemResourceId, int maxCount, int extraCount, Cursor cursor) {
        super(context, layoutResourceId, itemResourceId, extraCount, cursor);
        this.owner = owner;
        this.maxCount = maxCount;
        this.extraCount = extraCount;
    }
    
    /**
     * Only stores the category row position, which is later copied into ItemTag.cursorPosition.
     * CategoryAdapter calls this on every bind, before the cells are bound.
     */
    public void isNotLastColumn(int position) {
        this.categoryPosition = position;
    }

    @Override
    public int getCount() {
        // Returns the smaller of the cap and the cursor size. With maxCount 5, a cursor of 8 rows
        // gives 5 and a cursor of 3 rows gives 3.
        return maxCount < super.getCount() ? maxCount : super.getCount();
    }

    @Override
    protected void bindViewHolder(Cursor cursor, int subIndex, int index,
            ViewHolder holder) {
        final Subscribe subscribe = new Subscribe(cursor, 1);
            
        BuckedEntryLayout layout = holder.layout;
        // A new tag is built on every bind, so no state carries over between cells that reuse the
        // same holder.
        ItemTag tag = new ItemTag();
        tag.itemId = subscribe.getId();
        tag.cursorPosition = categoryPosition;
        tag.subIndex = subIndex;
        tag.itemIndex = index;
        
        holder.tag = tag;
        
        BookItemCell  bookCell = (BookItemCell)ResourceUtils.findViewByName(context, "real_info", layout);
        BookTopicCell topicCell = (BookTopicCell)ResourceUtils.findViewByName(context, "book_topic_cell", layout);
        View moreView = ResourceUtils.findViewByName(context, "more", layout);
        
        // Both branches set the visibility of both cells, because a recycled layout may last have
        // shown the other kind of entry.
        if (subscribe.isSubCategory()) {
            bookCell.setVisibility(View.GONE);
            bookCell.setBackgroundResource(ResourceUtils.getCachedDrawable(context, "mall_list_item_selector"));
            topicCell.setVisibility(View.VISIBLE);
            topicCell.setOnClickListener(owner.moreClickListener);
            topicCell.setTag(holder);
            topicCell.bind(subscribe.getBookListCoverImage(), subscribe.getTitle(), 
                    subscribe.getContent(), subscribe.isLocalSDCardBook());
        } else {
            bookCell.setBackgroundResource(ResourceUtils.getCachedDrawable(context, "mall_list_item_selector"));
            bookCell.setVisibility(View.VISIBLE);
            bookCell.setOnClickListener(owner.moreClickListener);
            bookCell.setTag(holder);
            bookCell.setSubscribe(subscribe);
            topicCell.setVisibility(View.GONE);
        }
        
        // The comparison uses the capped count. With 8 rows and a cap of 5, the divider is hidden
        // at subIndex 4, and every other cell shows it.
        if (subIndex == getCount() - 1) {
            if (layout != null) {
                View line = layout.findViewById(R.id.line);
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
            }
        } else {
            if (layout != null) {
                View line = layout.findViewById(R.id.line);
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
            }
        }

        // The "more" view is hidden on every cell, and each fresh tag starts out unselected.
        moreView.setVisibility(View.GONE);
        tag.selected = false;
    }
}
