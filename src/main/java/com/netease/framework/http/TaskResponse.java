/*
 * Holds one request's result, which may come from a live HttpResponse, a CacheEntry source or a
 * CacheRecord. It answers status, headers and body from whichever is present, and each getter has
 * its own order of preference among the three.
 */
package com.netease.framework.http;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import com.netease.net.cache.CacheRecord;
import com.netease.cache.CacheEntry;

public class TaskResponse
{
    CacheRecord cache;

    CacheEntry source;

    HttpResponse response;

    /**
     * Read only by getState, where it makes a present cache count as unusable.
     */
    boolean cancelled;

    //状态码，仅在 response、source 和 cache 都为空时由 getStatusCode 返回
    int statusCode = -1;

    public TaskResponse()
    {

    }

    /**
     * Returns 0 when a source exists or the cache has not expired. It returns 1 when the cache has
     * expired but has a last-modified value, and 2 when it has expired without one or when the
     * cache is missing or cancelled. For example, with no source and an expired, non-cancelled
     * cache whose lastModified is set, the result is 1.
     */
    public int getState()
    {

        int res = 0;

        if (source == null)
        {
            if (cache != null && !cancelled)
            {
                if (cache.getExpireTime() < System.currentTimeMillis())
                {
                    res = cache.getLastModified() == null ? 2 : 1;
                }
            }
            else
            {
                res = 2;
            }
        }

        return res;

    }

    public CacheRecord getCache()
    {
        return cache;
    }

    public void setCache(CacheRecord cache)
    {
        this.cache = cache;
    }

    public void setSource(CacheEntry source)
    {
        this.source = source;
    }

    public CacheEntry getSource()
    {
        return source;
    }


    public HttpResponse getResponse()
    {
        return response;
    }

    public void setResponse(HttpResponse response)
    {
        this.response = response;
    }

    /**
     * A live response wins; a source or cache without a response counts as 200, and statusCode is
     * used only when all three are null.
     */
    public int getStatusCode()
    {
        int code = 200;

        if (this.response != null)
        {
            code = this.response.getStatusLine().getStatusCode();
        }
        else if (source == null && cache == null)
        {
            code = statusCode;
        }
        return code;
    }

    public long getContentLength()
    {
        long v = -1;
        // Stays -1 unless a live response carries a Content-Length header, even when the body
        // comes from source or cache.
        if (this.response != null && this.response.getFirstHeader("Content-Length") != null)
        {
            v = this.response.getEntity().getContentLength();
        }
        return v;
    }

    /**
     * Tries source, then the live entity, then the cache entry; an IOException from one moves on
     * to the next, and null means none gave a stream.
     */
    public InputStream getInputStream()
    {
        if (source != null)
        {
            try
            {
                return source.openStream();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        if (response != null)
        {
            try
            {
                return response.getEntity().getContent();
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        if (null != cache && cache.getEntry() != null)
        {
            try
            {
                return cache.getEntry().openStream();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getMimeType()
    {
        if (cache != null)
        {
            return cache.getLastModified();
        }
        return null;
    }

    /**
     * The cache is consulted only when there is no response, so a response lacking the header
     * gives null.
     */
    public String getContentEncoding()
    {
        if (response != null)
        {
            Header header = response.getFirstHeader("Content-Encoding");
            if (header != null)
            {
                return header.getValue();
            }
        }
        else if (cache != null)
        {
            return cache.getContentEncoding();
        }
        return null;
    }

    public String getContentType()
    {
        if (response != null)
        {
            Header header = response.getFirstHeader("Content-Type");
            if (header != null)
            {
                return header.getValue();
            }
        }
        return null;
    }

}
