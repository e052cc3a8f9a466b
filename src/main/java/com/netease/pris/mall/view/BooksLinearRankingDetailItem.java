/*
 * Binds a book and its 0-based list position into a ranking row with a cover, title,
 * "author/category" line, summary and rank badge. Child views are found in onFinishInflate, so
 * setData must follow inflation. The badge shows position + 1, uses a distinct background for the
 * first three positions and disappears beyond rank 99.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Subscribe;

public class BooksLinearRankingDetailItem extends RelativeLayout {

    private final Context context;

    private UrlImageView coverImage;
    private TextView titleView;
    private TextView authorView;
    private TextView contentView;
    private TextView tagTitleView;

    public BooksLinearRankingDetailItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverImage = (UrlImageView) findViewById(R.id.book_cover);
        titleView = (TextView) findViewById(R.id.book_title);
        authorView = (TextView) findViewById(R.id.book_author);
        contentView = (TextView) findViewById(R.id.book_content);
        tagTitleView = (TextView) findViewById(R.id.tag_icon_title);
    }

    public void setData(Subscribe subscribe, int position) {
        // Same cover rule as the other rows: the image reloads only when the URL changes or no
        // drawable is present.
        if (!coverImage.isSameUrl(subscribe.getSourceListCoverImage()) || coverImage.getDrawable() == null) {
            coverImage.setImageDrawable(SkinManager.getInstance(context).getSkinDrawable(R.drawable.loading_book));
            coverImage.setImageNeedBackground(true);
            coverImage.setNeedAlphaAnimation(true);
            coverImage.setProperty(2, -1, -1, 2, 0);
            coverImage.setIconUrlWithMode(subscribe.getSourceListCoverImage(), false);
        }
        titleView.setText(subscribe.getTitle());
        authorView.setText(String.format("%s/%s", subscribe.getBookAuthor(), subscribe.getBookCategory()));
        contentView.setText(subscribe.getContent());
        int id = 0;
        // Positions 0 to 2, shown as ranks 1 to 3, use the highlighted ranking background, and
        // every other position uses the normal one.
        if (position == 0 || position == 1 || position == 2) {
            id = SkinManager.getInstance(context).resolveSkinId(R.drawable.bookstore_model_matrix_ranking_background);
        } else {
            id = SkinManager.getInstance(context).resolveSkinId(R.drawable.bookstore_model_matrix_ranking_background_normal);
        }
        tagTitleView.setBackgroundResource(id);
        tagTitleView.setText(String.valueOf(position + 1));
        // Position 98 shows "99" and stays visible, while position 99 would read "100" and is
        // hidden instead. Visibility is set in both branches, so a recycled row gets its badge
        // back.
        if (position > 98) {
            tagTitleView.setVisibility(View.GONE);
        } else {
            tagTitleView.setVisibility(View.VISIBLE);
        }
    }
}
