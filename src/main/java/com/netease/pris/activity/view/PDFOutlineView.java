/*
 * Shows a PDF's outline or its bookmarks in one of two lists, switched by a radio group, and sends
 * the reader to the page chosen. setActivity and setSubscribe must come before use: the activity
 * receives page jumps and buy requests, and the book's id keys the bookmark queries. setSubscribe
 * takes the outline from the shared PdfOutlineHolder and opens tab 0. Bookmarks are read again
 * from BookDao each time tab 1 is shown, including after deleteMark.
 */
package com.netease.pris.activity.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.netease.juvpris.R;
import com.netease.pris.activity.PDFActivity;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.formats.pdf.OutlineItem;
import com.netease.pris.book.formats.pdf.PdfOutlineHolder;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.Note;
import com.netease.pris.cache.BookDao;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.service.task.ServiceFacade;

/**
 * The outline and bookmarks of a PDF inside the reader: lists the outline entries and the saved
 * marks, and turns the reader to the page of the one tapped.
 */
public class PDFOutlineView extends RelativeLayout implements OnItemClickListener, RadioGroupListener {

    Context context;
    PDFActivity activity;
    Subscribe book;
    /**
     * -1 until an outline entry opens its page; after that, the position of that entry.
     */
    int selectedOutlineIndex = -1;

    private OutlineItem[] outlineItems;
    private Note[] bookmarks;
    private ListView tocList;
    private ListView markList;
    private View noTocView;
    private View noMarkView;
    private OutlineListAdapter outlineAdapter;
    private MarkListAdapter markAdapter;

    public PDFOutlineView(Context context) {
        super(context);
        this.context = context;
        inflateViews();
    }

    public PDFOutlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateViews();
    }

    private void inflateViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is attached to this view. Both adapters start with no items until
        // setSubscribe and showTab fill them.
        inflater.inflate(R.layout.pdf_outline, this, true);
        tocList = (ListView) findViewById(R.id.list_toc);
        markList = (ListView) findViewById(R.id.list_mark);
        noTocView = findViewById(R.id.no_toc);
        noMarkView = findViewById(R.id.no_mark);
        outlineAdapter = new OutlineListAdapter(this, inflater, null);
        markAdapter = new MarkListAdapter(this, inflater, null);
        tocList.setAdapter(outlineAdapter);
        markList.setAdapter(markAdapter);
        tocList.setOnItemClickListener(this);
        markList.setOnItemClickListener(this);
        ((NeteaseRadioGroup) findViewById(R.id.radioGroup)).setOnCheckedChangeListener(this);
    }

    public void setActivity(Activity activity) {
        // The cast requires a PDFActivity; any other activity throws ClassCastException.
        this.activity = (PDFActivity) activity;
    }

    public void setSubscribe(Subscribe s) {
        this.book = s;
        outlineItems = PdfOutlineHolder.getInstance().outlines;
        outlineAdapter.setItems(outlineItems);
        showTab(0);
    }

    /** Switches between the outline (0) and the bookmarks (1). */
    void showTab(int tab) {
        boolean empty;
        if (tab == 0) {
            outlineAdapter.notifyDataSetChanged();
            empty = outlineItems == null || outlineItems.length == 0;
        } else {
            // Read for the current user and this book, so book must already be set by
            // setSubscribe.
            bookmarks = BookDao.queryBookmarks(context, ServiceFacade.getInstance().getUserName(), book.getId());
            markAdapter.setMarks(bookmarks);
            markAdapter.notifyDataSetChanged();
            empty = bookmarks == null || bookmarks.length == 0;
        }
        // Exactly one of the four views shows; for example, tab 0 with no entries shows only
        // noTocView.
        tocList.setVisibility(tab == 0 && !empty ? View.VISIBLE : View.GONE);
        noTocView.setVisibility(tab == 0 && empty ? View.VISIBLE : View.GONE);
        markList.setVisibility(tab == 1 && !empty ? View.VISIBLE : View.GONE);
        noMarkView.setVisibility(tab == 1 && empty ? View.VISIBLE : View.GONE);
    }

    /** Removes a mark the reader agreed to drop and shows the list again. */
    void deleteMark(Object target) {
        if (target instanceof Note) {
            Note note = (Note) target;
            // Removal is keyed by the note's chapterId and chapterIndex for this user and book.
            // showTab(1) then reads the list again so it matches the store.
            BookDao.removeBookmarksOfChapter(context, ServiceFacade.getInstance().getUserName(), book.getId(),
                    note.chapterId, note.chapterIndex);
            showTab(1);
        }
    }

    /** The title of the first outline entry on the mark's page, else the book's url. */
    String getMarkTextFromNote(Note note) {
        String title = "";
        if (outlineItems != null) {
            for (OutlineItem item : outlineItems) {
                // chapterIndex holds the mark's page. With outline pages 1, 5 and 9, a mark on
                // page 5 gets the second entry's title; with no match, the book url is used
                // instead.
                if (item.page == note.chapterIndex) {
                    title += item.title;
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(title)) {
            title += BookSession.getInstance().getBookUrl();
        }
        return title;
    }

    @Override
    public void onCheckedChanged(NeteaseRadioGroup group, int checkedId) {
        // Any checked id other than pdf_mark shows the outline.
        showTab(checkedId == R.id.pdf_mark ? 1 : 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == tocList) {
            OutlineItem item = outlineItems[position];
            // The panel is hidden before acting, so the buy dialog or the new page is what the
            // reader sees.
            setVisibility(View.GONE);
            // An entry whose isVip is "1", in a book not yet paid for, opens the buy dialog
            // instead of turning the page.
            if (item.isVip != null && item.isVip.equals("1") && !book.isPayment()) {
                activity.showBuyDialog();
            } else {
                selectedOutlineIndex = position;
                activity.goToPage(item.page);
            }
        } else if (parent == markList) {
            Note bookmark = bookmarks[position];
            // An unprocessed mark opens a shelf dialog with a MarkActionHandler for it, and the
            // panel stays open. Any other mark turns to its chapterIndex as the page.
            if ("unprocessed".equals(bookmark.style)) {
                BookShelfHelper.showShelfDialog(context, 27, new MarkActionHandler(this, bookmark));
            } else {
                setVisibility(View.GONE);
                activity.goToPage(bookmark.chapterIndex);
            }
        }
    }
}
