// Stand-in for the Tencent open SDK's utilities (com.tencent.utils): the app's version name.
package com.tencent.utils;

import android.content.Context;

public class Util {

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }
}
