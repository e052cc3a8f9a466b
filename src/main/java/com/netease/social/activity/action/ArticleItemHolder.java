/*
 * Builds and fills one article row, with title, time, source, counts and an optional cover image.
 * createView must run before bind, because bind returns early while rootView is null. The cover is
 * first taken from ImageLoader's scaled-bitmap lookup. If that lookup gives nothing and
 * skipCoverLoad is false, an async load is requested. The shared loadBuffer is checked when the
 * callback fires, so a late result is shown only if it matches the current request.
 */
package com.netease.social.activity.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.framework.ShadowImageView;
import com.netease.image.ImageCallback;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.social.data.ArticleInfo;
import com.netease.social.widget.MultiLineEllipsisTextView;

import java.util.Date;

public class ArticleItemHolder {

	private Context context;
	
	private ArticleInfo article;
	public AppActionInfo action;
	private final int layoutId = R.layout.social_action_article_item;
	
	private View rootView;
	public MultiLineEllipsisTextView  titleText;
	public TextView timeText;
	public TextView sourceText;
	public TextView commentCountText;
	public TextView praiseCountText;
    public ShadowImageView coverImage;
    public FrameLayout coverLayout;
	
    /**
     * Set by the adapter from its highlighted flag. When true, only a bitmap returned at once is
     * shown and no async load is started.
     */
    public boolean skipCoverLoad = false;
    private int imageWidth;
    private int imageHeight;
    /**
     * Cleared at the start of each loadCover and passed to the loader. onBitmapLoaded applies a
     * bitmap only when its file name equals this buffer's contents.
     */
    StringBuilder loadBuffer = new StringBuilder();
    
	public ArticleItemHolder(Context context) {
		this.context = context;
		this.rootView = null;
		// Sizes the cover for three images side by side. Example: width 1080, marginleft 20,
		// margin 10 gives wpixels 1040, imageWidth (1040 - 20) / 3 = 340, and imageHeight 272.
		int margin = this.context.getResources().getDimensionPixelSize(R.dimen.sub_default_icon_image_multi_margin);
		int marginleft = this.context.getResources().getDimensionPixelSize(R.dimen.sub_default_multi_images_leftright);
		int wpixels = this.context.getResources().getDisplayMetrics().widthPixels - marginleft * 2;
		imageWidth = (wpixels -  margin * 2) / 3;
		imageHeight =(int)(imageWidth * 0.8f);
	}
	
	/**
	 * Inflates and looks up the child views only once. It stores this holder as the root's tag so
	 * an adapter can reuse it for recycled rows.
	 */
	public View createView() {
		if (rootView == null) {
			rootView =  LayoutInflater.from(context).inflate(layoutId, null, false);
			
			titleText = (MultiLineEllipsisTextView) rootView.findViewById(R.id.article_title);
			titleText.setMaxLines(2);
			timeText = (TextView) rootView.findViewById(R.id.article_time);
			sourceText = (TextView) rootView.findViewById(R.id.article_source);
			coverImage = (ShadowImageView) rootView.findViewById(R.id.article_cover);
			coverLayout = (FrameLayout) rootView.findViewById(R.id.article_cover_layout);
			commentCountText = (TextView) rootView.findViewById(R.id.article_comment_count);
			praiseCountText = (TextView) rootView.findViewById(R.id.article_praise_count);
			rootView.setTag(this);
		}
		return rootView;
	}

	/**
	 * Silently does nothing for a null article or before createView. The cover is handled first,
	 * then every text field is set, so a recycled row shows nothing from its previous article.
	 */
	public void bind(ArticleInfo info, AppActionInfo action) {
		if (info == null || rootView == null) {
			return;
		}
		article =  info;
		this.action = action;
		loadCover(info.getCoverImageUrl());
		titleText.setText(info.getTitle());
		String time = DateTimeUtils.getFriendlyDateText(context, new Date(info.getUpdateTime()));
		timeText.setText(time);
		sourceText.setText(info.getSource());
		setCountText(info.getCommentCount(), commentCountText);
		setCountText(info.getPraiseCount(), praiseCountText);
	}

	private void loadCover(String iconUrl) {
		loadBuffer.setLength(0);
		// With no URL the whole cover frame is hidden, not just the image, so the row collapses to
		// text only.
		if (iconUrl == null || TextUtils.isEmpty(iconUrl)) {
			coverLayout.setVisibility(View.GONE);
			return;
		}
		coverLayout.setVisibility(View.VISIBLE);
		Bitmap bitmap = ImageLoader.getInstance().getScaledBitmap(iconUrl,
				ImageLoader.withLocalFlag(2, true), 
				imageWidth, imageHeight);
		if (bitmap != null) {
			coverImage.setVisibility(View.VISIBLE);
			coverImage.setBitmap(bitmap, false);
		} else {
			// INVISIBLE rather than GONE keeps the cover's space reserved while the image may
			// still arrive, so the row does not jump when it appears.
			coverImage.setVisibility(View.INVISIBLE);
			if (!skipCoverLoad) {
				ImageLoader.getInstance().loadImageWithSize(loadBuffer,
						ImageLoader.withLocalFlag(2, true),
						 iconUrl, imageCallback,
						imageWidth, imageHeight, 1);
			}
		}
	}
	
	private ImageCallback imageCallback = new ImageCallback() {
		@Override
		public void onBitmapLoaded(String fileName, final Bitmap bitmap) {
			if (loadBuffer.toString().equals(fileName) && bitmap != null) {
				coverImage.setVisibility(View.VISIBLE);
				coverImage.setBitmap(bitmap, false);
			}
		}
		
		@Override
		public boolean checkRequest(String name, int style) {
			return true;
		}
	};
	
	/**
	 * Zero or negative counts hide the view instead of showing "0".
	 */
	private void setCountText(int count, TextView textView) {
		if (count <= 0) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(String.valueOf(count));
		}
	}
}
