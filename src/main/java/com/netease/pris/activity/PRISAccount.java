/*
 * Shows a three-tab account screen: profile info, money balance and records. Each tab's view is
 * inflated on first use into one container, and tabs are switched by toggling visibility. Showing
 * a tab sends its data requests through PrisTaskManager and adds each returned id to
 * pendingRequests. The shared requestListener acts only on callbacks whose id it can remove from
 * that list. Button-driven requests also store their id in a dedicated field, show a loading
 * indicator and disable the button until clearRequestState matches that id. The selected tab, user
 * name and mode are kept across recreation through the saved-instance bundle.
 */
package com.netease.pris.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.b.subscribe.ToastUtils;
import com.netease.common.res.ResourceHelper;
import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.image.ImageCallback;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.view.MyRadioGroup;
import com.netease.pris.activity.view.OnRadioCheckedListener;
import com.netease.pris.atom.userinfo.UserInfo;
import com.netease.pris.image.IntentUtils;
import com.netease.service.sync.ServiceRecord;
import com.netease.service.task.ServiceFacade;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PRISAccount extends BaseActivity implements View.OnClickListener {
	public static final Boolean DEBUG_ENABLED = true;
	public static final String TAG = PRISAccount.class.getSimpleName();
	/**
	 * Id of the checked tab's RadioButton. It is the key for showTab and loadTabData, and it is
	 * saved under "selected".
	 */
	int selectedTab = R.id.ui_account_info;
	/**
	 * Read from the intent (default 1) or from saved state, and otherwise only written back in
	 * onSaveInstanceState.
	 */
	private int mode = 1;
	private UserInfo userInfo;
	private String userName = null;
	/**
	 * Ids of requests this screen has issued and not yet seen answered. A callback acts only if
	 * removing its id succeeds, so each id is handled at most once.
	 */
	ArrayList<Integer> pendingRequests = new ArrayList<Integer>();
	private LinearLayout contentLayout;
	private MyRadioGroup tabGroup;
	private View infoView;
	private View moneyView;
	private View recordsView;
	/**
	 * Once set, bindUserInfo shows this bitmap directly instead of loading the avatar URL. It is
	 * filled from the activity result or from the image loader callback.
	 */
	Bitmap avatarBitmap;
	/**
	 * -1 means no request of this kind is outstanding. clearRequestState puts -1 back and
	 * re-enables the matching button.
	 */
	private int rechargeRequestId = -1;
	private int rechargeRecordsRequestId = -1;
	private int spareRequestId = -1;
	private int giftRequestId = -1;
	private int consumeRequestId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_main);
		// Registered before showTab issues the first requests at the end of onCreate.
		PrisTaskManager.getInstance().addListener(requestListener);
		// Saved state takes precedence; on recreation the intent extras are not read again.
		if (savedInstanceState != null) {
			selectedTab = savedInstanceState.getInt("selected", R.id.ui_account_info);
			userName = savedInstanceState.getString("name");
			mode = savedInstanceState.getInt("mode");
		} else {
			Intent intent = getIntent();
			userName = intent.getStringExtra("name");
			mode = intent.getIntExtra("mode", 1);
		}
		setTitleBar(getString(R.string.account_title), getString(R.string.unreigister_text), this);
		contentLayout = (LinearLayout) findViewById(R.id.ui_container);
		tabGroup = (MyRadioGroup) findViewById(R.id.ui_header);
		// This is checked before the change listener is attached, so the initial tab is shown only
		// by the explicit showTab call below.
		tabGroup.check(selectedTab);
		int w = getResources().getDimensionPixelSize(R.dimen.main_radiobtn_underline_selected_painter_size);
		int splitWidth = getResources().getDimensionPixelSize(R.dimen.radiogroup_vsplit_width);
		int splitH = getResources().getDimensionPixelSize(R.dimen.radiogroup_vsplit_height);
		tabGroup.setIndicatorStyle(w, SkinManager.getInstance(this)
				.getSkinColor(R.color.main_raido_underline_selected_painter_color));
		tabGroup.setDividerStyle(splitH, splitWidth,
				SkinManager.getInstance(this).getSkinColor(R.color.radiogroup_vsplit_color));
		// Each check change records the tab for saved state and shows it, which also requests that
		// tab's data again.
		tabGroup.setCheckedChangeListener(new OnRadioCheckedListener() {
			@Override
			public void onRadioChecked(RadioGroup group, int checkedId, Object tag) {
				selectedTab = checkedId;
				showTab(checkedId);
			}
		});
		RadioButton temp = (RadioButton) findViewById(R.id.ui_account_info);
		temp.setTextColor(SkinManager.getInstance(this).getSkinColorStateList(R.color.account_header_text_color));
		temp = (RadioButton) findViewById(R.id.ui_account_money);
		temp.setTextColor(SkinManager.getInstance(this).getSkinColorStateList(R.color.account_header_text_color));
		temp = (RadioButton) findViewById(R.id.ui_account_records);
		temp.setTextColor(SkinManager.getInstance(this).getSkinColorStateList(R.color.account_header_text_color));
		showTab(selectedTab);
	}

	/**
	 * The bitmap is assigned before bindUserInfo runs, so the returned avatar is shown instead of
	 * starting a URL load. Null data changes nothing.
	 */
	private void applyIntentResult(Intent data) {
		if (data != null) {
			avatarBitmap = data.getParcelableExtra("data");
			bindUserInfo((UserInfo) data.getParcelableExtra("extra_userinfo_value"));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result except cancelled is accepted. Request code 1 rebinds info from the returned
		// intent and asks for the points summary again.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 1:
				applyIntentResult(data);
				requestPointsSummary();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle arg0) {
		super.onSaveInstanceState(arg0);
		arg0.putInt("selected", selectedTab);
		arg0.putString("name", userName);
		arg0.putInt("mode", mode);
	}

	@Override
	protected void onDestroy() {
		// The listener is detached and the pending ids are dropped before the view fields that the
		// callbacks use are nulled.
		PrisTaskManager.getInstance().removeListener(requestListener);
		if (pendingRequests != null) {
			pendingRequests.clear();
		}
		requestListener = null;
		if (contentLayout != null) {
			contentLayout.removeAllViews();
		}
		contentLayout = null;
		tabGroup = null;
		infoView = null;
		moneyView = null;
		userName = null;
		userInfo = null;
		avatarBitmap = null;
		super.onDestroy();
	}

	/**
	 * A null or empty name shows a toast and sends nothing. Otherwise the id is tracked so the
	 * listener will accept its reply.
	 */
	private void requestUserInfoByName(String name) {
		if (TextUtils.isEmpty(name)) {
			ToastUtils.showToast(this, R.string.username_is_empty_text);
		} else {
			int requestId = PrisTaskManager.getInstance().requestPoints(name);
			pendingRequests.add(requestId);
		}
	}

	/**
	 * Only the id is tracked here. Any pending id that arrives through notifyJson is bound as a
	 * points summary.
	 */
	private void requestPointsSummary() {
		int requestId = PrisTaskManager.getInstance().requestSwitchCategories();
		pendingRequests.add(requestId);
	}

	/**
	 * A pending id that arrives through notifyProfile is passed to bindAccountMoney.
	 */
	private void requestAccountMoney() {
		int requestId = PrisTaskManager.getInstance().requestAccountMoney();
		pendingRequests.add(requestId);
	}

	private void requestRecharge() {
		// The id is kept both in pendingRequests and in rechargeRequestId. The loading indicator
		// stays until notifyResultText or notifyResultTextError reports this id.
		int requestId = PrisTaskManager.getInstance().queueIndexedTask(1, null);
		showLoading(getText(R.string.processing).toString());
		pendingRequests.add(requestId);
		rechargeRequestId = requestId;
	}

	/**
	 * Follows the same pattern as requestRecharge: loading indicator, pending list, its own id
	 * field, and release in clearRequestState.
	 */
	private void requestRechargeRecords() {
		int requestId = PrisTaskManager.getInstance().queueIndexedTask(2, null);
		showLoading(getText(R.string.processing).toString());
		pendingRequests.add(requestId);
		rechargeRecordsRequestId = requestId;
	}

	private void requestGiftDetail() {
		int requestId = PrisTaskManager.getInstance().queueIndexedTask(5, null);
		showLoading(getText(R.string.processing).toString());
		pendingRequests.add(requestId);
		giftRequestId = requestId;
	}

	private void requestConsumeRecords() {
		int requestId = PrisTaskManager.getInstance().queueIndexedTask(3, null);
		showLoading(getText(R.string.processing).toString());
		pendingRequests.add(requestId);
		consumeRequestId = requestId;
	}

	/**
	 * Inflates each tab's view the first time it is needed, adds it to contentLayout and reuses it
	 * on later visits. The other two views are set to GONE, so only one is visible.
	 */
	private void showTab(int id) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		switch (id) {
		case R.id.ui_account_info: {
			if (infoView == null) {
				infoView = getLayoutInflater().inflate(R.layout.account_info, null, false);
				infoView.findViewById(R.id.ui_modify_image).setOnClickListener(this);
				contentLayout.addView(infoView, params);
			}
			infoView.setVisibility(View.VISIBLE);
			if (moneyView != null) {
				moneyView.setVisibility(View.GONE);
			}
			if (recordsView != null) {
				recordsView.setVisibility(View.GONE);
			}
			break;
		}
		case R.id.ui_account_money: {
			if (moneyView == null) {
				moneyView = getLayoutInflater().inflate(R.layout.account_money, null, false);
				moneyView.findViewById(R.id.money_recharge).setOnClickListener(this);
				moneyView.findViewById(R.id.money_recharge_records).setOnClickListener(this);
				moneyView.findViewById(R.id.money_gift_layout).setOnClickListener(this);
				// Fills the zero placeholders. This must come after moneyView is assigned, because
				// bindAccountMoney does nothing while moneyView is null.
				bindAccountMoney(null);
				contentLayout.addView(moneyView, params);
			}
			moneyView.setVisibility(View.VISIBLE);
			if (infoView != null) {
				infoView.setVisibility(View.GONE);
			}
			if (recordsView != null) {
				recordsView.setVisibility(View.GONE);
			}

			break;
		}
		case R.id.ui_account_records: {
			if (recordsView == null) {
				recordsView = getLayoutInflater().inflate(R.layout.account_consume, null, false);
				recordsView.findViewById(R.id.consume_records).setOnClickListener(this);
				contentLayout.addView(recordsView, params);
			}
			recordsView.setVisibility(View.VISIBLE);
			if (infoView != null) {
				infoView.setVisibility(View.GONE);
			}
			if (moneyView != null) {
				moneyView.setVisibility(View.GONE);
			}
			break;
		}

		}
		// Runs on every visit, so returning to a tab fetches its data again.
		loadTabData(id);
	}

	/**
	 * The info tab asks for user info and the points summary, and the money tab asks for the
	 * balance. The records tab fetches nothing until its button is tapped.
	 */
	private void loadTabData(int id) {
		switch (id) {
		case R.id.ui_account_info:
			requestUserInfoByName(userName);
			requestPointsSummary();
			break;
		case R.id.ui_account_money:
			requestAccountMoney();
			break;
		}
	}

	private void onModifyAvatar() {
	}

	/**
	 * Logs out through the service, resets and opens the main screen, then closes this one.
	 */
	private void logout() {
		ServiceFacade.getInstance().logout();
		PRISActivitySetting.resetAndOpenMain(this);
		finish();
	}

	/**
	 * A null argument is ignored, and the earlier userInfo and views stay as they are. Gender,
	 * labels and content are updated only when their has-flag is set, so fields missing from the
	 * new data keep their earlier text.
	 */
	private void bindUserInfo(UserInfo userInfo) {
		if (userInfo != null) {
			this.userInfo = userInfo;
			RelativeLayout parent = (RelativeLayout) findViewById(R.id.account_info_user);
			ImageView imageView = (ImageView) parent.findViewById(R.id.ui_userinfo_icon_image);
			TextView nameTextView = (TextView) parent.findViewById(R.id.ui_userinfo_icon_name);
			TextView genderTextView = (TextView) parent.findViewById(R.id.ui_userinfo_icon_gender);
			TextView labelTextView = (TextView) parent.findViewById(R.id.ui_userinfo_icon_label);
			TextView contentTextView = (TextView) parent.findViewById(R.id.ui_userinfo_icon_content);
			if (userInfo.hasAvatar()) {
				final String id = userInfo.getAvatarUrl();
				// Shows the no-avatar drawable, then loads the URL at icon size. The callback
				// applies the bitmap only when loadedKey equals the text in the StringBuilder
				// handed to the loader. A null bitmap is stored but not shown.
				if (avatarBitmap == null) {
					int width = getResources().getDimensionPixelSize(R.dimen.icon_width);
					int height = getResources().getDimensionPixelSize(R.dimen.icon_height);
					imageView.setImageResource(SkinManager.getInstance(this).resolveSkinId(R.drawable.no_avatar));
					StringBuilder key = new StringBuilder();
					ImageLoader.getInstance().loadImageWithSize(key, 1, id, new ImageCallback() {
						@Override
						public void onBitmapLoaded(String loadedKey, Bitmap bitmap) {
							if (key.toString().equals(loadedKey)) {
								avatarBitmap = bitmap;
								if (avatarBitmap != null) {
									imageView.setImageBitmap(avatarBitmap);
								}
							}
						}

						@Override
						public boolean checkRequest(String key, int rqId) {
							return true;
						}
					}, width, height, 1);
				} else {
					imageView.setImageBitmap(avatarBitmap);
				}
			}
			String name = userInfo.getName();
			// A null or empty name clears the text rather than keeping the old one.
			if (!TextUtils.isEmpty(name)) {
				nameTextView.setText(name);
			} else {
				nameTextView.setText("");
			}
			if (userInfo.hasGender()) {
				genderTextView.setVisibility(View.VISIBLE);
				genderTextView.setText(ResourceHelper.getGenderText(this, userInfo.getGender()));
			}
			// Each label is followed by a space, so ["a","b"] is shown as "a b ". When the list is
			// null, the text is cleared.
			if (userInfo.hasLabels()) {
				if (userInfo.getLabels() != null) {
					StringBuilder labels = new StringBuilder();
					for (String label : userInfo.getLabels()) {
						labels.append(label);
						labels.append(" ");
					}
					labelTextView.setText(labels.toString());
				} else {
					labelTextView.setText(null);
				}
			}
			if (userInfo.hasContent()) {
				contentTextView.setText(userInfo.getContent());
			}
		}
	}

	/**
	 * Fills rank, total and next from info.common (level, points, nextLevelPointsLeft), but only
	 * when resCode is 0; any other code leaves the views unchanged. A missing key is caught and
	 * printed, and views set before it stay. For example, a missing "points" leaves the rank pair
	 * and the total label set, but not the total value.
	 */
	private void bindPointsSummary(JSONObject json) {
		LinearLayout parent = (LinearLayout) findViewById(R.id.account_info_jifen_summary);
		LinearLayout rank = (LinearLayout) parent.findViewById(R.id.rank);
		LinearLayout total = (LinearLayout) parent.findViewById(R.id.total);
		LinearLayout next = (LinearLayout) parent.findViewById(R.id.next);
		TextView rankKey = (TextView) rank.findViewById(R.id.key);
		TextView rankValue = (TextView) rank.findViewById(R.id.value);
		TextView totalKey = (TextView) total.findViewById(R.id.key);
		TextView totalValue = (TextView) total.findViewById(R.id.value);
		TextView nextKey = (TextView) next.findViewById(R.id.key);
		TextView nextValue = (TextView) next.findViewById(R.id.value);
		try {
			int resCode = json.getInt("resCode");
			if (resCode == 0) {
				JSONObject j_info = json.getJSONObject("info");
				JSONObject common = j_info.getJSONObject("common");
				rankKey.setText(getString(R.string.info_rank));
				rankValue.setText(common.getString("level"));
				totalKey.setText(getString(R.string.info_total));
				totalValue.setText(common.getString("points"));
				nextKey.setText(getString(R.string.info_next));
				nextValue.setText(common.getString("nextLevelPointsLeft"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing while moneyView is null. A ServiceRecord's width is divided by 100 and shown
	 * with two decimals, for example 1234 becomes "12.34". The raw width and the formatted text
	 * are both passed to the string resource. Any other input, including null, shows zeros.
	 */
	private void bindAccountMoney(Object data) {
		if (moneyView != null) {
			TextView left = (TextView) moneyView.findViewById(R.id.account_left);
			TextView gift = (TextView) moneyView.findViewById(R.id.money_gift);
			TextView coupon = (TextView) moneyView.findViewById(R.id.money_coupon);
			if (data != null && data instanceof ServiceRecord) {
				ServiceRecord record = (ServiceRecord) data;
				float temp = ((float) record.getWidth()) / 100f;
				String rmb = String.format("%.2f", temp);
				String accountLeft = getString(R.string.user_info_account_left, record.getWidth(), rmb);
				String giftNum = getString(R.string.user_info_account_gift, record.getPosition());
				String couponNum = getString(R.string.user_info_account_coupon, record.getPriority());
				left.setText(Html.fromHtml(accountLeft));
				gift.setText(Html.fromHtml(giftNum));
				coupon.setText(Html.fromHtml(couponNum));
			} else {
				String accountLeft = getString(R.string.user_info_account_left, 0, 0);
				String giftNum = getString(R.string.user_info_account_gift, 0);
				String couponNum = getString(R.string.user_info_account_coupon, 0);
				left.setText(Html.fromHtml(accountLeft));
				gift.setText(Html.fromHtml(giftNum));
				coupon.setText(Html.fromHtml(couponNum));
			}
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.right_btn:
			logout();
			break;
		case R.id.ui_modify_image:
			onModifyAvatar();
			break;
		case R.id.money_recharge:
			requestRecharge();
			moneyView.findViewById(R.id.money_recharge).setEnabled(false);
			break;
		case R.id.money_recharge_records:
			requestRechargeRecords();
			moneyView.findViewById(R.id.money_recharge_records).setEnabled(false);
			break;
		case R.id.money_gift_layout:
			requestGiftDetail();
			// The gift click disables money_detail, and clearRequestState re-enables that same
			// view when giftRequestId answers.
			moneyView.findViewById(R.id.money_detail).setEnabled(false);
			break;
		case R.id.consume_records:
			requestConsumeRecords();
			recordsView.findViewById(R.id.consume_records).setEnabled(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the id against each per-button field in turn. The first match is reset to -1 and its
	 * button is re-enabled if the view exists. An id that matches none changes nothing.
	 */
	private void clearRequestState(int requestId) {
		if (requestId == rechargeRequestId) {
			rechargeRequestId = -1;
			if (moneyView != null) {
				moneyView.findViewById(R.id.money_recharge).setEnabled(true);
			}
		} else if (requestId == rechargeRecordsRequestId) {
			rechargeRecordsRequestId = -1;
			if (moneyView != null) {
				moneyView.findViewById(R.id.money_recharge_records).setEnabled(true);
			}
		} else if (requestId == consumeRequestId) {
			consumeRequestId = -1;
			if (recordsView != null) {
				recordsView.findViewById(R.id.consume_records).setEnabled(true);
			}
		} else if (requestId == giftRequestId) {
			giftRequestId = -1;
			if (moneyView != null) {
				moneyView.findViewById(R.id.money_detail).setEnabled(true);
			}
		}
	}

	/**
	 * Every callback first removes its id from pendingRequests. Integer.valueOf makes the call
	 * remove(Object) rather than remove(int index). An id that is not pending is ignored.
	 */
	ResultHandler requestListener = new ResultHandler() {
		@Override
		public void notifyJson(int productID, JSONObject json) {
			boolean containKey = pendingRequests.remove(Integer.valueOf(productID));
			if (containKey) {
				bindPointsSummary(json);
			}
		}

		@Override
		public void notifyJsonError(int productID, int resultCode, String error) {
			boolean containKey = pendingRequests.remove(Integer.valueOf(productID));
			if (containKey) {
				ToastUtils.showToast(PRISAccount.this, R.string.userinfo_fail_to_aquire_text);
			}
		}

		@Override
		public void notifyProfile(int productID, Object object) {
			boolean containKey = pendingRequests.remove(Integer.valueOf(productID));
			if (containKey) {
				bindAccountMoney(object);
			}
		}

		@Override
		public void notifyProfileError(int requestId, int resultCode, String error) {
			boolean containKey = pendingRequests.remove(Integer.valueOf(requestId));
			if (containKey) {
				// After the toast, the zero placeholders are shown again.
				ToastUtils.showToast(PRISAccount.this, R.string.userinfo_account_fail_to_aquire_text);
				bindAccountMoney(null);
			}
		}

		@Override
		public void notifyResultText(int resultCode, String error) {
			// Here the first parameter is the request id matched against pendingRequests. The
			// callback dismisses the loading indicator shown by the request methods and shows any
			// non-empty text as a message.
			boolean containKey = pendingRequests.remove(Integer.valueOf(resultCode));
			if (containKey) {
				dismissLoading();
				clearRequestState(resultCode);
				if (error != null && error.length() > 0) {
					IntentUtils.showMessage(PRISAccount.this, error);
				}
			}
		}

		@Override
		public void notifyResultTextError(int resultCode, int resCode, String result) {
			boolean containKey = pendingRequests.remove(Integer.valueOf(resultCode));
			if (containKey) {
				dismissLoading();
				clearRequestState(resultCode);
			}
		}

	};
}
