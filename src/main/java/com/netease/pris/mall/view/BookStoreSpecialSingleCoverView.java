/*
 * Shows a special-topic module as a title, a times line, an optional description and one banner
 * cover. The cover height is derived from the screen width in onFinishInflate. bindItem fills
 * everything from the module's sub-category, and a tap anywhere on the item sends that
 * sub-category to itemClickListener.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.image.DeviceUtils;

public class BookStoreSpecialSingleCoverView extends CenterModuleItemLayout implements View.OnClickListener {

    private CenterModule module;

    private TextView specialTitle;
    private TextView specialTimes;
    private TextView specialDesc;
    private UrlImageView specialCover;

    public BookStoreSpecialSingleCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookStoreSpecialSingleCoverView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        specialTitle = (TextView) findViewById(R.id.special_title);
        specialTimes = (TextView) findViewById(R.id.special_times);
        specialDesc = (TextView) findViewById(R.id.special_desc);
        specialCover = (UrlImageView) findViewById(R.id.special_cover);

        // Usable width is the screen width minus this view's horizontal padding.
        int size = DeviceUtils.getScreenWidth(getContext()) - getPaddingLeft() - getPaddingRight();
        // Example: a 1080px screen with no padding gives (int)(1080 × 0.335) = 361px.
        int coverHeight = (int) (size * 0.335F);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) specialCover.getLayoutParams();
        layoutParams.height = coverHeight;
        // The whole item is the only tap target. The cover has no listener of its own.
        setOnClickListener(this);
    }

    @Override
    public void bindItem(@NonNull CenterModule centerModule, int position_centermodule) {
        SubCenterCategory category = centerModule.getSubCenterCategory();
        if (category == null) {
            return;
        }
        // Assigned only after a category is found, so module stays null until a binding succeeds.
        this.module = centerModule;

        // title
        specialTitle.setText(category.getDisplayTitle());

        // time
        String times = category.getTimes();
        specialTimes.setText(times);

        String desp = category.getDesc();
        if (TextUtils.isEmpty(desp)) {
            specialDesc.setVisibility(View.GONE);
        } else {
            specialDesc.setVisibility(View.VISIBLE);
            specialDesc.setText(desp);
        }

        // cover
        String url = category.getCoverUrl();
        // With an empty URL, no load starts and the cover view is left as it was.
        if (!TextUtils.isEmpty(url)) {
            // The loading_banner placeholder shows until the cover image arrives.
            specialCover.setImageDrawable(SkinManager.getInstance(ShareTextHelper.getContext()).getSkinDrawable(R.drawable.loading_banner));
            specialCover.setProperty(2, -1, -1, 2, 0);
            specialCover.setIconUrlWithMode(url, false);
        }
    }

    @Override
    public void onClick(View v) {
        // The module check keeps taps inert before the first binding that had a category.
        if (itemClickListener != null && module != null) {
            itemClickListener.onItemChanged(module.getSubCenterCategory());
        }
    }
}
