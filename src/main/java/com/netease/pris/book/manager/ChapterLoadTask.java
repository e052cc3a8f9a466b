/*
 * Loads one chapter for BookPageFactory in the background. On the worker thread, doInBackground
 * loads the chapter, measures it, paginates it, attaches marks and indexes it for search.
 * onPostExecute then runs on the UI thread. It caches the result only if this task is still the
 * one registered in the owner's loadingTasks under the chapter's key; otherwise it clears the
 * loaded content. Any exception during loading yields null.
 */
package com.netease.pris.book.manager;

import android.os.AsyncTask;

import com.netease.Log.Logger;
import com.netease.pris.book.model.Chapter;
import com.netease.pris.book.model.ChapterInfo;

class ChapterLoadTask extends AsyncTask {

    private ChapterInfo chapter;

    final BookPageFactory owner;

    ChapterLoadTask(BookPageFactory manager) {
        this.owner = manager;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadChapter((ChapterInfo[])params);
    }

    protected Chapter loadChapter(ChapterInfo... chapters) {
        // Only the first argument is used; it is kept in a field because onChapterLoaded needs its
        // key to find the registration.
        this.chapter = chapters[0];
        Chapter _loaded = null;
        try {
            if (chapter == null) {
                return _loaded;
            }

            _loaded = owner.loadChapter(chapter, true);
            owner.measureItems(_loaded);
            owner.paginate(_loaded);
            owner.attachMarks(_loaded);
            // 为章节建立索引
            owner.updateChapterSearch(_loaded);

        } catch (Exception e) {
            Logger.d("PrisBookPageFactory", "load chapter = " + this.chapter.author
                    + " error:" + e.getMessage());
            // Null here means onChapterLoaded caches nothing but still removes this task's
            // registration.
            _loaded = null;
        }
        return _loaded;
    }

    @Override
    protected void onPostExecute(Object loaded) {
        onChapterLoaded((Chapter)loaded);
    }

    protected void onChapterLoaded(Chapter loaded) {
        // A null map means the owner has dropped its loading state, so the result is neither
        // cached nor cleared.
        if (owner.loadingTasks == null) {
            return;
        }
        ChapterLoadTask loading = owner.loadingTasks
                .get(chapter.author);
        // A different task registered under the same key means this result is stale, so its
        // content is cleared instead of cached.
        if (loading == this) {
            if (loaded != null) {
                owner.cacheChapter(loaded);
            }
            owner.loadingTasks.remove(chapter.author);
        } else {
            if (loaded != null) {
                loaded.clearContent();
            }
        }
        cancel(true);
    }
}
