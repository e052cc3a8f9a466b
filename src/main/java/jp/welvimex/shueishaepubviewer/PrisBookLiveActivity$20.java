package jp.welvimex.shueishaepubviewer;

import com.netease.settings.AppPrefs;

class PrisBookLiveActivity$20 implements Runnable
{
    final PrisBookLiveActivity activity;
    
    PrisBookLiveActivity$20(PrisBookLiveActivity prisbooklive)
    {
        activity = prisbooklive;
    }

    @Override
    public void run()
    {
        android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(-1, -2);
        layoutparams.setMargins(0, AppPrefs.getStatusBarHeight(), 0, 0);
        layoutparams.addRule(10, -1);
        activity.titleBar2.setLayoutParams(layoutparams);
    }
}
