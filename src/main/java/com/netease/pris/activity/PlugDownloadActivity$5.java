/*
 * Confirmation callback of the uninstall dialog. On id -1, and only while no download is running,
 * it deletes the plugin directory, marks plugInfo as not installed with forceLevel -1 and resets
 * the stored version for pdf or cmcc. It then redraws through updateView, whose -1 case shows the
 * download button again.
 */
package com.netease.pris.activity;

import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.book.manager.PluginManager;
import com.netease.pris.image.DirectoryUtils;

import java.io.File;

class PlugDownloadActivity$5 implements MessageDialogListener
{
    final PlugDownloadActivity outerActivity;
    
    PlugDownloadActivity$5(PlugDownloadActivity activity)
    {
        outerActivity = activity;
    }
    
    @Override
    public void onResult(int id, int requestCode, boolean success)
    {
        // Skipped while downloadTask is set, so the directory is not deleted under a running
        // download.
        if (id == -1 && outerActivity.downloadTask == null)
        {
            File pluginDir = new File(PluginManager.getInstance().buildPluginPath(outerActivity.plugInfo.plugName));
            DirectoryUtils.deleteFile(pluginDir);
            
            // Sets forceLevel to -1, so updateView and leave treat the plugin as not installed
            // without a new PluginManager lookup.
            outerActivity.plugInfo.forceLevel = -1;
            //清除PDF插件版本号
            if ("pdf".equals(outerActivity.plugInfo.plugName))
            {
                PRISActivityBookSetting.setPdfPluginVersion(outerActivity, 0);
            }
            else if ("cmcc".equals(outerActivity.plugInfo.plugName))
            {
                // cmcc is reset to -1 while pdf is reset to 0.
                PRISActivityBookSetting.setCmccPluginVersion(outerActivity, -1);
            }
            
            outerActivity.updateView();
        }
    }
}
