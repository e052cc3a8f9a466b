/*
 * Reacts only to package broadcasts for one package: an install moves the controller to its ready
 * state, a removal moves it to its install state and unchecks it.
 */
package com.netease.pris.activity.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Follows the install and removal of the eye-protection app.
 */
class PackageReceiver extends BroadcastReceiver {
    final EasyEyeController controller;

    PackageReceiver(EasyEyeController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        // For package broadcasts the scheme-specific part of the data URI is the package name, so
        // events for any other package are ignored.
        if (data == null || !"com.netease.protecteyes".equals(data.getSchemeSpecificPart())) {
            return;
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            controller.showReadyState();
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            controller.showInstallState();
            controller.setChecked(false);
        }
    }
}
