/*
 * Binds cursor rows of articles to list rows of two kinds: special topics (type 0), and regular
 * news or ad items (type 1). newView inflates the layout for the row's type and stores a matching
 * holder in the view tag. bindView builds an Article from the cursor, checks the tag's holder type
 * and fills either the special-topic holder or the news holder. For news rows it picks an ad,
 * text-only, side-image or three-image layout. Image sizes and tag spans are computed once in the
 * constructor and shared by every row, while the article, imageHrefs and titleBuilder fields are
 * overwritten on each bind.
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
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.view.CenteredImageSpan;
import com.netease.pris.activity.view.InformationFlowAdView;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Article;

import java.util.Date;

public class SubsSourceNewsListAdapter extends RefreshCursorAdapter{

    public static final String TAG7 = SubsSourceNewsListAdapter.class.getSimpleName();

    private Context context = null;

    private LayoutInflater inflater = null;
    
    /**
     * Right margin given to the title when no side image takes that space; the one- and two-image
     * layouts use 0 instead.
     */
    private int newsMarginRight = 0;


    /**
     * Image spans drawn over the first character of a title to mark special topics (event icon)
     * and PK topics.
     */
    private CenteredImageSpan tagEventDrawable;
    private CenteredImageSpan tagPkDrawable;
    /**
     * When false, titles of read articles get color_666461 instead of color_24221f; set through
     * setReadDimmed.
     */
    private boolean readDimmed;
    /**
     * Rebuilt on each bind that needs a tagged title; nothing in it carries over between rows.
     */
    private SpannableStringBuilder titleBuilder;
    /**
     * Matches the three image views that newView wires into SubsSourceNewsItemHolder.multiImages.
     */
    private final int maxImageCount = 3;
    private int multiImageMargin;
    /**
     * Pixel size shared by the side image, the strip slots and the ad view, fixed at construction
     * from the screen width.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Scratch fields overwritten by getViewType and bindView for every row; they hold only the
     * most recent row.
     */
    private Article article = null;
    private String[] imageHrefs = null;

    public SubsSourceNewsListAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The black tag icons are used when isOfflineMode returns false, and the plain ones
        // otherwise.
        boolean dayMode = !PRISActivitySetting.isOfflineMode(context);
        if (dayMode) {
            tagEventDrawable = new CenteredImageSpan(context, R.drawable.recommend_tag_event_black);
            tagPkDrawable = new CenteredImageSpan(context, R.drawable.recommend_tag_pk_black);
        }else {
            tagEventDrawable = new CenteredImageSpan(context, R.drawable.recommend_tag_event);
            tagPkDrawable = new CenteredImageSpan(context, R.drawable.recommend_tag_pk);
        }
        newsMarginRight = this.context.getResources().getDimensionPixelSize(R.dimen.news_format_margin_right);
        multiImageMargin = this.context.getResources().getDimensionPixelSize(R.dimen.sub_default_icon_image_multi_margin);
        int boundSize = this.context.getResources().getDimensionPixelSize(R.dimen.sub_default_multi_images_leftright);
        int totalWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        // Three images, two gaps and two outer bounds fill the screen width. For example, width
        // 1080, bound 30 and margin 15 give (1080 - 60 - 30) / 3 = 330 px wide and (int)(330 *
        // 0.74) = 244 px high. Integer division drops any remainder.
        imageWidth = (totalWidth - 2 * boundSize - multiImageMargin * 2) / 3;
        imageHeight = (int) (imageWidth * 0.74f);
    }

    public void setReadDimmed(boolean readDimmed){
        this.readDimmed = readDimmed;
    }
    
    /**
     * Returns 0 for special topics and 1 for everything else, the same values getItemViewType
     * gives. As a side effect it also replaces the article field.
     */
    public int getViewType(Cursor cursor) {
        article = new Article(cursor);
        if (article.isSpecialTopic()) {
            return 0;
        }
        return 1;
    }
    
    /**
     * Reads the row through getItem, which builds a fresh Article for that position. The value
     * must stay below getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        Article article = (Article) getItem(position);
        if (article.isSpecialTopic()) {
            return 0;
        }
        
        return 1;
    }
    
    @Override
    public int getViewTypeCount() {
        // Two layouts: special-topic rows, and news rows that also host ads.
        return 2;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Only views tagged with one of the two holder types that newView sets are bound; any
        // other view is left as it is.
        if (view.getTag() instanceof SubsSourceNewsItemHolder ||
                view.getTag() instanceof SubsSourceSpecialTopicHolder) {
            article = new Article(cursor);
            // Called on every bind, so a row that scrolls back into view calls it again.
            article.onShow();
            int cursorType = getViewType(cursor);
            if (cursorType == 0) {
                SubsSourceSpecialTopicHolder holder = (SubsSourceSpecialTopicHolder)view.getTag();
                // The two leading spaces let the event span cover index 0 to 1. The first space is
                // drawn as the tag icon, and the second separates the icon from the title text.
                titleBuilder = new SpannableStringBuilder();
                titleBuilder.append("  " + article.getTitle());
                titleBuilder.setSpan(tagEventDrawable, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                String[] images = article.getImageHrefs();
                int length = (images == null)? 0 : images.length;
                if (length > 0) {
                    holder.image.setVisibility(View.VISIBLE);
                    // The image is reset only when the URL changed or the recycled view has no
                    // drawable, so rebinding the same row skips setIconUrl.
                    if (!holder.image.isSameUrl(images[0]) || holder.image.getDrawable() == null) {
                        holder.image.setShadowBitmap((Drawable) null, true);
                        // The special-topic image passes -1, -1 rather than the computed
                        // imageWidth and imageHeight.
                        holder.image.setProperty(2, -1, -1, 2, holder.imageMode);
                        holder.image.setIconUrl(images[0]);
                    }
                }else {
                    holder.image.setVisibility(View.GONE);
                }

                holder.title.setText(titleBuilder);
                holder.title.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(article.getContent())) {
                    holder.content.setVisibility(View.VISIBLE);
                    holder.content.setText(article.getContent());
                }else {
                    holder.content.setVisibility(View.GONE);
                }
                // Read articles are greyed only when readDimmed is false; otherwise every title
                // uses the normal color.
                if (!readDimmed && article.isRead()) {
                    holder.title.setTextColor(SkinManager.getInstance(this.context).getSkinColor(R.color.color_666461));
                }else {
                    holder.title.setTextColor(SkinManager.getInstance(this.context).getSkinColor(R.color.color_24221f));
                }
            } else {
                SubsSourceNewsItemHolder holder = (SubsSourceNewsItemHolder)view.getTag();
                // Ad rows show only the ad view. Every other section of the news layout is hidden
                // so that a recycled normal row does not keep its old content visible.
                if (article.isAD()) {
                    addAdItem(article.getAdItem());
                    holder.adView.setImageSize(imageHeight, imageWidth);
                    holder.adView.setVisibility(View.VISIBLE);
                    holder.adView.setData(article, holder.imageMode);
                    holder.specialTitle.setVisibility(View.GONE);
                    holder.multiIcons.setVisibility(View.GONE);
                    holder.normalItem.setVisibility(View.GONE);
                    holder.content.setVisibility(View.GONE);
                    holder.timeCommentBottom.setVisibility(View.GONE);
                } else {
                    // Extra top padding appears only on the cursor's first row. It is set on every
                    // non-ad bind because views are recycled across positions.
                    holder.firstItemPadding.setVisibility(cursor.isFirst() ? View.VISIBLE : View.GONE);
                    holder.specialTitle.setVisibility(View.GONE);
                    holder.adView.setVisibility(View.GONE);
                    holder.normalItem.setVisibility(View.VISIBLE);
                    if (!readDimmed && article.isRead()) {
                        holder.title.setTextColor(SkinManager.getInstance(this.context).getSkinColor(R.color.color_666461));
                    }else {
                        holder.title.setTextColor(SkinManager.getInstance(this.context).getSkinColor(R.color.color_24221f));
                    }

                    // PK topics get the same two-space icon prefix as special topics, using the PK
                    // icon.
                    if (article.isPKTopic()) {
                        titleBuilder = new SpannableStringBuilder();
                        titleBuilder.append("  " + article.getTitle());
                        titleBuilder.setSpan(tagPkDrawable, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        holder.title.setText(titleBuilder);
                    }else {
                        holder.title.setText(article.getTitle());
                    }
                    // bindStats fills both stat rows and may hide timeCommentBottom; the
                    // visibility calls that follow then decide which of the two rows each image
                    // layout shows.
                    bindStats(article, holder);

                    holder.commentLeft.setVisibility(View.GONE);
                    // This is the default for the text-only and three-image layouts; the one- and
                    // two-image branch swaps it for commentLeft.
                    holder.timeCommentBottom.setVisibility(View.VISIBLE);
                    imageHrefs = article.getImageHrefs();
                    // The layout is chosen by image count: none gives text with content, one or
                    // two give a single side image, and three or more give the three-image strip.
                    int length = (imageHrefs == null) ? 0 : imageHrefs.length;
                    if (length == 0) {
                        holder.multiIcons.setVisibility(View.GONE);
                        holder.image.setVisibility(View.GONE);
                        
                        // The margin is set explicitly on every bind because the same title view
                        // may earlier have been bound with 0.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
                        params.rightMargin = newsMarginRight;
                        holder.title.setLayoutParams(params);
                        
                        int imageViewCount = holder.multiImages.length;
                        for (int i = 0;i < imageViewCount;i++) {
                            holder.multiImages[i].setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(article.getContent())) {
                            holder.content.setVisibility(View.VISIBLE);
                            holder.content.setText(article.getContent());
                        }else {
                            holder.content.setVisibility(View.GONE);
                        }
                    }else {
                        holder.content.setVisibility(View.GONE);
                        // While loading is set, rows with three or more images fall back to the
                        // single side-image layout; for example, five URLs show as one image.
                        if (loading && length >= 3) {
                            length = 1;
                        }
                        // Only the first URL is used here, so two-image rows look the same as
                        // one-image rows.
                        if (length == 1 || length == 2) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
                            params.rightMargin = 0;
                            holder.title.setLayoutParams(params);
                            
                            holder.multiIcons.setVisibility(View.GONE);
                            
                            int imageViewCount = holder.multiImages.length;
                            for (int i = 0;i < imageViewCount;i++) {
                                holder.multiImages[i].setVisibility(View.GONE);
                            }

                            holder.image.setVisibility(View.VISIBLE);
                            
                            // As in the special-topic branch, the image is reset only when the URL
                            // changed or the drawable is missing.
                            if (!holder.image.isSameUrl(imageHrefs[0]) || holder.image.getDrawable() == null) {
                                holder.image.setShadowBitmap((Drawable) null, true);
                                holder.image.setProperty(2, imageWidth, imageHeight, 2, holder.imageMode);
                                holder.image.setIconUrlWithMode(imageHrefs[0], true);
                            }
                            
                            // With a side image, the stats move to the left column beside it and
                            // the bottom row is hidden.
                            holder.commentLeft.setVisibility(View.VISIBLE);
                            holder.timeCommentBottom.setVisibility(View.GONE);
                        }else if (length > 2){
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
                            params.rightMargin = newsMarginRight;
                            holder.title.setLayoutParams(params);
                            
                            holder.multiIcons.setVisibility(View.VISIBLE);
                            holder.image.setVisibility(View.GONE);
                            
                            int imageViewCount = holder.multiImages.length;
                            // Fills at most three slots, one per URL in order; any further URLs
                            // are ignored.
                            for (int i = 0;i < imageViewCount && i < length;i++) {
                                holder.multiImages[i].setVisibility(View.VISIBLE);
                                if (!(holder.multiImages[i].isSameUrl(imageHrefs[i])) || holder.multiImages[i].getDrawable() == null) {
                                    holder.multiImages[i].setShadowBitmap((Drawable) null, true);
                                    holder.multiImages[i].setProperty(2, imageWidth, imageHeight, 2, holder.imageMode);
                                    holder.multiImages[i].setIconUrlWithMode(imageHrefs[i], true);
                                }
                            }
                            // Hides slots past the URL count; with three slots and at least three
                            // URLs, no slot is left over.
                            for (int j = length;j < imageViewCount && j >= length;j++) {
                                holder.multiImages[j].setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps the cursor row at that position in a new Article on each call; positions outside 0 to
     * getCount() - 1 return null.
     */
    @Override
    public Object getItem(int position) {
        Article article = null;
        if (position >= 0 && position < getCount()) {
            Cursor c = (Cursor) super.getItem(position);
            article = new Article(c);
        }
        return article;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = null;
        // Uses the same type rule as bindView, so the holder stored in the tag matches the cast
        // there.
        int cursorType = getViewType(cursor);
        if (cursorType == 0) {
            SubsSourceSpecialTopicHolder holder = new SubsSourceSpecialTopicHolder();
            view = inflater.inflate(R.layout.special_topic_item_layout, parent, false);
            holder.image = (UrlImageView)view.findViewById(R.id.special_topic_item_img);
            
            holder.title = (TextView)view.findViewById(R.id.special_topic_item_title);
            holder.content = (TextView)view.findViewById(R.id.special_topic_item_content);
            view.setTag(holder);
        }else {
            SubsSourceNewsItemHolder holder = new SubsSourceNewsItemHolder();
            view = inflater.inflate(R.layout.ui_subssource_news_item,parent, false);
            holder.image = (UrlImageView)view.findViewById(R.id.image);
            // The side image is sized in code to imageWidth by imageHeight, replacing the size set
            // in the layout.
            ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            holder.image.setLayoutParams(layoutParams);
            holder.image.setImageNeedBackground(true);
            holder.image.setNeedAlphaAnimation(true);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.content = (TextView)view.findViewById(R.id.content);
            holder.normalItem = (RelativeLayout) view.findViewById(R.id.news_normal_item);
            holder.multiIcons = (LinearLayout)view.findViewById(R.id.multi_icons);
            holder.specialTitle = (TextView) view.findViewById(R.id.special_title);
            holder.adView = (InformationFlowAdView) view.findViewById(R.id.information_flow_ad_view);
            holder.newsItem = view.findViewById(R.id.news_item);
            holder.multiImages[0] = (UrlImageView) view.findViewById(R.id.image1);
            holder.multiImages[1] = (UrlImageView) view.findViewById(R.id.image2);
            holder.multiImages[2] = (UrlImageView) view.findViewById(R.id.image3);
            // Each strip slot gets the same computed size, so the three slots plus their margins
            // span the screen width measured in the constructor.
            for (int i = 0; i < 3; i++) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.multiImages[i].getLayoutParams();
                params.width = imageWidth;
                params.height = imageHeight;
                holder.multiImages[i].setLayoutParams(params);
                holder.multiImages[i].setImageNeedBackground(true);
                holder.multiImages[i].setNeedAlphaAnimation(true);
            }
            holder.commentLeft = view.findViewById(R.id.commemt_left);
            holder.time = (TextView)view.findViewById(R.id.time);
            holder.commentCount = (TextView)view.findViewById(R.id.comment_count);
            holder.praise = (TextView)view.findViewById(R.id.praise);
            holder.timeCommentBottom = view.findViewById(R.id.time_comment_bottom);
            holder.time1 = (TextView)view.findViewById(R.id.time1);
            holder.commentCount1 = (TextView)view.findViewById(R.id.comment_count1);
            holder.praise1 = (TextView)view.findViewById(R.id.praise1);
            holder.firstItemPadding = view.findViewById(R.id.first_item_padding);
            view.setTag(holder);
        }

        return view;
    }
    
    @Override
    public void onRelease() {
        inflater = null;
        context = null;
        if (tagEventDrawable != null) {
            if (tagEventDrawable.getDrawable() != null) {
                tagEventDrawable.getDrawable().setCallback(null);
            }
            tagEventDrawable = null;
        }
    }


    // Hides the time/comment/praise row when none of the stats has a value.
    private void bindStats(Article article, SubsSourceNewsItemHolder holder) {
        // Starts true and becomes false as soon as one stat has a value.
        boolean empty = true;
        // The same formatted text goes to time and time1, because bindView decides later which of
        // the two rows is visible.
        Long updateTime = article.getUpdateTime();
        if (updateTime > 0) {
            empty = false;
            Date date = new Date(updateTime);
            String timeString = DateTimeUtils.getFriendlyDateText(context, date);
            holder.time.setText(timeString);
            holder.time1.setText(timeString);
        }
        // The access count is shown as the comment count; zero or a negative value hides both
        // count views.
        int comment = article.getAccessCount();
        if (comment > 0) {
            empty = false;
            String commentString = String.valueOf(comment);
            holder.commentCount.setText(commentString);
            holder.commentCount1.setText(commentString);
            holder.commentCount.setVisibility(View.VISIBLE);
            holder.commentCount1.setVisibility(View.VISIBLE);
        }else {
            holder.commentCount.setVisibility(View.GONE);
            holder.commentCount1.setVisibility(View.GONE);
        }
        // The bump count is shown as the praise number, hidden in both rows when it is not
        // positive.
        int praise = article.getBumpCount();
        if (praise > 0) {
            empty = false;
            String praiseString = String.valueOf((praise));
            holder.praise.setText(praiseString);
            holder.praise1.setText(praiseString);
            holder.praise.setVisibility(View.VISIBLE);
            holder.praise1.setVisibility(View.VISIBLE);
        } else {
            holder.praise.setVisibility(View.GONE);
            holder.praise1.setVisibility(View.GONE);
        }
        if (empty) {
            holder.timeCommentBottom.setVisibility(View.GONE);
        } else {
            holder.timeCommentBottom.setVisibility(View.VISIBLE);
        }
    }
}
