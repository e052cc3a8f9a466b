/*
 * Answer handler for a login prompt: yes opens the login screen for a result with the values 5 and
 * 101, and no only clears the activity's loading flag.
 */
package jp.welvimex.shueishaepubviewer;

import com.netease.pris.activity.LoginCollectionActivity;
import jp.welvimex.util.OptionListener;

class PrisBookLiveActivity$13 implements OptionListener
{
    final PrisBookLiveActivity activity;
    
    PrisBookLiveActivity$13(PrisBookLiveActivity prisbooklive)
    {
        activity = prisbooklive;
    }

    @Override
    public void onOptionChosen(boolean bChosen)
    {
        if(bChosen)
        {
            LoginCollectionActivity.startForResultChecked(activity, 5, 101);
        } else
        {
            activity.loading = false;
        }
    }
}
