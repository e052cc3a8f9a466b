package com.netease.service.task;

import android.content.Context;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.CallbackTask;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.DeviceInfo2;
import com.netease.pris.image.DeviceUtils;
import com.netease.xml.AtomElement;
import com.netease.xml.XmlWriter;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import org.apache.http.entity.ByteArrayEntity;

public class LoginReportTask extends CallbackTask {

    /**
     * Daily tracking limits the report to once per day and records the login time after each
     * response.
     */
    boolean trackDaily = false;
    boolean forceReport = false;

    /**
     * Static, so the last report time is shared by all instances. Zero means no report has been
     * recorded yet in this process.
     */
    private static long lastLoginTime = 0;

    public LoginReportTask(boolean _trackDaily, boolean _force) {
        super(0);
        trackDaily = _trackDaily;
        forceReport = _force;
    }

    @SuppressWarnings("FindBugsSwitchMissingDefault") @Override protected void onMessage(int what, Object message) {
    }

    /**
     * The time is stored only after a response arrives, so an unanswered request does not suppress
     * the next report.
     */
    @Override protected void onBackgroundMessage(int what, Object message) {
        if (trackDaily)
        {
            lastLoginTime = System.currentTimeMillis();
        }
    }

    @Override public void execute() {
        boolean report = true;
        if (trackDaily)
        {
            // The day is checked only when a previous report exists and no forced report was asked
            // for. Otherwise report stays true.
            if (lastLoginTime != 0 && !forceReport)
            {
                Calendar calendar = Calendar.getInstance();
                int today = calendar.get(Calendar.DAY_OF_MONTH);
                calendar.setTimeInMillis(lastLoginTime);
                // The report is skipped when the stored time has the same day-of-month value as
                // now.
                report = today != calendar.get(Calendar.DAY_OF_MONTH);
            }
        }
        Context context = ShareTextHelper.getContext();
        String url = PrisConfig.getStatisticsReportUrl();
        // Without a context or a report URL nothing is sent, and finish() ends the task.
        if (report && context != null && url != null)
        {
            BaseRequest request = new PrisRequest(url, HttpMethod.POST);
            request.addQueryParam("method", "login");

            String deviceId = DeviceUtils.getDeviceIdOrMac(context);
            String wifiMacAddress = DeviceUtils.getWifiMacLowerCase(context);
            String mid = DensityUtil.getMid(context);

            // Missing identifiers are replaced by empty strings so that every XML attribute gets a
            // non-null value.
            if (deviceId == null)
            {
                deviceId = "";
            }
            if (mid == null)
            {
                mid = "";
            }
            if (wifiMacAddress == null)
            {
                wifiMacAddress = "";
            }
            wifiMacAddress = AuthEncoder.encode(wifiMacAddress);
            AtomElement root = new AtomElement("reports");
            root.setAttribute("account", ServiceFacade.getInstance().getUserName());
            root.setAttribute("id", deviceId);
            root.setAttribute("newId", wifiMacAddress);
            root.setAttribute("os", "Android");
            root.setAttribute("os_version", DeviceInfo2.getOsVersion());
            root.setAttribute("ver", DeviceInfo2.getAppVersion(context));

            AtomElement loginNode = root.addChild("login");
            loginNode.setAttribute("sdk", String.valueOf(DeviceInfo2.getSdkInt()));
            loginNode.setAttribute("mid", mid);
            loginNode.setAttribute("model", DeviceUtils.getDeviceModel());
            // The flag tells the server whether this report came from daily tracking ("1") or not
            // ("0").
            loginNode.setAttribute("flag", trackDaily ? "1" : "0");

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            XmlWriter xmlWriter = new XmlWriter(bos);
            xmlWriter.write(root);

            xmlWriter.flush();
            request.setEntity(new ByteArrayEntity(bos.toByteArray()));
            deliver(request);
        } else
        {
            finish();
        }
    }
}
