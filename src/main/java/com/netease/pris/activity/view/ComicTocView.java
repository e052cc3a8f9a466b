/*
 * Builds a full-size chapter list for a comic from the book session, positioned on a given
 * chapter. Tapping a row restarts the comic reader at that chapter and closes the current screen.
 * setData must run before any tap, because it supplies both the book and the adapter that
 * onItemClick reads.
 */
package com.netease.pris.activity.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.netease.comic.PrisComicActivity;
import com.netease.pris.activity.adapter.ChapterListAdapter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.ChapterInfo;

import java.util.ArrayList;

/**
 * Chapters of a comic: lists the chapters of the session's book, marks the one being read, and
 * opens the comic at the chapter tapped.
 */
public class ComicTocView extends LinearLayout implements AdapterView.OnItemClickListener {

    private final ListView listView;
    private Subscribe subscribe;
    private ChapterListAdapter adapter;

    public ComicTocView(Context context) {
        this(context, null);
    }

    public ComicTocView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setOnItemClickListener(this);
    }

    public void setData(Subscribe subscribe, String chapterId) {
        this.subscribe = subscribe;
        // The session's chapters are copied into a fresh list. A null session list gives an empty
        // one, and later additions or removals in the session list do not reach the adapter.
        ArrayList<ChapterInfo> chapters = new ArrayList<ChapterInfo>();
        if (BookSession.getInstance().getChapters() != null) {
            chapters.addAll(BookSession.getInstance().getChapters());
        }
        adapter = new ChapterListAdapter(getContext(), chapters, chapterId, subscribe.isPayment());
        listView.setAdapter(adapter);
        // Scrolls the list to the row the adapter picked for chapterId.
        listView.setSelection(adapter.getSelectedPosition());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChapterInfo chapter = adapter.getChapter(position);
        // The new reader starts before this activity finishes; the chapter is passed by its author
        // field, at position 0.
        PrisComicActivity.startComicAtChapter(getContext(), subscribe, 0, chapter.author);
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }
}
