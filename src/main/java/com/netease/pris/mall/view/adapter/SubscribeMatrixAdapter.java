/*
 * Shows books in a matrix grid, one cell per Subscribe, with cover, title, author and an optional
 * tag icon. It follows SubscribeGridAdapter, but it inflates cells against the parent. It also
 * shows a skinned loading drawable while a new cover loads.
 */
package com.netease.pris.mall.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.b.subscribe.BookTagHelper;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Subscribe;

import java.util.List;

public class SubscribeMatrixAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference and replaced by setSubscribes, which also notifies; null gives an empty
     * grid.
     */
    private List<Subscribe> subscribes;


    @Override
    public Object getItem(int position) {
        return getSubscribe(position);
    }

    public SubscribeMatrixAdapter(Context context, List<Subscribe> subscribes) {
        this.context = context;
        this.subscribes = subscribes;
    }

    @Override
    public int getCount() {
        return subscribes != null ? subscribes.size() : 0;
    }

    public void setSubscribes(List<Subscribe> subscribes) {
        this.subscribes = subscribes;
        notifyDataSetChanged();
    }

    public Subscribe getSubscribe(int index) {
        return subscribes.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            // Inflating against the parent without attaching applies the layout params declared in
            // the cell's XML.
            convertView = LayoutInflater.from(context).inflate(R.layout.books_matrix_grid_item, viewGroup, false);

            SubscribeMatrixViewHolder viewHolder = new SubscribeMatrixViewHolder();
            viewHolder.cover = (UrlImageView) convertView.findViewById(R.id.book_cover);
            viewHolder.title = (TextView) convertView.findViewById(R.id.book_title);
            viewHolder.author = (TextView) convertView.findViewById(R.id.book_author);
            viewHolder.tagIcon = (ImageView) convertView.findViewById(R.id.tag_icon);
            convertView.setTag(viewHolder);
        }

        Subscribe item = getSubscribe(position);
        SubscribeMatrixViewHolder viewHolder = (SubscribeMatrixViewHolder) convertView.getTag();
        // A cover is reloaded only for a new URL or an empty image, so rebinding the same book
        // leaves the loaded cover in place.
        if (!viewHolder.cover.isSameUrl(item.getSourceListCoverImage()) || viewHolder.cover.getDrawable() == null) {
            SkinManager skinManager = SkinManager.getInstance(context);
            // The big loading drawable fills the cell until the image at the book's cover URL
            // arrives.
            viewHolder.cover.setImageDrawable(skinManager.getSkinDrawable(R.drawable.loading_book_big));
            viewHolder.cover.setImageNeedBackground ( true );
            viewHolder.cover.setNeedAlphaAnimation ( true );
            viewHolder.cover.setProperty ( 2, -1, -1, 2, 0 );
            viewHolder.cover.setIconUrlWithMode(item.getSourceListCoverImage(), false);
        }
        viewHolder.title.setText(item.getTitle());
        viewHolder.author.setText(item.getBookAuthor());

        // A result of -1 hides the icon view, and any other value is shown. Both branches set
        // visibility, so a recycled cell never keeps an icon the new book lacks.
        final int tagIcon = BookTagHelper.getBookTagIcon(item.isIncomplete(), item.hasBookReduce(), item.hasBookSales(), item.isBookFreeRead(), item.hasBookShare());
        if (tagIcon != -1) {
            viewHolder.tagIcon.setVisibility(View.VISIBLE);
            viewHolder.tagIcon.setImageResource(tagIcon);
        } else {
            viewHolder.tagIcon.setVisibility(View.GONE);
        }

        return convertView;
    }
}
