/*
 * Handles the remarks the user sets on other users: it updates one remark, resends stored remarks
 * in one batch, and fetches the user's remark list. For task 16, onMessage merges userId and
 * remark into a map saved in "failRemark.tmp" in the cache directory. The retry task (68) reads
 * that map, POSTs all of its entries at once and, after a JSON reply, copies them into
 * SocialTaskManager's extras and deletes the file. Single updates write the new remark to
 * SocialTaskManager.putExtra both on a JSON reply and in onMessage.
 */
package com.netease.pris.social.request;

import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.net.cache.CacheManager;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppUserRemarkInfo;
import com.netease.pris.social.data.MyRemarked;
import com.netease.social.utils.SocialUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemarkRequest extends SocialRequest {

    private String userId;
    private String remark;
    /**
     * Filled only by the retry task from the cache file, and read again in onBackgroundMessage to
     * copy the entries after the reply.
     */
    private HashMap<String, String> remarkMap;
    /**
     * Sent only when it is positive; with 0 or a negative value, the list is fetched without
     * "timestamp".
     */
    private long timestamp;

    protected RemarkRequest(int type) {
        super(type);
    }

    public static SocialRequest createUpdateRemark(String userId, String remark) {
        RemarkRequest request = new RemarkRequest(16);
        request.userId = userId;
        request.remark = remark;
        return request;
    }

    public static SocialRequest createFailedRemarkRetry() {
        return new RemarkRequest(68);
    }

    public static SocialRequest createGetMyRemarked(long timestamp) {
        RemarkRequest request = new RemarkRequest(67);
        request.timestamp = timestamp;
        return request;
    }

    @Override
    public void execute() {
        PrisRequest request = null;
        switch (getTaskId()) {
            case 16: {
                request = new PrisRequest("/sns/friendship/updateRemark.atom");
                request.addQueryParam("userId", userId);
                request.addQueryParam("remark", remark);
                break;
            }
            case 68: {
                // The path is the cache directory string joined directly to the file name, with no
                // separator added here. If the file does not exist, there is nothing to resend and
                // the task finishes without sending.
                File dir = new File(CacheManager.getCacheDir() + "failRemark.tmp");
                if (!dir.exists()) {
                    finish();
                    return;
                }
                try {
                    // The file content is cast to a HashMap without a check; a JSONException while
                    // building the body finishes the task without sending.
                    remarkMap = (HashMap<String, String>) SocialUtils
                            .loadObjectFromFile(dir.getPath());
                    JSONObject object = new JSONObject();
                    JSONArray remarkList = new JSONArray();
                    for (String key : remarkMap.keySet()) {
                        AppUserRemarkInfo remark = new AppUserRemarkInfo();
                        remark.setUserId(key);
                        remark.setRemark(remarkMap.get(key));
                        remarkList.put(remark.toJson());
                    }
                    object.put("remarklist", remarkList);
                    request = new PrisRequest("/sns/friendship/updateRemark.atom", HttpMethod.POST);
                    request.setEntity(new ByteArrayEntity(object.toString().getBytes()));
                } catch (JSONException e) {
                    e.printStackTrace();
                    finish();
                    return;
                }
                break;
            }
            case 67: {
                request = new PrisRequest("/sns/friendship/getMyRemarked.atom");
                if (timestamp > 0) {
                    request.addQueryParam("timestamp", String.valueOf(timestamp));
                }
                break;
            }

            default:
                break;
        }
        if (request != null) {
            sendRequest(request);
        }
    }

    @Override
    protected void onBackgroundMessage(int type, Object data) {
        if (data != null && data instanceof JSONObject) {
            JSONObject json = (JSONObject) data;
            switch (getTaskId()) {
                case 16: {
                    // Success is reported before the local extra is updated.
                    notifySuccess(0, remark);
                    SocialTaskManager.putExtra(userId, remark);
                    return;
                }
                case 68: {
                    // After the entries are copied and the file is deleted, the switch breaks
                    // rather than returning, so for this task the method goes on to notifyFailure.
                    if (remarkMap != null) {
                        Iterator<String> it = remarkMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            SocialTaskManager.putExtra(key, remarkMap.get(key));
                        }
                    }
                    File dir = new File(CacheManager.getCacheDir() + "failRemark.tmp");
                    if (dir.exists()) {
                        dir.delete();
                    }
                    break;
                }
                case 67: {
                    notifySuccess(0, new MyRemarked(json));
                    return;
                }
            }
        }
        notifyFailure(0, null);
    }

    @Override
    protected void onMessage(int type, Object data) {
        // For task 16, the pair is added to the stored map and the local extra is updated before
        // the base handling runs; other task ids go straight to super.
        switch (getTaskId()) {
            case 16: {
                saveFailedRemark();
                SocialTaskManager.putExtra(userId, remark);
                break;
            }
            default:
                break;
        }
        super.onMessage(type, data);
    }

    @SuppressWarnings("unchecked")
    private void saveFailedRemark() {
        File dir = new File(CacheManager.getCacheDir() + "failRemark.tmp");
        HashMap<String, String> remarkMap = null;
        Object data = null;
        if (dir.exists()) {
            data = SocialUtils.loadObjectFromFile(dir.getPath());
            // Content that is not a HashMap is dropped and replaced by a new map. An existing
            // entry for the same userId is overwritten, so the map keeps only the newest remark
            // for each user.
            if (data instanceof HashMap) {
                remarkMap = (HashMap<String, String>) data;
            }
        }
        if (remarkMap == null) {
            remarkMap = new HashMap<String, String>();
        }
        remarkMap.put(userId, remark);
        SocialUtils.saveObjectToFile(remarkMap, dir.getPath());
    }
}
