/*
 * Shows one category as an icon with its name, keeping the icon square and dimmed in night mode.
 * setIconTitle stores the category, sets the name and starts loading the cover image. getData
 * returns that category to whoever handles the item.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.juvpris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.SubCenterCategory;

public class DiscoverBarItemLayout extends LinearLayout {

    private UrlImageView iconView;
    private TextView nameView;
    private String iconUrl;
    private String title;
    private SubCenterCategory linkItem;

    public DiscoverBarItemLayout(Context context) {
        super(context);
    }

    public DiscoverBarItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After normal measurement the icon is measured again as a square whose side is its
        // measured height; e.g. an icon 48 px tall becomes 48 by 48. The layout's own size is not
        // recomputed.
        int width = iconView.getMeasuredHeight();
        int wSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        iconView.measure(wSpec, wSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (UrlImageView) findViewById(R.id.icon);
        nameView = (TextView) findViewById(R.id.name);
    }

    /**
     * item must be non-null. With an empty cover URL the icon keeps whatever image and animation
     * it already had.
     */
    public void setIconTitle(SubCenterCategory item) {
        this.linkItem = item;
        this.iconUrl = item.getCoverUrl();
        this.title = item.getDisplayTitle();
        nameView.setText(title);

        if (!TextUtils.isEmpty(iconUrl)) {
            iconView.setImageNeedBackground(false);
            iconView.setProperty(2, -1, -1, 2, 0);
            float alpha = 1f;
            if (PRISActivitySetting.isNightMode(ShareTextHelper.getContext())) {
                alpha = 0.5f;
            }
            // A constant-alpha animation with fill-after holds the icon at 0.5 in night mode and
            // at 1 otherwise; clearing first replaces any earlier one.
            AlphaAnimation aa = new AlphaAnimation(alpha, alpha);
            aa.setFillAfter(true);
            iconView.clearAnimation();
            iconView.startAnimation(aa);
            iconView.setIconUrlCorpWithListener(iconUrl, null);
        }
    }

    public SubCenterCategory getData() {
        return linkItem;
    }
}
