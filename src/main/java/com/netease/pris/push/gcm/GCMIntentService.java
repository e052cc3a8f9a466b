/*
 * Receives GCM callbacks on a background service and forwards each one to the GcmManager
 * singleton, which passes it on to the registered GcmCallback. A new registration ID is first sent
 * to the push server through GcmServerUtilities, and only then dispatched. An unregistration is
 * reported to that server only if GCM marks the device as registered there. Incoming messages are
 * flattened into a JSON string built from their extras.
 */
package com.netease.pris.push.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.netease.pris.push.PushLog;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {
    public GCMIntentService() {
        super("");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        PushLog.error("GCMIntentService", "Device onRegistered: regId = " + registrationId);
        // Server registration runs synchronously with its retries, so listeners only see the ID
        // after the upload has finished or given up.
        GcmServerUtilities.register(context, registrationId);
        GcmManager.getInstance(context).dispatchRegistered(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        PushLog.error("GCMIntentService", "Device onUnregistered");
        try {
            // If GCM's stored flag says the server never got this device, the server call is
            // skipped. Any exception is swallowed so that dispatch still happens.
            if (GCMRegistrar.isRegisteredOnServer(context)) {
                GcmServerUtilities.unregister(context, registrationId);
            } else {
                PushLog.error("GCMIntentService", "Ignoring unregister callback");
            }
        } catch (Exception e) {}
        GcmManager.getInstance(context).dispatchUnregistered(context, registrationId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        PushLog.error("GCMIntentService", "Received message");
        Bundle bundle = intent.getExtras();
        // Without extras, nothing is dispatched.
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            Iterator<String> iter = keys.iterator();
            JSONObject json = new JSONObject();
            while(null!=iter&&iter.hasNext()){
                String key = iter.next();
                try {
                    // bundle.getString returns null for non-String values, and putting null into a
                    // JSONObject removes the key, so such extras drop out. For example, extras
                    // {msg="hi"} give {"msg":"hi"}.
                    json.put(key, bundle.getString(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String message = json.toString();
            PushLog.error("GCMIntentService", "push message:"+message);
            GcmManager.getInstance(context).dispatchMessage(context, message);
        }
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        // Deleted-message notices are only logged and never reach the callback.
        PushLog.error("GCMIntentService", "Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId) {
        PushLog.error("GCMIntentService", "Received error: " + errorId);
        GcmManager.getInstance(context).dispatchError(context, errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        GcmManager.getInstance(context).clearRegistering(context, errorId);
        // Returning false tells the GCM library not to retry, after the registering flag has been
        // cleared.
        return false;
    }

}
