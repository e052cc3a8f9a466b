package com.netease.pris.msgcenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.netease.b.subscribe.NotificationHelper;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.atom.PRISNotification.PrisMessage;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.push.PushCallbackStub;
import com.netease.pris.push.PushManagerService;
import com.netease.pris.push.PushService;
import com.netease.pris.push.PushServiceStub;
import com.netease.pris.social.SocialTaskManager;
import com.netease.service.task.ServiceFacade;

import java.util.LinkedList;
import java.util.List;

/**
 * The message centre: keeps the unread counts and tells the screens that follow them, takes the
 * messages that the push service and the message requests bring, stores and shows them, and
 * holds the binding to PushManagerService.
 */
public class MsgCenterManager {

    private static MsgCenterManager instance;

    private final List<CountListener> countListeners = new LinkedList<CountListener>();

    private final List<MsgIdListener> snsListeners = new LinkedList<MsgIdListener>();

    private MsgIdListener msgIdListener;

    /**
     * The counts the main screen shows; null until the first build.
     */
    private MessageCenterData counts;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private PushService pushService;

    private boolean binding;

    private final PushCallbackStub pushCallback = new PushCallbackStub() {

        @Override
        public void onResult(int type, int arg1, int arg2, String result) throws RemoteException {
            if (!TextUtils.isEmpty(result)) {
                handlePushJson(result, arg2);
            }
        }

        @Override
        public void onError(int type, int arg1, int arg2, String errormsg) throws RemoteException {
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binding = false;
            pushService = PushServiceStub.asInterface(service);
            try {
                pushService.registerCallback(pushCallback);
                pushService.startPush();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binding = false;
            pushService = null;
        }
    };

    private MsgCenterManager() {
    }

    public static synchronized MsgCenterManager getInstance() {
        if (instance == null) {
            instance = new MsgCenterManager();
        }
        return instance;
    }

    private static Context getContext() {
        return ShareTextHelper.getContext();
    }

    // ---------------------------------------------------------------- push service

    /**
     * Starts PushManagerService and binds to it; once bound, the push messages come to
     * handlePushJson.
     */
    public synchronized void bindPushService() {
        Context context = getContext();
        if (context == null || pushService != null || binding) {
            return;
        }
        Intent intent = new Intent(context, PushManagerService.class);
        context.startService(intent);
        binding = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Restarts the push client, after the settings that it sends have changed.
     */
    public synchronized void retryPush() {
        if (pushService == null) {
            bindPushService();
            return;
        }
        try {
            pushService.resetClientFeature();
            pushService.startPush();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * After a change of account: the push client starts over for the new user.
     */
    public synchronized void restartPush() {
        if (pushService == null) {
            bindPushService();
            return;
        }
        try {
            pushService.stopPush();
            pushService.startPush();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- incoming messages

    /**
     * A message of the push channel (or of a vendor's push, source 4). A system message is fetched
     * in full and then shown; a social one (mail, private message, comment, follow, favourite)
     * is shown at once and refreshes the counts.
     */
    public void handlePushJson(String json, int source) {
        PushPayload payload = PushPayload.parse(json);
        if (payload == null) {
            return;
        }
        Context context = getContext();
        if (payload.messageType == PushPayload.MESSAGE) {
            UIPushMessage message = new UIPushMessage(new MessageItem(payload));
            if (payload.cancel != 0) {
                MsgCenterHelper.deleteByPushId(payload.messageId);
                notifyCountListeners(buildState());
            } else {
                ServiceFacade.getInstance().enqueueRequest(
                        com.netease.service.task.PushMessageTask.createForMessage(message));
            }
        } else {
            if (context != null) {
                NotificationHelper.showPushPayload(context, payload);
            }
            MessageCenterData data = counts != null ? counts : new MessageCenterData();
            data.type = 1;
            data.status = 0;
            switch (payload.messageType) {
                case PushPayload.MAIL:
                    data.informCount += Math.max(payload.msgCount, 1);
                    break;
                case PushPayload.MSG:
                    data.privateMessageCount += Math.max(payload.msgCount, 1);
                    break;
                case PushPayload.CMT:
                    data.commentCount += Math.max(payload.msgCount, 1);
                    break;
                default:
                    data.noticeCount += Math.max(payload.msgCount, 1);
                    break;
            }
            counts = data;
            notifyCountListeners(data);
        }
        notifyMessageId(payload.messageId);
    }

    /**
     * A scheduled local message (an alarm) whose time has come: it becomes visible and is shown.
     */
    public void handleMessageId(String pushId) {
        Context context = getContext();
        UIPushMessage message = MsgCenterHelper.findByPushId(pushId);
        if (message == null || context == null) {
            return;
        }
        MsgCenterHelper.clearNotifyTime(pushId);
        MessageCenterData data = buildState();
        NotificationHelper.showPushMessage(context, message, data.messageCount);
        notifyCountListeners(data);
        notifyMessageId(pushId);
    }

    /**
     * Stores a fetched system message and puts it in the notification bar.
     */
    public void showMessage(UIPushMessage message, String pushMsgId) {
        Context context = getContext();
        if (message == null || context == null) {
            return;
        }
        MsgCenterHelper.insertMessage(context, message);
        MessageCenterData data = buildState();
        NotificationHelper.showPushMessage(context, message, data.messageCount);
        notifyCountListeners(data);
        notifyMessageId(pushMsgId);
    }

    public void showPrisMessage(PrisMessage message, String pushMsgId) {
        if (message != null && !TextUtils.isEmpty(message.getContent())) {
            showMessage(new UIPushMessage(message.getContent()), pushMsgId);
        }
    }

    /**
     * Stores the messages of a message list, without notifying, and refreshes the counts.
     */
    public void showPrisMessages(List<PrisMessage> messages) {
        Context context = getContext();
        if (messages == null || context == null) {
            return;
        }
        for (PrisMessage message : messages) {
            if (!TextUtils.isEmpty(message.getContent())) {
                MsgCenterHelper.insertMessage(context, new UIPushMessage(message.getContent()));
            }
        }
        notifyCountListeners(buildState());
    }

    // ---------------------------------------------------------------- counts

    /**
     * Counts the unread system messages of the current account, with the social counts kept from
     * the last push.
     */
    public MessageCenterData buildState() {
        MessageCenterData data = new MessageCenterData(0, 0);
        Cursor cursor = MsgCenterHelper.queryRecentMessages(getContext());
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    if (!new UIPushMessage(cursor).isRead()) {
                        data.messageCount++;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        MessageCenterData last = counts;
        if (last != null) {
            data.informCount = last.informCount;
            data.commentCount = last.commentCount;
            data.replyCount = last.replyCount;
            data.noticeCount = last.noticeCount;
            data.privateMessageCount = last.privateMessageCount;
        }
        return data;
    }

    /**
     * Rebuilds the counts after delay seconds (0 or less: at once) and tells the listeners.
     */
    public void scheduleRefresh(int delay) {
        scheduleRefreshWithSource(delay, 0);
    }

    /**
     * As scheduleRefresh; source 2 (the social side) also asks the server for the social counts
     * of a logged-in user.
     */
    public void scheduleRefreshWithSource(int delay, final int source) {
        Runnable refresh = new Runnable() {
            @Override
            public void run() {
                new Thread() {
                    @Override
                    public void run() {
                        final MessageCenterData data = buildState();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                counts = data;
                                notifyCountListeners(data);
                            }
                        });
                    }
                }.start();
                if (source == 2 && !ServiceFacade.getInstance().isGuest()) {
                    SocialTaskManager.getMasterActionsRequest();
                }
            }
        };
        if (delay > 0) {
            handler.postDelayed(refresh, delay * 1000L);
        } else {
            handler.post(refresh);
        }
    }

    public MessageCenterData getListener() {
        return counts;
    }

    public void setListener(MessageCenterData data) {
        counts = data;
    }

    /**
     * The reading screen that wants the id of each message as it arrives.
     */
    public void setListener(MsgIdListener listener) {
        msgIdListener = listener;
    }

    /**
     * The reading screen is leaving: it is told no more.
     */
    public void notifyCounts(MsgIdListener listener) {
        if (msgIdListener == listener) {
            msgIdListener = null;
        }
    }

    public void addCountListener(CountListener listener) {
        synchronized (countListeners) {
            if (listener != null && !countListeners.contains(listener)) {
                countListeners.add(listener);
            }
        }
    }

    public void removeCountListener(CountListener listener) {
        synchronized (countListeners) {
            countListeners.remove(listener);
        }
    }

    public void addSnsListener(MsgIdListener listener) {
        synchronized (snsListeners) {
            if (listener != null && !snsListeners.contains(listener)) {
                snsListeners.add(listener);
            }
        }
    }

    public void removeSnsListener(MsgIdListener listener) {
        synchronized (snsListeners) {
            snsListeners.remove(listener);
        }
    }

    private void notifyCountListeners(MessageCenterData data) {
        notifyCountListenersExcept(data, null);
    }

    public void notifyCountListenersExcept(MessageCenterData data, CountListener except) {
        List<CountListener> list;
        synchronized (countListeners) {
            list = new LinkedList<CountListener>(countListeners);
        }
        for (CountListener listener : list) {
            if (listener != except) {
                listener.onCountsChanged(data);
            }
        }
    }

    private void notifyMessageId(String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        if (msgIdListener != null) {
            msgIdListener.onMessageId(msgId);
        }
        List<MsgIdListener> list;
        synchronized (snsListeners) {
            list = new LinkedList<MsgIdListener>(snsListeners);
        }
        for (MsgIdListener listener : list) {
            listener.onMessageId(msgId);
        }
    }
}
