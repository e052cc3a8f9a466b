/*
 * Share callback that calls shareBookBody on every success, with no uuid to compare against
 * tempText; failures are ignored.
 */
package jp.welvimex.shueishaepubviewer;

import com.netease.pris.qqshare.QQShareCallback;

class PrisBookLiveActivity$5
    implements QQShareCallback
{
    final PrisBookLiveActivity activity;
    
    PrisBookLiveActivity$5(PrisBookLiveActivity prisbooklive)
    {
        activity = prisbooklive;
    }

    @Override
    public void onFailure(String errorMessage)
    {
    }

    @Override
    public void onSuccess()
    {
        activity.shareBookBody();
    }
}
