/*
 * Shows an advertisement in a borderless dialog with a title, a message, a subtitle, the ad image
 * and one action button. The constructor runs initViews to inflate the layout and wire the views,
 * then bindData to fill them. When no bitmap is passed, the image is looked up in the image
 * loader's cache and otherwise requested asynchronously. imageListener accepts only the delivery
 * whose URL matches requestKey. Clicks reach the AdClickListener as 1 for the button and 2 for the
 * image.
 */
package com.netease.pris.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.ad.document.AdItem;
import com.netease.image.ImageCallback;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.template.ImageUrls;

public class AdDialog extends Dialog implements View.OnClickListener {
	private int titleResId = -1;
	private int messageResId = -1;
	private int buttonResId = -1;
	private AdItem adItem = null;
	/**
	 * Image shown in adImage. It starts as the caller's bitmap and is later replaced by a cache
	 * hit or by the image delivered to imageListener.
	 */
	Bitmap bitmap = null;
	/**
	 * Created lazily in loadAdImage and handed to the loader. imageListener compares each
	 * delivered URL with its current contents, and while it is null every delivery is ignored.
	 */
	StringBuilder requestKey = null;

	AdClickListener listener;
	Context context;
	TextView titleView;
	TextView messageView;
	Button operateButton;
	ImageView adImage;
	TextView subTitleView;

	private AdDialog(Context context) {
		super(context);
	}

	/**
	 * 显示广告对话框
	 * 
	 * @param titleResId
	 *            titleResId不大于0时不显示标题
	 * @param messageResId
	 *            messageResId不大于0时显示广告标题
	 */
	public static void showAd(Context context, AdItem adItem, Bitmap bm, int titleResId,
			int messageResId, int buttonResId, AdClickListener listener) {
		new AdDialog(context, adItem, bm, titleResId, messageResId, buttonResId, listener).show();
	}

	public AdDialog(Context context, AdItem adItem, Bitmap bm, int titleResId, int messageResId,
			int buttonResId, AdClickListener listener) {
		this(context);
		this.context = context;
		this.adItem = adItem;
		this.bitmap = bm;
		this.titleResId = titleResId;
		this.messageResId = messageResId;
		this.buttonResId = buttonResId;
		this.listener = listener;

		initViews();
		bindData();
	}

	private void initViews() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.message_ad_dialog);
		this.getWindow().setBackgroundDrawable(new BitmapDrawable());
		// The panel width is the screen's first size value divided by 1.2, so a 1080 px wide
		// screen gives a 900 px panel.
		int fixedWidth = (int) (DeviceUtils.getScreenSize(context)[0] / 1.2f);
		RelativeLayout.LayoutParams mainLayoutParams = (RelativeLayout.LayoutParams) this
				.findViewById(R.id.linearLayout_main).getLayoutParams();
		mainLayoutParams.width = fixedWidth;

		titleView = (TextView) findViewById(R.id.dialog_title);
		messageView = (TextView) findViewById(R.id.dialog_message);
		operateButton = (Button) findViewById(R.id.button_operate);
		operateButton.setOnClickListener(this);

		adImage = (ImageView) findViewById(R.id.dialog_img);
		adImage.setOnClickListener(this);
		subTitleView = (TextView) findViewById(R.id.tv_advertise_sub_title);
	}

	private void bindData() {
		if (titleResId > 0) {
			titleView.setText(this.titleResId);
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}

		// A non-positive button id keeps the label defined in the layout.
		if (buttonResId > 0) {
			operateButton.setText(buttonResId);
		}

		// With no message resource the ad's main title is shown; with neither, the layout's own
		// text stays.
		if (messageResId > 0) {
			messageView.setText(messageResId);
		} else {
			if (adItem != null) {
				String title = adItem.getMainTitle();
				messageView.setText(title);
			}
		}

		if (bitmap != null) {
			adImage.setImageBitmap(bitmap);
		} else {
			loadAdImage();
		}

		// A null adItem or an empty subtitle both fall back to the ad_tuiguang string.
		String subTitle = adItem != null ? adItem.getSubTitle() : null;
		if (TextUtils.isEmpty(subTitle)) {
			subTitle = context.getResources().getString(R.string.ad_tuiguang);
		}
		subTitleView.setText(subTitle);
		operateButton.setVisibility(View.VISIBLE);
	}

	void loadAdImage() {
		if (adItem != null) {
			String url = ImageUrls.cutText(adItem.getImgURL(), 0, 0);
			// Checks the cache first with the same size (-1, -1) and flag value that are later
			// given to the loader, so a hit shows the image without any request.
			Bitmap image = decodeCached(url, -1, -1, 2);
			if (image != null) {
				bitmap = image;
				adImage.setImageBitmap(bitmap);
			} else {
				if (requestKey == null) {
					requestKey = new StringBuilder();
				}
				ImageLoader.getInstance().loadImageWithSize(requestKey,
						2, url, imageListener, -1, -1,
						2);
			}
		}
	}

	private Bitmap decodeCached(String url, int width, int height, int flag) {
		// Adds the skip-memory option to the flag before building the local key, and the same
		// adjusted flag is used for the lookup.
		flag = ImageLoader.withSkipMemoryFlag(flag, true);
		final String imageWithSizeUrl = ImageLoader.buildLocalUrl(url, width, height, flag);
		ImageLoader loader = ImageLoader.getInstance();
		return loader.getCachedBitmap(imageWithSizeUrl, flag);
	}

	ImageCallback imageListener = new ImageCallback() {
		@Override
		public void onBitmapLoaded(String url, Bitmap bitmap) {
			// Late or unrelated deliveries are dropped: an image is applied only when its URL
			// equals the current request key.
			if (requestKey != null && url.equals(requestKey.toString())) {
				AdDialog.this.bitmap = bitmap;
				adImage.setImageBitmap(AdDialog.this.bitmap);
			}
		}

		@Override
		public boolean checkRequest(String url, int flag) {
			return requestKey != null ? url.equals(requestKey.toString()) : false;
		}
	};

	@Override
	public void onClick(View v) {
		if (listener != null) {
			switch (v.getId()) {
			case R.id.button_operate:
				listener.onAdClick(1);
				dismiss();
				break;
			case R.id.dialog_img:
				listener.onAdClick(2);
				break;
			}
		}
	}
}
