/*
 * Lazily builds a horizontal reply bar, an EditText plus a send button, and posts a reply to the
 * comment held in the current CommentClickInfo target. The first getView call registers an
 * observer with SocialTaskManager, and release removes it. pendingRequestId allows only one reply
 * in flight at a time. That reply's callbacks notify the owner's handler, show a toast, clear the
 * input and hide the bar. Showing and hiding the bar also opens and closes the soft keyboard.
 */
package com.netease.social.activity.action;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserCommentInfo;

/**
 * The reply bar under a comment list: an input and a send button. A sent reply that the server
 * takes is handed to the owner's handler as message 1, with the new comment in obj and the source
 * type of the replied comment in arg1.
 */
public class RefreshHelper {

    private final Activity activity;
    private final Handler handler;
    private LinearLayout view;
    private EditText input;
    private CommentClickInfo target;
    /**
     * Id of the reply being posted, or -1 when none. Callbacks for any other id are ignored, and
     * any value other than -1 blocks another send.
     */
    private int pendingRequestId = -1;
    /**
     * Lets release unregister at most once, and do nothing if the view was never built.
     */
    private boolean registered;

    private final SocialResponseHandler socialListener = new SocialResponseHandler() {
        @Override
        public void onCommentPrompt(int requestId, AppUserCommentInfo comment, AppPromptInfo prompt, boolean add) {
            if (requestId != pendingRequestId) {
                return;
            }
            pendingRequestId = -1;
            // Without a target, the message still goes out with source type 0.
            int sourceType = target != null ? target.sourceType : 0;
            handler.obtainMessage(1, sourceType, 0, comment).sendToTarget();
            ToastUtils.showPromptToast(activity, prompt);
            // Input is cleared and the bar hidden only on success, so on failure the text stays
            // for a resend.
            input.setText("");
            hide();
        }

        @Override
        public void onCommentPostFailed(int requestId, int code, String info, boolean topic) {
            if (requestId == pendingRequestId) {
                pendingRequestId = -1;
                // A failure without a message shows nothing but still frees the request slot.
                if (!TextUtils.isEmpty(info)) {
                    ToastUtils.showToast(activity, info);
                }
            }
        }
    };

    public RefreshHelper(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public View getView() {
        if (view == null) {
            view = new LinearLayout(activity);
            view.setOrientation(LinearLayout.HORIZONTAL);
            input = new EditText(activity);
            // Zero width with weight 1 makes the input take all the space the button leaves.
            view.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            Button send = new Button(activity);
            send.setText(R.string.send_message);
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    send();
                }
            });
            view.addView(send, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // The bar starts hidden until the owner calls show or setVisibility.
            view.setVisibility(View.GONE);
            SocialTaskManager.getInstance().registerObserver(socialListener);
            registered = true;
        }
        return view;
    }

    private void send() {
        String content = input.getText().toString().trim();
        // Blank text, a missing target or comment, and a click while a reply is pending are all
        // silently ignored.
        if (content.length() == 0 || target == null || target.comment == null || pendingRequestId != -1) {
            return;
        }
        AppUserCommentInfo comment = target.comment;
        pendingRequestId = SocialTaskManager.postReplyRequest(comment.getUserId(), comment.getActionId(),
                comment.getSourceId(), content, target.sourceType);
    }

    public void setReplyTarget(CommentClickInfo target) {
        this.target = target;
    }

    public void setReplyHint(String hint) {
        // Builds the bar first, because input exists only after getView.
        getView();
        input.setHint(hint);
    }

    public void setReplyText(String hint) {
        setReplyHint(hint);
    }

    public int getVisibility() {
        // Reports GONE before the bar is built.
        return view == null ? View.GONE : view.getVisibility();
    }

    public void setVisibility(int visibility) {
        getView().setVisibility(visibility);
        // Any state other than VISIBLE also closes the keyboard.
        if (visibility != View.VISIBLE) {
            hideKeyboard();
        }
    }

    public void show() {
        getView().setVisibility(View.VISIBLE);
        // Focus comes before the soft input request, which is implicit, so the system may decline
        // to show the keyboard.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // input is null until getView runs, so hiding before then does nothing.
        if (imm != null && input != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }

    public void release() {
        if (registered) {
            SocialTaskManager.getInstance().unregisterObserver(socialListener);
            registered = false;
        }
    }
}
