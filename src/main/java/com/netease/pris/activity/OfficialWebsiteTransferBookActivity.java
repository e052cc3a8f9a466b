/*
 * Walks the user through moving books uploaded on the official website into the app, and starts a
 * book-category sync when the button is pressed. onClick queues the sync through PrisTaskManager
 * and keeps its id in pendingRequestId. syncListener handles the reply carrying that id, while
 * progressListener, registered with ServiceFacade, handles the first status change it delivers.
 * The hasProgress flag links the two: once a status has arrived, a plain completion no longer
 * shows the no-new-books toast. Guests get a login prompt instead, and cancelling the loading
 * dialog cancels the queued task.
 */
package com.netease.pris.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.StatusListener;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.protocol.FeedResponse;
import com.netease.service.task.ServiceFacade;

public class OfficialWebsiteTransferBookActivity extends BaseActivity implements
        View.OnClickListener {
    Button syncButton;

    /**
     * -1 means no sync is running; onClick starts one only then, and the reply handlers and the
     * dialog cancel all reset it.
     */
    int pendingRequestId = -1;

    /**
     * Cleared by each new sync and set by its first status change; it ensures only one result
     * dialog per sync and suppresses the no-new-books toast after a result.
     */
    boolean hasProgress = false;

    ResultHandler syncListener = new ResultHandler() {

        @Override
        public void notifyCategoryResponse(int categoryId, DataCategory category, FeedResponse response) {
            // Only the reply for the sync started here is handled.
            if(pendingRequestId == categoryId){
                pendingRequestId = -1;
                // With no status change seen, the sync is treated as having found nothing, so the
                // wait ends here with a toast; otherwise progressListener has already ended it.
                if (!hasProgress) {
                    hideLoadingDialog();
                    setSyncEnabled(true);
                    ToastUtils
                            .showToast(OfficialWebsiteTransferBookActivity.this,
                                    R.string.did_not_find_new_book_in_official_website);
                }
            }
        }

        @Override
        public void notifyCategoryCode(int categoryId, DataCategory category, int errCode, String errDesc) {
            if(pendingRequestId == categoryId){
                // Any error ends the wait and re-enables the button; the code only chooses which
                // toast text is shown.
                pendingRequestId = -1;
                hideLoadingDialog();
                setSyncEnabled(true);
                // these codes are reported as a network error
                switch (errCode) {
                    case 10002:
                    case 10003:
                    case 10009:
                        ToastUtils.showToast(OfficialWebsiteTransferBookActivity.this,
                                R.string.synchronize_book_net_error_in_official_website);
                        break;
                    default:
                        ToastUtils.showToast(OfficialWebsiteTransferBookActivity.this,
                                R.string.synchronize_book_fail_in_official_website);
                        break;

                }
            }
        }
    };

    StatusListener progressListener = new StatusListener() {

        @Override
        public void onStatusChanged(final int status) {
            // Only the first status of a sync is shown; later ones are ignored until onClick
            // clears the flag.
            if (!hasProgress) {
                hasProgress = true;
                // The view and dialog calls below are posted to the UI thread, while the flag
                // itself is set on the calling thread before posting.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        hideLoadingDialog();
                        setSyncEnabled(true);
                        showSyncResult(status);
                    }
                });
            }
        }
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context,
                OfficialWebsiteTransferBookActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.to_official_website_transfer_book);
        setContentView(R.layout.official_website_transfer_book);
        syncButton = (Button) findViewById(R.id.button_synchronize_official_website_upload_book);
        syncButton.setOnClickListener(this);
        TextView textView1 = (TextView)findViewById(R.id.textView_prompt1);
        String tipStrPrompt1 = getString(R.string.open_official_website_and_login);
        String strWebsite = getString(R.string.official_website_http_address);
        SpannableString sp1 = new SpannableString(tipStrPrompt1);
        // Colours the first prompt in two parts: text before the website address in the normal
        // colour, and from the address to the end in the key colour. Example: with the address
        // starting at index 10 of a 30-character prompt, characters 0–9 get the normal colour and
        // 10–29 the key colour. The prompt string must contain the address, because indexOf
        // returns -1 otherwise.
        sp1.setSpan(new ForegroundColorSpan(SkinManager.getInstance(this).getSkinColor(R.color.official_website_synchronize_prompt_word_color)), 0,
                tipStrPrompt1.indexOf(strWebsite),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp1.setSpan(new ForegroundColorSpan(SkinManager.getInstance(this).getSkinColor(R.color.official_website_synchronize_prompt_key_word_color)),
                tipStrPrompt1.indexOf(strWebsite), tipStrPrompt1.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView1.setText(sp1);
        TextView textView2 = (TextView)findViewById(R.id.textView_prompt2);
        String tipStrPrompt2 = getString(R.string.official_website_step_two_prompt);
        String strMyShelf= getString(R.string.official_website_step_two_key_my_book_shelf);
        String strMyCloud = getString(R.string.official_website_step_two_key_my_cloud);
       SpannableString sp2 = new SpannableString(tipStrPrompt2);
        // The second prompt gets five ranges in turn: normal text, the shelf keyword, normal text,
        // the cloud keyword, then normal text. The shelf keyword must appear before the cloud
        // keyword in the string, or the middle range would end before it starts.
        sp2.setSpan(new ForegroundColorSpan(SkinManager.getInstance(this).getSkinColor(R.color.official_website_synchronize_prompt_word_color)), 0,
                tipStrPrompt2.indexOf(strMyShelf),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp2.setSpan(new ForegroundColorSpan(SkinManager.getInstance(this).getSkinColor(R.color.official_website_synchronize_prompt_key_word_color)),
                tipStrPrompt2.indexOf(strMyShelf), tipStrPrompt2.indexOf(strMyShelf) + strMyShelf.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp2.setSpan(new ForegroundColorSpan(SkinManager.getInstance(this).getSkinColor(R.color.official_website_synchronize_prompt_word_color)),
                tipStrPrompt2.indexOf(strMyShelf) + strMyShelf.length(), tipStrPrompt2.indexOf(strMyCloud),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp2.setSpan(new ForegroundColorSpan(SkinManager.getInstance(this).getSkinColor(R.color.official_website_synchronize_prompt_key_word_color)),
                tipStrPrompt2.indexOf(strMyCloud), tipStrPrompt2.indexOf(strMyCloud) + strMyCloud.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp2.setSpan(new ForegroundColorSpan(SkinManager.getInstance(this).getSkinColor(R.color.official_website_synchronize_prompt_word_color)),
                tipStrPrompt2.indexOf(strMyCloud) + strMyCloud.length(),tipStrPrompt2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView2.setText(sp2);
        // Both listeners are registered before the button can start a sync; onDestroy removes
        // them.
        PrisTaskManager.getInstance().addListener(syncListener);
        ServiceFacade.getInstance().addObserver(progressListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_synchronize_official_website_upload_book:
                // Guests cannot sync; they get a dialog that can lead to login.
                if (ServiceFacade.getInstance().isGuest()) {
                    showLoginFirstDialog();
                } else {
                    // A press while a sync is pending does nothing, and the button stays disabled
                    // until the sync ends.
                    if(pendingRequestId == -1){
                        pendingRequestId = PrisTaskManager.getInstance().queueCategorySync(DataCategory.Book);
                        hasProgress = false;
                        setSyncEnabled(false);
                        showLoadingDialog();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Besides enabling or disabling the button, recolours its text from the skin so the two states
     * look different.
     */
    private void setSyncEnabled(boolean ableToSync) {
        if (ableToSync) {
            syncButton.setEnabled(true);
            syncButton.setTextColor(SkinManager.getInstance(this).getSkinColor(R.color.official_website_synchronize_button_word_color));
        } else {
            syncButton.setEnabled(false);
            syncButton.setTextColor(SkinManager.getInstance(this).getSkinColor(R.color.official_website_synchronize_button_unable_word_color));
        }
    }

    private void showSyncResult(int status) {
        // The status value is formatted into the success message; the positive button sets
        // MainGridActivity.hasPendingBook and returns to the main grid.
        MessageDialog.showWithMessage(this, -1,
                R.string.main_shortcut_title, getString(R.string.already_synchronize_some_book_success,status),
                R.string.back_main_check, -1,new MessageDialogListener() {
            @Override
            public void onResult(int action, int which, boolean checked) {
                if(action == Dialog.BUTTON_POSITIVE){
                    MainGridActivity.hasPendingBook = true;
                    SubscribeNavigator.clearToMainGrid();
                }
            }
        });
    }

    private void showLoginFirstDialog() {
        MessageDialog.showWithCallback(this, -1,
                R.string.main_shortcut_title, R.string.login_first_for_synchronize_in_official_website,
                R.string.common_positive_btn_text, R.string.common_negative_btn_text,
                new MessageDialogListener() {

            @Override
            public void onResult(int whichButton, int chkState, boolean checked) {
                // The positive button opens login with the arguments 19 and 0; the code takes no
                // action for other buttons.
                if (whichButton == Dialog.BUTTON_POSITIVE) {
                    LoginCollectionActivity.startForResultChecked(
                            OfficialWebsiteTransferBookActivity.this, 19, 0);
                }
            }
        });
    }

    @Override
    public void showLoadingDialog() {
        super.showLoadingDialog();
        // Uses the loadingDialog that super.showLoadingDialog prepares. Cancelling it cancels the
        // queued sync and re-enables the button; once a reply has cleared the id, cancelling does
        // nothing.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if(pendingRequestId != -1){
                    PrisTaskManager.getInstance().cancelTask(pendingRequestId);
                    pendingRequestId = -1;
                    setSyncEnabled(true);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes both listeners added in onCreate, so no sync reply or status reaches this
        // activity after it is destroyed.
        super.onDestroy();
        PrisTaskManager.getInstance().removeListener(syncListener);
        ServiceFacade.getInstance().removeObserver(progressListener);
    }
}
