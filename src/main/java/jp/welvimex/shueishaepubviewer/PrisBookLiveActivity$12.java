/*
 * Social response handler that applies reading progress fetched from the cloud. Two request ids on
 * the activity drive it: progressRequestId for the progress lookup and lastRequestId for a
 * follow-up cloud info request that this handler sends itself. A progress result may be dropped,
 * deferred by setting pendingLoad while paused, shown to the user through showChapterSkipPrompt,
 * or opened directly at the saved page. The follow-up reply only refreshes the bookmark icon.
 */
package jp.welvimex.shueishaepubviewer;

import android.view.View;

import com.netease.net.cache.CacheManager;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.natives.NEFile;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.service.sync.ProgressData;

class PrisBookLiveActivity$12 extends SocialResponseHandler
{
    final PrisBookLiveActivity activity;
    
    PrisBookLiveActivity$12(PrisBookLiveActivity prisbooklive)
    {
        super();
        activity = prisbooklive;
    }

    @Override
    public void onBookCloudInfoDownloaded(int requestId, Object obj)
    {
        if(requestId == activity.progressRequestId)
        {
            // The id is reset first, so a repeated delivery for the same request is ignored; the
            // result is also dropped while the tips view is showing.
            activity.progressRequestId = -1;
            if(activity.tipsView != null && activity.tipsView.getVisibility() == View.VISIBLE)
            {
                return;
            }
            if(obj != null && (obj instanceof BookLayout))
            {
                // The follow-up request goes out before the layout is checked, so it is sent even
                // when the checks below return early.
                activity.lastRequestId = SocialTaskManager.downloadBookCloudInfoRequest(activity.subscribe.getId(), null, null, activity.subscribe.getBookPath(), activity.subscribe.isBookPerfect(), activity.bookMime, activity.bookSubMime, activity.extType);
                activity.readRecord = (BookLayout)obj;
                // When the local lastTime is past the cloud totalLength the cloud record is not
                // applied; for example, lastTime 5000 against totalLength 4200 returns here.
                if(activity.lastTime > activity.readRecord.totalLength)
                {
                    return;
                }
                // While paused only pendingLoad is set, and readRecord is kept as already
                // assigned.
                if(activity.paused)
                {
                    activity.pendingLoad = true;
                } else
                {
                    ChapterInfo chapterinfo = activity.bookNavigator.findItem(activity.readRecord.text);
                    // For the same chapter on a different page, the user is asked before the jump;
                    // for a different chapter, the user is asked only if the chapter is already
                    // present, and otherwise it becomes the pending chapter and opens at the saved
                    // page. A null lastChapterId does nothing here.
                    if(activity.lastChapterId != null && activity.lastChapterId.equals(activity.readRecord.text) && activity.lastPage != activity.readRecord.startPage)
                    {
                        activity.showChapterSkipPrompt(activity.readRecord.text, activity.readRecord.startPage, chapterinfo.text);
                    } else
                    if(activity.lastChapterId != null && !activity.lastChapterId.equals(activity.readRecord.text))
                    {
                        // The container file name is the chapter's author field plus
                        // ".prisbookcontainer", resolved by CacheManager for this book id.
                        String containerPath = CacheManager.resolveBookFile(activity.subscribe.getId(), (new StringBuilder(String.valueOf(chapterinfo.author))).append(".prisbookcontainer").toString());
                        NEFile nefile = NEFile.createFileByPath(containerPath);
                        if(chapterinfo.flags == 100 && nefile.exists())
                        {
                            activity.showChapterSkipPrompt(activity.readRecord.text, activity.readRecord.startPage, chapterinfo.text);
                        } else
                        {
                            activity.pendingChapterId = activity.readRecord.text;
                            activity.openChapterPage(activity.readRecord.text, activity.readRecord.startPage, chapterinfo.text);
                        }
                    }
                }
            }
        }
        // The follow-up reply counts only when it is neither a BookLayout nor ProgressData; then
        // its id is cleared and the bookmark icon is refreshed if the title bar is visible.
        if(requestId == activity.lastRequestId && (obj == null || !(obj instanceof BookLayout)) && (obj == null || !(obj instanceof ProgressData)))
        {
            activity.lastRequestId = -1;
            if(activity.titleBar.getVisibility() == View.VISIBLE)
            {
                activity.updateMarkIcon(activity.isBookmarked());
            }
        }
    }

    @Override
    public void onBookCloudInfoDownloadFailed(int requestId, int errorStatus, String errorDesc)
    {
        // A failed progress lookup still sends the follow-up request, just as a successful one
        // does.
        if(requestId == activity.progressRequestId)
        {
            activity.progressRequestId = -1;
            activity.lastRequestId = SocialTaskManager.downloadBookCloudInfoRequest(activity.subscribe.getId(), null, null, activity.subscribe.getBookPath(), activity.subscribe.isBookPerfect(), activity.bookMime, activity.bookSubMime, activity.extType);
        }
        // Clearing lastRequestId means later replies carrying that id are no longer handled.
        if(requestId == activity.lastRequestId)
        {
            activity.lastRequestId = -1;
        }
    }
}
