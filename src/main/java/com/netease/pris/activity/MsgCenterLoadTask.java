/*
 * Queries recent messages on a background thread and shows them on the UI thread. The cursor is
 * stored on the activity and wrapped in a new MsgCenterAdapter. Either the list or the empty view
 * is shown, depending on whether rows came back.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import com.netease.pris.msgcenter.MsgCenterHelper;

class MsgCenterLoadTask extends AsyncTask<Void, Void, Cursor> {

    private Context context;

    final MsgCenterActivity activity;

    public MsgCenterLoadTask(MsgCenterActivity activity, Context context) {
        super();
        this.activity = activity;
        this.context = context;
    }

    @Override
    protected Cursor doInBackground(Void... params) {
        return loadCursor(params);
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        showCursor(cursor);
    }

    /**
     * On an exception the trace is printed and whatever activity.cursor already held is returned,
     * which may be null or an earlier cursor.
     */
    protected Cursor loadCursor(Void... params) {
        try {
            activity.cursor = MsgCenterHelper.queryRecentMessages(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activity.cursor;
    }

    protected void showCursor(Cursor cursor) {
        if (cursor == null || cursor.getCount() < 0) {
            activity.listView.setVisibility(View.GONE);
            activity.emptyView.setVisibility(View.VISIBLE);
            activity.onMessagesShown(false);
        } else {
            activity.adapter = new MsgCenterAdapter(activity, context, cursor);
            activity.listView.setAdapter(activity.adapter);

            // A saved first visible position of -1 means none, so the list keeps its default
            // scroll position.
            if (activity.firstVisiblePosition != -1) {
                activity.listView.setSelection(activity.firstVisiblePosition);
            }

            activity.listView.setOnItemClickListener(activity);

            // An empty cursor still gets an adapter and a click listener, but the empty view is
            // shown and onMessagesShown receives false.
            if (cursor.getCount() == 0) {
                activity.listView.setVisibility(View.GONE);
                activity.emptyView.setVisibility(View.VISIBLE);
                activity.onMessagesShown(false);
            } else {
                activity.onMessagesShown(true);
            }
        }
    }
}
