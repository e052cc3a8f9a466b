/*
 * Runs blocking network sends on the looper it is given, taking work from EventHandler messages
 * and posting results back to that handler. Message 0 carries a Pair of payload text and server
 * URL; the text is gzip-compressed, AES-encrypted and POSTed, then message 6 or 7 goes back.
 * Message 1 carries activation text that is encrypted, Base64-encoded and sent as a GET parameter,
 * and message 9 follows only on success. Helpers report failure as null or false, and
 * handleMessage catches anything thrown.
 */
package com.netease.mobidroid;

import com.netease.pris.image.PrisDeviceInfo;
import android.util.Pair;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UploadHandler extends Handler {

    private static String TAG = UploadHandler.class.getSimpleName();

    /**
     * Receives the result messages and supplies the app key whose hash goes into the upload
     * header.
     */
    private EventHandler owner;

    /**
     * The looper decides which thread runs the HTTP calls, so it should not be the main looper, or
     * the UI thread would block.
     */
    public UploadHandler(EventHandler eventhandler, Looper looper) {
        super(looper);
        owner = eventhandler;
    }

    /**
     * Encrypts in ECB mode with PKCS7 padding, using the key string's default-charset bytes as the
     * AES key. Any exception, such as a key length AES rejects, becomes a null return.
     */
    private static byte[] encryptAes(byte[] data, String pinCode) {
        byte[] encrypted = null;
        try {
            SecretKeySpec keySpec = new SecretKeySpec(pinCode.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(1, keySpec);
            encrypted = cipher.doFinal(data);
        } catch (Exception e) {
        }
        return encrypted;
    }

    /**
     * Returns true only when the server answers HTTP 200 and its JSON body has a code of 200. Each
     * earlier check logs and returns false without contacting the server.
     */
    private boolean upload(String data, String serverUrl) {
        boolean ret = false;

        Logger.debug(TAG, "Begin to send data to " + serverUrl);

        if (serverUrl == null) {
            Logger.debug(TAG, "No server url is specified, abort");

            return ret;
        }

        // A null payload throws here, and handleMessage catches it, so the owner gets no result
        // message.
        if (data.length() == 0) {
            Logger.debug(TAG, "Data is about to upload is empty, abort");

            return ret;
        }

        // The payload is compressed first and the compressed bytes are then encrypted, so the
        // receiver must decrypt before it can gunzip.
        byte[] compressedData = gzipCompress(data);
        if (compressedData == null) {
            Logger.debug(TAG, "Failed to compress data, abort");

            return ret;
        }

        byte[] encryptionRet = encryptAes(compressedData, "");
        if (encryptionRet == null) {
            Logger.debug(TAG, "Failed to encrypt data, abort");

            return ret;
        }

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(serverUrl);

        // Whole seconds since the epoch, e.g. 1700000000123 ms is sent as 1700000000.
        httpPost.addHeader("x-upload-time", Long.toString(System.currentTimeMillis() / 1000L));
        httpPost.addHeader("Content-Type", "application/x-gzip");
        httpPost.addHeader("Content-Encoding", "gzip");
        httpPost.addHeader("", String.valueOf(PrisDeviceInfo.getSdkVersion()));
        httpPost.addHeader("Hashed-APPKEY", PrisDeviceInfo.sha1(owner.getAppKey()));

        ByteArrayEntity entity = new ByteArrayEntity(encryptionRet);
        httpPost.setEntity(entity);
        try {
            HttpResponse response = httpClient.execute(httpPost);
            int httpCode = response.getStatusLine().getStatusCode();
            if (httpCode == 200) {
                String replyContent = EntityUtils.toString(response.getEntity());
                // optInt gives 0 for a missing or non-numeric code, which counts as failure. A
                // body that is not JSON throws and is caught below.
                JSONObject ro = new JSONObject(replyContent);
                int replyCode = ro.optInt("code");

                Logger.debug(TAG, "Finish uploading: " + replyCode);

                if (replyCode == 200) {
                    ret = true;
                }
            } else {
                Logger.debug(TAG, "Failed to upload, resonse code: " + Integer.toString(httpCode));
            }
        } catch (Exception e) {
            Logger.debug(TAG, "Error occured during data sending, abort reason: " + e.getMessage());
        }

        return ret;
    }

    /**
     * gzip压缩
     */
    private static byte[] gzipCompress(String str) {
        // Returns null on any encoding or I/O error. finish() must run before toByteArray so the
        // gzip trailer is included in the result.
        byte[] ret = null;
        GZIPOutputStream gzip = null;

        try {
            byte[] data = str.getBytes("UTF-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
            gzip = new GZIPOutputStream(out);
            gzip.write(data);
            gzip.finish();

            ret = out.toByteArray();
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        } finally {
            // close() runs even after a failure, and its errors are ignored because the result is
            // already captured or is null.
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (Exception ce) {
                }
            }
        }

        return ret;
    }

    /**
     * Returns true only on an HTTP 200 reply; the response body is never read.
     */
    private static boolean sendActivation(String dataString) {
        boolean ret = true;

        String serverPath;
        try {
            byte[] data = encryptAes(dataString.getBytes("UTF-8"), "");
            serverPath = Base64StringEncoder.encode(data);
            // Slashes and plus signs are deleted, not replaced, so the text can sit in the query;
            // e.g. "a+b/c=" becomes "abc=".
            serverPath = serverPath.replaceAll("/", "");
            serverPath = serverPath.replaceAll("\\+", "");
        } catch (Exception e) {
            Logger.debug(TAG, "Error occured during activation message encrpytion, abort reason: " + e.getMessage());
            return false;
        }

        String serverUrl = String.format("%s/?action=activate&%s=%s", "http://collector.example/receiver", "data", serverPath);

        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(serverUrl);
        try {
            HttpResponse response = client.execute(get);
            int responseCode = response.getStatusLine().getStatusCode();

            if (responseCode == 200) {
                Logger.debug(TAG, "Finish sending activation message");
            } else {
                Logger.debug(TAG,
                                "Failed to send activation message, resonse code: " + Integer.toString(responseCode));
                ret = false;
            }
        } catch (Exception e) {
            Logger.debug(TAG, "Error occured during activation message sending, abort reason: " + e.getMessage());
            ret = false;
        }

        return ret;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        try {
            // Results are posted to the owner's queue, so they are handled on the owner's thread,
            // not this one.
            switch (message.what) {
                case 0: {
                    Pair entry = (Pair)message.obj;
                    String data = (String)entry.first;
                    String serverUrl = (String)entry.second;

                    if (upload(data, serverUrl)) {
                        owner.sendMessage(owner.obtainMessage(6));
                    } else {
                        owner.sendMessage(owner.obtainMessage(7));
                    }
                }
                    break;
                case 1: {
                    // Only success is reported; a failed activation sends nothing back.
                    boolean isSucceed = sendActivation((String)message.obj);

                    if (isSucceed) {
                        owner.sendMessage(owner.obtainMessage(9));
                    }
                }
                    break;
                default:
                    Logger.debug(EventHandler.class.getName(), "Can't handle this message");
                    break;
            }
        } catch (Throwable t) {
            Logger.debug(TAG, "Exception occurs, name: " + t.toString() + " reason: " + t.getLocalizedMessage());
        }
    }

}
