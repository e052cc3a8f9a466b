/*
 * Shows a special-topic module as a title, a times line, an optional description and a row of book
 * covers. onFinishInflate sizes the cover row so that three covers fit across the screen, and it
 * makes the whole item tappable. bindItem fills the text from the module's sub-category and
 * assigns books to the children of cover_list in order. A tap on the item sends the sub-category.
 * A tap on a cover that has a thumbnail URL sends that cover's Subscribe instead.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.DeviceUtils;

import java.util.List;

public class BookStoreSpecialMultiCoverView extends CenterModuleItemLayout implements View.OnClickListener {

    private CenterModule module;

    private TextView specialTitle;
    private TextView specialTimes;
    private TextView specialDesc;
    private LinearLayout coverList;

    public BookStoreSpecialMultiCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookStoreSpecialMultiCoverView(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        specialTitle = (TextView) findViewById(R.id.special_title);
        specialTimes = (TextView) findViewById(R.id.special_times);
        specialDesc = (TextView) findViewById(R.id.special_desc);
        coverList = (LinearLayout) findViewById(R.id.cover_list);

        // Usable width is the screen width minus this view's horizontal padding and minus 21dp on
        // each side.
        int size = DeviceUtils.getScreenWidth(getContext()) - getPaddingLeft() - getPaddingRight() - DensityUtil.dip2px(getContext(), 21.0F) * 2;
        // Worked example: a 1080px screen, zero padding and density 3 give 21dp = 63px, size =
        // 1080 - 126 = 954 and coverwidth = 318. The height is then (int)(1.41 × 318) = 448.
        int coverwidth = size / 3;
        int coverHeight = (int) (1.41f * coverwidth);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) coverList.getLayoutParams();
        // Only the row height is set. Because this happens before the first layout pass, the row
        // measures at that height.
        layoutParams.height = coverHeight;
        // Tapping the item outside a cover reaches onClick and sends the sub-category.
        setOnClickListener(this);
    }

    @Override
    public void bindItem(@NonNull CenterModule centerModule, int position) {
        // Stored before the category check, so onClick always refers to the most recently bound
        // module.
        this.module = centerModule;

        SubCenterCategory category = centerModule.getSubCenterCategory();
        // Without a sub-category, it returns early and the text and covers from the previous
        // binding stay.
        if (category == null) {
            return;
        }

        // The tag exposes the bound sub-category to code that reads this view's tag.
        setTag(centerModule.getSubCenterCategory());

        // title
        specialTitle.setText(category.getDisplayTitle());

        // time
        String times = category.getTimes();
        specialTimes.setText(times);

        String desp = category.getDesc();
        // An empty description collapses its view, so no blank gap appears.
        if (TextUtils.isEmpty(desp)) {
            specialDesc.setVisibility(View.GONE);
        } else {
            specialDesc.setVisibility(View.VISIBLE);
            specialDesc.setText(desp);
        }

        // book list
        List<Subscribe> subscribes = centerModule.getBooks();
        // Every child of cover_list must be a UrlImageView. Covers beyond the last book are hidden.
        for (int i = 0; i < coverList.getChildCount(); ++i) {
            UrlImageView cover = (UrlImageView) coverList.getChildAt(i);
            if (i >= subscribes.size()) {
                // INVISIBLE rather than GONE keeps the slot's space, so the remaining covers keep
                // their position and size. For example, 2 books with 3 children hide only the
                // third.
                cover.setVisibility(View.INVISIBLE);
                continue;
            }
            cover.setVisibility(View.VISIBLE);
            // This default routes a tap to onClick, which sends the category. It is replaced below
            // when the book has a thumbnail URL.
            cover.setOnClickListener(this);

            Subscribe subscribe = subscribes.get(i);
            // The tag is how the per-cover listener recovers which book was tapped.
            cover.setTag(subscribe);

            String url = subscribe.getLink_ConverThumbnail();
            if (!TextUtils.isEmpty(url)) {
                // The loading_book placeholder shows until the thumbnail arrives.
                cover.setImageDrawable(SkinManager.getInstance(ShareTextHelper.getContext()).getSkinDrawable(R.drawable.loading_book));
                cover.setProperty(2, -1, -1, 2, 0);
                cover.setImageNeedBackground(true);
                cover.setIconUrlWithMode(url, false);
                // This replaces the listener set above, so a cover with a thumbnail sends its own
                // Subscribe rather than the category.
                cover.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Subscribe sub = (Subscribe) v.getTag();
                        if (itemClickListener != null) {
                            itemClickListener.onItemChanged(sub);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemChanged(module.getSubCenterCategory());
        }
    }
}
