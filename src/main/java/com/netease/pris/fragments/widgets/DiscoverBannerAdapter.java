/*
 * Adapts a list of subscription-center categories to banner item views for DiscoverBannerView.
 * Each row shows the category cover, requested at the screen width divided by the web scale, plus
 * a promotion label shown only for categories that carry an ad. Rows reuse a BannerViewHolder
 * stored as the view tag. The image is reloaded only when its URL changes or the view has no
 * drawable.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.ad.document.AdItem;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.template.ArticleTemplate;
import com.netease.pris.template.ImageUrls;

import java.util.ArrayList;
import java.util.List;

public class DiscoverBannerAdapter extends BaseAdapter {
    /**
     * The adapter's own copy of the categories; setCategories replaces its contents rather than
     * keeping the caller's list.
     */
    private List<SubCenterCategory> categories = new ArrayList<SubCenterCategory>();
    private LayoutInflater inflater;
    final DiscoverBannerView owner;
    private int bannerWidth;

    public DiscoverBannerAdapter(DiscoverBannerView view, Context context) {
        owner = view;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Pixel width for cover requests: screen width divided by the template's web scale, for
        // example 1080 px at a scale of 1.5 gives 720.
        bannerWidth = (int) (DeviceUtils.getScreenSize(context)[0] / ArticleTemplate
                .getWebScale());
    }

    public void setCategories(List<SubCenterCategory> cs) {
        // A null list is ignored and keeps the current banners, while an empty list clears them.
        if (cs != null) {
            categories.clear();
            categories.addAll(cs);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return categories.size();
    }
    
    public SubCenterCategory getCategory(int position) {
        // Out-of-range positions return null, which getView treats as a row with nothing to bind.
        return (position > -1 && position < categories.size()) ?
                categories.get(position) : null;
    }
    
    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is created once per inflated row and found again through the tag when the row
        // is reused.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.discover_fragment_banner_item_layout, parent,
                    false);
            BannerViewHolder holder = new BannerViewHolder();
            holder.image = (UrlImageView) convertView
                    .findViewById(R.id.item_image);
            holder.promotionLabel = (TextView) convertView
                    .findViewById(R.id.tuiguang);
            convertView.setTag(holder);
        }
        BannerViewHolder vh = (BannerViewHolder) convertView.getTag();
        SubCenterCategory category = getCategory(position);
        if (category != null) {

            // Ad categories show the ad's subtitle, or the default ad text when the ad is missing
            // or its subtitle is empty; other categories hide the label.
            if (category.hasAdItem()) {
                vh.promotionLabel.setVisibility(View.VISIBLE);
                AdItem ad = category.getAdItem();
                if (ad != null && !TextUtils.isEmpty(ad.getSubTitle())) {
                    vh.promotionLabel.setText(ad.getSubTitle());
                } else {
                    vh.promotionLabel.setText(owner.context.getResources()
                            .getString(R.string.bookstore_info_ad_text));
                }
            } else {
                vh.promotionLabel.setVisibility(View.GONE);
            }

            // The cover URL is adapted to bannerWidth through ImageUrls.cutText.
            String url = ImageUrls.cutText(
                    category.getCoverUrl(), bannerWidth, -1);
            // Reloads only for a new URL or an empty image, so rebinding the same row does not
            // flash the placeholder again. Otherwise the skinned loading banner is shown until the
            // remote image arrives.
            if (!vh.image.isSameUrl(url) || vh.image.getDrawable() == null) {
                vh.image.setImageDrawable(SkinManager.getInstance(owner.context).getSkinDrawable(R.drawable.loading_banner));
                vh.image.setImageNeedBackground(true);
                vh.image.setNeedAlphaAnimation(true);
                vh.image.setProperty(2, -1, -1, 2, 0);
                vh.image.setIconUrlWithMode(url, false);
            }
        }
        return convertView;
    }
}
