/*
 * Queries recent messages off the main thread, then fills the owning SocialMessageView with the
 * result. doInBackground stores the query result in owner.cursor. onPostExecute runs on the UI
 * thread: it may open the one message named by owner.pushId, then either installs a new
 * MessageAdapter or shows the empty view, and finally clears owner.loadTask.
 */
package com.netease.social.widget;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.msgcenter.MsgCenterHelper;

import java.util.Date;

class MessageLoadTask extends AsyncTask<Void, Void, Cursor> {
    Context context;
    final SocialMessageView owner;

    public MessageLoadTask(SocialMessageView owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    protected Cursor loadCursor(Void... none) {
        try {
            // A failed query is only printed. Whatever owner.cursor held before is returned, which
            // may be null.
            owner.cursor = MsgCenterHelper.queryRecentMessages(ShareTextHelper.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return owner.cursor;
    }

    protected void onCursorLoaded(Cursor cursor) {
        // Walks rows until the first one whose id equals owner.pushId, then posts its click
        // handling to run 500 ms later. The break stops after one match. A null or empty cursor,
        // or an empty pushId, skips the scan.
        if (!TextUtils.isEmpty(owner.pushId) && owner.cursor != null && owner.cursor.moveToFirst()) {
            do {
                final UIPushMessage message = new UIPushMessage(owner.cursor);
                if (owner.pushId.equals(message.getId())) {
                    owner.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SocialMessageView.handleMessageClick(context, message, owner.clickFrom);
                        }
                    }, 500);
                    break;
                }
            } while (owner.cursor.moveToNext());
        }

        // A null or zero-row cursor takes the empty branch: the list is hidden and the empty view
        // shown. Both branches stamp the list header with the current time, formatted with
        // owner.refreshTimeText.
        if (cursor != null && cursor.getCount() > 0) {
            owner.adapter = new MessageAdapter(owner, this.context, cursor);
            owner.listView.setAdapter(owner.adapter);
            owner.updateLoadState(true);
            owner.listView.setHeaderUpdateTime(DateTimeUtils.formatDateWithPattern(new Date(), owner.refreshTimeText));
        } else {
            owner.listView.setHeaderUpdateTime(DateTimeUtils.formatDateWithPattern(new Date(), owner.refreshTimeText));
            owner.listView.setVisibility(View.GONE);
            owner.emptyView.setVisibility(View.VISIBLE);
            owner.updateLoadState(false);
        }

        // Cleared only after the result has been applied to the owner.
        owner.loadTask = null;

    }

    @Override
    protected Cursor doInBackground(Void... arg0) {
        return loadCursor();
    }

    @Override
    protected void onPostExecute(Cursor result) {
        onCursorLoaded(result);
    }
}
