/*
 * Fetches push messages in three shapes; every factory uses task id 5. createAll with lazyMode
 * true asks for recommendations, while false, or an empty id, asks for the message list since the
 * last stored time. A single message id fetches that message. Before fetching, a message with a
 * negative notify time is shown at once, and a stored one that already has content or action is
 * skipped. For a single message the response updates the stored reserve; then the message is
 * either shown or, for bookOnly, its xhtml gets an injected script with subscription status. List
 * responses show all notifications and copy server flags and the fetch time into AppPrefs.
 */
package com.netease.service.task;

import android.content.Context;
import android.text.TextUtils;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.common.prefs.SettingsStore;
import com.netease.settings.AppPrefs;
import com.netease.framework.http.BaseRequest;
import com.netease.pris.atom.PRISNotification;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.msgcenter.MsgCenterHelper;
import com.netease.pris.msgcenter.MsgCenterManager;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.font.FontManager;
import com.netease.social.utils.DateUtils;
import com.netease.xml.AtomElement;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageTask extends ProtocolRequest {

    /**
     * Group 2 captures "s" only for a source link and group 3 its id; group 4 captures "b" only
     * for a book link and group 5 its id. Example: "web:getsourcesubscriptionclick;sourceid=ab_1"
     * gives group 2 "s" and group 3 "ab_1", with groups 4 and 5 null.
     */
    private static Pattern LINK_PATTERN = Pattern.compile("(web:get(s)ourcesubscriptionclick;sourceid=([A-Za-z0-9_-]+)|web:get(b)ooksubscriptionclick;sourceid=([A-Za-z0-9_-]+))");
    private UIPushMessage message;
    /**
     * When true, a recommendation request replaces the message request.
     */
    private boolean loadAll = false;
    private boolean bookOnly;

    protected PushMessageTask(int taskId) {
        super(taskId);
    }

    public static ProtocolRequest createAll(boolean lazyMode) {
        PushMessageTask task = new PushMessageTask(5);
        task.loadAll = lazyMode;
        return task;
    }

    public static ProtocolRequest createForMessage(UIPushMessage message) {
        PushMessageTask task = new PushMessageTask(5);
        task.message = message;
        return task;
    }

    public static ProtocolRequest createForId(String id, boolean bookOnly) {
        PushMessageTask task = new PushMessageTask(5);
        // An empty id leaves message null, so the task takes the list path even though bookOnly is
        // set.
        if (!TextUtils.isEmpty(id)) {
            UIPushMessage msg = new UIPushMessage();
            msg.setId(id);
            task.message = msg;
        }
        task.bookOnly = bookOnly;
        return task;
    }

    @Override
    public void execute() {
        if (!PrisConfig.ensureLoaded()) {
            ServiceFacade.getInstance().enqueueRequest(this);
            return;
        }

        if (message != null) {
            // A negative notify time means the message is shown directly with its push id and no
            // request is made.
            if (message.getNotifyTime() < 0) {
                MsgCenterManager.getInstance().showMessage(message, message.getPushMsgId());
                finish();
                return;
            }

            // bookOnly always fetches, since the injected status must reflect the current
            // subscriptions.
            if (!bookOnly) {
                UIPushMessage m = MsgCenterHelper.findByPushId(message.getId());
                if (m != null) {
                    if (!TextUtils.isEmpty(m.getContent()) || !TextUtils.isEmpty(m.getAction())) {
                        finish();
                        return;
                    }
                }
            }
        }

        BaseRequest request = null;
        if (loadAll) {
            request = ProtocolRequestFactory.createRecommendRequest();
        } else {
            request = ProtocolRequestFactory.createMessageRequest(message != null ? message.getId() : null);
            // Only the list fetch carries the last stored fetch time; the list response updates
            // that time further below.
            if (message == null) {
                request.addQueryParam("time", AppPrefs.getLastGetMessagesTime());
            }
        }

        // A null request fails with the message id, or null on the list path, and ends the task.
        if (request == null) {
            notifyFailure(0, getMessageId());
            finish();
        } else {
            request.setBackground(true);
            request.setSilent(true);
            sendRequest(request);
        }
    }

    private String getMessageId() {
        return message != null ? message.getId() : null;
    }

    @Override
    protected void onBackgroundMessage(int platform, Object data) {
        if (data != null && data instanceof FeedResponse) {
            FeedResponse response = (FeedResponse)data;
            // 0xFFFFFFFF is the int -1; every other platform value sets the flag.
            if (platform != 0xFFFFFFFF) {
                response.setFlagBit8(true);
            }
            // The title is the message id, or null on the list path.
            response.setTitle(getMessageId());

            if (getMessageId() != null) {
                PRISNotification prisNotification = response.feed != null ? response.feed.getNotification() : null;
                if (prisNotification != null) {
                    List<PRISNotification.PrisMessage> messageList = prisNotification.getMessages();
                    if (messageList != null && messageList.size() > 0) {
                        // Only the first message in the list is used, and the reserve is updated
                        // before the message is shown or rewritten.
                        MsgCenterHelper.updateReserve(getMessageId(), new UIPushMessage(messageList.get(0).getNode()));

                        PRISNotification.PrisMessage msg = messageList.get(0);
                        if (bookOnly) {
                            injectSubscriptionStatus(msg);
                        } else {
                            saveMessage(msg);
                        }
                    }
                }
            } else if (getTaskId() == 5) {
                saveNotifications(getSerial(), response);

                PRISNotification notification = response.feed != null ? response.feed.getNotification() : null;
                if (notification != null) {
                    AtomElement btag = notification.getChild("pris:btag");
                    if (btag != null) {
                        applySettings(btag.getText(), true);
                    } else {
                        applySettings(null, false);
                    }

                    // This time is what the next list fetch sends as "time".
                    AppPrefs.setLastGetMessagesTime(notification.getAttribute("time"));

                    AtomElement control = notification.getChild("pris:control");
                    if (control != null) {
                        // Each flag is on only when its attribute equals 1; missing attributes
                        // count as 0. The two tab times default to the current time.
                        AppPrefs.setShowBookPrice(control.getIntAttribute("book_price", 0) == 1);
                        AppPrefs.setInformationFlowOpen(control.getIntAttribute("new_sub", 0) == 1);
                        AppPrefs.setDefaultDiscoverPage(control.getIntAttribute("center", 0) == 1);
                        AppPrefs.setDotHomeBookUpdateTime(control.getAttributeLong("bookTabTime",DateUtils.getCurrentTime()));
                        AppPrefs.setDotHomeUpdateTime(control.getAttributeLong("infoTabTime",DateUtils.getCurrentTime()));
                        AppPrefs.setBookCarnivalShow(control.getIntAttribute("book_carnival", 0) == 1);
                        AppPrefs.setFlowAllTabOpen(control.getIntAttribute("openflowall", 0) == 1);
                    }
                }
            }
        }

        // The parent's handling runs after this for every response, whatever its type.
        super.onBackgroundMessage(platform, data);
    }

    /**
     * Collects every source and book link id in the xhtml and gives each a status. 0 means the
     * link was found but no matching row exists. 1 means a subscribed source, or a book whose
     * status check returns 1 or 2. 2 means a book with any other status. Example: links to source
     * "a" and book "b", with "a" stored and "b" stored with status 3, give {a:1, b:2}. Does
     * nothing when the xhtml is empty.
     */
    private void injectSubscriptionStatus(PRISNotification.PrisMessage msg) {
        String content = msg.getXhtml();
        if (TextUtils.isEmpty(content)) {
            return;
        }

        Map<String, Subscribe> subscribeMap = new HashMap<String, Subscribe>();
        Map<String, Subscribe> bookMap = new HashMap<String, Subscribe>();

        Map<String, Integer> status = new HashMap<String, Integer>();
        Matcher matcher = LINK_PATTERN.matcher(content);
        while (matcher.find()) {
            if (matcher.group(2) != null) { // source subscription
                String uid = matcher.group(3);
                // null values are placeholders; only the keys feed the lookup below, and matched
                // rows replace them.
                subscribeMap.put(uid, null);
                status.put(uid, 0);
            } else if (matcher.group(4) != null) {
                String uid = matcher.group(5);
                bookMap.put(uid, null);
                status.put(uid, 0);
            }
        }

        Context context = ShareTextHelper.getContext();
        String userName = ServiceFacade.getInstance().getUserName();
        HashSet<Subscribe> subscribes;
        if (subscribeMap.size() > 0) {
            subscribes = SubscribeDbManager.findSubscribesByUids(context, userName, subscribeMap.keySet(), false);
            if (subscribes.size() > 0) {
                for (Subscribe subscribe : subscribes) {
                    subscribeMap.put(subscribe.getId(), subscribe);
                    status.put(subscribe.getId(), 1);
                }
            }
        }

        if (bookMap.size() > 0) {
            subscribes = SubscribeDbManager.findSubscribesByUids(context, userName, bookMap.keySet(), true);
            if (subscribes.size() > 0) {
                for (Subscribe subscribe : subscribes) {
                    switch (subscribe.getBookStatusAndCheckBookFile()) {
                        case 1:
                        case 2:
                            bookMap.put(subscribe.getId(), subscribe);
                            status.put(subscribe.getId(), 1);
                            break;
                        default:
                            status.put(subscribe.getId(), 2);
                            break;
                    }
                }
            }
        }

        // A JSONException is swallowed, leaving whatever entries were already put.
        JSONObject result = new JSONObject();
        try {
            if (status.size() > 0) {
                for (Map.Entry<String, Integer> entry : status.entrySet()) {
                    result.put(entry.getKey(), entry.getValue().intValue());
                }
            }
        } catch (JSONException ex) {

        }

        // Builds a script that assigns window.pris with device, version and the status map, and
        // optionally a font and night mode. It is inserted by replacing the first "<head>", so
        // content without "<head>" gets no script.
        StringBuffer sb = new StringBuffer();
        sb.append("<head>")
          .append("<script>")
          .append("window.pris = {").append("device:")
          .append('"').append("android").append('"').append(',')
          .append("version:")
          .append('"').append(DensityUtil.getVersionName(context)).append('"').append(',')
          .append("status:").append(result.toString());
        String fontUri = FontManager.getInstance().getFontUri();
        if (!TextUtils.isEmpty(fontUri)) {
            sb.append(',').append("font_family:{name:\"msgfont\",path:\"").append(fontUri).append("\"}");
        }

        SettingsStore entity = ServiceFacade.getSettingsStore();
        // The mode entry is added only when the store's setBoolean call with
        // "system_setting_night_mode" and false returns true.
        if (entity != null && entity.setBoolean("system_setting_night_mode", false)) {
            sb.append(',').append("mode:\"NIGHT\"");
        }

        sb.append('}')
          .append("</script>");

        // Source-link rows go to setSubscribes and book-link rows to setSourceSubscribes.
        msg.setSubscribes(subscribeMap);
        msg.setSourceSubscribes(bookMap);
        msg.setXhtml(content.replaceFirst("<head>", sb.toString()));
    }

    @Override
    protected void onMessage(int platform, Object o) {
        // Single-message errors fail with the id so the caller can tell which message failed; list
        // errors go to the parent.
        if (getMessageId() != null) {
            notifyFailure(platform, getMessageId());
        } else {
            super.onMessage(platform, o);
        }
    }

    /**
     * Shows the fetched message only when the task was created with a message; bookOnly responses
     * never reach here.
     */
    public void saveMessage(PRISNotification.PrisMessage message) {
        if (this.message != null) {
            MsgCenterManager.getInstance().showPrisMessage(message, this.message.getPushMsgId());
        }
    }

    /**
     * Shows every message of the notification; nothing happens when the feed or notification is
     * absent.
     */
    public void saveNotifications(int serial, FeedResponse response) {
        if (response.feed != null) {
            PRISNotification notifications = response.feed.getNotification();
            if (notifications != null) {
                MsgCenterManager.getInstance().showPrisMessages(notifications.getMessages());
            }
        }
    }
}
