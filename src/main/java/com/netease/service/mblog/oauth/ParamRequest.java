/*
 * Builds one POST to the QqService status endpoint from the fields that create fills in. The
 * session supplies the token, open id and app id as query parameters, and the request is sent
 * unless the task was cancelled.
 */
package com.netease.service.mblog.oauth;

import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;

/**
 * Posts a status to QQ weibo with the user's token: the text, the picture when there is one, and
 * the place.
 */
public class ParamRequest extends ShareTask {

    private String title;
    private String latitude;
    private String longitude;

    protected ParamRequest() {
        super(4097);
    }

    public static ParamRequest create(String title, String imagePath, String content, String latitude,
            String longitude) {
        ParamRequest request = new ParamRequest();
        request.title = title;
        request.imagePath = imagePath;
        request.content = content;
        request.latitude = latitude;
        request.longitude = longitude;
        return request;
    }

    @Override
    public void execute() {
        QqService service = QqService.getInstance();
        // A non-null image path switches to the picture endpoint and also adds the path as
        // pic_url.
        String path = imagePath == null ? "/api/t/add" : "/api/t/add_pic";
        BaseRequest request = new BaseRequest(service.buildUrl(path), HttpMethod.POST);
        request.addQueryParam("format", "json");
        // A title is joined to the content with one space: title "A" and content "B" give "A B". A
        // null title sends the content alone.
        request.addQueryParam("content", title == null ? content : title + " " + content);
        request.addQueryParam("access_token", service.getSession().accessToken);
        request.addQueryParam("openid", service.getSession().openId);
        request.addQueryParam("oauth_consumer_key", service.getSession().appId);
        if (imagePath != null) {
            request.addQueryParam("pic_url", imagePath);
        }
        // The place is sent only when both coordinates are set; one without the other is dropped.
        if (latitude != null && longitude != null) {
            request.addQueryParam("latitude", latitude);
            request.addQueryParam("longitude", longitude);
        }
        if (!isCancelled()) {
            sendRequest(request);
        }
    }
}
