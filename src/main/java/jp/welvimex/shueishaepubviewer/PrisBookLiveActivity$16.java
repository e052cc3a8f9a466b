/*
 * Answer handler that, on yes, hides the tips view and runs the purchase check for chapter pageId
 * as found in the current catalog; no does nothing.
 */
package jp.welvimex.shueishaepubviewer;

import android.view.View;

import com.netease.pris.book.model.ChapterInfo;
import jp.welvimex.util.OptionListener;

class PrisBookLiveActivity$16 implements OptionListener
{
    final PrisBookLiveActivity activity;
    final String pageId;
    
    PrisBookLiveActivity$16(PrisBookLiveActivity prisbooklive, String pageId)
    {
        activity = prisbooklive;
        this.pageId = pageId;
    }

    @Override
    public void onOptionChosen(boolean bChosen)
    {
        if(bChosen)
        {
            activity.tipsView.setVisibility(View.GONE);
            ChapterInfo chapterinfo = activity.bookNavigator.findItem(pageId);
            activity.checkChapterPurchase(chapterinfo);
        }
    }
}
