/*
 * Collects the comment text, plus a star rating for a first comment on a book, and hands them back
 * to the calling activity. Each static start method builds an intent for its target. newIntent
 * adds the replied comment's id and author name. onCreate reads these extras to choose between a
 * reply hint, a quoted selection and the rating bar. Both send and cancel answer with a copy of
 * the incoming intent, and the back key is routed through cancel.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.social.data.AppUserCommentInfo;

/**
 * Comment editor. It posts nothing itself: OK returns RESULT_OK with the text, the id of the
 * comment replied to and the rating; leaving returns RESULT_CANCELED with the draft text, which
 * the caller puts back. Other extras the caller passed in come back unchanged.
 */
public class WriteCommentActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_COMMENT_ID = "extra_comment_id";
    public static final String EXTRA_COMMENT_TEXT = "extra_comment_text";
    public static final String EXTRA_COMMENT_RATING = "extra_comment_rating";
    public static final String EXTRA_SUBSCRIBE = "extra_subscribe";
    public static final String EXTRA_TOPIC_ID = "extra_topic_id";
    public static final String EXTRA_ARTICLE_ID = "extra_article_id";
    public static final String EXTRA_NEW_COMMENT = "extra_new_comment";
    public static final String EXTRA_SELECTED_TEXT = "extra_selected_text";
    public static final String EXTRA_POSITION = "extra_position";
    static final String EXTRA_REPLY_NAME = "extra_reply_name";

    /** Longest comment accepted. */
    static final int MAX_LENGTH = 2000;

    private EditText editText;
    private RatingBar ratingBar;

    /**
     * The comment id and nickname are added only when reply is non-null. With a null reply, no
     * reply extras are present, so onCreate shows neither the reply hint nor hides the rating for
     * that reason.
     */
    private static Intent newIntent(Activity activity, AppUserCommentInfo reply) {
        Intent intent = new Intent(activity, WriteCommentActivity.class);
        if (reply != null) {
            intent.putExtra(EXTRA_COMMENT_ID, reply.getCommentId());
            intent.putExtra(EXTRA_REPLY_NAME, reply.getNickName());
        }
        return intent;
    }

    /** A comment on a book or subscription, or a reply to one of its comments. */
    public static void startForResult(Activity activity, Subscribe subscribe, AppUserCommentInfo reply,
            int requestCode) {
        Intent intent = newIntent(activity, reply);
        intent.putExtra(EXTRA_SUBSCRIBE, subscribe);
        activity.startActivityForResult(intent, requestCode);
    }

    /** A reply within a book topic. */
    public static void start(Activity activity, String topicId, AppUserCommentInfo reply, int requestCode) {
        Intent intent = newIntent(activity, reply);
        intent.putExtra(EXTRA_TOPIC_ID, topicId);
        activity.startActivityForResult(intent, requestCode);
    }

    /** A comment on an article through the article's new-comment link. */
    public static void startNewComment(Activity activity, Subscribe subscribe, String articleId,
            AppUserCommentInfo reply, int requestCode) {
        // This differs from startComment only in the value written to EXTRA_NEW_COMMENT.
        startArticle(activity, subscribe, articleId, reply, true, requestCode);
    }

    /** A comment on an article. */
    public static void startComment(Activity activity, Subscribe subscribe, String articleId,
            AppUserCommentInfo reply, int requestCode) {
        startArticle(activity, subscribe, articleId, reply, false, requestCode);
    }

    private static void startArticle(Activity activity, Subscribe subscribe, String articleId,
            AppUserCommentInfo reply, boolean newComment, int requestCode) {
        Intent intent = newIntent(activity, reply);
        intent.putExtra(EXTRA_SUBSCRIBE, subscribe);
        intent.putExtra(EXTRA_ARTICLE_ID, articleId);
        intent.putExtra(EXTRA_NEW_COMMENT, newComment);
        activity.startActivityForResult(intent, requestCode);
    }

    /** A comment on text selected in the reader, at the given position in the book. */
    public static void startForResult(Activity activity, Subscribe subscribe, String selectedText,
            String position, int requestCode) {
        // This intent is built without newIntent, so a quoted-text comment never carries reply
        // extras.
        Intent intent = new Intent(activity, WriteCommentActivity.class);
        intent.putExtra(EXTRA_SUBSCRIBE, subscribe);
        intent.putExtra(EXTRA_SELECTED_TEXT, selectedText);
        intent.putExtra(EXTRA_POSITION, position);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideHeader();
        setContentView(R.layout.write_comment_activity);
        editText = (EditText) findViewById(R.id.write_comment_edit);
        ratingBar = (RatingBar) findViewById(R.id.write_comment_rating);
        findViewById(R.id.write_comment_send).setOnClickListener(this);
        findViewById(R.id.write_comment_cancel).setOnClickListener(this);

        Intent intent = getIntent();
        String replyName = intent.getStringExtra(EXTRA_REPLY_NAME);
        String selected = intent.getStringExtra(EXTRA_SELECTED_TEXT);
        TextView quote = (TextView) findViewById(R.id.write_comment_quote);
        // The reply name takes precedence: if both a reply name and selected text were present,
        // the quote would stay hidden.
        if (!TextUtils.isEmpty(replyName)) {
            editText.setHint(getString(R.string.comment_popu_reply) + " " + replyName);
        } else if (!TextUtils.isEmpty(selected)) {
            quote.setText(selected);
            quote.setVisibility(View.VISIBLE);
        }
        // A first comment on a book carries a rating; replies and other targets do not.
        Subscribe subscribe = intent.getParcelableExtra(EXTRA_SUBSCRIBE);
        // For example, a book-status subscription passed with a null reply shows the rating bar.
        // The same call with a reply sets EXTRA_COMMENT_ID, so the bar stays hidden. An article id
        // or any selected text, even an empty string, also hides it.
        if (subscribe != null && subscribe.isBookStatus() && intent.getStringExtra(EXTRA_COMMENT_ID) == null
                && intent.getStringExtra(EXTRA_ARTICLE_ID) == null && selected == null) {
            ratingBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click other than send, which here means the cancel button, takes the cancel path.
        if (v.getId() == R.id.write_comment_send) {
            send();
        } else {
            cancel();
        }
    }

    private void send() {
        // The text is trimmed before it is checked, so input made only of whitespace counts as
        // empty. The length limit also applies after trimming: 2000 characters followed by spaces
        // passes, while 2001 characters is rejected with a toast and the editor stays open.
        String text = editText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showToast(this, R.string.forward_activity_send_text_empty);
            return;
        }
        if (text.length() > MAX_LENGTH) {
            ToastUtils.showToast(this, R.string.forward_activity_send_text_overflow);
            return;
        }
        // Copying the incoming intent keeps the caller's extras. Clearing the component stops the
        // result from naming this activity.
        Intent data = new Intent(getIntent());
        data.setComponent(null);
        data.putExtra(EXTRA_COMMENT_TEXT, text);
        // When the rating bar is hidden, the rating reported is 0f.
        data.putExtra(EXTRA_COMMENT_RATING, ratingBar.getVisibility() == View.VISIBLE ? ratingBar.getRating() : 0f);
        setResult(RESULT_OK, data);
        finish();
    }

    private void cancel() {
        // The untrimmed draft is returned, so the caller can restore it exactly as it was typed.
        Intent data = new Intent(getIntent());
        data.setComponent(null);
        data.putExtra(EXTRA_COMMENT_TEXT, editText.getText().toString());
        setResult(RESULT_CANCELED, data);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through cancel so the draft still reaches the caller. Returning true skips the
        // default handling, which would finish with RESULT_CANCELED and no data.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
