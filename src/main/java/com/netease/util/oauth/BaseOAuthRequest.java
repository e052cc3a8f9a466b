package com.netease.util.oauth;

import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.Param;
import com.netease.util.StringUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * A request signed with OAuth 1.0 (HMAC-SHA1). By default the oauth parameters and the signature
 * are added to the query; subclasses may put them elsewhere by overriding buildParams.
 */
public class BaseOAuthRequest extends BaseRequest {

    protected String url;
    protected final RequestCallback oauth;
    protected final Random random = new Random();

    public BaseOAuthRequest(String url, HttpMethod method, RequestCallback callback) {
        super(url, method);
        this.url = url;
        this.oauth = callback;
    }

    public String getBaseUrl() {
        int q = url.indexOf('?');
        return q < 0 ? url : url.substring(0, q);
    }

    public URI getUri() {
        return URI.create(url);
    }

    protected List<Param> getParams() {
        return getQueryParams();
    }

    /**
     * METHOD&amp;encoded base url&amp;encoded, sorted "name=value" pairs joined with '&amp;'.
     * The query of uri is part of the parameters.
     */
    protected String buildSignatureBase(String uri, String baseUrl, List<NameValue> params) {
        List<NameValue> all = new ArrayList<NameValue>(params);
        String query = URI.create(uri).getRawQuery();
        if (query != null && query.length() > 0) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                all.add(new NameValue(java.net.URLDecoder.decode(name), java.net.URLDecoder.decode(value)));
            }
        }
        Collections.sort(all, new Comparator<NameValue>() {
            @Override
            public int compare(NameValue a, NameValue b) {
                String ka = StringUtil.encode(a.getName());
                String kb = StringUtil.encode(b.getName());
                int c = ka.compareTo(kb);
                return c != 0 ? c : StringUtil.encode(a.getValue()).compareTo(StringUtil.encode(b.getValue()));
            }
        });
        StringBuilder sb = new StringBuilder();
        for (NameValue p : all) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(StringUtil.encode(p.getName())).append('=').append(StringUtil.encode(p.getValue()));
        }
        return (getMethod() != null ? getMethod().name() : "GET") + "&" + StringUtil.encode(baseUrl) + "&"
                + StringUtil.encode(sb.toString());
    }

    /**
     * Adds the oauth parameters and their signature to the query.
     */
    public void buildParams() {
        List<NameValue> params = new ArrayList<NameValue>();
        List<Param> old = getParams();
        if (old != null) {
            for (Param p : old) {
                params.add(new NameValue(p.getName(), p.getValue()));
            }
        }
        List<NameValue> added = new ArrayList<NameValue>();
        if (oauth.token != null) {
            added.add(new NameValue("oauth_token", oauth.token));
        }
        added.add(new NameValue("oauth_consumer_key", oauth.consumerKey));
        added.add(new NameValue("oauth_signature_method", oauth.getSignatureMethod()));
        added.add(new NameValue("oauth_version", "1.0"));
        added.add(new NameValue("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000L)));
        added.add(new NameValue("oauth_nonce", String.valueOf(System.currentTimeMillis() + Math.abs(random.nextLong()))));
        params.addAll(added);
        String signature = oauth.getSigner().sign(buildSignatureBase(url, getBaseUrl(), params));
        added.add(new NameValue("oauth_signature", signature));
        for (NameValue p : added) {
            addQueryParam(p.getName(), p.getValue());
        }
    }

    /**
     * Signs the request; getUrl then gives the signed url.
     */
    public void sign() {
        buildParams();
        buildQueryUrl();
    }

    public String getUrl() {
        String full = getFullUrl();
        return full != null ? full : url;
    }
}
