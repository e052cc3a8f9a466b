/*
 * Uploads a feedback report on a single task instance that may run up to two rounds, tracked by
 * step. With useFileId, the first execute sends a log upload request; onBackgroundMessage reads a
 * fileId from its JSON reply, moves to step two and resubmits the same task, so the next execute
 * sends the feedback form carrying that fileId. Without useFileId the task starts at step two and
 * sends the form with fileId null. onBackgroundMessage reports each outcome through notifySuccess
 * with a success or failed PRISFbResultInfo, and step three stops any further resubmission.
 * logDeviceInfo is a separate static helper that logs display, performance level, CDN address and
 * Wi-Fi DHCP details.
 */
package com.netease.service.task;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.netease.Log.Logger;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.task.CallbackTask;
import com.netease.pris.image.DisplayUtils;
import com.netease.pris.image.PerformanceLevel;
import com.netease.pris.protocol.PRISFbResultInfo;
import com.netease.pris.protocol.ProtocolRequestFactory;

import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 专为上传反馈执行request的类
 */
public class FileIdTask extends CallbackTask {

    /**
     * 使用fileId的第一步：获取log对应的fileId
     */
    private final int stepFirst = 1;
    /**
     * 使用fileId的第二步：将包含fileId的表单发给og
     */
    private final int stepSecond = 2;

    /**
     * 处理结束
     */
    private final int stepThird = 3;

    /**
     * 采用上传log的方式
     */
    private boolean useFileId = true;

    /**
     * 阅读云服务给的appID
     */
    private long appId = 0L;

    /**
     * 记录log的fileId
     */
    private String fileId;

    /**
     * 记录当前操作的步骤，共三步，取值为对应的stepFirst，stepSecond，stepThird
     */
    private int step = 0;
    /**
     * log对应的userId
     */
    private String userId;
    /**
     * log对应的token
     */
    private String token;

    /**
     * Passed only to the feedback form request.
     */
    private String sessionKey;

    /**
     * 构造用来上传Log的Task
     *
     * @param token      token
     * @param userId     userId
     * @param useFileId  标记
     * @param sessionKey sessionKey
     */
    @SuppressWarnings("FindBugsSwitchMissingDefault") protected FileIdTask(String token, String userId,
                                                                           String sessionKey, boolean useFileId){
        // Every instance uses task id 2200.
        super(2200);
        this.token = token;
        this.userId = userId;
        this.useFileId = useFileId;
        // Without useFileId there is no fileId to fetch, so the first execute goes straight to the
        // form request.
        this.step = useFileId ? stepFirst : stepSecond;
        this.sessionKey = sessionKey;
    }

    /**
     * Messages on the calling side are always reported as failures, with the same what and
     * message.
     */
    @Override protected void onMessage(int what, Object message) {
        notifyFailure(what, message);
    }

    @SuppressWarnings("FindBugsSwitchMissingDefault") @Override public void onBackgroundMessage(int what,
                                                                                                Object message) {
        String org = (String) message;

        if (useFileId)
        {
            if (step == stepFirst)
            {
                JSONObject json = null;
                try
                {
                    json = new JSONObject(org);

                } catch (JSONException e)
                {
                    e.printStackTrace();
                    // Returns before the resubmit check, so a reply that cannot be parsed ends the
                    // task after one round.
                    notifySuccess(0, new PRISFbResultInfo("failed"));
                    return;
                }

                if (json.optBoolean("success"))
                {
                    // optString gives an empty string if fileId is absent, and step two still runs
                    // with that value.
                    fileId = json.optString("fileId");
                    step = stepSecond;
                } else
                {
                    notifySuccess(0, new PRISFbResultInfo("failed"));
                    step = stepThird;
                }
            } else if (step == stepSecond)
            {
                // Only the exact body true counts as success; any other text is reported as
                // failed.
                if (org.equals("true"))
                {
                    notifySuccess(0, new PRISFbResultInfo("success"));
                } else
                {
                    notifySuccess(0, new PRISFbResultInfo("failed"));
                }
                step = stepThird;
            }
        } else
        {
            if (step == stepSecond)
            {
                if (org.equals("true"))
                {
                    notifySuccess(0, new PRISFbResultInfo("success"));
                } else
                {
                    notifySuccess(0, new PRISFbResultInfo("failed"));
                }
                step = stepThird;
            }
        }

        // Resubmits this same instance so that execute runs again for the next step; fileId and
        // step carry over between runs in fields.
        if (step != stepThird)
        {
            getManager().submit(this);
        }
    }


    /**
     * Reads the int low byte first, e.g. 0x0101A8C0 gives 192.168.1.1.
     */
    private static String formatIp(int i) {
        // The mask on the top byte clears the sign extension from the arithmetic shift; without
        // it, 0xC0000000 would give -64 instead of 192.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    /**
     * Chooses the request from useFileId and step; only onBackgroundMessage advances step.
     */
    @SuppressWarnings("FindBugsSwitchMissingDefault") @Override public void execute() {
        BaseRequest request = null;
        if (useFileId)
        {
            if (step == stepFirst)
            {
                request = ProtocolRequestFactory.createLogUploadRequest();

            } else if (step == stepSecond)
            {
                // appId keeps its initial value 0 because nothing in this class assigns it.
                request = ProtocolRequestFactory.createFeedbackFormRequest(appId, (long) 11001, sessionKey, token,
                        userId, fileId);

            }
        } else
        {
            // fileId is still null on this path, because only the first step sets it.
            request = ProtocolRequestFactory.createFeedbackFormRequest(appId, (long) 11001, sessionKey, token, userId,
                    fileId);
        }

        deliver(request);
    }

    /**
     * Each step is best effort: any exception, including a failed DNS lookup, silently stops the
     * logging at that point.
     */
    public static void logDeviceInfo() {
        try
        {
            Context c = ShareTextHelper.getContext();
            final DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            Logger.info("display", "w:" + dm.widthPixels + ",h:" + dm.heightPixels + ",d:" + dm.density + ",dpi:"
                    + dm.densityDpi + ",sd:" + dm.scaledDensity + ",xd:" + dm.xdpi + ",yd:" + dm.ydpi);

            DisplayUtils.init(c);
            Logger.debug("levelDef", "level: " + PerformanceLevel.getPerformanceLevel(c));
            // A blocking DNS lookup of the CDN host; each address it resolves is logged at verbose
            // level.
            InetAddress[] dnsAddressList = InetAddress.getAllByName("cdn.books.example");
            if (dnsAddressList != null)
            {
                for (InetAddress addr : dnsAddressList)
                {
                    if (addr != null)
                    {
                        Logger.verbose("cdn ip", "" + addr.getHostAddress());
                    }
                }
            }
            WifiManager wifiManager = (WifiManager) ShareTextHelper.getContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null)
            {
                DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                if (dhcpInfo != null)
                {
                    Logger.verbose("dns1", formatIp(dhcpInfo.dns1));
                    Logger.verbose("dns2", formatIp(dhcpInfo.dns2));
                    Logger.verbose("ipAddress", formatIp(dhcpInfo.ipAddress));
                    Logger.verbose("serverAddress", formatIp(dhcpInfo.serverAddress));
                    Logger.verbose("gateway", formatIp(dhcpInfo.gateway));
                }
            }
        } catch (Exception ignored)
        {
            //just try to log device info
        }
    }
}
