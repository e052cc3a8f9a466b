/*
 * Shows the signed-in user's comments in a list, stacked in a frame over a text view that first
 * says loading and later shows an empty tip. A request goes out on the first bindIntent and again
 * on each refresh. The observer registered in the constructor accepts only the response matching
 * the stored id. It replaces the whole vector the adapter reads, then swaps between the list and
 * the text. Guests never send a request.
 */
package com.netease.social.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppMyComment;
import com.netease.service.task.ServiceFacade;
import com.netease.social.activity.action.CommentAdapter;

import java.util.List;
import java.util.Vector;

/**
 * The comments tab of the message centre: the current user's comments and the replies to them,
 * loaded when the tab is first shown.
 */
public class CommentView extends SocialBaseView {

    private final Context context;
    private final ListView listView;
    private final TextView emptyView;
    private final CommentAdapter adapter;
    /**
     * Given to the adapter by reference in the constructor; responses change it in place and then
     * notify the adapter.
     */
    private final Vector<AppMyComment> comments = new Vector<AppMyComment>();
    /**
     * True until the first bindIntent, so later intents do not reload.
     */
    private boolean initialLoad = true;
    /**
     * -1 when idle. A pending id both blocks duplicate requests and filters responses.
     */
    private int pendingRequestId = -1;

    private final SocialResponseHandler socialListener = new SocialResponseHandler() {
        @Override
        public void onMyComments(int requestId, boolean hasHead, List<AppMyComment> list, String headTime) {
            if (requestId != pendingRequestId) {
                return;
            }
            pendingRequestId = -1;
            // A successful response replaces the list rather than appending to it; a null list
            // leaves it empty.
            comments.clear();
            if (list != null) {
                comments.addAll(list);
            }
            adapter.notifyDataSetChanged();
            showResult();
        }

        @Override
        public void onMyCommentsFailed(int requestId, boolean hasHead, int code, String info) {
            if (requestId == pendingRequestId) {
                pendingRequestId = -1;
                // A failure keeps whatever comments were loaded before.
                showResult();
            }
        }
    };

    public CommentView(Context context) {
        super(context);
        this.context = context;
        FrameLayout frame = new FrameLayout(context);
        listView = new ListView(context);
        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText(R.string.loading);
        frame.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        frame.addView(emptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        addView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        adapter = new CommentAdapter(context);
        adapter.setComments(comments);
        listView.setAdapter(adapter);
        // Hidden until the first response decides between showing the list and showing the text.
        listView.setVisibility(View.GONE);
        SocialTaskManager.getInstance().registerObserver(socialListener);
    }

    private void showResult() {
        boolean empty = comments.isEmpty();
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        // The loading text is replaced only when there is nothing to list, which covers an empty
        // success and a failure with no earlier data.
        if (empty) {
            emptyView.setText(R.string.empty_tip_action);
        }
    }

    private void requestComments() {
        // Skipped while another request is pending, and for guests, whose tab keeps the loading
        // text.
        if (pendingRequestId == -1 && !ServiceFacade.getInstance().isGuest()) {
            pendingRequestId = SocialTaskManager.getMyCommentsRequest();
        }
    }

    @Override
    public void refresh() {
        requestComments();
    }

    @Override
    public void bindIntent(Intent intent) {
        if (initialLoad) {
            initialLoad = false;
            requestComments();
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
    }

    @Override
    public void release() {
        SocialTaskManager.getInstance().unregisterObserver(socialListener);
    }

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public void onShow() {
        // Redraws from the current vector without fetching.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onDestroy() {
        release();
    }
}
