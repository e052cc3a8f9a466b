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
    public void report(String url, String t)
    {
        if(t != null && t.length() > 0)
        {
            String as[] = t.split(",");
            int i = as.length;
            activity.bookNavigator = new CatalogReader(activity.subscribe);
            for(int j = 0; j < i; j++)
            {
                if(activity.purchaseItem != null && activity.purchaseItem.chapterId != null && activity.purchaseItem.chapterId.equals(as[j]))
                {
                    activity.pendingChapterId = as[j];
                    ChapterInfo chapterinfo = activity.bookNavigator.findItem(as[j]);
                    activity.checkChapterPurchase(chapterinfo);
                }
            }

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
