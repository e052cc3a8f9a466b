/*
 * URL callback that receives a comma-separated list of chapter ids, then rebuilds the catalog and
 * updates the purchase and VIP state from it.
 */
package jp.welvimex.shueishaepubviewer;

import com.netease.pris.activity.UrlCallback;
import com.netease.pris.book.formats.catalog.CatalogReader;
import com.netease.pris.book.model.ChapterInfo;

class PrisBookLiveActivity$17 extends UrlCallback
{
    final PrisBookLiveActivity activity;
    
    PrisBookLiveActivity$17(PrisBookLiveActivity prisbooklive)
    {
        activity = prisbooklive;
    }

    @Override
    public void report(String url, String text)
    {
        if(text != null && text.length() > 0)
        {
            // For example, "c3,c4" gives two ids, and the one equal to purchaseItem.chapterId
            // becomes the pending chapter and is checked again.
            String chapterIds[] = text.split(",");
            int count = chapterIds.length;
            activity.bookNavigator = new CatalogReader(activity.subscribe);
            for(int j = 0; j < count; j++)
            {
                if(activity.purchaseItem != null && activity.purchaseItem.chapterId != null && activity.purchaseItem.chapterId.equals(chapterIds[j]))
                {
                    activity.pendingChapterId = chapterIds[j];
                    ChapterInfo chapterinfo = activity.bookNavigator.findItem(chapterIds[j]);
                    activity.checkChapterPurchase(chapterinfo);
                }
            }

            // VIP is turned off only when the rebuilt catalog has no free sections; otherwise it
            // is left as it was.
            if(activity.bookNavigator.getFreeSections() == null || activity.bookNavigator.getFreeSections().size() <= 0)
            {
                activity.onVipStatus(false);
            }
        } else
        if(activity.subscribe.getBookVip() == 2)
        {
            activity.subscribe.setPayment(true);
            activity.onVipStatus(false);
            activity.bookNavigator = new CatalogReader(activity.subscribe);
        } else
        {
            activity.onVipStatus(false);
            activity.bookNavigator = new CatalogReader(activity.subscribe);
        }
    }
}
