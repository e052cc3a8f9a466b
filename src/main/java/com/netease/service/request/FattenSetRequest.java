/*
 * Reads or saves FattenSet settings on the server: the query task returns a FattenSet built from
 * the response, and the setting task sends its wifiDownload and hintCount as query parameters. The
 * task id set by the factory chooses both the endpoint in execute and the handling in
 * onBackgroundMessage.
 */
package com.netease.service.request;

import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.PrisRequest;
import com.netease.pris.atom.data.FattenSet;
import com.netease.pris.social.request.SocialRequest;

import org.json.JSONObject;

public class FattenSetRequest extends SocialRequest {

    /**
     * Set only by forSetting and read when the setting request is built.
     */
    private FattenSet fattenSet;

    protected FattenSetRequest(int type) {
        super(type);
    }

    public static FattenSetRequest forQuery() {
        return new FattenSetRequest(3020);
    }

    public static FattenSetRequest forSetting(FattenSet set) {
        FattenSetRequest request = new FattenSetRequest(3021);
        request.fattenSet = set;
        return request;
    }

    @Override
    public void execute() {
        BaseRequest request = null;
        switch (getTaskId()) {
            case 3020:
                request = new PrisRequest("/shelf/fatareaQuery.json");
                break;
            case 3021:
                request = new PrisRequest("/shelf/fatareaSetting.json");
                request.addQueryParam("wifiDownload", String.valueOf(fattenSet.getWifiDownload()));
                request.addQueryParam("hintCount", String.valueOf(fattenSet.getHintCount()));
                break;
            default:
                break;
        }
        if (request != null) {
            sendRequest(request);
        } else {
            // An unknown task id fails at once, without a request.
            notifyFailure(0, null);
            finish();
        }
    }

    @Override
    protected void onBackgroundMessage(int action, Object obj) {
        JSONObject json = null;
        if (obj != null && obj instanceof JSONObject) {
            json = (JSONObject) obj;
        } else {
            // Responses that are not JSON objects are treated as errors.
            onMessage(0, null);
            return;
        }

        switch (getTaskId()) {
            case 3020:
                FattenSet fattenSet = new FattenSet(json);
                notifySuccess(action, fattenSet);
                break;
            case 3021:
                // A successful save carries no payload.
                notifySuccess(0, null);
                break;
        }
    }
}
