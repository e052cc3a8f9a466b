/*
 * Builds and fills one social feed item: a target card (article, source or book), an optional
 * update message, a row of user action icons and up to five comments. getView inflates the layout
 * once and caches its child views, so it must run before bind, which otherwise returns without
 * effect; later calls reuse the same views. bind picks the card content by the action's type, then
 * fills the icon row and the comment list, hiding each part when its data is empty. The listeners
 * set beforehand are attached during bind, and each comment's text view is tagged with a
 * CommentClickInfo for them.
 */
package com.netease.social.activity.action;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.juvpris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.image.BitmapUtils;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.social.data.AppUserActionRemarkInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.social.data.ArticleInfo;
import com.netease.pris.social.data.BookInfo;
import com.netease.pris.social.data.SourceInfo;
import com.netease.social.widget.MultiLineEllipsisTextView;
import com.netease.social.widget.RichTextView;
import com.netease.social.widget.OnSpanClickListener;

import java.util.Date;

public class ActionItemView {
	private final int layoutId = R.layout.social_action_item;
	/**
	 * When true, every bound icon holder gets loadDisabled set before its image is requested.
	 */
	public boolean highlight = false;

	private final int maxIcons = 7;
	/**
	 * Number of icon slots created in getView and filled in bindIcons; fixed once in the
	 * constructor from the display width.
	 */
	private int visibleIconCount;

	private View rootView;
	private Activity activity;
	private LayoutInflater inflater;

	public ArticleItemHolder articleView;
	public BookActionView  bookView;
	public SourceItemHolder sourceView;
	
	public FrameLayout targetContainer;
	public View targetLayout;
	
	public TextView unavailableText;

	public LinearLayout iconList;
	private int iconWidth;
	private int iconHeight;

	public LinearLayout commentList;
	private int textMargin;

	private AppActionInfo actionInfo;
	private OnClickListener clickListener;
	private OnLongClickListener commentLongClickListener;
	private OnLongClickListener actionLongClickListener;

	private boolean nightMode = false;

	private OnSpanClickListener nameClickListener;
	private OnSpanClickListener contentClickListener;

	public View commentView1;
	public View commentView2;
	public View commentView3;
	public View commentView4;
	public View commentView5;
	public TextView seeMoreComment;

	public View updateDivider;
	public TextView updateMessageTime;
	public MultiLineEllipsisTextView updateMessageContent;
	public LinearLayout updateMessageLayout;
	public View middleDivider;
	
	/**
	 * Copied into each CommentClickInfo; stays -1 until setSourceType is called.
	 */
	private int sourceType = -1;
	
	/**
	 * Icon slots are as many as fit across the screen less 14dp padding on each side, capped at
	 * maxIcons: on a 720px screen where 14dp is 28px and icons are 80px wide, (720 - 56) / 80 = 8,
	 * capped to 7. textMaxWidth, the width a comment line may take, is the screen width minus 27dp
	 * on each side and 2px; with 27dp as 54px that is 720 - 108 - 2 = 610.
	 */
	public ActionItemView(Activity activity) {
		this.activity = activity;
		iconHeight = activity.getResources().getDimensionPixelSize(R.dimen.social_image_action_icon_height);
		iconWidth = activity.getResources().getDimensionPixelSize(R.dimen.social_image_action_icon_width);

		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int padding = BitmapUtils.dpToPx(activity, 14.0F);
		visibleIconCount = (width - padding * 2) / iconWidth;
		

		visibleIconCount = Math.min(maxIcons, visibleIconCount);
		inflater = LayoutInflater.from(activity);
		articleView = new ArticleItemHolder(activity);
		bookView = new BookActionView(activity);
		sourceView = new SourceItemHolder(activity);
		
		int leftMargin = BitmapUtils.dpToPx(activity, 27.0F);
		textMaxWidth = width - leftMargin * 2 - 2;
		textMargin = BitmapUtils.dpToPx(activity, 15.0F);
		// nightMode comes from the offline-mode setting and selects the black icon variants in
		// bindIcons.
		nightMode = PRISActivitySetting.isOfflineMode(activity);
	}

	public void setActionLongClickListener(OnLongClickListener actionLongClickListener) {
		this.actionLongClickListener = actionLongClickListener;
	}

	public void setCommentLongClickListener(OnLongClickListener commentLongClickListener) {
		this.commentLongClickListener = commentLongClickListener;
	}

	public void setCommentNameClickListener(OnSpanClickListener nameClickListener) {
		this.nameClickListener = nameClickListener;
	}

	public void setCommentContentClickListener(OnSpanClickListener contentClickListener) {
		this.contentClickListener = contentClickListener;
	}

	public void setClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	public void setSourceType(int type){
		this.sourceType = type;
	}

	/**
	 * Inflation and view lookups happen only on the first call; every call then reapplies the
	 * display type, which does nothing when it equals the current one. The tag lets callers get
	 * this object back from a recycled view.
	 */
	public View getView(int displayType, ViewGroup container) {
		if (rootView == null) {
			rootView = inflater.inflate(layoutId, container, false);
			targetLayout = rootView.findViewById(R.id.action_target_layout);
			targetContainer = (FrameLayout) rootView.findViewById(R.id.action_target_container);
			// The three target views and the unavailable text are stacked in one FrameLayout;
			// setDisplayType decides which one shows.
			View target = articleView.createView();
			target.setVisibility(View.INVISIBLE);
			targetContainer.addView(target);
			target = bookView.getView();
			target.setVisibility(View.INVISIBLE);
			targetContainer.addView(target);
			target = sourceView.getView();
			target.setVisibility(View.INVISIBLE);
			targetContainer.addView(target);
			unavailableText = new TextView(activity);
			unavailableText.setGravity(Gravity.CENTER);
			unavailableText.setText(R.string.action_template_unavaible);
			targetContainer.addView(unavailableText);
			unavailableText.setVisibility(View.GONE);

			iconList = (LinearLayout) rootView.findViewById(R.id.action_icon_list);

			LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
			// One placeholder per visible slot, created GONE; bindIcons addresses them by child
			// index 0 to visibleIconCount - 1, so the slot count here and there must stay the
			// same.
			for (int i = 0; i < visibleIconCount; ++i) {
				View imageHolderView = createIconView();
				imageHolderView.setVisibility(View.GONE);
				iconList.addView(imageHolderView, iconLayoutParams);
			}

			commentList = (LinearLayout) rootView.findViewById(R.id.action_comment_list);
			commentView1 = commentList.findViewById(R.id.comment1);
			commentView2 = commentList.findViewById(R.id.comment2);
			commentView3 = commentList.findViewById(R.id.comment3);
			commentView4 = commentList.findViewById(R.id.comment4);
			commentView5 = commentList.findViewById(R.id.comment5);
			middleDivider = rootView.findViewById(R.id.divider_line_middle);
			seeMoreComment = (TextView) rootView.findViewById(R.id.see_more_comment);
			
			updateMessageLayout = (LinearLayout) rootView.findViewById(R.id.update_message_layout);
			updateMessageContent = (MultiLineEllipsisTextView) updateMessageLayout.findViewById(R.id.update_message_content);
			updateMessageContent.setMaxLines(2);
			updateMessageTime = (TextView) updateMessageLayout.findViewById(R.id.update_message_time);
			updateDivider = rootView.findViewById(R.id.divider_line_update_message);
		}

		setDisplayType(displayType);
		rootView.setTag(this);
		return rootView;
	}

	/**
	 * Does nothing if getView has not run, the info is null or isValid fails; the previously bound
	 * actionInfo is then kept. The type switch uses the same codes as setDisplayType: 0 article, 1
	 * source, 2 book; any other type binds no card.
	 */
	public void bind(int position, AppActionInfo actionInfo, OnClickListener listener) {
		
		if (actionInfo == null || rootView == null) {
			return;
		}

		if (!actionInfo.isValid()) {
			return;
		}
		
		this.actionInfo = actionInfo;
		
		switch (actionInfo.getActionInfoType()) {
		case 0:
			articleView.bind(actionInfo.getArticleInfo(), actionInfo);
			break;
		case 1:
			sourceView.bind(actionInfo.getSourceInfo(), actionInfo);
			break;
		case 2:
			bookView.bind(actionInfo.getBookInfo(), actionInfo);
			break;
		}
		
		// The update block appears only for non-empty text, with its time shown as friendly text
		// built from the getUpdateTime milliseconds.
		String updateMessage = actionInfo.getUpdateMessage();
		if (!TextUtils.isEmpty(updateMessage)) {
			updateDivider.setVisibility(View.VISIBLE);
			updateMessageLayout.setVisibility(View.VISIBLE);
			updateMessageContent.setText(updateMessage);
			updateMessageTime.setText(DateTimeUtils.getFriendlyDateText(activity, new Date(actionInfo.getUpdateTime())));
		} else {
			updateDivider.setVisibility(View.GONE);
			updateMessageLayout.setVisibility(View.GONE);
		}

		// The tag carries the action so the shared click listener can tell which item was tapped.
		targetLayout.setTag(actionInfo);
		targetLayout.setOnClickListener(listener);
		targetLayout.setOnLongClickListener(actionLongClickListener);

		boolean hasIcons = false;
		AppUserActionRemarkInfo[] actions = actionInfo.getActionUserList();
		if (actions != null && actions.length > 0) {
			hasIcons = true;
		}

		if (hasIcons) {
			iconList.setVisibility(View.VISIBLE);
			bindIcons(actions);
		} else {
			iconList.setVisibility(View.GONE);
		}

		boolean hasComments = false;
		AppUserCommentInfo[] comments = actionInfo.getCommentList();
		if (comments != null && comments.length > 0) {
			hasComments = true;
		}

		if (hasComments) {
			commentList.setVisibility(View.VISIBLE);
			bindComments(comments, position, listener); 
		} else {
			commentList.setVisibility(View.GONE);
		}
		
		// The middle divider separates icons from comments, so it shows only when both are
		// present.
		if (hasIcons && hasComments) {
			middleDivider.setVisibility(View.VISIBLE);
		} else {
			middleDivider.setVisibility(View.GONE);
		}
		
	}
	
	private int displayType = -1;
	/**
	 * Acts only when the type differs from the current one and getView has created the container;
	 * called earlier, it leaves displayType unchanged so the next call still applies. The
	 * container is tagged with the last bound actionInfo, which during getView is the one from the
	 * previous bind. Types 0, 1 and 2 show their card; any other value shows the unavailable text
	 * and resets displayType to -1, so a repeated unknown type runs this branch again.
	 */
	public void setDisplayType(int type){
		if (type != displayType && targetContainer != null) {
			targetContainer.setTag(actionInfo);
			displayType = type;
			switch(type){
			case 0:
				// The change reaches the article child added in getView only if createView hands
				// back that same view.
				articleView.createView().setVisibility(View.VISIBLE);
				bookView.getView().setVisibility(View.GONE);
				sourceView.getView().setVisibility(View.GONE);
				unavailableText.setVisibility(View.GONE);
				break;
			case 2:
				articleView.createView().setVisibility(View.GONE);
				bookView.getView().setVisibility(View.VISIBLE);
				sourceView.getView().setVisibility(View.GONE);
				unavailableText.setVisibility(View.GONE);
				break;
			case 1:
				articleView.createView().setVisibility(View.GONE);
				bookView.getView().setVisibility(View.GONE);
				sourceView.getView().setVisibility(View.VISIBLE);
				unavailableText.setVisibility(View.GONE);
				break;
			default:
				displayType = -1;
				unavailableText.setVisibility(View.VISIBLE);
				articleView.createView().setVisibility(View.GONE);
				bookView.getView().setVisibility(View.GONE);
				sourceView.getView().setVisibility(View.GONE);
				break;
			}
		}
	}
	
	/**
	 * Fills the first min(actions.length, visibleIconCount) slots and makes the rest INVISIBLE so
	 * the row keeps its spacing: with 3 actions and 7 slots, slots 0-2 show and 3-6 are hidden.
	 * Actions beyond the slot count are not shown.
	 */
	private void bindIcons(AppUserActionRemarkInfo[] actions) {
		if (actions == null) {
			return;
		}

		int actionCount = actions.length < visibleIconCount ? actions.length : visibleIconCount;
		for (int i = 0; i < visibleIconCount; ++i) {
			View iconItem = iconList.getChildAt(i);
			if (i < actionCount) {
				// Each slot is expected to carry its IconImageHolder under tag_icon_view_holder.
				IconImageHolder holder = (IconImageHolder) iconItem.getTag(R.id.tag_icon_view_holder);
				AppUserActionRemarkInfo action = actions[i];
				iconItem.setVisibility(View.VISIBLE);
				int actionType = action.getActionType();
				holder.loadDisabled = highlight;
				// Type 0 uses the praise icon and type 1 the retweet icon as placeholder; both tag
				// the slot with its action for clickListener.
				switch (actionType) {
				case 0: {
					int imageId = nightMode ? R.drawable.social_action_icon_praise_black : R.drawable.social_action_icon_praise;
					bindIconView(holder, action.getAvatarUrl(), imageId);
					iconItem.setTag(action);
					iconItem.setOnClickListener(clickListener);
				} break;
				case 1: {
					int imageId = nightMode ? R.drawable.social_action_icon_retweet_black : R.drawable.social_action_icon_retweet;
					bindIconView(holder, action.getAvatarUrl(), imageId);
					iconItem.setTag(action);
					iconItem.setOnClickListener(clickListener);
				} break;
				}
			} else {
				iconItem.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * bind calls this only with at least one comment. Counts 1 to 5 show that many comment slots
	 * and hide the rest and the see-more link; more than five show the first five plus the
	 * see-more link, so 7 comments fill slots 1-5 with comments 0-4 and leave two unseen.
	 */
	private void bindComments(AppUserCommentInfo[] comments, int position, OnClickListener seeMoreListener) {
		if (comments == null) {
			return;
		}

		switch (comments.length) {
		case 1: {
			commentView1.setVisibility(View.VISIBLE);
			bindComment(commentView1, comments[0], false, position);
			commentView2.setVisibility(View.GONE);
			commentView3.setVisibility(View.GONE);
			commentView4.setVisibility(View.GONE);
			commentView5.setVisibility(View.GONE);
			seeMoreComment.setVisibility(View.GONE);
		} break;
		case 2: {
			commentView1.setVisibility(View.VISIBLE);
			bindComment(commentView1, comments[0], true, position);
			commentView2.setVisibility(View.VISIBLE);
			bindComment(commentView2, comments[1], false, position);
			commentView3.setVisibility(View.GONE);
			commentView4.setVisibility(View.GONE);
			commentView5.setVisibility(View.GONE);
			seeMoreComment.setVisibility(View.GONE);
		} break;
		case 3: {
			commentView1.setVisibility(View.VISIBLE);
			bindComment(commentView1, comments[0], true, position);
			commentView2.setVisibility(View.VISIBLE);
			bindComment(commentView2, comments[1], true, position);
			commentView3.setVisibility(View.VISIBLE);
			bindComment(commentView3, comments[2], false, position);
			commentView4.setVisibility(View.GONE);
			commentView5.setVisibility(View.GONE);
			seeMoreComment.setVisibility(View.GONE);
		} break;
		case 4: {
			commentView1.setVisibility(View.VISIBLE);
			bindComment(commentView1, comments[0], true, position);
			commentView2.setVisibility(View.VISIBLE);
			bindComment(commentView2, comments[1], true, position);
			commentView3.setVisibility(View.VISIBLE);
			bindComment(commentView3, comments[2], true, position);
			commentView4.setVisibility(View.VISIBLE);
			bindComment(commentView4, comments[3], false, position);
			commentView5.setVisibility(View.GONE);
			seeMoreComment.setVisibility(View.GONE);
		} break;
		case 5: {
			commentView1.setVisibility(View.VISIBLE);
			bindComment(commentView1, comments[0], true, position);
			commentView2.setVisibility(View.VISIBLE);
			bindComment(commentView2, comments[1], true, position);
			commentView3.setVisibility(View.VISIBLE);
			bindComment(commentView3, comments[2], true, position);
			commentView4.setVisibility(View.VISIBLE);
			bindComment(commentView4, comments[3], true, position);
			commentView5.setVisibility(View.VISIBLE);
			bindComment(commentView5, comments[4], false, position);
			seeMoreComment.setVisibility(View.GONE);
		} break;
		default: {
			commentView1.setVisibility(View.VISIBLE);
			bindComment(commentView1, comments[0], true, position);
			commentView2.setVisibility(View.VISIBLE);
			bindComment(commentView2, comments[1], true, position);
			commentView3.setVisibility(View.VISIBLE);
			bindComment(commentView3, comments[2], true, position);
			commentView4.setVisibility(View.VISIBLE);
			bindComment(commentView4, comments[3], true, position);
			commentView5.setVisibility(View.VISIBLE);
			bindComment(commentView5, comments[4], true, position);
			seeMoreComment.setVisibility(View.VISIBLE);
			// See-more gets the same listener bind attached to the target card, but is tagged with
			// actionInfo.getNext() rather than the action.
			seeMoreComment.setOnClickListener(seeMoreListener);
			seeMoreComment.setTag(actionInfo.getNext());
		} break;
		}
	}

	/**
	 * Sets the time, then the text: a comment with an original uses setReplyText with both
	 * authors, any other uses setCommentText. layoutCommentTime must run after the text is set,
	 * since it measures the final string.
	 */
	private void bindComment(View commentView, AppUserCommentInfo comment, boolean hasDivider, int position) {
		if (comment == null) {
			return;
		}
		TextView timeView = (TextView) commentView.findViewById(R.id.comment_time);
		timeView.setText(DateTimeUtils.getFriendlyDateText(activity, new Date(comment.getTime())));

		RichTextView commentTextView = (RichTextView) commentView.findViewById(R.id.comment_content);
		AppUserCommentInfo originalComment = comment.getOriginalComment();
		if (originalComment != null) {
			commentTextView.setReplyText(comment.getName(), comment.getUserId(), comment.getAvatarUrl(), originalComment.getName(), originalComment.getUserId(), originalComment.getAvatarUrl(), comment.getComment(), false);
		} else {
			commentTextView.setCommentText(comment.getName(), comment.getUserId(), comment.getAvatarUrl(), comment.getComment());
		}
		
		layoutCommentTime(commentTextView, timeView);
		// The click info records the author (userName holds the user id), the action type, the
		// list position, sourceType and the target's id, so listeners need not reach back into
		// actionInfo.
		CommentClickInfo clickInfo = new CommentClickInfo(this);
		clickInfo.userName = comment.getUserId();
		clickInfo.actionType = actionInfo.getActionInfoType();
		clickInfo.comment = comment;
		clickInfo.sourceType = sourceType;
		clickInfo.position = position;
		
		// targetName is the article id, source item id or book id by action type; a missing target
		// or any other type leaves it null.
		switch (clickInfo.actionType) {
		case 0:
			ArticleInfo article = actionInfo.getArticleInfo();
			if (article != null) {
				clickInfo.targetName = article.getId();
			}
			break;
		case 1:
			SourceInfo source = actionInfo.getSourceInfo();
			if (source != null) {
				clickInfo.targetName = source.getItemId();
			}
			break;
		case 2:
			BookInfo book = actionInfo.getBookInfo();
			if (book != null) {
				clickInfo.targetName = book.getBookId();
			}
			break;
		}
		
		commentTextView.setTag(clickInfo);
		// Each listener is attached only when set; with a null listener the recycled view keeps
		// whatever it had before.
		if (nameClickListener != null) {
			commentTextView.setCommentNameClick(nameClickListener);
		}
		if (contentClickListener != null) {
			commentTextView.setCommentContentClick(contentClickListener);
		}
		if (commentLongClickListener != null) {
			commentTextView.setOnLongClickListener(commentLongClickListener);
		}
	}

	private int textMaxWidth;
	/**
	 * Places the time beside the comment's last line when it fits there, else on its own line
	 * below. With textMaxWidth 610 and textMargin 30, a last line of 540 leaves diff 40; a 60px
	 * time exceeds it, so the time goes BELOW. Passing 0 as anchor clears the other rule, so the
	 * two never both apply.
	 */
	private void layoutCommentTime(TextView textView, TextView timeView) {
		float timeWidth = timeView.getPaint().measureText(timeView.getText().toString());
		float textWidth = measureTextWidth(textView);
		
		float diff = textMaxWidth - textWidth - textMargin;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) timeView.getLayoutParams();
		if (diff < timeWidth) {
			params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
			params.addRule(RelativeLayout.BELOW, R.id.comment_content);
		} else {
			params.addRule(RelativeLayout.BELOW, 0);
			params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.comment_content);
		}
	}
	
	// width of the last line when the text wraps at textMaxWidth
	private float measureTextWidth(TextView textView) {
		Paint textPaint = textView.getPaint();
		String text = textView.getText().toString();
		// Wraps per character, not per word: with textMaxWidth 610 and 30px characters, 20 fill
		// 600, the 21st would reach 630 and starts a new line at 30, so 25 characters return 150.
		float textWidth = 0;
		for (int i = 0, len = text.length(); i < len; ++i) {
		    char c = text.charAt(i);
		    float chW = textPaint.measureText(String.valueOf(c));
		    if (textWidth + chW > textMaxWidth) {
		    	textWidth = chW;
		    } else {
		    	textWidth += chW;
		    }
		}
		return textWidth;
	}

	private void bindIconView(IconImageHolder holder, String url, int defaultId) {
		holder.setPlaceholder(defaultId);
		holder.showImage(url, R.drawable.no_avatar, 1, -1, -1);
	}

	/**
	 * bindIcons later reads the holder back from the created view's tag_icon_view_holder tag.
	 */
	private View createIconView() {
		IconImageHolder holder = new IconImageHolder(activity);
		return holder.createView();
	}
}
