/*
 * Binds one book from a Subscribe into an inflated list row that shows a cover, a title, an
 * "author/category" line, a summary and an optional tag icon. onFinishInflate looks up the child
 * views and resizes the cover wrapper, so the layout must contain these ids and setData may only
 * run after inflation has finished. setData can be called again and again on the same recycled
 * row. It reloads the cover only when needed and resets every other field on each call.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.b.subscribe.BookTagHelper;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Subscribe;

public class BooksLinearItem extends RelativeLayout{
    /**
     * Kept from the constructor so setData can look up skin drawables.
     */
    private Context context;
    
    private UrlImageView coverImage;
    private TextView titleView;
    private TextView authorView;
    private TextView contentView;
    private ImageView tagIcon;
    
    private RelativeLayout wrapView;
    
    public BooksLinearItem(Context context, AttributeSet attrs) {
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
        tagIcon = (ImageView) findViewById(R.id.tag_icon);
        wrapView = (RelativeLayout) findViewById(R.id.wrap_view);
        
        // The helper returns a two-element array read as {width, height}. Writing it into the
        // wrapper's existing params and setting them back makes the next layout pass use that
        // size.
        int[] bookCoverSize = BookTagHelper.getBookCoverSize(getContext());
        ViewGroup.LayoutParams bookCoverSizeLayoutParams = wrapView.getLayoutParams();
        bookCoverSizeLayoutParams.width = bookCoverSize[0];
        bookCoverSizeLayoutParams.height = bookCoverSize[1];
        wrapView.setLayoutParams(bookCoverSizeLayoutParams);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    public void setData(Subscribe subscribe) {
        // The placeholder and a new load start only when the URL differs from the one already
        // loaded or no drawable is present. Rebinding the same book therefore keeps its loaded
        // cover instead of dropping back to the loading image.
        if(!coverImage.isSameUrl(subscribe.getSourceListCoverImage()) || coverImage.getDrawable() == null) {
            coverImage.setImageDrawable(SkinManager.getInstance(context).getSkinDrawable(R.drawable.loading_book));
            coverImage.setImageNeedBackground(true);
            coverImage.setNeedAlphaAnimation(true);
            coverImage.setProperty(2, -1, -1, 2, 0);
            coverImage.setIconUrlWithMode(subscribe.getSourceListCoverImage(), false);
        }
        titleView.setText(subscribe.getTitle());
        // For author "A" and category "B" this shows "A/B"; String.format writes a null argument
        // as "null".
        authorView.setText(String.format("%s/%s", subscribe.getBookAuthor(), subscribe.getBookCategory()));
        contentView.setText(subscribe.getContent());

        // The helper picks one icon from the five status flags, or returns -1 when none applies.
        int ti = BookTagHelper.getBookTagIcon(subscribe.isIncomplete(), subscribe.hasBookReduce(), subscribe.hasBookSales(),
                subscribe.isBookFreeRead(), subscribe.hasBookShare());
        // Hiding the icon for -1 keeps a recycled row from still showing the previous book's tag.
        if (ti != -1) {
            tagIcon.setVisibility(View.VISIBLE);
            tagIcon.setImageResource(ti);
        } else {
            tagIcon.setVisibility(View.GONE);
        }
        
    }

}
