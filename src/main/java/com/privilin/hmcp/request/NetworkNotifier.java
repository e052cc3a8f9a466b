/*
 * Turns each step of a play session into a small JSON scene message for the player listener and
 * passes network changes through unchanged. Each notify method supplies a fixed sceneId to
 * scene(), which builds the JSON text. Every method does nothing when the listener is null.
 */
package com.privilin.hmcp.request;

import android.content.Context;

import com.privilin.hmcp.enums.NetWorkState;
import com.privilin.hmcp.listeners.HmcpPlayerListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the player listener of the steps of a session ({"sceneId": ...}) and of the network.
 */
public class NetworkNotifier {

    public static void notifyNetworkState(HmcpPlayerListener listener, NetWorkState state) {
        // A null listener is skipped here, as it is in scene().
        if (listener != null) {
            listener.onNetworkChanged(state);
        }
    }

    public static void notifyTestStarted(Context context, HmcpPlayerListener listener) {
        scene(listener, "speedTest", null, null);
    }

    /**
     * The speed is added under the key "speed"; for example, 2.5 gives
     * {"sceneId":"speedResult","speed":2.5}.
     */
    public static void notifySpeedResult(Context context, HmcpPlayerListener listener, float speed) {
        scene(listener, "speedResult", "speed", speed);
    }

    public static void notifyRequestingService(Context context, HmcpPlayerListener listener) {
        scene(listener, "requestService", null, null);
    }

    public static void notifyRequestServiceFailed(Context context, HmcpPlayerListener listener) {
        scene(listener, "requestServiceFailed", null, null);
    }

    public static void notifyQueueing(Context context, HmcpPlayerListener listener) {
        scene(listener, "queue", null, null);
    }

    public static void notifyWaitingStarted(Context context, HmcpPlayerListener listener) {
        scene(listener, "waiting", null, null);
    }

    public static void notifyDialogShown(Context context, HmcpPlayerListener listener) {
        scene(listener, "introShown", null, null);
    }

    public static void notifyDialogClosed(Context context, HmcpPlayerListener listener) {
        scene(listener, "introClosed", null, null);
    }

    public static void notifyFirstFrame(Context context, HmcpPlayerListener listener) {
        scene(listener, "firstFrame", null, null);
    }

    /**
     * The key and value are optional. With a null key the JSON holds only sceneId, as in
     * {"sceneId":"queue"}.
     */
    private static void scene(HmcpPlayerListener listener, String sceneId, String key, Object value) {
        if (listener == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("sceneId", sceneId);
            if (key != null) {
                json.put(key, value);
            }
        } catch (JSONException e) {
            // keys are never null
        }
        // The listener gets the JSON as text from toString(), not the JSONObject itself.
        listener.onSceneChanged(json.toString());
    }
}
