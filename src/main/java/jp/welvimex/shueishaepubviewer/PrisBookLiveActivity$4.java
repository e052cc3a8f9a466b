/*
 * Share callback: a success whose uuid matches the activity's tempText calls shareBookBody, so
 * other uuids are ignored; errors are dropped.
 */
package jp.welvimex.shueishaepubviewer;

import com.netease.pris.yxapi.ShareCallback;

class PrisBookLiveActivity$4 implements ShareCallback
{
    final PrisBookLiveActivity activity;
    
    PrisBookLiveActivity$4(PrisBookLiveActivity prisbooklive)
    {
        activity = prisbooklive;
    }

    @Override
    public void onError(String action, String error)
    {
    }

    @Override
    public void onSuccess(String uuid)
    {
        if(activity.tempText != null && uuid != null && activity.tempText.equals(uuid))
        {
            activity.shareBookBody();
        }
    }
}
