/*
 * Loads an article page in two passes through the same task, with the null or non-null state of
 * htmlContent deciding which pass runs. The first execute fetches url and parses a JSON body whose
 * "list" array and "next" value are kept in htmlContent and nextPage. With refresh the list is
 * returned at once; otherwise the task resubmits itself, and the second execute fetches baseUrl as
 * a background, silent request. That reply is an HTML template into which the stored list, plus
 * night mode, font and category settings, is injected as a script, and the result map carries
 * html, next and isrefresh.
 */
package com.netease.service.task;

import android.text.TextUtils;

import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.DeliveryTask;
import com.netease.framework.http.BaseRequest;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.font.FontManager;
import com.netease.common.prefs.SettingsStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleHtmlRequest extends CallbackTask {
    String baseUrl;
    String url;
    boolean refresh;
    String nextPage;
    DataCategory category;
    /**
     * Null until the first reply is parsed; afterwards holds the JSON text of the "list" array and
     * then grows with the appended script assignments, so execute and onBackgroundMessage both
     * branch on it.
     */
    String htmlContent;

    protected ArticleHtmlRequest(String baseUrl, String url, DataCategory category, boolean refresh) {
        super(326);
        this.baseUrl = baseUrl;
        this.url = url;
        this.category = category;
        this.refresh = refresh;
    }

    public static ArticleHtmlRequest create(String baseUrl, String url, DataCategory category, boolean refresh) {
        return new ArticleHtmlRequest(baseUrl, url, category, refresh);
    }

    @Override
    public void execute() {
        // Without both addresses neither pass can run, so the task fails and finishes at once
        // instead of delivering.
        if (null == baseUrl || null == url) {
            notifyFailure(0, null);
            finish();
            return;
        }
        BaseRequest request = null;
        // The first pass asks for url; the second, reached only after resubmission, asks for
        // baseUrl without foreground indicators.
        if (null == htmlContent) {
            request = new PrisRequest(url);
        } else {
            request = new PrisRequest(baseUrl);
            request.setBackground(true);
            request.setSilent(true);
        }
        deliver(request);
    }

    @Override
    public DeliveryTask createDelivery(Object data, int priority, int group) {
        return super.createDelivery(data, priority, group);
    }

    @Override
    protected void onBackgroundMessage(int statusCode, Object payload) {
        if (null == htmlContent) {
            if (payload != null && payload instanceof String) {
                JSONObject json = null;
                try {
                    json = new JSONObject((String) payload);
                    // getJSONArray throws if "list" is absent, leaving htmlContent null so neither
                    // success nor resubmission follows; a missing "next" becomes an empty string
                    // through optString.
                    htmlContent = json.getJSONArray("list").toString();
                    nextPage = json.optString("next");
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyFailure(0, null);
                }
                if (null != htmlContent) {
                    // With refresh the raw list is returned straight away and no template is
                    // fetched; otherwise submitting again makes execute take its baseUrl branch.
                    if (refresh) {
                        Map<String, String> result = new HashMap<String, String>();
                        result.put("html", htmlContent);
                        result.put("next", nextPage);
                        result.put("isrefresh", "true");
                        notifySuccess(0, result);
                    } else {
                        getManager().submit(this);
                    }
                }
            } else {
                notifyFailure(0, null);
            }
        } else {
            if (payload != null && payload instanceof String) {
                ServiceFacade serviceFacade = ServiceFacade.getInstance();
                SettingsStore settingStore = serviceFacade.getSettingsStore();
                boolean isNight = false;
                if (settingStore != null) {
                    isNight = settingStore.setBoolean("system_setting_night_mode", false);
                }
                if (isNight) {
                    htmlContent += "; MODE = \"night\";";
                } else {
                    htmlContent += "; MODE = \"\";";
                }

                String fontPath = FontManager.getInstance().getFontUri();
                if (!TextUtils.isEmpty(fontPath)) {
                    htmlContent += "FONTFAMILY = {name:\"ziti\",path:\"" + fontPath + "\"};";
                }

                // For a Book category with night mode and no font the script ends up as
                // INITIAL_DATA = [...]; MODE = "night";INITIAL_TYPE=2; after the replacement
                // below.
                htmlContent += "INITIAL_TYPE=";
                // A null category selects 4, Book 2, Magazine 3 and every other category 1.
                if (category == null) {
                    htmlContent += "4;";
                } else {
                    switch (category) {
                    case Book:
                        htmlContent += "2;";
                        break;
                    case Magazine:
                        htmlContent += "3;";
                        break;
                    default:
                        htmlContent += "1;";
                        break;
                    }
                }
                // Only an exact empty script tag with id data is replaced; a template without it
                // comes back unchanged.
                String html = ((String) payload).replace("<script id=\"data\"></script>",
                        "<script id=\"data\">INITIAL_DATA = " + htmlContent + "</script>");
                Map<String, String> result = new HashMap<String, String>();
                result.put("html", html);
                result.put("next", nextPage);
                result.put("isrefresh", "false");
                notifySuccess(0, result);
            } else {
                notifyFailure(0, null);
            }
        }
    }

    @Override
    protected void onMessage(int statusCode, Object payload) {
        // Any foreground message is reported as a failure with its status code and payload as
        // received.
        notifyFailure(statusCode, payload);
    }

}
