/*
 * Answer handler for the prompt to jump to a saved position: on yes it hides the tips view and
 * goes to the page, in place when pageId is the current chapter and otherwise by relaunching the
 * activity at that chapter and page.
 */
package jp.welvimex.shueishaepubviewer;

import android.view.View;

import jp.welvimex.util.OptionListener;

class PrisBookLiveActivity$15 implements OptionListener
{
    final PrisBookLiveActivity activity;
    final String pageId;
    final int page;
    
    PrisBookLiveActivity$15(PrisBookLiveActivity prisbooklive, String pageId, int page)
    {
        activity = prisbooklive;
        this.pageId = pageId;
        this.page = page;
    }

    @Override
    public void onOptionChosen(boolean bChosen)
    {
        if(bChosen)
        {
            activity.tipsView.setVisibility(View.GONE);
            // lastChapterId must not be null here, because equals is called on it.
            if(activity.lastChapterId.equals(pageId))
            {
                activity.viewManager.setCurrentPage(page);
            } else
            {
                PrisBookLiveActivity.launchFromChapter(activity, activity.subscribe, page, pageId);
            }
        }
    }
}
