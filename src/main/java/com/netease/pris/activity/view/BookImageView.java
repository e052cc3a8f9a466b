/*
 * A full-screen overlay that loads a local image by file URL and shows it, either by animating it
 * from a thumbnail rectangle to a screen-fitted size or by showing it directly, then hands it to a
 * pinch-zoom view. The int state moves from 0 to 1 in showImage, to 2 in showImageDirectly and to
 * 3 in closeImage, and reset returns it to 0 and hides the overlay. fitScale is computed in the
 * load callback and read by both animations and the direct display, so that callback must run
 * before any of them. A control panel offers zoom buttons, a caption toggle, saving and a share
 * panel whose menu callbacks route to share helpers. Caption and panel visibility persist in the
 * default shared preferences, and release must be called to drop the task listener and the panel
 * registration.
 */
package com.netease.pris.activity.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.b.subscribe.ToastUtils;
import com.netease.Log.Logger;
import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.image.AbstractCallback;
import com.netease.image.BitmapUtils;
import com.netease.image.ImageLoader;
import com.netease.imageex.ImageViewTouch;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.PRISActivityWBSetting;
import com.netease.pris.activity.PRISForwardActivity;
import com.netease.pris.apshare.AlipayShareHelper;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.PrefsCompat;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.image.ShareTextBuilder;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.qqshare.QQShare;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.wxapi.WXShareHelper;
import com.netease.pris.yxapi.YXMessageHelper;
import com.netease.settings.AppPrefs;

import java.io.File;
import java.util.LinkedList;

@SuppressLint("NewApi")
public class BookImageView  extends LinearLayout implements View.OnClickListener {

	/**
	 * Used for system services, preferences, skin lookups, toasts and starting share activities.
	 */
	Context context;

	View shadowView;

	/**
	 * Read together with the API level: from KitKat on, with no permanent menu key, the action-bar
	 * height setting is added to the screen height used for fitting.
	 */
	ViewConfiguration viewConfiguration;

	/**
	 * Its visibility at close time is stored as show_controls_value and restored by
	 * showImageDirectly.
	 */
	private View controlPanel;
	private ImageView zoomInButton;
	private ImageView zoomOutButton;
	private ImageView showTextButton;
	// 0: not show any image yet
	// 1: showing zoom in animation
	// 2: showing real image
	// 3: showing zoom out animation
	private int state;

	/**
	 * showTextButton's tag holds one of these two ids, and toggleShowText compares the tag with
	 * the hide icon to learn the current mode.
	 */
	private final int hideTextIcon = R.drawable.image_view_hide_text;
	private final int showTextIcon = R.drawable.image_view_show_text;

	/**
	 * Visible only while the real image is shown; taps, zoom-button updates and zoom-out start
	 * from it only in that phase.
	 */
	private ImageViewTouch touchView;

	// used to show animation
	ImageView animationView;

	private TextView itemText;

	/**
	 * The smaller of screen-width/image-width and screen-height/image-height, so the image fits
	 * both ways; 0 means not yet computed and is restored by reset.
	 */
	float fitScale = 0.0f;

	String imageUrl;

	/**
	 * A new builder is passed to the loader on each showImage, and the load callback compares the
	 * returned tag with its text and ignores mismatches.
	 */
	StringBuilder imageKey;

	// saved for animation purpose
	Rect sourceRect;

	/**
	 * True when the device reports the multi-touch API; then the zoom buttons are hidden and get
	 * no click listener.
	 */
	private boolean isLargeScreen = true;

	private boolean showText = true;

	/**
	 * Set by the listener shared by the panel fade-in and fade-out; toggleShowText ignores clicks
	 * while it is true.
	 */
	boolean animating = false;

	/**
	 * The loaded bitmap, used for display, saving and sharing; null before loading and after
	 * reset, and shareToPlatform returns null then.
	 */
	Bitmap bitmap;

	String logTag = "BookImageView";

	/**
	 * Must be set before any share action, since share text and tracking read it.
	 */
	Subscribe subscribe;
	BaseActivity activityEx;


	private ImageView saveButton;
	private ImageView forwardButton;
	SharePanel sharePopup;

	private Animation showAnimation = null;
	private Animation hideAnimation = null;

	Handler handler = new Handler();

	/**
	 * Id of the last note task queued by saveToYoudaoNote, matched against finished jobs in
	 * favoriteListener.
	 */
	int favoriteTaskId;

	AbstractCallback imageLoadListener = new AbstractCallback() {

		@Override
		public void onBitmapLoaded(String tag, Bitmap b) {
			// Results for another request, or a failed decode, are dropped so that a stale image
			// is not shown.
			if(!tag.equals(imageKey.toString()) || b == null) {
				return;
			}
			bitmap = b;
			int oldWidth;
			int oldHeight;
			// The base size is the bitmap's own size for original-size display, otherwise the
			// thumbnail rectangle, which the zoom-in starts from.
			if(useOriginalSize) {
				oldWidth =  bitmap.getWidth();
				oldHeight = bitmap.getHeight();
			} else {
				oldWidth = sourceRect.right - sourceRect.left;
				oldHeight = sourceRect.bottom - sourceRect.top;
			}
			int[] wh = DeviceUtils.getScreenSize(context);
			int width = wh[0];
			int height = wh[1];
			Log.d(logTag, "onGetImage() width "  +width + ",height " + height);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !viewConfiguration.hasPermanentMenuKey()) {
				height += AppPrefs.getActionBarHeightPx(false);
			}
			// Example: a 1080x1920 screen and a 200x300 thumbnail give 5.4 and 6.4, so 5.4 is kept
			// and the image fills the width while fitting the height.
			float fitWidthScale = (float) width / (float) oldWidth;
			float fitHeightScale = (float) height / (float) oldHeight;
			Log.d(logTag, "onGetImage() oldWidth "  +oldWidth + ",oldHeight " + oldHeight);
			if(fitWidthScale > fitHeightScale) {
				fitScale = fitHeightScale;
			} else {
				fitScale = fitWidthScale;
			}
			setBackgroundColor(Color.BLACK);
			shadowView.setBackgroundColor(SkinManager.getInstance(context).getSkinColor(R.color.book_image_shadow_color));
			// Only the animated path copies the bitmap into the animation view; the original-size
			// path skips straight to the zoom view.
			if(!useOriginalSize) {
				animationView.setImageBitmap(b);
				zoomInWithAnimation();
			} else {
				showImageDirectly();
			}
		}
	};

	/**
	 * When true, both zoom animations are skipped, the bitmap size drives fitScale, and closing
	 * resets at once.
	 */
	private boolean useOriginalSize;

	/**
	 * Installed on the custom relative layout; both taps act only while the zoom view is visible.
	 */
	private ImageTapListener tapListener = new ImageTapListener() {

		@Override
		public void onDoubleTap() {
			if(touchView.getVisibility() == VISIBLE) {
				// Any scale other than exactly 1 returns to 1, so a double tap after a pinch
				// always resets the zoom.
				if(touchView.getScale() == 1.0f) {
					touchView.zoomTo(2.0f);
				} else {
					touchView.zoomTo(1.0f);
				}
				updateZoomButtons();
			}
		}

		@Override
		public void onSingleTap() {
			if(touchView.getVisibility() == VISIBLE) {
				// closeImage acts only in state 2, so taps during the animations do nothing.
				closeImage();
			}
		}
	};

	/**
	 * Builds all child views and registers listeners immediately, so the view is usable as soon as
	 * it is inflated.
	 */
	public BookImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	/**
	 * Inflates the layout, looks up all children, loads the caption preference and wires click and
	 * tap listeners.
	 */
	private void initViews() {
		viewConfiguration = ViewConfiguration.get(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and then added with fill-parent parameters, so the layout
		// fills this view.
		RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.book_image_view, null);
		addView(root, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		CustomForBookImageRelativeLayout relativeLayoutImage = (CustomForBookImageRelativeLayout) findViewById(R.id.relativeLayout_image);
		relativeLayoutImage.setOnTapListener(tapListener);

		animationView = (ImageView) findViewById(R.id.imageView_animation);
		// Same start layout as reset: the animation view is shown and the zoom view is gone.
		animationView.setVisibility(VISIBLE);

		touchView = (ImageViewTouch) findViewById(R.id.imageView_touch);
		touchView.setVisibility(GONE);
		touchView.setGestureEnabled(true);

		shadowView = findViewById(R.id.view_shadow);
		isLargeScreen = DeviceUtils.hasMultiTouchApi();
		controlPanel = findViewById(R.id.action_icon_panel);
		zoomOutButton = (ImageView) findViewById(R.id.img_zoom_control_out);
		zoomInButton = (ImageView) findViewById(R.id.img_zoom_control_in);
		showTextButton = (ImageView) findViewById(R.id.show_text);
		SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to showing the caption on first use; saveSettings writes it back on each close.
		showText = pf.getBoolean("show_text_value", true);
		showTextButton.setImageDrawable(SkinManager.getInstance(context).getSkinDrawable(showText ? hideTextIcon : showTextIcon));
		// The tag records which icon is displayed and is later read back as an Integer.
		showTextButton.setTag(showText ? hideTextIcon : showTextIcon);

		AnimationListener listener = new AnimationListener() {
			public void onAnimationStart(Animation animation) {
				animating = true;
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				animating = false;
			}
		};

		// 500 ms fades used only for the control panel.
		hideAnimation = new AlphaAnimation(1.0F, 0.0F);
		hideAnimation.setDuration(500L);
		hideAnimation.setAnimationListener(listener);

		showAnimation = new AlphaAnimation(0.0F, 1.0F);
		showAnimation.setDuration(500L);
		showAnimation.setAnimationListener(listener);

		if(isLargeScreen) {
			zoomInButton.setVisibility(View.INVISIBLE);
			zoomOutButton.setVisibility(View.INVISIBLE);
		} else {
			zoomInButton.setVisibility(View.VISIBLE);
			zoomOutButton.setVisibility(View.VISIBLE);
			zoomOutButton.setOnClickListener(this);
			zoomInButton.setOnClickListener(this);
		}

		showTextButton.setOnClickListener(this);

		saveButton = (ImageView) findViewById(R.id.save);
		saveButton.setOnClickListener(this);

		forwardButton = (ImageView) findViewById(R.id.forward);
		forwardButton.setOnClickListener(this);

		// initially disabled
		zoomInButton.setEnabled(false);
		zoomOutButton.setEnabled(false);

		itemText = (TextView) findViewById(R.id.img_item_text);

		// Removed again in release.
		PrisTaskManager.getInstance().addListener(favoriteListener);
		sharePopup = new SharePanel(context);

	}

	public void setActivityEx(BaseActivity activityEx) {
		this.activityEx = activityEx;
	}

	public void setSubscribe(Subscribe subscribe) {
		this.subscribe = subscribe;
	}

	private void setAllControlVisible(boolean show) {
		if(show) {
			showAllControls();
		} else {
			hideAllControls();
		}
	}

	/**
	 * Shows the panel and, when allowed, the caption, refreshing the zoom buttons first.
	 */
	final void showAllControls() {
		// A null token means the view is not attached yet; the call re-posts itself on the handler
		// until it is.
		if(controlPanel.getWindowToken() == null) {
			// window token is null, post to try it again later
			handler.post(new Runnable() {
				@Override
				public void run() {
					showAllControls();
				}
			});
		} else {
			updateZoomButtons();
			// Fades in only when hidden, so a visible panel does not replay its animation.
			if(controlPanel.getVisibility() != VISIBLE) {
				controlPanel.startAnimation(showAnimation);
				controlPanel.setVisibility(VISIBLE);
			}
			// The caption appears only when the caption button is visible, which needs a non-blank
			// name, and the user chose to show text.
			if(itemText.getVisibility() != VISIBLE && showTextButton.getVisibility() == VISIBLE
					&& showText) {
				itemText.setVisibility(VISIBLE);
			}
		}
	}

	/**
	 * Used when the saved preference says the controls were hidden.
	 */
	private void hideAllControls() {
		if(controlPanel.getVisibility() == VISIBLE) {
			controlPanel.startAnimation(hideAnimation);
			controlPanel.setVisibility(INVISIBLE);
		}
		if(itemText.getVisibility() == VISIBLE) {
			itemText.setVisibility(INVISIBLE);
		}

	}

	/**
	 * Does nothing while the zoom view is hidden, leaving the buttons in their current state.
	 */
	final void updateZoomButtons() {
		if(touchView.getVisibility() == VISIBLE) {
			zoomInButton.setEnabled(canZoomIn());
			zoomOutButton.setEnabled(canZoomOut());
		}
	}

	private boolean canZoomIn() {
		return touchView.getScale() < touchView.getMaxZoom();
	}

	private boolean canZoomOut() {
		// Scale 1 is the fitted size, so zooming out is allowed only above it.
		return touchView.getScale() > 1.0f;
	}

	/**
	 * Needs a non-null imageUrl and, unless useOriginalSize, a non-null sourceRect; it returns at
	 * once and the image appears from the load callback.
	 */
	public void showImage(Rect sourceRect, String imageUrl, String name, boolean useOriginalSize) {
		state = 1;
		if(!imageUrl.startsWith("file://"))
			this.imageUrl = "file://" + imageUrl;
		else
			this.imageUrl = imageUrl;
		// A blank or null name hides the caption button, which also keeps showAllControls from
		// showing the caption.
		if(name != null && name.trim().length() > 0) {
			itemText.setText(name);
			showTextButton.setVisibility(View.VISIBLE);;
		} else {
			showTextButton.setVisibility(View.GONE);
		}
		this.useOriginalSize = useOriginalSize;
		this.sourceRect = sourceRect;
		imageKey = new StringBuilder();
		ImageLoader.getInstance().loadImageWithTag(imageKey
				, 0
				, this.imageUrl
				, imageLoadListener
				, -1
				, -1
				, 260
				, 0);
	}

	/**
	 * Lays the animation view out at its final centered size and animates it from the thumbnail's
	 * place and size to that layout.
	 */
	final void zoomInWithAnimation() {
		Log.d(logTag, "zoomInWithAnimation() called...");
		final int oldWidth = sourceRect.right - sourceRect.left;
		final int oldHeight =sourceRect.bottom - sourceRect.top;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Takes the screen size from the default display with the same KitKat height adjustment as
		// the load callback, so the target matches fitScale.
		@SuppressWarnings("deprecation")
		int width =wm.getDefaultDisplay().getWidth();
		@SuppressWarnings("deprecation")
		int height= wm.getDefaultDisplay().getHeight();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !viewConfiguration.hasPermanentMenuKey()) {
			height += AppPrefs.getActionBarHeightPx(false);
		}

		// Example: a 200x300 thumbnail at (40,100) with fitScale 5.4 on 1080x1920 gives 1080x1620
		// at (0,150), so x = -40 and y = 50.
		int toWidth = (int) (oldWidth * fitScale);
		int toHeight = (int) (oldHeight * fitScale);
		final int toLeft = ( width - toWidth) / 2;
		final int toTop = ( height - toHeight) / 2;
		final int fromLeft = sourceRect.left;
		final int fromTop = sourceRect.top;

		RelativeLayout.LayoutParams r = (RelativeLayout.LayoutParams) animationView.getLayoutParams();
		r.leftMargin =  toLeft;
		r.topMargin = toTop;
		r.width = toWidth;
		r.height = toHeight;

		int x = (toLeft - fromLeft);
		int y = (toTop - fromTop);

		// Starts offset by (-x, -y), which puts the view back at the thumbnail's top-left, and
		// moves to offset 0.
		TranslateAnimation translate = new TranslateAnimation(-x, 0, -y, 0);
		translate.setDuration(500);
		// With fitScale 5.4 the start scale is about 0.185, shrinking 1080 wide back to 200; the
		// top-left pivot keeps that corner where the translation places it.
		float fromScale = 1.0f / fitScale;
		ScaleAnimation scale = new ScaleAnimation(fromScale, 1.0f,
				fromScale, 1.0f,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		scale.setDuration(500);
		AnimationSet animationSet = new AnimationSet(true);

		animationSet.setAnimationListener(zoomInListener);

		animationSet.addAnimation(scale);
		animationSet.addAnimation(translate);
		// No fill-after: when the set ends the view sits at its final layout, and the listener
		// then swaps in the zoom view.
		animationSet.setFillAfter(false);

		animationView.startAnimation(animationSet);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * Reverse of zoom-in: the animation view is laid out at the thumbnail rectangle and animated
	 * from where the zoom view drew the image back to it.
	 */
	private void zoomOutWithAnimation() {
		RectF bitmapRect = touchView.getBitmapRect();
		float scale = touchView.getScale();
		animationView.setVisibility(VISIBLE);
		touchView.setVisibility(GONE);
		RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		r.leftMargin = sourceRect.left;
		r.topMargin = sourceRect.top;
		r.width = sourceRect.right - sourceRect.left;
		r.height = sourceRect.bottom - sourceRect.top;
		animationView.setLayoutParams(r);
		TranslateAnimation translate = new TranslateAnimation(bitmapRect.left - sourceRect.left, 0,
				bitmapRect.top - sourceRect.top, 0);
		translate.setDuration(500);
		// Example: fitScale 5.4 at user zoom 2 starts at 10.8 times the thumbnail size and shrinks
		// to 1.
		ScaleAnimation scale2 = new ScaleAnimation(fitScale * scale, 1,
				fitScale * scale, 1,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		scale2.setDuration(500);
		AnimationSet animationSet = new AnimationSet(true);

		animationSet.addAnimation(scale2);
		animationSet.addAnimation(translate);
		animationSet.setAnimationListener(zoomOutListener);
		animationSet.setFillAfter(false);
		animationView.startAnimation(animationSet);
	}

	/**
	 * Swaps to the zoom view 200 ms after the zoom-in ends, through the handler.
	 */
	AnimationListener zoomInListener = new AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showImageDirectly();
				}
			}, 200L);

		}
	};

	/**
	 * Clears everything and hides the overlay once the zoom-out finishes.
	 */
	AnimationListener zoomOutListener = new AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			reset();
		}
	};

	@Override
	public void onClick(View arg0) {
		// Zoom ids arrive only when the zoom buttons got listeners, that is, when isLargeScreen is
		// false.
		switch (arg0.getId()) {
		case R.id.img_zoom_control_out:
			onZoomOut(arg0);
			break;
		case R.id.img_zoom_control_in:
			onZoomIn(arg0);
			break;
		case R.id.show_text:
			toggleShowText();
			break;
		case R.id.save:
			saveImage();
			// The tracking event is logged whether or not saving succeeded.
			ActionTracker.logEvent(activityEx.getLogName(), 1760);
			break;
		case R.id.forward:
			sharePopup.setTranslucent();
			sharePopup.fillPages(getLimitList());
			sharePopup.setActionListener(shareListener);
			// The panel's bottom offset is the action-bar height only from KitKat on, with no
			// permanent menu key and a visible navigation bar; otherwise it is the control panel's
			// height.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !ViewConfiguration.get(this.getContext()).hasPermanentMenuKey()) {
				if(ScreenUtils.isNavigationBarHidden()) {
					sharePopup.showAt(this, this.getWidth(), this.getHeight(), controlPanel.getHeight());
				} else {
					sharePopup.showAt(this, this.getWidth(), this.getHeight(), AppPrefs.getActionBarHeightPx(false));
				}
			} else {
				sharePopup.showAt(this, this.getWidth(), this.getHeight(), controlPanel.getHeight());
			}
			ActionTracker.logEvent(activityEx.getLogName(), 737);
			break;
		}
	}

	private void saveImage() {
		// Plain concatenation, so the cache directory string must end with a separator; the
		// millisecond time keeps names distinct.
		String path = PrisApp.getInstance().getImageCacheDir() + System.currentTimeMillis() + ".jpg";
		if(BitmapUtils.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG, context)) {
			String tips = context.getString(R.string.image_already_save_to_format_text, path);
			ToastUtils.showToast(context, tips);
		} else {
			ToastUtils.showToast(context, R.string.image_to_be_saved_error_text);
		}

	}

	/**
	 * For local books a fixed address is appended to the built text; both branches then start the
	 * forward activity with the same arguments.
	 */
	private void shareTo(int type) {
		String text = ShareTextBuilder.build(subscribe);
		if(subscribe.isLocalBook()) {
			text += "http://reader.example/";
			PRISForwardActivity.startShareSourceSimple(context, text, imageUrl, type, subscribe, "BookBody");
		} else {
			PRISForwardActivity.startShareSourceSimple(context, text, imageUrl, type, subscribe, "BookBody");
		}
	}

	private LinkedList<Integer> limitList;

	/**
	 * Built once and cached; release clears its contents.
	 */
	private LinkedList<Integer> getLimitList() {
		if (limitList == null) {
			limitList = new LinkedList<Integer>();
			limitList.add(new Integer(9));
			limitList.add(new Integer(15));
			limitList.add(new Integer(8));
			limitList.add(new Integer(5));
		}

		return limitList;
	}

	/**
	 * Menu site codes 1 to 7 are passed through unchanged as the share type.
	 */
	private void shareVia(int site) {
		shareTo(site);
	}

	final String getTuJiTitle() {
		return BookSession.getInstance().getBookUrl();
	}

	private String getRetImagePath() {
		return imageUrl.substring("file://".length());
	}

	/**
	 * Dispatches on site: 0, 4 and 1 go to helpers that return text, and 2 returns nothing.
	 * Unknown sites, a missing bitmap or a caught exception yield null, and ret is used only for
	 * site 1.
	 */
	public String shareToPlatform(boolean isToFriendMsg, String text, int site, int ret) {
		if(bitmap == null) {
			return null;
		}
		String rettext = null;
		// A leading "//" is removed, so "//book/1" becomes "book/1".
		if (text.indexOf("//") == 0) {
			text = text.substring(2);
		}
		try {
			Bitmap b = bitmap;
			switch (site) {
				case 0: {
					rettext = WXShareHelper.shareImage(PrisApp.getInstance().getWxApi(),
							text, getRetImagePath(), null, b, isToFriendMsg);
					break;
				}
				case 4: {
					rettext = AlipayShareHelper.shareImage(PrisApp.getInstance().getAlipayApi(),
							text, getRetImagePath(), null, b, isToFriendMsg);
					break;
				}
				case 1: {
					rettext = YXMessageHelper.shareImage(PrisApp.getInstance().getYixinApi(),
							text, getRetImagePath(), null, b, ret);
					break;
				}

				case 2: {
					QQShare.shareImageToQQ(activityEx,
							text, getRetImagePath(), isToFriendMsg, subscribe, "BookBody");
					break;
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		return rettext;
	}

	/**
	 * Sends the text to a fixed app package with no chooser; which of two package names is used
	 * depends on whether the first is installed.
	 */
	private void shareText(String text) {
		if (text.indexOf("//") == 0) {
			text = text.substring(2);
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/*");

		if(PrisApp.getInstance().isPackageInstalled("com.evernote")) {
			intent.setPackage("com.evernote");
		} else  {
			intent.setPackage("com.evernote.world");
		}

		intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		intent.setAction("com.google.android.gm.action.AUTO_SEND");
		intent.putExtra(Intent.EXTRA_SUBJECT, text);
		intent.putExtra(Intent.EXTRA_TEXT, text);

		context.startActivity(intent);
	}

	/**
	 * Queues the note task only when bindAccount returns false, and remembers its id for the
	 * result toast.
	 */
	private void saveToYoudaoNote(String text) {
		if (!PRISActivityWBSetting.bindAccount(context, BlogSource.YoudaoNote)) {
			if (text.indexOf("//") == 0) {
				text = text.substring(2);
			}

			favoriteTaskId = PrisTaskManager.getInstance().queueSubscribeDetail(subscribe, text, text, getRetImagePath(), "BookBody");
		}
	}

	ResultHandler favoriteListener = new ResultHandler() {

		@Override
		public void notifyLoginState(int jobId, boolean hasError) {
			// Ignores jobs other than the one queued here, since the task manager reports all jobs
			// to each listener.
			if (favoriteTaskId == jobId) {
				if (hasError) {
					ToastUtils.showToast(context, R.string.article_fovarite_ydnote_error_toast);
				} else {
					ToastUtils.showToast(context, R.string.article_fovarite_ydnote_ok_toast);
				}
			}
		}
	};

	/**
	 * Opens the system chooser with the book URL as subject and text and the image file attached
	 * as a stream.
	 */
	final void shareImage() {
		String url = getTuJiTitle();
		String path = getRetImagePath();
		if (url.indexOf("//") == 0) {
			url = url.substring(2);
		}
		final String title = context.getString(R.string.subs_item_share);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, url);
		intent.putExtra(Intent.EXTRA_TEXT, url);
		if(path != null) {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			intent.putExtra("image", path);
		}
		context.startActivity(Intent.createChooser(intent, title));
	}


	private void onZoomOut(View v) {
		if (touchView != null)
			touchView.zoomOut();
		// Refreshing afterwards disables a button once its zoom limit is reached.
		updateZoomButtons();
	}

	private void onZoomIn(View v) {

		if (touchView != null)
			touchView.zoomIn();
		updateZoomButtons();
	}

	private void toggleShowText() {
		// Ignored while the panel fade runs.
		if(animating)
			return;
		// Example: with the hide icon as tag, hideText is true, the tag becomes the show icon,
		// showText turns false and the caption hides.
		boolean hideText = ((Integer) showTextButton.getTag()).intValue() == R.drawable.image_view_hide_text ? true : false;
		int newTagValue = hideText ? showTextIcon : hideTextIcon;
		showTextButton.setImageDrawable(SkinManager.getInstance(context).getSkinDrawable(newTagValue));
		showTextButton.setTag(newTagValue);
		showText = !hideText;
		if(showText) {
			itemText.setVisibility(VISIBLE);
		} else {
			itemText.setVisibility(INVISIBLE);
		}
	}

	/**
	 * Scales the bitmap by fitScale, shows it in the zoom view, restores the saved control
	 * visibility and enters state 2.
	 */
	final void showImageDirectly() {
		animationView.setVisibility(GONE);
		Matrix m = new Matrix();
		m.setScale(fitScale, fitScale);
		Bitmap b = null;
		try {
			// Example: a 200x300 bitmap with fitScale 5.4 becomes 1080x1620; if memory runs out
			// the unscaled bitmap is shown instead.
			b = Bitmap.createBitmap(bitmap
					, 0, 0
					, bitmap.getWidth(), bitmap.getHeight()
					, m, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			b = bitmap;
		}
		RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		touchView.setLayoutParams(r);
		touchView.setVisibility(VISIBLE);
		touchView.setImageBitmap(b);
		touchView.displayBitmap(b, true, false);


		SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(context);
		boolean show = pf.getBoolean("show_controls_value", true);
		setAllControlVisible(show);

		state = 2;
	}

	/**
	 * Clears both image views and every per-image field, makes the backgrounds transparent and
	 * hides the overlay, so state 0 is ready for the next showImage.
	 */
	final void reset() {
		animationView.setImageBitmap(null);
		touchView.setImageBitmap(null);
		animationView.setVisibility(VISIBLE);
		touchView.setVisibility(GONE);
		bitmap = null;
		sourceRect = null;
		imageKey = null;
		fitScale = 0.0f;
		useOriginalSize = false;
		setBackgroundColor(Color.TRANSPARENT);
		shadowView.setBackgroundColor(Color.TRANSPARENT);
		setVisibility(View.GONE);
		state = 0;
	}

	public void closeImage() {
		// Only the shown state closes; state 3 then blocks repeated closes while the zoom-out
		// runs.
		if(state == 2) {
			state = 3;
			// Must run before the panel is hidden below, since it stores the panel's current
			// visibility.
			saveSettings();
			if(controlPanel.getVisibility() == VISIBLE) {
				controlPanel.setVisibility(INVISIBLE);
			}
			itemText.setVisibility(INVISIBLE);

			if(!useOriginalSize) {
				zoomOutWithAnimation();
			} else {
				reset();
			}
		}
	}

	/**
	 * Call when the host is done, since the task manager keeps the listener registered until then.
	 */
	public void release() {
		PrisTaskManager.getInstance().removeListener(favoriteListener);
		sharePopup.unregister();
		shareListener = null;
		if (limitList != null) {
			limitList.clear();
		}
	}

	/**
	 * Saves the caption mode and whether the panel is visible; showImageDirectly and initViews
	 * read them back.
	 */
	private void saveSettings() {
		SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = pf.edit();
		e.putBoolean("show_text_value", showText);
		e.putBoolean("show_controls_value", controlPanel.getVisibility() == VISIBLE);
		PrefsCompat.saveEditor(e);
	}

	/**
	 * Maps share-panel entries to the share paths; entries with empty bodies do nothing, and
	 * several log a share event after dispatching.
	 */
	ShareMenuListener shareListener = new ShareMenuListener(){

		@Override
		public void shareByEmail() {

		}

		@Override
		public void shareToMicroBlogType3() {
			shareVia(3);
		}

		@Override
		public void shareToMicroBlogType2() {
			shareVia(2);
		}

		@Override
		public void shareToMicroBlogType1() {
			shareVia(1);
		}

		@Override
		public void shareToMicroBlogType4() {
			shareVia(4);
		}

		@Override
		public void shareToMicroBlogType6() {
			shareVia(6);
		}

		@Override
		public void shareToMicroBlogType7() {
			shareVia(7);
		}

		@Override
		public void shareToMicroBlogType5() {
			shareVia(5);
		}

		@Override
		public void shareToQzone() {
			// Site 2 with the friend flag set; shareToQq uses the same site with the flag cleared.
			shareToPlatform(true, getTuJiTitle(), 2, 0);
		}

		@Override
		public void copyShareLink() {

		}

		@Override
		public void shareBySms() {

		}

		@Override
		public void shareToFriendFeed() {

		}

		@Override
		public void shareToFriendMessage() {

		}

		@Override
		public void shareToWeb() {
			saveToYoudaoNote(getTuJiTitle());
		}

		@Override
		public void shareToAlipay() {
			shareToPlatform(false, getTuJiTitle(), 4, 0);
			ActionTracker.logShare(subscribe.getId(),
					WeiboAccount.getSourceName(32),
					1,
					1,
					"BookBody",
					subscribe.isBookOriginal() ? 1 : 0);
		}

		@Override
		public void shareToWeixin() {
			shareToPlatform(false, getTuJiTitle(), 0, 0);
			ActionTracker.logShare(subscribe.getId(),
					WeiboAccount.getSourceName(15),
					1,
					1,
					"BookBody",
					subscribe.isBookOriginal() ? 1 : 0);
		}

		@Override
		public void shareToWeixinTimeline() {
			shareToPlatform(true, getTuJiTitle(), 0, 0);
			ActionTracker.logShare(subscribe.getId(),
					WeiboAccount.getSourceName(16),
					1,
					1,
					"BookBody",
					subscribe.isBookOriginal() ? 1 : 0);
		}

		@Override
		public void showMoreShareTargets() {
			shareImage();
			ActionTracker.logShare(subscribe.getId(),
					WeiboAccount.getSourceName(24),
					1,
					1,
					"BookBody",
					subscribe.isBookOriginal() ? 1 : 0);
		}

		@Override
		public void shareToYixin() {
			shareToPlatform(false, getTuJiTitle(), 1, 0);
			ActionTracker.logShare(subscribe.getId(),
					WeiboAccount.getSourceName(27),
					1,
					1,
					"BookBody",
					subscribe.isBookOriginal() ? 1 : 0);
		}

		@Override
		public void shareToYixinTimeline() {
			// The last argument 1 here, 2 for favorites and 0 for the plain entry reaches the
			// site-1 helper as its ret value.
			shareToPlatform(true, getTuJiTitle(), 1, 1);
			ActionTracker.logShare(subscribe.getId(),
					WeiboAccount.getSourceName(28),
					1,
					1,
					"BookBody",
					subscribe.isBookOriginal() ? 1 : 0);
		}

		@Override
		public void shareToEvernote() {
			shareText(getTuJiTitle());
		}

		@Override
		public void shareToYixinFavorite() {
			shareToPlatform(true, getTuJiTitle(), 1, 2);
			ActionTracker.logShare(subscribe.getId(),
					WeiboAccount.getSourceName(29),
					1,
					1,
					"BookBody",
					subscribe.isBookOriginal() ? 1 : 0);
		}

		@Override
		public void shareToQq() {
			shareToPlatform(false, getTuJiTitle(), 2, 0);
		}
	};

}
