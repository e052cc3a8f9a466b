/*
 * Base for the comic view controllers. It holds the host activity and the ComicControlListener
 * that subclasses notify, and declares the paging, position, tip and merge operations that the
 * reader calls. release drops both references, so subclasses read them when they need them and
 * check for null; the overrides shown call super.release before clearing their own views.
 */
package com.netease.comic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.netease.comic.imageload.PageRequest;

import java.util.LinkedList;

public abstract class ComicViewController {

    ComicControlListener listener;

    Activity activity;

    public ComicViewController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the view group that holds the pages.
     */
    protected abstract ViewGroup getContainer();

    /** Jumps to the given page without animation. */
    public abstract void scrollToPage(int pageIndex);

    /** Posts the given items to the view; the index tells how they are merged. */
    public abstract void appendItems(LinkedList<PageRequest> items, int index);

    public abstract void showTip(boolean top);

    public abstract void scrollPrev();

    public abstract void scrollNext();

    public abstract int currentPageIndex();

    public abstract int pageCount();

    public abstract PageRequest currentItem();

    public abstract Bitmap getCurrentBitmap();

    public void setListener(ComicControlListener listener) {
        this.listener = listener;
    }

    public void release() {
        activity = null;
        listener = null;
    }
}
