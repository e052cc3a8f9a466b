/*
 * Share result listener: a success whose uuid equals the activity's tempText triggers
 * shareBookBody, so replies for other uuids are ignored; failures do nothing.
 */
package jp.welvimex.shueishaepubviewer;

import com.netease.pris.apshare.ShareResultListener;

class PrisBookLiveActivity$3
    implements ShareResultListener
{
    final PrisBookLiveActivity activity;
    
    PrisBookLiveActivity$3(PrisBookLiveActivity prisbooklive)
    {
        activity = prisbooklive;
    }

    @Override
    public void onFailure(String uuid, String errorStr)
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
