/*
 * Shows the shelf filter list, which has two row kinds picked by node depth: filter rows bound by
 * ShelfFilterHolder and divider rows bound by ShelfDividerHolder. The adapter is the click
 * listener of filter rows. A click marks the entry through select, then posts a shelf event for
 * depths 256 and 257, opens the group dialog for groups, or opens a package detail for some books.
 * After that it hides the popup through the callback. The list given to the constructor is kept as
 * is, so marking changes the caller's nodes.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.juvpris.R;
import com.netease.pris.activity.BaoyuePackageDetailActivity;
import com.netease.pris.activity.view.BookGroupDialog;
import com.netease.pris.activity.view.BookGroupMode;
import com.netease.pris.activity.view.ShelfFilterPopup;
import com.netease.pris.atom.data.Book;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.fragments.widgets.BookGroupNode;
import com.netease.pris.stat.EventTracker;
import com.netease.pris.image.ClickGuard;
import com.netease.pris.font.FontLoader;
import com.netease.pris.font.FontManager;

import java.util.List;

public class ShelfFilterAdapter extends BaseAdapter implements View.OnClickListener {

    Context context;

    LayoutInflater inflater;

    private ShelfFilterPopup callback;

    private BookGroupDialog dialog;

    private List<BookGroupNode> items;

    public ShelfFilterAdapter(Context context, ShelfFilterPopup callback, List<BookGroupNode> items) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.callback = callback;
        this.items = items;
    }

    public void setDialog(BookGroupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, 0 for filter rows and 1 for dividers, so a recycled view handed to
        // getView always carries the holder class that its position's type expects.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int result = 0;

        BookGroupNode item = items.get(position);
        // 258 and 259 are the section divider rows
        if (item.getDepth() == 258

        || item.getDepth() == 259) {
            result = 1;
        }
        return result;
    }

    @Override
    public int getCount() {
        // Returns 0 while the list is null or empty.
        int result = 0;
        if (items != null && items.size() > 0) {
            result = items.size();
        }
        return result;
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
        ShelfDividerHolder dividerHolder = null;
        ShelfFilterHolder holder = null;
        // The type is worked out first because both inflation and binding depend on it.
        int type = getItemViewType(position);

        if (convertView == null) {
            switch (type) {
            case 0:
                holder = new ShelfFilterHolder(this);
                convertView = inflater.inflate(R.layout.item_shelf_filter, parent, false);
                holder.bindViews(convertView);
                convertView.setTag(holder);
                break;
            case 1:
                dividerHolder = new ShelfDividerHolder(this);
                convertView = inflater.inflate(R.layout.item_shelf_filter_divide, parent, false);
                dividerHolder.bindViews(convertView);
                convertView.setTag(dividerHolder);
                break;
            default:
                break;
            }

        } else {
            // A recycled row gets the current typeface again before it is rebound.
            FontLoader.applyTypeface(convertView, FontManager.getInstance().getTypeface());
            switch (type) {
            case 0:
                holder = (ShelfFilterHolder) convertView.getTag();
                break;
            case 1:
                dividerHolder = (ShelfDividerHolder) convertView.getTag();
                break;
            default:
                break;
            }
        }

        switch (type) {
        case 0:
            // The node is stored in the holder so that onClick can read it back through the view's
            // tag.
            holder.item = items.get(position);
            holder.bind(items.get(position));
            convertView.setOnClickListener(this);
            break;
        case 1:
            dividerHolder.bind(items.get(position));
            // Divider rows have their listener cleared, so tapping them does nothing.
            convertView.setOnClickListener(null);
            break;
        default:
            break;
        }

        return convertView;

    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickGuard reports as too fast are dropped.
        if (ClickGuard.isFastClick(v))
            return;
        Object obj = v.getTag();
        if (obj == null)
            return;
        if (obj instanceof ShelfFilterHolder) {
            ShelfFilterHolder holder = (ShelfFilterHolder) obj;
            if (holder.item != null) {
                // The marks are updated before any event is posted or dialog shown.
                select(holder.item);
                // Depths 256 and 257 each post a shelf event carrying that same depth.
                if (holder.item.getDepth() == 256) {
                    EventTracker.trackPoint("", new String[0]);
                    ShelfManager.postEvent(256);
                } else if (holder.item.getDepth() == 257) {
                    EventTracker.trackPoint("", new String[0]);
                    EventTracker.trackChooseLocalClick();
                    ShelfManager.postEvent(257);
                } else {
                    if (holder.item.isGroup()) {
                        EventTracker.trackPoint("", new String[0]);
                        EventTracker.trackGroupChooseClick();
                        // The group dialog opens only if one was set through setDialog.
                        if (dialog != null) {
                            dialog.bindGroup(holder.item, BookGroupMode.Common);
                            dialog.show();
                        }
                    } else {
                        Book book = (Book) holder.item.getGroupItem();
                        // Only books whose large type equals the empty string open the package
                        // detail; other books do nothing here, but the popup is still hidden.
                        if ("".equals(book.getBookLargeType())) {
                            EventTracker.trackChooseBaoyueClick();
                            BaoyuePackageDetailActivity.start(context, book.getId());
                        }
                    }
                }
                // Any click on a filter row that has a node ends by hiding the popup.
                if (callback != null) {
                    callback.hide();
                }
            }
        }
    }

    /**
     * Only depths 256 and 257 change marks: the chosen node is marked and every other node in the
     * list is unmarked, compared by identity. For example, choosing 257 while 256 is marked leaves
     * 257 marked and 256 unmarked. Nodes of other depths leave all marks untouched.
     */
    public void select(BookGroupNode node) {
        if (node.getDepth() == 257 || node.getDepth() == 256) {
            node.setMarked(true);
            for (BookGroupNode item : items) {
                if (item != node) {
                    item.setMarked(false);
                }
            }
        }
    }
}
