/*
 * Handles three kinds of work chosen by task id. Id 0 posts a login report, written as an XML
 * reports document, to the statistics URL. With trackDaily set, the report is skipped when the
 * last reply came on the same day of the month, unless forceReport is true; each reply then stamps
 * the static lastLoginTime shared by all instances. Id 1624 asks for update information and turns
 * the parsed UpdateDesc into a bundle. Id 1006 downloads the apk located by such a bundle with
 * this task as response handler, so onTransferSummary and onTransfer drive the progress, and then
 * onApkDownloaded verifies the file.
 */
package com.netease.service.task;

import android.content.Context;
import android.os.Bundle;

import com.netease.b.subscribe.NotificationHelper;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.CallbackTask;
import com.netease.cache.CacheEntry;
import com.netease.net.cache.CacheManager;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.pris.image.DeviceUtils;
import com.netease.streamstats.ByteCountListener;
import com.netease.xml.AtomElement;
import com.netease.update.UpdateConfig;
import com.netease.update.UpdateDesc;
import com.netease.xml.XmlWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;

import org.apache.http.entity.ByteArrayEntity;

public class LoginReportTask extends CallbackTask implements ByteCountListener {

    /**
     * With trackDaily, execute checks lastLoginTime against today and sends the report's flag as
     * 1.
     */
    boolean trackDaily = false;
    /**
     * Sends the daily report even when one was already made on this day of the month.
     */
    boolean forceReport = false;

    /**
     * Static, so the daily check spans every task in the process; 0 means no tracked reply has
     * come yet.
     */
    private static long lastLoginTime = 0;

    /** Plugin name (or package key) and version of an update check (1624) or download (1006). */
    String updateName;
    int updateVersion;
    /**
     * Bundle from a 1624 result; execute reads its location, and onApkDownloaded also reads its
     * name and md5.
     */
    Bundle updateInfo;
    /**
     * True shows request progress; false runs the download as a background request.
     */
    boolean forUpdate;
    /** Bytes of the apk download so far and in all, and the last percent shown. */
    long downloaded;
    long total;
    /**
     * Starts at -1 so that the first computed percent, even 0, is always shown.
     */
    int percent = -1;

    /**
     * Id 0, the login report.
     */
    public LoginReportTask(boolean _trackDaily, boolean _force) {
        super(0);
        trackDaily = _trackDaily;
        forceReport = _force;
    }

    /**
     * Used by the factories, which set the fields for ids 1624 and 1006.
     */
    LoginReportTask(int taskId) {
        super(taskId);
    }

    /**
     * Asks the update server about a plugin (null: the app itself) and reports the update bundle
     * (UpdateConfig.buildBundle) as 1624.
     */
    public static LoginReportTask create(String plugin, int pluginVersion) {
        LoginReportTask task = new LoginReportTask(1624);
        task.updateName = plugin;
        task.updateVersion = pluginVersion;
        return task;
    }

    /**
     * Downloads the apk that an update bundle locates to CacheManager.getUpdateApkPathByName with
     * the bundle's name, where the update screen installs it from, checks its md5 and reports the
     * bundle as 1006. The download's percent goes to the app update's progress notification.
     */
    public static LoginReportTask create(String name, Bundle info, boolean forUpdate) {
        LoginReportTask task = new LoginReportTask(1006);
        task.updateName = name;
        task.updateInfo = info;
        task.forUpdate = forUpdate;
        return task;
    }

    /**
     * The login report (id 0) reports no failures to listeners; ids 1624 and 1006 do, and the
     * helpers below call this as their failure path.
     */
    @SuppressWarnings("FindBugsSwitchMissingDefault") @Override protected void onMessage(int what, Object message) {
        if (getTaskId() != 0) {
            notifyFailure(what, message);
        }
    }

    @Override protected void onBackgroundMessage(int what, Object message) {
        switch (getTaskId()) {
        case 1624:
            onUpdateInfo(message);
            return;
        case 1006:
            onApkDownloaded();
            return;
        }
        // For the login report every reply lands here, but only a tracked report updates
        // lastLoginTime.
        if (trackDaily)
        {
            lastLoginTime = System.currentTimeMillis();
        }
    }

    private void onUpdateInfo(Object message) {
        // A missing body counts as failure.
        if (message == null) {
            onMessage(0, null);
            return;
        }
        UpdateDesc desc = new UpdateDesc();
        try {
            // The reply is turned into text and parsed again as a byte stream in the default
            // charset.
            desc.parse(new java.io.ByteArrayInputStream(String.valueOf(message).getBytes()));
            notifySuccess(1624, UpdateConfig.buildBundle(desc));
        } catch (Exception e) {
            // Any parse or bundle error becomes a failure.
            onMessage(0, null);
        }
    }

    /**
     * The downloaded bytes lie in the cache under the encoded location; they are copied to the
     * apk path and kept only when their md5 matches the bundle's.
     */
    private void onApkDownloaded() {
        String location = updateInfo.getString("location");
        File apkFile = new File(CacheManager.getUpdateApkPathByName(updateInfo.getString("name")));
        // An existing file is removed before the copy, and missing parent directories are created.
        if (apkFile.exists()) {
            apkFile.delete();
        } else if (!apkFile.getParentFile().exists()) {
            apkFile.getParentFile().mkdirs();
        }
        CacheEntry entry = CacheManager.getEntry(AuthEncoder.encode(location), false);
        // A missing or invalid entry, or a failed copy, fails the task before any md5 check.
        if (entry == null || !entry.isValid() || !entry.copyTo(apkFile)) {
            onMessage(0, null);
            return;
        }
        String md5 = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(apkFile);
            md5 = UpdateConfig.trimLeadingZeros(UpdateConfig.computeMd5(in));
        } catch (Exception e) {
        } finally {
            // An error while hashing leaves md5 null, which then fails against any expected md5.
            try { if (in != null) in.close(); } catch (Exception e) { }
        }
        String expected = updateInfo.getString("md5");
        // With no md5 in the bundle the file is kept unchecked; the comparison ignores case.
        if (expected != null && !expected.equalsIgnoreCase(md5)) {
            apkFile.delete();
            onMessage(0, null);
        } else {
            notifySuccess(1006, updateInfo);
        }
    }

    /**
     * Each id delivers at most one request; 1624 and 1006 return before the login report code.
     */
    @Override public void execute() {
        Context ctx = ShareTextHelper.getContext();
        switch (getTaskId()) {
        case 1624:
            deliver(UpdateConfig.createUpdateRequest(ctx, updateName, updateVersion));
            return;
        case 1006:
            String location = updateInfo != null ? updateInfo.getString("location") : null;
            // Without a location nothing can be downloaded, so failure is reported and the task
            // finishes at once.
            if (location == null) {
                onMessage(0, null);
                finish();
                return;
            }
            BaseRequest download = new BaseRequest(location);
            download.addHeader("Accept-Encoding", "deflate");
            download.setShowProgress(forUpdate);
            download.setBackground(!forUpdate);
            download.setSilent(true);
            download.setPost(true);
            // Registers this task, a ByteCountListener, as the response handler.
            download.setResponseHandler(this);
            deliver(download);
            return;
        }
        boolean report = true;
        if (trackDaily)
        {
            // A first run (lastLoginTime 0) or forceReport always reports; otherwise only a
            // different day of the month does, e.g. a last reply on the 3rd with now the 4th
            // sends, and both on the 3rd skips.
            if (lastLoginTime != 0 && !forceReport)
            {
                Calendar calendar = Calendar.getInstance();
                int today = calendar.get(Calendar.DAY_OF_MONTH);
                calendar.setTimeInMillis(lastLoginTime);
                report = today != calendar.get(Calendar.DAY_OF_MONTH);
            }
        }
        Context context = ShareTextHelper.getContext();
        String url = PrisConfig.getStatisticsReportUrl();
        // Without a context or a report URL nothing is sent and the task just finishes.
        if (report && context != null && url != null)
        {
            BaseRequest request = new PrisRequest(url, HttpMethod.POST);
            request.addQueryParam("method", "login");

            String deviceId = DeviceUtils.getDeviceIdOrMac(context);
            String wifiMacAddress = DeviceUtils.getWifiMacLowerCase(context);
            String mid = DensityUtil.getMid(context);

            // Null values become empty attributes instead of being left out.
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
            // Only the MAC is encoded before it is sent as newId; id goes out as it is.
            wifiMacAddress = AuthEncoder.encode(wifiMacAddress);
            AtomElement root = new AtomElement("reports");
            root.setAttribute("account", ServiceFacade.getInstance().getUserName());
            root.setAttribute("id", deviceId);
            root.setAttribute("newId", wifiMacAddress);
            root.setAttribute("os", "Android");
            root.setAttribute("os_version", PrisDeviceInfo.getOsVersion());
            root.setAttribute("ver", PrisDeviceInfo.getAppVersion(context));

            AtomElement loginNode = root.addChild("login");
            loginNode.setAttribute("sdk", String.valueOf(PrisDeviceInfo.getSdkInt()));
            loginNode.setAttribute("mid", mid);
            loginNode.setAttribute("model", DeviceUtils.getDeviceModel());
            loginNode.setAttribute("flag", trackDaily ? "1" : "0");

            // The XML is written to memory and sent as the POST body.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            XmlWriter xmlWriter = new XmlWriter(bos);
            xmlWriter.write(root);

            xmlWriter.flush();
            request.setEntity(new ByteArrayEntity(bos.toByteArray()));
            deliver(request);
        } else
        {
            // A skipped report finishes without notifying listeners.
            finish();
        }
    }

    /** The download starts at offset bytes of total. */
    @Override
    public void onTransferSummary(byte type, long offset, long total) {
        // Seeding downloaded with offset makes a resumed download show its progress from that
        // point instead of from 0.
        downloaded = offset;
        this.total = total;
    }

    /** Shows the whole percent each time it changes (NotificationHelper shows it for the app update only). */
    @Override
    public void onTransfer(byte type, int count) {
        // Only transfer type 5 is counted; a total of 0 or less shows nothing and avoids dividing
        // by zero.
        if (type == 5 && total > 0) {
            downloaded += count;
            // Integer division rounds down, e.g. 512 of 2048 bytes gives 25, and 2047 of 2048
            // gives 99.
            int newPercent = (int) (downloaded * 100 / total);
            if (newPercent != percent) {
                percent = newPercent;
                NotificationHelper.updateDownloadProgress(percent);
            }
        }
    }
}
