/*
 * Looks up a translation for a keyword: execute requests /translate.atom with the trimmed,
 * URL-encoded keyword as the query parameter, and the background handler builds a PrisTranslation
 * from the reply's translate object and reports it as success.
 */
package com.netease.service.request;

import com.netease.framework.http.PrisRequest;
import com.netease.pris.atom.data.PrisTranslation;
import com.netease.pris.social.request.SocialRequest;

import java.net.URLEncoder;

import org.json.JSONObject;

public class TranslateTask extends SocialRequest {

    private String keyword;

    protected TranslateTask(int type, String keyword) {
        super(type);
        this.keyword = keyword;

    }
    
    public static TranslateTask forQuery(String keyword) {
        return new TranslateTask(2330, keyword);
    }

    @Override
    public void execute() {
        PrisRequest request = null;
        switch (getTaskId()) {
            case 2330:
                StringBuilder sb = new StringBuilder();

                // URLEncoder.encode without a charset uses the platform default; for example "
                // good day " becomes good+day, and a null keyword throws at trim.
                sb.append("/translate.atom").append("?query=").append(URLEncoder.encode(keyword.trim()));

                request = new PrisRequest(sb.toString());
                break;

            default:
                request = null;
                break;
        }

        // Only a task type other than 2330 reaches this failure path.
        if (request == null) {
            notifyFailure(0, null);
            finish();
        } else {
            sendRequest(request);
        }
    }

    @Override
    protected void onBackgroundMessage(int arg0, Object object) {
        // A reply that is not a JSON object goes to onMessage; a JSON reply without translate
        // hands null to PrisTranslation.
        if (object != null && object instanceof JSONObject) {
            JSONObject json = (JSONObject) object;

            switch (getTaskId()) {
                case 2330:
                    json = json.optJSONObject("translate");
                    PrisTranslation translate = new PrisTranslation(json);
                    notifySuccess(0, translate);
                    break;
            }
        } else {
            onMessage(0, null);
        }
    }
}
