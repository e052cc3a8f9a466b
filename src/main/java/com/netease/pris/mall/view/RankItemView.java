/*
 * Shows one ranking row with a title, an optional line of names, a cover picture and a divider.
 * Callers set each part separately after inflation.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.SubCenterCategory;

public class RankItemView extends LinearLayout {
    private TextView mSalesTitleView;
    private TextView mSalesNamesView;
    
    private UrlImageView mPicView;
    
    private View mLineDivider;
    
    public RankItemView(Context context) {
        super(context);
    }
    
    public RankItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSalesTitleView = (TextView) findViewById(R.id.sale_title);
        mSalesNamesView = (TextView) findViewById(R.id.sale_names);
        
        mPicView = (UrlImageView) findViewById(R.id.sale_pic);
        
        mLineDivider = findViewById(R.id.divider_line);
    }
    
    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setDividerLineVisible(int visible){
        mLineDivider.setVisibility(visible);
    }
    
    public void setTitle(String title) {
        mSalesTitleView.setText(title);
    }
    
    
    /**
     * A null or empty value hides the names line but still sets its text, so an empty value also
     * clears whatever the row showed before.
     */
    public void setSalesName(String title) {
        if (TextUtils.isEmpty(title)) {
            mSalesNamesView.setVisibility(View.GONE);
        } else {
            mSalesNamesView.setVisibility(View.VISIBLE);
        }
        mSalesNamesView.setText(title);
    }
    
    /**
     * Each call sets the image options again and starts loading the category's cover URL, without
     * first checking whether that URL is already shown.
     */
    public void setIconUrl(SubCenterCategory category) {
        mPicView.setImageNeedBackground(true);
        mPicView.setProperty(2, -1, -1, 2, 0);
        mPicView.setIconUrlWithMode(category.getCoverUrl(), false);
    }
    
}
