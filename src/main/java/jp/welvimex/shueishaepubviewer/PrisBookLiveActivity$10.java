/*
 * Result callback that the reading activity uses to hear about chapter downloads, catalog
 * refreshes, VIP record lookups and login state. Every handler reads and writes the activity's
 * fields directly (subscribe, bookNavigator, pendingChapterId, chapterId, loading, fileMissing,
 * pendingRequests), so it works only on state the activity owns. The user-facing steps of most
 * handlers run only while that activity is at the top of ActivityStack, so results that arrive
 * while another screen is in front leave the UI alone. The record and login handlers instead take
 * their request id out of pendingRequests, so each reply is handled at most once and ids not in
 * that set are ignored.
 */
package jp.welvimex.shueishaepubviewer;

import com.netease.Log.Logger;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.ActivityStack;
import com.netease.juvpris.R;
import com.netease.pris.ResultHandler;
import com.netease.pris.book.formats.catalog.CatalogReader;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.service.sync.ServiceRecord;

import java.util.ArrayList;
import java.util.HashMap;

class PrisBookLiveActivity$10 extends ResultHandler
{
    final PrisBookLiveActivity activity;
    
    PrisBookLiveActivity$10(PrisBookLiveActivity prisbooklive)
    {
        super();
        activity = prisbooklive;
    }

    @Override
    public void notifyObjectB(int requestId, Object obj)
    {
        // The payload maps a book id to the array of chapter ids that finished downloading, and
        // only the entry for the current book is used.
        if(obj != null && (obj instanceof HashMap))
        {
            HashMap hashmap = (HashMap)obj;
            String s = activity.subscribe.getId();
            if(hashmap.containsKey(s))
            {
                String as[] = (String[])hashmap.get(s);
                if(as != null)
                {
                    for(int i = 0; i < as.length; i++)
                    {
                        // Each downloaded chapter gets flag 100 in the catalog even when this
                        // activity is not on top; the cloud progress handler reads flag 100,
                        // together with an existing container file, as a chapter that is already
                        // present.
                        ChapterInfo chapterinfo = activity.bookNavigator.findItem(as[i]);
                        chapterinfo.flags = 100;
                    }

                    if(ActivityStack.getInstance().getTopActivity() == activity)
                    {
                        Logger.debug("PrisBookLiveActivity", (new StringBuilder("--------success------mCurDownloadId=")).append(activity.pendingChapterId).append(",curId=").append(activity.chapterId).toString());
                        // Only the first id in the array is compared with pendingChapterId, so a
                        // batch opens the awaited chapter only when that chapter is listed first.
                        if(as[0].equals(activity.pendingChapterId))
                        {
                            // Clear the missing-file and loading flags and hide the tips before
                            // switching, so the waiting state ends before the new chapter is
                            // shown.
                            activity.fileMissing = false;
                            activity.loading = false;
                            activity.hideDownloadTips();
                            activity.chapterId = as[0];
                            // Start at page 0, then move to the saved startPage from readRecord if
                            // there is one; a negative value is clamped, so -1 becomes 0.
                            activity.index = 0;
                            activity.switchChapter(activity.subscribe, activity.chapterId);
                            if(activity.readRecord != null)
                            {
                                activity.index = activity.readRecord.startPage;
                                if(activity.index < 0)
                                {
                                    activity.index = 0;
                                }
                                activity.viewManager.setCurrentPage(activity.index);
                            }
                            activity.preloadNeighbors(activity.chapterId);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void notifyObjectCodeB(int requestId, int code, Object obj)
    {
        // Failure path with the same map shape as the success path, acted on only while this
        // activity is on top.
        if(ActivityStack.getInstance().getTopActivity() == activity && obj != null && (obj instanceof HashMap))
        {
            HashMap hashmap = (HashMap)obj;
            String s = activity.subscribe.getId();
            if(hashmap.containsKey(s))
            {
                String as[] = (String[])hashmap.get(s);
                Logger.debug("PrisBookLiveActivity", (new StringBuilder("----error--- mCurDownloadId=")).append(activity.pendingChapterId).append(",curId=").append(activity.chapterId).toString());
                // Only a failure for the awaited chapter shows the toast; if that chapter was
                // requested because its file was missing, nothing is left to show and the activity
                // closes.
                if(as != null && as[0].equals(activity.pendingChapterId))
                {
                    ToastUtils.showToast(activity, R.string.booklive_download_fail);
                    activity.loading = false;
                    activity.hideDownloadTips();
                    if(activity.fileMissing)
                    {
                        activity.fileMissing = false;
                        activity.finish();
                    }
                }
            }
        }
    }

    @Override
    public void notifyObjectD(int requestId, Object arg)
    {
        // Catalog update done for this book: the reader is rebuilt and VIP state follows whether
        // any free sections exist, so one or more free sections gives onVipStatus(true) and none
        // gives false.
        if(arg != null && (arg instanceof String) && ActivityStack.getInstance().getTopActivity() == activity)
        {
            String s = (String)arg;
            if(activity.subscribe.getId().equals(s))
            {
                activity.bookNavigator = new CatalogReader(activity.subscribe);
                ArrayList<ChapterInfo> list = activity.bookNavigator.getFreeSections();
                if(list != null && list.size() > 0)
                {
                    activity.onVipStatus(true);
                } else
                {
                    activity.onVipStatus(false);
                }
            }
        }
    }

    @Override
    public void notifyObjectCode(int requestId, int serviceCode, Object arg)
    {
        // arg is matched with equals against the book id, so a null or non-String arg simply fails
        // the match.
        if(ActivityStack.getInstance().getTopActivity() == activity && activity.subscribe.getId().equals(arg))
        {
            ToastUtils.showToast(activity, R.string.book_toc_update_catalog_fail);
        }
    }

    @Override
    public void notifyData(int requestId, Object obj)
    {
        // Rebuilds the catalog reader only and, unlike notifyObjectD, leaves the VIP state as it
        // was.
        if(obj != null && (obj instanceof String) && ActivityStack.getInstance().getTopActivity() == activity)
        {
            String s = (String)obj;
            if(activity.subscribe.getId().equals(s))
            {
                activity.bookNavigator = new CatalogReader(activity.subscribe);
            }
        }
    }

    @Override
    public void notifyDataError(int requestId, int loginCode, Object obj)
    {
        if(obj != null && (obj instanceof String) && ActivityStack.getInstance().getTopActivity() == activity)
        {
            String s = (String)obj;
            if(activity.subscribe.getId().equals(s))
            {
                ToastUtils.showToast(activity, R.string.book_toc_update_catalog_fail);
            }
        }
    }

    @Override
    public void notifyRecord(int requestId, Object obj)
    {
        // remove returns true only for a pending id and takes it out at once, so a later duplicate
        // reply is skipped; the record holds a boolean keyed by the book id.
        if(activity.pendingRequests.remove(Integer.valueOf(requestId)) && obj != null && (obj instanceof ServiceRecord))
        {
            ServiceRecord record = (ServiceRecord)obj;
            if(activity.subscribe != null)
            {
                if(record.getBoolean(activity.subscribe.getId()))
                {
                    activity.onVipStatus(true);
                } else
                {
                    activity.onVipStatus(false);
                }
            }
        }
    }

    @Override
    public void notifyRecordError(int requestId, int loginCode, Object arg2)
    {
        // A failed lookup for a pending request falls back to onVipStatus(false).
        if(activity.pendingRequests.remove(Integer.valueOf(requestId)))
        {
            activity.onVipStatus(false);
        }
    }

    @Override
    public void notifyLoginState(int requestId, boolean failed)
    {
        // failed picks the error or the success toast, and ids that were not pending show nothing.
        if(activity.pendingRequests.remove(Integer.valueOf(requestId)))
        {
            if(failed)
            {
                ToastUtils.showToast(activity, R.string.article_fovarite_ydnote_error_toast);
            } else
            {
                ToastUtils.showToast(activity, R.string.article_fovarite_ydnote_ok_toast);
            }
        }
    }
}
