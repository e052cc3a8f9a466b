/*
 * Runs a feedback screen where the user types a report and a contact address and sends them
 * through PrisTaskManager. The ResultHandler in callback is registered on each send, dismisses the
 * progress dialog and shows a result toast, and on success marks reportSent and clears the saved
 * draft. onDestroy unregisters the handler and, unless a report went through, stores the typed
 * content and email in AppPrefs so initViews can restore them next time. For guests, a hint starts
 * a login for result. A successful login either hides the hint or, when a user was passed in,
 * moves the draft into a talk.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.protocol.PRISFbResultInfo;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.service.task.FileIdTask;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;
import com.netease.social.activity.TalkActivity;

/**
 * Acts as its own text watcher for the content field and its own click listener for both the send
 * button and the guest hint.
 */
public class PRISActivityReport extends BaseActivity implements TextWatcher, View.OnClickListener {
    
    static final String TAG = PRISActivityReport.class.getSimpleName();
    
    private EditText contentEdit;
    
    private EditText emailEdit;
    
    private TextView sendButton;
    
    /**
     * Intent extra that is appended to the content on send and also decides which PrisTaskManager
     * call is used.
     */
    private String from;
    
    /**
     * Shown while a send is in flight; every result path and onDestroy dismiss it and set it to
     * null, so a repeated dismiss is harmless.
     */
    ProgressDialog feedbackProgressDialog;
    
    /**
     * Set only by a successful result; it stops onDestroy from writing the sent text back as a
     * draft.
     */
    boolean reportSent;
    
    /**
     * Present only when opened through startWithUser; it makes a successful login forward to a
     * talk instead of staying here.
     */
    private AppUserInfo userInfo;
    
    private String talkTag;
    
    private TextView anonymousHint;
    
    /**
     * Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the flag
     * is added only in that case.
     */
    public static void startWithContent(Context ctx, String content, String from) {
        Intent intent = new Intent(ctx, PRISActivityReport.class);
        intent.putExtra("content", content);
        intent.putExtra("from", from);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }
    
    public static void startWithUser(Context ctx, AppUserInfo user, String talkTag) {
        Intent intent = new Intent(ctx, PRISActivityReport.class);
        intent.putExtra("appUserInfo", user);
        intent.putExtra("talkTag", talkTag);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.ui_report);
        initViews(savedInstanceState);
        anonymousHint = (TextView) findViewById(R.id.anonymous_hint);
        // Only guests see the login hint, rendered from HTML; logged-in users have it removed from
        // the layout.
        if (ServiceFacade.getInstance().isGuest()) {
            anonymousHint.setOnClickListener(this);
            anonymousHint.setText(Html.fromHtml(getString(R.string.feedback_anonymous_hint_text)));
        } else {
            anonymousHint.setVisibility(View.GONE);
        }
        
        // Device info is logged on a background thread so onCreate does not block on it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                FileIdTask.logDeviceInfo();
                return null;
            }
        }.execute();
    }

    private void initViews(Bundle savedInstanceState) {
        setTitle(R.string.feedback_activity_title_text);
        setHeadButtonVisibility(View.GONE);
        contentEdit = (EditText) findViewById(R.id.ui_report_edit);
        emailEdit = (EditText) findViewById(R.id.input_email);
        if (!ServiceFacade.getInstance().isGuest()) {
            // Login type code 0 prefills the account user name; any other login type, or a guest,
            // gets the last saved email or an empty field.
            if (ServiceFacade.getInstance().getLoginTypeCode() == 0) {
                emailEdit.setText(ServiceFacade.getInstance().getUserName());
            } else {
                String lastFeedBackEmail = AppPrefs.getExtraString("last_feed_back_email");
                if (TextUtils.isEmpty(lastFeedBackEmail)) {
                    emailEdit.setText("");
                } else {
                    emailEdit.setText(lastFeedBackEmail);
                }
            }
        } else {
            String lastFeedBackEmail = AppPrefs.getExtraString("last_feed_back_email");
            if (TextUtils.isEmpty(lastFeedBackEmail)) {
                emailEdit.setText("");
            } else {
                emailEdit.setText(lastFeedBackEmail);
            }
        }
        sendButton = (TextView) findViewById(R.id.head_text_num);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.head_linear_button);
        linearLayout.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.forward_head_button_padding_right), 0);
        sendButton.setVisibility(View.VISIBLE);
        int rightPadding = getResources().getDimensionPixelSize(R.dimen.head_right_btn_paddingrightleft);
        sendButton.setPadding(rightPadding, 0, rightPadding, 0);
        sendButton.setText(R.string.feedback_acknowledge_text);
        sendButton.setOnClickListener(this);
        // The watcher is attached before the content is filled in below, so the send button's
        // enabled state follows the prefilled text.
        contentEdit.addTextChangedListener(this);
        
        String content = getIntent().getStringExtra("content");
        // A content extra takes priority over the saved draft, and the cursor is placed after it.
        if (TextUtils.isEmpty(content)) {
            String last = AppPrefs.getExtraString("last_feed_back_content");
            if (TextUtils.isEmpty(last)) {
                contentEdit.setText("");
            } else {
                contentEdit.setText(last);
            }
        } else {
            contentEdit.setText(content);
            contentEdit.setSelection(content.length());
        }
        from = getIntent().getStringExtra("from");
        
        userInfo = getIntent().getParcelableExtra("appUserInfo");
        talkTag = getIntent().getStringExtra("talkTag");
    }
    
    /**
     * Both error callbacks only dismiss the dialog and toast a failure; the two result callbacks
     * treat a null or unsuccessful result the same way.
     */
    ResultHandler callback = new ResultHandler() {

        @Override
        public void notifyFbResultError(int code, int type, String seq) {
            if (feedbackProgressDialog != null) {
                feedbackProgressDialog.dismiss();
                feedbackProgressDialog = null;
            }
            Toast.makeText(PRISActivityReport.this, R.string.feedback_sent_failture_text, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void notifyFbResultUpdateError(int code, int type, String seq) {
            if (feedbackProgressDialog != null) {
                feedbackProgressDialog.dismiss();
                feedbackProgressDialog = null;
            }
            Toast.makeText(PRISActivityReport.this, R.string.feedback_sent_failture_text, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void notifyFbResultUpdate(int code, PRISFbResultInfo fbResult) {
            if (fbResult == null || !fbResult.isSuccess()) {
                Toast.makeText(PRISActivityReport.this, R.string.feedback_sent_failture_text, Toast.LENGTH_SHORT).show();
            } else {
                // Order matters: reportSent is true before finish leads to onDestroy, so the
                // cleared draft is not saved again there.
                reportSent = true;
                
                Toast.makeText(PRISActivityReport.this, R.string.feedback_sent_successfully_text, Toast.LENGTH_SHORT).show();
                finish();
                AppPrefs.writeExtraString("last_feed_back_content", null);
                AppPrefs.writeExtraString("last_feed_back_email", null);
            }
            if (feedbackProgressDialog != null) {
                feedbackProgressDialog.dismiss();
                feedbackProgressDialog = null;
            }
        }

        @Override
        public void notifyFbResult(int code, PRISFbResultInfo fbResult) {
            if (fbResult == null || !fbResult.isSuccess()) {
                Toast.makeText(PRISActivityReport.this, R.string.feedback_sent_failture_text, Toast.LENGTH_SHORT).show();
            } else {
                reportSent = true;
                Toast.makeText(PRISActivityReport.this, R.string.feedback_sent_successfully_text, Toast.LENGTH_SHORT).show();
                finish();
                AppPrefs.writeExtraString("last_feed_back_content", null);
                AppPrefs.writeExtraString("last_feed_back_email", null);
            }
            if (feedbackProgressDialog != null) {
                feedbackProgressDialog.dismiss();
                feedbackProgressDialog = null;
            }
        }
    };
    
    @Override
    protected void onDestroy() {
        // The listener is removed before the handler is reset and dropped, so no result can reach
        // a finished screen.
        PrisTaskManager.getInstance().removeListener(callback);
        if (callback != null) {
            callback.reset();
            callback = null;
        }

        if (feedbackProgressDialog != null) {
            feedbackProgressDialog.dismiss();
            feedbackProgressDialog = null;
        }
        // keep an unsent draft for the next time the screen is opened
        if (!reportSent) {
            AppPrefs.writeExtraString("last_feed_back_content", contentEdit.getText().toString());
            AppPrefs.writeExtraString("last_feed_back_email", emailEdit.getText().toString());
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Fires only while the button is enabled, which requires non-empty content.
            case R.id.head_text_num:
                sendFeedback();
                break;
            
            case R.id.anonymous_hint:
                // 1000 is the request code checked in onActivityResult
                LoginCollectionActivity.startForResult(this, 29, 1000);
                break;
        }
    }

    private void sendFeedback() {
        String content = contentEdit.getEditableText().toString();
        // The suffix is added before the emptiness check, for example content "abc" with from "X"
        // is sent as "abcX".
        content += (from == null ? "" : from);
        if (!TextUtils.isEmpty(content)) {
            // The dialog is cancelable, but cancelling it does not remove the listener; a late
            // result still toasts.
            feedbackProgressDialog = ProgressDialog.show(this, null, getString(R.string.feedback_waiting_dialog_content_text), true, true);
            PrisTaskManager.getInstance().addListener(callback);
            String eml = emailEdit.getText().toString();
            // append the account details of non-default logins to the contact field
            if (TextUtils.isEmpty(eml)) {
                if (!ServiceFacade.getInstance().isGuest()) {
                    if (ServiceFacade.getInstance().getLoginTypeCode() != 0) {
                        eml = ServiceFacade.getInstance().getUserName() + "-" + ServiceFacade.getInstance().getLoginTypeCode();
                    } else {
                        eml = ServiceFacade.getInstance().getUserName();
                    }
                } else {
                    eml = ProtocolRequestFactory.anonymousUser;
                }
            } else {
                if (!ServiceFacade.getInstance().isGuest() && ServiceFacade.getInstance().getLoginTypeCode() != 0) {
                    eml = eml + "-" + ServiceFacade.getInstance().getUserName() + "-" + ServiceFacade.getInstance().getLoginTypeCode();
                }
            }
            // The title is "android" plus the app version name plus a fixed string, for example
            // version 5.1 gives "android5.1" followed by that text.
            String title = "android" + ScreenUtils.getAppVersionName(this);
            title += getString(R.string.feedback_protocol_title_text);
            // Reports without a from suffix go through queueTripleFlag with true; those with one
            // go through sendFeedback.
            if (from == null) {
                PrisTaskManager.getInstance().queueTripleFlag(title, content, eml, true);
            } else {
                PrisTaskManager.getInstance().sendFeedback(title, content, eml);
            }
        }
    }
    
    /**
     * The flag reflects whether the content field has text; the skin colour is updated along with
     * the enabled state so the button looks disabled.
     */
    private void setSendEnabled(boolean hasTitle) {
        if (hasTitle) {
            sendButton.setEnabled(true);
            sendButton.setTextColor(SkinManager.getInstance(PRISActivityReport.this).getSkinColor(R.color.activity_title_button_enable_color));
        } else {
            sendButton.setEnabled(false);
            sendButton.setTextColor(SkinManager.getInstance(PRISActivityReport.this).getSkinColor(R.color.activity_title_button_disable_color));
        }
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        // Re-evaluated after every edit, so clearing the field disables sending again.
        if (s.length() > 0) {
            setSendEnabled(true);
        } else {
            setSendEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for the login started from the guest hint is handled here.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            if (userInfo != null) {
                // The content is trimmed before it is stored as a draft for that user id.
                // Finishing here still runs onDestroy, which saves the untrimmed text as this
                // screen's draft too.
                String content = contentEdit.getText().toString().trim();
                // 保存草稿、进入talk
                TalkActivity.saveDraft(userInfo.getUserId(), content);
                TalkActivity.startTalk(this, userInfo, talkTag, false);
                finish();
            } else {
                // Without a target user, the screen stays open and only the guest hint is hidden.
                anonymousHint.setVisibility(View.GONE);
            }
        }
    }
}
