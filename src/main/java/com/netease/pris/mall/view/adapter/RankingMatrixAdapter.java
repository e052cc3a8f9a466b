/*
 * Shows ranked books in a grid, one cell per Subscribe, with cover, title, author and a rank
 * badge. The adapter keeps its own list, filled by copying from the constructor argument and from
 * setSubscribes. Each cell caches its views in a RankingMatrixViewHolder stored as the view's tag.
 */
package com.netease.pris.mall.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class RankingMatrixAdapter extends BaseAdapter {
    /**
     * The adapter's own copy of the books. The list object is final and only its contents change,
     * so callers' lists are never shared.
     */
    private final List<Subscribe> subscribes = new ArrayList<Subscribe>();

    private final Context context;

    @Override
    public Object getItem(int position) {
        return getSubscribe(position);
    }

    public RankingMatrixAdapter(Context context, List<Subscribe> subscribes) {
        this.context = context;
        // Copies the caller's list rather than keeping it; the argument must not be null, since
        // addAll on null throws.
        this.subscribes.addAll(subscribes);
    }

    @Override
    public int getCount() {
        return subscribes != null ? subscribes.size() : 0;
    }

    public void setSubscribes(List<Subscribe> subscribes) {
        if (this.subscribes != null) {
            // Replaces the contents in place and notifies, so the grid redraws with the new books.
            this.subscribes.clear();
            this.subscribes.addAll(subscribes);
            notifyDataSetChanged();
        }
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
        // Views are inflated and their children looked up only for a new cell; recycled cells
        // reuse the holder kept in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.books_ranking_matrix_grid_item, viewGroup, false);

            RankingMatrixViewHolder viewHolder = new RankingMatrixViewHolder();
            viewHolder.cover = (UrlImageView) convertView.findViewById(R.id.book_cover);
            viewHolder.title = (TextView) convertView.findViewById(R.id.book_title);
            viewHolder.author = (TextView) convertView.findViewById(R.id.book_author);
            viewHolder.rankIcon = (ImageView) convertView.findViewById(R.id.tag_icon);
            convertView.setTag(viewHolder);
        }

        Subscribe item = getSubscribe(position);
        RankingMatrixViewHolder viewHolder = (RankingMatrixViewHolder) convertView.getTag();
        // The cover is reset and reloaded only when the URL differs from the one the view already
        // has or no drawable is set. A recycled cell showing the same book therefore keeps its
        // cover instead of flashing the placeholder.
        if (!viewHolder.cover.isSameUrl(item.getSourceListCoverImage()) || viewHolder.cover.getDrawable() == null) {
            SkinManager skinManager = SkinManager.getInstance(context);
            viewHolder.cover.setImageDrawable(skinManager.getSkinDrawable(R.drawable.loading_book_big));
            viewHolder.cover.setImageNeedBackground(true);
            viewHolder.cover.setNeedAlphaAnimation(true);
            viewHolder.cover.setProperty(2, -1, -1, 2, 0);
            viewHolder.cover.setIconUrlWithMode(item.getSourceListCoverImage(), false);
        }
        viewHolder.title.setText(item.getTitle());
        viewHolder.author.setText(item.getBookAuthor());

        Drawable rankIcon = null;
        // Positions 0, 1 and 2 get the first, second and third badge, and every later position
        // also gets the third badge.
        if (position == 0) {
            rankIcon = SkinManager.getInstance(context).getSkinDrawable(R.drawable.bookstore_matrix_ranking_first);
        } else if (position == 1) {
            rankIcon = SkinManager.getInstance(context).getSkinDrawable(R.drawable.bookstore_matrix_ranking_second);
        } else if (position == 2) {
            rankIcon = SkinManager.getInstance(context).getSkinDrawable(R.drawable.bookstore_matrix_ranking_third);
        } else {
            rankIcon = SkinManager.getInstance(context).getSkinDrawable(R.drawable.bookstore_matrix_ranking_third);
        }
        // The badge is replaced only when the skin manager returns a drawable; otherwise the cell
        // keeps its previous badge.
        if (rankIcon != null) {
            viewHolder.rankIcon.setImageDrawable(rankIcon);
        }

        return convertView;
    }
}
