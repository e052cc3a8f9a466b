/*
 * Shows the home page advertisement header: a logo, a title line and, for ads with a countdown, a
 * day, hour and minute counter inflated lazily from a ViewStub. setAdData chooses between the
 * countdown display and the plain text display, and creates, restarts or drops the CountdownTimer
 * as needed. onCountdownTick posts digit updates back through the view's Handler. applyTheme
 * re-skins every part and then replays setAdData so the current ad is shown again with the new
 * colors. stopCountDown and startCountDown let the host pause and resume the timer.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.ad.document.AdItem;
import com.netease.ad.document.AdItemEx;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.CountdownTimer;
import com.netease.pris.activity.view.OnCountdownTickListener;
import com.netease.pris.activity.view.UrlImageView;

public class HomeBookAdvertiseHeadView extends LinearLayout implements
		OnCountdownTickListener {

	private UrlImageView logoImage;
	
	/**
	 * Root of the inflated countdown stub, null until the stub is first inflated; its tag holds
	 * the ad item the running countdown was started for.
	 */
	View countDownLayout;
	// 广告文本
	private TextView advertiseText;
	// 广告布局
	private View advertisementLayout;
	// 广告区域
	private View adLayout;
	// 关闭按钮
	private ImageView closeButton;
	// 分割线
	private View divider;
	private ViewStub timeStub;
	
	
	
	private AdItem adItem;
	
	/**
	 * Created with the constructing thread's Looper, so posted runnables run on that thread.
	 */
	private Handler handler = new Handler();
	
	public HomeBookAdvertiseHeadView(Context context) {
		this(context, null);
	}

	public HomeBookAdvertiseHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * CountDown
	 */
	TextView dayText;
	TextView hourText;
	TextView minuteText;
	TextView desText;
	/*
	 * 分别是天，时，分的上下位
	 */
	TextView upperDayText;
	TextView lowerDayText;
	TextView hourUpperText;
	TextView hourLowerText;
	TextView minuteUpperText;
	TextView minuteLowerText;

	
	private CountdownTimer countDownHelper;
	
	public void stopCountDown() {
		if (countDownHelper != null) {
			countDownHelper.stop();
		}
		if (handler != null) {
			// Clearing all callbacks also drops tick updates and relayout requests that were
			// posted but have not yet run.
			handler.removeCallbacksAndMessages(null);
		}
	}
	
	public void startCountDown() {
		if (countDownHelper != null) {
			countDownHelper.restart();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		logoImage = (UrlImageView) findViewById(R.id.ad_logo);
		advertisementLayout = findViewById(R.id.advertisement_layout);
		advertiseText = (TextView) findViewById(R.id.advertise_tv);
		adLayout = findViewById(R.id.ad_layout);
		closeButton = (ImageView) findViewById(R.id.close_btn);
		divider = findViewById(R.id.line);
		timeStub = (ViewStub) findViewById(R.id.time_layout);
		// The listener runs inside timeStub.inflate(), so countDownLayout and the digit views are
		// set as soon as inflate returns.
		timeStub.setOnInflateListener(new ViewStub.OnInflateListener() {
			
			@Override
			public void onInflate(ViewStub stub, View inflated) {
				countDownLayout = inflated;
				if (countDownLayout != null) {
					// Lookups go through this view, which finds the inflated children because the
					// stub's layout takes the stub's place in this hierarchy.
					dayText = (TextView) findViewById(R.id.day_text);
					hourText = (TextView) findViewById(R.id.hour_text);
					minuteText = (TextView) findViewById(R.id.minute_text);
					desText = (TextView) findViewById(R.id.des_str);

					upperDayText = (TextView) findViewById(R.id.upper_day);
					lowerDayText = (TextView) findViewById(R.id.lower_day);
					
					hourUpperText = (TextView) findViewById(R.id.hour_upper);
					hourLowerText = (TextView) findViewById(R.id.hour_lower);
					
					minuteUpperText = (TextView) findViewById(R.id.minute_upper);
					minuteLowerText = (TextView) findViewById(R.id.minute_lower);
				}
			}
		});
	}

	public void setAdData(AdItem data) {
		this.adItem = data;
		if (adItem != null) {
			if (this.adItem instanceof AdItemEx) {
				AdItemEx adItemEx = (AdItemEx) this.adItem;
				if (adItemEx.haveCountDown()) {
					advertiseText.setVisibility(View.GONE);

					logoImage.setVisibility(View.VISIBLE);
					if (countDownLayout != null) {
						countDownLayout.setVisibility(View.VISIBLE);
					}

					if (countDownLayout != null) {

						// The tag holds the ad the timer was last started for. A changed end time
						// restarts the countdown toward the new one, while the same end time
						// starts it only if it is idle, so binding the same ad again does not
						// reset the display.
						if (countDownLayout.getTag() != null
								&& countDownLayout.getTag() instanceof AdItemEx) {
							AdItemEx temp = (AdItemEx) countDownLayout.getTag();
							if (countDownHelper == null) {
								countDownHelper = new CountdownTimer(
										getContext(), this);
							}
							if (temp.getmEndTime() != adItemEx.getmEndTime()) {
								if (countDownHelper != null) {
									countDownHelper.stop();
									countDownHelper.startUntil(adItemEx
											.getmEndTime());
								}
							} else {
								if (countDownHelper != null) {
									countDownHelper.startIfIdle(adItemEx
											.getmEndTime());
								}
							}
							countDownLayout.setTag(adItemEx);
						}
						countDownLayout.setVisibility(View.VISIBLE);
					}
					if (countDownLayout == null) {
						// need to create
						timeStub.inflate();
						countDownLayout.setTag(adItemEx);
						countDownLayout.setVisibility(View.VISIBLE);

						// create countdown helper
						countDownHelper = new CountdownTimer(getContext(), this);
						countDownHelper.startUntil(adItemEx.getmEndTime());
					}
					// The logo is shown only when the ad has a monitor-show URL; otherwise it is
					// hidden.
					if (!TextUtils.isEmpty(adItemEx.getMonitorShowUrl())) {
						logoImage.setVisibility(View.VISIBLE);
						logoImage.setImageNeedBackground(true);
						logoImage.setProperty(2, -1, -1, 2, 0);
						logoImage.setIconUrlWithMode(adItemEx.getMonitorShowUrl(), false);
					} else {
						logoImage.setVisibility(View.GONE);
					}
					// desText is available here because one of the branches above has already
					// inflated the countdown stub.
					desText.setText(adItemEx.getMainTitle());
				} else {
					if (!TextUtils.isEmpty(adItemEx.getMonitorShowUrl())) {
						logoImage.setVisibility(View.VISIBLE);
						logoImage.setImageNeedBackground(true);
						logoImage.setProperty(2, -1, -1, 2, 0);
						logoImage.setIconUrlWithMode(adItemEx.getMonitorShowUrl(), false);
					} else {
						logoImage.setVisibility(View.GONE);
					}
					advertiseText.setVisibility(View.VISIBLE);
					// A plain ad drops the timer entirely; a later countdown ad creates a new one.
					if (countDownHelper != null) {
						countDownHelper.stop();
						countDownHelper = null;
					}

					if (countDownLayout != null) {
						countDownLayout.setVisibility(View.GONE);
					}
					advertiseText.setText(adItem.getMainTitle());
					// When there is no logo URL, a built-in tag drawable takes its place, so a
					// logo is always visible in this branch.
					if (logoImage.getVisibility() == View.GONE) {
						logoImage.setImageDrawable(getResources().getDrawable(
								R.drawable.recommend_tag_pop));
						logoImage.setVisibility(View.VISIBLE);
					}
				}
			} else {
				logoImage.setImageDrawable(getResources().getDrawable(
						R.drawable.recommend_tag_pop));
				logoImage.setVisibility(View.VISIBLE);
				advertiseText.setVisibility(View.VISIBLE);
				if (countDownHelper != null) {
					countDownHelper.stop();
					countDownHelper = null;
				}

				if (countDownLayout != null) {
					countDownLayout.setVisibility(View.GONE);
				}
				advertiseText.setText(adItem.getMainTitle());
			}
		} else {
			// A null ad only stops and drops the timer; the views keep their last content.
			if (countDownHelper != null) {
				countDownHelper.stop();
			}
			countDownHelper = null;
		}
	}
	
	public AdItem getAdData() {
		return adItem;
	}
	
	/**
	 * 设置广告内容是否显示
	 */
	public void setContentViewVisible(int visibility) {
		adLayout.setVisibility(visibility);
		divider.setVisibility(visibility);
		// The relayout is posted instead of requested directly, so it runs after the current call
		// returns, on the handler's thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				requestLayout();
			}
		});
	}
	
	public void applyTheme() {
		if (advertisementLayout != null) {
			advertisementLayout.setBackgroundColor(SkinManager.getInstance(
					getContext()).getSkinColor(R.color.color_ffffff));
		}

		if (advertiseText != null) {
			advertiseText.setTextColor(SkinManager.getInstance(getContext())
					.getSkinColor(R.color.color_aba59a));
		}
		if (divider != null) {
			divider.setBackgroundColor(SkinManager.getInstance(getContext())
					.getSkinColor(R.color.subs_divide_color));
		}
		if (closeButton != null) {
			closeButton.setImageDrawable(SkinManager.getInstance(getContext())
					.getSkinDrawable(R.drawable.icon_close));
		}
		// The countdown views exist only after the stub has been inflated, which this null check
		// covers.
		if (countDownLayout != null) {
			Drawable bgDrawable = SkinManager.getInstance(getContext())
					.getSkinDrawable(R.drawable.time_counter_down_bg);

			int skinBlack = SkinManager.getInstance(getContext()).getSkinColor(
					R.color.shelf_pop_item_text_color);

			upperDayText.setBackgroundDrawable(bgDrawable);

			upperDayText.setTextColor(skinBlack);
			lowerDayText.setBackgroundDrawable(bgDrawable);
			lowerDayText.setTextColor(skinBlack);
			hourUpperText.setBackgroundDrawable(bgDrawable);
			hourUpperText.setTextColor(skinBlack);
			hourLowerText.setBackgroundDrawable(bgDrawable);
			hourLowerText.setTextColor(skinBlack);
			minuteUpperText.setBackgroundDrawable(bgDrawable);
			minuteUpperText.setTextColor(skinBlack);
			minuteLowerText.setBackgroundDrawable(bgDrawable);
			minuteLowerText.setTextColor(skinBlack);
			int skinColor = SkinManager.getInstance(getContext()).getSkinColor(
					R.color.shelf_pop_item_text_color);
			desText.setTextColor(skinColor);
			dayText.setTextColor(skinColor);
			hourText.setTextColor(skinColor);
			minuteText.setTextColor(skinColor);
		}
		// Binding the ad again reapplies visibility and the logo after the color changes.
		if (adItem != null) {
			setAdData(adItem);
		}
	}

	@Override
	public void onCountdownTick(final int upperDay, final int lowerDay,
			final int hourUpper, final int hourLower, final int minuteUpper,
			final int minuteLower) {
		if (handler != null) {
			// Tick values are applied on the handler's thread, and only once the countdown layout
			// exists.
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (countDownLayout != null) {
						upperDayText.setText(String.valueOf(upperDay));
						lowerDayText.setText(String.valueOf(lowerDay));
						hourUpperText.setText(String.valueOf(hourUpper));
						hourLowerText.setText(String.valueOf(hourLower));
						minuteUpperText.setText(String.valueOf(minuteUpper));
						minuteLowerText.setText(String.valueOf(minuteLower));
					}
				}
			});
		}
	}
	
}
