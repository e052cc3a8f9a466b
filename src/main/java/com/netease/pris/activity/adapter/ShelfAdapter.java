/*
 * Lists the bookshelf's BookGroupNode entries as rows inflated from item_book_shelf, each with a
 * BookItemViewHolder in its tag that binds the node. The adapter handles clicks on every row. A
 * group node opens the BookGroupDialog given through setActionHandler, in Manager mode. Any other
 * node toggles the selected flag of its first child, then posts a shelf sync event and redraws the
 * list. The items vector is held by reference and can be swapped with setItems.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.BookGroupDialog;
import com.netease.pris.activity.view.BookGroupMode;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.fragments.widgets.BookGroupNode;
import com.netease.pris.stat.EventTracker;
import com.netease.pris.font.FontLoader;
import com.netease.pris.font.FontManager;

import java.util.List;
import java.util.Vector;

/***
 * 书籍列表界面
 */
public class ShelfAdapter extends BaseAdapter implements View.OnClickListener {
    Context context;
    private Vector<BookGroupNode> items;
    private BookGroupDialog actionHandler;
    private LayoutInflater inflater;

    public ShelfAdapter(Context context, Vector<BookGroupNode> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
    }

    public void setActionHandler(BookGroupDialog actionHandler) {
        this.actionHandler = actionHandler;
    }

    /**
     * Does not call notifyDataSetChanged; the caller must refresh the list after swapping the
     * vector.
     */
    public void setItems(Vector<BookGroupNode> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        BookItemViewHolder holder = null;
        if (view == null) {
            holder = new BookItemViewHolder(this);
            view = inflater.inflate(R.layout.item_book_shelf, parent, false);
            holder.findViews(view);
            view.setTag(holder);
        } else {
            // Recycled rows get the current typeface from FontManager again, so a font change made
            // since inflation reaches them.
            FontLoader.applyTypeface(view, FontManager.getInstance().getTypeface());
            holder = (BookItemViewHolder) view.getTag();
        }
        // Set on every bind, so onClick receives the row view, whose tag is the holder.
        view.setOnClickListener(this);
        // The node is stored in the holder so that onClick acts on the row's current node after
        // recycling.
        holder.groupItem = items.get(position);
        holder.bind(holder.groupItem);
        return view;
    }

    @Override
    public void onClick(View v) {
        Object data = v.getTag();

        // Clicks from views whose tag is not a BookItemViewHolder are ignored.
        if (data != null && data instanceof BookItemViewHolder) {
            BookItemViewHolder holder = (BookItemViewHolder) data;
            int id = v.getId();

            if (holder.groupItem != null) {
                if (holder.groupItem.isGroup()) {
                    // With no dialog set, clicks on group nodes do nothing.
                    if (actionHandler != null) {
                        actionHandler.bindGroup(holder.groupItem, BookGroupMode.Manager);
                        actionHandler.show();
                    }
                } else {
                    BookGroupNode sgnNode = null;
                    List<BookGroupNode> itemNode = holder.groupItem.getChildNodes();
                    // A node with no children is left unchanged and triggers no sync or redraw.
                    if (itemNode.size() > 0) {
                        sgnNode = itemNode.get(0);
                    }
                    if (sgnNode != null) {
                        if (sgnNode.isSelected()) {
                            sgnNode.setSelected(false);
                        } else {
                            // Only selecting is tracked, not deselecting.
                            EventTracker.trackMbManageSelectClick();
                            sgnNode.setSelected(true);

                        }
                        if (sgnNode.getGroupItem() != null) {
                            EventTracker.trackPoint("", new String[] {});
                        }
                        // Posts a shelf sync event after each toggle, then redraws these rows so
                        // the selection mark updates.
                        ShelfManager.postSyncEvent();
                        notifyDataSetChanged();
                    }
                }
            }

        }
    }
}
