/*
 * Holds one HTTP request as a queued task: its URL, method, headers, query parameters, body and a
 * set of boolean options packed into one int. Callers add query parameters and then call
 * buildQueryUrl, which joins baseUrl and the parameters into fullUrl; getFullUrl and
 * computeCacheKey read that result. computeCacheKey builds a key once and keeps it, using that
 * URL, the suffix, the salt and, for methods with a body, a digest of the body. Request ids come
 * from one synchronized static counter shared by all instances, and handleChallenge and
 * requiresAuth return no credentials here for subclasses to override.
 */
package com.netease.framework.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import com.netease.pris.image.AuthEncoder;
import com.netease.pris.image.ScreenUtils;
import com.netease.streamstats.ByteCountListener;
import com.netease.util.Task;

public class BaseRequest implements Task {
    /**
     * Shared by every instance and only changed inside the synchronized nextRequestId, which keeps
     * it between 0 and 0x7FFF.
     */
    private static int requestCounter = 0;

    /**
     * Bit set behind all the boolean options; each option owns one bit (0x1 cancelled, 0x2
     * cancelable, 0x10 background, 0x20 silent and so on), changed only through setFlag.
     */
    int flags;              // flags
    int errorCode;          // error code

    HttpMethod method;      // method
    TaskListener listener;  // listener
    String baseUrl;         // base url
    /**
     * Equals baseUrl until buildQueryUrl runs; adding query parameters does not change it by
     * itself.
     */
    String fullUrl;         // url with query params
    int requestId;          // request id
    int taskType;           // task type
    int priority;           // task priority
    int retryCount;         // task retries
    HttpEntity entity;      // request body
    List<Param> headers;    // http headers
    List<Param> queryParams;// query params
    String suffix;          // suffix
    /**
     * Kept by computeCacheKey; once it is non-null it is returned as is, even if the URL, salt or
     * body change later.
     */
    String cacheKey;        // cache key
    ByteCountListener handler;  // response handler
    String salt;            // extra cache key salt

    public BaseRequest(String url) {
        this(url, HttpMethod.GET);
    }

    public BaseRequest(String url, HttpMethod method) {
        // Only a null or empty URL is rejected; the method is stored as given.
        if (url == null || url.length() == 0) {
            throw new IllegalArgumentException("url");
        }

        this.method = method;
        this.baseUrl = url;
        this.fullUrl = url;
        // Each request takes the next id when it is constructed, so ids rise in creation order
        // until the counter wraps.
        this.requestId = nextRequestId();
    }

    /**
     * Sets or clears one bit and leaves the others alone; for example, flags 0x12 with
     * setFlag(0x10, false) becomes 0x02.
     */
    private void setFlag(int flag, boolean set) {
        if (set) {
            flags |= flag;
        }
        else {
            flags &= ~flag;
        }
    }

    private boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getRequestId() {
        return requestId;
    }

    public void addQueryParam(String name, String value) {
        // Null names or values are dropped without notice; duplicate names are kept, so the same
        // name can appear twice in the query.
        if (name == null || value == null) {
            return;
        }

        // The list is created on first use, so getQueryParams returns null until a parameter has
        // been added.
        if (queryParams == null) {
            queryParams = new LinkedList<Param>();
        }

        queryParams.add(new Param(name, value));
    }

    protected List<Param> getQueryParams() {
        return queryParams;
    }

    public boolean isCancelable() {
        return hasFlag(0x00000002);
    }

    public void setCancelable(boolean cancelable) {
        setFlag(0x00000002, cancelable);
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setRetryCount(int retry) {
        this.retryCount = retry;
    }

    protected String getSuffix() {
        // Returning an empty string keeps computeCacheKey from appending the text null to the URL.
        if (suffix == null) {
            return "";
        }

        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public int getType() {
        return retryCount;
    }

    @Override
    public void setType(int type) {
        this.taskType = type;
    }

    public int getTimeout() {
        return taskType;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public TaskListener getListener() {
        return listener;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public HttpEntity getEntity() {
        return entity;
    }

    public void setEntity(HttpEntity entity) {
        this.entity = entity;
    }

    public void setCancelled() {
        setFlag(0x00000001, true);
    }

    public void addHeader(String name, String value) {
        // Empty names are rejected here but not in addQueryParam; a null value drops the header,
        // so PrisRequest sends no X-Ver while that value is unknown.
        if (name == null || name.length() == 0 || value == null) {
            return;
        }

        if (headers == null) {
            headers = new LinkedList<Param>();
        }

        headers.add(new Param(name, value));
    }

    public void removeHeader(String name) {
        if (name == null || name.length() == 0 || headers == null) {
            return;
        }

        // Removes only the first header whose name matches exactly, case-sensitively, and stops;
        // later headers with the same name stay.
        for (int i=0; i<headers.size(); ++i) {
            Param p = headers.get(i);
            if (name.equals(p.getName())) {
                headers.remove(p);
                return;
            }
        }
    }

    public List<Param> getHeaders() {
        return headers;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public boolean isCancelled() {
        return hasFlag(0x00000001);
    }

    public void buildQueryUrl() {
        // With no parameter list, fullUrl is left as it is; with an empty list it is reset to
        // baseUrl below.
        if (queryParams == null || baseUrl == null) {
            return;
        }

        if (queryParams.size() > 0) {
            StringBuilder sb = new StringBuilder(baseUrl);
            // Starts the query with ? unless the base URL already has one, in which case the new
            // pairs follow an &.
            if (baseUrl.indexOf('?') < 0) {
                sb.append('?');
            }
            else {
                sb.append('&');
            }

            Iterator<Param> iter = queryParams.iterator();
            while (iter.hasNext()) {
                Param p = iter.next();
                sb.append(URLEncoder.encode(p.getName())).append('=');
                sb.append(URLEncoder.encode(p.getValue())).append('&');
            }

            // Drops the & left after the last pair; the list is non-empty here, so at least one &
            // was written.
            sb.deleteCharAt(sb.length() - 1);

            fullUrl = sb.toString();
        }
        else {
            fullUrl = baseUrl;
        }
    }

    public Param handleChallenge(HttpResponse response) {
        // Returns no credentials by default; subclasses return a header to send when the server
        // asks for authentication.
        return null;
    }

    public String computeCacheKey() {
        // A key is made only for background or silent requests, and only once; other requests get
        // null unless a key was already set.
        if ((isBackground() || isSilent()) && cacheKey == null) {
            String url = getFullUrl() + getSuffix();
            if (salt != null) {
                url += salt;
            }

            switch (getMethod()) {
                case GET:
                case HEAD:
                case OPTIONS:
                    // Methods without a body are keyed on URL, suffix and salt alone.
                    cacheKey = AuthEncoder.encode(url);
                    break;
                case POST:
                case PUT:
                case DELETE:
                    try {
                        // Methods with a body also hash the written entity, so two POSTs to one
                        // URL with different bodies get different keys; a null entity hashes an
                        // empty stream.
                        ByteArrayOutputStream bao = new ByteArrayOutputStream();
                        if (entity != null) {
                            entity.writeTo(bao);
                        }
                        bao.close();

                        String sign = ScreenUtils.digestStream(new ByteArrayInputStream(bao.toByteArray()));
                        cacheKey = AuthEncoder.encode(url + sign);
                    }
                    catch (IOException e) {
                        // If writing the body fails, the key is still built from the URL plus the
                        // exception's hash code.
                        cacheKey = AuthEncoder.encode(url + e.hashCode());
                    }

                    break;
                default:
                    cacheKey = null;
            }
        }

        return cacheKey;
    }

    public boolean isCacheIgnored() {
        return hasFlag(0x00000400);
    }

    public void setCacheIgnored(boolean bIgnore) {
        setFlag(0x00000400, bIgnore);
    }

    public void setNoRedirect(boolean noRedirect) {
        setFlag(0x00001000, noRedirect);
    }

    public boolean isNoRedirect() {
        return hasFlag(0x00001000);
    }

    public boolean isCompressed() {
        return hasFlag(0x00008000);
    }

    public void setCompressed(boolean compress) {
        setFlag(0x00008000, compress);
    }

    public void setSecure(boolean secure) {
        setFlag(0x00004000, secure);
    }

    public boolean isSecure() {
        return hasFlag(0x00004000);
    }

    public void setPersistent(boolean presist) {
        setFlag(0x00002000, presist);
    }

    public boolean isPersistent() {
        return hasFlag(0x00002000);
    }

    public boolean isQuiet() {
        return hasFlag(0x00000800);
    }

    public void setQuiet(boolean quiet) {
        setFlag(0x00000800, quiet);
    }

    public boolean isBackground() {
        return hasFlag(0x00000010);
    }

    public void setBackground(boolean bg) {
        setFlag(0x00000010, bg);
    }

    public boolean isStreaming() {
        return hasFlag(0x00000008);
    }

    public void setStreaming(boolean stream) {
        setFlag(0x00000008, stream);
    }

    public boolean isAsync() {
        return hasFlag(0x00000004);
    }

    public void setAsync(boolean async) {
        setFlag(0x00000004, async);
    }

    public boolean isSilent() {
        return hasFlag(0x00000020);
    }

    public void setSilent(boolean silent) {
        setFlag(0x00000020, silent);
    }

    public boolean isUseCache() {
        return hasFlag(0x00000080);
    }

    public void setUseCache(boolean useCache) {
        setFlag(0x00000080, useCache);
    }

    public boolean isShowProgress() {
        return hasFlag(0x00000100);
    }

    public void setShowProgress(boolean show) {
        setFlag(0x00000100, show);
    }

    public boolean isAllowRetry() {
        return hasFlag(0x00000200);
    }

    public void setAllowRetry(boolean allowRetry) {
        setFlag(0x00000200, allowRetry);
    }

    public boolean isPost() {
        return hasFlag(0x00000040);
    }

    public void setPost(boolean post) {
        setFlag(0x00000040, post);
    }

    public boolean requiresAuth() {
        // Plain requests never ask for authentication; PrisRequest overrides this to return true.
        return false;
    }

    public static synchronized int nextRequestId() {
        // Wraps before passing 0x7FFF, so ids run from 1 to 0x7FFF; for example, a counter at
        // 0x7FFF is reset to 0 and the call returns 1, so ids repeat after 32767 requests.
        if (requestCounter >= 0x00007FFF) {
            requestCounter = 0;
        }

        return ++requestCounter;
    }

    public void setResponseHandler(ByteCountListener handler) {
        this.handler = handler;
    }

    public ByteCountListener getResponseHandler() {
        return handler;
    }
}
