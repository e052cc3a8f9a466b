/*
 * Runnable that reloadPluginInfo posts with runOnUiThread, so the activity's updateView runs on
 * the UI thread.
 */
package com.netease.pris.activity;

class PlugDownloadActivity$1 implements Runnable
{
    final PlugDownloadActivity outerActivity;
    
    PlugDownloadActivity$1(PlugDownloadActivity activity)
    {
        outerActivity = activity;
    }
    
    @Override
    public void run()
    {
        outerActivity.updateView();
    }
}
