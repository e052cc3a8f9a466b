/*
 * Recycler adapter for reward fan avatars: anonymous fans get a placeholder image chosen by
 * offline mode, others their avatar URL, and every row opens the same fans page when clicked.
 */
package com.netease.pris.activity;

import android.widget.ImageView;

import com.netease.juvpris.R;
import com.netease.library.util.ImageLoader;
import com.netease.library.service.model.FansMember;
import com.netease.library.ui.base.adapter.BaseRecyclerAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;

import java.util.List;

class BookInfoActivity$24 extends BaseRecyclerAdapter<FansMember, BaseViewHolder> {
    final BookInfoActivity activity;

    BookInfoActivity$24(BookInfoActivity activity, int layoutResId, List data) {
        super(layoutResId, data);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, FansMember item) {
        ImageView avatar = (ImageView) viewHolder.getView(R.id.iv_cover);
        if (item.isAnonymous()) {
            // The black placeholder is used in offline mode, the regular one otherwise.
            ImageLoader.loadResource(this.context, avatar, PRISActivitySetting.isOfflineMode(this.context) ? R.drawable.bg_avatar_nobody_black : R.drawable.bg_avatar_nobody);
        } else {
            ImageLoader.loadAvatar(this.context, avatar, item.getImageUrl());
        }
        // The listener holds no per-item data, so every row opens the same page for the current
        // book.
        viewHolder.getItemView().setOnClickListener(new BookInfoActivity$24$1(this));
    }
}
