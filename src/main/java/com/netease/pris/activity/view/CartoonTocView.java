/*
 * Drives a slide-in panel for a cartoon book with two tabs on one radio group: the contents list
 * of the session's chapters and the bookmark list. The panel starts hidden; show() reveals it and
 * selects the contents tab, and each tab switch starts a background task to fill that tab's list.
 * Both lists report taps to the same onItemClick, which tells chapters from notes by the item's
 * type, closes the panel and asks the reading activity to jump. setActivity and setSubscribe are
 * expected before use.
 */
package com.netease.pris.activity.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.netease.juvpris.R;
import com.netease.pris.activity.ReadCartoonActivity;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.Note;
import com.netease.pris.cache.BookDao;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.service.task.ServiceFacade;

import java.util.ArrayList;
import java.util.List;

/**
 * Contents and bookmarks of a cartoon book: lists the chapters of the session and the saved
 * bookmarks, and sends the reader to the one tapped.
 */
public class CartoonTocView extends RelativeLayout implements OnClickListener, OnItemClickListener, RadioGroupListener {

    Context context;
    ReadCartoonActivity activity;
    Subscribe book;
    String bookId;
    /**
     * Id of the chapter being read: taken from the session layout's text field on show(), and
     * replaced by the tapped chapter's author field.
     */
    String currentChapterId;

    /** 0: contents, 1: bookmarks. */
    int currentTab = 0;
    /**
     * Only switchTab sets this, together with currentTab, so in this class both hold the same tab
     * number.
     */
    int viewType = 0;
    boolean needLocate = true;
    boolean allFree = false;
    boolean allPurchased = false;
    BookLayout payInfo;

    List<ChapterInfo> tocList;
    Note[] bookmarks;

    ListView listView;
    View emptyView;
    ListView markList;
    View markEmptyView;
    TocListAdapter adapter;
    BookMarkAdapter markAdapter;
    private NeteaseRadioGroup radioGroup;

    public CartoonTocView(Context context) {
        super(context);
        this.context = context;
        inflateViews();
    }

    public CartoonTocView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateViews();
    }

    private void inflateViews() {
        LayoutInflater.from(context).inflate(R.layout.book_toc, this, true);
        listView = (ListView) findViewById(R.id.list_toc);
        emptyView = findViewById(R.id.no_toc);
        markList = (ListView) findViewById(R.id.list_mark);
        markEmptyView = findViewById(R.id.no_mark);
        radioGroup = (NeteaseRadioGroup) findViewById(R.id.radioGroup);
        // Both lists share this view as their item click listener, and onItemClick tells their
        // rows apart by item type.
        adapter = new TocListAdapter(this);
        markAdapter = new BookMarkAdapter(this);
        listView.setAdapter(adapter);
        markList.setAdapter(markAdapter);
        listView.setOnItemClickListener(this);
        markList.setOnItemClickListener(this);
        findViewById(R.id.right).setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);
        setVisibility(View.GONE);
    }

    public void setActivity(Activity activity) {
        // The cast needs a ReadCartoonActivity; any other activity throws ClassCastException here.
        this.activity = (ReadCartoonActivity) activity;
    }

    public void setSubscribe(Subscribe s) {
        this.book = s;
        // s must not be null. The record is looked up by the signed-in user's name together with
        // this book id.
        this.bookId = s.getId();
        payInfo = BookDao.findBookRecord(context, ServiceFacade.getInstance().getUserName(), this.bookId);
    }

    /** Shows the contents tab, located on the chapter being read. */
    public void show(Object arg) {
        BookLayout layout = BookSession.getInstance().getLayout();
        // With no layout in the session, the current chapter id is null.
        currentChapterId = layout != null ? layout.text : null;
        needLocate = true;
        setVisibility(View.VISIBLE);
        // Selecting the contents button is what fills the list: the group's change report reaches
        // onCheckedChanged and so switchTab(0).
        radioGroup.checkById(R.id.bt_toc);
    }

    public void close() {
        setVisibility(View.GONE);
    }

    List<ChapterInfo> getToc() {
        return BookSession.getInstance().getChapters();
    }

    /** Works on a copy so the session's list is not touched by the background load. */
    void prepareToc() {
        if (tocList != null) {
            tocList = new ArrayList<ChapterInfo>(tocList);
        }
    }

    void switchTab(int tab) {
        currentTab = tab;
        viewType = tab;
        listView.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
        // Both empty views are hidden before the new load starts, so one left from the other tab
        // does not stay visible.
        emptyView.setVisibility(View.GONE);
        markList.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
        markEmptyView.setVisibility(View.GONE);
        if (tab == 0) {
            // Tab 0 loads contents with CartoonTocLoadTask, and any other tab loads bookmarks with
            // TocFetchTask; both tasks are given this view.
            new CartoonTocLoadTask(this).execute(context);
        } else {
            new TocFetchTask(this).execute(new Context[] {context});
        }
    }

    /** The reader confirmed the dialog about an unprocessed bookmark: go to it. */
    void onDialogConfirmed(Object payload) {
        close();
        if (activity != null) {
            activity.jumpToUnprocessed();
        }
    }

    @Override
    public void onCheckedChanged(NeteaseRadioGroup group, int checkedId) {
        // Any id other than the bookmark button maps to the contents tab.
        switchTab(checkedId == R.id.bt_mark ? 1 : 0);
    }

    @Override
    public void onClick(View v) {
        close();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        // The item comes from whichever list was tapped: a ChapterInfo is a contents row and a
        // Note is a bookmark; anything else is ignored.
        Object item = parent.getAdapter().getItem(pos);
        if (item instanceof ChapterInfo) {
            ChapterInfo ci = (ChapterInfo) item;
            close();
            currentChapterId = ci.author;
            if (activity != null) {
                // Jumps to the start of the chapter (offset 0). With no activity set, the panel
                // only closes.
                activity.jumpToChapter(ci.author, 0, false);
            }
        } else if (item instanceof Note) {
            Note note = (Note) item;
            if ("unprocessed".equals(note.style)) {
                // An unprocessed bookmark asks first and leaves the panel open; the jump happens
                // later, in onDialogConfirmed.
                BookShelfHelper.showShelfDialog(context, 27, new TocDialogCallback(this, note));
                return;
            }
            close();
            if (activity != null) {
                // Any other bookmark reopens at its exact chapter, index, paragraph and word.
                activity.jumpToPosition(note.chapterId, note.chapterIndex, note.paragraph, note.word, false);
            }
        }
    }
}
