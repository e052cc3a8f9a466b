/*
 * Turns a cursor of articles into a news feed with two row kinds, special-topic rows and headline
 * rows, chosen by Article.isSpecialTopic. newView inflates the layout for the cursor's current
 * kind and stores a SpecialTopicHolder or HeadlineNewsHolder in the view's tag. bindView rebuilds
 * an Article from the cursor and fills that holder. A headline row becomes an ad card, a text-only
 * item, a single side image or a three-image strip, depending on ad validity and image count.
 * Image sizes are computed once from the screen width in the constructor and shared by newView and
 * bindView.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.a.AdProvider;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.view.CenteredImageSpan;
import com.netease.pris.activity.view.HeadlineSubBannerImage;
import com.netease.pris.activity.view.InformationFlowAdView;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Article.ArticleType;

import java.util.Date;

public class NewsListAdapter extends RefreshCursorAdapter {
    public static final String TAG3 = SubsSourceNewsListAdapter.class.getSimpleName();

    private Context context = null;

    /**
     * Rebuilt for every title that gets a tag icon, then handed to setText.
     */
    private SpannableStringBuilder spannable;

    /**
     * Taken from the context's system service in the constructor. newView inflates both row kinds
     * with it.
     */
    private LayoutInflater inflater = null;

    /**
     * Right margin given to the headline title in the text-only and three-image layouts, where no
     * single image sits beside it.
     */
    private int rightMargin = 0;

    /**
     * Icons drawn in front of tagged titles. Each is one span object reused for every row that
     * carries that tag.
     */
    private CenteredImageSpan topicTagSpan, hotTagSpan, pkTagSpan;
    private CenteredImageSpan recommendTagSpan;

    /**
     * Cell size shared by the single headline image and each strip column, derived from the screen
     * width.
     */
    private int imageWidth, imageHeight;

    /**
     * Image URLs of the article most recently bound as a headline row.
     */
    private String[] imageHrefs;

    /**
     * Column count of the multi-image strip, matching the three cells of
     * HeadlineNewsHolder.images.
     */
    private final int imageColumns = 3;

    /**
     * Screen width minus the inset on both sides.
     */
    private int contentWidth;

    private int imageMargin;

    /**
     * Reads resources and display metrics, so it needs a live context. Every size the rows rely on
     * is fixed here, once per adapter.
     */
    public NewsListAdapter(final Context context, final Cursor c,
            final boolean autoRequery) {
        super(context, c, autoRequery);

         this.context = context;

        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.topicTagSpan = new CenteredImageSpan(context,
                R.drawable.tag_zhuangti);
        this.hotTagSpan = new CenteredImageSpan(context,
                R.drawable.zixun_hot_bg);
        this.recommendTagSpan = new CenteredImageSpan(context,
                R.drawable.zixun_recommend_bg);
        // In offline mode the PK tag uses a black drawable instead of the default one.
        if (PRISActivitySetting.isOfflineMode(context)) {
            this.pkTagSpan = new CenteredImageSpan(context,
                    R.drawable.recommend_tag_pk_black);
        } else {
            this.pkTagSpan = new CenteredImageSpan(context,
                    R.drawable.recommend_tag_pk);
        }

        rightMargin = this.context.getResources().getDimensionPixelSize(
                R.dimen.news_format_margin_right);
        imageMargin = this.context.getResources().getDimensionPixelSize(
                R.dimen.sub_default_icon_image_multi_margin);
        int imageLeftRight2 = this.context.getResources()
                .getDimensionPixelSize(
                        R.dimen.sub_default_multi_images_leftright);
        int screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        // Three columns share the width left after both side insets and the two gaps between
        // columns. For example, a 1080 px screen with 30 px insets and 15 px gaps gives (1080 - 60
        // - 30) / 3 = 330 px per image.
        imageWidth = (screenWidth - imageLeftRight2 * 2 - (imageMargin * 2))
                / imageColumns;
        // Height keeps a 0.74 ratio to width: 330 px wide gives 244.2, truncated to 244 px.
        imageHeight = (int) (imageWidth * 0.74f);

        contentWidth = screenWidth - (imageLeftRight2 * 2);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Same test as getItemViewType, but for a cursor already moved to the row, as newView and
     * bindView receive it. 0 means special topic and 1 means headline.
     */
    public int getViewType(Cursor c) {
        Article article = new Article(c);
        if (article.isSpecialTopic()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Goes through getItem, so position must lie between 0 and getCount - 1.
        Article article = (Article) getItem(position);
        if (article.isSpecialTopic()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onRelease() {
        inflater = null;
        context = null;
        if (topicTagSpan != null) {
            if (topicTagSpan.getDrawable() != null) {
                topicTagSpan.getDrawable().setCallback(null);
            }
            topicTagSpan = null;
        }
    }

    @Override
    public Object getItem(int position) {
        Article article = null;
        if (position >= 0 && position < getCount()) {
            Cursor cursor = (Cursor) super.getItem(position);
            article = new Article(cursor);
        }
        return article;
    }

    @Override
    public void bindView(final View view, final Context context,
            final Cursor cursor) {
        // Only rows created by newView carry these holders; any other view is left unchanged.
        if (view.getTag() instanceof HeadlineNewsHolder
                || view.getTag() instanceof SpecialTopicHolder) {
            Article article = new Article(cursor);
            article.onShow();
            // The cursor's kind decides which holder type the tag is read as.
            if (getViewType(cursor) == 0) {
                SpecialTopicHolder holder = (SpecialTopicHolder) view.getTag();

                spannable = new SpannableStringBuilder();
                // the leading spaces leave room for the tag image span
                spannable.append("  " + article.getTitle());
                // The span covers only the first of the two spaces, so the icon replaces it and
                // the second space separates the icon from the title.
                spannable.setSpan(topicTagSpan, 0, 1,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                String[] hrefs = article.getImageHrefs();
                int imagecount = hrefs != null ? hrefs.length : 0;
                if (imagecount > 0) {
                    holder.image.setVisibility(View.VISIBLE);
                    // When the view already shows this URL with a loaded drawable, nothing is
                    // reloaded, which avoids fetching the image again on rebind.
                    if (holder.image.isSameUrl(hrefs[0])
                            && holder.image.getDrawable() != null) {

                    } else {
                        holder.image.setShadowBitmap((Drawable) null, true);
                        holder.image.setProperty(2, -1,
                                -1, 2,
                                holder.position);
                        holder.image.setIconUrl(hrefs[0]);
                    }
                } else {
                    // Without image URLs the topic row shows only its text.
                    holder.image.setVisibility(View.GONE);
                }

                holder.title.setText(spannable);
                holder.title.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(article.getContent())) {
                    holder.content.setVisibility(View.VISIBLE);
                    holder.content.setText(article.getContent());
                } else {
                    holder.content.setVisibility(View.GONE);
                }

                // Read and unread articles get different skin colors for the title.
                if (article.isRead()) {
                    holder.title
                            .setTextColor(SkinManager.getInstance(this.context).getSkinColor(R.color.color_666461));
                } else {
                    holder.title
                            .setTextColor(SkinManager.getInstance(this.context).getSkinColor(R.color.color_24221f));
                }
            } else {
                HeadlineNewsHolder holder = (HeadlineNewsHolder) view.getTag();
                holder.specialImage.setVisibility(View.GONE);
                final Article headlineArticle = new Article(cursor);
                headlineArticle.onShow();
                // A row becomes an ad card only if the article is flagged as an ad and AdProvider
                // still accepts it. Otherwise an ad article falls through to the normal layout.
                boolean showAD = headlineArticle.isAD() && AdProvider.isArticleAdValid(headlineArticle);
                if (showAD) {
                    addAdItem(headlineArticle.getAdItem());
                    // The ad card hides every other part of the row, since the same recycled view
                    // may last have shown a normal item.
                    holder.adView.setImageSize(imageHeight, imageWidth);
                    holder.adView.setVisibility(View.VISIBLE);
                    holder.adView.setData(headlineArticle, holder.position);
                    holder.multiIcons.setVisibility(View.GONE);
                    holder.newsNormalItem.setVisibility(View.GONE);
                    holder.timeCommentLayout.setVisibility(View.GONE);
                    holder.timeCommentBottom.setVisibility(View.GONE);
                    holder.content.setVisibility(View.GONE);
                } else {
                    holder.adView.setVisibility(View.GONE);
                    holder.title.setVisibility(View.GONE);
                    holder.newsNormalItem.setVisibility(View.VISIBLE);
                    // The extra top padding appears only on the cursor's first row.
                    holder.firstItemPadding.setVisibility(cursor.isFirst() ? View.VISIBLE : View.GONE);

                    if (headlineArticle.isRead()) {
                        holder.newsTitle.setTextColor(SkinManager.getInstance(this.context)
                                .getSkinColor(R.color.color_666461));
                    } else {
                        holder.newsTitle.setTextColor(SkinManager.getInstance(this.context)
                                .getSkinColor(R.color.color_24221f));
                    }

                    spannable = new SpannableStringBuilder();
                    Article.ArticleType articleType = headlineArticle.getArticleType();
                    // Tags are tried in the order HOT, Recommend, PK, so an article that is HOT
                    // and also a PK topic gets only the HOT tag.
                    if (articleType == ArticleType.HOT) {
                        spannable.append("  " + headlineArticle.getTitle());
                        spannable.setSpan(hotTagSpan, 0, 1,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        holder.newsTitle.setText(spannable);
                    } else if (articleType == ArticleType.Recommend) {
                        spannable.append("  " + headlineArticle.getTitle());
                        spannable.setSpan(recommendTagSpan, 0, 1,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        holder.newsTitle.setText(spannable);
                    } else if (headlineArticle.isPKTopic()) //pk
                    {
                        spannable.append("  " + headlineArticle.getTitle());
                        spannable.setSpan(pkTagSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        holder.newsTitle.setText(spannable);
                    } else {
                        // Untagged titles are set as plain text, without the leading spaces.
                        holder.newsTitle.setText(headlineArticle.getTitle());
                    }

                    bindCounters(headlineArticle, holder);

                    // The bottom time bar is the default here. The single-image branch below swaps
                    // it for the bar beside the image.
                    holder.timeCommentLayout.setVisibility(View.GONE);
                    holder.timeCommentBottom.setVisibility(View.VISIBLE);

                    imageHrefs = headlineArticle.getImageHrefs();
                    int imagecount = imageHrefs != null ? imageHrefs.length : 0;
                    // Text-only layout: every image is hidden, the title gets its right margin
                    // back, and the summary text shows only when it is not empty.
                    if (imagecount == 0) {
                        holder.multiIcons.setVisibility(View.GONE);
                        holder.image.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.newsTitle
                                .getLayoutParams();
                        layoutParams.rightMargin = rightMargin;
                        holder.newsTitle.setLayoutParams(layoutParams);

                        for (int i = 0; i < holder.images.length; i++) {
                            holder.images[i].setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(headlineArticle.getContent())) {
                            holder.content.setVisibility(View.VISIBLE);
                            holder.content.setText(headlineArticle.getContent());
                        } else {
                            holder.content.setVisibility(View.GONE);
                        }

                    } else {
                        // Summary text is hidden whenever the article has images.
                        holder.content.setVisibility(View.GONE);
                        // While loading is set, an article with three or more images is drawn with
                        // just its first image instead of the strip.
                        if (loading && imagecount >= 3) {
                            imagecount = 1;
                        }
                        // One or two images use the single side image, with the title's right
                        // margin set to 0. For two URLs, only the first is shown.
                        if (imagecount == 1 || imagecount == 2) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.newsTitle
                                    .getLayoutParams();
                            layoutParams.rightMargin = 0;
                            holder.newsTitle.setLayoutParams(layoutParams);

                            holder.multiIcons.setVisibility(View.GONE);
                            for (int i = 0; i < holder.images.length; i++) {
                                holder.images[i].setVisibility(View.GONE);
                            }
                            holder.image.setVisibility(View.VISIBLE);
                            // Loads only when the URL differs or no drawable is loaded yet, so
                            // rebinding the same article does not fetch the image again.
                            if (!holder.image.isSameUrl(imageHrefs[0])
                                    || holder.image.getDrawable() == null) {
                                holder.image.setShadowBitmap((Drawable) null,
                                        true);
                                holder.image.setProperty(
                                        2, imageWidth,
                                        imageHeight, 2,
                                        holder.position);
                                holder.image.setIconUrlWithMode(imageHrefs[0], true);
                            }

                            // In this layout the time bar beside the image replaces the bottom
                            // bar.
                            holder.timeCommentLayout
                                    .setVisibility(View.VISIBLE);
                            holder.timeCommentBottom.setVisibility(View.GONE);
                        } else if (imagecount > 2) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.newsTitle
                                    .getLayoutParams();
                            layoutParams.rightMargin = rightMargin;
                            holder.newsTitle.setLayoutParams(layoutParams);

                            holder.timeCommentLayout.setVisibility(View.GONE);

                            holder.multiIcons.setVisibility(View.VISIBLE);
                            holder.image.setVisibility(View.GONE);

                            for (int i = 0; (i < holder.images.length)
                                    && (i < imagecount); i++) {
                                holder.images[i].setVisibility(View.VISIBLE);
                                // Each cell reloads only if its URL changed or its drawable is
                                // missing, the same rule as the single image.
                                if (!holder.images[i].isSameUrl(imageHrefs[i])
                                        || holder.images[i].getDrawable() == null) {
                                    holder.images[i].setShadowBitmap(
                                            (Drawable) null, true);
                                    holder.images[i].setProperty(
                                            2,
                                            imageWidth, imageHeight,
                                            2,
                                            holder.position);
                                    holder.images[i].setIconUrlWithMode(
                                            imageHrefs[i], true);
                                }
                            }

                            for (int i = 0; (i < holder.images.length)
                                    && (i >= imagecount); i++) {
                                holder.images[i].setVisibility(View.GONE);
                            }
                        }
                    }

                }
            }
        }
    }

    @Override
    public View newView(final Context context, final Cursor cursor,
            final ViewGroup parent) {
        if (getViewType(cursor) == 0) {
            SpecialTopicHolder holder = new SpecialTopicHolder();
            final View view = this.inflater.inflate(
                    R.layout.special_topic_item_layout, parent, false);
            holder.image = (UrlImageView) view
                    .findViewById(R.id.special_topic_item_img);
            holder.title = (TextView) view
                    .findViewById(R.id.special_topic_item_title);
            holder.content = (TextView) view
                    .findViewById(R.id.special_topic_item_content);
            view.setTag(holder);
            return view;
        } else {
            final View view = this.inflater.inflate(R.layout.headline_news_item, null, false);

            HeadlineNewsHolder holder = new HeadlineNewsHolder();
            holder.specialImage = (HeadlineSubBannerImage) view
                    .findViewById(R.id.special_image);
            holder.title = (TextView) view.findViewById(R.id.special_title);

            holder.newsTitle = (TextView) view.findViewById(R.id.title);
            holder.image = (UrlImageView) view.findViewById(R.id.image);
            ViewGroup.LayoutParams layoutParams = holder.image
                    .getLayoutParams();
            // The single image gets the same cell size as one strip column.
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            holder.image.setLayoutParams(layoutParams);
            holder.image.setImageNeedBackground(true);
            holder.image.setNeedAlphaAnimation(true);

            holder.timeCommentLayout = view
                    .findViewById(R.id.time_comment_layout);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.commentCount = (TextView) view
                    .findViewById(R.id.comment_count);
            holder.praise = (TextView) view.findViewById(R.id.praise);

            holder.timeCommentBottom = view
                    .findViewById(R.id.time_comment_bottom);
            holder.time1 = (TextView) view.findViewById(R.id.time1);
            holder.commentCount1 = (TextView) view
                    .findViewById(R.id.comment_count1);
            holder.praise1 = (TextView) view.findViewById(R.id.praise1);

            holder.content = (TextView) view.findViewById(R.id.content);
            holder.newsNormalItem = (RelativeLayout) view.findViewById(R.id.news_normal_item);

            holder.multiIcons = (LinearLayout) view.findViewById(R.id.multi_icons);
            holder.topTopic = view.findViewById(R.id.top_topic);

            holder.images[0] = (UrlImageView) view.findViewById(R.id.image1);
            holder.images[1] = (UrlImageView) view.findViewById(R.id.image2);
            holder.images[2] = (UrlImageView) view.findViewById(R.id.image3);
            // Every strip cell gets the computed width and height before any image loads into it.
            for (int i = 0; i < holder.images.length; i++) {
                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) holder.images[i]
                        .getLayoutParams();
                layoutParams1.width = imageWidth;
                layoutParams1.height = imageHeight;
                holder.images[i].setLayoutParams(layoutParams1);
                holder.images[i].setImageNeedBackground(true);
                holder.images[i].setNeedAlphaAnimation(true);
            }
            holder.adView = (InformationFlowAdView) view.findViewById(R.id.information_flow_ad_view);
            holder.firstItemPadding = view.findViewById(R.id.first_item_padding);
            view.setTag(holder);
            return view;
        }
    }

    /**
     * Writes the update time, access count and bump count into both the side bar and the bottom
     * bar views, so whichever bar the layout shows carries the same values. A count of 0 or less
     * hides its views. The bottom bar is visible only if at least one of time, count or praise was
     * written. For example, time 0, access count 5 and bump count 0 leave just "5" in the count
     * views, with praise hidden and the bottom bar visible.
     */
    private void bindCounters(Article article, HeadlineNewsHolder holder) {
        boolean isShown = false;

        long time = article.getUpdateTime();
        if (time > 0) {
            Date d = new Date(time);
            String timeString = DateTimeUtils.getFriendlyDateText(context, d);
            holder.time.setText(timeString);
            holder.time1.setText(timeString);
            isShown = true;
        }

        // The access count, not a comment total, is what fills both comment count views.
        int countInt = article.getAccessCount();
        if (countInt > 0) {
            String count = String.valueOf(countInt);
            holder.commentCount.setText(count);
            holder.commentCount1.setText(count);
            holder.commentCount.setVisibility(View.VISIBLE);
            holder.commentCount1.setVisibility(View.VISIBLE);
            isShown = true;
        } else {
            holder.commentCount.setVisibility(View.GONE);
            holder.commentCount1.setVisibility(View.GONE);
        }

        int praiseInt = article.getBumpCount();
        if (praiseInt > 0) {
            String praise = String.valueOf(praiseInt);
            holder.praise.setText(praise);
            holder.praise1.setText(praise);
            holder.praise.setVisibility(View.VISIBLE);
            holder.praise1.setVisibility(View.VISIBLE);
            isShown = true;
        } else {
            holder.praise.setVisibility(View.GONE);
            holder.praise1.setVisibility(View.GONE);
        }

        if (!isShown) {
            holder.timeCommentBottom.setVisibility(View.GONE);
        } else {
            holder.timeCommentBottom.setVisibility(View.VISIBLE);
        }
    }
}
