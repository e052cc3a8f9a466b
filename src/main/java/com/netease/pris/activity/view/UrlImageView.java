/*
 * An image view with shadow support that loads pictures from URLs through ImageLoader. setProperty
 * stores five integer load parameters and sets ready; until then, the setIconUrl variants only
 * record the URL. Each variant picks a load flag (low quality, skip memory or local) and a
 * callback, then goes through loadIcon, which keeps the request id and a fresh key builder.
 * Setting any image directly calls clearImage, which empties the key and drops the listener;
 * hiding the view drops the listener too and passes the last request id to resumeRequest.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.netease.framework.ShadowImageView;
import com.netease.image.ImageCallback;
import com.netease.image.ImageLoader;
import com.netease.pris.template.ImageUrls;

import java.security.InvalidParameterException;

public class UrlImageView extends ShadowImageView {

	private static final String TAG = UrlImageView.class.getSimpleName();

	private final boolean useCache = false;

	private int imageType;
	private int reqWidth, reqHeight;
	private int scaleType;
	private int cacheType;

	private boolean ready = false;

	private int type = 0;

	/**
	 * -1 until the first request is made, and it keeps the last id after that.
	 */
	private int requestId;
	private String imageUrl = null;
	private String targetFile = null;
	StringBuilder imageIdBuilder = null;
	private ImageCallback imageListener = null;

	BitmapConsumer bitmapCallback;
	boolean needBackground = false;
	boolean needAlphaAnimation = false;
	boolean needRequest = true;
	BitmapReceiver imageGetListener;

	public UrlImageView(Context context) {
		this(context, null, 0);
	}

	public UrlImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.requestId = -1;
		initListener();
	}

	private void initListener() {
		imageListener = new ImageListenerImpl(this);
	}

	public void setProperty(Object... args) {
		// The order is imageType, reqWidth, reqHeight, scaleType, cacheType; extra arguments are
		// ignored.
		if (args.length < 5) {
			ready = false;
			throw new InvalidParameterException("params not valid...");
		}

		imageType = (Integer) args[0];
		reqWidth = (Integer) args[1];
		reqHeight = (Integer) args[2];
		scaleType = (Integer) args[3];
		cacheType = (Integer) args[4];
		ready = true;

		// Clears any target file, so setTargetFile must come after this call.
		targetFile = null;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setTargetFile(String file) {
		targetFile = file;
	}

	public boolean isSameUrl(String imageUrl) {
		return (!TextUtils.isEmpty(imageUrl) && imageUrl.equals(this.imageUrl));
	}

	/**
	 * The stored URL stays as given, while the request uses ImageUrls.cutText with the requested
	 * size, so isSameUrl compares the raw URL.
	 */
	public void setIconUrlCorpByServer(String url) {
		initListener();
		imageUrl = url;

		if (!TextUtils.isEmpty(url) && ready) {
			this.imageIdBuilder = new StringBuilder();
			requestId = ImageLoader.getInstance().loadImageWithKey(imageIdBuilder, imageType,
					ImageUrls.cutText(imageUrl, reqWidth, reqHeight), imageListener, reqWidth, reqHeight,
					scaleType, cacheType, targetFile);
		}
	}

	public void setImageNeedBackground(boolean need) {
		needBackground = need;
	}

	public void setNeedAlphaAnimation(boolean need) {
		// On API 10 and below the flag stays false, whatever is passed.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			this.needAlphaAnimation = need;
		}
	}

	public boolean isNeedAlphaAnimation() {
		return needAlphaAnimation;
	}

	public String getImageId() {
		// Returns the key builder's current text, which clearImage empties; returns null before
		// any request.
		return null != imageIdBuilder ? imageIdBuilder.toString() : null;
	}

	public void setIconUrl(String url) {
		initListener();
		loadIcon(url, ImageLoader.withLowQualityFlag(imageType, true));
	}

	public void setIconUrlWithListener(String url, ImageCallback listener) {
		// Unlike the other variants, no default listener is made, so the given one is used even
		// when it is null.
		imageListener = listener;
		loadIcon(url, ImageLoader.withLowQualityFlag(imageType, true));
	}

	public void setIconUrlIntelligently(String url) {
		setIconUrlWithMode(url, true);
	}

	public void setIconUrlCorpWithListener(String url, ImageCallback listener) {
		initListener();
		// A null listener keeps the default one that initListener just created.
		if (null != listener) {
			imageListener = listener;
		}
		loadIcon(url, ImageLoader.withSkipMemoryFlag(imageType, true));

	}

	public void setIconUrlWithMode(String url, boolean local) {
		initListener();
		loadIcon(url, ImageLoader.withLocalFlag(imageType, local));

	}

	public void setIconUrlWithModeAndListener(String url, boolean local, ImageCallback listener) {
		initListener();
		if (null != listener) {
			imageListener = listener;
		}
		loadIcon(url, ImageLoader.withLocalFlag(imageType, local));

	}

	public void setOnlyIconUrl(String url) {
		// Stores the URL without loading anything.
		imageUrl = url;
	}

	public String getIconUrl() {
		return imageUrl;
	}

	private void loadIcon(String url, int flag) {
		imageUrl = url;
		// Nothing is requested for an empty URL or before setProperty, but the URL is still
		// stored.
		if (!TextUtils.isEmpty(url) && ready) {
			this.imageIdBuilder = new StringBuilder();
			requestId = ImageLoader.getInstance().loadImageWithKey(imageIdBuilder, flag,
					imageUrl, imageListener, reqWidth, reqHeight, scaleType, cacheType, targetFile);
		}
	}

	public void setNeedRequest(boolean need) {
		needRequest = need;
	}

	public void clearImage() {
		if (null != imageIdBuilder) {
			imageIdBuilder.setLength(0);
		}
		// The listener is dropped after any direct image change, so the view holds no callback
		// until the next load call makes one.
		imageListener = null;
	}

	public void setShadowBitmap(Bitmap bitmap, boolean hasShadow) {
		setNeedShadow(hasShadow);
		setImageBitmap(bitmap);
	}

	public void setShadowBitmap(Drawable drawable, boolean hasShadow) {
		setNeedShadow(hasShadow);
		setImageDrawable(drawable);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		clearImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		clearImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		clearImage();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		clearImage();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// VISIBLE doesn't bring a listener back; one of the load calls has to run again.
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			imageListener = null;
			ImageLoader.getInstance().resumeRequest(requestId);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (Exception ex) {
		}
	}

	public void setOnGetBitmapCallback(BitmapConsumer callback) {
		bitmapCallback = callback;
	}

	public void setImageGetListener(BitmapReceiver l) {
		imageGetListener = l;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
