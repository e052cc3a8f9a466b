/*
 * Loads the three lists of the open book in the background and turns a tapped entry into a reading
 * position for the caller. showTab hides every list and empty view, then starts the load task for
 * the chosen tab, which fills tocItems, bookTags or bookmarks and their adapters. A highlight or
 * bookmark is checked against tocItems; if its chapter is missing, dialog 27 runs first and
 * confirmOperation builds the result only once the user agrees. tocItems is shared by the contents
 * tab and these checks, and is loaded on demand when a tag or bookmark tab is used first.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.BookStatus;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.book.model.Note;
import com.netease.pris.imageview.BookShelfHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Contents of the open book in three tabs: chapters (0), highlights with notes (1) and bookmarks
 * (2). A tap returns RESULT_OK with the position to read from; an entry whose chapter the book no
 * longer holds asks first (dialog 27).
 */
public class BookTocActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Extra keys: the first four travel into this screen, while the chapter id, chapter index,
     * paragraph and word keys carry the chosen position back.
     */
    public static final String EXTRA_SUBSCRIBE = "extra_subscribe";
    public static final String EXTRA_CHAPTER_ID = "extra_chapter_id";
    public static final String EXTRA_TAG_ID = "extra_tag_id";
    public static final String EXTRA_TAB = "extra_tab";
    public static final String EXTRA_CHAPTER_INDEX = "extra_chapter_index";
    public static final String EXTRA_PARAGRAPH = "extra_paragraph";
    public static final String EXTRA_WORD = "extra_word";

    /**
     * Held for the load tasks and adapters, which take this activity as their argument.
     */
    Context context;
    /**
     * Null when the caller passed no book; subscribeId then falls back to the book open in the
     * session.
     */
    Subscribe subscribe;
    String subscribeId;
    /** The chapter being read; drawn selected and scrolled to. */
    String chapterId;
    /** The highlight to scroll to on the tag tab. */
    String bookTagId;
    /** The purchase state of the book. */
    BookStatus book;

    /**
     * The tab last asked for in showTab: 0 contents, 1 highlights, 2 bookmarks.
     */
    int tabType = 0;
    /** Scroll to the current chapter once, on the first load. */
    boolean isSelectable = true;
    /** Scroll to bookTagId once, on the first load. */
    boolean isVisible = true;

    /**
     * Filled by the load tasks; tocItems may also be filled by onItemClick when a highlight or
     * bookmark is tapped before the contents load.
     */
    List<ChapterInfo> tocItems;
    Highlight[] bookTags;
    Note[] bookmarks;

    /**
     * One adapter per list, created once in onCreate and reused each time a tab is shown again.
     */
    TocAdapter tocAdapter;
    TagAdapter tagAdapter;
    BookmarkAdapter markAdapter;

    ListView tocListView;
    ListView tagListView;
    ListView markListView;
    View noTocView;
    /** Shown when there are no highlights. */
    View noMarkView;
    /** Shown when there are no bookmarks. */
    View noTagView;

    /**
     * tab selects the list shown first; any value other than 1 or 2 shows the contents.
     */
    public static void startForResult(Activity activity, Subscribe subscribe, String chapterId,
            String tagId, int tab, int requestCode) {
        Intent intent = new Intent(activity, BookTocActivity.class);
        intent.putExtra(EXTRA_SUBSCRIBE, subscribe);
        intent.putExtra(EXTRA_CHAPTER_ID, chapterId);
        intent.putExtra(EXTRA_TAG_ID, tagId);
        intent.putExtra(EXTRA_TAB, tab);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideHeader();
        setContentView(R.layout.book_toc_activity);
        context = this;
        Intent intent = getIntent();
        subscribe = intent.getParcelableExtra(EXTRA_SUBSCRIBE);
        // A caller that passes no Subscribe gets the book currently held by BookSession.
        subscribeId = subscribe != null ? subscribe.getId() : BookSession.getInstance().getBookId();
        chapterId = intent.getStringExtra(EXTRA_CHAPTER_ID);
        bookTagId = intent.getStringExtra(EXTRA_TAG_ID);
        book = new BookStatus();

        tocListView = (ListView) findViewById(R.id.toc_list);
        tagListView = (ListView) findViewById(R.id.toc_tag_list);
        markListView = (ListView) findViewById(R.id.toc_mark_list);
        noTocView = findViewById(R.id.toc_no_toc);
        noMarkView = findViewById(R.id.toc_no_tag);
        noTagView = findViewById(R.id.toc_no_mark);
        // Adapters and click listeners are set once here; later tab switches only reload data.
        tocAdapter = new TocAdapter(this);
        tagAdapter = new TagAdapter(this);
        markAdapter = new BookmarkAdapter(this);
        tocListView.setAdapter(tocAdapter);
        tagListView.setAdapter(tagAdapter);
        markListView.setAdapter(markAdapter);
        tocListView.setOnItemClickListener(this);
        tagListView.setOnItemClickListener(this);
        markListView.setOnItemClickListener(this);
        findViewById(R.id.toc_tab_toc).setOnClickListener(this);
        findViewById(R.id.toc_tab_tag).setOnClickListener(this);
        findViewById(R.id.toc_tab_mark).setOnClickListener(this);

        // Without an EXTRA_TAB extra the default 0 opens the contents.
        showTab(intent.getIntExtra(EXTRA_TAB, 0));
    }

    private void showTab(int tab) {
        tabType = tab;
        // Every list and empty view is hidden first, so nothing from the previous tab stays on
        // screen while the new one loads.
        tocListView.setVisibility(View.GONE);
        tagListView.setVisibility(View.GONE);
        markListView.setVisibility(View.GONE);
        noTocView.setVisibility(View.GONE);
        noMarkView.setVisibility(View.GONE);
        noTagView.setVisibility(View.GONE);
        switch (tab) {
            case 1:
                new LoadTagsTask(this).execute(this);
                break;
            case 2:
                new LoadMarksTask(this).execute(this);
                break;
            // The default branch also catches unexpected values, so showTab(5) loads the contents
            // just as showTab(0) does.
            default:
                new LoadTocTask(this).execute(this);
                break;
        }
    }

    /** The chapters of the open book. */
    List<ChapterInfo> getTocList() {
        // Returns null when the session has no chapters.
        List<ChapterInfo> chapters = BookSession.getInstance().getChapters();
        // A copy, so removeEmptyTocItems changes only this list and not the one the session
        // returned.
        return chapters != null ? new ArrayList<ChapterInfo>(chapters) : null;
    }

    /** Drops chapters without a title. */
    void removeEmptyTocItems() {
        // Nothing to do before the contents are loaded.
        if (tocItems == null) {
            return;
        }
        // Removal goes through the iterator because removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        Iterator<ChapterInfo> it = tocItems.iterator();
        while (it.hasNext()) {
            ChapterInfo info = it.next();
            if (info == null || TextUtils.isEmpty(info.text)) {
                // Null entries go too, so later loops over tocItems can read fields without a null
                // check.
                it.remove();
            }
        }
    }

    /** True while the screen is closing, when an empty contents list is not worth showing. */
    boolean isClosing() {
        return isFinishing();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.toc_tab_toc) {
            showTab(0);
        } else if (id == R.id.toc_tab_tag) {
            showTab(1);
        } else if (id == R.id.toc_tab_mark) {
            showTab(2);
        }
    }

    /**
     * Compares against the author field of each chapter, the same field confirmOperation sends
     * back as the chapter id.
     */
    private boolean hasChapter(String id) {
        // With no contents loaded, any entry counts as present and opens at once; with contents
        // loaded, an entry without a chapter id counts as missing. So hasChapter(null) is true
        // when tocItems is null and false otherwise.
        if (id == null || tocItems == null) {
            return tocItems == null;
        }
        for (ChapterInfo info : tocItems) {
            if (id.equals(info.author)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // A chapter row always exists in the contents, so it is returned without a check.
        if (item instanceof ChapterInfo) {
            confirmOperation(item);
            return;
        }
        // Any other row type yields a null chapter, which hasChapter treats as missing once
        // tocItems is loaded.
        String itemChapter = item instanceof Highlight ? ((Highlight) item).beginChapterId
                : item instanceof Note ? ((Note) item).chapterId : null;
        // Loads the contents when only the highlight or bookmark tab has been shown so far.
        if (tocItems == null) {
            tocItems = getTocList();
        }
        if (hasChapter(itemChapter)) {
            confirmOperation(item);
        } else {
            // The listener holds the tapped entry, so it can pass that entry to confirmOperation
            // if the user goes on.
            BookShelfHelper.showShelfDialog(this, 27, new TocDialogListener(this, item));
        }
    }

    /** Returns to the reader at the chapter, highlight or bookmark. */
    void confirmOperation(Object data) {
        Intent result = new Intent();
        if (data instanceof ChapterInfo) {
            ChapterInfo info = (ChapterInfo) data;
            result.putExtra(EXTRA_CHAPTER_ID, info.author);
            result.putExtra(EXTRA_CHAPTER_INDEX, info.chapterIndex);
            result.putExtra(EXTRA_PARAGRAPH, info.paragraphIndex);
            // A chapter opens at its first word, so the word offset is 0.
            result.putExtra(EXTRA_WORD, 0);
        } else if (data instanceof Highlight) {
            Highlight tag = (Highlight) data;
            result.putExtra(EXTRA_CHAPTER_ID, tag.beginChapterId);
            result.putExtra(EXTRA_CHAPTER_INDEX, tag.beginChapterIndex);
            result.putExtra(EXTRA_PARAGRAPH, tag.beginParagraph);
            result.putExtra(EXTRA_WORD, tag.beginWord);
        } else if (data instanceof Note) {
            Note mark = (Note) data;
            result.putExtra(EXTRA_CHAPTER_ID, mark.chapterId);
            result.putExtra(EXTRA_CHAPTER_INDEX, mark.chapterIndex);
            result.putExtra(EXTRA_PARAGRAPH, mark.paragraph);
            result.putExtra(EXTRA_WORD, mark.word);
        } else {
            // An unknown type returns without setting a result, and the screen stays open.
            return;
        }
        // The reader gets chapter id, chapter index, paragraph and word for every kind of entry,
        // so one handler can serve all three tabs.
        setResult(RESULT_OK, result);
        finish();
    }
}
