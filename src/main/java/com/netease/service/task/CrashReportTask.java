/*
 * Sends a crash report as a feedback form request, but only when the "control" flag in the private
 * "crash_report" preferences is on. With a Throwable, the stack trace plus manufacturer id becomes
 * the report and is saved under "report" before sending. Without one, the saved report from an
 * earlier run is sent instead. The background callback removes the saved report.
 */
package com.netease.service.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.task.CallbackTask;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.pris.image.DensityUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashReportTask extends CallbackTask {

    private static SharedPreferences prefs() {
        return ShareTextHelper.getContext().getSharedPreferences("crash_report", Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously. The flag defaults to false, so nothing is reported until it is
     * enabled.
     */
    public static void setReportEnabled(boolean enable) {
        prefs().edit().putBoolean("control", enable).commit();
    }

    public static boolean isReportEnabled() {
        return prefs().getBoolean("control", false);
    }

    Throwable error;

    protected CrashReportTask(Throwable error) {
        super(2200);
        this.error = error;
    }

    @Override
    protected void onMessage(int platform, Object o) {

    }

    @Override
    protected void onBackgroundMessage(int platform, Object data) {
        // Dropping the saved report keeps a later run with a null error from sending it again.
        prefs().edit().remove("report").commit();
    }

    @Override
    public void execute() {
        if (!isReportEnabled()) {
            finish();
            return;
        }

        String sdkVersion = "android " + DensityUtil.getVersionName(ShareTextHelper.getContext()) + " Crash_R1";
        // The user name and login type code are joined with "-".
        String subject = ServiceFacade.getInstance().getUserName() + "-" + ServiceFacade.getInstance().getLoginTypeCode();
        String content;
        if (error != null) {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            error.printStackTrace(printWriter);
            content = writer.toString() + "\r\n" + "ManuID: " +  DensityUtil.getManufacturerId(ShareTextHelper.getContext());
            // The report is persisted before delivery, so a later null-error run can resend it if
            // this one never completes.
            prefs().edit().putString("report", content).commit();
        } else {
            // a report saved by an earlier crash is sent again
            content = prefs().getString("report", null);
        }

        // A missing or empty report ends the task without any request.
        if (!TextUtils.isEmpty(content)) {
            BaseRequest request = ProtocolRequestFactory.createFeedbackFormRequest(41002L, 31001L, subject, sdkVersion, content, null);
            deliver(request);
        } else {
            finish();
        }
    }
}
