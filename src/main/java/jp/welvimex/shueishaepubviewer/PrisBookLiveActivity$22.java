/*
 * Click listener for the darken and lighten buttons that moves the brightness seek bar down or up
 * by one step, so progress 40 becomes 39 or 41; other view ids are ignored.
 */
package jp.welvimex.shueishaepubviewer;

import android.view.View;

import com.netease.juvpris.R;

class PrisBookLiveActivity$22 implements android.view.View.OnClickListener
{
    final PrisBookLiveActivity activity;
    
    PrisBookLiveActivity$22(PrisBookLiveActivity prisbooklive)
    {
        activity = prisbooklive;
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
        case R.id.cartoon_darken: 
            activity.brightnessSeekBar.incrementProgressBy(-1);
            break;

        case R.id.cartoon_lighten: 
            activity.brightnessSeekBar.incrementProgressBy(1);
            break;
        }
    }
}
