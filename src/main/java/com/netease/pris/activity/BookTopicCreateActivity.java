/*
 * Collects a title and body for a new topic on a book chapter and sends it through
 * SocialTaskManager, keeping the returned request id. The observer registered in onCreate gets
 * every social response; only the one carrying that id ends the wait, finishing with the new topic
 * on success or leaving the screen open with a toast on failure. requestId is the state shared by
 * send and both callbacks, and it is reset to -1 before either callback does anything else.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.app.PrisApp;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserTopicCommentInfo;

/**
 * Writes a new topic on a book chapter and posts it. On success it returns RESULT_OK with the new
 * topic in the extra "book_topic", which the topic list puts at the top of its topics.
 */
public class BookTopicCreateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The ids travel under the plain keys "bookId" and "chapterId", which onCreate reads back.
     */
    public static void start(Activity activity, String bookId, String chapterId, int requestCode) {
        Intent intent = new Intent(activity, BookTopicCreateActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("chapterId", chapterId);
        activity.startActivityForResult(intent, requestCode);
    }

    String bookId;
    String chapterId;
    private EditText titleEdit;
    private EditText contentEdit;
    /**
     * -1 means no post is under way; otherwise it is the id of the one being sent.
     */
    int requestId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideHeader();
        setContentView(R.layout.book_topic_create);
        bookId = getIntent().getStringExtra("bookId");
        chapterId = getIntent().getStringExtra("chapterId");
        titleEdit = (EditText) findViewById(R.id.book_topic_create_title);
        contentEdit = (EditText) findViewById(R.id.book_topic_create_content);
        findViewById(R.id.book_topic_create_send).setOnClickListener(this);
        findViewById(R.id.book_topic_create_cancel).setOnClickListener(this);
        // Registered for the life of the screen and removed in onDestroy, so responses stop
        // arriving once it is gone.
        SocialTaskManager.getInstance().registerObserver(socialListener);
    }

    @Override
    protected void onDestroy() {
        SocialTaskManager.getInstance().unregisterObserver(socialListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.book_topic_create_send) {
            send();
        } else {
            finish();
        }
    }

    private void send() {
        // One post at a time; a second tap while it runs does nothing.
        if (requestId != -1) {
            return;
        }
        // The title may be empty; only the body is required.
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        // A body of only spaces trims to empty, shows the empty-text toast and sends nothing.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(this, R.string.forward_activity_send_text_empty);
            return;
        }
        showLoadingDialog();
        // Storing the id here is what blocks a second send until a response with this id arrives.
        requestId = SocialTaskManager.newTopicRequest(bookId, chapterId, title, content);
    }

    /**
     * Receives responses for every social request, including other screens' ones, hence the id
     * checks.
     */
    SocialResponseHandler socialListener = new SocialResponseHandler() {

        @Override
        public void onTopicComment(int id, AppUserTopicCommentInfo topic, AppPromptInfo prompt) {
            // A response to another request is ignored and the loading dialog stays up.
            if (id != requestId) {
                return;
            }
            // Reset before anything else, so a later send is possible whatever happens next.
            requestId = -1;
            hideLoadingDialog();
            // The application context is used because this screen finishes right below, while the
            // toast may still be showing.
            if (prompt != null) {
                ToastUtils.showPromptToast(PrisApp.getInstance(), prompt);
            }
            // Without the new topic the list has nothing to show, so it is left as it was.
            if (topic != null) {
                Intent data = new Intent();
                data.putExtra("book_topic", topic);
                setResult(RESULT_OK, data);
            }
            // Finishes even without a topic; the result is then the activity default,
            // RESULT_CANCELED.
            finish();
        }

        @Override
        public void onTopicCommentFailed(int id, int code, String info) {
            if (id != requestId) {
                return;
            }
            // On failure the screen stays open with the text intact, so the user can try again.
            requestId = -1;
            hideLoadingDialog();
            // The server's message is shown when there is one, otherwise a generic network toast.
            if (!TextUtils.isEmpty(info)) {
                ToastUtils.showToast(BookTopicCreateActivity.this, info);
            } else {
                ToastUtils.showToast(BookTopicCreateActivity.this, R.string.net_fail_and_try_again_later);
            }
        }
    };
}
