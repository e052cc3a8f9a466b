/*
 * Runs one BaseRequest through an Apache HttpClient, exposes the response's status, headers and
 * body, and stores responses in the cache layer when the request's flags ask for it. create stores
 * the request and attaches any existing cache record through prepare. execute then checks
 * connectivity and the mobile-network policy, calls doExecute, and calls it once more after a 401
 * when the request requires auth. getContent or getBody read the body into memory once. All these
 * steps share responseHolder, which carries the response, cache record, source and state, and the
 * closed flag, which close sets and which makes execution and reads end with an IOException.
 */
package com.netease.http;

import android.text.TextUtils;

import com.netease.Log.Logger;
import com.netease.common.prefs.SettingsStore;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.net.cache.CacheAbortException;
import com.netease.net.cache.CacheManager;
import com.netease.cache.CacheEntry;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.Param;
import com.netease.framework.http.RequestException;
import com.netease.framework.http.TaskResponse;
import com.netease.request.NoWifiException;
import com.netease.pris.app.AppConfig;
import com.netease.pris.cache.AccountStore;
import com.netease.pris.config.ServerConfig;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.WirelessType;
import com.netease.pris.protocol.UrlConstants;
import com.netease.pris.stat.ActionTracker;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;
import com.netease.net.cache.CacheRecord;
import com.netease.storage.CacheStorageException;
import com.netease.streamstats.CountingInputStream;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;
import java.util.zip.GZIPInputStream;

import junit.framework.Assert;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ApacheHttpSession implements HttpSession
{
    /**
     * Client supplied by the constructor; executeRequest is its only caller here.
     */
    HttpClient httpClient;

    /**
     * Request now in flight: doExecute aborts any earlier one before building a new one, close
     * aborts it, and handleHtmlPage relies on it being set.
     */
    HttpRequestBase httpRequest = null;

    /**
     * Set by prepare and dereferenced by most methods, so prepare must run before execute; create
     * makes that call.
     */
    BaseRequest request;

    /**
     * Shared result holder: its getState value picks the branch in doExecute, and its cache record
     * and source decide whether execute can answer offline.
     */
    TaskResponse responseHolder = new TaskResponse();

    /**
     * Body bytes kept by getBody so that readAll runs at most once per response; cacheResponse
     * writes these bytes to the cache, and close clears them.
     */
    byte[] responseBody;

    /**
     * Taken lazily from responseHolder by inputStream(), so the wrappers in openResponseStream and
     * readAll share the same underlying stream.
     */
    InputStream inputStream;

    /**
     * Set only by close; executeRequest, execute, readAll and copyStream check it and then throw
     * IOException.
     */
    boolean closed;

    int mode = -1;

    /**
     * Status stored at the end of a doExecute that threw nothing: 0 before any run, and -1 when
     * the holder's state matched no branch.
     */
    int lastStatus = 0;

    /**
     * Read loops use half of this, so bodies are buffered in 4096-byte chunks.
     */
    static int BUFFER_SIZE = 8192;

    public static HttpSession create(HttpClient httpClient, BaseRequest req)
    {
        ApacheHttpSession session = new ApacheHttpSession(httpClient);
        session.prepare(req);
        return session;
    }

    @Override
    public boolean isClosed()
    {
        return closed;
    }

    public ApacheHttpSession(HttpClient client)
    {
        this.httpClient = client;
    }

    /**
     * Builds the query URL, then, for background requests only, attaches a cache record to the
     * holder: streaming requests look it up by cache key alone, and other requests go through
     * findCacheRecord with a null user name.
     */
    public void prepare(BaseRequest req)
    {
        request = req;
        req.buildQueryUrl();
        if (true == req.isBackground()) {
            if (true == req.isStreaming()) {
                responseHolder.setCache(CacheManager.getCacheRecordFor(req.computeCacheKey(), req.isUseCache()));
            } else {
                String userName = null;
                CacheRecord cacheEntry = CacheManager.findCacheRecord(userName, req.computeCacheKey(),
                        req.isUseCache());
                responseHolder.setCache(cacheEntry);
            }
        }
    }

    private void releaseResources()
    {
    }

    /**
     * Sends the request, retrying once if the client throws NullPointerException while the session
     * is still open. An IOException while open posts an event with the URL and is rethrown. If
     * close ran during the call, the finally block throws IOException even after a successful
     * execute, so no response is returned from a closed session.
     */
    private HttpResponse executeRequest(HttpRequestBase httpReq) throws Exception
    {
        if (httpReq == null) {
            // A null request fails with a plain Exception, not an IOException.
            throw new Exception();
        }
        if (closed) {
            throw new IOException("Http closed");
        }
        try {
            return httpClient.execute(httpReq);
        } catch (NullPointerException e) {
            // retry once unless the session was closed meanwhile
            if (closed) {
                releaseResources();
                throw e;
            } else {
                return httpClient.execute(httpReq);
            }
        } catch (IOException e) {
            if (!closed) {
                // The event carries only the URL, with no content type or body, unlike the report
                // in handleHtmlPage.
                ServiceFacade.getInstance().postBookEvent(request.getFullUrl(), null, null, false);
            }
            throw e;
        } finally {
            if (closed) {
                releaseResources();
                throw new IOException("close after execute");
            }
        }
    }

    /**
     * Aborts any earlier request, then sends a new one and handles the reply by holder state.
     * State 1 sends If-Modified-Since and handles 304. State 2 handles 200 and 206 for ranged
     * downloads. Any other state sends nothing and returns -1. A 401 afterwards lets the request
     * derive an auth header for the retry that execute makes.
     */
    private int doExecute() throws Exception
    {
        int status = -1;
        if (httpRequest != null) {
            httpRequest.abort();
            httpRequest = null;
        }
        try {
            switch (responseHolder.getState()) {
            case 1:
                httpRequest = buildRequest(request);
                responseHolder.setResponse(executeRequest(httpRequest));
                status = responseHolder.getStatusCode();
                // 304 means the cached copy is still current: silent requests record that without
                // a stream, and the response is dropped while the cache record stays.
                if (status == 304) {
                    if (request.isSilent()) {
                        CacheManager.cacheResponseForTask(request, responseHolder, null, 0, false, this, status);
                    }
                    responseHolder.setResponse((HttpResponse) null);
                    break;
                }
                // On 200 the fresh body replaces the cache. Silent POSTs stream it into the cache
                // now, and the old record is detached so that callers read the response.
                if (status == 200) {
                    if (handleHtmlPage()) {
                        return HttpURLConnection.HTTP_BAD_METHOD;
                    }
                    if (request.isSilent() && request.isPost()) {
                        InputStream in = openResponseStream();
                        CacheManager.cacheResponseForTask(request, responseHolder, in, (int) getContentLength(), true,
                                this, status);
                    }
                    responseHolder.setCache((CacheRecord) null);
                    break;
                }
                // A 401 keeps the cache record for now; execute clears it if the retry also fails.
                if (status == 401) {
                    break;
                }
                // Any other status drops the cached copy.
                responseHolder.setCache((CacheRecord) null);
                break;
            case 2:
                httpRequest = buildRequest(request);
                responseHolder.setResponse(executeRequest(httpRequest));
                status = responseHolder.getStatusCode();
                // 206 is the server's answer to the Range header that buildRequest adds for a
                // partial file.
                if (status == 200 || status == 206) {
                    if (handleHtmlPage()) {
                        return HttpURLConnection.HTTP_BAD_METHOD;
                    }
                    if (request.isSilent()) {
                        // Silent non-POST requests stop here; cacheResponse stores their body
                        // later, from responseBody.
                        if (true != request.isPost()) {
                            break;
                        }
                        // Checked before streaming, so a partial file the server cannot resume is
                        // deleted before new bytes are cached.
                        validateRangeSupport();
                        InputStream in = openResponseStream();
                        CacheRecord cache = CacheManager.cacheResponse(request, responseHolder.getResponse(), in,
                                (int) getContentLength(), this, status);
                        // Non-streaming requests update the record under their key. Streaming
                        // requests make the cache entry the source, which getContentEncoding
                        // reports as gzip for async requests.
                        if (true != request.isStreaming()) {
                            CacheManager.updateRecord(request.computeCacheKey(), cache);
                        } else if (null != cache) {
                            responseHolder.setSource(cache.getEntry());
                        }
                        break;
                    }
                    break;
                }
                if (status == 401) {
                    break;
                }
                responseHolder.setCache((CacheRecord) null);
                break;
            default:
                break;
            }
            lastStatus = status;
        } catch (IOException e) {
            // Each failure aborts the in-flight request before rethrowing, and lastStatus is left
            // unchanged.
            if (httpRequest != null) {
                httpRequest.abort();
            }
            throw e;
        } catch (Exception e) {
            {
                if (httpRequest != null) {
                    httpRequest.abort();
                }
                throw e;
            }
        }
        HttpResponse response = responseHolder.getResponse();
        isRedirect(response);
        // The request turns the 401 response into an auth parameter. It is added as a header only
        // when auth is required, and the aborted request frees its connection before execute
        // retries.
        if (status == 401) {
            Param param = request.handleChallenge(response);
            if (request.requiresAuth()) {
                if (null != param) {
                    request.addHeader(param.getName(), param.getValue());
                }
            }
            if (httpRequest != null) {
                httpRequest.abort();
                httpRequest = null;
            }
        }
        return status;
    }

    // Reports an unexpected HTML response and drops it.
    private boolean handleHtmlPage()
    {
        // Only quiet requests are checked; every other request keeps an HTML body as a normal
        // response.
        if (!request.isQuiet())
            return false;
        String contentType = responseHolder.getContentType();
        // The "text/htm" prefix matches both text/html and values with parameters such as
        // "text/html; charset=utf-8".
        if (TextUtils.isEmpty(contentType) || !contentType.startsWith("text/htm"))
            return false;
        StringBuffer sb = new StringBuffer();
        long contentLength = responseHolder.getContentLength();
        // The body goes into the report only when the declared length is 1 to 2047 bytes;
        // otherwise the report is sent with an empty body. Read errors keep the lines gathered so
        // far.
        if (contentLength > 0 && contentLength < 2048) {
            InputStream in = responseHolder.getInputStream();
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String s;
                try {
                    while ((s = reader.readLine()) != null)
                        sb.append(s);
                } catch (Exception e) {
                }
            }
        }
        ServiceFacade.getInstance().postBookEvent(request.getFullUrl(), contentType, sb.toString(), false);
        // Aborting and clearing the response makes doExecute return 405 instead of the real
        // status.
        httpRequest.abort();
        responseHolder.setResponse((HttpResponse) null);
        return true;
    }

    /**
     * When offline, it returns 200 without using the network if a cached source or record exists
     * and the stored credential matches the current user and session; otherwise it throws
     * RequestException. When online, it applies the mobile-network policy, runs doExecute, and
     * reruns it once after a 401 on auth-required requests, notifying and logging when that retry
     * returns 200. It returns the holder's status code, not doExecute's result.
     */
    @Override
    public int execute() throws Exception
    {
        try {
            int resultCode = HttpURLConnection.HTTP_OK;
            if (DeviceUtils.isConnected(ShareTextHelper.getContext()) == false) {
                if (responseHolder.getSource() != null || responseHolder.getCache() != null) {
                    boolean isOwner = AccountStore.isCurrentCredential(ShareTextHelper.getContext(),
                            ServiceFacade.getInstance().getUserName(), ServiceFacade.getInstance().getSessionId());
                    if (isOwner) {
                        return resultCode;
                    }
                }
                throw new RequestException();
            }

            // Bit 2 of the error code enables the mobile-network check, and bit 4 forces it. The
            // check also runs when settings are missing or the offline setting call returns false.
            // NET or WAP connections then throw NoWifiException.
            if ((request.getErrorCode() & 2) != 0) {
                SettingsStore settings = ServiceFacade.getSettingsStore();
                // For example, error code 2, with settings present and the call returning true,
                // skips the check, while error code 6 runs it whatever the settings say.
                if ((request.getErrorCode() & 4) != 0 || settings == null
                        || settings.setBoolean("system_setting_offline", false) == false) {
                    final WirelessType type = DeviceUtils.getWirelessType(ShareTextHelper.getContext());
                    if (type == WirelessType.EWirelessNET || type == WirelessType.EWirelessWAP)
                        throw new NoWifiException();
                }
            }

            if (AppConfig.DEBUG)
                Logger.e("Http", "execute url is:" + request.getFullUrl());
            resultCode = doExecute();
            // There is only one retry; a second 401 falls through to the handling below.
            if (resultCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                if (request.requiresAuth()) {
                    resultCode = doExecute();
                    if (resultCode == HttpURLConnection.HTTP_OK) {
                        ServiceFacade.getInstance().notifyDefaultState();
                        ActionTracker.logTimestamp(0, ServiceFacade.getInstance().getUserName());
                    }
                }
            }
            // After a failed auth the cache record is detached, so no cached copy is served for
            // this request.
            if (resultCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                responseHolder.setCache((CacheRecord) null);
            } else if (resultCode == HttpURLConnection.HTTP_FORBIDDEN) {
                // For a 403 the server's X-Error header is only logged; the status is still
                // returned.
                Header header = responseHolder.getResponse().getFirstHeader("X-Error");
                if (header != null) {
                    Logger.d("403 X-Error", "" + header.getValue());
                }
            } else if (resultCode == HttpURLConnection.HTTP_NOT_FOUND) {
                // close sets closed, so the finally block below throws IOException and a 404 never
                // returns normally.
                close();
            }
            if (responseHolder == null) {
                return -1;
            } else {
                return responseHolder.getStatusCode();
            }
        } catch (Exception e) {
            throw e;
        } catch (Error er) {
            // Errors such as the assertion failure in buildRequest reach callers as Exception,
            // keeping only the message.
            throw new Exception(er.getMessage());
        } finally {
            // A close at any point during execute, including the 404 case above, ends in
            // IOException.
            if (closed) {
                close();
                throw new IOException("http execute closed");
            }
        }
    }

    /**
     * Stores the body already read by getBody, only for silent non-POST requests with a live
     * response. With a cache record attached and status 200 it updates that record; with none it
     * creates one, then stores it by key or, for streaming requests, sets it as the source. Abort
     * and storage failures are printed, not rethrown.
     */
    @Override
    public void cacheResponse()
    {
        if (closed || responseBody == null || responseHolder.getResponse() == null) {
            return;
        }
        if (true == request.isSilent()) {
            if (true != request.isPost()) {
                try {
                    if (null != responseHolder.getCache()) {
                        if (responseHolder.getStatusCode() == HttpURLConnection.HTTP_OK) {
                            CacheManager.cacheResponseForTask(request, responseHolder, new ByteArrayInputStream(
                                    responseBody), responseBody.length, true, null, HttpURLConnection.HTTP_OK);
                        }
                    } else {
                        CacheRecord cache = CacheManager.cacheResponse(request, responseHolder.getResponse(),
                                new ByteArrayInputStream(responseBody), responseBody.length, null,
                                HttpURLConnection.HTTP_OK);

                        if (true != request.isStreaming()) {
                            CacheManager.updateRecord(request.computeCacheKey(), cache);
                        } else if (null != cache) {
                            responseHolder.setSource(cache.getEntry());
                        }
                    }
                } catch (CacheAbortException e) {
                    e.printStackTrace();
                } catch (CacheStorageException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isRedirect(HttpResponse response)
    {
        return false;
    }

    @Override
    public int getStatusCode()
    {
        // Returns -1 only when the holder is null.
        return responseHolder != null ? responseHolder.getStatusCode() : -1;
    }

    /**
     * Sets closed first, so loops and calls that check it stop, then aborts the request, closes
     * the stream and clears the body, response and cache record. Stream close failures are
     * swallowed, and in that case the stream reference stays set.
     */
    @Override
    public void close() throws IOException
    {
        closed = true;
        if (httpRequest != null) {
            httpRequest.abort();
            httpRequest = null;
        }
        if (null != inputStream) {
            try {
                inputStream.close();
                inputStream = null;
            } catch (Exception e) {
            }
        }
        releaseResources();
        responseBody = null;
        if (responseHolder != null) {
            responseHolder.setCache((CacheRecord) null);
            responseHolder.setResponse((HttpResponse) null);
        }
    }

    /**
     * Maps the request's method to an Apache request, attaching the entity for POST and PUT. It
     * then rewrites the URL for streaming and, off WiFi, through ServerConfig.applyRate, and adds
     * headers: the request's own headers, Range to resume a partial file, and If-Modified-Since in
     * state 1.
     */
    HttpRequestBase buildRequest(BaseRequest req) throws IOException
    {
        HttpRequestBase rt = null;
        if (req.getMethod() == HttpMethod.GET) {
            rt = new HttpGet();
        } else if (req.getMethod() == HttpMethod.HEAD) {
            rt = new HttpHead();
        } else if (req.getMethod() == HttpMethod.POST) {
            rt = new HttpPost();
            HttpEntity entity = req.getEntity();
            if (entity != null) {
                ((HttpPost) rt).setEntity(entity);
            }
        } else if (req.getMethod() == HttpMethod.PUT) {
            rt = new HttpPut();
            HttpEntity entity = req.getEntity();
            if (entity != null) {
                ((HttpPut) rt).setEntity(entity);
            }
        } else if (req.getMethod() == HttpMethod.OPTIONS) {
            rt = new HttpOptions();
        } else if (req.getMethod() == HttpMethod.DELETE) {
            rt = new HttpDelete();
        } else {
            // An unlisted method fails the assertion with an Error, which execute rethrows as
            // Exception.
            Assert.assertTrue(false);
        }

        boolean canUsePriv = false;
        String url = req.getFullUrl();

        if (req.isStreaming()) {
            url = ServerConfig.toStreamingUrl(url);
        }

        // Secure requests set the no-redirect flag when compressed and the cache-ignored flag
        // otherwise, which decides the branch below; only non-secure requests pass true as
        // applyRate's last argument.
        if (true == request.isSecure()) {
            if (true == request.isCompressed()) {
                request.setNoRedirect(true);
            } else {
                request.setCacheIgnored(true);
            }
        } else {
            canUsePriv = true;
        }

        // With settings present: if the text-mode call returns true, any network other than WiFi
        // throws IOException; otherwise, off WiFi, the URL gets the text-mode rate whichever later
        // branch runs. Without settings the URL is left as it is.
        if (true == request.isCacheIgnored()) {
            SettingsStore settings = ServiceFacade.getSettingsStore();
            if (settings != null) {
                WirelessType type = DeviceUtils.getWirelessType(ShareTextHelper.getContext());
                if (settings.setBoolean("system_setting_text_mode", true)) {
                    if (type != WirelessType.EWirelessWIFI) {
                        throw new IOException("text mode");
                    }
                } else if (settings.setBoolean("system_download_only_wifi", true)) {
                    if (type != WirelessType.EWirelessWIFI) {
                        url = ServerConfig.applyRate(url, (int) AppPrefs.getTextModeVRate(), canUsePriv);
                    }
                } else if (type != WirelessType.EWirelessWIFI) {
                    url = ServerConfig.applyRate(url, (int) AppPrefs.getTextModeVRate(), canUsePriv);
                }
            }
        } else if (request.isNoRedirect()) {
            // Off WiFi, no-redirect requests get the text-mode rate.
            if (DeviceUtils.getWirelessType(ShareTextHelper.getContext()) != WirelessType.EWirelessWIFI) {
                url = ServerConfig.applyRate(url, (int) AppPrefs.getTextModeVRate(), canUsePriv);
            }
        } else if (true == request.isPersistent()) {
            // Persistent requests use the VBig rate off WiFi instead.
            if (DeviceUtils.getWirelessType(ShareTextHelper.getContext()) != WirelessType.EWirelessWIFI) {
                url = ServerConfig.applyRate(url, (int) AppPrefs.getVBigRate(), canUsePriv);
            }
        }
        rt.setURI(URI.create(url));
        rt.setParams(buildParams(req));

        List<Param> headers = req.getHeaders();
        if (headers != null) {
            for (Param param : headers)
                rt.addHeader(param.getName(), param.getValue());
        }

        // For example, an existing 1024-byte partial file sends "Range: bytes=1024-", and a server
        // that can resume answers 206 with the rest.
        if (req.isShowProgress()) {
            CacheEntry rec = CacheManager.getEntryWithFlags(req.computeCacheKey(), req.isUseCache(), true);
            if (rec != null && rec.exists()) {
                rt.addHeader("Range", "bytes=" + String.valueOf(rec.length()) + "-");
            }
        }

        // In state 1 the holder's getMimeType value is sent as If-Modified-Since, which lets the
        // server reply 304 as doExecute expects.
        if (responseHolder.getState() == 1 && null != responseHolder.getMimeType()) {
            rt.addHeader("If-Modified-Since", responseHolder.getMimeType());
        }
        return rt;
    }

    /**
     * Sets only the protocol version, taken from UrlConstants.VERSION_1_1.
     */
    HttpParams buildParams(BaseRequest req)
    {
        HttpParams parameters = new BasicHttpParams();
        {
            HttpProtocolParams.setVersion(parameters, UrlConstants.VERSION_1_1);
        }
        return parameters;
    }

    @Override
    public void setMode(int mode)
    {
        this.mode = mode;
    }

    /**
     * Reads the stream once; later calls return the same array until close clears it.
     */
    public byte[] getBody() throws IOException
    {
        if (responseBody == null) {
            responseBody = readAll();
        }
        return responseBody;
    }

    /**
     * Takes the stream from the holder only on first use, so every later read continues the same
     * stream.
     */
    private InputStream inputStream()
    {

        if (inputStream == null) {
            inputStream = responseHolder.getInputStream();
        }
        return inputStream;
    }

    /**
     * Wraps the response stream so the request's handler sees progress. Before any data flows it
     * reports kind 5 with the resume offset as done and offset plus content length as total; for
     * example, resuming at 1000 with 4000 bytes left reports 1000 of 5000.
     */
    private InputStream openResponseStream() throws IOException
    {
        InputStream in = inputStream();
        if (in == null || closed) {
            throw new IOException("closed");
        }
        CountingInputStream cs = new CountingInputStream(in);
        if (this.responseHolder.getResponse() != null && null != request.getResponseHandler()) {
            cs.setListener(request.getResponseHandler());
            long progress = getResumeOffset();
            request.getResponseHandler().onTransferSummary((byte) 5, progress,
                    getContentLength() + progress);
        }
        return cs;
    }

    /**
     * Reads the whole body into memory. With a positive Content-Length it copies exactly that many
     * bytes through copyStream. Otherwise it reads in 4096-byte chunks until end of stream, close,
     * or 30 seconds of zero-byte reads. The counting wrapper is closed in every case.
     */
    private byte[] readAll() throws IOException
    {
        CountingInputStream sr = null;
        try {
            InputStream stream = inputStream();
            if (stream == null || closed) {
                throw new IOException("closed");
            }
            sr = new CountingInputStream(stream);
            if (this.responseHolder.getResponse() != null) {
                sr.setListener(request.getResponseHandler());
            }
            ByteArrayOutputStream contents = new ByteArrayOutputStream();
            int contentLength = (int) responseHolder.getContentLength();
            if (contentLength > 0) {
                // progress of a known length starts at 0 of it, as openResponseStream reports it
                if (null != request.getResponseHandler()) {
                    request.getResponseHandler().onTransferSummary((byte) 5, 0, contentLength);
                }
                copyStream(sr, contents, contentLength);
            } else {
                long lastRead = System.currentTimeMillis();
                byte[] data = new byte[BUFFER_SIZE / 2];
                int len = 0;
                int available = 0;
                while (true) {
                    if (closed) {
                        break;
                    }

                    // Each read fills the buffer from offset available, so a chunk is written only
                    // once full; for example, reads of 3000 and then 1096 bytes flush one
                    // 4096-byte chunk.
                    len = sr.read(data, available, data.length - available);
                    long now = System.currentTimeMillis();
                    if (len < 0) {
                        break;
                    }
                    if (len == 0) {
                        // give up after 30 seconds without data
                        if (now - lastRead > 30000) {
                            break;
                        }
                        // lastRead moves only when data arrives, so the timeout counts from the
                        // last non-empty read.
                        continue;
                    }
                    available += len;
                    if (available == BUFFER_SIZE / 2) {
                        contents.write(data, 0, BUFFER_SIZE / 2);
                        available = 0;
                    }
                    lastRead = now;
                }
                // Writes the last partial chunk left after the loop ends.
                if (available > 0) {
                    contents.write(data, 0, available);
                }

                // A close during reading discards the bytes gathered so far by throwing.
                if (closed) {
                    throw new IOException("Http readData close flg is set");
                }
            }
            return contents.toByteArray();
        } finally {
            if (sr != null) {
                try {
                    sr.close();
                } catch (Exception ignor) {
                }
            }
        }
    }

    /**
     * Copies exactly size bytes, capping each read at what remains so it never reads past the
     * declared length; for example, size 5000 reads at most 4096 bytes and then at most the 904
     * left. An end of stream before size bytes throws, and a close stops the copy, flushes what
     * was read, then throws.
     */
    private void copyStream(InputStream in, OutputStream out, int size) throws IOException
    {
        byte[] data = new byte[BUFFER_SIZE / 2];
        int len = 0;
        int available = 0;
        int totalRead = 0;
        while (totalRead < size) {
            if (closed) {
                break;
            }
            len = in.read(data, available, Math.min(data.length - available, size - totalRead));
            if (len == -1) {
                throw new IOException("http readData from stream num mismatch");
            }
            available += len;
            totalRead += len;
            if (available == BUFFER_SIZE / 2) {
                out.write(data, 0, BUFFER_SIZE / 2);
                available = 0;
            }
        }
        if (available > 0) {
            out.write(data, 0, available);
        }
        if (closed) {
            throw new IOException("http readData from stream close flg is set");
        }
    }

    public String getContentEncoding()
    {
        // Async requests with a cached source report gzip whatever the headers say, so getContent
        // decompresses the cached data; other requests use the response's header.
        return responseHolder != null ? ((request.isAsync() && responseHolder.getSource() != null) ? "gzip"
                : responseHolder.getContentEncoding()) : null;
    }

    @Override
    public String getContentType()
    {
        return responseHolder != null ? responseHolder.getContentType() : null;
    }

    @Override
    public long getContentLength()
    {
        return responseHolder != null ? responseHolder.getContentLength() : -1;
    }

    @Override
    public boolean hasStatus()
    {
        // True once a doExecute has finished with a positive status.
        return lastStatus > 0;
    }

    /**
     * Gives the length of an existing partial file for progress requests, and 0 otherwise; it uses
     * the same lookup as the Range header in buildRequest, so reported progress starts where the
     * requested range does.
     */
    public long getResumeOffset()
    {
        long result = 0;
        if (request.isShowProgress()) {
            CacheEntry rec = CacheManager.getEntryWithFlags(request.computeCacheKey(), request.isUseCache(), true);
            if (rec != null && rec.exists()) {

                result = rec.length();
            }
        }
        return result;

    }

    // Drops the partial file when the server does not support byte ranges.
    private void validateRangeSupport()
    {
        boolean serverSupport = false;
        // Only progress requests keep partial files. Accept-Ranges must be exactly "bytes".
        // Content-Range starting with "bytes" is checked only when there is no Accept-Ranges
        // header at all, so "Accept-Ranges: none" deletes the file.
        if (request.isShowProgress()) {
            Header[] acceptRanges = responseHolder.getResponse().getHeaders("Accept-Ranges");
            if (acceptRanges.length != 0) {
                String filed = acceptRanges[0].getValue();
                if (filed != null && filed.equals("bytes")) {
                    serverSupport = true;
                }
            } else {
                acceptRanges = responseHolder.getResponse().getHeaders("Content-Range");
                if (acceptRanges.length != 0) {
                    String filed = acceptRanges[0].getValue();
                    if (filed != null && filed.startsWith("bytes")) {
                        serverSupport = true;
                    }
                }
            }
            if (!serverSupport) {
                CacheEntry rec = CacheManager
                        .getEntryWithFlags(request.computeCacheKey(), request.isUseCache(), true);
                if (rec != null && rec.exists()) {
                    rec.delete();
                }
            }

        }
    }

    /**
     * Gzip bodies come back as a GZIPInputStream over the in-memory body, and others as the raw
     * byte array, so callers must check the type. Either way the body is read through getBody,
     * which uses up the network stream on the first call.
     */
    @Override
    public Object getContent() throws IOException
    {
        Object ret = null;
        String encoding = getContentEncoding();
        if (encoding != null && "gzip".equals(encoding)) {
            byte[] body = getBody();
            if (body != null) {
                GZIPInputStream gis = new GZIPInputStream(new CountingInputStream(new ByteArrayInputStream(body)));
                ret = gis;
            }
        } else {
            ret = getBody();
        }
        return ret;

    }

}
