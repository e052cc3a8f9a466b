/*
 * Inflates a book card once and fills it from a BookInfo: title, a text cover for books with a
 * default picture, author, category, a share line for uploaded books, rating, access count and a
 * promotion icon. getView must run before bind, which returns early otherwise. The cover is set at
 * once when the image loader already holds the bitmap; otherwise an async load starts, and
 * loadListener shows the result only if its url matches loadToken.
 */
package com.netease.social.activity.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.netease.b.subscribe.BookTagHelper;
import com.netease.framework.ShadowImageView;
import com.netease.image.ImageCallback;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.social.data.BookInfo;
import com.netease.service.task.ServiceFacade;
import com.netease.social.widget.MultiLineEllipsisTextView;

public class BookActionView {
	private final int layoutId = R.layout.social_action_book_item;

	public AppActionInfo actionInfo;

	private Context context;
	private View rootView;

	public FrameLayout coverLayout;
	public ShadowImageView coverImage;
	public ImageView coverIcon;
	public MultiLineEllipsisTextView coverText;
	public MultiLineEllipsisTextView titleView;
	public TextView authorView;
	public TextView categoryView;
	public  TextView commentCountView;
	public RatingBar ratingBar;
	public TextView shareView;

	/**
	 * While true, loadCover starts no new request on a cache miss.
	 */
	public boolean loadPending = false;
	/**
	 * Shared by loadCover and loadListener and cleared on every loadCover call.
	 */
	StringBuilder loadToken = new StringBuilder();

	public BookActionView(Context context) {
		this.context = context;
		rootView = null;
	}

	public View getView() {
		if (rootView == null) {
			rootView = LayoutInflater.from(context).inflate(layoutId, null, false);
			coverLayout = (FrameLayout) rootView.findViewById(R.id.cover_layout);
			coverImage = (ShadowImageView) rootView.findViewById(R.id.book_cover);
			coverIcon = (ImageView) rootView.findViewById(R.id.book_cover_icon);
			coverText = (MultiLineEllipsisTextView) rootView.findViewById(R.id.book_cover_text);

			titleView = (MultiLineEllipsisTextView) rootView.findViewById(R.id.book_title);
			titleView.setMaxLines(2);
			authorView = (TextView) rootView.findViewById(R.id.book_author);
			categoryView = (TextView) rootView.findViewById(R.id.book_category);

			commentCountView = (TextView) rootView.findViewById(R.id.book_comment_count);
			ratingBar = (RatingBar) rootView.findViewById(R.id.book_ratingbar);

			shareView = (TextView) rootView.findViewById(R.id.book_share);
			rootView.setTag(this);
		}
		return rootView;
	}

	/**
	 * Author and category lines hide when empty. For uploaded books the author line is reused for
	 * a size and download-count description, shown even if the author was empty.
	 */
	public void bind(BookInfo bookInfo, AppActionInfo actionInfo) {
		if (bookInfo == null || rootView == null) {
			return;
		}

		this.actionInfo = actionInfo;

		String coverUrl = bookInfo.getCoverUrl();
		loadCover(coverUrl);

		titleView.setText(bookInfo.getTitle());
		//文字封面
		if(bookInfo.isDefaultPic()){
			coverText.setVisibility(View.VISIBLE);
			coverText.setMaxLines(2);
			coverText.setText(bookInfo.getTitle());
		}else{
			coverText.setVisibility(View.GONE);
		}

		String author = bookInfo.getAuthor();
		if (TextUtils.isEmpty(author)) {
			authorView.setVisibility(View.GONE);
		} else {
			authorView.setVisibility(View.VISIBLE);
			authorView.setText(author);
		}

		String category = bookInfo.getCategory();
		if (TextUtils.isEmpty(category)) {
			categoryView.setVisibility(View.GONE);
		} else {
			categoryView.setVisibility(View.VISIBLE);
			categoryView.setText(category);
		}

		if (bookInfo.isUpload()) {
			authorView.setVisibility(View.VISIBLE);
			String description = context.getResources().getString(
					R.string.public_book_description, DensityUtil.formatSize(bookInfo
							.getSize()), Long.valueOf(bookInfo
							.getDownloadTimes()));
			authorView.setText(description);

			// The sharer's user id is compared with the current display name; on a match the line
			// reads as the user's own share, otherwise the sharer's name shows unless it is empty
			// or the book is deleted or private.
			String sharedId = bookInfo.getSharerUserId();
			String userId = ServiceFacade.getInstance().getDisplayName();
			if (userId != null && userId.equals(sharedId)) {
				shareView.setVisibility(View.VISIBLE);
				shareView.setText(R.string.book_my_share);
			} else {
				String sharerName = bookInfo.getSharerName();
				if (TextUtils.isEmpty(sharerName) || bookInfo.isDeleted()
						|| bookInfo.isPrivacy()) {
					shareView.setVisibility(View.GONE);
				} else {
					shareView.setVisibility(View.VISIBLE);
					shareView.setText(context.getResources().getString(
                            R.string.public_book_sharer,sharerName));
				}
			}
		} else {
			shareView.setVisibility(View.GONE);
		}

		// The book's access count, not a comment total, feeds the count view, which hides at zero
		// or below.
		ratingBar.setRating(bookInfo.getRank());
		int accessCount = bookInfo.getAccessTimes();
		bindCommentCount(accessCount);
		bindIcon(bookInfo);
	}
	/**
	 * Only the reduce and sales flags come from the book; the other three tag flags are fixed
	 * false. A result of -1 means no tag and hides the icon.
	 */
	private void bindIcon(BookInfo bookInfo) {
		boolean midauth = false;
		boolean mktReduce= bookInfo.isReduce();
		boolean mktSales = bookInfo.isSales();
		boolean rec = false;
		boolean hot = false;
		
		int icon = BookTagHelper.getBookTagIcon(midauth, mktReduce, mktSales, rec, hot);
		
		if (icon != -1) {
			coverIcon.setVisibility(View.VISIBLE);
			coverIcon.setImageResource(icon);
		} else {
			coverIcon.setVisibility(View.GONE);
		}
	}
	private void loadCover(String coverUrl) {
		// After a cache hit nothing here refills the token, so a late callback for an earlier
		// cover fails the url check in onBitmapLoaded.
		loadToken.setLength(0);
		if (coverUrl != null && !TextUtils.isEmpty(coverUrl)) {
			coverLayout.setVisibility(View.VISIBLE);
			Bitmap coverImageBitmap = ImageLoader.getInstance().getScaledBitmap(coverUrl,
					ImageLoader.withLocalFlag(2, true), -1, -1);
			if (coverImageBitmap != null) {
				coverImage.setVisibility(View.VISIBLE);
				coverImage.setCoverBitmap(coverImageBitmap, false);
			} else {
				// INVISIBLE keeps the cover's space while the bitmap loads.
				coverImage.setVisibility(View.INVISIBLE);
				if (loadPending == false) {
					// The token, cleared on each load, is handed to the loader, and the callback
					// compares against it. No request is made while loadPending is true; this
					// class never sets it.
					ImageLoader.getInstance().loadImageWithSize(
							loadToken,
							ImageLoader.withLocalFlag(2,
									true), coverUrl, loadListener, -1, -1,
							1);
				}
			}
		} else {
			coverLayout.setVisibility(View.GONE);
		}
	}
	private void bindCommentCount(int count) {
		if (count > 0) {
			commentCountView.setVisibility(View.VISIBLE);
			commentCountView.setText(String.valueOf(count));
		} else {
			commentCountView.setVisibility(View.GONE);
		}
	}

	private ImageCallback loadListener = new ImageCallback() {

		@Override
		public void onBitmapLoaded(String url, Bitmap bitmap) {
			// A callback whose url differs from the token is ignored; a null bitmap leaves the
			// cover hidden.
			if (!loadToken.toString().equals(url)) {
				return;
			}
			if (bitmap != null) {
				coverImage.setVisibility(View.VISIBLE);
				coverImage.setCoverBitmap(bitmap, false);
			}
		}

		@Override
		public boolean checkRequest(String url, int resultType) {
			return true;
		}
	};
}
