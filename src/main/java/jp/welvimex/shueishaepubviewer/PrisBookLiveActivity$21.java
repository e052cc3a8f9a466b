/*
 * Brightness seek bar listener: each change is applied to the window at once, and the value is
 * saved to settings only when the user lets go.
 */
package jp.welvimex.shueishaepubviewer;

import android.widget.SeekBar;

import com.netease.pris.activity.PRISActivityBookSetting;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;

class PrisBookLiveActivity$21 implements android.widget.SeekBar.OnSeekBarChangeListener
{
    final PrisBookLiveActivity activity;
    
    PrisBookLiveActivity$21(PrisBookLiveActivity prisbooklive)
    {
        activity = prisbooklive;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        ActionTracker.logEvent(4224, activity.subscribe.getId(), activity.subscribe.isBookOriginal() ? "" : "");
        int progress = seekBar.getProgress();
        EventTracker.trackPoint("", new String[0]);
        android.view.WindowManager.LayoutParams layoutparams = activity.getWindow().getAttributes();
        // Maps progress to window brightness from 25/255 up to 255/255, so 0 gives about 0.098, 50
        // gives 140/255, about 0.549, and 100 gives 1.0; the lowest setting still leaves some
        // light.
        layoutparams.screenBrightness = (25F + (progress / 100F) * 230F) / 255F;
        activity.getWindow().setAttributes(layoutparams);
        // Stores the raw progress value, not the computed brightness.
        PRISActivityBookSetting.setHighLight(seekBar.getContext(), progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        android.view.WindowManager.LayoutParams layoutparams = activity.getWindow().getAttributes();
        layoutparams.screenBrightness = (25F + (progress / 100F) * 230F) / 255F;
        activity.getWindow().setAttributes(layoutparams);
    }
}
