/*
 * Click listener that hides the clicked view itself by setting it to GONE, which also removes it
 * from layout.
 */
package jp.welvimex.shueishaepubviewer;

import android.view.View;

class PrisBookLiveActivity$1 implements View.OnClickListener
{
    final PrisBookLiveActivity activity;
    
    PrisBookLiveActivity$1(PrisBookLiveActivity pPrisBookLiveActivity)
    {
        activity = pPrisBookLiveActivity;
    }

    @Override
    public void onClick(View v)
    {
        v.setVisibility(View.GONE);
    }
}
