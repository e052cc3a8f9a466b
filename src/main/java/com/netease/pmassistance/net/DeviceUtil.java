package com.netease.pmassistance.net;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * Package signatures and the wake-up intent sent to partner apps.
 */
public final class DeviceUtil {

    /** Action of the service a partner app exposes for wake-up. */
    static final String ACTION_WAKEUP = "com.netease.pmassistance.action.WAKEUP";

    /**
     * Upper-case hex MD5 of the package's first signing certificate, or null when the package
     * is not installed.
     */
    public static String getSignature(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The explicit wake-up intent for packageName, telling it which app sent it.
     */
    public static Intent buildIntent(String packageName, String fromPackage) {
        Intent intent = new Intent(ACTION_WAKEUP);
        intent.setPackage(packageName);
        intent.putExtra("from", fromPackage);
        return intent;
    }
}
