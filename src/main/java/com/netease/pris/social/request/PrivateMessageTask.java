/*
 * Runs private-message requests, one kind per task id set by the static factories: the
 * conversation list and its next pages, a peer's messages, send, delete one message, delete a
 * conversation and mark all read. execute builds and sends a PrisRequest for the id, while
 * PrivateMessageDao keeps the local copy in step. Conversations are removed locally before the
 * server call, stored messages are deleted with no request, and failed sends are saved as failed.
 * onBackgroundMessage parses replies, merges local messages into fetched history in sorted order
 * and logs shares. A send with log upload runs twice: first the log zip is uploaded, then the task
 * resubmits itself to send the message.
 */
package com.netease.pris.social.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.netease.Log.Logger;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.http.multipart.ContentPart;
import com.netease.http.multipart.FilePart;
import com.netease.http.multipart.MultipartEntity;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.image.SystemInfo;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.social.SocialPayload;
import com.netease.pris.social.db.PrivateMessageDao;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.PrivateMessageInfo;
import com.netease.pris.social.data.PrivateMessageUser;
import com.netease.pris.stat.ActionTracker;
import com.netease.service.task.ServiceFacade;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateMessageTask extends SocialRequest {
    private String url;
    private String userId;
    /**
     * Time bound for tasks 44 and 45, sent as maxTime or sinceTime. It stays 0 for the other ids.
     */
    private long timeMark;
    /**
     * Message to send or delete. It must be non-null for delete (47) and for send failures (46),
     * since those paths call its methods directly.
     */
    private PrivateMessageInfo messageInfo;
    /**
     * content, type and infoId form the send body only when messageInfo is null.
     */
    private String content;
    private int type;
    private String infoId;
    private String source;
    private String tag;

    /**
     * Send stage: 1 means the log upload is still due, and 2 means the message itself is sent.
     */
    private int stage = 0;
    private boolean isLogUpload = false;
    /**
     * Address returned by the log upload. It is added to the send body when not empty.
     */
    private String uploadUrl = null;

    protected PrivateMessageTask(int type) {
        super(type);
    }

    public static SocialRequest createUserList(){
        return new PrivateMessageTask(13);
    }
    
    public static SocialRequest createMarkAllRead() {
        return new PrivateMessageTask(263);
    }

    public static SocialRequest forUrl(String url) {
        PrivateMessageTask task = new PrivateMessageTask(14);
        task.url = url;
        return task;
    }

    public static SocialRequest forPeerList(String userId) {
        PrivateMessageTask task = new PrivateMessageTask(
                43);
        task.userId = userId;
        return task;
    }

    public static SocialRequest forPeerListBefore(String userId, long maxTime) {
        PrivateMessageTask task = new PrivateMessageTask(
                44);
        task.userId = userId;
        task.timeMark = maxTime;
        return task;
    }

    public static SocialRequest forPeerListSince(String userId, long sinceTime) {
        PrivateMessageTask task = new PrivateMessageTask(
                45);
        task.userId = userId;
        task.timeMark = sinceTime;
        return task;
    }

    public static SocialRequest forSend(String userId, PrivateMessageInfo info, boolean isLogUpload, String source, String tag) {
        PrivateMessageTask task = new PrivateMessageTask(
                46);
        task.userId = userId;
        task.messageInfo = info;
        // The assignment stores isLogUpload and tests it in one step: true starts at stage 1,
        // false goes straight to stage 2.
        if (task.isLogUpload = isLogUpload) {
            task.stage = 1;
        } else {
            task.stage = 2;
        }
        task.source = source;
        task.tag = tag;
        return task;
    }

    public static SocialRequest forDelete(String userId, PrivateMessageInfo messageInfo) {
        PrivateMessageTask task = new PrivateMessageTask(
                47);
        task.userId = userId;
        task.messageInfo = messageInfo;
        return task;
    }

    public static SocialRequest forDeleteSession(String userId) {
        PrivateMessageTask task = new PrivateMessageTask(
                15);
        task.userId = userId;
        return task;
    }

    @Override
    public void execute() {
        PrisRequest request = null;
        switch (getTaskId()) {
            case 13: // user list
                request = new PrisRequest("/sns/message/getUsers.atom");
                break;
            case 14: // user list, next page
                request = new PrisRequest(url);
                break;
            case 15: // delete session
                request = new PrisRequest("/sns/message/deleteSession.atom");
                request.addQueryParam("userId", userId);
                // The local conversation is deleted before the request is sent, so it is gone
                // locally whatever the server replies.
                PrivateMessageDao.deleteAll(userId);
                break;
            case 43: // newest messages
                request = new PrisRequest("/sns/message/getPeer.atom");
                // Each peer request asks for 25 messages; 44 adds maxTime and 45 adds sinceTime,
                // both from timeMark.
                request.addQueryParam("count", "25"); //$NON-NLS-1$
                request.addQueryParam("userId", userId);
                break;
            case 44: // messages before a time
                request = new PrisRequest("/sns/message/getPeer.atom");
                request.addQueryParam("userId", userId);
                request.addQueryParam("count", "25"); //$NON-NLS-1$
                request.addQueryParam("maxTime", String.valueOf(timeMark)); //$NON-NLS-1$
                break;
            case 45: // messages since a time
                request = new PrisRequest("/sns/message/getPeer.atom");
                request.addQueryParam("userId", userId);
                request.addQueryParam("count", "25"); //$NON-NLS-1$
                request.addQueryParam("sinceTime", String.valueOf(timeMark)); //$NON-NLS-1$
                break;
            case 46: // send, optionally uploading the log first
                // Stage 1 uploads the log. The reply handler then moves to stage 2 and resubmits
                // this task, which lands in the else branch.
                if (isLogUpload && stage == 1) {
                    FilePart part;
                    try {
                        File logFile = null;
                        // logFile stays null when pris_log.zip is absent. If FilePart throws
                        // FileNotFoundException, part is null and still goes into the entity.
                        if (Logger.hasFile("pris_log.zip")) { //$NON-NLS-1$
                            logFile = Logger.getFile("pris_log.zip"); //$NON-NLS-1$
                        }
                        part = new FilePart("Filedata", "pris_log.zip", logFile, "application/zip", null);  //$NON-NLS-1$ //$NON-NLS-2$
                    } catch (FileNotFoundException e) {
                        part = null;
                        e.printStackTrace();
                    }
                    request = new PrisRequest("/sns/info/upload.atom", HttpMethod.POST); //$NON-NLS-1$
                    MultipartEntity entity = new MultipartEntity(new ContentPart[] { part });
                    request.setEntity(entity);
                } else {
                    request = new PrisRequest("/sns/message/sendTo.atom", HttpMethod.POST); //$NON-NLS-1$
                    request.addQueryParam("userId", userId); //$NON-NLS-1$
                    request.addQueryParam("r", "1"); //$NON-NLS-1$ //$NON-NLS-2$
                    request.addQueryParam("tag", tag); //$NON-NLS-1$
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // url and device are added only after a log upload returned a non-empty
                        // url. device reads as (resolution; model/system version; PRIS/app
                        // version).
                        if (!TextUtils.isEmpty(uploadUrl)) {
                            jsonObject.put("url", uploadUrl); //$NON-NLS-1$

                            Context context = ShareTextHelper.getContext();
                            String res = DeviceUtils.getScreenResolution(context);
                            String versionName = ScreenUtils.getAppVersionName(context);

                            jsonObject.put(
                                    "device", //$NON-NLS-1$
                                    String.format("(%s; %s/%s; PRIS/%s)", res, Build.MODEL, //$NON-NLS-1$
                                                    SystemInfo.getSystemVersion(), versionName));
                        }

                        if (messageInfo != null) {
                            jsonObject.put("content", messageInfo.getContent()); //$NON-NLS-1$
                            jsonObject.put("type", messageInfo.getMessageType()); //$NON-NLS-1$
                            // infoid comes from the article, source or book for message type 0, 1
                            // or 2. Other types send no infoid.
                            switch (messageInfo.getMessageType()) {
                                case 0: // article
                                    jsonObject.put("infoid", messageInfo.getArticle().getId());
                                    break;
                                case 1: // source
                                    jsonObject.put("infoid", messageInfo.getSource().getItemId());
                                    break;
                                case 2: // book
                                    jsonObject.put("infoid", messageInfo.getBook().getBookId());
                                    break;
                            }
                        } else {
                            jsonObject.put("content", content); //$NON-NLS-1$
                            jsonObject.put("type", type); //$NON-NLS-1$
                            jsonObject.put("infoid", infoId); //$NON-NLS-1$
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    ByteArrayEntity entity = new ByteArrayEntity(jsonObject.toString().getBytes());
                    request.setEntity(entity);
                }
                break;
            case 47: // delete message
                // A stored message is removed from the local database and reported at once, with
                // no network call. Otherwise the server deletes it by message id.
                if (messageInfo.isStored()) {
                    PrivateMessageDao.delete(userId, messageInfo);
                    notifySuccess(0, messageInfo);
                    finish();
                    return;
                } else {
                    request = new PrisRequest("/sns/message/deleteMessage.atom"); //$NON-NLS-1$
                    request.addQueryParam("messageId", messageInfo.getMessageId());
                }
                break;
            case 263: // mark all read
                request = new PrisRequest("/sns/user/setAllMsgRead.json");
                break;
            default:
                break;
        }

        // Only the conversation list (13) is sent in the background, silently, with the user name
        // as salt; its next pages (14) are sent normally.
        switch (getTaskId()) {
            case 13:
                request.setBackground(true);
                request.setSilent(true);
                request.setSalt(ServiceFacade.getInstance().getUserName());
                break;
        }

        sendRequest(request);
    }

    @Override
    protected void onMessage(int statusCode, Object data) {
        // A failed send is marked failed and saved locally, then reported with any String error as
        // title, then logged as a share with result 0.
        if (getTaskId() == 46) {
            messageInfo.markFailed();
            PrivateMessageDao.save(userId, messageInfo);
            SocialPayload payload = new SocialPayload(messageInfo, null);
            if (null != data && data instanceof String) {
                payload.setTitle((String)data);
            }
            notifyFailure(statusCode, payload);

            switch (messageInfo.getMessageType()) {
                case 2: {
                    String id = messageInfo.getBook().getBookId();
                    // Book ids that start with cl_ and end with _4 are logged with 4 as the fourth
                    // argument, and other books with 1. Sources use 0 and articles use 2.
                    if (null != id && id.startsWith("cl_") && id.endsWith("_4")) { //$NON-NLS-1$//$NON-NLS-2$
                        ActionTracker.logShare(id, WeiboAccount.getSourceName(26), 0, 4, source);
                    } else {
                        ActionTracker.logShare(id, WeiboAccount.getSourceName(26), 0, 1, source);
                    }
                } break;
                case 1:
                    ActionTracker.logShare(messageInfo.getSource().getItemId(), WeiboAccount.getSourceName(26), 0, 0, source);
                    break;
                case 0:
                    ActionTracker.logShare(messageInfo.getArticle().getId(), WeiboAccount.getSourceName(26), 0, 2, source);
                    break;
                default:
            }
        } else {
            super.onMessage(statusCode, data);
        }
    }

    @Override
    protected void onBackgroundMessage(int status, Object jsonData) {
        // A reply that is not a JSON object, or a case that ends in break, falls through to
        // onMessage with status 0.
        if (jsonData != null && (jsonData instanceof JSONObject)) {
            JSONObject jsonObject = (JSONObject) jsonData;
            switch (getTaskId()) {
                case 13:
                case 14: {
                    JSONArray array = jsonObject.optJSONArray("list");
                    List<PrivateMessageUser> objectList = new LinkedList<PrivateMessageUser>();
                    if (array != null) {
                        int count = array.length();
                        for (int i = 0; i < count; i++) {
                            PrivateMessageUser user = new PrivateMessageUser(
                                    array.optJSONObject(i));
                            objectList.add(user);
                        }
                    }
                    // next is the address of the following page, fetched by task 14; it is an
                    // empty string when absent.
                    String next = jsonObject.optString("next");
                    notifySuccess(0, new SocialPayload(objectList, next));
                }
                    return;
                case 15:
                    notifySuccess(0, userId);
                    return;
                case 43:
                case 44:
                case 45: {
                    List<PrivateMessageInfo> infoList = new LinkedList<PrivateMessageInfo>();
                    // The reply's title field becomes the payload title for the peer-message
                    // tasks.
                    String next = jsonObject.optString("title");
                    JSONArray array = jsonObject.optJSONArray("list");

                    if (array != null) {
                        int size = array.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject object = array.optJSONObject(i);
                            PrivateMessageInfo info = new PrivateMessageInfo(object);
                            infoList.add(info);
                        }

                        List<PrivateMessageInfo> localInfos = null;
                        // When the server returned messages, 43 merges local messages queried with
                        // the first server message's time and 0, and 44 with that time and
                        // timeMark. 45 merges none. Each local message is placed by insertSorted.
                        if (size > 0) {
                            switch (getTaskId()) {
                                case 43:
                                    localInfos = PrivateMessageDao.query(userId, infoList
                                            .get(0).getTime(), 0);
                                    break;
                                case 44:
                                    localInfos = PrivateMessageDao.query(userId, infoList.get(0)
                                            .getTime(), timeMark);
                                    break;
                            }
                            if (localInfos != null && localInfos.size() > 0) {
                                for (PrivateMessageInfo info : localInfos) {
                                    insertSorted(info, infoList);
                                }
                            }
                        } else {
                            // When the server list is empty, 43 and 44 query with 0 and timeMark
                            // and append the local messages in the DAO's order; for 43, timeMark
                            // is 0.
                            switch (getTaskId()) {
                                case 43:
                                case 44:
                                    localInfos = PrivateMessageDao.query(userId, 0, timeMark);
                                    break;
                            }
                            if (localInfos != null && localInfos.size() > 0) {
                                infoList.addAll(localInfos);
                            }
                        }
                    }
                    SocialPayload payload = new SocialPayload(infoList, null);
                    payload.setTitle(next);
                    notifySuccess(0, payload);
                }
                    return;
                case 46: {
                    if (isLogUpload && stage == 1) {
                        // log uploaded; run again to send the message itself
                        uploadUrl = jsonObject.optString("url"); //$NON-NLS-1$
                        stage = 2;
                        // Resubmitting runs execute again, now in stage 2. This pass returns
                        // without notifying anyone.
                        getManager().submit(this);
                        return;
                    } else {
                        // Without an info object the case breaks out, and the send is treated as
                        // failed through onMessage.
                        JSONObject object = jsonObject.optJSONObject("info");
                        if (object != null) {
                            // The local copy is deleted, and the payload carries the server's
                            // version of the message. The title carries the local message id.
                            PrivateMessageDao.delete(userId, messageInfo);
                            PrivateMessageInfo info = new PrivateMessageInfo(object);
                            SocialPayload payload = new SocialPayload(info, null);
                            JSONObject prompt = jsonObject.optJSONObject("prompt");
                            if (prompt != null) {
                                payload.setExtra1(new AppPromptInfo(prompt));
                            }
                            payload.setTitle(messageInfo.getMessageId());
                            messageInfo.markSynced();
                            notifySuccess(0, payload);
                            // Shares are logged here with result 1, using the same id rules as the
                            // failure path.
                            switch (messageInfo.getMessageType()) {
                                case 2: {
                                    String id = messageInfo.getBook().getBookId();
                                    if (null != id && id.startsWith("cl_") && id.endsWith("_4")) { //$NON-NLS-1$//$NON-NLS-2$
                                        ActionTracker.logShare(id, WeiboAccount.getSourceName(26), 1, 4, source);
                                    } else {
                                        ActionTracker.logShare(id, WeiboAccount.getSourceName(26), 1, 1, source);
                                    }
                                } break;
                                case 1:
                                    ActionTracker.logShare(messageInfo.getSource().getItemId(), WeiboAccount.getSourceName(26), 1, 0, source);
                                    break;
                                case 0:
                                    ActionTracker.logShare(messageInfo.getArticle().getId(), WeiboAccount.getSourceName(26), 1, 2, source);
                                    break;
                                default:
                            }
                            return;
                        }
                    }
                }
                    break;
                case 47:
                    notifySuccess(0, messageInfo);
                    return;
                case 263:
                    notifySuccess(0, null);
                    return;
            }
        }
        onMessage(0, (Object) null);
    }

    /**
     * Inserts elem so the list stays in ascending compareTo order; the list must not be empty.
     * Example with times [1, 3, 5] and 4: 4 is not >= 5 and not <= 1, so the scan stops at index 2
     * where 4 > 5 fails, giving [1, 3, 4, 5].
     */
    private static <T extends Comparable<T>> void insertSorted(T elem, List<T> elements) {
        if (elem.compareTo(elements.get(elements.size() - 1)) >= 0) {
            elements.add(elem);
        } else if (elem.compareTo(elements.get(0)) <= 0) {
            elements.add(0, elem);
        } else {
            int i = 1;
            // The scan cannot run past the end, because elem is already known to be smaller than
            // the last element.
            while (elem.compareTo(elements.get(i)) > 0) {
                i++;
            }
            elements.add(i, elem);
        }
    }
}
