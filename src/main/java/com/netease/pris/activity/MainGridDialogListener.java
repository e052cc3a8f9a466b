/*
 * Handles button presses from the main screen's dialogs and picks an action by dialog id. The
 * constructors carry the extra data a dialog needs: a Subscribe for id 18, and a category string
 * that id 29 passes to installApk. Several ids finish the activity and reset app state after an
 * update. Others open a subscription, show the picture download mode picker or start an install.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.app.Dialog;

import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.NotificationHelper;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.stat.ActionTracker;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

class MainGridDialogListener implements MessageDialogListener {

    final MainGridActivity activity;
    
    /**
     * Used only by dialog id 29, as the argument to installApk.
     */
    String category;
    
    /**
     * Used only by dialog id 18; when it is null, a signed-in user's positive press does nothing.
     */
    Subscribe subscription;

    public MainGridDialogListener(MainGridActivity activity) {
        this.activity = activity;
    }

    public MainGridDialogListener(MainGridActivity activity, Subscribe subscribe) {
        this.activity = activity;
        this.subscription = subscribe;
    }

    public MainGridDialogListener(MainGridActivity activity, String category) {
        this.activity = activity;
        this.category = category;
    }

    @Override
    public void onResult(int which, int dialogIid, boolean checked) {
        switch (dialogIid) {
            // On positive, the activity finishes, and only when the box is unchecked it cancels
            // notification 1022, ensures the offline service, resets after update and records the
            // ad close time if ads are not closed yet. Neutral does the same clean-up whatever the
            // box says, but skips ensureOfflineService. Negative does nothing.
            case 3:
                if (which == Dialog.BUTTON_POSITIVE) {
                    activity.finish();
                    if (!checked) {
                        NotificationHelper.cancelNotification(activity.activityContext, 1022);
                        PrisApp.getInstance().ensureOfflineService();
                        PrisApp.getInstance().resetAfterUpdate();
                        if (!PRISActivitySetting.isAdClosed(activity.activityContext)) {
                            PRISActivitySetting.setAdCloseTime(activity.activityContext, System
                                    .currentTimeMillis());
                        }
                    }
                    break;
                } else if (which == Dialog.BUTTON_NEUTRAL) {
                    NotificationHelper.cancelNotification(activity.activityContext, 1022);
                    activity.finish();
                    PrisApp.getInstance().resetAfterUpdate();
                    if (!PRISActivitySetting.isAdClosed(activity.activityContext)) {
                        PRISActivitySetting.setAdCloseTime(activity.activityContext, System
                                .currentTimeMillis());
                    }
                }
                break;
            case 18:
                if (which == Dialog.BUTTON_POSITIVE) {
                    // Guests are sent to login instead; the subscription opens and event 4162 is
                    // logged only for a signed-in user.
                    if (ServiceFacade.getInstance().isGuest()) {
                        LoginCollectionActivity.startForResultChecked(
                                (Activity)activity.activityContext, 5, 0);
                    } else {
                        if (subscription != null) {
                            Subscribe subscribe = subscription;
                            BrowserActivity.startSubscribe(activity.activityContext, subscribe, null,
                                    6, true);
                            ActionTracker.logEvent(
                                    4162, subscribe.getId(), null, 
                                    "MainPage_Book", 0);
                        }
                    }
                    break;
                }
                break;
            case 29:
                if (which == Dialog.BUTTON_POSITIVE) {
                    activity.installApk(category);
                }
                break;
            case 20:
            // Three dialog ids share one handler: on positive, both notifications 264 and 1022 are
            // cancelled before the activity finishes.
            case 24:
            case 25:
                if (which == Dialog.BUTTON_POSITIVE) {
                    NotificationHelper.cancelNotification(activity.activityContext, 264);
                    NotificationHelper.cancelNotification(activity.activityContext, 1022);
                    activity.finish();
                    PrisApp.getInstance().ensureOfflineService();
                    PrisApp.getInstance().resetAfterUpdate();
                }
                break;
            case 7:
                if (which == Dialog.BUTTON_POSITIVE) {
                    DialogHelper.showPicDownloadModePicker(activity, null);
                }
                // Runs for every button of dialog 7, not only positive, so the preference is
                // cleared even when the dialog is dismissed.
                AppPrefs.setTextmodeDlg(false);
                break;
            default:
                break;
        }
    }
    
}
