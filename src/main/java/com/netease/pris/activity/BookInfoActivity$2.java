/*
 * Recycler adapter for the related-books list: each AtomEntry is bound to a row with its cover
 * thumbnail, an optional tag badge, title and author, plus a click handler that carries the entry
 * and its view holder.
 */
package com.netease.pris.activity;

import android.widget.ImageView;

import com.netease.b.subscribe.BookTagHelper;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.library.util.ImageLoader;
import com.netease.library.ui.base.adapter.BaseRecyclerAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.pris.atom.AtomEntry;

import java.util.List;

class BookInfoActivity$2 extends BaseRecyclerAdapter<AtomEntry, BaseViewHolder> {
    final BookInfoActivity activity;

    BookInfoActivity$2(BookInfoActivity activity, int layoutResId, List data) {
        super(layoutResId, data);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, AtomEntry item) {
        ImageView cover = (ImageView) viewHolder.getView(R.id.info_like_icon);
        ImageLoader.loadWithPlaceholder(this.context, cover, item.getCoverThumbnail());
        // BookTagHelper picks one badge from the entry's flags; -1 means no badge.
        int tagIcon = BookTagHelper.getBookTagIcon(item.isBookModeZero(), item.hasBookEnd(), item.isBookLimited(), item.hasFreeRead(), item.hasBookState());
        // Visibility is set on every bind, so a recycled row that showed a badge hides it when the
        // new entry has none.
        viewHolder.setVisible(R.id.info_like_tag, tagIcon != -1);
        if (tagIcon != -1) {
            // The drawable comes through SkinManager so the badge follows the current skin.
            viewHolder.setImageDrawable(R.id.info_like_tag, SkinManager.getInstance(this.context).getSkinDrawable(tagIcon));
        }
        viewHolder.setText(R.id.tv_title, item.getTitleText());
        viewHolder.setText(R.id.tv_author, item.getAuthorName());
        viewHolder.getItemView().setOnClickListener(new BookInfoActivity$2$1(this, item, viewHolder));
    }
}
