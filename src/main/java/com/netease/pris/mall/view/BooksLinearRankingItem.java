/*
 * Shows only a title and a ranking medal icon for a 0-based position. The views are found in
 * onFinishInflate, which must run before setData. Positions 0, 1 and 2 map to the first, second
 * and third medal drawables, and every other position falls to the final branch.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.atom.data.Subscribe;

public class BooksLinearRankingItem extends RelativeLayout {
    private TextView titleView;
    private ImageView tagIcon;

    public BooksLinearRankingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.book_title);
        tagIcon = (ImageView) findViewById(R.id.tag_icon);
    }

    public void setData(Subscribe subscribe, int position) {
        titleView.setText(subscribe.getTitle());
        Drawable drawable = null;
        if(position == 0) {
            drawable = SkinManager.getInstance(getContext()).getSkinDrawable(R.drawable.bookstore_ranking_first);
        } else if (position == 1) {
            drawable = SkinManager.getInstance(getContext()).getSkinDrawable(R.drawable.bookstore_ranking_second);
        } else if (position == 2) {
            drawable = SkinManager.getInstance(getContext()).getSkinDrawable(R.drawable.bookstore_ranking_third);
        } else {
            drawable = SkinManager.getInstance(getContext()).getSkinDrawable(R.drawable.bookstore_ranking_third);
        }
        // A null drawable from the skin manager leaves the icon showing whatever it displayed
        // before.
        if(drawable != null) {
            tagIcon.setImageDrawable(drawable);
        }
    }
}
