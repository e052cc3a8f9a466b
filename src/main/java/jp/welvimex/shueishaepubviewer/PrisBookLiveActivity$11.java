/*
 * Answer handler for the chapter download prompt: yes queues the download of the chapter it holds,
 * while no cancels the cached download task for the current book and chapter and ends loading.
 */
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
            // The task key is the book id, plus a comma and chapterId when a chapter is current;
            // for example book b1 and chapter c7 give "b1,c7".
            String key = activity.subscribe.getId();
            if(activity.chapterId != null)
            {
                key = (new StringBuilder(String.valueOf(key))).append(",").append(activity.chapterId).toString();
            }
            int taskId = PrisTaskManager.getInstance().getCachedTaskId(key);
            PrisTaskManager.getInstance().cancelTask(taskId);
            activity.loading = false;
            // If the prompt appeared because the chapter file was missing, declining leaves
            // nothing to read, so the activity closes.
            if(activity.fileMissing)
            {
                activity.finish();
            }
        }
    }
}
