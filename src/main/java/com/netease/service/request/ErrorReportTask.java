/*
 * Reports a failed HTTP access as an atom XML document posted to /reportError.atom. Nothing is
 * sent when href is null or the device is offline, and two static timestamps, shared by every
 * instance in the process, throttle host reports and plain reports separately. Host reports also
 * run a traceroute to the URL's host and log its output as an event before sending. finish is
 * called on every path, whether or not a request went out.
 */
package com.netease.service.request;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.CallbackTask;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.stat.ActionTracker;
import com.netease.util.TracerouteRunner;
import com.netease.xml.AtomElement;
import com.netease.xml.XmlWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.entity.ByteArrayEntity;

public class ErrorReportTask extends CallbackTask {

    /**
     * Time in milliseconds of the last sent report of each kind; -1 lets the first report through,
     * since now minus -1 is far past the window.
     */
    private static long lastReportTime = -1;
    private static long lastHostReportTime = -1;

    String href;
    String source;
    String type;
    boolean hostReport;

    public ErrorReportTask(String href, String type, String source, boolean hostReport) {
        super(0);

        this.href = href;
        this.source = source;
        this.type = type;
        this.hostReport = hostReport;
    }

    @Override
    protected void onMessage(int arg0, Object arg1) {

    }

    @Override
    protected void onBackgroundMessage(int arg0, Object arg1) {

    }

    @Override
    public void execute() {
        // A null href ends the task at once without building anything.
        if (this.href == null) {
            finish();
        } else {
            if (DeviceUtils.isConnected(ShareTextHelper.getContext())) {
                long now = System.currentTimeMillis();
                PrisRequest request = new PrisRequest("/reportError.atom", HttpMethod.POST);

                AtomElement root = new AtomElement("errors");
                // The document is an errors root with one http child whose text is the source and
                // whose attributes carry href and, when non-empty, type.
                AtomElement http = root.addChild("http", source);
                http.setAttribute("href", this.href);

                if (!TextUtils.isEmpty(this.type)) {
                    http.setAttribute("type", this.type);
                }

                // at most one report of each kind every four minutes
                boolean send = false;
                if (hostReport) {
                    // The window is 4 * 60 * 1000 = 240000 ms; the timestamp is updated as soon as
                    // the check passes, before the traceroute runs.
                    if (now - lastHostReportTime > 4 * 60 * 1000l) {
                        lastHostReportTime = now;
                        Uri uri = Uri.parse(href);
                        String trace = TracerouteRunner.traceRoute(ShareTextHelper.getContext(), uri.getHost());
                        if (!TextUtils.isEmpty(trace)) {
                            ActionTracker.logEvent(4180, trace, href);
                        }

                        send = true;
                    }
                } else {
                    if (now - lastReportTime > 4 * 60 * 1000l) {
                        lastReportTime = now;
                        send = true;
                    }
                }

                if (send) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();

                    try {
                        XmlWriter writer = new XmlWriter(out);
                        writer.writeElement(root);
                        writer.flush();

                        // An IOException while writing is ignored, and whatever bytes reached out
                        // are still sent.
                        out.close();
                    } catch (IOException ex) {
                    }

                    request.setEntity(new ByteArrayEntity(out.toByteArray()));
                    sendRequest(request);
                }

            }

            finish();
        }
    }

}
