/*
 * Binds a discounted book into a list row with a cover, title, "author/category" line, summary,
 * current price and struck-through original price. onFinishInflate finds the views, strikes the
 * original-price text and sizes the cover wrapper, so setData must come after inflation. setData
 * fills the text fields and then hands off to updatePrices. updatePrices picks one of two price
 * pairs from the Subscribe and turns them into the two price strings.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.b.subscribe.BookTagHelper;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Subscribe;

import java.util.Locale;

public class BooksLinearSaleItem extends RelativeLayout{
    private Context context;
    
    private UrlImageView coverImage;
    private TextView titleView;
    private TextView authorView;
    private TextView contentView;
    private TextView priceView;
    private TextView originalPriceView;
    
    private RelativeLayout wrapView;
    
    public BooksLinearSaleItem(Context context, AttributeSet attrs) {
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
        priceView = (TextView) findViewById(R.id.book_price);
        originalPriceView = (TextView) findViewById(R.id.original_book_price);
        // setFlags replaces the paint's whole flag set, leaving only strike-through and
        // anti-aliasing.
        originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        wrapView = (RelativeLayout) findViewById(R.id.wrap_view);
        
        // The cover wrapper is sized from the helper's {width, height} pair, as in the other cover
        // rows.
        int[] bookCoverSize = BookTagHelper.getBookCoverSize(getContext());
        ViewGroup.LayoutParams bookCoverSizeLayoutParams = wrapView.getLayoutParams();
        bookCoverSizeLayoutParams.width = bookCoverSize[0];
        bookCoverSizeLayoutParams.height = bookCoverSize[1];
        wrapView.setLayoutParams(bookCoverSizeLayoutParams);
    }
    
    public void setData(Subscribe subscribe) {
        // The cover reloads only when the URL changes or no drawable is loaded yet.
        if(!coverImage.isSameUrl(subscribe.getSourceListCoverImage()) || coverImage.getDrawable() == null) {
            coverImage.setImageDrawable(SkinManager.getInstance(context).getSkinDrawable(R.drawable.loading_book));
            coverImage.setImageNeedBackground(true);
            coverImage.setNeedAlphaAnimation(true);
            coverImage.setProperty(2, -1, -1, 2, 0);
            coverImage.setIconUrlWithMode(subscribe.getSourceListCoverImage(), false);
        }
        titleView.setText(subscribe.getTitle());
        authorView.setText(String.format("%s/%s", subscribe.getBookAuthor(), subscribe.getBookCategory()));
        contentView.setText(subscribe.getContent());
        updatePrices(subscribe);
    }
    
    /**
     * Chooses the displayed prices in three steps: pick the price pair, decide which prices count
     * as free, then format them according to the pair and the sale flag. Only exactly 0 counts as
     * free; a negative price is neither free nor replaced.
     */
    private void updatePrices(Subscribe subscribe) {
        String priceStr = null;
        String originalPriceStr = null;

        int oldPrice = subscribe.getBookWPrice();
        int newPrice = subscribe.getBookNWPrice();

        boolean oldPriceFree = true; // 老价格是不是免费
        boolean newPriceFree = true; // 新价格是不是免费
        boolean priceStiked = false;

        // The W pair is kept whenever either of its values is positive. For example, W prices 30
        // and 0 keep that pair with priceStiked true, while 0 and -1 fall back to the plain pair.
        if (oldPrice <= 0 && newPrice <= 0) {
            // 两个价格都不大于0,改用 getBookPrice/getBookNPrice 的价格
            priceStiked = false;
            oldPrice = subscribe.getBookPrice();
            newPrice = subscribe.getBookNPrice();
        } else {
            // 使用新价格
            priceStiked = true;
        }

        if (oldPrice == 0 && newPrice == 0) {
            oldPriceFree = true;
            newPriceFree = true;
        } else {
            // 检查是否是免费
            if (oldPrice == 0)
                oldPriceFree = true;
            else {
                oldPriceFree = false;
            }
            if (newPrice == 0)
                newPriceFree = true;
            else {
                newPriceFree = false;
            }
        }
        // 价格显示
        if (priceStiked) {
            // The free flags are not consulted in this branch. With a sale, W prices 30 and 20
            // show "30" in the thousand-word string as the original and "20" in the free-price
            // string as the current price. Without a sale, both strings use the old price 30.
            if (subscribe.hasBookSales()) {
                originalPriceStr = BookTagHelper.getFormattedString(R.string.bookstore_info_book_thousand_word, String.format(Locale.getDefault(), "%d", oldPrice));
                priceStr = BookTagHelper.getFormattedString(R.string.bookstore_info_book_free_price, String.format(Locale.getDefault(), "%d", newPrice));
            } else {
                originalPriceStr = BookTagHelper.getFormattedString(R.string.bookstore_info_book_thousand_word, String.format(Locale.getDefault(), "%d", oldPrice));
                priceStr = BookTagHelper.getFormattedString(R.string.bookstore_info_book_free_price, String.format(Locale.getDefault(), "%d", oldPrice));
            }
        } else {
            // With a sale, each side shows the free string when its own price is 0. For example,
            // price 100 and sale price 0 show 100 struck through and the free string as the
            // current price.
            if (subscribe.hasBookSales()) {
                String oldPriceText = BookTagHelper.getFormattedString(R.string.bookstore_info_book_free_price, String.format(Locale.getDefault(), "%d", oldPrice));
                String newPriceText = BookTagHelper.getFormattedString(R.string.bookstore_info_book_free_price, String.format(Locale.getDefault(), "%d", newPrice));
                originalPriceStr = oldPriceFree ? BookTagHelper.getAppString(R.string.bookstore_info_book_free_str) : oldPriceText;
                priceStr = newPriceFree ? BookTagHelper.getAppString(R.string.bookstore_info_book_free_str) : newPriceText;
            } else {
                // Without a sale, both sides show the old price, and they become the free string
                // only when old and new are both 0. Old 0 with new 50 still shows a formatted 0
                // twice.
                originalPriceStr = BookTagHelper.getFormattedString(R.string.bookstore_info_book_free_price, String.format(Locale.getDefault(), "%d", oldPrice));
                priceStr = BookTagHelper.getFormattedString(R.string.bookstore_info_book_free_price, String.format(Locale.getDefault(), "%d", oldPrice));
                if (oldPriceFree && newPriceFree) {
                    originalPriceStr = BookTagHelper.getAppString(R.string.bookstore_info_book_free_str);
                    priceStr = BookTagHelper.getAppString(R.string.bookstore_info_book_free_str);
                }
            }
        }

        priceView.setText(priceStr);
        originalPriceView.setText(originalPriceStr);
        // Reapplied after setText, again replacing all paint flags with strike-through plus
        // anti-aliasing.
        originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

}
