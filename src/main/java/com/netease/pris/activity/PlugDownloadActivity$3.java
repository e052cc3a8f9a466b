/*
 * Listener that onCreate adds to PrisTaskManager; it refreshes the cmcc phone-binding row from
 * WeiboAccountStore when a task update arrives. It follows the same steps as updateStatus, except
 * for one case: an unbound result for a non-guest user also opens BrowserActivity with type 11.
 * Both the success and error callbacks hide the loading dialog, so the dialog shown by the social
 * observer is dismissed whatever the outcome.
 */
package com.netease.pris.activity;

import com.netease.juvpris.R;
import com.netease.pris.ResultHandler;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.service.task.ServiceFacade;

class PlugDownloadActivity$3 extends ResultHandler
{
    
    final PlugDownloadActivity outerActivity;
    
    PlugDownloadActivity$3(PlugDownloadActivity activity)
    {
        outerActivity = activity;
    }
    
    @Override
    public void notifyUpdate(int transId, Object Ob)
    {
        if (outerActivity.plugInfo != null && "cmcc".equals(outerActivity.plugInfo.plugName))
        {
            // Writes the shared loginResult field, so a later tap on cmcc_bind_btn chooses browser
            // type 12 or 11 from this same state.
            outerActivity.loginResult = WeiboAccountStore.getLoginAnyState(-6);
            if (outerActivity.loginResult != null && outerActivity.loginResult.isBound())
            {
                outerActivity.cmccBindPhoneHint.setText(R.string.cmcc_bind_phone_hint);
                outerActivity.cmccBindPhoneNumber.setText(outerActivity.loginResult.getPhoneNumber());
                outerActivity.cmccBindBtn.setText(R.string.cmcc_bind_phone_btn_hint);
            }
            else
            {
                outerActivity.cmccBindPhoneHint.setText(R.string.cmcc_bind_no_phone_hint);
                outerActivity.cmccBindPhoneNumber.setText("");
                outerActivity.cmccBindBtn.setText(R.string.cmcc_bind_no_phone_btn_hint);
                if (!ServiceFacade.getInstance().isGuest())
                {
                    BrowserActivity.startForType(outerActivity, 11, null);
                }
            }
        }
        // Sits outside the cmcc branch, so the dialog is hidden for updates on any plugin page.
        outerActivity.hideLoadingDialog();
    }
    
    @Override
    public void notifyUpdateError(int transId, int errorCode, Object ob)
    {
        outerActivity.hideLoadingDialog();
    }
}
