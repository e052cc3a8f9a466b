/*
 * Renders one private-message row of a conversation. The constructor inflates a layout with a
 * friend side and a me side and precomputes pixel widths. setMessage shows one side, re-resolves
 * the content views from it and decides whether the time header appears. setContent then fills the
 * text, the send status and at most one card for an article, subscription source or book. Each
 * image request clears avatarTag or coverTag first, and the shared callback applies a bitmap only
 * while its tag still equals that builder's text.
 */
package com.netease.social.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.b.subscribe.BookTagHelper;
import com.netease.b.subscribe.DateTimeUtils;
import com.netease.framework.ShadowImageView;
import com.netease.framework.SkinManager;
import com.netease.framework.task.TaskManager;
import com.netease.image.ImageCallback;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.ImageUtils;
import com.netease.pris.social.data.ArticleInfo;
import com.netease.pris.social.data.BookInfo;
import com.netease.pris.social.data.PrivateMessageInfo;
import com.netease.pris.social.data.SourceInfo;
import com.netease.service.task.ServiceFacade;
import com.netease.social.activity.UserHomePageActivity;
import com.netease.social.utils.SocialUtils;

import java.util.Date;

public class MessageItemView extends LinearLayout implements View.OnClickListener {

    /**
     * Created once in initView and set on talkContent again at every bind, because talkContent may
     * point at the other side's view.
     */
    LinkClickMethod linkMethod;

    /**
     * The bound message; the image callback and onClick read it, so it always reflects the last
     * setMessage call.
     */
    PrivateMessageInfo message;

	/**
	 * Tag text for the current avatar request, cleared just before each new avatar load.
	 */
	StringBuilder avatarTag = new StringBuilder();

	/**
	 * Shared by the article icon, the source icon and the book cover, since a message has at most
	 * one card. The message type at delivery time decides which view gets the bitmap.
	 */
	StringBuilder coverTag = new StringBuilder();

	int iconWidth;

	int iconHeight;

	/**
	 * Pixel size requested from the loader for article icons.
	 */
	int retweetNewsIconWidth;

	int retweetNewsIconHeight;

	/**
	 * Pixel size requested from the loader for subscription-source icons.
	 */
	int retweetSubscribeIconWidth;

	int retweetSubscribeIconHeight;

	int retweetBookIconWidth;

	int retweetBookIconHeight;

	/**
	 * Widest the card content may be on the me side, derived in initView.
	 */
	int meContentWidth;

	/**
	 * Widest the card content may be on the friend side, derived in initView.
	 */
	int friendContentWidth;

	TextView timeView;

	RelativeLayout friendLayout;
	View friendIcon;

	RelativeLayout meLayout;

	/**
	 * Aimed at the friend-side head icon in setMessage's friend branch, so it is null until a
	 * friend message has been bound.
	 */
	ImageView avatarView;

	ImageView vipView;

	ImageView friendHeadIcon;

	ImageView friendVipIcon;

	/**
	 * Status area beside a me-side message: a spinner while pending, a warning icon when failed.
	 */
	LinearLayout promptLayout;

	ImageView warnIcon;

	ProgressBar sendingProgress;

	/**
	 * This and the card views below are looked up again from the active side's layout on every
	 * setMessage.
	 */
	TextView talkContent;

	LinearLayout newsLayout;

	LinearLayout newsContent;

	ShadowImageView newsIcon;

	TextView newsTitle;

	TextView newsFrom;

	RelativeLayout bookLayout;
	LinearLayout uploadNameRegion;
	ImageView bookTag;
	ShadowImageView bookCover;
	MultiLineEllipsisTextView uploadBookName;

	TextView bookName;

	TextView bookAuthor;

	TextView bookSizeAndCount;

	TextView bookShareName;

	TextView bookType;

	TextView bookCommentCount;

	RatingBar bookRating;

	RelativeLayout subscribeLayout;

	ShadowImageView subscribeIcon;

	TextView subscribeTitle;

	TextView subscribeLookCount;

	RatingBar subscribeRatingBar;

	Context context;
    /**
     * A serial number taken once per row from TaskManager and passed with every image request this
     * row makes.
     */
    private int imageLoadFlags = TaskManager.nextSerial();

    // Delivers a loaded bitmap to the view whose request tag it matches
    private ImageCallback imageCallback = new ImageCallback(){
        @Override
        public void onBitmapLoaded(String tag, Bitmap bm) {
            // A null bitmap or a stale tag leaves whatever placeholder is showing.
            if(tag.equals(avatarTag.toString()) && bm != null) {
                avatarView.setImageBitmap(bm);
            } else if(tag.equals(coverTag.toString()) && bm != null) {
                // Type 0 goes to the article icon, 1 to the source icon and 2 to the book cover;
                // other types have no card image.
                switch (message.getMessageType()) {
                case 0:
                    newsIcon.setImageBitmap(bm);
                    break;
                case 1:
                    subscribeIcon.setImageBitmap(bm);
                    break;
                case 2:
                    bookCover.setImageBitmap(bm);
                    break;
                default:
                    break;
                }
            }
        }

        @Override
        public boolean checkRequest(String tag, int layer) {
            // Returns false for tags from earlier binds, since each new request rewrites the
            // builders.
            if(tag.equals(avatarTag.toString()) || tag.equals(coverTag.toString())) {
                return true;
            } else {
                return false;
            }
        }
    };

	/**
	 * Builds the whole view tree at once, so setMessage can be called right after construction.
	 */
	public MessageItemView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	/**
	 * Reads dimensions, derives the two content widths, inflates the row and wires the fixed
	 * views. Side-specific children are resolved later in findViews.
	 */
	private void initView() {
		iconWidth = context.getResources().getDimensionPixelSize(R.dimen.social_talk_item_icon_width);
		iconHeight = context.getResources().getDimensionPixelSize(R.dimen.social_talk_item_icon_height);
		retweetNewsIconWidth = context.getResources().getDimensionPixelSize(R.dimen.social_talk_item_dialog_retweet_news_icon_width);
		retweetNewsIconHeight = context.getResources().getDimensionPixelSize(R.dimen.social_talk_item_dialog_retweet_news_icon_height);
		retweetBookIconWidth = context.getResources().getDimensionPixelSize(R.dimen.social_talk_item_dialog_retweet_book_icon_width);
		retweetBookIconHeight = context.getResources().getDimensionPixelSize(R.dimen.social_talk_item_dialog_retweet_book_icon_height);
		retweetSubscribeIconWidth = context.getResources().getDimensionPixelSize(R.dimen.social_talk_item_dialog_retweet_subscribe_icon_width);
		retweetSubscribeIconHeight = context.getResources().getDimensionPixelSize(R.dimen.social_talk_item_dialog_retweet_subscribe_icon_height);
		int screenWidth = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		// For example, a 720 px screen with paddings 10, 10, 20 and 20 and a region padding of 8
		// leaves 720-10-10-20-20-16 = 644 px.
		friendContentWidth = screenWidth - context.getResources().getDimensionPixelSize(R.dimen.social_talk_item_content_friend_left_padding) -
		        context.getResources().getDimensionPixelSize(R.dimen.social_talk_item_content_friend_right_padding) -
		        context.getResources().getDimensionPixelSize(R.dimen.social_talk_item_dialog_freind_left_padding) -
		        context.getResources().getDimensionPixelSize(R.dimen.social_talk_item_dialog_friend_right_padding) -
		        context.getResources().getDimensionPixelSize(R.dimen.social_talk_item_dialog_retweet_region_padding) * 2;
		// The failure icon's outWidth is subtracted below to reserve room for the warning beside
		// me-side content.
		BitmapFactory.Options options = ImageUtils.getBitmapOptions(context, R.drawable.message_dialogue_icon_fail);
		meContentWidth = screenWidth - context.getResources().getDimensionPixelSize(R.dimen.social_talk_item_content_me_left_padding) -
		        context.getResources().getDimensionPixelSize(R.dimen.social_talk_item_content_me_right_padding) - options.outWidth -
		        context.getResources().getDimensionPixelSize(R.dimen.social_talk_item_dialog_warn_right_margin) -
		        context.getResources().getDimensionPixelSize(R.dimen.social_talk_item_dialog_me_left_padding) -
		        context.getResources().getDimensionPixelSize(R.dimen.social_talk_item_dialog_me_right_padding) -
		        context.getResources().getDimensionPixelSize(R.dimen.social_talk_item_dialog_retweet_region_padding) * 2;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View talkItem = inflater.inflate(R.layout.social_talk_item, null);
		addView(talkItem, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		timeView = (TextView) talkItem.findViewById(R.id.textView_time);
		friendLayout = (RelativeLayout) talkItem.findViewById(R.id.relativeLayout_friend);
		friendIcon = talkItem.findViewById(R.id.imageView_friend_icon);
		meLayout = (RelativeLayout) talkItem.findViewById(R.id.relativeLayout_me);
		friendHeadIcon = (ImageView) talkItem.findViewById(R.id.imageView_friend_head_icon);
		// Only the friend avatar is clickable; onClick opens that sender's home page.
		friendHeadIcon.setOnClickListener(this);
		friendVipIcon = (ImageView) talkItem.findViewById(R.id.imageVIew_friend_vip_user);
		promptLayout = (LinearLayout) talkItem.findViewById(R.id.linearLayout_prompt);
		warnIcon = (ImageView) talkItem.findViewById(R.id.imageView_warn);
		sendingProgress = (ProgressBar) talkItem.findViewById(R.id.progressBar_sending);
		linkMethod = new LinkClickMethod(this);
	}

	/**
	 * Binds a message. preMSg is the message before it, or null for the first one, and is used
	 * only to decide whether the time header is shown.
	 */
	public void setMessage(PrivateMessageInfo message, PrivateMessageInfo preMSg, int position) {
		this.message = message;
		// Both sides' visibility is set on every call, so a row last bound to the other side
		// switches correctly.
		if (this.message.isDisplayable()) {
			friendLayout.setVisibility(View.GONE);
			friendIcon.setVisibility(View.GONE);
			meLayout.setVisibility(View.VISIBLE);
			findViews(meLayout);
		} else {
			friendLayout.setVisibility(View.VISIBLE);
            friendIcon.setVisibility(View.VISIBLE);
			meLayout.setVisibility(View.GONE);
			// The avatar and VIP views are pointed at the friend-side icons here, because only
			// that side shows them.
			avatarView = friendHeadIcon;
			vipView = friendVipIcon;
			findViews(friendLayout);
		}
		// The time is shown only when more than three minutes passed since the previous message
		if (preMSg == null) {
			timeView.setVisibility(View.VISIBLE);
		} else {
			// Messages 150000 ms apart hide the header, and 200000 ms show it. Exactly 180000 ms
			// also hides it, because the test is strictly greater.
			if (message.getTime() - preMSg.getTime() > 3 * 60 * 1000L) {
				timeView.setVisibility(View.VISIBLE);
			} else {
				timeView.setVisibility(View.GONE);
			}
		}
		if (!this.message.isDisplayable()) {
			if (this.message.isUserAttrHigh()) {
				vipView.setVisibility(View.VISIBLE);
			} else {
				vipView.setVisibility(View.GONE);
			}
		}
		// setContent reads the timeView visibility decided above, so it must run last.
		setContent(this.message);
	}

	/**
	 * Both side layouts use the same child ids, so a lookup under the given layout makes every
	 * content field point at that side's copy.
	 */
	private void findViews(RelativeLayout talkLayout) {
		talkContent = (TextView) talkLayout.findViewById(R.id.textView_talk_content);
		newsLayout = (LinearLayout) talkLayout.findViewById(R.id.relativeLayout_news);
		newsContent = (LinearLayout) talkLayout.findViewById(R.id.linearLayout_news_content);
		newsIcon = (ShadowImageView) talkLayout.findViewById(R.id.imageView_news_icon);
		newsTitle = (TextView) talkLayout.findViewById(R.id.textView_news_title);
		newsFrom = (TextView) talkLayout.findViewById(R.id.textView_news_from);
		bookLayout = (RelativeLayout) talkLayout.findViewById(R.id.relativeLayout_book);
		uploadNameRegion = (LinearLayout) talkLayout.findViewById(R.id.linearLayout_upload_name_region);
		bookCover = (ShadowImageView) talkLayout.findViewById(R.id.imageView_book_cover);
		uploadBookName = (MultiLineEllipsisTextView) talkLayout.findViewById(R.id.multiLineEllipsisTextView_upload_book_name);
		uploadBookName.setMaxLines(2);
		bookTag = (ImageView) talkLayout.findViewById(R.id.book_item_tag);
		bookName = (TextView) talkLayout.findViewById(R.id.textView_book_name);
		bookAuthor = (TextView) talkLayout.findViewById(R.id.textView_book_author);
		bookSizeAndCount = (TextView) talkLayout.findViewById(R.id.textView_upload_book_size_and_download_count);
		bookShareName = (TextView) talkLayout.findViewById(R.id.textView_upload_book_share_name);
		bookType = (TextView) talkLayout.findViewById(R.id.textView_book_type);
		bookCommentCount = (TextView) talkLayout.findViewById(R.id.textView_book_comment_count);
		bookRating = (RatingBar) talkLayout.findViewById(R.id.ratingBar_book);
		subscribeLayout = (RelativeLayout) talkLayout.findViewById(R.id.relativeLayout_subscribe);
		subscribeIcon = (ShadowImageView) talkLayout.findViewById(R.id.imageView_subscribe_icon);
		subscribeTitle = (TextView) talkLayout.findViewById(R.id.textView_subscribe_title);
		subscribeLookCount = (TextView) talkLayout.findViewById(R.id.textView_subscribe_look_count_and_update);
		subscribeRatingBar = (RatingBar) talkLayout.findViewById(R.id.ratingBar_subscribe);
	}

	private void setContent(PrivateMessageInfo message) {
		if (!this.message.isDisplayable()) {
			String url = message.getAvatarUrl();
			// The placeholder is shown and the tag cleared before loading, so the previous
			// message's avatar never lingers. Blank or whitespace-only URLs skip the request.
			avatarView.setImageResource(R.drawable.no_avatar);
			avatarTag.delete(0, avatarTag.length());
			if (url != null && url.trim().length() > 0) {
	            ImageLoader.getInstance().loadImageWithTag(avatarTag, 1, url, imageCallback, -1, -1, 1, imageLoadFlags);
			}
		}
		// The text is set only when the header is visible; a hidden header keeps its old text.
		if (timeView.getVisibility() == View.VISIBLE) {
			timeView.setText(DateTimeUtils.getFriendlyDateText(context, new Date(message.getTime())));
		}
		talkContent.setText(message.getContent());
		talkContent.setMovementMethod(linkMethod);
		// Send status applies only to me-side messages. Pending takes priority over failed.
		if (message.isDisplayable()) {
	        if (message.isPending()) {
	          promptLayout.setVisibility(View.VISIBLE);
	          warnIcon.setVisibility(View.GONE);
	          sendingProgress.setVisibility(View.VISIBLE);
	        } else if (message.isFailed()) {
	          promptLayout.setVisibility(View.VISIBLE);
	          warnIcon.setVisibility(View.VISIBLE);
	          sendingProgress.setVisibility(View.GONE);
	        } else {
	          // INVISIBLE rather than GONE keeps the status area's space reserved.
	          promptLayout.setVisibility(View.INVISIBLE);
	        }
		}
		// Exactly one card layout is shown for types 0 to 2, and none for any other type.
		switch (message.getMessageType()) {
		case 0: // article
			newsLayout.setVisibility(View.VISIBLE);
			bookLayout.setVisibility(View.GONE);
			subscribeLayout.setVisibility(View.GONE);
			setNewsContent(message);
			break;
		case 1: // subscription source
			newsLayout.setVisibility(View.GONE);
			bookLayout.setVisibility(View.GONE);
			subscribeLayout.setVisibility(View.VISIBLE);
			setSubscribeContent(message);
			break;
		case 2: // book
			newsLayout.setVisibility(View.GONE);
			bookLayout.setVisibility(View.VISIBLE);
			subscribeLayout.setVisibility(View.GONE);
			setBookContent(message);
			break;
		default:
			newsLayout.setVisibility(View.GONE);
			bookLayout.setVisibility(View.GONE);
			subscribeLayout.setVisibility(View.GONE);
			setNormalContent(message);
			break;
		}
	}

	private void setNewsContent(PrivateMessageInfo message) {
		ArticleInfo article = message.getArticle();
		// Must run before adjustNewsContentWidth, which reads the icon visibility that
		// loadNewsIcon sets.
		loadNewsIcon(article);
		newsTitle.setText(article.getTitle());
		newsFrom.setText(article.getSource());
		adjustNewsContentWidth();
	}

	/**
	 * Starts from the active side's width and subtracts the icon width and its margin when the
	 * icon shows. It measures the text column unconstrained and pins its width only if it is
	 * wider. With 644 px, a 100 px icon and a 10 px margin the cap is 534, so a 600 px title is
	 * pinned to 534 and a 400 px title is left alone.
	 */
	private void adjustNewsContentWidth() {
		int contentWidth = message.isDisplayable() ? meContentWidth : friendContentWidth;
		if (newsIcon.getVisibility() == View.VISIBLE) {
			contentWidth -= context.getResources().getDimensionPixelSize(R.dimen.social_talk_item_dialog_retweet_news_title_right_margin) +
				context.getResources().getDimensionPixelSize(R.dimen.social_talk_item_dialog_retweet_news_icon_width);
		}
		newsContent.measure(0, 0);
		if (newsContent.getMeasuredWidth() > contentWidth) {
			// The cast needs newsContent's parent to supply LinearLayout layout params.
			LayoutParams lp = (LayoutParams) newsContent.getLayoutParams();
			lp.width = contentWidth;
		}
	}

	private void setBookContent(PrivateMessageInfo message) {
	    BookInfo book = message.getBook();
	    bindBookCover(book);
	    bookName.setText(book.getTitle());
	    // Uploaded books show size, download count and sharer; other books show author and
	    // category.
	    if (book.isUpload()) {
	    	bookAuthor.setVisibility(View.GONE);
	    	bookType.setVisibility(View.GONE);
	    	bookSizeAndCount.setVisibility(View.VISIBLE);
	    	// Joins the formatted file size, a slash and the download-count string.
	    	bookSizeAndCount.setText(DensityUtil.formatSize(book.getSize())
	    			+ "/" + context.getString(R.string.book_download_counts, book.getDownloadTimes()));
	    	// Private or deleted uploads hide the sharer line.
	    	if (book.isPrivacy() || book.isDeleted()) {
	    		bookShareName.setVisibility(View.GONE);
	    	} else {
	    		bookShareName.setVisibility(View.VISIBLE);
		    	String displayName = ServiceFacade.getInstance().getDisplayName();
		    	// Shows the "my share" text when the current display name equals the sharer's user
		    	// id, and otherwise names the sharer.
		    	if (displayName.equals(book.getSharerUserId())) {
		    		bookShareName.setText(R.string.book_my_share);
		    	} else {
		    		bookShareName.setText(context.getString(R.string.book_other_share, book.getSharerName()));
		    	}
	    	}
	    } else {
	    	bookAuthor.setVisibility(View.VISIBLE);
	    	bookType.setVisibility(View.VISIBLE);
	    	bookSizeAndCount.setVisibility(View.GONE);
	    	bookShareName.setVisibility(View.GONE);
	    	bookAuthor.setText(book.getAuthor());
	    	bookType.setText(book.getCategory());
	    }
	    bookCommentCount.setText(SocialUtils.formatCount(book.getAccessTimes()));
	    bookRating.setRating(book.getRank());
	}

	private void setSubscribeContent(PrivateMessageInfo message) {
		SourceInfo subscribe = message.getSource();
		loadSubscribeIcon(subscribe);
		subscribeTitle.setText(subscribe.getTitle());
		// The source is converted to a Subscribe so formatSubscribeInfo can read its count and
		// update frequency.
		subscribeLookCount.setText(formatSubscribeInfo(subscribe.toSubscribe()));
		subscribeRatingBar.setRating(subscribe.getGrade());
	}

	private void setNormalContent(PrivateMessageInfo message) {

	}

	/**
	 * Negative counts clamp to 0. With an update frequency the result is the count text, a slash
	 * and the frequency; a null frequency gives the count text alone.
	 */
	private String formatSubscribeInfo(Subscribe subscribe) {
    	int lookcount = subscribe.getSubscribe_Times();
        if (lookcount <= 0) {
            lookcount = 0;
        }
        String updateTime = subscribe.getSubscribe_UpdateFrequency();
        return context.getString(R.string.info_comment_times, lookcount) +
        		(updateTime == null ? "" : ("/" + updateTime));
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_friend_head_icon:
			// Uses the currently bound message, so the avatar opens the page of the sender now
			// displayed.
			UserHomePageActivity.startWithUserInfo(context, message.toAppUserInfo());
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the old icon and tag first. A blank URL hides the icon, which also removes its width
	 * from the news column cap.
	 */
	private void loadNewsIcon(ArticleInfo article) {
        coverTag.delete(0, coverTag.length());
        newsIcon.setImageBitmap(null);
        String icon = article.getCoverImageUrl();
        if (icon != null && icon.trim().length() != 0) {
        	newsIcon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImageWithTag(coverTag, ImageLoader.withLocalFlag(2, true), icon, imageCallback, retweetNewsIconWidth, retweetNewsIconHeight, 1, imageLoadFlags);
        } else {
        	newsIcon.setVisibility(View.GONE);
        }
	}

	private void bindBookCover(BookInfo book) {
        String coverUrl = book.getCoverUrl();
        // The skin's empty-cover drawable stays visible until a matching bitmap arrives.
        bookCover.setImageDrawable(SkinManager.getInstance(context).getSkinDrawable(R.drawable.bookshelf_layer_null));
        coverTag.delete(0, coverTag.length());
        if (coverUrl != null && coverUrl.trim().length() > 0) {
            ImageLoader.getInstance().loadImageWithTag(coverTag, ImageLoader.withLocalFlag(2, true), coverUrl, imageCallback, -1, -1, 1, imageLoadFlags);
        }
        // A result of -1 means no badge applies, so the tag view is hidden.
        int tagInt =BookTagHelper.getBookTagIcon(false,book.isReduce(),book.isSales(),false,book.isShare());
        if(tagInt!=-1){
            bookTag.setVisibility(View.VISIBLE);
            bookTag.setImageResource(tagInt);
        }
        else{
            bookTag.setVisibility(View.GONE);
        }
        // Default-picture books print the title over the cover. Otherwise the text is cleared so a
        // reused row does not keep an old title.
        if (book.isDefaultPic()) {
            uploadNameRegion.setVisibility(View.VISIBLE);
            uploadBookName.setText(book.getTitle());
        } else {
            uploadNameRegion.setVisibility(View.GONE);
            uploadBookName.setText("");
        }
    }

	/**
	 * Shows the no-picture icon, then requests the source cover at the subscription icon size when
	 * a non-blank URL exists.
	 */
	private void loadSubscribeIcon(SourceInfo subscribe) {
        String coverUrl = subscribe.getCoverUrl();
        subscribeIcon.setImageResource(R.drawable.source_icon_nopic);
        coverTag.delete(0, coverTag.length());
        if (coverUrl != null && coverUrl.trim().length() > 0) {
            ImageLoader.getInstance().loadImageWithTag(coverTag, ImageLoader.withLocalFlag(2, true), coverUrl, imageCallback, retweetSubscribeIconWidth, retweetSubscribeIconHeight, 1, imageLoadFlags);
        }
    }

    /**
     * Returns the message from the last setMessage call, or null if nothing has been bound yet.
     */
    public PrivateMessageInfo getPrivateMessageInfo(){
        return message;
    }

}
