/*
 * Runnable that clears FLAG_KEEP_SCREEN_ON (bit 0x80, which the mask 0xffffff7f removes) from the
 * window attributes and records that the flag is no longer applied.
 */
package jp.welvimex.shueishaepubviewer;

class PrisBookLiveActivity$18 implements Runnable
{
    final PrisBookLiveActivity activity;
    
    PrisBookLiveActivity$18(PrisBookLiveActivity prisbooklive)
    {
        activity = prisbooklive;
    }

    @Override
    public void run()
    {
        android.view.WindowManager.LayoutParams layoutparams = activity.getWindow().getAttributes();
        layoutparams.flags = layoutparams.flags & 0xffffff7f;
        activity.getWindow().setAttributes(layoutparams);
        activity.keepScreenOnApplied = false;
    }
}
