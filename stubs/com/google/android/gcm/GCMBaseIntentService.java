// Stand-in for the old Google Cloud Messaging client library (not served): dispatches GCM intents to the callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected void onDeletedMessages(Context context, int total) {
    }

    protected abstract void onError(Context context, String errorId);

    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (ACTION_REGISTRATION.equals(action)) {
            String regId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            String unregistered = intent.getStringExtra("unregistered");
            if (regId != null) {
                GCMRegistrar.setRegistrationId(context, regId);
                onRegistered(context, regId);
            } else if (unregistered != null) {
                String old = GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, old);
            } else if (error != null) {
                // Each registration error reaches onRecoverableError here, and its default true
                // drops the error without a retry, so onError runs only if a subclass returns
                // false; the GCM library routes only SERVICE_NOT_AVAILABLE there and retries it
                // with backoff.
                if (onRecoverableError(context, error)) {
                    return;
                }
                onError(context, error);
            }
        } else if (ACTION_MESSAGE.equals(action)) {
            String type = intent.getStringExtra("message_type");
            if ("deleted_messages".equals(type)) {
                String total = intent.getStringExtra("total_deleted");
                onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
            } else {
                onMessage(context, intent);
            }
        }
    }
}
