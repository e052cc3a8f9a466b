/*
 * Base class for protocol tasks: it stamps each outgoing BaseRequest with the session id, byte
 * counter, priority and group, and remembers it as currentRequest for cancellation and error
 * reports. Its deliveries are StreamProtocolTasks that parse XML replies and call the
 * ProtocolCallback hooks here. Failed replies are mapped in onMessage to failure codes, and 404 or
 * 5xx replies also trigger an error report request first. The static helpers map a BlogSource to a
 * stored microblog login, and applySettings writes two flags from a settings JSON into AppPrefs.
 */
package com.netease.service.task;

import android.text.TextUtils;

import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.DeliveryTask;
import com.netease.streamstats.ByteCountListener;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.ErrorElement;
import com.netease.pris.atom.ErrorNode;
import com.netease.pris.atom.MblogRequestNode;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.protocol.ProtocolCallback;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.sync.ServiceRecord;
import com.netease.settings.AppPrefs;

import java.io.InputStream;
import java.util.Vector;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public abstract class ProtocolRequest extends CallbackTask implements ProtocolCallback {
    int sessionId;
    ByteCountListener byteCountListener;
    BaseRequest currentRequest;

    protected ProtocolRequest(int taskId) {
        super(taskId);
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    protected int getSessionId() {
        return sessionId;
    }

    protected ByteCountListener getByteCountListener() {
        return byteCountListener;
    }

    public void setListener(ByteCountListener byteCountListener) {
        this.byteCountListener = byteCountListener;
    }

    /**
     * True only for SinaMblog, NetEaseMblog and YoudaoNote; null or any other source gives false.
     */
    protected static boolean isMblogType(BlogSource accountType) {
        if (null != accountType) {
            switch (accountType) {
            case SinaMblog:
            case NetEaseMblog:
            case YoudaoNote:
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the source to a store type, e.g. SinaMblog to 3, and wraps whatever login
     * WeiboAccountStore holds for it. An unlisted source returns null directly, while a null
     * source queries the store with the initial -255.
     */
    protected static MblogRequestNode getAccount(BlogSource accountType) {
        LoginResult result = null;
        int type = -255;
        if (null != accountType) {
            switch (accountType) {
            case NetEaseMblog:
                type = 1;
                break;

            case SinaMblog:
                type = 3;
                break;

            case YoudaoNote:
                type = -1;
                break;

            default:
                return null;
            }
        }
        result = WeiboAccountStore.getLoginAnyState(type);
        return result != null ? new MblogRequestNode(result) : null;
    }

    @Override
    protected void deliver(Object request) {
        // Only BaseRequest objects are stamped and tracked, with the session id passed to
        // setErrorCode and the group to setRetryCount; other objects pass through unchanged.
        if (null != request && request instanceof BaseRequest) {
            BaseRequest req = (BaseRequest) request;
            req.setErrorCode(sessionId);
            req.setResponseHandler(byteCountListener);
            req.setPriority(getPriority());
            req.setRetryCount(getGroup());
            // Kept so cancel can mark it cancelled and reportHttpError can read its full URL; each
            // later deliver overwrites it.
            currentRequest = req;
        }
        super.deliver(request);
    }

    /**
     * Hands a request to the queue's dispatcher, which runs it and brings the answer back to this
     * task.
     */
    protected void sendRequest(BaseRequest request) {
        deliver(request);
    }

    @Override
    public void onError(int code, Exception e) {
        // The exception's toString text becomes the failure payload.
        notifyFailure(code, e.toString());
    }

    @Override
    public void cancel() {
        super.cancel();
        // finish runs even when no request was ever delivered.
        if (currentRequest != null) currentRequest.setCancelled();
        finish();
    }

    @Override
    public DeliveryTask createDelivery(Object data, int priority, int group) {
        // The delivery reports parse events to this task, so subclasses can override the empty
        // hooks below.
        StreamProtocolTask task = new StreamProtocolTask(this, data, priority, group);
        task.setProtocolListener(this);
        return task;
    }

    @Override
    public DeliveryTask createBroadcastDelivery(Vector<CallbackTask> callback, Object data, int priority, int group) {
        StreamProtocolTask task = new StreamProtocolTask(callback, data, priority, group);
        task.setProtocolListener(this);
        return task;
    }

    @Override
    public void onResponseStarted(FeedResponse response) {
    }

    @Override
    public void onResponseParsed(FeedResponse response) {

    }

    @Override
    public void onEntry(AtomEntry entry) {

    }

    @Override
    public void onErrorNode(ErrorNode error) {

    }

    @Override
    protected void onBackgroundMessage(int statusCode, Object payload) {
        // A status-0 reply with no body still succeeds, carrying an empty FeedResponse instead of
        // null.
        if (statusCode == 0 && payload == null) {
            notifySuccess(statusCode, new FeedResponse());
        } else {
            notifySuccess(statusCode, payload);
        }
    }

    @Override
    protected void onMessage(int statusCode, Object payload) {
        // The error report is sent before the status is mapped, so it goes out whichever failure
        // code follows.
        reportHttpError(statusCode, payload);
        switch (statusCode) {
        // Status -1 is mapped to failure 10003.
        case -1:
            notifyFailure(10003, null);
            return;

        case HttpStatus.SC_BAD_REQUEST:
            // A 400 without body gives 10002; an ErrorNode or ErrorElement supplies its own reason
            // code and description; any other body fails with 400 itself.
            if (payload == null) {
                notifyFailure(10002, null);
            } else if (payload instanceof ErrorNode) {
                ErrorNode error = (ErrorNode) payload;
                notifyFailure(error.getReasonCode(), error.getDesc());
            } else if (payload instanceof ErrorElement) {
                ErrorElement error = (ErrorElement) payload;
                notifyFailure(error.getReasonCode(), error.getDesc());
            } else {
                notifyFailure(statusCode, null);
            }
            return;

        case HttpStatus.SC_ACCEPTED:
        case HttpStatus.SC_NON_AUTHORITATIVE_INFORMATION:
        case HttpStatus.SC_NO_CONTENT:
        case HttpStatus.SC_RESET_CONTENT:
        case HttpStatus.SC_PARTIAL_CONTENT:
        case HttpStatus.SC_MULTIPLE_CHOICES:
        case HttpStatus.SC_MOVED_PERMANENTLY:
        case HttpStatus.SC_MOVED_TEMPORARILY:
        case HttpStatus.SC_SEE_OTHER:
        case HttpStatus.SC_UNAUTHORIZED:
        case HttpStatus.SC_PAYMENT_REQUIRED:
        case HttpStatus.SC_NOT_FOUND:
        case HttpStatus.SC_METHOD_NOT_ALLOWED:
        case HttpStatus.SC_NOT_ACCEPTABLE:
        case HttpStatus.SC_INTERNAL_SERVER_ERROR:
        case HttpStatus.SC_NOT_IMPLEMENTED:
        case HttpStatus.SC_BAD_GATEWAY:
        case HttpStatus.SC_SERVICE_UNAVAILABLE:
            notifyFailure(10002, null);
            return;

        // 403 is the one status that also calls cancelRequestsByClass for PrisRequest before failing with
        // 20403.
        case HttpStatus.SC_FORBIDDEN:
            cancelRequestsByClass(PrisRequest.class);
            notifyFailure(20403, null);
            return;

        default:
            // Other statuses take an ErrorNode's reason, or a ServiceRecord's type with the record
            // as payload; anything else falls through to fail with the raw status.
            if (payload != null) {
                if (payload instanceof ErrorNode) {
                    ErrorNode error = (ErrorNode) payload;
                    notifyFailure(error.getReasonCode(), error.getDesc());
                    return;
                } else if (payload instanceof ServiceRecord) {
                    ServiceRecord error = (ServiceRecord) payload;
                    notifyFailure(error.getType(), error);
                    return;
                }
            }
            break;
        }
        notifyFailure(statusCode, null);
    }

    protected void reportHttpError(int code, Object payload) {
        // Only 404 and 500 to 599 are reported, and only once a request has been delivered; e.g. a
        // 503 with a String body sends that text with the request's full URL.
        if (currentRequest != null && ((code >= 500 && code < 600) || code == 404)) {
            String error = null;
            if (null != payload) {
                if (payload instanceof String) {
                    error = (String) payload;
                } else if (payload instanceof InputStream) {
                    error = ScreenUtils.readStream((InputStream) payload);
                }
            }
            BaseRequest errorReportRequest = ProtocolRequestFactory.createErrorReportRequest(code, currentRequest.getFullUrl(), error);
            // super.deliverTo skips the deliver override, so the report is not stamped and does
            // not replace currentRequest.
            super.deliverTo(errorReportRequest, null);
        }
    }

    protected void applySettings(String settings, boolean allowEmpty) {
        // With allowEmpty a null or empty string becomes {}, which resets both flags to their
        // defaults; without it empty input changes nothing. Any exception while applying is
        // swallowed.
        if (TextUtils.isEmpty(settings) && allowEmpty) settings = "{}";
        if (!TextUtils.isEmpty(settings)) {
            try {
                applySettingsJson(settings);
            } catch (Exception e) {
            }
        }
    }

    private void applySettingsJson(String settings) throws Exception {
        JSONObject jsonSettings = new JSONObject(settings);

        // A missing or null a sets the flag true and a missing or null b sets false; otherwise any
        // non-zero value means true, so {"a":0} turns both off.
        if (!jsonSettings.isNull("a")) {
            AppPrefs.setBuFlag(jsonSettings.optInt("a") != 0);
        } else {
            AppPrefs.setBuFlag(true);
        }

        if (!jsonSettings.isNull("b")) {
            AppPrefs.setBbrtFlag(jsonSettings.optInt("b") != 0);
        } else {
            AppPrefs.setBbrtFlag(false);
        }
    }
}
