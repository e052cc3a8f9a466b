/*
 * Turns a delivered response body into protocol objects by running it through an XML parser whose
 * ResponseBuilder calls back into this object. Parsed responses and error nodes replace the
 * delivery data and are forwarded to an optional ProtocolCallback, which ProtocolRequest sets to
 * itself. setProtocolListener and setStreamHandler must be called before toText for forwarding,
 * and for cache release on parse failure, to take effect.
 */
package com.netease.service.task;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import com.netease.Log.Logger;
import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.DeliveryTask;
import com.netease.net.cache.CacheRecord;
import com.netease.net.cache.CacheManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.ErrorNode;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.protocol.ProtocolCallback;
import com.netease.pris.protocol.ResponseBuilder;
import com.netease.pris.protocol.XmlParseHandler;

public class StreamProtocolTask extends DeliveryTask implements ProtocolCallback {
    ProtocolCallback protocolListener;
    /**
     * Cache record handed to CacheManager.releaseRecord when parsing throws.
     */
    CacheRecord streamHandler;

    public StreamProtocolTask(CallbackTask source, Object data, int priority, int group) {
        super(source, data, priority, group);
    }

    public StreamProtocolTask(Vector<CallbackTask> sources, Object data, int priority, int group) {
        super(sources, data, priority, group);
    }

    public void setProtocolListener(ProtocolCallback listener) {
        this.protocolListener = listener;
    }

    public void setStreamHandler(CacheRecord handler) {
        this.streamHandler = handler;
    }

    @Override
    public void toText() {
        // Only InputStream and byte[] data are parsed; any other type is cleared to null. Parsing
        // runs on success or when getStatus() is 400, so a 400 error body can still yield an
        // ErrorNode.
        if (getData() != null) {
            InputStream data = null;
            if (getData() instanceof InputStream) {
                data = (InputStream) getData();
            } else if (getData() instanceof byte[]) {
                data = new ByteArrayInputStream((byte[]) getData());
            }
            if (data != null && (isSuccess() || getStatus() == 400)) {
                try {
                    XmlParseHandler handler = new XmlParseHandler(new ResponseBuilder(this));
                    handler.parse(data);
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.error(e);
                    CacheManager.releaseRecord(streamHandler);
                    setData(null);
                    if (isSuccess()) {
                        update(1, 10012);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(e);
                    CacheManager.releaseRecord(streamHandler);
                    setData(null);
                    if (isSuccess()) {
                        update(1, 10012);
                    }
                }
            } else {
                setData(null);
            }
        }
    }

    @Override
    public void onResponseStarted(FeedResponse response) {
        if (protocolListener != null)
            protocolListener.onResponseStarted(response);
    }

    @Override
    public void onResponseParsed(FeedResponse response) {
        // The parsed FeedResponse replaces the raw stream as the delivered data before the
        // listener is told.
        replaceData(response, false);
        if (protocolListener != null)
            protocolListener.onResponseParsed(response);
    }

    @Override
    public void onEntry(AtomEntry entry) {
        if (protocolListener != null)
            protocolListener.onEntry(entry);
    }

    @Override
    public void onErrorNode(ErrorNode error) {
        // An ErrorNode becomes the delivered data, and update runs with getStatus() only after
        // the listener has seen it.
        replaceData(error, false);
        if (protocolListener != null)
            protocolListener.onErrorNode(error);
        update(1, getStatus());
    }
}
