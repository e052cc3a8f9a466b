/*
 * Turns one StatisPointInfo into an encrypted POST body and sends it. The point's JSON from toJson
 * is encrypted with AES in ECB mode with PKCS5 padding, Base64-encoded without line breaks, and
 * written to the url through HttpURLConnection. All inputs are fixed in the constructor, so each
 * run sends one point. Every failure is caught and only logged through StatUtils.printLog, so run
 * never throws to whatever executes it.
 */
package com.netease.eventstatis.net;

import android.util.Base64;

import com.netease.eventstatis.StatisPointInfo;
import com.netease.eventstatis.util.StatUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Posts one point to the statistics platform, AES encrypted with the app's key and Base64 encoded,
 * with the X-User-Agent header. Without a url or key nothing is sent.
 */
public class PointUploadTask implements Runnable {

    private final String url;
    private final StatisPointInfo info;
    private final String aesKey;
    private final String xUserAgent;

    public PointUploadTask(String url, StatisPointInfo info, String aesKey, String xUserAgent) {
        this.url = url;
        this.info = info;
        this.aesKey = aesKey;
        this.xUserAgent = xUserAgent;
    }

    @Override
    public void run() {
        // A null info is skipped here too, before toJson would be called on it.
        if (url == null || aesKey == null || info == null) {
            StatUtils.printLog("PointUploadTask skipped: not registered");
            return;
        }
        HttpURLConnection conn = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's UTF-8 bytes are used directly as the AES key, so they must come to 16, 24
            // or 32 bytes; any other length makes init throw, and the catch below logs it.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey.getBytes("UTF-8"), "AES"));
            // The "time" field is read from the clock inside toJson, so it records when the task
            // runs rather than when the point was built.
            byte[] body = Base64.encode(cipher.doFinal(info.toJson().toString().getBytes("UTF-8")), Base64.NO_WRAP);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/plain");
            if (xUserAgent != null) {
                conn.setRequestProperty("X-User-Agent", xUserAgent);
            }
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // getResponseCode is what sends the request and waits for the reply; the code is only
            // logged and nothing is retried.
            StatUtils.printLog("PointUploadTask " + info.eventId + " -> " + conn.getResponseCode());
        } catch (Exception e) {
            StatUtils.printLog("PointUploadTask failed: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
