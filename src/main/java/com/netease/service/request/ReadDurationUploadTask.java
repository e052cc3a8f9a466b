/*
 * Uploads reading data to /recommend/upload.json as a JSON array, in one of two modes picked by
 * the task type. Type 257 saves a new reading duration for a source, reads back all stored
 * durations for it, uploads them and deletes them locally once the server answers with a JSON
 * object. Type 258 turns the exposure string kept in AppPrefs into entries and clears that
 * preference after the reply. The public static flags mark an upload of each kind as in progress:
 * the factories raise them, and the completion, failure and early-exit paths clear the matching
 * one.
 */
package com.netease.service.request;

import android.text.TextUtils;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.pris.atom.data.ReadBookDuration;
import com.netease.pris.cache.ReadDurationStore;
import com.netease.pris.social.request.SocialRequest;
import com.netease.settings.AppPrefs;

import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadDurationUploadTask extends SocialRequest {

    private String sourceUuid;
    private ReadBookDuration duration;

    /**
     * Filled in execute and kept so onBackgroundMessage can delete exactly the uploaded rows by
     * their ids.
     */
    private List<ReadBookDuration> durations;

    public static boolean uploadingDurations;
    public static boolean uploadingExposure;

    protected ReadDurationUploadTask(int type) {
        super(type);
    }

    public static ReadDurationUploadTask forDuration(String sourceUuid, ReadBookDuration duration) {
        ReadDurationUploadTask req = new ReadDurationUploadTask(257);
        req.sourceUuid = sourceUuid;
        req.duration = duration;
        // The flag is raised when the task is built, not when it runs.
        uploadingDurations = true;
        return req;
    }

    public static ReadDurationUploadTask forExposure() {
        uploadingExposure = true;
        return new ReadDurationUploadTask(258);
    }

    @Override
    public void execute() {
        PrisRequest request = null;
        switch (getTaskId()) {
            case 257:
                if (this.duration != null) {
                    // The new duration is saved first, so it is uploaded together with any earlier
                    // durations still in the store.
                    ReadDurationStore.saveDurations(ShareTextHelper.getContext(), this.sourceUuid, this.duration);
                    durations = ReadDurationStore.getDurations(ShareTextHelper.getContext(), this.sourceUuid);

                    // An empty list leaves request null, which leads to the failure path at the
                    // end of execute.
                    if (durations.size() > 0) {
                        try {
                            JSONArray array = new JSONArray();
                            for (ReadBookDuration duration : durations) {
                                JSONObject json = new JSONObject();
                                json.put("uploadItemType", "readBook");
                                json.put("sourceUuid", duration.getBookId());
                                json.put("duration", duration.getDuration());

                                array.put(json);
                            }
                            request = new PrisRequest("/recommend/upload.json", HttpMethod.POST);
                            request.setEntity(new ByteArrayEntity(array.toString().getBytes()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } 
                }
                break;
            case 258:
                // The preference holds comma-separated id=time pairs; for example "a=1,b=2"
                // becomes two objects with sourceUuids a and b and occurtime 1 and 2, and a piece
                // without exactly one '=' is skipped.
                String exposure = AppPrefs.getReadTasteExposure();
                if (TextUtils.isEmpty(exposure)) {
                    // An empty exposure string counts as success, unlike an empty duration list.
                    notifySuccess(0, null);
                    finish();
                    uploadingExposure = false;
                    return;
                } else {
                    String[] pairs = exposure.split(",");
                    if (pairs.length > 0) {
                        try {
                            JSONArray array = new JSONArray();
                            for (int i = 0; i < pairs.length; i++) {
                                String[] pair = pairs[i].split("=");
                                if (pair.length == 2) {
                                    JSONObject json = new JSONObject();
                                    json.put("uploadItemType", "exposure");
                                    json.put("sourceUuids", pair[0]);
                                    json.put("occurtime", pair[1]);

                                    array.put(json);
                                }
                            }
                            
                            request = new PrisRequest("/recommend/upload.json", HttpMethod.POST);
                            request.setEntity(new ByteArrayEntity(array.toString().getBytes()));
                            
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

                break;
            default:
                break;
        }

        // A null request means nothing was built or building failed; both flags are cleared
        // whichever type this task has.
        if (request != null) {
            sendRequest(request);
        } else {
            notifyFailure(0, null);
            finish();

            uploadingDurations = false;
            uploadingExposure = false;
        }

    }

    @Override
    protected void onBackgroundMessage(int arg0, Object object) {
        switch (getTaskId()) {
            case 257:
                // Only a JSON object reply counts as success; the ids of the durations read in
                // execute are deleted for this source, so durations saved after that read stay in
                // the store.
                if (object != null && object instanceof JSONObject) {
                    int[] ids = new int[durations.size()];
                    for (int i = 0; i < ids.length; i++) {
                        ids[i] = durations.get(i).getId();
                    }

                    ReadDurationStore.deleteDurations(ShareTextHelper.getContext(), this.sourceUuid, ids);

                } else {
                    // Non-object replies go through onMessage, which clears the flag of this type.
                    onMessage(0, null);
                }
                
                uploadingDurations = false;

                break;
            case 258:
                uploadingExposure = false;
                // The exposure preference is cleared on any background reply, whether or not it is
                // a JSON object.
                AppPrefs.setReadTasteExposure(null);
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onMessage(int arg0, Object arg1) {
        // The SocialRequest handling runs first, then the flag for this task's type is cleared.
        super.onMessage(arg0, arg1);
        switch (this.getTaskId()) {
            case 257:
                uploadingDurations = false;
                break;
            case 258:
                uploadingExposure = false;
                break;
            default:
                break;
        }
    }

}
