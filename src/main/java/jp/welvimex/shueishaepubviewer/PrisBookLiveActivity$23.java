/*
 * Long-click listener for the same two buttons that sends the activity's handler a message after
 * 100 ms, with what set to -1 for darken and 1 for lighten, and always consumes the long click by
 * returning true.
 */
package jp.welvimex.shueishaepubviewer;

import android.view.View;

import com.netease.juvpris.R;

class PrisBookLiveActivity$23 implements android.view.View.OnLongClickListener
{
    final PrisBookLiveActivity activity;
    
    PrisBookLiveActivity$23(PrisBookLiveActivity prisbooklive)
    {
        activity = prisbooklive;
    }

    @Override
    public boolean onLongClick(View v)
    {
        switch(v.getId())
        {
        case R.id.cartoon_darken: 
            activity.handler.sendEmptyMessageDelayed(-1, 100L);
            break;

        case R.id.cartoon_lighten: 
            activity.handler.sendEmptyMessageDelayed(1, 100L);
            break;
        }
        return true;
    }
}
