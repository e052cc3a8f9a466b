/*
 * Builds a device and network profile and posts it as a URL-encoded form to a fixed reporting
 * endpoint, tagged with an action that depends on the task id. The two factories differ only in
 * that id, 2301 or 2302, and execute maps each id to its action value. The constructor takes a
 * ConnectivityManager from the shared context, and the network helpers later query it. The reply
 * is not used, because both response callbacks do nothing.
 */
package com.netease.service.report;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.CallbackTask;
import com.netease.pris.image.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class GuideReportTask extends CallbackTask {
    
    /**
     * Query parameters in the URL fix the report method and category, and the form body carries
     * everything else.
     */
    private final String url = "http://note.youdao.com/yws/mapi/ilogrpt?method=third-party&category=Bundle-Android";
    
    private ConnectivityManager connectivityManager = null;
    
    protected GuideReportTask(int taskId) {
        super(taskId);
        connectivityManager = (ConnectivityManager) ShareTextHelper.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
    
    public static GuideReportTask forGuideShow(){
        return new GuideReportTask(2301);
    }
    
    public static GuideReportTask forGuideChecked(){
        return new GuideReportTask(2302);
    }
    
    /**
     * A Wi-Fi network counts as connected while it is still CONNECTING, and the result is false
     * when the platform returns no Wi-Fi info (null).
     */
    private boolean isWifiConnected() {
        NetworkInfo wifiNetworkInfo = null;
        wifiNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetworkInfo != null
                && (wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED || wifiNetworkInfo
                        .getState() == NetworkInfo.State.CONNECTING);
    }

    /**
     * Falls back in order: "wifi", then the subtype name of the active network, then "unknown".
     * Any exception from getActiveNetworkInfo is swallowed and treated as if there were no active
     * network.
     */
    private String getNetworkType() {
        if (isWifiConnected()) {
            return "wifi";
        }
        NetworkInfo networkInfo = null;
        try {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
        }
        if (networkInfo != null && networkInfo.getSubtypeName() != null) {
            return networkInfo.getSubtypeName();
        }
        return "unknown";
    }
    
    private String getScreenSize(Context mContext) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);
        // Physical size in inches, width then height, found by dividing pixels by density. A
        // 1080x1920 display at 480 dpi gives "2.25*4.0".
        return String.valueOf((double) dm.widthPixels / dm.densityDpi) + "*" + String.valueOf((double) dm.heightPixels / dm.densityDpi);
    }
    
    private String getScreenResolution(Context mContext) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);
        // Raw pixel size with the width first, for example "1080*1920".
        return String.valueOf(dm.widthPixels) + "*" + String.valueOf(dm.heightPixels);
    }

    @Override
    public void execute() {
        PrisRequest request = new PrisRequest(url,HttpMethod.POST);
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("vendor", "yuedu_lite"));
        params.add(new BasicNameValuePair("imei", DeviceUtils.getImei(ShareTextHelper.getContext())));
        params.add(new BasicNameValuePair("mid",Build.VERSION.RELEASE));
        params.add(new BasicNameValuePair("model",Build.MODEL));
        params.add(new BasicNameValuePair("phoneVersion","android"));
        params.add(new BasicNameValuePair("size", getScreenSize(ShareTextHelper.getContext())));
        // The dpi value comes from the resources' display metrics, not from the WindowManager
        // display that the size helpers use.
        DisplayMetrics dm = ShareTextHelper.getContext().getResources().getDisplayMetrics();
        params.add(new BasicNameValuePair("dpi", String.valueOf(dm.densityDpi)));
        params.add(new BasicNameValuePair("resolution", getScreenResolution(ShareTextHelper.getContext())));
        params.add(new BasicNameValuePair("net",getNetworkType()));
        // Any other task id sends the report with no action parameter.
        if(getTaskId() == 2301){
            params.add(new BasicNameValuePair("action", "yuedu_guide_show"));
        }else if(getTaskId() == 2302){
            params.add(new BasicNameValuePair("action", "yuedu_guide_checked"));
        }
        // If the charset were rejected, the exception is swallowed and the request goes out
        // without a body.
        try {
            request.setEntity(new UrlEncodedFormEntity(params,"utf-8"));
        } catch (UnsupportedEncodingException e) {
        }
        sendRequest(request);
    }

    @Override
    protected void onMessage(int httpStatus, Object result) {
        
    }

    @Override
    protected void onBackgroundMessage(int httpStatus, Object result) {
        
    }

}
