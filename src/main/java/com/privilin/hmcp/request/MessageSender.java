/*
 * Wraps an app command in an access message and sends it on the access socket. The sender's
 * listener is kept under the message id until handleAck reports the service's answer for that id.
 */
package com.privilin.hmcp.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.request.SocketClient.ConnectionType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Sends the app's messages to the cloud service over the access socket and tells each sender when
 * the service acknowledges its message (an access message with ack != 0 and the same mid).
 */
public class MessageSender {
    private final Context context;
    private final Map<String, OnSendMessageListener> pending = new HashMap<String, OnSendMessageListener>();

    public MessageSender(Context context) {
        this.context = context;
    }

    public void send(String command, String cloudId, String userId, MessageType type, OnSendMessageListener listener) {
        // A random UUID names the message, and the listener hears this same id whether the send
        // fails here or an ack arrives later.
        String mid = UUID.randomUUID().toString();
        SocketManager socketManager = ManagerFactory.getSocketManager(context);
        // While the access socket is closed, nothing is sent or stored, and the listener hears
        // false at once.
        if (!socketManager.isConnected(ConnectionType.TYPE_ACCESS)) {
            if (listener != null) {
                listener.result(false, mid);
            }
            return;
        }
        JSONObject json = new JSONObject();
        json.put("mid", mid);
        json.put("type", type.getCode());
        json.put("ack", 0);
        json.put("cid", cloudId);
        json.put("uid", userId);
        json.put("payload", command);
        // The listener is stored before the frame is queued, so its entry exists by the time the
        // frame leaves.
        if (listener != null) {
            pending.put(mid, listener);
        }
        socketManager.send(ConnectionType.TYPE_ACCESS, JSON.toJSONString(json));
    }

    public void handleAck(boolean success, Message ack) {
        // remove() makes each listener fire at most once; an ack whose mid is unknown or already
        // answered, or a null ack, is ignored.
        OnSendMessageListener listener = ack == null ? null : pending.remove(ack.mid);
        if (listener != null) {
            listener.result(success, ack.mid);
        }
    }
}
