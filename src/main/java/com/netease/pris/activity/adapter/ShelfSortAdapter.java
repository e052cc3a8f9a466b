/*
 * Feeds a drag-sortable shelf list from BookGroupNode items and keeps the order in step after each
 * drag. onItemMoved moves the node in the adapter's list and repeats the move in the node's parent
 * group. It then refreshes the list. getView binds each row through a ShelfViewHolder kept as the
 * row's tag.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.dragsortListview.DragSortListener;
import com.netease.pris.fragments.widgets.BookGroupNode;

import java.util.List;

public class ShelfSortAdapter extends BaseAdapter implements DragSortListener {

    private List<BookGroupNode> items;
    Context context;
    LayoutInflater inflater;

    /**
     * The list is kept by reference, so moves made in onItemMoved also change the caller's list.
     */
    public ShelfSortAdapter(Context context,  List<BookGroupNode> items){
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }
    
    @Override
    public void onItemMoved(int originalPosition, int newPosition) {
        if (originalPosition != newPosition) {
            // Removes and then inserts at newPosition, so moving index 0 to 2 in [A,B,C] gives
            // [B,C,A]. The parent group gets the same index pair, which relies on list positions
            // matching positions inside that group.
            BookGroupNode itemNode = items.remove(originalPosition);
            items.add(newPosition, itemNode);
            itemNode.getParent().moveInGroup(originalPosition, newPosition);
            notifyDataSetChanged();
        }
    }
    
    @Override
    public int getCount() {
        return items != null && items.size() > 0 ? items.size() : 0;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ShelfViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ShelfViewHolder(this);
            convertView = inflater.inflate(R.layout.item_book_shelf, parent, false);
            viewHolder.findViews(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ShelfViewHolder) convertView.getTag();
        }

        // The node is kept on the holder as well as bound, so the row knows which node it
        // currently shows.
        viewHolder.item = items.get(position);

        viewHolder.bind(items.get(position));
        return convertView;
    }
}
