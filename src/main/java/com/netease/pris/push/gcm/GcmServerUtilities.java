/*
 * Reports a GCM registration ID to the push server over HTTP GET and withdraws it again. Private
 * shared preferences cache the last ID and the last request URL that succeeded. register skips the
 * network when the same ID comes with an identical URL. It withdraws a replaced ID first and
 * retries failed requests with doubling delays. A successful call also sets GCM's
 * registered-on-server flag, which GcmManager and GCMIntentService read.
 */
package com.netease.pris.push.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gcm.GCMRegistrar;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.PrefsCompat;
import com.netease.pris.push.PushLog;
import com.netease.pris.push.PushSettings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public final class GcmServerUtilities {

    // number of tries to send the registrationID to the server
    private static final int MAX_ATTEMPTS = 5;
    /**
     * Base wait before the first retry; a random 0–999 ms is added on top.
     */
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random RANDOM = new Random();

    /**
     * Register device on the push server, retrying in case of errors.
     */
    public static boolean register(final Context context,
                                   final String registrationId) {
        // register on our server
        PushLog.error("GCM", "registering device (regId = "
                + registrationId + ")");
        // Stays false on every failure path. Only a successful request or a cache hit returns
        // true.
        boolean result = false;

        // Nothing is sent for an empty ID or while the push service is not running.
        if(DensityUtil.isEmpty(registrationId)||!PushSettings.isServiceRunning()){

            return result;
        }
        // The full request URL doubles as the cache key. Any change in a setting such as OS
        // version or device ID therefore forces a new upload.
        StringBuilder params = new StringBuilder(GcmUrls.baseUrl);
        params.append("/pns/service/register?");
        params.append("uid=").append(registrationId);
        params.append("&productId=").append(PushSettings.getProtocolVersion());
        params.append("&version=").append(PushSettings.getClientId());
        params.append("").append(PushSettings.getPlatform());
        if(!PushSettings.isDefaultUrs()){
            params.append("").append(PushSettings.getUrs());
        }
        params.append("&osVersion=").append(PushSettings.getOsVersion());
        params.append("&protocol=").append("");

        params.append("&screenPix=").append(PushSettings.getReservedField());
        params.append("&language=").append(PushSettings.getReservedValue());
        params.append("&deviceId=").append(PushSettings.getDeviceId());
        params.append("&platform=").append(PushSettings.getDeviceType());
        params.append("&thirdparty=").append(PushSettings.getNetworkInfo());
        params.append("&newDeviceId=").append(PushSettings.getCachedIdentity());
        params.append("&feature=").append(PushSettings.getFeatureList());
        params.append("&accountType=").append(PushSettings.getLoginType());
        params.append("&channel=").append("gcm");
        String param_str = params.toString();

        String oldParams = loadRegisterParams(context);
        String oldRegId = loadRegId(context);
        // A changed ID invalidates the cache: the old ID is withdrawn from the server and the new
        // one is saved before any request.
        if(!oldRegId.equals(registrationId)){
            // we should unregister it firstly
            if(!DensityUtil.isEmpty(oldRegId)){
                unregister(context, oldRegId);
            }
            oldParams = "";
            storeRegId(context,registrationId);
        }
        // The same ID with an identical URL means the server already holds this registration.
        if(oldParams.equalsIgnoreCase(param_str)){
            return true;
        }
        // Clearing the cached URL before trying means a failed or interrupted attempt is never
        // later taken for a success.
        storeRegisterParams(context,"");

        // Backoff starts at 2000–2999 ms and doubles after each failure. With 2500, the waits are
        // 2500, 5000, 10000 and 20000 ms between the five attempts, with no wait after the last.
        long backoff = BACKOFF_MILLI_SECONDS + RANDOM.nextInt(1000);

        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            PushLog.error("GCM", "Attempt #" + i + " to register");
            try {
                postRequest(param_str);
                // Only an HTTP 200 reaches this point, so the URL is cached as proof of success.
                GCMRegistrar.setRegisteredOnServer(context, true);
                storeRegisterParams(context, param_str);
                return true;
            } catch (Exception e) {
                // Retry on any error.
                PushLog.error("GCM", "Failed to register on attempt " + i);

                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    PushLog.error("GCM", "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // Interrupted - stop retrying.
                    PushLog.error("GCM", "Thread interrupted: abort remaining retries!");
                    // Restores the interrupt status so that code further up the stack can still
                    // see it.
                    Thread.currentThread().interrupt();
                    return result;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }

        return result;
    }

    /**
     * Unregister this account/device pair within the server.
     */
    static void unregister(final Context context, final String registrationId) {
        PushLog.error("GCM", "unregistering device (regId = "
                + registrationId + ")");
        if(DensityUtil.isEmpty(registrationId)){
            return;
        }
        // Clearing the cached URL first means the next register always sends again, even if this
        // request fails.
        storeRegisterParams(context,"");
        String url = String.format(GcmUrls.unregisterUrl, registrationId,
                PushSettings.getProtocolVersion(), PushSettings.getClientId());
        try {
            postRequest(url);
            // The flag is cleared only on success. Network errors are dropped and leave it set.
            GCMRegistrar.setRegisteredOnServer(context, false);
        } catch (Exception e) {

        }
    }

    /**
     * Issues a GET with 30-second connect and read timeouts and throws IOException for any status
     * other than 200. A malformed URL becomes an IllegalArgumentException, which register's retry
     * loop also catches.
     */
    private static void postRequest(String urlstr) throws IOException{
        // Create URL
        URL url = null;
        try {
            url = new URL(urlstr);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + urlstr);
        }

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);

            int status = conn.getResponseCode();

            if (status != HttpURLConnection.HTTP_OK) {
                String errInfo = "Post failed with error code " + status;
                throw new IOException(errInfo);
            }
        } finally {
            if (conn != null) {
                // The connection is released whether the status check passes or throws.
                conn.disconnect();
            }
        }
    }

    /**
     * Both cached values share this preferences file. Missing keys read as empty strings, which
     * register treats as nothing cached.
     */
    final private static String PREF_NAME = "com.netease.push.gcm.ServerUtilities";
    private static void storeRegisterParams(Context context, String params) {
        final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("register_params", params);
        PrefsCompat.saveEditor(editor);
    }

    private static String loadRegisterParams(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString("register_params", "");
    }

    private static void storeRegId(Context context, String regId) {
        final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("register_reg_id", regId);
        PrefsCompat.saveEditor(editor);
    }

    private static String loadRegId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString("register_reg_id", "");
    }
}
