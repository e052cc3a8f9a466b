/*
 * Loads one cartoon chapter off the UI thread and hands it to the owning CartoonPageFactory. In
 * the background it stores the requested ChapterInfo in currentPage, then fetches and lays out the
 * chapter through the factory. Afterwards it checks the factory's pendingLoads map, keyed by the
 * chapter's author field, to decide whether this task is still the registered loader for that
 * chapter.
 */
package com.netease.pris.book.manager;

import android.os.AsyncTask;

import com.netease.Log.Logger;
import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.ChapterInfo;

class CartoonChapterLoadTask extends AsyncTask<ChapterInfo, Integer, BookContent> {

    final CartoonPageFactory manager;

    private ChapterInfo currentPage;

    CartoonChapterLoadTask(final CartoonPageFactory r) {
        this.manager = r;
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected BookContent doInBackground(final ChapterInfo... params) {
        return loadChapter(params);
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(final BookContent result) {
        deliverChapter(result);
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {

    }

    /**
     * Returns null when the chapter is null or when fetching or layout throws; the caught error is
     * only logged.
     */
    protected BookContent loadChapter(final ChapterInfo... params) {
        currentPage = params[0];
        BookContent content = null;
        try {
            if (currentPage != null) {
                content = this.manager.fetchPage(currentPage, true);
                this.manager.layoutPage(content);
            }
        } catch (Exception e) {
            Logger.d("CartoonPageFactory", "load chapter = "+currentPage.author+" error:"+e.getMessage()) ; 
            content = null;
        }
        return content;
    }
    
    protected void deliverChapter(final BookContent result) {
        if (this.manager.pendingLoads == null) {
            return ;
        }else{
            // Only the task still mapped to this chapter caches its result and removes the entry.
            // A result from a task no longer mapped is cleared instead, so only the mapped load
            // reaches the cache.
            if (this.manager.pendingLoads
                    .get(currentPage.author) == this) {
                if (result != null) {
                    this.manager.cachePage(result);
                }
                this.manager.pendingLoads.remove(currentPage.author);
            } else {
                if (result != null) {
                    result.clear();
                }
            }
        }
        cancel(true);
    }
    
}
