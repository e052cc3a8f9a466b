/*
 * Send callback: a success whose uuid equals the activity's tempText triggers shareBookBody, so
 * replies for other uuids are ignored; failures do nothing.
 */
package jp.welvimex.shueishaepubviewer;

import com.netease.pris.wxapi.WXSendCallback;

class PrisBookLiveActivity$2 implements WXSendCallback
{
    final PrisBookLiveActivity activity;
    
    PrisBookLiveActivity$2(PrisBookLiveActivity prisbooklive)
    {
        activity = prisbooklive;
    }

    @Override
    public void onSendSuccess(String uuid)
    {
        if(activity.tempText != null && uuid != null && activity.tempText.equals(uuid))
        {
            activity.shareBookBody();
        }
    }

    @Override
    public void onSendFailed(String uuid, String errmsg)
    {
    }
}
