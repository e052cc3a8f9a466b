/*
 * Runnable that lays out the title bar again at full width, pinned to the top of its
 * RelativeLayout parent, with a top margin equal to the status bar height so it sits below the
 * status bar.
 */
package jp.welvimex.shueishaepubviewer;

import android.widget.RelativeLayout;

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
        android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutparams.setMargins(0, AppPrefs.getStatusBarHeight(), 0, 0);
        layoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        activity.titleBar.setLayoutParams(layoutparams);
    }
}
