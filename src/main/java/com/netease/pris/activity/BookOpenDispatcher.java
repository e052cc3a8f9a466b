/*
 * Routes a request to open a book by copying the main MIME type, sub MIME type and extra type into
 * the intent. It then either starts ReadBookActivity with that intent, sends the user to
 * PlugDownloadActivity, or shows a plugin dialog. Only a PLUGIN main type goes through the plugin
 * checks, which read PluginManager's PlugInfo and an AppPrefs count limit. matchMimeType and
 * checkMimeType use the same isBookType test.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;

import com.netease.b.subscribe.DialogHelper;
import com.netease.pris.book.manager.MimeHandler;
import com.netease.pris.book.manager.PlugInfo;
import com.netease.pris.book.manager.PluginManager;
import com.netease.pris.book.model.MimeType;
import com.netease.settings.AppPrefs;

public class BookOpenDispatcher implements MimeHandler {

    @Override
    public void openWithIntent(Context context, MimeType mainMimeType,
            MimeType subMimeType, String extraType, Intent intent) {
        // The extras are added before any branch, so every path that starts ReadBookActivity with
        // this intent carries all three types.
        intent.putExtra("mimetype", mainMimeType);
        intent.putExtra("submimetype", subMimeType);
        intent.putExtra("exttype", extraType);
        if (isBookType(mainMimeType, subMimeType, extraType)) {
            PlugInfo pluginInfo = PluginManager.getInstance().getPluginInfo("");
            if (null != pluginInfo) {
                // A forceLevel of -1 or 2 goes to the download screen before disabled or
                // needUpdateApp are looked at; any other level falls through to those checks.
                if (pluginInfo.forceLevel == -1
                        || pluginInfo.forceLevel == 2) {
                    PlugDownloadActivity.start(context, intent.getParcelableExtra("extra_subscribe"), mainMimeType, subMimeType, extraType, "", false);
                } else {
                    if (pluginInfo.disabled) {
                        DialogHelper.showPluginDisableDialog(context, "", pluginInfo.version);
                    } else if (pluginInfo.needUpdateApp) {
                        DialogHelper.showPluginUpdateDialog(context, "", pluginInfo.version);
                    } else {
                        if (pluginInfo.forceLevel == -1 || pluginInfo.forceLevel == 2) {
                            PlugDownloadActivity.start(context, intent.getParcelableExtra("extra_subscribe"), mainMimeType, subMimeType, extraType, "", false);
                        } else if (pluginInfo.forceLevel == 1) {
                            // With forceLevel 1 the book opens only while
                            // AppPrefs.isWithinCountLimit allows it for this plugin version; once
                            // it returns false, the download screen is shown instead.
                            if (AppPrefs.isWithinCountLimit("", pluginInfo.version)) {
                                intent.setClass(context, ReadBookActivity.class);
                                context.startActivity(intent);
                            } else {
                                PlugDownloadActivity.start(context, intent.getParcelableExtra("extra_subscribe"), mainMimeType, subMimeType, extraType, "", false);
                            }
                        } else {
                            intent.setClass(context, ReadBookActivity.class);
                            context.startActivity(intent);
                        }
                    }
                }
            } else {
                // A null PlugInfo also leads to the download screen.
                PlugDownloadActivity.start(context, intent.getParcelableExtra("extra_subscribe"), mainMimeType, subMimeType, extraType, "", false);
            }
        } else {
            // Non-plugin types skip every plugin check and open straight in the reader.
            intent.setClass(context, ReadBookActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public int matchMimeType(Context context, MimeType mainMimeType, String extraType) {
        // Returns whatever getCmccPluginVersion reports for a plugin type, and 0 for anything
        // else.
        if (isBookType(mainMimeType, null, extraType))
            return PRISActivityBookSetting.getCmccPluginVersion(context);
        else
            return 0;
    }

    @Override
    public int checkMimeType(Context context, MimeType mainMimeType, String extraType) {
        if (isBookType(mainMimeType, null, extraType))
            return 1;
        else
            return 0;
    }

    /**
     * Only mainMimeType decides the result; subMimeType and extraType are not read, which is why
     * matchMimeType and checkMimeType can pass null for the sub type.
     */
    private boolean isBookType(MimeType mainMimeType, MimeType subMimeType,
            String extraType) {
        if (MimeType.PLUGIN == mainMimeType) {
            return true;
        }
        return false;
    }

}
