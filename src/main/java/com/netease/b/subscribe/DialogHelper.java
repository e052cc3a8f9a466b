/*
 * Static helpers that turn error codes, settings and prompts into dialogs or toasts, each wiring a
 * listener that reacts to the button pressed. Error handling funnels through showErrorDetailed,
 * which the two shorter overloads call with an extraErrorCode of -1; it picks a fixed message, the
 * caller's text or a follow-up screen by code. Picture-download settings live in two
 * PRISActivitySetting flags, text mode and the new pic mode, which together map to an index from 0
 * to 2 shared by the label and the picker. Action prompts mask the action to its low four bits to
 * choose a message and pass the whole value on to the login screen.
 */
package com.netease.b.subscribe;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.WindowManager;

import com.netease.juvpris.R;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.MBlogBindActivity;
import com.netease.pris.activity.PRISActivityReport;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.PRISActivityUpdate;
import com.netease.pris.activity.dialog.ChoiceDialog;
import com.netease.pris.activity.dialog.ChoiceDialogListener;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.app.PrisApp;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;
import com.netease.social.activity.PhoneLoginActivity;
import com.netease.update.CheckVersionService;

public class DialogHelper {
	
	/**
	 * Builds the dialog on the application context rather than an activity, so it can appear while
	 * the app is in the background.
	 */
	public static void showNetworkFlowDialog(){
		int positiveResId = R.string.background_network_flow_dialog_positive_btn_text;
		int negativeResId = R.string.background_network_flow_dialog_negetive_btn_text;
		int messageResId = R.string.background_network_flow_alter_tip;
		try {
			// When ScreenUtils.isMiui() is true, the message and positive text are swapped and the
			// negative button id becomes -1, the same value the other callers here pass when they
			// want no second button.
			if (ScreenUtils.isMiui()) {
				positiveResId = R.string.mi_os_network_flow_dialog_positive_text;
				negativeResId = -1;
				messageResId = R.string.mi_os_network_flow_tip_text;
			}
			Dialog dialog = MessageDialog.createWithCallback(PrisApp.getInstance(), 30,
					R.string.main_shortcut_title,
					messageResId,
					R.string.whether_will_alter_again_text,
					positiveResId,
					negativeResId,
					new MessageDialogListener() {
						
						@Override
						public void onResult(int which, int resultCode, boolean ischecked) {
							// The checkbox state is saved whichever button is pressed, so the
							// user's choice about repeat alerts is kept even on the positive path.
							AppPrefs.setNetworkFlowTip(ischecked);
							// Only the negative button drops pending bookshelf work; any other
							// result leaves it queued.
							if (which == DialogInterface.BUTTON_NEGATIVE) {
								BookShelfHelper.clearPendingWork();
							}
						}
					});
			WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
			// show above other windows, since the context is the application
			attributes.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			dialog.getWindow().setAttributes(attributes);
			// Any exception while building, configuring or showing the dialog is swallowed, so
			// callers never see a failure and simply get no dialog.
			dialog.show();
		} catch (Exception e) {
			// ignored
		}
	}
	
	/**
	 * Shows the default message for the code, with no extra error text and an extraErrorCode of
	 * -1.
	 */
	public static void showError(Context con, int errorCode) {
		showErrorDetailed(con, errorCode, null, -1);
	}

	public static void showErrorWithMessage(Context con,int errorCode,String message){
		showErrorDetailed(con, errorCode, message, -1);
	}

	/**
	 * Codes with a fixed meaning show a set string or a dialog; the caller's error text is used
	 * for 501, 502, 907, 908 and unmatched codes, and extraErrorCode is passed through to every
	 * toast.
	 */
	public static void showErrorDetailed(final Context con, int errorCode,
			String error, int extraErrorCode) {
		switch (errorCode) {
		case -100:
			MessageDialog.showWithCallback(con, -1,
					R.string.main_shortcut_title, R.string.login_name_invalid_msg,
					R.string.bt_ok, -1, new MessageDialogListener() {
						@Override
						public void onResult(int which, int resultCode,
								boolean isCheckboxSelected) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								// Returns early if the user is already on the login screen, so a
								// second copy is not started.
								if (con instanceof LoginCollectionActivity) {
									return;
								}
								ServiceFacade.getInstance().getLoginTypeCode();
								LoginCollectionActivity.start(con, 0);
							}
						}
					});
			break;
		case 403:
			MessageDialog.showWithCallback(con, -1,
					R.string.main_shortcut_title, R.string.msg_error,
					R.string.bt_ok, -1, new MessageDialogListener() {
								@Override
								public void onResult(int which, int resultCode,
										boolean isCheckboxSelected) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										 if(con instanceof LoginCollectionActivity){
							    				  return ;
							    			  }
							    			  // The login type picks the screen: 0 opens the login
							    			  // collection, 1 the phone login, 2 binding with 3
							    			  // and 3 binding with 2; any other value opens
							    			  // nothing.
							    			  switch(ServiceFacade.getInstance().getLoginTypeCode()){
							    			  case 0:
							    				  LoginCollectionActivity.start(con, 0);
							    				  break;
							    			  case 2 :
							    				  MBlogBindActivity.startBinding(con, 3, true);
							    				  break;
							    			  case 1:
							    				  PhoneLoginActivity.launch(con);
							    				  break;
							    			  case 3 :
							    				  MBlogBindActivity.startBinding(con, 2, true);
							    				  break;
							    			  default:
							    				  break;
							    			  }
									}
								}
							});
			break;
		case 2:
			ToastUtils.showLoginPromptToast(con,
					R.string.user_not_exist, true, extraErrorCode);
			break;
		case 501:
		case 502:
			// An empty or null error falls back to the fixed token-expired string; otherwise the
			// server text is shown as is.
			if (TextUtils.isEmpty(error))
				ToastUtils.showLoginPromptToast(con,
						R.string.weibo_token_expired, true, extraErrorCode);
			else
				ToastUtils.showLoginPromptTextToast(con, error, true,
						extraErrorCode);
			break;
		case 10001:
			ToastUtils.showLoginPromptToast(con,
					R.string.error_ui_without_url, true, extraErrorCode);
			break;
		case 10002:
		case 10009:
			ToastUtils.showLoginPromptToast(con,
					R.string.error_ui_without_net, true, extraErrorCode);
			break;
		case 10003:
			ToastUtils.showLoginPromptToast(con, R.string.error_ui_timeout_net,
					true, extraErrorCode);
			break;
		case 10012:
			// The same code reads as a network problem on the login screen and as a data-format
			// problem anywhere else.
			if (con instanceof LoginCollectionActivity) {
				ToastUtils.showLoginPromptToast(con,
						R.string.error_ui_without_net, true, extraErrorCode);
			} else {
				ToastUtils.showLoginPromptToast(con,
						R.string.error_ui_data_format, true, extraErrorCode);
			}
			break;
		case 90000:
			MessageDialog.showWithCallback(con, -1,
					R.string.main_shortcut_title, R.string.error_msg_warring,
					R.string.menu_refresh, -1, new MessageDialogListener() {
						@Override
						public void onResult(int which, int resultCode,
								boolean isCheckboxSelected) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								CheckVersionService.startCheck(con, true);
							}
						}
					});
			break;
		case 907:
		case 908:
			// Shows the caller's text as the dialog body with a single OK button and no listener,
			// so dismissing it does nothing more.
			MessageDialog.showWithMessage(con, -1,
					R.string.main_shortcut_title, error, R.string.bt_ok,
					-1, null);
			break;
		default:
			// Example: code 404 with error "x" shows "x"; with error null or "" it shows the
			// generic unknown-error string.
			if (TextUtils.isEmpty(error))
				ToastUtils.showLoginPromptToast(con,
						R.string.request_unknown_error_text, true,
						extraErrorCode);
			else
				ToastUtils.showLoginPromptTextToast(con, error, true,
						extraErrorCode);
			break;
		}
	}

	public static String getPicDownloadModeLabel(Context context) {
		// Text mode wins over the pic flag: if text mode is on the index is 2 whatever the pic
		// setting, otherwise 1 or 0 from the pic flag.
		int index = PRISActivitySetting.isTextMode(context) ? 2
				: (PRISActivitySetting.isPicDownloadModeNew(context)?1:0);
		return getPicDownloadModeName(context, index);
	}
	
	/**
	 * Any index other than 0, 1 or 2 leaves mode unset, so the method returns null.
	 */
	public static String getPicDownloadModeName(Context context, int index) {
		String mode = null;
		switch (index) {
		case 0:
			mode = context.getString(R.string.pic_download_mode_for_all_s);
			break;
		case 1:
			mode = context.getString(R.string.pic_download_mode_for_wifi_s);
			break;
		case 2:
			mode = context.getString(R.string.pic_download_mode_never_s);
			break;
		}
		return mode;
	}
	
	public static void showPicDownloadModePicker(final Context context,
			final DialogInterface.OnClickListener onClick) {
		// Worked out the same way as in getPicDownloadModeLabel, so the picker opens with the
		// current choice checked.
		final int mode = PRISActivitySetting.isTextMode(context) ? 2
				: (PRISActivitySetting.isPicDownloadModeNew(context) ? 1 : 0);
		ChoiceDialog.showChoice(context,
				R.string.pref_pic_download_mode_title,
				R.array.setting_picload_mode, mode,
				new ChoiceDialogListener() {

					@Override
					public void onItemSelected(int which) {
						// Picking the already-selected item writes nothing and does not call
						// onClick.
						if (which != mode) {
							switch (which) {
							case 0:
								PRISActivitySetting.setTextMode(context, false);
								PRISActivitySetting.setPicDownloadModeNew(
										context, false);
								break;
							case 1:
								PRISActivitySetting.setTextMode(context, false);
								PRISActivitySetting.setPicDownloadModeNew(
										context, true);
								break;
							case 2:
								// Choosing 2 only turns text mode on and leaves the pic flag as it
								// was, so switching back later restores the earlier 0 or 1 state.
								PRISActivitySetting.setTextMode(context, true);
								break;
							}
							if(onClick!=null){
								// The listener gets a null dialog, so callers must rely on the
								// which index alone.
								onClick.onClick(null, which);
							}
						}
					}
				});
	}
	
	private static int getActionCode(int action){
		// Keeps the low four bits; for example 0x25 gives 5.
		return action&0x0f;
	}
	
	public static void showActionPrompt(final Context con,int action){
		int msgId = -1;
		switch (getActionCode(action)) {
		case 1:
		case 2:
			msgId = R.string.login_msg_shoucang;
			// Example: action 0x21 has code 1, so the favourites message is used and the action
			// becomes 0x21 | 0x11 = 0x31 before it is handed to the login screen.
			action = action | 0x11;
			break;
		case 3:
		case 4:
			msgId = R.string.main_notification;
			break;
		}
		// A final copy is needed because the listener captures it, and it holds the value after
		// the OR above.
		final int actionCode = action;
		// For a code outside 1 to 4, msgId stays -1 and the dialog is still shown with that id.
		MessageDialog.showWithCallback(con, -1,
				R.string.main_shortcut_title, msgId,
				R.string.bt_now, R.string.cancel, new MessageDialogListener() {
					@Override
					public void onResult(int which, int resultCode,
							boolean isCheckboxSelected) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							LoginCollectionActivity.start(con, actionCode);
						}
					}
				});
	}
	
	// Intentionally empty.
	public static void PLACE_HOLDER(){
		
	}
	
	public static void showPluginDisableDialog(final Context con, String plugName, int type) {
		MessageDialog.showWithCallback(con, -1, R.string.main_shortcut_title, 
				R.string.plugin_for_app_disable_msg, R.string.plugin_for_app_disable, R.string.cancel, 
				new MessageDialogListener() {
					@Override
					public void onResult(int which, int resultCode,
							boolean isCheckboxSelected) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							Intent intent = new Intent(con, PRISActivityReport.class);
							// Opens the report screen with a plain intent built on the caller's
							// context, carrying no extras.
							con.startActivity(intent);
						}
					}
				});
	}
	
	public static void showPluginUpdateDialog(final Context con, final String plugName, final int type) {
		MessageDialog.showWithCallback(con, -1, R.string.main_shortcut_title, 
				R.string.plugin_for_app_update_msg, R.string.plugin_for_app_update, R.string.cancel, 
				new MessageDialogListener() {
					@Override
					public void onResult(int which, int resultCode,
							boolean isCheckboxSelected) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							// The plugin name and type are passed on so the update screen can
							// force an update of that plugin.
							PRISActivityUpdate.startForcedUpdate(con, plugName, type);
						}
					}
				});
	}

}
