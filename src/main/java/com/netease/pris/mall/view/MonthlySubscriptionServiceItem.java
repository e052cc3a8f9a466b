/*
 * Shows a monthly subscription package as a card with a cover, title, book and subscriber counts,
 * a struck-through original value, the current price and discount text. onFinishInflate finds the
 * views and sizes the cover wrapper to BookTagHelper's cover size, after which setData fills the
 * views from a SubCenterCategory.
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
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.image.DensityUtil;

public class MonthlySubscriptionServiceItem extends RelativeLayout{
    private UrlImageView mIconView;
    private TextView mTitleView;
    private TextView mCountView;
    private TextView mSubscriberCountView;
    private TextView mOriginalPriceView;
    private TextView mNowPriceView;
    private TextView mDiscountView;
    private Context mContext;
    private RelativeLayout mWrapView;
    
    public MonthlySubscriptionServiceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIconView = (UrlImageView)findViewById(R.id.book_cover);
        mTitleView = (TextView)findViewById(R.id.monthly_title);
        mCountView = (TextView)findViewById(R.id.book_count);
        mSubscriberCountView = (TextView)findViewById(R.id.book_subscriber_count);
        mOriginalPriceView = (TextView)findViewById(R.id.book_original_price);
        mNowPriceView = (TextView)findViewById(R.id.book_now_price);
        mDiscountView = (TextView)findViewById(R.id.book_discount);
        // setFlags replaces all existing paint flags with strike-through plus anti-aliasing, so
        // the original price is drawn crossed out and smooth.
        mOriginalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mWrapView = (RelativeLayout)findViewById(R.id.wrap_view);
        
        // size[0] is used as the width and size[1] as the height; the changed params are set back
        // on the view so the next layout pass uses them.
        int[] size = BookTagHelper.getBookCoverSize(getContext());
        ViewGroup.LayoutParams lp = mWrapView.getLayoutParams();
        lp.width = size[0];
        lp.height = size[1];
        mWrapView.setLayoutParams(lp);
    }
    
    public void setData(SubCenterCategory data) {
        // The cover is reset and reloaded only when the URL changed or no drawable is shown, so
        // rebinding the same package keeps its loaded image. The loading placeholder shows until
        // UrlImageView replaces it.
        if (!mIconView.isSameUrl(data.getCoverUrl()) || mIconView.getDrawable() == null) {
            mIconView.setImageDrawable(SkinManager.getInstance(mContext).getSkinDrawable(R.drawable.loading_book));
            mIconView.setImageNeedBackground(true);
            mIconView.setNeedAlphaAnimation(true);
            mIconView.setProperty(2, -1, -1, 2, 0);
            mIconView.setIconUrlWithMode(data.getCoverUrl(), false);
        }
        
        mTitleView.setText(data.getDisplayTitle());
        // Both counts go through DensityUtil.formatCount before they are put into their string
        // resources, while the total value and price are passed as given.
        mCountView.setText(getContext().getResources().getString(R.string.monthly_book_count, DensityUtil.formatCount(data.getCount())));
        mSubscriberCountView.setText(getContext().getResources().getString(R.string.monthly_subscriber_count, DensityUtil.formatCount(data.getSubscribed())));
        mOriginalPriceView.setText(getContext().getResources().getString(R.string.monthly_books_values, data.getTotalValue()));
        mNowPriceView.setText(getContext().getResources().getString(R.string.monthly_now_price, data.getPrice()));
        mDiscountView.setText(data.getDiscount());
    }
}
