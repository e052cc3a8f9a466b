/*
 * Social-task observer that onCreate registers and onDestroy unregisters. When user info arrives
 * and the page shows the cmcc plugin, it shows the loading dialog and starts an account query. The
 * plugin listener's notifyUpdate or notifyUpdateError later hides that dialog.
 */
package com.netease.pris.activity;

import android.os.Handler;

import com.netease.pris.PrisTaskManager;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.data.AppUserInfo;

class PlugDownloadActivity$2 extends SocialResponseHandler
{
    
    final PlugDownloadActivity outerActivity;
    
    PlugDownloadActivity$2(PlugDownloadActivity activity, Handler handler)
    {
        super(handler);
        outerActivity = activity;
    }
    
    /**
     * stCode and suc are ignored; only the plugin name decides whether the account is queried
     * again.
     */
    @Override
    public void onUserInfo(int stCode, AppUserInfo suc)
    {
        if (outerActivity.plugInfo != null && "cmcc".equals(outerActivity.plugInfo.plugName))
        {
            outerActivity.showLoadingDialog();
            PrisTaskManager.getInstance().queryAccountSync();
        }
    }
}
