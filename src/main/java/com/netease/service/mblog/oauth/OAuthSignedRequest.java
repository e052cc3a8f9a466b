/*
 * Builds the body of a signed OAuth 1.0 request as a multipart form. buildParams copies the
 * request's existing params, adds the OAuth protocol fields and signs them all. It then writes
 * every field, signature included, as a UTF-8 form field. When the task names an image, the image
 * is attached afterwards as a "pic" part, so the image never enters the signature base.
 */
package com.netease.service.mblog.oauth;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.Param;
import com.netease.http.multipart.ContentPart;
import com.netease.http.multipart.FilePart;
import com.netease.http.multipart.FormField;
import com.netease.http.multipart.MultipartEntity;
import com.netease.http.multipart.ResourcePart;
import com.netease.util.StringUtil;
import com.netease.util.oauth.BaseOAuthRequest;
import com.netease.util.oauth.NameValue;
import com.netease.util.oauth.RequestCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class OAuthSignedRequest extends BaseOAuthRequest {

    /**
     * Only its imagePath is read, to decide whether a picture part is attached.
     */
    final ShareTask task;

    public OAuthSignedRequest(ShareTask task,String url,
            HttpMethod method, RequestCallback callback) {
        super(url,method, callback);
        this.task = task;
        this.url = url;
    }

    @Override
    public void buildParams() {
        List<NameValue> allParams = new ArrayList<NameValue>();
        List<Param> oldParams = getParams();
        if (oldParams != null) {
            for (Param param : oldParams) {
                allParams.add(new NameValue(param.getName(), param.getValue()));
            }
        }
        // oauth_token is left out entirely when there is no token.
        if (oauth.token != null)
            allParams.add(new NameValue("oauth_token", oauth.token));

        allParams.add(new NameValue("oauth_consumer_key", oauth.consumerKey));
        allParams
                .add(new NameValue("oauth_signature_method",
                        oauth.getSignatureMethod()));
        allParams.add(new NameValue("oauth_version", "1.0"));
        // The timestamp is in whole seconds, truncated; for example, 5999 ms gives 5.
        long timestamp = System.currentTimeMillis() / 1000L;
        allParams.add(new NameValue("oauth_timestamp", String.valueOf(timestamp)));
        // The nonce is the current milliseconds plus the absolute value of a random long, sent as
        // one decimal string.
        allParams.add(new NameValue("oauth_nonce", String.valueOf(System.currentTimeMillis()
                + Math.abs(random.nextLong()))));
        // The base is built before oauth_signature is added, so the signature covers every other
        // field but not itself.
        String signBase = buildSignatureBase(getUri().toString(), super.getBaseUrl(),
                allParams);
        String signature = oauth.getSigner().sign(signBase);
        allParams.add(new NameValue("oauth_signature", signature));

        ArrayList<ContentPart> parts = new ArrayList<ContentPart>();
        for (NameValuePair param : allParams) {
            parts.add(new FormField(param.getName(), param.getValue(), "UTF-8"));
        }
        if (!StringUtil.isEmpty(task.imagePath)) {
            try {
                if (task.imagePath.startsWith("android_res://")) {
                    parts.add(new FilePart("pic", new ResourcePart(ShareTextHelper.getContext(),
                            task.imagePath)));
                } else if (new File(task.imagePath).exists()) {
                    parts.add(new FilePart("pic", new File(task.imagePath)));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        ContentPart[] array=new ContentPart[parts.size()];
        parts.toArray(array);
        setEntity(new MultipartEntity(array));
    }

}
