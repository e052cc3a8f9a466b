package jp.welvimex.shueishaepubviewer;

import com.netease.Log.Logger;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.book.model.ChapterInfo;
import jp.welvimex.util.OptionListener;

class PrisBookLiveActivity$11 implements OptionListener
{
    final PrisBookLiveActivity activity;
    final ChapterInfo book;
    
    PrisBookLiveActivity$11(PrisBookLiveActivity prisbooklive, ChapterInfo chapterinfo)
    {
        activity = prisbooklive;
        book = chapterinfo;
    }

    @Override
    public void onOptionChosen(boolean bChosen)
    {
        if(bChosen)
        {
            Logger.debug("PrisBookLiveActivity", (new StringBuilder("showDownLoadTips downid=")).append(book.author).append(",mcurdown=").append(activity.pendingChapterId).toString());
            activity.queueChapterDownload(book);
        } else
        {
            String s = activity.subscribe.getId();
            if(activity.chapterId != null)
            {
                s = (new StringBuilder(String.valueOf(s))).append(",").append(activity.chapterId).toString();
            }
            int i = PrisTaskManager.getInstance().getCachedTaskId(s);
            PrisTaskManager.getInstance().pauseTask(i);
            activity.loading = false;
            if(activity.fileMissing)
            {
                activity.finish();
            }
        }
    }
}
