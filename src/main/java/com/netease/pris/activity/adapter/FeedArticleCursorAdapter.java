/*
 * Turns a cursor of articles into two row kinds: view type 0 for special topics and type 1 for
 * news rows. newView inflates the layout for the row's type and stores a holder in the view's tag.
 * bindView rebuilds an Article from the cursor row and, for news rows, chooses between an ad
 * layout, a single large image, a strip of up to three images and a text-only row. The image size
 * is computed once in the constructor from the screen width and used by every image slot.
 * findHolderByArticleId searches the rows now shown and needs setListView first.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.a.AdProvider;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.view.CenteredImageSpan;
import com.netease.pris.activity.view.CheckedDropView;
import com.netease.pris.activity.view.InformationFlowAdView;
import com.netease.pris.activity.view.RepeatBgLinearLayout;
import com.netease.pris.activity.view.SelectedNewsItemLayout;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Article.ArticleType;
import com.netease.pris.font.FontLoader;
import com.netease.pris.font.FontManager;
import com.netease.pris.stat.EventTracker;

import java.util.Date;

public class FeedArticleCursorAdapter extends RefreshCursorAdapter implements View.OnClickListener {
    public static final String TAG5 = FeedArticleCursorAdapter.class.getSimpleName();
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Holds the article of the news row bound most recently; it is reset on each bind and tells
     * nothing about other rows.
     */
    private Article currentArticle;
    private String query;
    private ListView listView;
    private CenteredImageSpan tagTopic;
    private CenteredImageSpan tagPk;
    private SpannableStringBuilder pkTitleBuilder;
    /**
     * When true, every news row with at least one image uses the single-image layout.
     */
    private boolean forceSingleImage = false;

    /**
     * The number of image slots in the three-image strip; newView fills exactly this many
     * holder.images entries.
     */
    private final int imageCount = 3;
    /**
     * The image links of the row being bound, reset on each news-row bind.
     */
    private String[] imageHrefs;
    private int imageMargin;
    private int imageWidth;
    private int imageHeight;
    private int screenWidth;


    @Override
    public Object getItem(int position) {
        return getArticle(position);
    }
	
	public FeedArticleCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
	    this(context, cursor, autoRequery, false);
	}

	public FeedArticleCursorAdapter(Context context, Cursor cursor,
			boolean autoRequery, boolean forceSingleImage) {
		super(context, cursor, autoRequery);
		this.forceSingleImage = forceSingleImage;
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.imageMargin = this.context.getResources().getDimensionPixelSize(R.dimen.sub_default_icon_image_multi_margin);
		
		final int contentGap = this.context.getResources().getDimensionPixelSize(R.dimen.sub_default_multi_images_leftright);
		this.screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
		// The tag drawables are chosen once here, so switching offline mode later does not change
		// this adapter's tags.
		if (PRISActivitySetting.isOfflineMode(context)) {
			tagTopic = new CenteredImageSpan(context, R.drawable.recommend_tag_topic_black);
			tagPk = new CenteredImageSpan(context, R.drawable.recommend_tag_pk_black);
		} else {
			tagTopic = new CenteredImageSpan(context, R.drawable.recommend_tag_topic);
			tagPk = new CenteredImageSpan(context, R.drawable.recommend_tag_pk);
		}
		// Three equal images fill the screen width minus the side gaps and the two gaps between
		// images. Example: a 1080-pixel screen, a 30-pixel gap and a 10-pixel margin give (1080 -
		// 60 - 20) / 3 = 333 wide and (int) (333 * 0.74) = 246 high.
		this.imageWidth = (screenWidth - contentGap * 2 - imageMargin * (imageCount - 1)) / imageCount;
        this.imageHeight = (int) (imageWidth * 0.74f);

	}

	public void setQuery(String query) {
	    this.query = query;
	}

    public String getQuery() {
        return query;
    }
    
    public void setListView(ListView listView) {
        this.listView = listView;
    }
	
	public int getCursorViewType(Cursor cursor) {
        Article article = new Article(cursor);
	    // Builds a fresh Article from the cursor's current row on every call; it must give the
	    // same answer as getItemViewType for the same row.
	    return article.isSpecialTopic() ? 0 : 1;
	}
    
    @Override
    public int getItemViewType(int position) {
        // Expects a valid position, since getArticle returns null outside the cursor's range. The
        // two values it returns match the count of 2 from getViewTypeCount.
        Article article = getArticle(position);
        return article.isSpecialTopic() ? 0 : 1;
    }
    
    @Override
    public int getViewTypeCount() {
        return 2;
    }

	@Override
	protected void onContentChanged() {
		super.onContentChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public void onRelease() {
		// After release the context and inflater are gone, so newView and bindView must not run
		// again.
		this.inflater = null;
		this.context = null;
	}

	public Article getLastArticle() {
		if (getCount() > 0)
			return getArticle(getCount() - 1);
		else
			return null;
	}

	public Article getArticle(int position) {
		// Gives null for a position outside the cursor's range instead of moving the cursor.
		if (position < 0 || position >= getCount())
			return null;
		Cursor cursor = (Cursor) super.getItem(position);
		return new Article(cursor);
	}


    @Override
	public void bindView(final View view, Context context, Cursor cursor) {
	
		// Binds only views with one of the two holder tags that are also SelectedNewsItemLayout;
		// any other view is left untouched.
		if ((view.getTag() instanceof FeedNewsItemHolder 
		        || view.getTag() instanceof FeedSpecialTopicHolder)
				&& view instanceof SelectedNewsItemLayout) {
	        Article article = new Article(cursor);
	        article.onShow();
		    
	        if (getCursorViewType(cursor) == 0) {
                FeedSpecialTopicHolder holder = (FeedSpecialTopicHolder) view.getTag();
                SpannableStringBuilder topicTitleBuilder = new SpannableStringBuilder();
                // The tag span covers the first of two leading spaces, so the title text starts
                // after the second space.
                topicTitleBuilder.append("  " + article.getTitle());
                topicTitleBuilder.setSpan(tagTopic, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                int imgCount = 0;
                String[] hrefs = article.getImageHrefs();
                if (hrefs != null) {
                    imgCount = hrefs.length;
                }
                if (imgCount > 0) {
                    holder.image.setVisibility(View.VISIBLE);
                    // The image is reloaded only when the link changed or no drawable is present,
                    // so rebinding the same row does not restart its load.
                    if (!holder.image.isSameUrl(hrefs[0]) || holder.image.getDrawable() == null) {
                        holder.image.setShadowBitmap((Drawable) null, true);
                        holder.image.setProperty(2, -1,
                                -1, 2, holder.type);
                        holder.image.setIconUrl(hrefs[0]);
                    }
                } else {
                    holder.image.setVisibility(View.GONE);
                }

                holder.title.setText(topicTitleBuilder);
                holder.title.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(article.getContent())) {
                    holder.content.setVisibility(View.VISIBLE);
                    holder.content.setText(article.getContent());
                } else {
                    holder.content.setVisibility(View.GONE);
                }
                if (article.isRead()) {
                    holder.title.setTextColor(SkinManager.getInstance(this.context).getSkinColor(R.color.color_666461));
                } else {
                    holder.title.setTextColor(SkinManager.getInstance(this.context).getSkinColor(R.color.color_24221f));
                }
            } else {
                FeedNewsItemHolder holder = (FeedNewsItemHolder) view.getTag(); 
                
                // A second Article is built from the same cursor row; the holder and the row
                // layout keep this one for later lookups.
                this.currentArticle = new Article(cursor);
                this.currentArticle.onShow();
                holder.article = this.currentArticle;
                SelectedNewsItemLayout itemLayout = (SelectedNewsItemLayout) view;
                itemLayout.setArticle(currentArticle);
                // An ad row shows only the ad view and its separator line and hides every news
                // part, including noInterestLayout, so findHolderByArticleId never returns an ad
                // row.
                if (currentArticle.isAD() && AdProvider.isArticleAdValid(currentArticle)) {
                    int pos = cursor.getPosition();
                    // A tracking point is sent only for valid ads at cursor positions 3 and 7.
                    if (pos == 3) {
                        EventTracker.trackPoint("", new String[]{});
                    } else if (pos == 7) {
                        EventTracker.trackPoint("", new String[]{});
                    }

                    addAdItem(currentArticle.getAdItem());
                    // The ad images get the same computed size as the news images.
                    holder.adView.setImageSize(imageHeight, imageWidth);
                    
                    holder.adView.setVisibility(View.VISIBLE);
                    holder.adView.setData(currentArticle, holder.type);

                    holder.paddingViewLine.setVisibility(View.VISIBLE);
                    holder.articleTitle.setVisibility(View.GONE);
                    holder.newsNormalItem.setVisibility(View.GONE);
                    holder.noInterestLayout.setVisibility(View.GONE);
                    holder.multiIcons.setVisibility(View.GONE);
                    holder.timeCommentBottom.setVisibility(View.GONE);
                    holder.content.setVisibility(View.GONE);
                    holder.paddingView.setVisibility(View.GONE);
                } else {
                    holder.adView.setVisibility(View.GONE);
                    holder.paddingView.setVisibility(View.GONE);

                    holder.paddingView.setVisibility(View.GONE);
                    holder.paddingViewLine.setVisibility(View.GONE);
                    holder.articleTitle.setVisibility(View.VISIBLE);
                    holder.noInterestLayout.setVisibility(View.VISIBLE);
                    // Only the cursor's first row shows the top padding.
                    if (cursor.isFirst()) {
                        holder.firstItemPadding.setVisibility(View.VISIBLE);
                    } else {
                        holder.firstItemPadding.setVisibility(View.GONE);
                    }

                    // query holds an article id; the row whose id matches is drawn checked, and
                    // every other row unchecked.
                    if (query != null && query.equals(currentArticle.getId())) {
                        itemLayout.checkItem();
                    } else {
                        itemLayout.uncheckItem();
                    }
                    
                    holder.articleTitle.setVisibility(View.VISIBLE);
                    if (currentArticle.isRead()) {
                        holder.articleTitle.setTextColor(SkinManager.getInstance(
                                this.context).getSkinColor(R.color.color_666461));
                    } else {
                        holder.articleTitle.setTextColor(SkinManager.getInstance(
                                this.context).getSkinColor(R.color.color_24221f));
                    }
                    ArticleType type = currentArticle.getArticleType();
                    // The PK check and title use the first Article built for this row, which reads
                    // the same cursor row as currentArticle.
                    if (article.isPKTopic()) {
                        pkTitleBuilder = new SpannableStringBuilder();
                        pkTitleBuilder.append("  " + article.getTitle());
                        pkTitleBuilder.setSpan(tagPk, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        holder.articleTitle.setText(pkTitleBuilder);
                    } else {
                        holder.articleTitle.setText(article.getTitle());
                    }

                    String reason = article.getReason();

                    // The article type picks the logo and the color of the reason text. Only the
                    // newest, recommend, hot and local types show them, and any other type hides
                    // both views.
                    if (type == ArticleType.NEWS_NEWEST) {
                        holder.logoIcon.setVisibility(View.VISIBLE);
                        holder.logoIcon
                                .setImageDrawable(SkinManager.getInstance(this.context).getSkinDrawable(
                                        R.drawable.rss_list_icon_all));
                        holder.articleFrom.setVisibility(View.VISIBLE);
                        holder.articleFrom.setText(reason);
                        holder.articleFrom.setTextColor(SkinManager.getInstance(this.context)
                                .getSkinColor(R.color.home_select_info_all_word_color));
                    } else if (type == ArticleType.NEWS_RECOMMEND) {
                        holder.logoIcon.setVisibility(View.VISIBLE);
                        holder.logoIcon
                                .setImageDrawable(SkinManager.getInstance(this.context).getSkinDrawable(
                                        R.drawable.rss_list_icon_nice));
                        holder.articleFrom.setVisibility(View.VISIBLE);
                        holder.articleFrom.setText(reason);
                        holder.articleFrom.setTextColor(SkinManager.getInstance(this.context)
                                .getSkinColor(R.color.home_select_info_guess_you_like_word_color));
                    } else if (type == ArticleType.NEWS_HOT) {
                        holder.logoIcon.setVisibility(View.VISIBLE);
                        holder.logoIcon.setImageDrawable(SkinManager.getInstance(this.context)
                                .getSkinDrawable(R.drawable.rss_list_icon_hot));
                        holder.articleFrom.setVisibility(View.VISIBLE);
                        holder.articleFrom.setText(reason);
                        holder.articleFrom.setTextColor(SkinManager.getInstance(this.context)
                                .getSkinColor(R.color.home_select_info_hot_word_color));
                    } else if (type == ArticleType.NEWS_LOCAL) {
                        holder.logoIcon.setVisibility(View.VISIBLE);
                        holder.logoIcon.setImageDrawable(SkinManager.getInstance(this.context)
                                .getSkinDrawable(R.drawable.rss_list_icon_local));
                        holder.articleFrom.setVisibility(View.VISIBLE);
                        holder.articleFrom.setText(reason);
                        holder.articleFrom.setTextColor(SkinManager.getInstance(this.context)
                                .getSkinColor(R.color.home_select_info_local_word_color));
                    } else {
                        holder.logoIcon.setVisibility(View.GONE);
                        holder.articleFrom.setVisibility(View.GONE);
                    }

                    bindCounts(currentArticle, holder);
                    holder.timeCommentBottom.setVisibility(View.VISIBLE);
        
                    imageHrefs = currentArticle.getImageHrefs();
        
                    int imgCount = 0;
                    if (imageHrefs != null) {
                        imgCount = imageHrefs.length;
                    }
        
                    // With no images, the row falls back to text only: every image slot is hidden,
                    // and the content shows when it is not empty.
                    if (imgCount == 0) {
                        holder.multiIcons.setVisibility(View.GONE);
                        holder.newsNormalItem.setVisibility(View.GONE);
                        int count = holder.images.length;
                        for (int i = 0; i < count; i++) {
                            holder.images[i].setVisibility(View.GONE);
                        }
                        
                        if (!TextUtils.isEmpty(currentArticle.getContent())) {
                            holder.content.setVisibility(View.VISIBLE);
                            holder.content.setText(currentArticle.getContent());
                        } else {
                            holder.content.setVisibility(View.GONE);
                        }
                    } else {
                        holder.content.setVisibility(View.GONE);
        
                        // Changing imgCount here makes any row with images use the single-image
                        // layout.
                        if (forceSingleImage) {
                            imgCount = 1;
                        }
                        // One or two links both use the single large image, which shows only the
                        // first link. The title moves to normalTitle, and articleTitle is hidden.
                        if (imgCount == 1 || imgCount == 2) {
                            holder.multiIcons.setVisibility(View.GONE);
                            holder.newsNormalItem.setVisibility(View.VISIBLE);
                            holder.articleTitle.setVisibility(View.GONE);
                            holder.paddingView.setVisibility(View.GONE);
                            holder.paddingViewLine.setVisibility(View.GONE);
                            
                            holder.normalTitle.setText(currentArticle.getTitle());
                            
                            if (currentArticle.isRead()) {
                                holder.normalTitle.setTextColor(SkinManager.getInstance(
                                        this.context).getSkinColor(R.color.color_666461));
                            } else {
                                holder.normalTitle.setTextColor(SkinManager.getInstance(
                                        this.context).getSkinColor(R.color.color_24221f));
                            }
                            if (!holder.normalImage.isSameUrl(imageHrefs[0])
                                    || holder.normalImage.getDrawable() == null) {
                                holder.normalImage.setShadowBitmap((Drawable) null, true);
                                holder.normalImage.setProperty(2, imageWidth,
                                        imageHeight, 2, holder.type);
                                holder.normalImage.setIconUrlWithMode(imageHrefs[0], true);
                            }
                        } else if (imgCount > 2) {
                            holder.newsNormalItem.setVisibility(View.GONE);
                            holder.multiIcons.setVisibility(View.VISIBLE);
                            int count = holder.images.length;
                            int i;
                            for (i = 0; i < count; i++) {
                                if (i < imgCount) {
                                    if (!holder.images[i].isSameUrl(imageHrefs[i]) || holder.images[i].getDrawable() == null) {
                                        holder.images[i].setShadowBitmap((Drawable) null, true);
                                        holder.images[i].setProperty(2, imageWidth,
                                                imageHeight, 2, holder.type);
                                        holder.images[i].setIconUrlWithMode(imageHrefs[i], true);
                                    }
                                    
                                    holder.images[i].setVisibility(View.VISIBLE);
                                } else {
                                    break;
                                }
                            }
        
                            // Hides the slots that no link reached.
                            for (; i < count; i++) {
                                holder.images[i].setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
	}
    
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a recycled view gets the current typeface here, before the superclass binds it
		// again.
		if (convertView != null)
			FontLoader.applyTypeface(convertView, FontManager.getInstance().getTypeface());
		return super.getView(position, convertView, parent);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
	    View view = null;
	    // The view type chosen here must match the holder type that bindView later reads from the
	    // tag.
	    if (getCursorViewType(cursor) == 0) {
	        FeedSpecialTopicHolder holder = new FeedSpecialTopicHolder();
	        view = this.inflater.inflate(R.layout.special_topic_item_layout,
	                parent, false);
	        holder.image = (UrlImageView) view
	                .findViewById(R.id.special_topic_item_img);
	        holder.title = (TextView) view
	                .findViewById(R.id.special_topic_item_title);
	        holder.content = (TextView) view
	        		.findViewById(R.id.special_topic_item_content); 
	        view.setTag(holder);
	    } else {
	        view = (SelectedNewsItemLayout) this.inflater.inflate(
	                R.layout.selected_news_item, null, false);
	        final FeedNewsItemHolder holder = new FeedNewsItemHolder();
	        holder.newsNormalItem = view.findViewById(R.id.news_normal_item);
	        holder.normalImage = (UrlImageView) view.findViewById(R.id.normal_image);
	        holder.normalTitle = (TextView) view.findViewById(R.id.normal_title);
	        // The single large image gets the same width and height as each strip image.
	        final ViewGroup.LayoutParams imageParams = holder.normalImage.getLayoutParams();
	        imageParams.width = imageWidth;
	        imageParams.height = imageHeight;
	        holder.normalImage.setLayoutParams(imageParams);
	        holder.normalImage.setImageNeedBackground(true);
	        holder.normalImage.setNeedAlphaAnimation(true);
	        
	        holder.logoIcon = (ImageView) view.findViewById(R.id.logo_icon);
	        holder.articleTitle = (TextView) view.findViewById(R.id.aritcle_title);
	        holder.firstItemPadding = view.findViewById(R.id.first_item_padding);
	        holder.paddingView = view.findViewById(R.id.padding_view);
	        holder.paddingViewLine = view.findViewById(R.id.padding_view_line);
	        holder.timeCommentBottom = view.findViewById(R.id.time_comment_bottom);
	        holder.articleFrom = (TextView) view.findViewById(R.id.article_from);
	        holder.time = (TextView) view.findViewById(R.id.time1);
	        holder.commentCount = (TextView) view.findViewById(R.id.comment_count1);
	        holder.praiseCount = (TextView) view.findViewById(R.id.praise1);
	        holder.content = (TextView) view.findViewById(R.id.content);
	        holder.multiIcons = (LinearLayout) view.findViewById(R.id.multi_icons);
	        

	        holder.images[0] = (UrlImageView) view.findViewById(R.id.image1);
	        holder.images[1] = (UrlImageView) view.findViewById(R.id.image2);
	        holder.images[2] = (UrlImageView) view.findViewById(R.id.image3);
	        // Sizes each of the imageCount strip slots to the computed width and height.
	        for (int i = 0; i < imageCount; i++) {
	            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.images[i].getLayoutParams();
	            params.width = imageWidth;
	            params.height = imageHeight;
	            holder.images[i].setLayoutParams(params);
	            holder.images[i].setImageNeedBackground(true);
	            holder.images[i].setNeedAlphaAnimation(true);
	        }
	        holder.adView = (InformationFlowAdView) view.findViewById(R.id.information_flow_ad_view);
	        

	        holder.moreButton = (CheckedDropView) view.findViewById(R.id.more);
	        holder.noInterestLayout = (ViewGroup) view.findViewById(R.id.no_interest_layout);
	        ((SelectedNewsItemLayout) view).setAdapter(this);
	        view.setTag(holder);
	    }
		
		return view;
	}

	private void bindCounts(final Article article, FeedNewsItemHolder holder) {
        long time = article.getUpdateTime();
        // When the update time is 0 or less, the time text is left as it was.
        if (time > 0) {
            Date date = new Date(time);
            String cnt = DateTimeUtils.getFriendlyDateText(context, date);
            holder.time.setText(cnt);
            holder.time.setText(cnt);
        }
        int count = article.getAccessCount();
        // The access count shows only when above zero, and is otherwise hidden.
        if (count > 0) {
            holder.commentCount.setText(String.valueOf(count));
            holder.commentCount.setVisibility(View.VISIBLE);
        } else {
            holder.commentCount.setVisibility(View.GONE);
        }

        int praiseCount = article.getBumpCount();
        // The bump count shows only when above zero, and is otherwise hidden.
        if (praiseCount > 0) {
            holder.praiseCount.setText(String.valueOf(praiseCount));
            holder.praiseCount.setVisibility(View.VISIBLE);
        } else {
            holder.praiseCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Only the list's current children are searched, so an article whose row is scrolled off is
     * not found. Returns null when no list view is set or nothing matches. articleId must not be
     * null, since equals is called on it.
     */
    public FeedNewsItemHolder findHolderByArticleId(String articleId) {
        if (listView != null) {
            int count = listView.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = listView.getChildAt(i);
                if (view != null) {
                    if (view instanceof RepeatBgLinearLayout) {
                        Object tag = view.getTag();
                        if (tag != null && tag instanceof FeedNewsItemHolder) {
                            FeedNewsItemHolder holder = (FeedNewsItemHolder) tag;
                            if (holder.article != null && articleId.equals(holder.article.getId()) && holder.noInterestLayout.getVisibility() == View.VISIBLE) {
                                return holder;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
}
