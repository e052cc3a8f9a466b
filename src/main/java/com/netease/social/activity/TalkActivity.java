/*
 * Runs a one-to-one private conversation. onCreate builds a list over the messages vector and an
 * input bar, then restores the user's draft, registers an observer, requests the conversation, and
 * schedules a repeating one-minute alarm. Load replies replace the whole list. A send appends the
 * message at once and marks it synced or failed when its reply arrives. The static instance lets
 * the alarm side reach the open screen, whose onAlarm starts another load. onDestroy saves the
 * input as a draft, unregisters the observer and cancels the alarm.
 */
package com.netease.social.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.PrivateMessageInfo;
import com.netease.social.activity.action.PrivateMessageAdapter;
import com.netease.social.utils.TalkAlarmReceiver;

import java.util.List;
import java.util.Vector;

/**
 * Private talk with one user: the conversation, an input kept as a draft per user, and sending.
 * The talk alarm refreshes the open conversation. Without a user the private message list of the
 * message centre is shown instead.
 */
public class TalkActivity extends BaseActivity {

    private static final String EXTRA_USER = "appUserInfo";
    private static final String EXTRA_TAG = "talkTag";
    private static final String EXTRA_FROM_HOME = "fromHome";
    /**
     * Name of the private SharedPreferences file that holds drafts keyed by user id.
     */
    private static final String DRAFTS = "talk_drafts";

    /**
     * The screen showing a talk, or null. It is set only once a user is found, and only that same
     * screen clears it in onDestroy.
     */
    private static TalkActivity instance;

    private AppUserInfo user;
    private String talkTag;
    /**
     * The adapter is given this vector in onCreate. Changes made here are followed by
     * notifyDataSetChanged.
     */
    private final Vector<PrivateMessageInfo> messages = new Vector<PrivateMessageInfo>();
    private PrivateMessageAdapter adapter;
    private ListView listView;
    private EditText input;
    /**
     * Each of the two ids is -1 when idle, so at most one load and one send are in flight at a
     * time.
     */
    private int loadRequestId = -1;
    private int sendRequestId = -1;
    /**
     * The locally added message that is waiting for its send reply.
     */
    private PrivateMessageInfo sending;
    private PendingIntent alarmIntent;

    private final SocialResponseHandler socialListener = new SocialResponseHandler() {
        @Override
        public void onMessages(int requestId, int code, String id, List<PrivateMessageInfo> list) {
            // Only the reply to this screen's own load is taken, and a null list keeps the current
            // messages.
            if (requestId != loadRequestId) {
                return;
            }
            loadRequestId = -1;
            if (list != null) {
                messages.clear();
                messages.addAll(list);
                adapter.notifyDataSetChanged();
                // Scrolls to the newest message. Math.max keeps the position at 0 for an empty
                // list, where size minus one would be -1.
                listView.setSelection(Math.max(0, messages.size() - 1));
            }
        }

        @Override
        public void onMessagePrompt(int requestId, PrivateMessageInfo message, AppPromptInfo prompt, String id) {
            // The local object held in sending is the one in the list, so it is the one marked;
            // the reply's message argument is not used.
            if (requestId != sendRequestId) {
                return;
            }
            sendRequestId = -1;
            if (sending != null) {
                sending.markSynced();
                sending = null;
            }
            adapter.notifyDataSetChanged();
            ToastUtils.showPromptToast(TalkActivity.this, prompt);
        }

        @Override
        public void onMessageSendFailed(int requestId, int code, String msg, PrivateMessageInfo msgInfo) {
            if (requestId != sendRequestId) {
                return;
            }
            sendRequestId = -1;
            if (sending != null) {
                sending.markFailed();
                sending = null;
            }
            adapter.notifyDataSetChanged();
            // An empty failure message gives no toast, but the message still stays in the list
            // marked failed.
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showToast(TalkActivity.this, msg);
            }
        }
    };

    public static TalkActivity getInstance() {
        return instance;
    }

    /**
     * Opens the message centre's private messages.
     */
    public static void start(Context context) {
        MessageActivity.startPrivateMessages(context);
    }

    public static void start(Context context, AppUserInfo user, boolean fromHome) {
        startWithUser(context, user, null, fromHome);
    }

    public static void startTalk(Context context, AppUserInfo user, String tag, boolean fromHome) {
        startWithUser(context, user, tag, fromHome);
    }

    public static void startWithUser(Context context, AppUserInfo user, String tag, boolean fromHome) {
        Intent intent = new Intent(context, TalkActivity.class);
        intent.putExtra(EXTRA_USER, user);
        intent.putExtra(EXTRA_TAG, tag);
        intent.putExtra(EXTRA_FROM_HOME, fromHome);
        // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Keeps unsent text for the talk with this user; an empty text clears it.
     */
    public static void saveDraft(String userId, String content) {
        // Drafts use the context from ShareTextHelper rather than an activity, so these static
        // methods need no TalkActivity. Without a user id or a context, nothing is stored or read.
        if (userId == null || instanceContext() == null) {
            return;
        }
        SharedPreferences.Editor editor = instanceContext().getSharedPreferences(DRAFTS, Context.MODE_PRIVATE).edit();
        if (TextUtils.isEmpty(content)) {
            editor.remove(userId);
        } else {
            editor.putString(userId, content);
        }
        editor.commit();
    }

    private static String loadDraft(String userId) {
        if (userId == null || instanceContext() == null) {
            return null;
        }
        return instanceContext().getSharedPreferences(DRAFTS, Context.MODE_PRIVATE).getString(userId, null);
    }

    private static Context instanceContext() {
        return com.netease.b.subscribe.ShareTextHelper.getContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = getIntent().getParcelableExtra(EXTRA_USER);
        talkTag = getIntent().getStringExtra(EXTRA_TAG);
        // Without a user extra, the screen hands off to the message list and closes. The instance,
        // observer and alarm are never set up, which is why onDestroy checks user.
        if (user == null) {
            start(this);
            finish();
            return;
        }
        instance = this;
        setTitle(user.getDisplayName());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        input = new EditText(this);
        bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(this);
        send.setText(R.string.send_message);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        bar.addView(send);
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        adapter = new PrivateMessageAdapter(this);
        adapter.setMessages(messages);
        listView.setAdapter(adapter);
        // Restores the draft saved when this talk was last closed.
        String draft = loadDraft(user.getUserId());
        if (draft != null) {
            input.setText(draft);
        }
        SocialTaskManager.getInstance().registerObserver(socialListener);
        // The first load is requested only after the observer is registered, so its reply is not
        // missed.
        refresh();
        // the talk alarm reloads the conversation each minute while the talk is open
        alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, TalkAlarmReceiver.class), 0);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + DateUtils.MINUTE_IN_MILLIS, DateUtils.MINUTE_IN_MILLIS, alarmIntent);
    }

    private void refresh() {
        // When a load is already pending, a refresh does nothing, including one started by the
        // alarm.
        if (loadRequestId == -1) {
            loadRequestId = SocialTaskManager.getPrivateMessagesRequest(user.getUserId());
        }
    }

    private void send() {
        String content = input.getText().toString().trim();
        // Empty input, or a send still waiting for its reply, makes the tap do nothing.
        if (content.length() == 0 || sendRequestId != -1) {
            return;
        }
        // The message appears before the server answers. The input and the draft are cleared at
        // the same moment, so closing the screen now keeps no draft.
        sending = new PrivateMessageInfo(content);
        messages.add(sending);
        adapter.notifyDataSetChanged();
        listView.setSelection(messages.size() - 1);
        input.setText("");
        saveDraft(user.getUserId(), null);
        sendRequestId = SocialTaskManager.sendPrivateMessageRequest(user.getUserId(), sending, false, content,
                talkTag);
    }

    /**
     * Called by the talk alarm: reloads the conversation.
     */
    public void onAlarm() {
        // The alarm can fire after finish has begun, so a closing screen skips the reload.
        if (user != null && !isFinishing()) {
            refresh();
        }
    }

    @Override
    protected void onDestroy() {
        // instance is cleared only if it still points here, because a newer talk screen may have
        // replaced it.
        if (instance == this) {
            instance = null;
        }
        if (user != null) {
            if (input != null) {
                // The trimmed input is saved, and an empty one removes the stored draft.
                saveDraft(user.getUserId(), input.getText().toString().trim());
            }
            SocialTaskManager.getInstance().unregisterObserver(socialListener);
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent);
        }
        super.onDestroy();
    }
}
