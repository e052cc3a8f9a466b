/*
 * Binds one filter row: an icon and name chosen from the node's depth and kind, and a selected
 * state that mirrors the node's mark. bindViews must run once on the inflated row before bind is
 * used.
 */
package com.netease.pris.activity.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.atom.data.Book;
import com.netease.pris.fragments.widgets.BookGroupNode;

class ShelfFilterHolder {

    final ShelfFilterAdapter adapter;

    ShelfFilterHolder(ShelfFilterAdapter adapter) {
        this.adapter = adapter;
    }

    View rootView;

    ImageView icon;

    TextView name;

    BookGroupNode item;

    public void bindViews(View parent) {
        rootView = parent.findViewById(R.id.ll_root);
        icon = (ImageView) parent.findViewById(R.id.iv_icon);
        name = (TextView) parent.findViewById(R.id.tv_name);

    }

    /**
     * Depths 256 and 257 get fixed icons and an empty name. Other nodes are either groups, named
     * after their group, or books, named by title. All icons come from SkinManager, so they follow
     * the current skin.
     */
    public void bind(BookGroupNode item) {

        if (item.getDepth() == 256) {
            icon.setImageDrawable(SkinManager.getInstance(adapter.context).getSkinDrawable(
                    R.drawable.icon_bookcase_small));
            name.setText("");
        } else if (item.getDepth() == 257) {
            icon.setImageDrawable(SkinManager.getInstance(adapter.context).getSkinDrawable(
                    R.drawable.icon_bookcase_local_book));
            name.setText("");
        } else {
            if (item.isGroup()) {
                icon.setImageDrawable(SkinManager.getInstance(adapter.context).getSkinDrawable(
                        R.drawable.icon_group_white));
                name.setText("" + item.getGroupItem().getGroup());
            } else {
                icon.setImageDrawable(SkinManager.getInstance(adapter.context).getSkinDrawable(
                        R.drawable.icon_tirityday));
                Book book = (Book) item.getGroupItem();
                name.setText("" + book.getTitle());
            }
        }
        // The selected state is set in both directions because rows are recycled and may still
        // hold the state of a previous node.
        if (item.isMarked()) {
            rootView.setSelected(true);
        } else {
            rootView.setSelected(false);
        }
    }
}
