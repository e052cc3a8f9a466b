/*
 * Shows a module as a single wide banner image whose height is 0.3 of the usable screen width. A
 * tap on the item sends the module's sub-category to itemClickListener.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.image.DeviceUtils;

public class BookStoreSpecialWideCoverView extends CenterModuleItemLayout implements View.OnClickListener {

    private CenterModule module;

    private UrlImageView specialCover;

    public BookStoreSpecialWideCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookStoreSpecialWideCoverView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        specialCover = (UrlImageView) findViewById(R.id.special_cover);

        // Example: a 1080px screen with no padding gives (int)(1080 × 0.3) = 324px. The height is
        // set on the existing params before the first layout pass.
        int size = DeviceUtils.getScreenWidth(getContext()) - getPaddingLeft() - getPaddingRight();
        int coverHeight = (int) (size * 0.3f);
        ((LinearLayout.LayoutParams) specialCover.getLayoutParams()).height = coverHeight;
        setOnClickListener(this);
    }

    @Override
    public void bindItem(@NonNull CenterModule centerModule, int position_centermodule) {
        SubCenterCategory category = centerModule.getSubCenterCategory();
        if (category == null) {
            return;
        }
        // Assigned only when a category exists, which is why onClick also checks module for null.
        this.module = centerModule;

        // cover
        String url = category.getCoverUrl();
        // An empty URL starts no load and leaves the banner view unchanged.
        if (!TextUtils.isEmpty(url)) {
            specialCover.setImageDrawable(SkinManager.getInstance(ShareTextHelper.getContext()).getSkinDrawable(R.drawable.loading_banner));
            specialCover.setProperty(2, -1, -1, 2, 0);
            specialCover.setIconUrlWithMode(url, false);
        }
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null && module != null) {
            // Sends the sub-category of the last module bound with a category.
            itemClickListener.onItemChanged(module.getSubCenterCategory());
        }
    }
}
