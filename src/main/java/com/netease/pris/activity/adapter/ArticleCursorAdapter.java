/*
 * Binds the rows of an article cursor into list views of two kinds. Special-topic rows show one
 * image and a tagged title. News rows can show an ad, a single image, a three-image strip, or text
 * only. newView inflates the layout for the row's kind and stores a holder of its child views as
 * the view tag, and bindView reads an Article from the cursor and fills that holder. The
 * constructor computes the image size once from the screen width, and every image view uses it.
 * Tapping a row's source label opens the subscription kept in that label's tag.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.netease.pris.activity.SubsSourceActivity;
import com.netease.pris.activity.view.CenteredImageSpan;
import com.netease.pris.activity.view.CheckedDropView;
import com.netease.pris.activity.view.InformationFlowAdView;
import com.netease.pris.activity.view.SelectedNewsItemLayout;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.font.FontLoader;
import com.netease.pris.font.FontManager;

import java.util.Date;

public class ArticleCursorAdapter extends RefreshCursorAdapter implements
		View.OnClickListener {
    
	public final static String TAG4 = ArticleCursorAdapter.class.getSimpleName();

	/**
	 * Image URLs of the news row bound most recently; overwritten on every bind, so they are only
	 * meaningful during bindView.
	 */
	private String[] imageUrls;

	/**
	 * Article of the news row bound most recently; the same instance is also placed in that row's
	 * holder and layout.
	 */
	private Article currentArticle;

	/**
	 * Id of the article whose row is drawn checked; null leaves every news row unchecked. A change
	 * shows only when rows are bound again.
	 */
	private String selectedId;

	private ListView listView;

	public void setSelectedId(String selectedId) {
		this.selectedId = selectedId;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * Read by the skin color and drawable lookups, the friendly date text and onClick; onRelease
	 * sets it to null.
	 */
	private Context context = null;

	private LayoutInflater inflater = null;

	@Override
	public Object getItem(int position) {
		return getArticle(position);
	}

	/**
	 * Number of equal image columns the usable row width is split into; it matches the three slots
	 * of NewsItemHolder.images.
	 */
	private final int maxImageCount = 3;

	private int imageWidth;

	private int imageHeight;

	private int iconMargin;

	private int screenWidth;

	/**
	 * When true, a news row with any images uses the single-image layout and shows only the first
	 * image.
	 */
	private boolean singleLine = false;

	/**
	 * One span instance shared by every special-topic title to draw the topic tag.
	 */
	private CenteredImageSpan tagSpan;

	public ArticleCursorAdapter(Context context, Cursor cursor,
			boolean autoRequery, boolean singleLine) {
		super(context, cursor, autoRequery);
		this.singleLine = singleLine;
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		iconMargin = this.context.getResources().getDimensionPixelSize(
				R.dimen.sub_default_icon_image_multi_margin);
		int outsideLR = this.context.getResources().getDimensionPixelSize(
				R.dimen.sub_default_multi_images_leftright);
		screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
		tagSpan = new CenteredImageSpan(context,
				R.drawable.recommend_tag_topic);

		// Example: a 1080 px wide screen with outsideLR 30 and iconMargin 10 gives (1080 - 60 -
		// 20) / 3 = 333 px wide and (int)(333 * 0.74) = 246 px high.
		imageWidth = (screenWidth - outsideLR * 2 - iconMargin * 2)
				/ maxImageCount;
		imageHeight = (int) (imageWidth * 0.74f);
	}

	public ArticleCursorAdapter(Context context, Cursor cursor,
			boolean autoRequery) {
		this(context, cursor, true, autoRequery);
	}

	/**
	 * Returns 0 for a special-topic article and 1 otherwise, building a new Article from the
	 * current cursor row. It must agree with getItemViewType, or a recycled view could reach
	 * bindView with the other kind's holder.
	 */
	public int getItemKind(Cursor cursor) {
		Article a = new Article(cursor);
		boolean isSpecialTopic = a.isSpecialTopic();
		return isSpecialTopic ? 0 : 1;
	}

	/**
	 * Same 0/1 rule as getItemKind, looked up by position; it expects a position within
	 * 0..getCount()-1, because getArticle gives null outside that range.
	 */
	@Override
	public int getItemViewType(int position) {
		Article a = getArticle(position);
		return a.isSpecialTopic() ? 0 : 1;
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

	/**
	 * Drops the context and inflater; newView, the skin lookups in bindView and onClick all read
	 * them, so no rows should be made or bound afterwards.
	 */
	@Override
	public void onRelease() {
		inflater = null;
		context = null;
	}

	/**
	 * Gets the cursor for the position from the superclass getItem and wraps its current row in a
	 * new Article; returns null for a position outside 0..getCount()-1.
	 */
	public Article getArticle(int position) {
		if (position >= 0 && position < getCount()) {
			Cursor cursor = (Cursor) super.getItem(position);
			return new Article(cursor);
		}
		return null;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Only views carrying one of the two holder types as a tag, and which are
		// SelectedNewsItemLayout instances, are bound; any other view is left as it is.
		if (view.getTag() instanceof NewsItemHolder
				|| view.getTag() instanceof ArticleCursorSpecialTopicHolder) {
			if (view instanceof SelectedNewsItemLayout) {
				Article article = new Article(cursor);
				article.onShow();

				if (getItemKind(cursor) == 0) {
					ArticleCursorSpecialTopicHolder holder = (ArticleCursorSpecialTopicHolder) view
							.getTag();

					SpannableStringBuilder builder = new SpannableStringBuilder();

					// The two leading spaces give the span a character to replace: the tag image
					// covers index 0 to 1, so the title text starts after the tag and a space.
					builder.append("  " + article.getTitle());
					builder.setSpan(tagSpan, 0, 1,
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

					String[] images = article.getImageHrefs();
					int imageCount = 0;
					if (images != null) {
						imageCount = images.length;
					}
					if (imageCount > 0) {
						holder.imageView.setVisibility(View.VISIBLE);
						// Loads the image only when the URL changed or nothing is drawn yet, so
						// rebinding a recycled view with the same image starts no new load.
						if (!holder.imageView.isSameUrl(images[0])
								|| holder.imageView.getDrawable() == null) {
							holder.imageView.setShadowBitmap((Drawable) null, true);
							holder.imageView.setProperty(2,
									-1, -1, 2, holder.viewType);
							holder.imageView.setIconUrl(images[0]);
						}
					} else {
						holder.imageView.setVisibility(View.GONE);
					}
					holder.titleView.setText(builder);
					holder.titleView.setVisibility(View.VISIBLE);

					String content = article.getContent();
					if (!TextUtils.isEmpty(content)) {
						holder.contentView.setVisibility(View.VISIBLE);
						holder.contentView.setText(content);
					} else {
						holder.contentView.setVisibility(View.GONE);
					}

					// Read articles get the lighter 666461 title color, and unread ones get
					// 24221f.
					if (article.isRead()) {
						holder.titleView
								.setTextColor(SkinManager
										.getInstance(this.context)
										.getSkinColor(R.color.color_666461));
					} else {
						holder.titleView
								.setTextColor(SkinManager
										.getInstance(this.context)
										.getSkinColor(R.color.color_24221f));
					}
				} else {

					NewsItemHolder holder = (NewsItemHolder) view.getTag();

					// A second Article is built from the same row and shared by currentArticle,
					// the holder and the layout; the article built above is still used for
					// isPKTopic and the content text.
					currentArticle = new Article(cursor);
					currentArticle.onShow();
					holder.article = currentArticle;

					SelectedNewsItemLayout layout = (SelectedNewsItemLayout) view;
					layout.setArticle(currentArticle);
					// Ad row: the article must be an ad and AdProvider must accept it. The ad view
					// then stands in for every normal part of the row, which is hidden here.
					if (currentArticle.isAD()
							&& AdProvider.isArticleAdValid(currentArticle)) {
						addAdItem(currentArticle.getAdItem());
						holder.adView.setVisibility(View.VISIBLE);
						holder.adView.setImageSize(imageHeight, imageWidth);
						holder.adView.setData(currentArticle, holder.viewType);
						holder.paddingLineView.setVisibility(View.VISIBLE);

						holder.titleView.setVisibility(View.GONE);
						holder.normalItemView.setVisibility(View.GONE);
						holder.noInterestLayout.setVisibility(View.GONE);
						holder.multiIconsLayout.setVisibility(View.GONE);
						holder.timeCommentBottom.setVisibility(View.GONE);
						holder.contentView.setVisibility(View.GONE);
						holder.paddingView.setVisibility(View.GONE);
					} else {
						// Views are recycled, so every part hidden for an ad row is set again here
						// in case this view last showed an ad.
						holder.adView.setVisibility(View.GONE);
						holder.paddingView.setVisibility(View.GONE);

						holder.paddingView.setVisibility(View.GONE);
						holder.paddingLineView.setVisibility(View.GONE);
						holder.titleView.setVisibility(View.VISIBLE);
						holder.noInterestLayout.setVisibility(View.VISIBLE);
						// The extra top padding appears only on the cursor's first row.
						holder.firstItemPadding
								.setVisibility(cursor.isFirst() ? View.VISIBLE
										: View.GONE);
						// Sets the checked or unchecked state on every bind, so a recycled row
						// drops the previous row's selection.
						if (selectedId != null
								&& selectedId.equals(currentArticle.getId())) {
							layout.checkItem();
						} else {
							layout.uncheckItem();
						}
						holder.titleView.setVisibility(View.VISIBLE);
						if (currentArticle.isRead()) {
							holder.titleView
									.setTextColor(SkinManager
											.getInstance(this.context)
											.getSkinColor(R.color.color_666461));
						} else {
							holder.titleView
									.setTextColor(SkinManager
											.getInstance(this.context)
											.getSkinColor(R.color.color_24221f));
						}

						// Picks the tag icon: HOT, then Recommend, then LOCAL by article type,
						// then PK topics; any other article hides the icon. Every branch sets the
						// same title text.
						Article.ArticleType articleType = currentArticle
								.getArticleType();
						if (articleType == Article.ArticleType.HOT) {
							holder.logoIcon.setVisibility(View.VISIBLE);
							holder.logoIcon.setImageDrawable(SkinManager
									.getInstance(this.context).getSkinDrawable(
											R.drawable.recommend_tag_hot));
							holder.titleView.setText(currentArticle.getTitle());
						} else if (articleType == Article.ArticleType.Recommend) {
							holder.logoIcon.setVisibility(View.VISIBLE);
							holder.logoIcon.setImageDrawable(SkinManager
									.getInstance(this.context).getSkinDrawable(
											R.drawable.recommend_tag_rec));
							holder.titleView.setText(currentArticle.getTitle());
						} else if (articleType == Article.ArticleType.LOCAL) {
							holder.logoIcon.setVisibility(View.VISIBLE);
							holder.logoIcon
									.setImageDrawable(SkinManager
											.getInstance(this.context)
											.getSkinDrawable(
													R.drawable.recommend_tag_local));
							holder.titleView.setText(currentArticle.getTitle());
						} else if (article.isPKTopic()) {
							holder.logoIcon.setVisibility(View.VISIBLE);
							holder.logoIcon
									.setImageDrawable(SkinManager
											.getInstance(this.context)
											.getSkinDrawable(
													R.drawable.recommend_tag_pk));
							holder.titleView.setText(currentArticle.getTitle());
						} else {
							holder.logoIcon.setVisibility(View.GONE);
							holder.titleView.setText(currentArticle.getTitle());
						}

						bindCounts(currentArticle, holder);

						holder.timeCommentBottom.setVisibility(View.VISIBLE);
						// The label's tag holds the Subscribe that onClick opens. It is cleared
						// when there is no subtitle, so a recycled label cannot open the previous
						// row's source.
						if (!TextUtils.isEmpty(currentArticle.getSubTitle())) {
							holder.fromView.setText(""
									+ currentArticle.getSubTitle());
							holder.fromView.setTag(currentArticle
									.getSubscribe());
						} else {
							holder.fromView.setText("");
							holder.fromView.setTag(null);
						}

						imageUrls = currentArticle.getImageHrefs();
						int imageCount = 0;
						if (imageUrls != null) {
							imageCount = imageUrls.length;
						}

						// Text-only row: the single-image view and all three image slots are
						// hidden, and the content text shows when it is not empty.
						if (imageCount == 0) {
							holder.multiIconsLayout.setVisibility(View.GONE);
							holder.normalItemView.setVisibility(View.GONE);

							int totalCount = holder.images.length;
							for (int i = 0; i < totalCount; i++) {
								holder.images[i].setVisibility(View.GONE);
							}

							String content = article.getContent();
							if (!TextUtils.isEmpty(content)) {
								holder.contentView.setVisibility(View.VISIBLE);
								holder.contentView.setText(content);
							} else {
								holder.contentView.setVisibility(View.GONE);
							}

						} else {
							holder.contentView.setVisibility(View.GONE);
							// With singleLine set, any non-zero image count is treated as 1, so
							// only imageUrls[0] is used.
							if (singleLine) {
								imageCount = 1;
							}
							// One or two images use the single-image layout, which has its own
							// title view, so the top title and the padding views are hidden; only
							// the first URL is loaded.
							if (imageCount == 1 || imageCount == 2) {
								holder.multiIconsLayout.setVisibility(View.GONE);
								holder.normalItemView
										.setVisibility(View.VISIBLE);
								holder.titleView.setVisibility(View.GONE);
								holder.paddingView.setVisibility(View.GONE);
								holder.paddingLineView.setVisibility(View.GONE);
								holder.normalTitleView.setText(currentArticle
										.getTitle());
								if (currentArticle.isRead()) {
									holder.normalTitleView
											.setTextColor(SkinManager
													.getInstance(this.context)
													.getSkinColor(
															R.color.color_666461));
								} else {
									holder.normalTitleView
											.setTextColor(SkinManager
													.getInstance(this.context)
													.getSkinColor(
															R.color.color_24221f));
								}

								if (!holder.normalImageView
										.isSameUrl(imageUrls[0])
										|| holder.normalImageView.getDrawable() == null) {
									holder.normalImageView.setShadowBitmap((Drawable) null, true);
									holder.normalImageView.setProperty(2,
											imageWidth, imageHeight, 2,
											holder.viewType);
									holder.normalImageView.setIconUrlWithMode(
											imageUrls[0], true);
								}
							} else if (imageCount > 2) {
								holder.normalItemView.setVisibility(View.GONE);
								holder.multiIconsLayout.setVisibility(View.VISIBLE);
								int totalCount = holder.images.length;
								int i = 0;
								for (i = 0; i < totalCount && i < imageCount; i++) {
									if (!holder.images[i]
											.isSameUrl(imageUrls[i])
											|| holder.images[i].getDrawable() == null) {
										holder.images[i].setShadowBitmap((Drawable) null, true);
										holder.images[i]
												.setProperty(2,
														imageWidth, imageHeight,
														2, holder.viewType);
										holder.images[i]
												.setIconUrlWithMode(
														imageUrls[i], true);
									}
									holder.images[i]
											.setVisibility(View.VISIBLE);
								}
								for (; i < totalCount && i >= imageCount; i++) {
									holder.images[i].setVisibility(View.GONE);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Applies the current typeface to a recycled view before the superclass rebinds it; a view
	 * inflated by newView during this call is not passed through here.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			FontLoader.applyTypeface(convertView, FontManager.getInstance()
					.getTypeface());
		}
		return super.getView(position, convertView, parent);
	}

	/**
	 * Inflates the layout for the row's kind and stores a holder of its child views as the tag;
	 * bindView recognises and fills views only through that tag.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		if (getItemKind(cursor) == 0) {

			ArticleCursorSpecialTopicHolder holder = new ArticleCursorSpecialTopicHolder();

			View view = inflater.inflate(R.layout.special_topic_item_layout,
					parent, false);

			holder.imageView = (UrlImageView) view
					.findViewById(R.id.special_topic_item_img);

			holder.titleView = (TextView) view
					.findViewById(R.id.special_topic_item_title);
			holder.contentView = (TextView) view
					.findViewById(R.id.special_topic_item_content);

			view.setTag(holder);

			return view;

		} else {

			SelectedNewsItemLayout view = (SelectedNewsItemLayout) inflater
					.inflate(R.layout.information_flow_item, null, false);
			NewsItemHolder holder = new NewsItemHolder();
			holder.normalItemView = view.findViewById(R.id.news_normal_item);
			holder.normalImageView = (UrlImageView) view
					.findViewById(R.id.normal_image);
			holder.normalTitleView = (TextView) view
					.findViewById(R.id.normal_title);

			// The single image and all three strip images get the shared imageWidth x imageHeight
			// size, so images line up across rows.
			ViewGroup.LayoutParams params = holder.normalImageView
					.getLayoutParams();
			params.width = imageWidth;
			params.height = imageHeight;
			holder.normalImageView.setLayoutParams(params);
			holder.normalImageView.setImageNeedBackground(true);
			holder.normalImageView.setNeedAlphaAnimation(true);

			holder.logoIcon = (ImageView) view.findViewById(R.id.logo_icon);
			holder.titleView = (TextView) view.findViewById(R.id.aritcle_title);
			holder.firstItemPadding = view
					.findViewById(R.id.first_item_padding);
			holder.paddingView = view.findViewById(R.id.padding_view);
			holder.paddingLineView = view.findViewById(R.id.padding_view_line);
			holder.timeCommentBottom = view
					.findViewById(R.id.time_comment_bottom);
			holder.fromView = (TextView) view.findViewById(R.id.article_from);
			holder.timeView = (TextView) view.findViewById(R.id.time1);
			holder.commentCountView = (TextView) view
					.findViewById(R.id.comment_count1);
			holder.praiseCountView = (TextView) view.findViewById(R.id.praise1);
			holder.contentView = (TextView) view.findViewById(R.id.content);

			holder.multiIconsLayout = (LinearLayout) view
					.findViewById(R.id.multi_icons);
			holder.images[0] = (UrlImageView) view.findViewById(R.id.image1);
			holder.images[1] = (UrlImageView) view.findViewById(R.id.image2);
			holder.images[2] = (UrlImageView) view.findViewById(R.id.image3);

			for (int i = 0; i < 3; i++) {
				LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) holder.images[i]
						.getLayoutParams();
				imageParams.width = imageWidth;
				imageParams.height = imageHeight;
				holder.images[i].setLayoutParams(imageParams);
				holder.images[i].setImageNeedBackground(true);
				holder.images[i].setNeedAlphaAnimation(true);
			}
			holder.adView = (InformationFlowAdView) view
					.findViewById(R.id.information_flow_ad_view);

			// The adapter handles clicks on the source label; onClick reads the Subscribe that
			// bindView stores in the label's tag.
			holder.fromView.setOnClickListener(this);

			holder.moreView = (CheckedDropView) view.findViewById(R.id.more);
			// The more control is hidden on every news row this adapter creates.
			holder.moreView.setVisibility(View.GONE);
			holder.noInterestLayout = (ViewGroup) view.findViewById(R.id.no_interest_layout);
			view.setTag(holder);
			return view;
		}
	}

	/**
	 * Fills the time, comment and praise labels. The time text is written only for a positive
	 * update time. A count above zero is shown, for example 5 comments shows "5", while a count of
	 * 0 or less hides its label.
	 */
	private void bindCounts(Article article, NewsItemHolder holder) {
		long time = article.getUpdateTime();
		if (time > 0) {
			Date date = new Date(time);
			String text = DateTimeUtils.getFriendlyDateText(context, date);
			holder.timeView.setText(text);
			holder.timeView.setText(text);
		}
		int comments = article.getAccessCount();
		if (comments > 0) {
			holder.commentCountView.setText(String.valueOf(comments));
			holder.commentCountView.setVisibility(View.VISIBLE);
		} else {
			holder.commentCountView.setVisibility(View.GONE);
		}

		int praises = article.getBumpCount();
		if (praises > 0) {
			holder.praiseCountView.setText(String.valueOf(praises));
			holder.praiseCountView.setVisibility(View.VISIBLE);
		} else {
			holder.praiseCountView.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the source page for the Subscribe stored in the tag of the source label; other view
	 * ids and a null tag do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.article_from: {
			if (v.getTag() != null) {
				Subscribe subscribe = (Subscribe) v.getTag();
				if (subscribe != null) {
					SubsSourceActivity.open(context, subscribe);
				}
			}
		}
			break;
		default:
			break;
		}
	}
}
