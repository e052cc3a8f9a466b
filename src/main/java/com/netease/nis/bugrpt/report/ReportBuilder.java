/*
 * Uploads reports that FileLogger saved in the crashlog folder on earlier runs, in the name-sorted
 * order FileLogger.list returns. It returns without doing anything when CrashHandler has no net
 * client or no network is connected. Each file is read whole and posted as JSON; a 2xx reply
 * deletes it. The first non-2xx status or I/O error ends the pass, so the remaining files wait for
 * a later run.
 */
package com.netease.nis.bugrpt.report;

import android.content.Context;

import com.netease.nis.bugrpt.CrashHandler;
import com.netease.nis.bugrpt.user.AbstractNetClient;
import com.netease.nis.bugrpt.user.UserStrategy;
import com.netease.nis.bugrpt.util.ConfigUtils;
import com.netease.nis.bugrpt.util.FileLogger;
import com.netease.nis.bugrpt.util.StringUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Sends the reports saved by earlier runs, oldest first, deleting each one the server accepts.
 */
public class ReportBuilder implements Runnable {

    private final Context context;
    private JSONObject extraInfo;
    private UserStrategy userStrategy;

    public ReportBuilder(Context context) {
        this.context = context;
    }

    public ReportBuilder setExtraInfo(JSONObject extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    public ReportBuilder setUserStrategy(UserStrategy userStrategy) {
        this.userStrategy = userStrategy;
        return this;
    }

    @Override
    public void run() {
        AbstractNetClient client = CrashHandler.getNetClient();
        if (client == null || !StringUtils.isNetworkAvailable(context)) {
            return;
        }
        String dir = new ReportHelper(context).getLogDir().getAbsolutePath();
        for (File f : FileLogger.getInstance().list(dir)) {
            try {
                byte[] body = read(f);
                int status = client.post(ConfigUtils.REPORT_URL, body, "application/json");
                // Stopping instead of skipping keeps the oldest-first order for the next attempt.
                if (status < 200 || status >= 300) {
                    break;
                }
                f.delete();
            } catch (IOException e) {
                break;
            }
        }
    }

    /**
     * Sizes the array from the file length; if the stream ends early, the rest of the array stays
     * zero.
     */
    private static byte[] read(File f) throws IOException {
        byte[] data = new byte[(int) f.length()];
        FileInputStream in = new FileInputStream(f);
        try {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } finally {
            in.close();
        }
        return data;
    }
}
