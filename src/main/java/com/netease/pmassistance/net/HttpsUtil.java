/*
 * Posts the request's package name, signature, tag, payload and token as one JSON object to the
 * whitelist service and turns the reply into PackageWhitelist entries. A non-200 status returns
 * null rather than an empty list, so callers must tell the two apart. Network and JSON errors are
 * thrown to the caller. Each entry gets its name and a list of signature strings, which is empty
 * when the entry has no signatures array.
 */
package com.netease.pmassistance.net;

import android.content.Context;

import com.netease.pmassistance.core.PackageWhitelist;
import com.netease.pmassistance.core.PmaRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server which partner packages (and which of their signatures) to wake.
 */
public final class HttpsUtil {

    /** Whitelist service (placeholder host; the real one is not known). */
    static final String WHITELIST_URL = "https://pma.example/whitelist";

    /**
     * Posts the request as JSON and reads [{"name": package, "signatures": [...]}, ...].
     */
    public static List<PackageWhitelist> fetch(Context context, PmaRequest request) throws Exception {
        JSONObject body = new JSONObject();
        body.put("packageName", request.getPackageName());
        body.put("signature", request.getSignature());
        body.put("tag", request.getTag());
        body.put("payload", request.getPayload());
        body.put("token", request.getToken());
        // The connection is released in finally on every path, including the early null return.
        HttpURLConnection conn = (HttpURLConnection) new URL(WHITELIST_URL).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Checked before getInputStream, which throws for error statuses instead of returning
            // a stream.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at end of stream; a blocking read into this non-empty buffer does
            // not return 0, so the loop ends only at the end.
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            in.close();
            JSONArray array = new JSONArray(bos.toString("UTF-8"));
            List<PackageWhitelist> list = new ArrayList<PackageWhitelist>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                JSONArray sigs = item.optJSONArray("signatures");
                List<String> items = new ArrayList<String>();
                if (sigs != null) {
                    for (int j = 0; j < sigs.length(); j++) {
                        items.add(sigs.getString(j));
                    }
                }
                // getString throws when name is missing, which fails the whole fetch rather than
                // skipping that entry.
                list.add(new PackageWhitelist(item.getString("name"), items));
            }
            return list;
        } finally {
            conn.disconnect();
        }
    }
}
