/*
 * Opens the book for BookPageView in the background while a loading dialog shows, then finishes on
 * the main thread. There it dismisses the dialog, logs open events, queues catalogue or preload
 * tasks for online books, renders the page, decides on the price view and restores a saved speech
 * position. It reads and writes the page view's fields directly. A failed first open queues a
 * subscription download, and a failed reload shows the failure dialog.
 */
package com.netease.pris.activity.view;

import android.os.AsyncTask;

import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.activity.ReadBookActivity;
import com.netease.pris.activity.dialog.LoadingDialog;
import com.netease.pris.book.model.BaoyueInfo;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.cache.BookDao;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

/**
 * Declared as a raw AsyncTask, so the background and post-execute methods cast their Object
 * arguments; the result handed on is always the Boolean from openBook.
 */
class BookPageOpenTask extends AsyncTask {
	final BookPageView pageView;

    BookPageOpenTask(BookPageView bookpageview)
    {
        super();
        pageView = bookpageview;
    }

    @Override
    protected Object doInBackground(Object params[])
    {
        return openBook((Void[])params);
    }
    
    @Override
    protected void onPostExecute(Object obj)
    {
        onBookOpened((Boolean)obj);
    }
    
    @Override
    protected void onPreExecute()
    {
        try
        {
            // A dialog that is already showing is kept, so a second run does not stack dialogs.
            // Any exception while creating or showing it is printed and ignored, and opening goes
            // on without it.
            if(pageView.loadingDialog == null || !pageView.loadingDialog.isShowing())
            {
                pageView.loadingDialog = LoadingDialog.createLoadingDialog(pageView.context);
                pageView.loadingDialog.setMessage(pageView.context.getString(R.string.book_opening));
                // Not cancelable, so only onBookOpened takes it down.
                pageView.loadingDialog.setCancelable(false);
                pageView.loadingDialog.show();
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    protected Boolean openBook(Void params[])
    {
        BookSession.getInstance().loadFonts();
        Boolean opened;
        // A return of -1 from the page factory counts as failure; any other value counts as
        // success.
        if(pageView.pageFactory.openBook() == -1)
        {
            try
            {
                // On failure the empty cache directory is removed. An exception here is printed,
                // and the result stays false.
                pageView.deleteEmptyCacheDir();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            opened = Boolean.valueOf(false);
        } else
        {
            if(BookSession.getInstance().isSingleChapter())
                pageView.ensureReadProgress();
            opened = Boolean.valueOf(true);
        }
        return opened;
    }
    
    protected void onBookOpened(Boolean opened)
    {
        BookLayout booklayout;
        if(opened.booleanValue())
        {
            if(pageView.loadingDialog != null)
            {
                try
                {
                    pageView.loadingDialog.dismiss();
                    pageView.loadingDialog = null;
                }
                catch(Exception exception1)
                {
                    exception1.printStackTrace();
                }
            }
            // Only on a first open with the bookmark-ad setting on is the bookmark turned off and
            // the ad view refreshed.
            if(AppPrefs.isOtherBookmarkAd() && !pageView.needReload)
            {
                pageView.pageFactory.setDrawBookMark(false);
                pageView.readActivity.refreshAdView();
            }
            pageView.readyFlag = true;
            float f;
            if(!pageView.needReload)
            {
                // k is 1 for local or uploaded books and 0 otherwise. It is passed as the last
                // value of event 4201, which is logged only on a first open, not on a reload.
                int k = 0;
                if(pageView.subscribe.isLocalBook())
                    k = 1;
                 else
                if(pageView.subscribe.isBookUpload())
                    k = 1;
                ActionTracker.logEvent(4201, BookSession.getInstance().getBookId(), 
                        BookSession.getInstance().buildChapterPath(pageView.getCurrentTocChapterId()), k);
            }
            // This block runs for online books only, so local and uploaded books skip the progress
            // events and the catalogue and preload queueing.
            if(!pageView.subscribe.isLocalBook() && !pageView.subscribe.isBookUpload())
            {
                try
                {
                    // If reading the percentage throws, 0 is logged. A percentage of 0.5 goes out
                    // as "0.5" in event 4107 and as "50" in the tracking point.
                    f = pageView.getPercentage();
                }
                catch(Exception exception)
                {
                    f = 0.0F;
                }
                ActionTracker.logEvent(4107, BookSession.getInstance().getBookId(), 
                        BookSession.getInstance().buildChapterPath(pageView.getCurrentTocChapterId()), String.valueOf(f));
                EventTracker.trackPoint("", BookSession.getInstance().getBookId(), "", String.valueOf((int)(100.0F * f)), 
                        BookSession.getInstance().buildChapterPath(pageView.getCurrentTocChapterId()), 
                        BookSession.getInstance().isLoading() ? "" : "");
                if(pageView.subscribe.isBookPerfect())
                    BookPageView.access$9100(pageView, 400, null, null, null);
                // preloadReady starts as whether the catalogue is stored for this user and book.
                // It turns false when the book file is missing, because a subscription download is
                // queued instead of a preload.
                pageView.preloadReady = BookDao.hasCatalogItems(pageView.context, 
                        ServiceFacade.getInstance().getUserName(), pageView.subscribe.getId());
                if(pageView.preloadReady)
                {
                    boolean fileExists = pageView.isBookFileExists();
                    String ids[];
                    if(!fileExists)
                    {
                        pageView.subscribeTaskId = PrisTaskManager.getInstance().queueSubscribeWithCache(pageView.subscribe);
                        pageView.preloadReady = false;
                    } else
                    {
                        ids = new String[1];
                        ids[0] = pageView.subscribe.getId();
                        pageView.preloadTaskId = PrisTaskManager.getInstance().queueStringArrayTask(ids);
                    }
                } else
                if(BookDao.hasTempCatalogItems(pageView.context, 
                        ServiceFacade.getInstance().getUserName(), pageView.subscribe.getId()))
                {
                    // With only a temporary catalogue, the subscription is fetched again and
                    // preloadReady stays false.
                    pageView.subscribeTaskId = PrisTaskManager.getInstance().queueSubscribeWithCache(pageView.subscribe);
                } else
                {
                    String ids[];
                    // With no catalogue at all, an existing book file is enough: its preload is
                    // queued and preloadReady is set true.
                    if(!pageView.isBookFileExists())
                    {
                        pageView.subscribeTaskId = PrisTaskManager.getInstance().queueSubscribeWithCache(pageView.subscribe);
                    } else
                    {
                        ids = new String[1];
                        ids[0] = pageView.subscribe.getId();
                        pageView.preloadTaskId = PrisTaskManager.getInstance().queueStringArrayTask(ids);
                        pageView.preloadReady = true;
                    }
                } 
            }
            // Runs on every successful open, whether first or reload, online or local.
            pageView.refreshCurrentChapter();
            pageView.renderPage();
            boolean flag1;
            // flag1 is true only for a BaoYue book whose stored info exists and has not expired.
            if(pageView.subscribe.isBookBaoYue())
            {
                BaoyueInfo baoyueinfo = BookDao.findBaoyueInfo(pageView.context, ServiceFacade.getInstance().getUserName(), 
                        pageView.subscribe.getBookBaoYueId());
                flag1 = baoyueinfo != null && !baoyueinfo.isExpired();
            } else
            {
                flag1 = false;
            }
            // && binds tighter than ||, so a book only skips the price view on payment grounds
            // when it is both integrity and paid. Books that do not skip it show the price view
            // only when the price setting is on.
            if(pageView.subscribe.isLocalBook() || pageView.subscribe.isBookUpload() || 
                    !pageView.subscribe.isVip() || pageView.subscribe.isIntegrity() && 
                    pageView.subscribe.isPayment() || pageView.subscribe.isBookCMRead() || flag1)
            {
                pageView.readActivity.showPriceView(false);
            } else
            if(AppPrefs.isShowBookPrice())
                pageView.readActivity.showPriceView(true);
            if(pageView.subscribe.isBookUpload())
                pageView.getBookProgressFromServer();
            // On a reload the progress is fetched from the server. A pending follow update is then
            // sent once, with its flag cleared first.
            if(pageView.needReload)
            {
                pageView.getBookProgressFromServer();
                if(pageView.pendingFollowUpdate)
                {
                    pageView.pendingFollowUpdate = false;
                    pageView.readActivity.followUpdate();
                }
            }
        } else
        if(pageView.needReload)
        {
            // opened again (after its catalogue, a purchase or a sync), a book that still fails says so
            if(pageView.loadingDialog != null)
                pageView.loadingDialog.dismiss();
            pageView.showOpenFailDialog();
        } else
        {
            // A failed first open queues a subscription download and keeps its task id in
            // loadedTaskId; the loading dialog is left as it is in this branch.
            pageView.loadedTaskId = PrisTaskManager.getInstance().queueSubscribeWithCache(pageView.subscribe);
        }
        // These three flags are reset after every outcome, success or failure.
        pageView.bookLoading = false;
        pageView.needReload = false;
        pageView.bookReady = true;
        // The stored book record is read after every outcome. When its columnCount is 1, its
        // fields carry the speech position: columnGap is the paragraph, lineCount the offset and
        // text the chapter id.
        booklayout = BookDao.findBookRecord(pageView.context, ServiceFacade.getInstance().getUserName(), pageView.subscribe.getId());
        if(booklayout != null && booklayout.columnCount == 1)
        {
            pageView.pageFactory.setSpeechParagraph(booklayout.columnGap);
            pageView.pageFactory.setSpeechOffset(booklayout.lineCount);
            pageView.pageFactory.setSpeechChapterId(booklayout.text);
            pageView.readActivity.refreshLayout();
            // Speech starts only if the open succeeded and the activity was launched with
            // EXTRA_SPEECH set to true.
            if(opened.booleanValue() && pageView.readActivity.getIntent().getBooleanExtra(ReadBookActivity.EXTRA_SPEECH, false))
                pageView.startSpeech(); // the shelf's play control reads aloud on from the place where it stopped
        }
    }
}
