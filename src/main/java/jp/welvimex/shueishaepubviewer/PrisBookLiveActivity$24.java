/*
 * Touch listener that, when the finger lifts, drops every pending message and callback on the
 * activity's handler, so queued long-press steps stop, and saves the seek bar's progress;
 * returning false lets the view still handle the touch.
 */
package jp.welvimex.shueishaepubviewer;

import android.view.MotionEvent;
import android.view.View;

import com.netease.pris.activity.PRISActivityBookSetting;

class PrisBookLiveActivity$24 implements android.view.View.OnTouchListener
{
    final PrisBookLiveActivity activity;
    
    PrisBookLiveActivity$24(PrisBookLiveActivity prisbooklive)
    {
        activity = prisbooklive;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if(event.getAction() == MotionEvent.ACTION_UP)
        {
            activity.handler.removeCallbacksAndMessages(null);
            PRISActivityBookSetting.setHighLight(v.getContext(), activity.brightnessSeekBar.getProgress());
        }
        return false;
    }
}
