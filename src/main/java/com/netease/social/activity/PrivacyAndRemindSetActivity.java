package com.netease.social.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.netease.b.subscribe.DialogHelper;
import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.settings.AppPrefs;
import com.netease.pris.activity.dialog.ChoiceDialog;
import com.netease.pris.activity.dialog.ChoiceDialogListener;
import com.netease.pris.msgcenter.MsgCenterManager;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppUserSetting;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;

public class PrivacyAndRemindSetActivity extends BaseActivity implements
		View.OnClickListener {
	AppUserSetting userSetting;
	private View settingView;
	int requestId;
	private boolean notificationEnabled = false;

	public static void start(Context context) {
		Intent intent = new Intent(context, PrivacyAndRemindSetActivity.class);
		context.startActivity(intent);
	}

	private CheckBox privateCheck;
	private CheckBox commentCheck;
	private CheckBox fansCheck;
	private CheckBox newNotificationCheck;
	private View sendMeImLayout;
	TextView whoSendMeSummary;
	String[] sendMeOptions;
	int[] sendMeOptionValues;
	int sendMeSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyTheme(true);
		setContentView(R.layout.social_privacy_and_remind_set);
		setTitle(R.string.privacy_and_remind_set);

		notificationEnabled = AppPrefs.isNotificationOption();
		settingView = findViewById(R.id.setting_view);
		sendMeOptions = getResources().getStringArray(
				R.array.can_send_me_options);
		sendMeOptionValues = getResources().getIntArray(
				R.array.can_send_me_options_value);
		sendMeSetting = AppPrefs.getWhoCanContactMe();

		privateCheck = (CheckBox) findViewById(R.id.check_private);
		commentCheck = (CheckBox) findViewById(R.id.check_comment);
		fansCheck = (CheckBox) findViewById(R.id.check_fans);
		newNotificationCheck = (CheckBox) findViewById(R.id.new_notification);
		sendMeImLayout = findViewById(R.id.send_me_im_layout);
		sendMeImLayout.setOnClickListener(this);
		whoSendMeSummary = (TextView) findViewById(R.id.who_send_me_summary);
		findViewById(R.id.privacy_im_layout).setOnClickListener(this);
		findViewById(R.id.new_comment_layout).setOnClickListener(this);
		findViewById(R.id.news_fans_layout).setOnClickListener(this);
		findViewById(R.id.new_notification_layout).setOnClickListener(this);
		newNotificationCheck.setChecked(notificationEnabled);

		if (ServiceFacade.getInstance().isGuest()) {
			settingView.setVisibility(View.VISIBLE);

			// guests only see the notification switch.
			findViewById(R.id.privacy_im_layout).setVisibility(View.GONE);
			findViewById(R.id.line1).setVisibility(View.GONE);
			findViewById(R.id.new_comment_layout).setVisibility(View.GONE);
			findViewById(R.id.line2).setVisibility(View.GONE);
			findViewById(R.id.news_fans_layout).setVisibility(View.GONE);
			findViewById(R.id.line3).setVisibility(View.GONE);
			findViewById(R.id.send_me_im_layout).setVisibility(View.GONE);
			findViewById(R.id.line4).setVisibility(View.GONE);
		} else {
			showLoadingDialog();
			SocialTaskManager.getInstance().registerObserver(settingListener);
			requestId = SocialTaskManager.getUserSettingsRequest();
		}
	}

	private void applySetting(AppUserSetting setting) {
		privateCheck.setChecked(setting.getPrivateMessage() == 1);
		commentCheck.setChecked(setting.getComment() == 1);
		fansCheck.setChecked(setting.getFollowed() == 1);
		sendMeSetting = setting.getReceiveAllPrivateMessage();
		whoSendMeSummary.setText(sendMeOptions[indexOfOption(sendMeSetting)]);
		settingView.setVisibility(View.VISIBLE);
	}

	private void saveSettings() {
		AppPrefs.setPrivateImPref(privateCheck.isChecked());
		AppPrefs.setNewCommentPef(commentCheck.isChecked());
		AppPrefs.setNewFans(fansCheck.isChecked());
		AppPrefs.setWhoCanContactMe(sendMeSetting);
		int receiveAllPrivateMessage = privateCheck.isChecked() ? 1 : 0;
		int receiveAllComments = commentCheck.isChecked() ? 1 : 0;
		int mayFollowed = fansCheck.isChecked() ? 1 : 0;
		if (null != userSetting) {
			userSetting.setComment(receiveAllComments);
			userSetting.setPrivateMessage(receiveAllPrivateMessage);
			userSetting.setFollowed(mayFollowed);
			userSetting.setReceiveAllPrivateMessage(sendMeSetting);
		}
		SocialTaskManager.updateUserSettingsRequest(userSetting);
	}

	private SocialResponseHandler settingListener = new SocialResponseHandler() {

		@Override
		public void onSetting(int requestId, AppUserSetting setting) {
			if (PrivacyAndRemindSetActivity.this.requestId == requestId) {
				userSetting = setting;
				applySetting(setting);

				hideLoadingDialog();
			}
		}

		@Override
		public void onSettingLoadFailed(int requestId, int errorCode,
				String errorMessage) {
			if (PrivacyAndRemindSetActivity.this.requestId == requestId) {
				findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
				DialogHelper.showErrorWithMessage(
						PrivacyAndRemindSetActivity.this, errorCode,
						errorMessage);
				userSetting = null;
				hideLoadingDialog();
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		if (!ServiceFacade.getInstance().isGuest()) {
			saveSettings();
		}
		boolean value = newNotificationCheck.isChecked();
		if (notificationEnabled != value) {
			notificationEnabled = value;
			AppPrefs.setNotificationOption(notificationEnabled);
		}
		MsgCenterManager.getInstance().retryPush();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SocialTaskManager.getInstance().unregisterObserver(settingListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.privacy_im_layout:
			boolean checked = privateCheck.isChecked();
			privateCheck.setChecked(!checked);
			EventTracker.trackPoint("", new String[] {});
			break;
		case R.id.new_comment_layout:
			checked = commentCheck.isChecked();
			commentCheck.setChecked(!checked);
			EventTracker.trackPoint("", new String[] {});
			break;
		case R.id.news_fans_layout:
			checked = fansCheck.isChecked();
			fansCheck.setChecked(!checked);
			EventTracker.trackPoint("", new String[] {});
			break;
		case R.id.new_notification_layout:
			checked = newNotificationCheck.isChecked();
			newNotificationCheck.setChecked(!checked);
			EventTracker.trackPoint("", new String[] {});
			break;
		case R.id.send_me_im_layout:
			showSendMeOptionDialog();
			EventTracker.trackPoint("", new String[] {});
			break;
		}

	}

	private int indexOfOption(int option) {
		for (int i = 0, len = sendMeOptionValues.length; i < len; i++) {
			if (option == sendMeOptionValues[i]) {
				return i;
			}
		}
		return 0;
	}

	private void showSendMeOptionDialog() {
		ChoiceDialog.showChoice(this,
				R.string.who_can_give_me_message_item_text,
				R.array.can_send_me_options, indexOfOption(sendMeSetting),
				new ChoiceDialogListener() {

					@Override
					public void onItemSelected(int index) {
						int option = sendMeOptionValues[index];
						if (sendMeSetting != option) {
							sendMeSetting = option;
							whoSendMeSummary
									.setText(sendMeOptions[index]);
							AppPrefs.setWhoCanContactMe(sendMeSetting);
						}
					}

				});
	}

}
