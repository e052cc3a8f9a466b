/*
 * Binds only text from a Subscribe into a row: a title, an "author/category" line and the summary.
 * The three TextViews are looked up in onFinishInflate, so setData must run after inflation or the
 * fields are still null.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.atom.data.Subscribe;

public class BooksLinearSimpleItem extends RelativeLayout{
    private TextView titleView;
    private TextView authorView;
    private TextView contentView;
    
    public BooksLinearSimpleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.book_title);
        authorView = (TextView) findViewById(R.id.book_author);
        contentView = (TextView) findViewById(R.id.book_content);
    }
    
    public void setData(Subscribe subscribe) {
        titleView.setText(subscribe.getTitle());
        // For author "A" and category "B" this reads "A/B"; a null value prints as "null".
        authorView.setText(String.format("%s/%s", subscribe.getBookAuthor(), subscribe.getBookCategory()));
        contentView.setText(subscribe.getContent());
    }

}
