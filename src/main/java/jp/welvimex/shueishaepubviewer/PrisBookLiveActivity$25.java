/*
 * Page navigation seek bar listener; for a right-to-left comic each position is mirrored as max
 * minus progress, so the left end of the bar is the last page.
 */
package jp.welvimex.shueishaepubviewer;

import android.widget.SeekBar;

class PrisBookLiveActivity$25 implements android.widget.SeekBar.OnSeekBarChangeListener
{
    final PrisBookLiveActivity activity;
    
    PrisBookLiveActivity$25(PrisBookLiveActivity prisbooklive)
    {
        activity = prisbooklive;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if(activity.viewManager.getComic().isRTL())
        {
            // Example: with max 19 and the thumb at 4 on a right-to-left comic, the page index is
            // 15, shown as page 16 of the adapter count.
            progress = seekBar.getMax() - progress;
        }
        activity.navigationTip.setText(String.format("", new Object[] {
            Integer.valueOf(progress + 1), Integer.valueOf(activity.viewManager.getAdapter().getCount())
        }));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        int progress = seekBar.getProgress();
        if(activity.viewManager.getComic().isRTL())
        {
            progress = seekBar.getMax() - progress;
        }
        // Remembers the page where dragging began.
        activity.navigationPageIndex = progress;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        int progress = seekBar.getProgress();
        if(activity.viewManager.getComic().isRTL())
        {
            progress = seekBar.getMax() - progress;
        }
        // The view jumps only on release, and then the bookmark icon is refreshed for the new
        // page.
        activity.viewManager.setCurrentPage(progress);
        activity.updateMarkIcon(activity.isBookmarked());
    }
}
