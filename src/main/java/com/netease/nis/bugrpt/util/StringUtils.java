package com.netease.nis.bugrpt.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Text and environment helpers of the reporter.
 */
public class StringUtils {

    public static String stackTraceToString(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    public static String truncate(String s, int maxLength) {
        return s != null && s.length() > maxLength ? s.substring(0, maxLength) : s;
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Whether sending saved reports should wait for the app to finish starting, which is the
     * case when called on the main thread.
     */
    public static boolean shouldScheduleReports() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
