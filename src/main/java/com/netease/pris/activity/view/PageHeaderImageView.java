/*
 * A header image view sized from the screen width that fetches its bitmap through ImageLoader and
 * ignores results from stale requests. setProperty must supply the display and request settings
 * before loadIconUrl will start a request. Each request gets a new StringBuilder as its id, and
 * onBitmapLoaded accepts a bitmap only when the callback tag equals that id's current text. Any
 * direct image set empties the id, so a late callback for an older request is dropped.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.netease.framework.ShadowImageView;
import com.netease.image.ImageCallback;
import com.netease.image.ImageLoader;
import com.netease.pris.atom.data.ImageInfo;
import com.netease.pris.image.ScreenUtils;

import java.security.InvalidParameterException;

public class PageHeaderImageView extends ShadowImageView implements
		ImageCallback {

	private String iconUrl = null;
	/**
	 * Builder passed to ImageLoader with the current request; its text is compared with the tag of
	 * each load callback.
	 */
	private StringBuilder expectedId = null;
	private static final String TAG = PageHeaderImageView.class.getSimpleName();

	/**
	 * Gates loadIconUrl; until setProperty succeeds, urls are stored but never requested.
	 */
	private boolean propertiesSet = false;

	private int displayMode, cornerType, placeholderType, requestWidth,
			requestHeight;

	private SuccessGetListener successListener;

	
	public PageHeaderImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
		imageWidth = ScreenUtils.getScreenWidth(context);
		// Height keeps a 92:640 ratio to width using integer division. For example, a 1080 px
		// screen gives 1080 * 92 / 640 = 155.
		imageHeight = imageWidth * 92 / 640;
		
	}

	public PageHeaderImageView(Context context, AttributeSet path) {
		this(context, path, 0);
	}

	public void setSuccessGetListener(SuccessGetListener listener) {
		this.successListener = listener;
	}

	public int getImageWidth(){
		return imageWidth;
	}
	
	public int getImageHeight(){
		return imageHeight;
	}
	
	/**
	 * Needs at least five Integer arguments, in this order: display mode, corner type, placeholder
	 * type, request width and request height. Extra arguments are ignored. Fewer marks the
	 * properties unset and throws, and a non-Integer value throws ClassCastException.
	 */
	public void setProperty(Object ... objs) {

		if (objs.length >= 5) {
			displayMode = (Integer) objs[0];
			cornerType = (Integer) objs[1];
			placeholderType = (Integer) objs[2];

			requestWidth = (Integer) objs[3];
			requestHeight = (Integer) objs[4];
			propertiesSet = true;
		} else {
			propertiesSet = false;
			throw new InvalidParameterException("params not valid...");
		}
	}

	private ImageInfo imageInfo;	
	private int imageWidth;
	private int imageHeight;

	public void setIconUrlCoprByServer(ImageInfo info) {
		// Only the first non-null info takes effect. A null info leaves the field empty, so a
		// later call can still set one.
		if (this.imageInfo == null) {
			this.imageInfo = info;
			if (this.imageInfo != null) {
				loadIconUrl(this.imageInfo.getUrl(), false);
			}
		}
	}
	

	public void loadIconUrl(String url, boolean backupIcon) {
		synchronized (this) {
			// A null or empty url is ignored entirely.
			if (!TextUtils.isEmpty(url)) {
				this.iconUrl = url;
				if (propertiesSet) {
					// A new builder for each request means onBitmapLoaded compares tags against
					// this request only, not against earlier ones.
					this.expectedId = new StringBuilder();
					ImageLoader.getInstance()
							.loadImageWithTag(
									expectedId, 
									ImageLoader.withLocalFlag(displayMode, backupIcon),
									iconUrl,
									this,
									-1, -1,
									requestWidth, requestHeight);
					Log.d(TAG, "setIconUrl "+"paramString:" + url + " mId:" + expectedId);
				}
			}
		}
	}

	@Override
	public boolean checkRequest(String url, int tag) {
		// Every request is accepted; stale results are filtered in onBitmapLoaded instead.
		return true;
	}

	@Override
	public void onBitmapLoaded(String tag, Bitmap bmp) {
		// Drops empty tags, null bitmaps and tags from superseded requests. Because a cleared id
		// has empty text, no tag can match it.
		if (!TextUtils.isEmpty(tag) && expectedId != null
				&& tag.equals(expectedId.toString()) && bmp != null) {
			// setImageBitmap empties the id, so a repeated callback with the same tag is ignored
			// afterwards.
			this.setImageBitmap(bmp);
			if (successListener != null) {
				successListener.onFinished();
			}
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		clearRequestId();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		clearRequestId();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		clearRequestId();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		clearRequestId();
	}

	
	/**
	 * Empties the id in place rather than nulling the field, so the builder handed to ImageLoader
	 * and this field still refer to the same object.
	 */
	private void clearRequestId() {
		if (expectedId != null) {
			expectedId.setLength(0);
		}
	}
}
