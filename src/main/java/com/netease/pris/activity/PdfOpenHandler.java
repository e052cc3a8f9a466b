/*
 * Opens PDF books through a plugin. openWithIntent copies the mime types and extension type into
 * the intent. It then either sends the user to the plugin download screen or launches PDFActivity
 * with that intent, based on the plugin info registered as "pdf". matchMimeType returns the pdf
 * plugin version from PRISActivityBookSetting, and checkMimeType always returns 3.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;

import com.netease.pris.book.manager.MimeHandler;
import com.netease.pris.book.manager.PlugInfo;
import com.netease.pris.book.manager.PluginManager;
import com.netease.pris.book.model.MimeType;
import com.netease.settings.AppPrefs;

public class PdfOpenHandler implements MimeHandler {

    @Override
    public void openWithIntent(Context context, MimeType mimeType,
            MimeType subMimeType, String extType, Intent i) {
        i.putExtra("mimetype", mimeType);
        i.putExtra("submimetype", subMimeType);
        i.putExtra("exttype", extType);
        
        PlugInfo info = PluginManager.getInstance().getPluginInfo("pdf");
        // No plugin info, or a forceLevel of -1 or 2, goes to the download screen.
        if (info == null || info.forceLevel == -1 || info.forceLevel == 2) {
            PlugDownloadActivity.start(context, i.getParcelableExtra("extra_subscribe"), mimeType, subMimeType, extType, 
                    "pdf", false);
        } else {
            // forceLevel 1 launches only while AppPrefs says this plugin version is within its
            // count limit. Any other level, for example 0, launches directly.
            if (info.forceLevel == 1
                    && !AppPrefs
                            .isWithinCountLimit("pdf", info.version)) {
                PlugDownloadActivity.start(context, i.getParcelableExtra("extra_subscribe"), mimeType, subMimeType, extType, 
                        "pdf", false);
            } else {
                PDFActivity.launch(context, i);
            }
        }
    }

    @Override
    public int matchMimeType(Context context, MimeType mimeType, String extType) {
        return PRISActivityBookSetting.getPdfPluginVersion(context);
    }

    @Override
    public int checkMimeType(Context context, MimeType mimeType, String extType) {
        return 3;
    }
}
