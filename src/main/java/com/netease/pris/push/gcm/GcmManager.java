/*
 * Holds one process-wide GCM controller that starts and stops registration and relays
 * GCMIntentService events to a single GcmCallback. setCallback must be called before startGcm;
 * otherwise the null check throws and the silent catch ends the start. A registering flag is set
 * when a GCM registration request goes out. It is cleared by the registered, unregistered and
 * error dispatches and by clearRegistering, but not by messages.
 */
package com.netease.pris.push.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.push.PushLog;

public class GcmManager {

    private static GcmManager sInstance;
    private GcmCallback callback;

    private Context context;
    /**
     * True while a GCM registration request is outstanding.
     */
    private Boolean registering = false;

    private GcmManager(Context context) {
        this.context = context;
    }

    /**
     * The Context from the first call is kept for the singleton's lifetime, and later arguments
     * are ignored. Every GCM call below uses this stored context, never its own parameter.
     */
    public static synchronized GcmManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GcmManager(context);
        }
        return sInstance;
    }

    private void checkNotNull(Object obj, String msg) {
        if (obj == null) {
            throw new NullPointerException("null Exception:" + msg);
        }
    }

    public void setCallback(GcmCallback callback) {
        this.callback = callback;
    }

    /**
     * An empty stored registration ID starts a fresh GCM registration. An existing ID that the
     * push server has not confirmed is only re-sent to that server. Any failure, including the
     * device and manifest checks, is dropped without logging.
     */
    public void startGcm(Context context) {
        PushLog.error("GCMService", "---startGCM---");
        try {
            checkNotNull("", "SENDER_ID");
            checkNotNull(callback, "result callback");
            GCMRegistrar.checkDevice(this.context);
            GCMRegistrar.checkManifest(this.context);

            String regId = GCMRegistrar.getRegistrationId(this.context);

            // Check if regid already presents
            if (regId.equals("")) {
                // Registration is not present, register now with GCM
                synchronized (registering) {
                    registering = true;
                }
                GCMRegistrar.register(this.context, new String[]{});
            } else if (!GCMRegistrar.isRegisteredOnServer(this.context)) {
                // Registered with GCM but not yet on our server: register there again.
                GcmServerUtilities.register(this.context, regId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The server is told first, while the registration ID can still be read, and then GCM is asked
     * to unregister. An exception from the GCM calls is printed and skips the remaining steps.
     */
    public void stopGcm(Context context) {
        PushLog.error("GCMService", "---stopGCM---");
        try {
            String regId = GCMRegistrar.getRegistrationId(this.context);
            if (!DensityUtil.isEmpty(regId)) {
                GcmServerUtilities.unregister(this.context, regId);
            }

            GCMRegistrar.unregister(this.context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Messages go only to the callback and leave the registering flag unchanged.
     */
    void dispatchMessage(Context context, String message) {
        if (callback != null) {
            callback.onMessage(context, message);
        }

    }

    /**
     * Handles recoverable errors: it clears the flag without notifying the callback.
     */
    void clearRegistering(Context context, String errorId) {
        synchronized (registering) {
            registering = false;
        }
    }

    /**
     * Each of these dispatches forwards to the callback if one is set, then clears the registering
     * flag.
     */
    void dispatchError(Context context, String errorId) {
        if (callback != null) {
            callback.onError(context, errorId);
        }

        synchronized (registering) {
            registering = false;
        }
    }

    void dispatchRegistered(Context context, String registrationId) {
        if (callback != null) {
            callback.onRegistered(context, registrationId);
        }

        synchronized (registering) {
            registering = false;
        }
    }

    void dispatchUnregistered(Context context, String registrationId) {
        if (callback != null) {
            callback.onUnregistered(context, registrationId);
        }

        synchronized (registering) {
            registering = false;
        }
    }
}
