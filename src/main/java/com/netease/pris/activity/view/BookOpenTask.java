/*
 * Opens the current book for a cartoon page view on a background thread, then updates that view on
 * the UI thread. onPreExecute may show a non-cancelable loading dialog, and doInBackground asks
 * the view's book manager to open the book. onPostExecute dismisses the dialog and either renders
 * the book and queues a bookmark or subscription request, or shows a load error. The task reads
 * and writes the page view's fields directly, so it shares that state with the view.
 */
package com.netease.pris.activity.view;

import android.os.AsyncTask;

import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.activity.dialog.LoadingDialog;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.stat.ActionTracker;

class BookOpenTask extends AsyncTask
{

    final CartoonPageView pageView;

    BookOpenTask(CartoonPageView view)
    {
        pageView = view;
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        // Raw execute() hands in an Object[], which is no Void[]; the parameters are unused.
        return doInBackground(new Void[0]);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        // The raw AsyncTask passes the result as an Object; here it is the Boolean returned by the
        // typed doInBackground.
        onPostExecute((Boolean) obj);
    }

    protected Boolean doInBackground(Void... params)
    {
        Boolean opened;
        // If opening fails, empty directories are cleaned up. Any exception from the cleanup is
        // swallowed so that the task still returns false.
        if(!pageView.bookManager.openBook())
        {
            try
            {
                pageView.cleanEmptyDirectory();
            }
            catch(Exception exception1) { }
            opened = false;
        } else
        {
            // Local progress is prepared only for a single-chapter book, and only after a
            // successful open.
            if(BookSession.getInstance().isSingleChapter())
                pageView.prepareLocalProgress();
            opened = true;
        }
        return opened;
    }

    @Override
    protected void onPreExecute()
    {
        try
        {
            // The dialog is shown only once the TOC has been updated before and no dialog is
            // already showing. Any exception during setup is swallowed so that the task still
            // runs.
            if(pageView.isTocUpdated && (pageView.tocDialog == null || !pageView.tocDialog.isShowing()))
            {
                pageView.tocDialog = LoadingDialog.createBlackLoadingDialog(pageView.context, true);
                pageView.tocDialog.setMessage(pageView.context.getString(R.string.book_opening));
                pageView.tocDialog.setCancelable(false);
                pageView.tocDialog.show();
            }
        }
        catch(Exception exception) { }
    }

    protected void onPostExecute(Boolean opened)
    {
        // The dialog field is cleared after dismissing, so the next run creates a new dialog.
        if(pageView.tocDialog != null)
        {
            pageView.tocDialog.dismiss();
            pageView.tocDialog = null;
        }
        if(opened)
        {
            // Event 4201 is logged only for a first open, not a reload. The last argument is 1
            // while the session is still loading and 0 otherwise.
            if(!pageView.needReload)
                ActionTracker.logEvent(4201, BookSession.getInstance().getBookId(), BookSession.getInstance().buildChapterPath(pageView.getCurrentTocChapterId()), BookSession.getInstance().isLoading() ? 1 : 0);
            pageView.setBookTitle(pageView.subscribe.getTitle());
            pageView.refreshToc();
            pageView.renderPage();
            pageView.canTouch = true;
            boolean flag = pageView.isNotThirdPartyBook();
            // isBookmarkRequested is set before queuing so later runs do not queue again. The two
            // branches need opposite values of flag, so one run queues at most one request.
            if(!pageView.isBookmarkRequested && pageView.subscribe.isSubscribed() && !flag)
            {
                pageView.isBookmarkRequested = true;
                String ids[] = {pageView.subscribe.getId()};
                pageView.bookTagRequestId = PrisTaskManager.getInstance().queueStringArrayTask(ids);
            }
            if(!pageView.isBookmarkRequested && flag)
            {
                pageView.isBookmarkRequested = true;
                pageView.tocRequestId = PrisTaskManager.getInstance().queueSubscribeWithCache(pageView.subscribe);
            }
            if(pageView.needReload)
                pageView.getBookProgressFromServer();
        } else
        {
            pageView.showLoadError();
        }
        // These flags are reset on success and failure alike. isTocUpdated becoming true is what
        // lets the next run show the loading dialog.
        pageView.isLoaded = false;
        pageView.needReload = false;
        pageView.isOnline = true;
        pageView.isTocUpdated = true;
    }
}
