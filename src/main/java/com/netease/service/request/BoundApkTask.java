/*
 * Handles a companion app offered by the server, using three task kinds chosen by task id:
 * fetching its description, downloading and verifying its package file, and a plain request to a
 * given address. The info task posts device and app details. It then removes any earlier package
 * and stores the returned apk JSON in preferences and on the app object. The download task first
 * decides from install state, an earlier finished download and Wi-Fi whether to fetch at all. It
 * then loads the icon so the progress notification can show it, and only then downloads the
 * package. Byte-count callbacks drive that notification, and the reply handler checks the file's
 * size and MD5 before reporting.
 */
package com.netease.service.request;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.netease.b.subscribe.NotificationHelper;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.cache.CacheEntry;
import com.netease.net.cache.CacheManager;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.TaskCallback;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.data.BoundApk;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.social.request.SocialRequest;
import com.netease.pris.template.ArticleTemplate;
import com.netease.pris.template.ImageUrls;
import com.netease.service.task.ImageLoadTask;
import com.netease.service.task.ServiceFacade;
import com.netease.service.task.TaskItem;
import com.netease.settings.AppPrefs;
import com.netease.streamstats.ByteCountListener;
import com.netease.update.UpdateConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class BoundApkTask extends SocialRequest implements TaskCallback, ByteCountListener {
    /**
     * Set only by createApkDownload. The download path, the progress callbacks and the cleanup
     * read it.
     */
    private BoundApk apk;
    private String url;
    /**
     * Icon shown in the progress notification. It stays null when the icon load fails or there is
     * no icon address.
     */
    private Bitmap iconBitmap;

    /**
     * Progress state for the notification: bytes so far, the expected total, and the last reported
     * whole percent. Keeping the last percent lets the notification be redrawn only when that
     * percent changes.
     */
    private long downloadedBytes = 0;
    private long totalBytes = 0;
    private int progress = 0;

    protected BoundApkTask(int id) {
        super(id);
    }

    /**
     * Id 2340 selects the info request in execute and handleBoundApkResponse for the reply.
     */
    public static BoundApkTask createBoundApkInfo() {
        return new BoundApkTask(2340);
    }

    /**
     * Id 2341 selects the download flow in execute and handleApkDownloadResponse for the reply.
     */
    public static BoundApkTask createApkDownload(BoundApk apk) {
        BoundApkTask task = new BoundApkTask(2341);
        task.apk = apk;
        return task;
    }

    /**
     * Id 2342 sends a request to the given address as is.
     */
    public static BoundApkTask createUrlRequest(String url) {
        BoundApkTask task = new BoundApkTask(2342);
        task.url = url;
        return task;
    }

    @Override
    public void execute() {
        switch(getTaskId()) {
        case 2340: {
                BaseRequest request = new PrisRequest("/getBoundApkInfo.atom", HttpMethod.POST);

                Context context = ShareTextHelper.getContext();
                JSONObject json = new JSONObject();
                // All fields go into one JSON body. If a lookup throws, the exception is only
                // printed, so the fields put before it are still sent.
                try {
                    json.put("_product", "PRIS");
                    json.put("_pf", "android");
                    json.put("_sdk", String.valueOf(PrisDeviceInfo.getSdkVersion()));
                    json.put("_did", DeviceUtils.getDeviceIdOrMac(context));
                    json.put("_uid", ServiceFacade.getInstance().getDisplayName());
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    json.put("_pv", packageInfo.versionName);
                    ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    // Reads the integer manifest meta-data entry app_update_ver and sends it as a
                    // string.
                    String expv = String.valueOf(info.metaData.getInt("app_update_ver"));
                    json.put("_expv", expv);
                    json.put("_mid", DensityUtil.getMachineId(context));
                    json.put("_model", Build.MODEL);
                    json.put("_res", ScreenUtils.getScreenResolution(context));
                } catch(Exception e) {
                    e.printStackTrace();
                }
                request.setEntity(new ByteArrayEntity(json.toString().getBytes()));
                sendRequest(request);
            }
            break;
        case 2341: {
                Context context = ShareTextHelper.getContext();
                // The checks run in this order. If the app is already installed, the package is no
                // longer needed, so its file and stored info are removed and failure is reported.
                // A finished download succeeds unless the install prompt was already shown, in
                // which case it is cleaned up as well. Without an active Wi-Fi connection nothing
                // is downloaded.
                if (ScreenUtils.isAppInstalled(context, this.apk.getPackageName())) {
                    cleanupApk(this.apk);
                    notifyFailure(0, this.apk);
                    finish();
                    break;
                } else if (this.apk.hasDownloadFinished()) {
                    if (this.apk.hasInstallPrompt()) {
                        cleanupApk(this.apk);
                        notifyFailure(0, this.apk);
                        finish();
                        break;
                    } else {
                        notifySuccess(0, this.apk);
                        finish();
                        break;
                    }
                } else if (!DeviceUtils.isActiveWifi(context)) {
                    notifyFailure(0, this.apk);
                    finish();
                    break;
                } else {
                    String iconUrl = this.apk.getIcon();
                    if (!TextUtils.isEmpty(iconUrl)) {
                        // Asks for a square icon 72 units wide scaled by the screen density. For
                        // example, at density 2.0 the size is 144, so the address is cut for 144
                        // by 144.
                        int sz = (int)(72.0f * ArticleTemplate.getDensity());
                        iconUrl = ImageUrls.cutText(iconUrl, sz, sz);
                    }

                    if (!TextUtils.isEmpty(iconUrl)) {
                        // The icon loads first through the task manager. Both onTaskSuccess and
                        // onTaskFailure call startIconRequest, so the package download starts
                        // however the icon load ends.
                        ImageLoadTask task = ImageLoadTask.createNetwork(iconUrl, true, true, true);
                        task.setListener(this);
                        getManager().submit(task);
                    } else {
                        startIconRequest();
                    }
                }
            }
            break;
        case 2342: {
                PrisRequest request = new PrisRequest(this.url);
                sendRequest(request);
            }
            break;
        }
    }

    @Override
    protected void onBackgroundMessage(int event, Object data) {
        switch(getTaskId()) {
        case 2340:
            handleBoundApkResponse(event, data);
            break;
        case 2341:
            handleApkDownloadResponse(event, data);
            break;
        }
    }

    /**
     * After the base handling, a download task also cancels the progress notification with id 275.
     */
    @Override
    protected void onMessage(int event, Object data) {
        super.onMessage(event, data);
        switch(getTaskId()) {
        case 2341:
            NotificationHelper.cancelNotification(ShareTextHelper.getContext(), 275);
        }
    }

    private void handleBoundApkResponse(int event, Object data) {
        BoundApk apk = null;
        if (data == null || !(data instanceof JSONObject)) {
            onMessage(0, null);
        } else {
            // The file and cache entry of any earlier offer are removed before the new info
            // replaces the stored info.
            String previousApkInfo = AppPrefs.getBoundApkInfo();
            if (previousApkInfo != null) {
                try {
                    cleanupApk(new BoundApk(new JSONObject(previousApkInfo)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // If the reply has no apk object, the earlier info is already cleared, so the task
            // fails with no bound package recorded.
            JSONObject json = ((JSONObject)data).optJSONObject("apk");
            if (json != null) {
                apk = new BoundApk(json);
                AppPrefs.setBoundApkInfo(json.toString());
            }

            if (apk != null) {
                // Installed state comes from checking the device now, not from the reply.
                apk.setIsInstalled(ScreenUtils.isAppInstalled(ShareTextHelper.getContext(), apk.getPackageName()));
                PrisApp.getInstance().setBoundApk(apk);
                notifySuccess(event, apk);
            } else {
                onMessage(0, null);
            }
        }
    }

    private void handleApkDownloadResponse(int event, Object data) {
        // The progress notification is cancelled first, whatever the outcome.
        NotificationHelper.cancelNotification(ShareTextHelper.getContext(), 275);

        // If Wi-Fi is gone when the reply arrives, this counts as failure, and the download is not
        // marked finished.
        if (!DeviceUtils.isActiveWifi(ShareTextHelper.getContext())) {
            notifyFailure(0, this.apk);
            return;
        }
        // Saving the finished flag means a later download task takes the hasDownloadFinished
        // branch in execute instead of fetching again.
        this.apk.setHasDownloadFinished(true);
        AppPrefs.setBoundApkInfo(this.apk.getJson().toString());

        // The target file is deleted if present, or its folder is created. The package is then
        // copied out of the cache entry keyed by the encoded location.
        String apkPath = CacheManager.getUpdateApkPathByName(this.apk.getPackageName());
        File apkFile = new File(apkPath);
        if(apkFile.exists()) {
            apkFile.delete();
        } else {
            File root = apkFile.getParentFile();
            if (!root.exists()) {
                root.mkdirs();
            }
        }

        String location = AuthEncoder.encode(this.apk.getLocation());
        CacheEntry entry = CacheManager.getEntry(location, false);
        if (entry != null && entry.isValid()) {
            entry.copyTo(apkFile);
            // The copied file must match the advertised size exactly, and then the MD5 from the
            // reply. A mismatch in either deletes the file and reports failure.
            int targetSize = this.apk.getSize();
            if (apkFile.length() == targetSize) {
                FileInputStream inputStream = null;
                String md5 = "";
                try {
                    inputStream = new FileInputStream(apkFile);
                    md5 = UpdateConfig.computeMd5(inputStream);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    notifyFailure(0, this.apk);
                    return;
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Leading zeros are trimmed from the computed digest before it is compared with
                // the reply's MD5.
                md5 = UpdateConfig.trimLeadingZeros(md5);
                if (!md5.equals(this.apk.getMD5())) {
                    apkFile.delete();
                    notifyFailure(0, this.apk);
                } else {
                    notifySuccess(0, this.apk);
                }
            } else {
                apkFile.delete();
                notifyFailure(0, this.apk);
            }
        } else {
            notifyFailure(0, this.apk);
        }
    }

    /**
     * Takes the counters from a transfer summary and redraws the notification. For example,
     * 3,000,000 of 12,000,000 bytes shows 25 percent.
     */
    @Override
    public void onTransferSummary(byte direction, long bytesDownloaded, long totalBytes) {
        downloadedBytes = bytesDownloaded;
        this.totalBytes = totalBytes;
        progress = (int)(downloadedBytes * 100 / this.totalBytes);
        NotificationHelper.updateProgressWithIcon(progress, apk.getName(), iconBitmap);
    }

    /**
     * Counts a chunk only when direction is 5, then recomputes the percent. For example, 600,000
     * more bytes on 12,000,000 moves 25 to 30 and redraws, while a chunk that leaves the whole
     * percent unchanged does not. Does nothing once the task is cancelled.
     */
    @Override
    public void onTransfer(byte direction, int count) {
        if (!isCancelled()) {
            if (direction == 5) {
                downloadedBytes += count;
            }
            int newProgress = (int)(downloadedBytes * 100 / totalBytes);

            if (newProgress != progress) {
                progress = newProgress;

                NotificationHelper.updateProgressWithIcon(progress, apk.getName(), iconBitmap);
            }
        }
    }

    /**
     * Keeps the bitmap when the result is a TaskItem, then starts the package download in either
     * case.
     */
    @Override
    public void onTaskSuccess(int id, int event , int type, Object data) {
        if (data != null && (data instanceof TaskItem)) {
            iconBitmap = ((TaskItem)data).bitmap;
        }
        startIconRequest();
    }

    @Override
    public void onTaskFailure(int id, int event , int type, Object data) {
        startIconRequest();
    }

    private void startIconRequest() {
        // Downloads from the apk location with progress shown, in the foreground and silently.
        // This task, which implements the byte-count callbacks, is passed as the response handler.
        BaseRequest request = new BaseRequest(this.apk.getLocation());
        request.addHeader("Content-Type", "application/zip");
        request.addHeader("Accept-Encoding", "deflate");
        request.setShowProgress(true);
        request.setBackground(false);
        request.setSilent(true);
        request.setPost(true);
        request.setResponseHandler(this);
        sendRequest(request);
    }

    /**
     * Removes what is stored for one offered package: the file on disk, the cache entry for its
     * encoded location, the app-wide reference and the saved preference.
     */
    private void cleanupApk(BoundApk apk) {
        String apkPath = CacheManager.getUpdateApkPathByName(apk.getPackageName());
        File apkFile = new File(apkPath);
        if(apkFile.exists()) {
            apkFile.delete();
        }
        String location = AuthEncoder.encode(apk.getLocation());
        CacheEntry entry = CacheManager.getEntryWithFlags(location, false, true);
        if (entry != null) {
            entry.delete();
        }
        PrisApp.getInstance().setBoundApk(null);
        AppPrefs.setBoundApkInfo(null);
    }
}
