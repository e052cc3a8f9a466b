/*
 * Opens a comic from a Subscribe passed in the launching intent and shows one chapter's pages at a
 * time. onCreate picks the chapter: the intent's chapter id, or else the author field of the
 * catalog's start item. It turns that chapter into page requests through loadChapter and hands
 * them, with the start page and the catalog's right-to-left flag, to a ComicPagerController. The
 * controller reports back through ComicControlListener. At a chapter edge the neighbouring
 * chapter's pages are appended, and openChapter passes another chapter's pages at position 0.
 * chapterId tracks the chapter last loaded, and onDestroy releases the controller and clears the
 * decoder.
 */
package com.netease.comic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.comic.imageload.PageDecoder;
import com.netease.comic.imageload.PageRequest;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.formats.catalog.CatalogReader;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.MimeType;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Reads a comic chapter by chapter: the pages of a chapter's container are paged through a
 * ComicPagerController (right to left when the catalog says so), and reaching the start or the
 * end of a chapter loads the chapter before or after it.
 */
public class PrisComicActivity extends Activity implements ComicControlListener {

    /**
     * Keys of the launch intent's extras, shared by the start methods and onCreate; the mime and
     * ext-type extras use their own literal keys.
     */
    static final String EXTRA_SUBSCRIBE = "extra_subs";
    static final String EXTRA_INDEX = "extra_index";
    static final String EXTRA_CHAPTER_ID = "extra_chapterid";
    static final String EXTRA_FROM = "extra_from";

    /** The icons and titles of the bottom menu, one each per entry. */
    final List<Integer> menuIcons = new ArrayList<Integer>();
    String[] menuTitles = new String[0];

    Subscribe subscribe;
    MimeType mimeType;
    MimeType subMimeType;
    String extType;
    CatalogReader catalog;
    ComicViewController controller;
    String chapterId;
    /**
     * One decoder for the activity's lifetime; loadChapter uses it to count a chapter's pages, and
     * onDestroy clears it.
     */
    private final PageDecoder pageDecoder = new PageDecoder();

    /**
     * No chapter id is passed, so onCreate starts at the catalog's start item.
     */
    public static void startComic(Context context, Subscribe subscribe, int startPage) {
        Intent intent = new Intent(context, PrisComicActivity.class);
        intent.putExtra(EXTRA_SUBSCRIBE, subscribe);
        intent.putExtra(EXTRA_INDEX, startPage);
        context.startActivity(intent);
    }

    /**
     * Same extras as startComicFromList, except that EXTRA_FROM is true.
     */
    public static void startComicAtChapter(Context context, Subscribe subscribe, int startPage, String chapterId) {
        Intent intent = new Intent(context, PrisComicActivity.class);
        intent.putExtra(EXTRA_SUBSCRIBE, subscribe);
        intent.putExtra(EXTRA_INDEX, startPage);
        intent.putExtra(EXTRA_CHAPTER_ID, chapterId);
        intent.putExtra(EXTRA_FROM, true);
        context.startActivity(intent);
    }

    public static void startComicFromList(Context context, Subscribe subscribe, int startPage, String chapterId) {
        Intent intent = new Intent(context, PrisComicActivity.class);
        intent.putExtra(EXTRA_SUBSCRIBE, subscribe);
        intent.putExtra(EXTRA_INDEX, startPage);
        intent.putExtra(EXTRA_CHAPTER_ID, chapterId);
        intent.putExtra(EXTRA_FROM, false);
        context.startActivity(intent);
    }

    /**
     * No chapter id here either; the mime types and ext type are read back in onCreate under the
     * same literal keys.
     */
    public static void startComicWithMime(Context context, Subscribe subscribe, int startPage, MimeType mimeType,
            MimeType subMimeType, String extType) {
        Intent intent = new Intent(context, PrisComicActivity.class);
        intent.putExtra(EXTRA_SUBSCRIBE, subscribe);
        intent.putExtra(EXTRA_INDEX, startPage);
        intent.putExtra("mimetype", mimeType);
        intent.putExtra("submimetype", subMimeType);
        intent.putExtra("exttype", extType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        subscribe = intent.getParcelableExtra(EXTRA_SUBSCRIBE);
        mimeType = intent.getParcelableExtra("mimetype");
        subMimeType = intent.getParcelableExtra("submimetype");
        extType = intent.getStringExtra("exttype");
        chapterId = intent.getStringExtra(EXTRA_CHAPTER_ID);
        int startPage = intent.getIntExtra(EXTRA_INDEX, 0);
        // Without a Subscribe nothing can be loaded, so the activity closes before controller is
        // set. The null checks in the callbacks and in onDestroy rely on this.
        if (subscribe == null) {
            finish();
            return;
        }
        catalog = new CatalogReader(subscribe);
        // An empty or missing id falls back to the start item; with no start item chapterId stays
        // null and loadChapter returns no pages.
        if (TextUtils.isEmpty(chapterId)) {
            ChapterInfo start = catalog.getStartItem();
            chapterId = start != null ? start.author : null;
        }
        LinkedList<PageRequest> pages = loadChapter(chapterId);
        // The controller gets the pages (possibly none), the intent's start page (0 by default)
        // and whether to page right to left.
        controller = new ComicPagerController(this, pages, startPage, catalog.isRtl());
        controller.setListener(this);
        setContentView(controller.getContainer());
    }

    /** The pages of a chapter's container, one request each; none when it is not downloaded. */
    LinkedList<PageRequest> loadChapter(String chapterId) {
        LinkedList<PageRequest> pages = new LinkedList<PageRequest>();
        if (chapterId == null) {
            return pages;
        }
        // The page count is the number of page rects the decoder finds for page 0. That first
        // request is reused as item 0, so three rects give requests for pages 0, 1 and 2.
        PageRequest first = new PageRequest(subscribe, chapterId, null, null, 0);
        int count = pageDecoder.getPageRects(first).size();
        for (int i = 0; i < count; i++) {
            pages.add(i == 0 ? first : new PageRequest(subscribe, chapterId, null, null, i));
        }
        return pages;
    }

    /** Opens the chapter of the request, e.g. once it has been bought, in place of the pages shown. */
    public void openChapter(PageRequest request, boolean insertPos) {
        if (controller == null || request == null) {
            return;
        }
        // chapterId changes even if the chapter yields no pages, so later edge events start from
        // this chapter.
        chapterId = request.chapterId;
        controller.appendItems(loadChapter(chapterId), 0);
    }

    @Override
    public void onCenterTapped() {
    }

    /** At the start of a chapter the one before it is put first; at its end the one after it. */
    @Override
    public void onChapterEdgeReached(boolean top) {
        // Before setup or after onDestroy this does nothing.
        if (controller == null || catalog == null) {
            return;
        }
        // top asks for the item before chapterId; otherwise it asks for the item after it.
        ChapterInfo next = top ? catalog.getPreviousItem(chapterId) : catalog.getNextItem(chapterId);
        if (next != null) {
            LinkedList<PageRequest> pages = loadChapter(next.author);
            // A neighbour with no pages leaves chapterId unchanged, so the next edge event asks
            // for the same neighbour again.
            if (!pages.isEmpty()) {
                chapterId = next.author;
                // Position 1 is used for the chapter before, 2 for the chapter after; openChapter
                // uses 0.
                controller.appendItems(pages, top ? 1 : 2);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (controller != null) {
            controller.release();
            // Nulled so that a late callback returns early instead of using the released
            // controller.
            controller = null;
        }
        // Runs even when onCreate finished early without a Subscribe.
        pageDecoder.clear();
        super.onDestroy();
    }
}
