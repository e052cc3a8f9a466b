/*
 * Shows the message center list, or forwards straight to one message. With single_message set, it
 * reads the latest unread message, or the latest one with an aid for bonus intents, opens it in
 * MessageDetails and finishes before any layout is built. Otherwise MsgCenterLoadTask loads the
 * list, the first visible row is kept across detail visits and recreation, and the read-all button
 * marks messages read in a background task behind a loading dialog. A count listener is added in
 * onCreate and removed in onDestroy.
 */
package com.netease.pris.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.b.subscribe.NotificationHelper;
import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.FlingLinearLayout;
import com.netease.pris.activity.view.OnRightDirectionListener;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.msgcenter.CountListener;
import com.netease.pris.msgcenter.MessageCenterData;
import com.netease.pris.msgcenter.MsgCenterHelper;
import com.netease.pris.msgcenter.MsgCenterManager;

public class MsgCenterActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    ListView listView = null;

    View emptyView = null;

    MsgCenterAdapter adapter = null;

    Cursor cursor = null;

    private MsgCenterLoadTask loadTask;

    private TextView headTextNum;

    private String pushId;

    /**
     * Row to scroll back to in onResume; -1 means there is nothing to restore.
     */
    int firstVisiblePosition = -1;

    private boolean singleMessage = false;

    int imageSize;

    private int coverWidth;

    private int coverHeight;

    int defaultCoverHeight;

    /**
     * Read-all background task, cancelled in onDestroy if still running.
     */
    private AsyncTask<Void, Void, Void> refreshTask;

    @Override
    protected boolean isBaseEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SubscribeNavigator.isActivityInStack(MainGridActivity.class)) {
            setAnimateExit(false);
        }
        Intent intent = this.getIntent();
        if (intent != null) {
            singleMessage = intent.getBooleanExtra("single_message", false);
            // A non-empty cursor opens the first row in MessageDetails with from 1 (widget) or 2
            // (main), and then returns; finally still closes the cursor first.
            if (singleMessage) {
                boolean fromWidget = intent.getBooleanExtra("from_widget",
                        false);
                Cursor cursor = null;
                boolean isBonus = intent.getBooleanExtra("bonus_message",
                        false);
                if (isBonus) {
                    cursor = MsgCenterHelper.queryLatestWithAid(this);
                } else {
                    cursor = MsgCenterHelper.queryLatestUnread(this);
                }
                try {
                    if (cursor != null && cursor.getCount() > 0
                            && cursor.moveToFirst()) {
                        UIPushMessage message = new UIPushMessage(cursor);
                        MessageDetails.start(this, message.getId(),
                                fromWidget ? 1 : 2);
                        finish();
                        return;
                    }
                } catch (Exception e) {
                    // fall back to showing the full message list
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            }
        }

        // Reached on the list path, or when the single-message query gives no row or throws.
        setContentView(R.layout.message_center_layout);

        // Restores the scroll position saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            firstVisiblePosition = savedInstanceState
                    .getInt(FIRST_VISIBLE_ITEM);
        }

        initViews();

        setTitle(R.string.page_message_center);
        listView = (ListView) findViewById(R.id.message_list);
        emptyView = findViewById(R.id.noMessage);

        loadTask = new MsgCenterLoadTask(this, this);
        loadTask.execute();

        MsgCenterManager.getInstance().addCountListener(changeListener);
    }

    private CountListener changeListener = new CountListener() {
        @Override
        public void onCountsChanged(MessageCenterData object) {
            // Only a change with type 0 and status 1 schedules a refresh.
            if (object.type == 0 && object.status == 1) {
                MsgCenterManager.getInstance().scheduleRefreshWithSource(
                        -1,
                        2);
            }
        }
    };

    void onMessagesShown(boolean hasMessages) {
    }

    /**
     * Swaps the empty view for the list only while the empty view is showing and the cursor now
     * has rows.
     */
    public void showListIfNotEmpty() {
        if (emptyView.getVisibility() == View.VISIBLE && cursor != null
                && cursor.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            onMessagesShown(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            // The requery picks up new rows, and the position is reset so onResume does not scroll
            // back to the old spot.
            firstVisiblePosition = -1;
            if (cursor != null) {
                cursor.requery();
            }
            pushId = intent.getStringExtra("pushid");
            showListIfNotEmpty();
        }

        NotificationHelper.cancelNotification(this,
                        259);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returns to the row that was on top when a message was opened.
        if (firstVisiblePosition != -1 && listView != null) {
            listView.setSelection(firstVisiblePosition);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(FIRST_VISIBLE_ITEM, firstVisiblePosition);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Detaches the cursor from the adapter before the screen goes away.
            adapter.changeCursor(null);
            adapter = null;
        }
        MsgCenterManager.getInstance().removeCountListener(changeListener);
        DensityUtil.cancelTask(refreshTask);
        hideLoadingDialog();
    }

    private void initViews() {
        Resources res = getResources();
        imageSize = res.getDimensionPixelSize(R.dimen.message_subsinfo_image_size);
        coverWidth = res.getDimensionPixelSize(R.dimen.message_book_cover_width_size);
        coverHeight = res.getDimensionPixelSize(R.dimen.message_book_cover_height_size);
        defaultCoverHeight = res.getDimensionPixelSize(R.dimen.message_default_cover_height_size);

        headTextNum = (TextView) findViewById(R.id.head_text_num);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headTextNum
                .getLayoutParams();
        // The read-all button gets the header's right margin and starts visible.
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.head_button_margin_left);
        headTextNum.setLayoutParams(params);
        headTextNum.setVisibility(View.VISIBLE);
        headTextNum.setText(R.string.read_all);
        headTextNum.setOnClickListener(this);

        FlingLinearLayout layout = (FlingLinearLayout) findViewById(R.id.top_layout);
        layout.setRightDirectionListener(new OnRightDirectionListener() {

            @Override
            public void onRightDirection() {
                finish();
            }

        });

        NotificationHelper.cancelNotification(this,
                259);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (adapter != null) {
            UIPushMessage pm = (UIPushMessage) adapter.getItem(position);
            if (pm != null) {
                MessageDetails.start(this, pm.getId(),
                        0);
                // The position is recorded when leaving for the detail screen so onResume can come
                // back to it.
                firstVisiblePosition = listView.getFirstVisiblePosition();
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.head_text_num:
                // Read-all is ignored only when an adapter exists and is empty; with no adapter it
                // still runs.
                if (adapter != null && adapter.getCount() <= 0) {
                    break;
                }
                this.markAllRead();
                break;
        }
    }

    private static final String FIRST_VISIBLE_ITEM = "first_visible_item";

    private void markAllRead() {
        // Marking read runs off the UI thread, and the dialog shown before execute is hidden in
        // onPostExecute.
        refreshTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                MsgCenterHelper.markRead(MsgCenterActivity.this, null);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                hideLoadingDialog();
            }
        };
        showLoadingDialog();
        refreshTask.execute();
    }
}
