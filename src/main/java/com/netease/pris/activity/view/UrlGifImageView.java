/*
 * A GIF image view that loads its content from a URL through ImageLoader. setProperty must first
 * supply five integer load parameters; setImageUrl then makes a fresh callback and starts the
 * request, which is skipped while the parameters are missing. Any direct change of image, URI or
 * background calls reset, which empties the request key builder and drops the callback. The view
 * can also force a height from an attribute aspect ratio and draws a translucent overlay whenever
 * a non-default skin is active.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.netease.framework.SkinManager;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.StyleResources;

import java.security.InvalidParameterException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class UrlGifImageView extends GifImageView {

	private Context context;

	private int imageType;
	int reqWidth, reqHeight;
	private int scaleType;
	private int cacheType;

	private int backgroundColor = 0x7D000000;
	private int alpha;
	private int red;
	private int green;
	private int blue;

	private int requestId = -1;
	String imageUrl = null;
	private String targetFile = null;
	StringBuilder imageIdBuilder = null;

	private boolean paramsSet = false;

	/**
	 * -1 means no ratio; onMeasure then keeps the height from the measure spec.
	 */
	private float aspectRatio = -1;

	private UrlGifLoadCallback callback = null;
	BitmapLoadListener getBitmapCallback;

	public UrlGifImageView(Context context) {
		this(context, null, 0);
	}

	public UrlGifImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UrlGifImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		if (null != attrs) {
			TypedArray ta = context.obtainStyledAttributes(attrs, StyleResources.SubscribeStyle, 0, 0);
			aspectRatio = ta.getFloat(0, -1);
			ta.recycle();
		}

		int colorValue = backgroundColor;
		// Each shift by 8 moves the next byte down, so the colour splits into blue, green, red and
		// alpha, lowest byte first.
		blue = colorValue & 0xFF;
		colorValue = colorValue >> 8;
		green = colorValue & 0xFF;
		colorValue = colorValue >> 8;
		red = colorValue & 0xFF;
		colorValue = colorValue >> 8;
		alpha = colorValue & 0xFF;
	}

	private void initCallback() {
		callback = new UrlGifLoadCallback(this);
	}

	/**
	 * False for a null or empty argument, even when the stored URL is also empty.
	 */
	public boolean isSameUrl(String imageUrl) {
		return (!TextUtils.isEmpty(imageUrl) && imageUrl.equals(this.imageUrl));
	}

	public void setOnGetBitmapCallback(BitmapLoadListener listener) {
		this.getBitmapCallback = listener;
	}

	public void setTargetFile(String target) {
		this.targetFile = target;
	}

	public void setProperty(Object... args) {
		// The order is imageType, reqWidth, reqHeight, scaleType, cacheType; extra arguments are
		// ignored, and a non-Integer in these slots throws ClassCastException.
		if (args.length < 5) {
			paramsSet = false;
			throw new InvalidParameterException("params not valid...");
		}

		imageType = (Integer) args[0];
		reqWidth = (Integer) args[1];
		reqHeight = (Integer) args[2];
		scaleType = (Integer) args[3];
		cacheType = (Integer) args[4];
		paramsSet = true;

		// The target file is cleared here, so setTargetFile has to be called after setProperty.
		targetFile = null;
	}

	public void setImageUrl(String imageUrl) {
		if (!TextUtils.isEmpty(imageUrl)) {
			// A new callback on every request, so reset can drop the old one without touching the
			// new load.
			initCallback();
			this.imageUrl = imageUrl;
			if (paramsSet) {
				imageIdBuilder = new StringBuilder();
				requestId = ImageLoader.getInstance().loadImageWithKey(imageIdBuilder,
						ImageLoader.withLowQualityFlag(imageType, true), this.imageUrl, callback, reqWidth, reqHeight,
						scaleType, cacheType, targetFile);
			}
		}
	}

	public String getImageUrl() {
		return imageUrl;
	}

	final int getType() {
		// Adds 0x200 only when none of the 0x700 bits are set. Example: 0x001 becomes 0x201, while
		// 0x101 stays as it is.
		if ((imageType & 0x700) == 0) {
			return imageType | 0x200;
		}
		return imageType;
	}

	public void reset() {
		if (null != imageIdBuilder) {
			imageIdBuilder.setLength(0);
		}
		callback = null;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		reset();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		reset();
	}
	
	@Override
	public void setBackgroundResource(int resid) {
		try {
			Drawable d = context.getResources().getDrawable(resid);
			if (null != d) {
				setBackgroundDrawable(d);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		reset();
	}

	@Override
	public void setImageURI(Uri uri) {
		try {
			// A GIF drawable that isn't already recycled is recycled before it is replaced.
			Drawable dr = getDrawable();
			if (null != dr) {
				if (dr instanceof GifDrawable) {
					GifDrawable gdr = (GifDrawable) dr;
					boolean isRecycled = gdr.isRecycled();
					if (!isRecycled) {
						gdr.recycle();
					}
				}
			}
			if (null == uri) {
				setImageDrawable(null);
			} else {
				super.setImageURI(uri);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// On out-of-memory, the image is cleared, a collection is requested, and a placeholder
			// resource is shown.
			setImageBitmap(null);
			System.gc();
			setImageResource(R.drawable.nowifi_smallpic); //预览小图
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		reset();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (aspectRatio != -1) {
			// Example: width 300 and ratio 0.5 give a height of 150.
			height = (int) (width * aspectRatio);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBackgroundColor(canvas);
	}

	// dims the image when a non-default skin is active
	protected void drawBackgroundColor(Canvas canvas) {
		if (!SkinManager.getInstance(getContext()).isDefaultSkin()) {
			canvas.drawARGB(alpha, red, green, blue);
		}
	}
}
