/*
 * Settings screen for two per-user options: Wi-Fi automatic download and the chapter reminder
 * count. Settings are read first from AppPrefs, keyed by user name, then refreshed from the server
 * with queryFattenSet. Edits are made on a copy (pendingFattenSet) and uploaded with
 * queueFattenSet. fattenCallback matches replies to fetchRequestId or uploadRequestId; on success
 * it replaces fattenSet, writes it back to AppPrefs, updates the views, starts or clears shelf
 * downloads, and calls MsgCenterManager.retryPush when reminders are turned on or off. Guests see
 * defaults and are sent to login before any change.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.dialog.ListDialog;
import com.netease.pris.activity.dialog.ListDialogListener;
import com.netease.pris.activity.dialog.LoadingDialog;
import com.netease.pris.atom.data.FattenSet;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.msgcenter.MsgCenterManager;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class FattenSetActivity extends BaseActivity {

    /**
     * Mirrors fattenSet.isWifiDownload and is only set from code; clicking the row is what changes
     * the setting.
     */
    CheckBox wifiDownloadCheck;
    /**
     * Edited copy waiting for the upload reply; it becomes fattenSet in notifyFattenDone and is
     * dropped in notifyFattenDoneFailed.
     */
    FattenSet pendingFattenSet;
    /**
     * Shared by the fetch and upload steps; each callback that ends a matching request dismisses
     * it and sets it to null.
     */
    LoadingDialog fattenSetLoadingDialog;
    private TextView chapterRemindCountView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, FattenSetActivity.class));
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // Wi-Fi row: guests are sent to login with request code 1000 and nothing is changed.
            case R.id.relativelayout_auto_download:
                EventTracker.trackWifiAutoDownloadClick();

                if (ServiceFacade.getInstance().isGuest()) {
                    LoginCollectionActivity.startForResult(
                            FattenSetActivity.this, 31, 1000);
                } else {
                    // Without a connection nothing is queued and a network toast is shown.
                    if (DeviceUtils.isConnected(ShareTextHelper.getContext())) {
                        // The copy is edited, not fattenSet, so a failed upload leaves the shown
                        // setting as it was. The flag is flipped as an int: 0 when it was on, 1
                        // when it was off.
                        pendingFattenSet = fattenSet.copy();
                        pendingFattenSet
                                .setWifiDownload(fattenSet.isWifiDownload() ? 0
                                        : 1);
                        uploadFattenSet(pendingFattenSet);
                        EventTracker.trackPoint("",new String[]{});
                    } else {
                        ToastUtils.showToast(FattenSetActivity.this,
                                R.string.fatten_set_network_error);
                    }
                }

                break;
            // Reminder row: same guest rule as the Wi-Fi row; otherwise the count picker opens.
            case R.id.relativelayout_chapter_remind_count:
                EventTracker.trackChapterRemindClick();

                if (ServiceFacade.getInstance().isGuest()) {
                    LoginCollectionActivity.startForResult(
                            FattenSetActivity.this, 31, 1000);
                } else {
                    FattenSetActivity.this.showChapterRemindCountDialog();
                }
                break;
            default:
                break;

            }
        }
    };

    private final ResultHandler fattenCallback = new ResultHandler() {

        @Override
        public void notifyFatten(int transactionId, FattenSet fattenSet) {
            // Reply to the fetch started in loadFattenSet; other transaction ids are ignored.
            if (transactionId == fetchRequestId) {
                fetchRequestId = -1;
                if (fattenSetLoadingDialog != null) {
                    fattenSetLoadingDialog.dismiss();
                    fattenSetLoadingDialog = null;
                }
                // The old settings are kept to compare reminder state below. loadFattenSet sets
                // fattenSet before it queues the query, so current is not null here.
                FattenSet current = FattenSetActivity.this.fattenSet;
                
                FattenSetActivity.this.fattenSet = fattenSet;
                // The server copy overwrites the local cache for this user.
                AppPrefs.setFattenSet(
                        ServiceFacade.getInstance().getUserName(),
                        FattenSetActivity.this.fattenSet.toJsonObject()
                                .toString());
                wifiDownloadCheck.setChecked(FattenSetActivity.this.fattenSet
                        .isWifiDownload());
                // With auto-download on, books of the first shelf group start downloading; with it
                // off, book downloads are cleared.
                if (FattenSetActivity.this.fattenSet.isWifiDownload()) {
                    ShelfManager.downloadFirstGroupBooks();
                }else{
                    ShelfManager.cleanupBookDownloads();
                }
                
                showHintCount(FattenSetActivity.this.fattenSet.getHintCount());
                
                // retryPush runs only when reminders switch between off (-1) and on. For example,
                // -1 → 10 and 20 → -1 trigger it, but 10 → 20 does not.
                if ((current.getHintCount() == -1 && FattenSetActivity.this.fattenSet.getHintCount()!= -1) || (current.getHintCount() != -1 && FattenSetActivity.this.fattenSet.getHintCount()== -1)) {
                    // chapter reminder switched on or off
                    if (!ServiceFacade.getInstance().isGuest()) {
                        MsgCenterManager.getInstance().retryPush();
                    }
                }
            }
        }

        @Override
        public void notifyFattenFailed(int transactionId) {
            // A failed fetch keeps the cached settings on screen and only shows a toast.
            if (transactionId == fetchRequestId) {
                fetchRequestId = -1;
                if (fattenSetLoadingDialog != null) {
                    fattenSetLoadingDialog.dismiss();
                    fattenSetLoadingDialog = null;
                }
                ToastUtils.showToast(FattenSetActivity.this,
                        R.string.fatten_set_get_fatten_set_from_server_fail);
            }
        }

        @Override
        public void notifyFattenDoneFailed(int transactionId) {
            // On a failed upload the copy is discarded; fattenSet, the checkbox and the count text
            // stay unchanged.
            if (transactionId == uploadRequestId) {
                uploadRequestId = -1;
                if (fattenSetLoadingDialog != null) {
                    fattenSetLoadingDialog.dismiss();
                    fattenSetLoadingDialog = null;
                }
                pendingFattenSet = null;
            }
        }

        @Override
        public void notifyFattenDone(int transactionId) {
            if (transactionId == uploadRequestId) {
                uploadRequestId = -1;
                if (fattenSetLoadingDialog != null) {
                    fattenSetLoadingDialog.dismiss();
                    fattenSetLoadingDialog = null;
                }
                FattenSet current = FattenSetActivity.this.fattenSet;
                
                // The uploaded copy is promoted, so fattenSet and pendingFattenSet refer to the
                // same object until the next edit makes a new copy.
                FattenSetActivity.this.fattenSet = pendingFattenSet;
                AppPrefs.setFattenSet(
                        ServiceFacade.getInstance().getUserName(),
                        FattenSetActivity.this.fattenSet.toJsonObject()
                                .toString());
                wifiDownloadCheck.setChecked(FattenSetActivity.this.fattenSet
                        .isWifiDownload());
                if (FattenSetActivity.this.fattenSet.isWifiDownload()) {
                    ShelfManager.downloadFirstGroupBooks();
                } else {
                    ShelfManager.cleanupBookDownloads();
                }
                
                showHintCount(FattenSetActivity.this.fattenSet.getHintCount());
                
                // Same on/off reminder check as in notifyFatten.
                if ((current.getHintCount() == -1 && FattenSetActivity.this.fattenSet.getHintCount()!= -1) || (current.getHintCount() != -1 && FattenSetActivity.this.fattenSet.getHintCount()== -1)) {
                    // chapter reminder switched on or off
                    if (!ServiceFacade.getInstance().isGuest()) {
                        MsgCenterManager.getInstance().retryPush();
                    }
                }

            }
        }
    };

    /**
     * Current settings; null for a guest until loadFattenSet runs after login.
     */
    FattenSet fattenSet;
    /**
     * -1 means no request of that kind is pending; the callbacks set it back to -1 after handling.
     */
    int fetchRequestId = -1;
    int uploadRequestId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme(true);

        setTitle(R.string.fatten_set_title);
        PrisTaskManager.getInstance().addListener(fattenCallback);
        setContentView(R.layout.activity_fatten_set);

        ((RelativeLayout) findViewById(R.id.relativelayout_auto_download))
                .setOnClickListener(clickListener);

        ((RelativeLayout) findViewById(R.id.relativelayout_chapter_remind_count))
                .setOnClickListener(clickListener);

        wifiDownloadCheck = (CheckBox) findViewById(R.id.checkbox_auto_download);

        chapterRemindCountView = (TextView) findViewById(R.id.tv_chapter_remind_count);

        // Guests get an unchecked box and the "none" reminder text, and no network request is
        // made.
        if (ServiceFacade.getInstance().isGuest()) {
            wifiDownloadCheck.setChecked(false);
            showHintCount(-1);
        } else {
            loadFattenSet();
        }

    }

    private void loadFattenSet() {
        // Cached JSON for the current user; an empty value or bad JSON falls back to a new
        // FattenSet.
        String list = AppPrefs.getFattenSet(ServiceFacade.getInstance()
                .getUserName());
        if (TextUtils.isEmpty(list)) {
            fattenSet = new FattenSet();
        } else {
            try {
                fattenSet = new FattenSet(new JSONObject(list));
            } catch (JSONException e) {
                e.printStackTrace();
                fattenSet = new FattenSet();
            }
        }
        // Cached values are shown at once. The server query then runs behind a loading dialog,
        // which notifyFatten or notifyFattenFailed dismisses.
        wifiDownloadCheck.setChecked(fattenSet.isWifiDownload());
        showHintCount(fattenSet.getHintCount());
        fetchRequestId = PrisTaskManager.getInstance().queryFattenSet();
        showLoading(getString(R.string.fatten_set_get_fatten_set_from_server));
    }

    private void showHintCount(int hintCount) {
        // Only -1, 1, 10, 20, 50 and 100 have their own text; any other value shows the same text
        // as -1.
        if (hintCount == -1) {
            chapterRemindCountView
                    .setText(R.string.fatten_set_select_chapter_remind_count_none);
        } else if (hintCount == 1) {
            chapterRemindCountView
                    .setText(R.string.fatten_set_select_chapter_remind_count_one);
        } else if (hintCount == 10) {
            chapterRemindCountView
                    .setText(R.string.fatten_set_select_chapter_remind_count_ten);
        } else if (hintCount == 20) {
            chapterRemindCountView
                    .setText(R.string.fatten_set_select_chapter_remind_count_twenty);
        } else if (hintCount == 50) {
            chapterRemindCountView
                    .setText(R.string.fatten_set_select_chapter_remind_count_fifty);
        } else if (hintCount == 100) {
            chapterRemindCountView
                    .setText(R.string.fatten_set_select_chapter_remind_count_one_hundred);
        } else {
            chapterRemindCountView
                    .setText(R.string.fatten_set_select_chapter_remind_count_none);
        }
    }

    final void showChapterRemindCountDialog() {
        // Options come from the fatten_set_chapter_remind_count array; the switch below maps the
        // chosen index.
        ListDialog.showWithOptions(this, -1,
                R.array.fatten_set_chapter_remind_count, false, false,
                new ListDialogListener() {

                    @Override
                    public void onItemSelected(int index) {
                        if (DeviceUtils.isConnected(ShareTextHelper.getContext())) {
                            pendingFattenSet = fattenSet.copy();
                            // Index 0 to 5 maps to -1, 1, 10, 20, 50 and 100, the values
                            // showHintCount displays. An index outside that range leaves the
                            // copy's count unchanged, but the copy is still uploaded.
                            switch (index) {
                            case 0:
                                pendingFattenSet.setHintCount(-1);
                                break;
                            case 1:
                                pendingFattenSet.setHintCount(1);
                                break;
                            case 2:
                                pendingFattenSet.setHintCount(10);
                                break;
                            case 3:
                                pendingFattenSet.setHintCount(20);
                                break;
                            case 4:
                                pendingFattenSet.setHintCount(50);
                                break;
                            case 5:
                                pendingFattenSet.setHintCount(100);
                                break;
                            }
                            EventTracker.trackPoint("",new String[]{});
                            uploadFattenSet(pendingFattenSet);
                        } else {
                            ToastUtils.showToast(FattenSetActivity.this,
                                    R.string.fatten_set_network_error);
                        }
                    }
                });
    }

    private void uploadFattenSet(FattenSet pendingFattenSet) {
        // A new upload replaces uploadRequestId, so a reply to an earlier upload is ignored.
        uploadRequestId = PrisTaskManager.getInstance().queueFattenSet(
                pendingFattenSet);
        showLoading(getString(R.string.fatten_set_upload_fatten_set_to_server));
    }

    public void showLoading(String msg) {
        // A new dialog is created only if none is showing; a second call while one is shown keeps
        // the first message. The dialog cannot be cancelled, so it stays until a callback
        // dismisses it.
        if (fattenSetLoadingDialog == null || !fattenSetLoadingDialog.isShowing()) {
            fattenSetLoadingDialog = LoadingDialog
                    .createLoadingDialog(FattenSetActivity.this);
            fattenSetLoadingDialog.setMessage(msg);
            fattenSetLoadingDialog.setCancelable(false);
            fattenSetLoadingDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login started from either row (request code 1000) loads the settings;
        // other results are ignored and not passed to the base class.
        if (requestCode == 1000
                && resultCode == RESULT_OK) {
            loadFattenSet();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the callback so replies that arrive after the screen is gone are not handled.
        PrisTaskManager.getInstance().removeListener(fattenCallback);
    }
}
