/*
 * Turns one CrashInfo into a JSON report, writes it to the log folder through FileLogger, and
 * posts it with the net client from CrashHandler. The builder-style setters must be called before
 * the thread starts, because run reads them once. run stores the UTF-8 body in a volatile field
 * that send reads. With async set, run posts the report itself right after saving; otherwise send
 * has to be called separately once run has finished. A saved file is deleted only after a 2xx
 * response, so a report whose send fails stays on disk for ReportBuilder.
 */
package com.netease.nis.bugrpt.crash;

import android.content.Context;
import android.os.Build;

import com.netease.nis.bugrpt.CrashHandler;
import com.netease.nis.bugrpt.user.AbstractNetClient;
import com.netease.nis.bugrpt.user.UserStrategy;
import com.netease.nis.bugrpt.util.ConfigUtils;
import com.netease.nis.bugrpt.util.FileLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Map;

/**
 * Builds the JSON body of a report and saves it in the log folder (run), then posts it and drops
 * the saved copy once the server took it (send). Async workers send at the end of run.
 */
public class ReportWorker extends Thread {

    private final CrashInfo crashInfo;
    private boolean async;
    private UserStrategy userStrategy;
    private String logDir;
    private Context context;
    private JSONObject extraInfo;
    /**
     * Volatile so that send, which may run on another thread, sees the body written by run; it is
     * null until run has built it.
     */
    private volatile byte[] body;

    public ReportWorker(CrashInfo crashInfo) {
        this.crashInfo = crashInfo;
    }

    public ReportWorker setAsync(boolean async) {
        this.async = async;
        return this;
    }

    public ReportWorker setUserStrategy(UserStrategy userStrategy) {
        this.userStrategy = userStrategy;
        return this;
    }

    public ReportWorker setLogDir(String logDir) {
        this.logDir = logDir;
        return this;
    }

    public ReportWorker setContext(Context context) {
        this.context = context;
        return this;
    }

    public ReportWorker setExtraInfo(JSONObject extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    @Override
    public void run() {
        try {
            // If building or encoding throws, body stays null and nothing is saved; the catch
            // still lets run reach the async branch, where send then returns at once.
            body = buildReport().toString().getBytes("UTF-8");
            FileLogger.getInstance().save(logDir, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (async) {
            send();
        }
    }

    /**
     * Device fields always go in, while package, the user-strategy fields and extra go in only
     * when their source is set. Android's JSONObject.put removes a key whose value is null, so an
     * unset userId leaves no userId key in the report.
     */
    JSONObject buildReport() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", crashInfo.getType());
        json.put("tag", crashInfo.getTag());
        json.put("time", crashInfo.getTime());
        json.put("log", crashInfo.getLog());
        json.put("model", Build.MODEL);
        json.put("sdk", Build.VERSION.SDK_INT);
        if (context != null) {
            json.put("package", context.getPackageName());
        }
        if (userStrategy != null) {
            json.put("appId", userStrategy.getAppId());
            json.put("version", userStrategy.getVersionSuffix());
            json.put("userId", userStrategy.getUserId());
            json.put("userTag", userStrategy.getUserTag());
            json.put("scene", userStrategy.getScene());
            json.put("track", userStrategy.getTrackLog());
            JSONObject params = new JSONObject();
            // getUserDefinedParams hands back a copy made under its lock, so this loop can't
            // collide with params added on other threads.
            for (Map.Entry<String, String> e : userStrategy.getUserDefinedParams().entrySet()) {
                params.put(e.getKey(), e.getValue());
            }
            json.put("params", params);
        }
        if (extraInfo != null) {
            // Re-parsed from its text so the report holds its own copy rather than the caller's
            // object.
            json.put("extra", new JSONObject(extraInfo.toString()));
        }
        return json;
    }

    /**
     * Posts the report built by run; the saved copy is removed once the server accepted it.
     */
    public void send() {
        byte[] data = body;
        AbstractNetClient client = CrashHandler.getNetClient();
        if (data == null || client == null) {
            return;
        }
        try {
            int status = client.post(ConfigUtils.REPORT_URL, data, "application/json");
            // Any 2xx status counts as accepted; other statuses and any exception keep the saved
            // file.
            if (status >= 200 && status < 300) {
                File[] saved = FileLogger.getInstance().list(logDir);
                // The saved copy is found by length, because FileLogger names files
                // <millis>_<length>.rpt; a 512-byte body matches a file of 512 bytes whose name
                // ends in _512.rpt. Among several matches, the first in FileLogger's sorted order
                // is deleted.
                for (File f : saved) {
                    if (f.length() == data.length && f.getName().endsWith("_" + data.length + ".rpt")) {
                        f.delete();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // kept on disk; ReportBuilder retries at the next start
        }
    }
}
