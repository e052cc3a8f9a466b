package com.netease.util.oauth;

import android.util.Base64;

import com.netease.framework.http.HttpMethod;

import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The OAuth 1.0 credentials of a service (consumer and token) and the HMAC-SHA1 signer made from
 * them.
 */
public class RequestCallback {

    public String consumerKey;
    public String consumerSecret;
    public String token;
    public String tokenSecret;
    private String signingKey;

    /**
     * Signs a signature base string.
     */
    public interface Signer {
        String sign(String base);
    }

    public void setConsumer(String key, String secret) {
        this.consumerKey = key;
        this.consumerSecret = secret;
    }

    public void setToken(String token, String secret) {
        this.token = token;
        this.tokenSecret = secret;
    }

    /**
     * The HMAC key: encoded consumer secret, '&', encoded token secret.
     */
    public void setSigningKey(String signingKey) {
        this.signingKey = signingKey;
    }

    public String getSignatureMethod() {
        return "HMAC-SHA1";
    }

    public Signer getSigner() {
        return new Signer() {
            @Override
            public String sign(String base) {
                try {
                    Mac mac = Mac.getInstance("HmacSHA1");
                    mac.init(new SecretKeySpec((signingKey != null ? signingKey : "").getBytes("UTF-8"), "HmacSHA1"));
                    return Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    /**
     * A request to url signed with these credentials, carrying params as query parameters.
     */
    public BaseOAuthRequest createRequest(HttpMethod method, String url, List<NameValue> params) {
        BaseOAuthRequest request = new BaseOAuthRequest(url, method, this);
        if (params != null) {
            for (NameValue p : params) {
                request.addQueryParam(p.getName(), p.getValue());
            }
        }
        return request;
    }
}
