/*
 * Binds cursor rows, each wrapped as an Article, to list rows in one of two layouts: special-topic
 * items (type 0) and regular news items (type 1). newView inflates the layout that matches the
 * row's type, caches its child views in a holder kept as the view's tag, and sizes the image views
 * to a width and height computed once in the constructor. bindView reads that tag back and fills
 * in the title, summary, read or unread colours, time, author and images. Regular items pick a
 * layout by image count: none shows the summary, one or two show only the first image, and three
 * or more show a three-image strip. onRelease drops the context, the inflater and the
 * special-topic tag span.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.view.CenteredImageSpan;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Article;

import java.util.Date;

public class NewsCursorAdapter extends RefreshCursorAdapter {

    public static final String TAG2 = SubsSourceNewsListAdapter.class.getSimpleName();

    /**
     * Number of slots in the multi-image strip; the constructor divides the screen width by it,
     * and newView uses it to bound the sizing loop over the three-element multiImages array.
     */
    private final int maxImageCount = 3;

    /**
     * Rebuilt on every bind that needs an icon before the title, then handed to setText, so no
     * span is carried over between rows.
     */
    private SpannableStringBuilder titleSpan;

    private Context context = null;

    private LayoutInflater inflater = null;

    // 文字离右边的距离
    private int rightMargin = 0;

    /**
     * Computed once in the constructor and applied in newView to the single image and to each
     * strip image, so all of them share one cell size.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Gap between strip images; it is subtracted twice in the width computation because three
     * images have two gaps between them.
     */
    private int iconMargin;

    /**
     * Icon drawn before special-topic titles; onRelease detaches its drawable's callback and
     * clears it.
     */
    private CenteredImageSpan specialTag;

    /**
     * Icon drawn before PK topic titles; its drawable is chosen once here by offline mode, so a
     * later mode change only takes effect in a newly built adapter.
     */
    private CenteredImageSpan pkTag;

    public NewsCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        specialTag = new CenteredImageSpan(context, R.drawable.tag_zhuangti);
        // Offline mode selects the black PK tag drawable; otherwise the default one is used.
        if (PRISActivitySetting.isOfflineMode(context)) {
            pkTag = new CenteredImageSpan(context, R.drawable.recommend_tag_pk_black);
        } else {
            pkTag = new CenteredImageSpan(context, R.drawable.recommend_tag_pk);
        }

        rightMargin = this.context.getResources().getDimensionPixelSize(
                R.dimen.news_format_margin_right);
        iconMargin = this.context.getResources().getDimensionPixelSize(
                R.dimen.sub_default_icon_image_multi_margin);
        int marginleftright = this.context.getResources().getDimensionPixelSize(
                R.dimen.sub_default_multi_images_leftright);
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        // Screen width minus the two outer margins and the two inner gaps, split three ways, e.g.
        // 1080px wide, 30px outer margin and 10px gap give (1080 - 60 - 20) / 3 = 333 by integer
        // division, and the height is 333 * 0.8 = 266.4, truncated to 266.
        imageWidth = (dm.widthPixels - 2 * marginleftright - 2 * iconMargin)
                / maxImageCount;
        imageHeight = (int) (imageWidth * 0.8f);
    }

    /**
     * Reads the cursor's current row; newView and bindView both call this, so the layout inflated
     * and the holder cast in bindView agree for the same row.
     */
    public int getViewType(Cursor cursor) {
        Article article = new Article(cursor);
        if (article.isSpecialTopic()) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        Article item = (Article) getItem(position);
        if (item.isSpecialTopic()) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value returned by getItemViewType, which here is 0 or 1.
        return 2;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Object object = view.getTag();
        // Views whose tag isn't one of the two holders made by newView are left untouched.
        if (object instanceof GuessLikeViewHolder
                || object instanceof SpecialTopicViewHolder) {
            Article article = new Article(cursor);
            article.onShow();
            if (getViewType(cursor) == 0) {
                // The cast holds because newView tags type 0 views with a SpecialTopicViewHolder
                // and recycling only reuses views of the same type.
                SpecialTopicViewHolder holder = (SpecialTopicViewHolder) view
                        .getTag();
                titleSpan = new SpannableStringBuilder();
                // The two leading spaces let the span replace the character at index 0 with the
                // icon while index 1 stays a visible space, so "Title" becomes [icon][space]Title.
                titleSpan.append("  " + article.getTitle());
                titleSpan.setSpan(specialTag, 0, 1,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                String[] imgs = article.getImageHrefs();
                // A null array is treated the same as an empty one, which hides the image.
                int length = imgs != null ? imgs.length : 0;

                if (length > 0) {
                    holder.image.setVisibility(View.VISIBLE);
                    // 设置默认背景图片
                    if (!holder.image.isSameUrl(imgs[0]) || holder.image.getDrawable() == null) {
                        holder.image.setShadowBitmap((Drawable) null, true);
                        holder.image.setProperty(2,
                                -1, -1,
                                2, holder.placeholderId);
                        holder.image.setIconUrl(imgs[0]);
                    }
                } else {
                    holder.image.setVisibility(View.GONE);
                }
                holder.title.setText(titleSpan);
                holder.title.setVisibility(View.VISIBLE);
                String subTitle = article.getContent();
                // A null or empty summary hides the summary view rather than leaving text from an
                // earlier row.
                if (!TextUtils.isEmpty(subTitle)) {
                    holder.content.setVisibility(View.VISIBLE);
                    holder.content.setText(article.getContent());
                } else {
                    holder.content.setVisibility(View.GONE);
                }
                // Colours are looked up from SkinManager on every bind, so the skin in effect is
                // applied to both title and summary.
                if (article.isRead()) {
                    holder.title.setTextColor(SkinManager.getInstance(this.context)
                            .getSkinColor(R.color.title_text_read_text_color));
                    holder.content
                            .setTextColor(SkinManager
                                    .getInstance(this.context)
                                    .getSkinColor(
                                            R.color.default_subitem_content_read_color));
                } else {
                    holder.title.setTextColor(SkinManager.getInstance(this.context)
                            .getSkinColor(R.color.title_text_not_read_color));
                    holder.content
                            .setTextColor(SkinManager
                                    .getInstance(this.context)
                                    .getSkinColor(
                                            R.color.default_subitem_content_unread_color));
                }
            } else {
                GuessLikeViewHolder holder = (GuessLikeViewHolder) view
                        .getTag();
                // Recycled views keep their earlier state, so the special title is hidden and the
                // normal item shown on every bind.
                holder.specialTitle.setVisibility(View.GONE);
                holder.newsNormalItem.setVisibility(View.VISIBLE);

                // PK topics get the pkTag icon in the same way as special topics; other titles are
                // set as plain text, which replaces any span left from an earlier bind.
                if(article.isPKTopic()) {
                    titleSpan = new SpannableStringBuilder();
                    titleSpan.append("  " + article.getTitle());
                    titleSpan.setSpan(pkTag, 0, 1,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.title.setText(titleSpan);
                } else {
                    holder.title.setText(article.getTitle());
                }

                if (article.isRead()) {
                    holder.title.setTextColor(SkinManager.getInstance(this.context)
                            .getSkinColor(R.color.title_text_read_text_color));
                } else {
                    holder.title.setTextColor(SkinManager.getInstance(this.context)
                            .getSkinColor(R.color.title_text_not_read_color));
                }
                if (article.getUpdateTime() > 0) {
                    // getUpdateTime is taken as milliseconds since the epoch, as Date(long)
                    // expects. Values of zero or below leave the time text empty.
                    Date d = new Date(article.getUpdateTime());
                    String timeStr = DateTimeUtils.getFriendlyDateText(this.context, d);
                    holder.time.setText(timeStr);
                } else {
                    holder.time.setText("");
                }
                // An empty or null author clears the text so a recycled row doesn't keep another
                // article's source.
                if (!TextUtils.isEmpty(article.getAuthorName())) {
                    holder.from.setText(article.getAuthorName());
                } else {
                    holder.from.setText("");
                }

                String[] imageHrefs = article.getImageHrefs();

                // Null hrefs count as zero images; each branch below sets the visibility of every
                // image view and of the summary, because recycled rows keep whatever the previous
                // row set.
                int imageCount = imageHrefs != null ? imageHrefs.length : 0;
                if (0 == imageCount) {
                    // 无图片
                    holder.multiImagesLayout.setVisibility(View.GONE);
                    holder.singleImage.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) holder.title
                            .getLayoutParams();
                    // With no image the title keeps the standard right margin from the
                    // constructor.
                    l.rightMargin = rightMargin;
                    holder.title.setLayoutParams(l);

                    // Each strip image is hidden as well as its parent layout, so a later switch
                    // to the strip starts from a known state.
                    int length = holder.multiImages.length;
                    for (int i = 0; i < length; i++) {
                        holder.multiImages[i].setVisibility(View.GONE);
                    }
                    String content = article.getContent();
                    if (!TextUtils.isEmpty(content)) {
                        holder.content.setVisibility(View.VISIBLE);
                        // The summary colour is only set in this branch, since the image branches
                        // hide the summary.
                        if (article.isRead()) {
                            holder.content
                                    .setTextColor(SkinManager
                                            .getInstance(this.context)
                                            .getSkinColor(
                                                    R.color.default_subitem_content_read_color));
                        } else {
                            holder.content
                                    .setTextColor(SkinManager
                                            .getInstance(this.context)
                                            .getSkinColor(
                                                    R.color.default_subitem_content_unread_color));
                        }
                        holder.content.setText(article.getContent());
                    } else {
                        holder.content.setVisibility(View.GONE);
                    }
                } else if (1 == imageCount || 2 == imageCount) {
                    // 一张或两张图片时只显示第一张图片
                    holder.content.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) holder.title
                            .getLayoutParams();
                    // While the single image is shown, the title's right margin is cleared.
                    l.rightMargin = 0;
                    holder.title.setLayoutParams(l);

                    holder.multiImagesLayout.setVisibility(View.GONE);
                    int length = holder.multiImages.length;
                    for (int i = 0; i < length; i++) {
                        holder.multiImages[i].setVisibility(View.GONE);
                    }
                    holder.singleImage.setVisibility(View.VISIBLE);
                    // Same reuse check as the special-topic image: the load is skipped when this
                    // URL is already shown with a drawable.
                    if (!holder.singleImage.isSameUrl(imageHrefs[0]) || holder.singleImage.getDrawable() == null) {
                        holder.singleImage.setShadowBitmap((Drawable) null, true);
                        holder.singleImage.setProperty(2,
                                -1, -1,
                                2, holder.placeholderId);
                        holder.singleImage.setIconUrlWithMode(imageHrefs[0],
                                true);
                    }
                } else if (imageCount > 2){
                    // 三张及以上图片时显示多图
                    holder.content.setVisibility(View.GONE);
                    // Only the first three hrefs are shown, e.g. 5 hrefs fill slots 0 to 2 through
                    // the bound i < length and the rest are ignored.
                    int length;
                    RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) holder.title
                            .getLayoutParams();
                    l.rightMargin = rightMargin;
                    holder.title.setLayoutParams(l);
                    
                        holder.multiImagesLayout.setVisibility(View.VISIBLE);
                        holder.singleImage.setVisibility(View.GONE);

                        length = holder.multiImages.length;
                        for (int i = 0; i < length && i < imageCount; i++) {
                            holder.multiImages[i].setVisibility(View.VISIBLE);
                            // 设置默认背景图片
                            if (!holder.multiImages[i].isSameUrl(imageHrefs[i]) || holder.multiImages[i].getDrawable() == null) {
                                holder.multiImages[i].setShadowBitmap((Drawable) null, true);
                                holder.multiImages[i].setProperty(2,
                                        -1, -1,
                                        2, holder.placeholderId);
                                holder.multiImages[i].setIconUrlWithMode(
                                        imageHrefs[i], true);
                            }
                        }
                        // Hides the slots from imageCount up to the slot count, so slots without a
                        // matching href stay hidden.
                        for (int i = imageCount; i < length; i++) {
                            holder.multiImages[i].setVisibility(View.GONE);
                        }
                    
                }
            }
        }
    }

    @Override
    public Object getItem(int position) {
        Article article = null;
        try {
            Cursor c = (Cursor) super.getItem(position);
            article = new Article(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return article;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View result = null;
        if (getViewType(cursor) == 0) {
            SpecialTopicViewHolder holder = new SpecialTopicViewHolder();
            // Inflated without attaching to the parent, since the list adds the returned view
            // itself.
            result = inflater.inflate(R.layout.special_topic_item_layout,
                    parent, false);

            holder.image = (UrlImageView) result
                    .findViewById(R.id.special_topic_item_img);
            holder.title = (TextView) result
                    .findViewById(R.id.special_topic_item_title);
            holder.content = (TextView) result
                    .findViewById(R.id.special_topic_item_content);

            result.setTag(holder);
        } else {
            GuessLikeViewHolder holder = new GuessLikeViewHolder();
            result = inflater.inflate(R.layout.guess_like_news_item, parent,
                    false);
            holder.singleImage = (UrlImageView) result.findViewById(R.id.image);

            // The single image gets the same size as a strip cell, so rows keep one image height
            // whatever the image count.
            ViewGroup.LayoutParams params = holder.singleImage.getLayoutParams();
            params.width = imageWidth;
            params.height = imageHeight;
            holder.singleImage.setLayoutParams(params);
            holder.singleImage.setImageNeedBackground(true);
            holder.singleImage.setNeedAlphaAnimation(true);

            holder.title = (TextView) result.findViewById(R.id.title);
            holder.time = (TextView) result.findViewById(R.id.time);
            holder.from = (TextView) result.findViewById(R.id.from);
            holder.timeFromLayout = result.findViewById(R.id.time_from_layout);
            holder.content = (TextView) result.findViewById(R.id.content);

            holder.newsNormalItem = (RelativeLayout) result.findViewById(R.id.news_normal_item);
            holder.multiImagesLayout = (LinearLayout) result
                    .findViewById(R.id.multi_icons);
            holder.specialTitle = (TextView) result
                    .findViewById(R.id.special_title);
            holder.newsItem = result.findViewById(R.id.news_item);

            // Slot i shows imageHrefs[i] in bindView, so the order image1, image2, image3 is the
            // display order.
            holder.multiImages[0] = (UrlImageView) result.findViewById(R.id.image1);
            holder.multiImages[1] = (UrlImageView) result.findViewById(R.id.image2);
            holder.multiImages[2] = (UrlImageView) result.findViewById(R.id.image3);

            // The bound must not exceed multiImages.length (3), and the cast below requires each
            // strip image's parent to be a LinearLayout.
            for (int i = 0; i < maxImageCount; i++) {
                LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) holder.multiImages[i]
                        .getLayoutParams();
                l.width = imageWidth;
                l.height = imageHeight;
                holder.multiImages[i].setLayoutParams(l);
                holder.multiImages[i].setImageNeedBackground(true);
                holder.multiImages[i].setNeedAlphaAnimation(true);
            }
            result.setTag(holder);
        }
        return result;
    }

    @Override
    public void onRelease() {
        inflater = null;
        context = null;
        if (specialTag != null) {
            if (specialTag.getDrawable() != null) {
                specialTag.getDrawable().setCallback(null);
            }
            specialTag = null;
        }
    }

}
