/*
 * Feeds a RecyclerView of reading-taste nodes that starts with one header row. Position 0 is the
 * header, and position n shows node n-1. Node rows are split into parent and child types by
 * isParent. Creation picks a layout for each type, and binding fills in names, selection state and
 * click listeners. Taps on child rows go to NodeClickListener, which toggles the node in the
 * shared list.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.juvpris.R;
import com.netease.pris.atom.data.CenterNode;

import java.util.List;

public class TasteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private final View.OnClickListener clickListener;
    /**
     * Decides which header layout is used and, in NodeClickListener, which event a tap records.
     */
    final boolean showResetHeader;
    private final List<CenterNode> nodes;

    public TasteAdapter(Context context, View.OnClickListener clickListener, List<CenterNode> nodes, boolean showResetHeader) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.clickListener = clickListener;
        this.nodes = nodes;
        this.showResetHeader = showResetHeader;
    }

    @Override
    public int getItemCount() {
        // One extra item for the header, so 3 nodes give 4 rows.
        return nodes.size()  + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }
        // Example: with nodes [parent, child], position 1 is type 3 and position 2 is type 4.
        return nodes.get(position - 1).isParent() ? 3 : 4;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The reset header becomes clickable as a whole, while the footer is clickable only
        // through its text.
        if (holder instanceof ResetHeaderViewHolder) {
            if (clickListener != null) {
                holder.itemView.setOnClickListener(clickListener);
            }
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder bottomViewHolder = (FooterViewHolder) holder;
            if (clickListener != null) {
                bottomViewHolder.footerText.setOnClickListener(clickListener);
            }
        } else if (holder instanceof ParentViewHolder) {
            CenterNode node = nodes.get(position - 1);
            ((ParentViewHolder) holder).nameView.setText(node.getName());
        } else if (holder instanceof ChildViewHolder) {
            CenterNode node = nodes.get(position - 1);
            ChildViewHolder childViewHolder = (ChildViewHolder) holder;
            childViewHolder.nameView.setText(node.getName());
            childViewHolder.nameView.setSelected(node.isSelect());
            // A new listener is made on each bind so that it holds this row's node and holder.
            childViewHolder.nameView.setOnClickListener(new NodeClickListener(this, node, childViewHolder));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                // The header layout depends on showResetHeader. The reset version is a
                // ResetHeaderViewHolder, which binding makes clickable.
                if (showResetHeader) {
                    holder = new ResetHeaderViewHolder(inflater.inflate(R.layout.home_book_store_read_taste_header_reset_item_layout, parent, false));
                } else {
                    holder = new ItemViewHolder(inflater.inflate(R.layout.home_book_store_read_taste_header_item_layout, parent, false));
                }

                break;
            case 2:
                holder = new FooterViewHolder(inflater.inflate(R.layout.home_book_store_read_taste_footer_item_layout, parent, false));
                break;
            case 3:
                holder = new ParentViewHolder(inflater.inflate(R.layout.home_book_store_read_taste_parent_item_layout, parent, false));
                break;
            // Any other type, including 4, makes a child row.
            default:
                holder = new ChildViewHolder(inflater.inflate(R.layout.home_book_store_read_taste_child_item_layout, parent, false));
                break;
        }
        return holder;
    }

}
