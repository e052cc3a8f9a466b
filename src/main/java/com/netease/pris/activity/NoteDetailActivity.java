/*
 * Shows one book's reading notes (highlights) under a header with the book's cover, title, author,
 * note count and a read/download button, and lets the user open a note in the reader, delete it,
 * export all notes or share one. Notes come from SocialTaskManager, and chapter lists come from
 * parsing the book file in loadNotes. Book download and update requests go through
 * PrisTaskManager. Each asynchronous request stores its id in a field, and the matching callback
 * clears it and updates the views. The text on readButton doubles as the book's state: it is read
 * in onClick and openNote to decide whether to download, open the reader or just show a toast.
 * Share callbacks arrive through static registries that are registered in onCreate and released in
 * onDestroy.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.Log.Logger;
import com.netease.net.cache.CacheManager;
import com.netease.b.subscribe.ToastUtils;
import com.netease.cache.CacheEntry;
import com.netease.framework.BaseActivity;
import com.netease.image.BitmapUtils;
import com.netease.image.ImageCallback;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.dialog.LoadingDialog;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.activity.view.NoteExporter;
import com.netease.pris.activity.view.ShareMenuListener;
import com.netease.pris.activity.view.SharePanel;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.app.PrisApp;
import com.netease.pris.apshare.AlipayShareHelper;
import com.netease.pris.apshare.ShareEntryActivity;
import com.netease.pris.apshare.ShareResultListener;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.formats.catalog.ChapterParser;
import com.netease.pris.book.formats.epub.BookFormatParser;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.cache.BookDao;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.image.ShareTextBuilder;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.qqshare.QQShare;
import com.netease.pris.qqshare.QQShareCallback;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.BookInfo;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.pris.wxapi.WXEntryActivity;
import com.netease.pris.wxapi.WXSendCallback;
import com.netease.pris.wxapi.WXShareHelper;
import com.netease.pris.ydnote.ShareHelper;
import com.netease.pris.yxapi.ShareCallback;
import com.netease.pris.yxapi.YXEntryActivity;
import com.netease.pris.yxapi.YXMessageHelper;
import com.netease.service.sync.PageInfo;
import com.netease.service.task.ServiceFacade;
import com.netease.service.request.ResultHolder;
import com.netease.social.activity.GuysPickActivity;
import com.netease.social.activity.SocialShareActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class NoteDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the launching intent in onCreate. Its cover URL, title, tag count and subscribe
     * conversion feed the header and the database lookup.
     */
    private BookInfo                 bookInfo;               // 传入的书籍信息

    /**
     * Looked up in onCreate and replaced in notifyFeedDetail when a not-yet-added book's feed
     * arrives. Every header, note and share step reads this field, so it must be set before
     * bindHeader runs.
     */
    Subscribe                        subscribe;              // 数据库中的记录

    /**
     * Starts as the count carried by bookInfo, is replaced by the size of each fetched list, and
     * is decremented (never below zero) on local deletes.
     */
    int                              noteCount;
    // Request IDs
    int                              fetchRequestId  = -1;
    /**
     * Each of the *RequestId fields holds -1 while idle and the id of a queued request otherwise.
     * Callbacks compare the incoming id against it, reset it to -1 and act, so replies to other
     * requests, or repeated replies, are ignored.
     */
    int                              downloadRequestId  = -1;
    int                              shareRequestId  = -1;
    int                              subscribeRequestId  = -1;
    int                              metaRequestId  = -1;
    int                              refreshRequestId  = -1;

    /**
     * Index into the adapter's note list of the note last picked from a row menu. deleteNote
     * removes by this index, so it must still match the list when the delete dialog is confirmed.
     */
    int                              selectedIndex;
    Highlight                        selectedNote;

    // views
    private View                     mainLayout, loadingView, failView;
    private ListView                 noteListView;
    View                             headerView;             // 书的封面区
    TextView                         readButton;
    private TextView                 exportButton;
    TextView                         noteCountView;

    LoadingDialog                    loadingDialog;
    NoteDetailAdapter                noteAdapter;

    private NoteExporter         exportDialog;

    /**
     * Carries the delayed re-fetch posted in onResume. It is set to null in onDestroy, after its
     * pending callbacks are removed.
     */
    private Handler                  handler         = new Handler();
    /**
     * Makes the first onResume issue the initial highlights fetch that replaces the loading view.
     */
    private boolean                  firstResume     = true;

    /**
     * Set just before the reader is opened, so that the next onResume re-fetches notes that may
     * have changed while reading.
     */
    private boolean                  returningFromReader = false;

    /**
     * Entry point: the BookInfo travels as a parcelable extra under the key that onCreate reads
     * back.
     */
    public static void start(Context context, final BookInfo bookInfo) {
        Intent intent = new Intent(context, NoteDetailActivity.class);
        intent.putExtra("bookInfo", bookInfo);
        context.startActivity(intent);
    }

    /**
     * Builds the views, finds the stored subscription for the current user, and registers every
     * listener that onDestroy later removes. The activity starts in the loading state; onResume
     * issues the first fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean ds = true;
        applyTheme(ds);
        setTitle(R.string.note_detail_title);

        try {
            bookInfo = getIntent().getParcelableExtra("bookInfo");
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.note_detail_layout);
        mainLayout = findViewById(R.id.linearLayout_main);
        loadingView = findViewById(R.id.waiting);
        failView = findViewById(R.id.load_fail);
        failView.setOnClickListener(this);
        noteListView = (ListView) findViewById(R.id.listView_note);
        // Must run before bindHeader, since the header's cover, title, author and button state all
        // come from this record.
        subscribe = SubscribeDbManager.findSubscribe(this, ServiceFacade.getInstance().getUserName(), bookInfo.toSubscribe());

        // bind header
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.note_detail_header_layout, null);
        bindHeader(headerView);
        // The header becomes list position 0, which is why itemClickListener subtracts one to get
        // an adapter index.
        noteListView.addHeaderView(headerView);

        noteAdapter = new NoteDetailAdapter(this, this, bookInfo.getTitle());
        noteAdapter.setClickListener(menuClickListener);
        noteListView.setAdapter(noteAdapter);

        noteListView.setOnItemClickListener(itemClickListener);

        // Registered here and removed in onDestroy, so replies reach this activity only while it
        // exists.
        SocialTaskManager.getInstance().registerObserver(socialListener);
        PrisTaskManager.getInstance().addListener(subscribeListener);

        shareHelper = new SharePanel(this);

        WXEntryActivity.registerCallback(wxListener);
        YXEntryActivity.addListener(yxListener);
        ShareEntryActivity.addListener(apShareListener);
        showLoading();
    }

    /**
     * Fills the header and picks the initial readButton text. That text is the state that later
     * click handling checks.
     */
    private void bindHeader(View header) {
        // Read / download button
        readButton = (TextView) header.findViewById(R.id.read_book);
        readButton.setOnClickListener(this);

        exportButton = (TextView) header.findViewById(R.id.my_note_export);
        exportButton.setOnClickListener(this);

        UrlImageView coverImageView = (UrlImageView) header.findViewById(R.id.my_note_book_item_cover);
        View bookNameRegion = header.findViewById(R.id.linearLayout_book_name_region);
        TextView textViewTitle = (TextView) header.findViewById(R.id.textView_cover_book_name);

        // Handed to the image loader for local covers. coverLoadListener accepts only results
        // whose URL equals its contents.
        coverUrlBuilder = new StringBuilder();

        // Local books try their own cover file first. If it is missing, or cannot be decoded right
        // away, the title is shown in place of an image.
        if (subscribe.isLocalBook()) {
            // 本地书
            String localCover = subscribe.getSourceCoverImage();

            if (null != localCover && localCover.trim().length() > 0) {
                String url = "file://" + localCover;
                // Synchronous attempt. On null, the same file URL is requested asynchronously, and
                // coverLoadListener hides the title region once it arrives.
                Bitmap bitmap = ImageLoader.getInstance().getScaledBitmap(url, 2, -1, -1);

                if (null != bitmap) {
                    coverImageView.setImageBitmap(bitmap);
                    bookNameRegion.setVisibility(View.GONE);
                } else {
                    bookNameRegion.setVisibility(View.VISIBLE);
                    textViewTitle.setText(subscribe.getTitle());

                    ImageLoader.getInstance().loadImage(coverUrlBuilder, 2, url, coverLoadListener, 2, 0);
                }
            } else {
                bookNameRegion.setVisibility(View.VISIBLE);
                textViewTitle.setText(subscribe.getTitle());
            }
        } else {
            // 支持上传用户创建的书籍

            if (subscribe.isBookUpload()) {
                // Uploaded books without a cover URL show the title text; other remote books
                // always load the cover from bookInfo's URL.
                if (TextUtils.isEmpty(bookInfo.getCoverUrl())) {
                    bookNameRegion.setVisibility(View.VISIBLE);
                    textViewTitle.setText(subscribe.getTitle());
                } else {
                    bookNameRegion.setVisibility(View.GONE);
                    coverImageView.setVisibility(View.VISIBLE);
                    coverImageView.setImageNeedBackground(true);
                    coverImageView.setProperty(2, -1, -1, 2, 0);
                    coverImageView.setIconUrl(bookInfo.getCoverUrl());
                }
            } else {
                bookNameRegion.setVisibility(View.GONE);
                coverImageView.setVisibility(View.VISIBLE);
                coverImageView.setImageNeedBackground(true);
                coverImageView.setProperty(2, -1, -1, 2, 0);

                coverImageView.setIconUrl(bookInfo.getCoverUrl());
            }
        }

        TextView bookName = (TextView) header.findViewById(R.id.book_title);
        bookName.setText(subscribe.getTitle());

        TextView bookAuthor = (TextView) header.findViewById(R.id.book_author);
        bookAuthor.setText(subscribe.getBookAuthor());

        // Three possible labels. Not added shows download. Added and readable shows read. Added
        // but not readable shows downloading only when a cached task exists and the stored
        // progress weight is strictly between 0 and 100. For example, weight 40 gives downloading,
        // while weight 0 or 100 gives download.
        if (!subscribe.isSubscribed()) {
            readButton.setText(R.string.my_note_download);
        } else {
            if (canReadBook(subscribe) == true) {
                readButton.setText(R.string.my_note_read);
            } else {
                // A return of -1 means no cached task for this book, so the button falls back to
                // download.
                int requestId = PrisTaskManager.getInstance().getCachedTaskId(subscribe.getId());
                if (requestId != -1) {
                    BookLayout layout = BookDao.findBookRecord(this, ServiceFacade.getInstance().getUserName(),
                            subscribe.getId());
                    if (layout != null && layout.weight > 0 && layout.weight < 100) {
                        readButton.setText(R.string.my_note_downloading);
                    } else {
                        readButton.setText(R.string.my_note_download);
                    }
                } else {
                    readButton.setText(R.string.my_note_download);
                }
            }
        }

        noteCountView = (TextView) header.findViewById(R.id.textView_note_count);
        noteCount = bookInfo.getBookTagCount();
        noteCountView.setText(getString(R.string.my_note_count, noteCount));
    }

    /**
     * Returns false when ScreenUtils.isAvailable(true) is false, or when the book status is any of
     * the nine listed codes; otherwise returns true.
     */
    private boolean canReadBook(Subscribe book) {
        if (ScreenUtils.isAvailable(true) == false) {
            return false;
        }
        // Only these nine values block reading. Any other status, including codes not listed,
        // counts as readable.
        switch (book.getBookStatusAndCheckBookFile()) {
        case 4:
        case 8:
        case 16:
        case 32:
        case 64:
        case 128:
        case 256:
        case 512:
        case 1024:
            return false;
        }

        return true;
    }

    /**
     * Re-applies the theme, then fetches notes. The first resume fetches at once; a resume after
     * the reader waits 5 seconds.
     */
    @Override
    protected void onResume() {
        super.onResume();
        boolean ds = true;
        applyTheme(ds);

        if (firstResume) {
            fetchRequestId = SocialTaskManager.getHighlightsRequest(subscribe);
            firstResume = false;
        } else if (returningFromReader){
            returningFromReader = false;
            // Drops any delayed fetch still pending, so repeated returns from the reader leave
            // only one queued re-fetch.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchRequestId = SocialTaskManager.getHighlightsRequest(subscribe);
                }
            }, 5 * 1000);
        }
    }

    /**
     * Opens the reader only when readButton shows the read label; any other label gets the
     * download-first toast. Notes with recordId -1 are found through the parsed chapter list.
     * Other notes carry their own chapter index, and also paragraph and word positions unless
     * their action is "unprocessed".
     */
    private void openNote(Highlight note) {
        if (readButton.getText().equals(getString(R.string.my_note_read))) {
            Intent intent = new Intent();

            // The only chapter-lookup path. findChapter returns null when loadNotes produced an
            // empty list, for example for uploaded or local books or after a parse error, so these
            // notes then show the toast.
            if (note.recordId == -1) {
                String chapterId = note.beginChapterId;
                ChapterInfo info = findChapter(chapterId);
                if (info == null) {
                    // 1. 没有找到chapter，提示下载
                    ToastUtils.showToast(this, R.string.please_download_book_first);
                } else {
                    // 2.找到，打开该章节,
                    int chapterIndex = info.chapterIndex;
                    intent.putExtra("chapterid", chapterId);
                    intent.putExtra("chapterindex", chapterIndex);

                    returningFromReader = true;
                    BookShelfHelper.openBookReaderWithIntent(NoteDetailActivity.this, subscribe, intent);
                }
            } else {
                // Positions are added to the intent extras, so the reader receives a chapter id
                // and index, plus paragraph and word for processed notes.
                if (note.action.equals("unprocessed")) {
                    // 未处理的笔记，只定位到章节
                    intent.putExtra("chapterid", note.beginChapterId);
                    intent.putExtra("chapterindex", note.beginChapterIndex);

                    returningFromReader = true;
                    BookShelfHelper.openBookReaderWithIntent(NoteDetailActivity.this, subscribe, intent);
                } else {
                    // 定位到具体段落和字
                    intent.putExtra("chapterid", note.beginChapterId);
                    intent.putExtra("chapterindex", note.beginChapterIndex);
                    intent.putExtra("paragraph", note.beginParagraph);
                    intent.putExtra("word", note.beginWord);

                    returningFromReader = true;
                    BookShelfHelper.openBookReaderWithIntent(NoteDetailActivity.this, subscribe, intent);
                }
            }
        } else {
            ToastUtils.showToast(this, R.string.please_download_book_first);
        }
    }

    /**
     * Linear scan of the adapter's chapters. Returns the first entry whose author field equals
     * chapterId ignoring case, or null when the list is null or nothing matches.
     */
    private ChapterInfo findChapter(String chapterId) {
        List<ChapterInfo> chapters = noteAdapter.getChapters();
        if (null != chapters) {
            for (int i = 0; i < chapters.size(); ++i) {
                final ChapterInfo info = chapters.get(i);
                if (info.author.equalsIgnoreCase(chapterId)) {
                    return info;
                }
            }
        }

        return null;
    }

    /**
     * showLoading, showFailure and showContent each make exactly one of the loading, failure and
     * list views visible.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        failView.setVisibility(View.GONE);
        noteListView.setVisibility(View.GONE);
    }

    final void showFailure() {
        loadingView.setVisibility(View.GONE);
        failView.setVisibility(View.VISIBLE);
        noteListView.setVisibility(View.GONE);
    }

    final void showContent() {
        loadingView.setVisibility(View.GONE);
        failView.setVisibility(View.GONE);
        noteListView.setVisibility(View.VISIBLE);
    }

    // ////////////////////////////////////////////////////////
    // Click handling
    // ////////////////////////////////////////////////////////

    View.OnClickListener menuClickListener = new View.OnClickListener() {

        // Row buttons carry their adapter index as an Integer tag. Jump, share and delete each
        // store that index and its note in selectedIndex and selectedNote before acting.
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
            case R.id.imageView_jump:
                // 跳转
                EventTracker.trackNoteEnterClick();
                // Tags index the adapter directly, with no header offset, unlike positions in
                // itemClickListener.
                selectedIndex = (Integer) v.getTag();
                selectedNote = (Highlight) noteAdapter.getItem(selectedIndex);

                openNote(selectedNote);
                break;
            case R.id.imageView_share:
                EventTracker.trackNoteShareClick();
                // Sharing is refused for SD-card local books, and for uploaded books that are also
                // private. For example, an uploaded public book may be shared, while an uploaded
                // private book gets the toast.
                if (!subscribe.isLocalSDCardBook()
                        && (!subscribe.isBookUpload() || !subscribe.isBookPrivacy())) {
                    selectedIndex = (Integer) v.getTag();
                    selectedNote = noteAdapter.getNotes().get(selectedIndex);

                    String shareText = ShareTextBuilder.build(selectedNote.selectText, subscribe);

                    showShareDialog(shareText, subscribe.isLocalBook(), selectedNote.selectText);
                } else {
                    ToastUtils.showToast(NoteDetailActivity.this, R.string.can_not_share_this_content);
                }
                break;
            case R.id.imageView_delete:
                EventTracker.trackNoteDeleteClick();
                selectedIndex = (Integer) v.getTag();
                // deleteNote later works on this note and index, after the confirmation dialog.
                selectedNote = noteAdapter.getNotes().get(selectedIndex);

                confirmDeleteNote();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Row taps open the tapped note. Position 0 is the header and is ignored, so position 3 maps
     * to adapter item 2.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position >= 1) {
                EventTracker.trackNoteEnterClick();
                Highlight highlight = (Highlight) noteAdapter.getItem(position - 1);

                openNote(highlight);
            }
        }
    };

    // ////////////////////////////////////////////////////////
    // Note deletion
    // ////////////////////////////////////////////////////////

    final void confirmDeleteNote() {
        // Shows a confirm dialog. Only result code -1 leads to deleteNote; any other result leaves
        // the note in place.
        MessageDialog.showWithCallback(this, -1, R.string.main_shortcut_title,
                R.string.confirm_delete_book_note, R.string.delete_note_yes, R.string.delete_note_cancel, new MessageDialogListener() {

                    @Override
                    public void onResult(int resultCode, int which, boolean isChecked) {
                        if (resultCode == -1) {
                            deleteNote();
                        }
                    }

                });
    }

    /**
     * Deletes selectedNote in one of three ways. A note with recordId -1 has no local row, so only
     * a server delete is sent. A local note with uploadTime 0 was never uploaded, so its row is
     * removed. An uploaded note is marked "delete", saved, and then deleted on the server.
     */
    final void deleteNote() {
        if (selectedNote.recordId == -1) {
            SocialTaskManager.deleteHighlightRequest(subscribe, selectedNote);
        } else {
            if (selectedNote.uploadTime == 0) {
                BookDao.removeHighlight(this, selectedNote.recordId);

            } else {
                // 已上传的笔记，标记为删除
                selectedNote.action = "delete";
                BookDao.updateHighlight(this, ServiceFacade.getInstance().getUserName(), subscribe.getId(), selectedNote);
                SocialTaskManager.deleteHighlightRequest(subscribe, selectedNote);
            }
        }

        // Queues a service request with code 33 and the note's book id. It is sent for all three
        // delete paths.
        ResultHolder holder = new ResultHolder();
        holder.data = selectedNote.bookId;
        holder.code = 33;
        PrisTaskManager.getInstance().queueServiceRequest(holder);

        // Removes the note from the list by index. With three notes, deleting index 1 leaves two
        // and the count drops from 3 to 2. Deleting the last remaining note closes the activity
        // instead of showing an empty list.
        noteAdapter.getNotes().remove(selectedIndex);
        if (noteAdapter.getNotes().size() > 0) {
            noteAdapter.notifyDataSetChanged();
            if (noteCount > 0) {
                noteCount--;
            }
            noteCountView.setText(getString(R.string.my_note_count, noteCount));
        } else {
            finish();
        }
    }

    /**
     * Receives highlight results from SocialTaskManager. Initial or retry fetches use
     * fetchRequestId, and refreshes after a download or status change use refreshRequestId.
     */
    SocialResponseHandler socialListener = new SocialResponseHandler() {
        @Override
        public void onHighlightsFetched(int requestId, Object result) {
            // The initial fetch parses chapters before the notes are set, so openNote and the
            // exporter have a chapter list to work with.
            if (requestId == fetchRequestId) {
                fetchRequestId = -1;
                showContent();
                loadNotes();
                @SuppressWarnings("unchecked")
                List<Highlight> notes = (List<Highlight>) result;
                noteCount = notes.size();
                noteCountView.setText(getString(R.string.my_note_count, noteCount));
                noteAdapter.setNotes(notes);
                noteAdapter.notifyDataSetChanged();
            }

            // A refresh follows a completed update, load or status change, so the button is
            // switched to read here.
            if (requestId == refreshRequestId) {
                refreshRequestId = -1;
                showContent();

                @SuppressWarnings("unchecked")
                List<Highlight> notes = (List<Highlight>) result;
                noteCount = notes.size();
                noteCountView.setText(getString(R.string.my_note_count, noteCount));
                noteAdapter.setNotes(notes);
                noteAdapter.notifyDataSetChanged();

                readButton.setText(R.string.my_note_read);
            }
        }

        @Override
        public void onHighlightDeleted(int requestId, Object result) {
        }

        @Override
        public void onHighlightsFetchFailed(int requestId, int code, String errorMsg) {
            // Only failures of the initial or retry fetch show the failure view, whose tap retries
            // through onClick.
            if (requestId == fetchRequestId) {
                fetchRequestId = -1;
                showFailure();
            }
        }

        @Override
        public void onHighlightDeleteFailed(int requestId, int code, String errorMsg) {
        }

    };

    /**
     * Fills the adapter's chapter list. Uploaded and local books get an empty list. Other books
     * are parsed from the cached book directory, or from the subscription's book path when that
     * directory does not exist.
     */
    final void loadNotes() {
        if (subscribe.isBookUpload() || subscribe.isLocalBook()) {
            // 用户创建的书籍，没有chapter列表
            noteAdapter.setChapters(new ArrayList<ChapterInfo>());
        } else {
            try {
                String bookId = subscribe.getId();
                ChapterParser parser = new ChapterParser();

                // The password is decrypted from the stored record's title and author fields only
                // when both are non-empty; otherwise it stays empty and is passed to the parser as
                // is.
                BookLayout bookRecord = BookDao.findBookRecord(this, ServiceFacade.getInstance().getUserName(), bookId);
                String password = "";
                if (null != bookRecord && !TextUtils.isEmpty(bookRecord.title) && !TextUtils.isEmpty(bookRecord.author)) {
                    password = BookDao.decrypt(bookRecord.title, bookId, bookRecord.author);
                }

                String bookBase = CacheManager.getBookHashDir(bookId);
                if (!new File(bookBase).exists()) {
                    bookBase = subscribe.getBookPath();
                }
                parser.parse(BookFormatParser.getText(bookBase, password), password);

                List<ChapterInfo> infoList = parser.getChapters();

                // 去掉内容为空的chapter
                if (null != infoList && infoList.size() > 0) {
                    // Drops chapters whose text is null or empty. i-- keeps the index on the
                    // element that slid into the removed slot. For [A, empty B, C], B is removed
                    // at i = 1, i returns to 0, then rises to 1 and C is checked.
                    for (int i = 0; i < infoList.size(); ++i) {
                        ChapterInfo info = infoList.get(i);
                        if (null == info.text || info.text.length() == 0) {
                            infoList.remove(info);
                            i--;
                        }
                    }
                }

                // Any exception while decrypting or parsing leaves an empty chapter list, so
                // lookups return null rather than failing.
                noteAdapter.setChapters(infoList);
            } catch (Exception e) {
                e.printStackTrace();
                // locate chapter error
                noteAdapter.setChapters(new ArrayList<ChapterInfo>());
            }
        }
    }

    /**
     * Handles PrisTaskManager replies for the download flow. A book not yet added goes
     * downloadRequestId, then notifyFeedDetail, then requestSubscribe. An added book goes
     * subscribeRequestId, then onSubscribeUpdated, and for books that are not uploaded,
     * metaRequestId and onSubscribeLoaded. Each path ends in a refresh that sets the button to
     * read.
     */
    ResultHandler subscribeListener = new ResultHandler() {
        @Override
        public void notifyData(int requestId, Object result) {
            // Both handlers get every result and each filters by its own request id, so at most
            // the matching one acts.
            onSubscribeUpdated(requestId, result);
            onSubscribeLoaded(requestId, result);
        }

        @Override
        public void notifyDataError(int requestId, int code, Object result) {
            onSubscribeUpdateFailed(requestId, code, result);
            onSubscribeLoadFailed(requestId, code, result);
        }

        @Override
        public void notifyFeedDetail(int requestId, final FeedResponse response) {
            // Adopts the returned entry only when it is for this book. Then it continues with
            // requestSubscribe, which sets subscribeRequestId.
            if (downloadRequestId == requestId) {
                downloadRequestId = -1;
                if (response.entries != null && response.entries.size() > 0
                        && response.entries.getFirst().getEntryId().equals(subscribe.getId())) {
                    subscribe = new Subscribe(response.entries.getFirst());
                    requestSubscribe(subscribe);
                }
            }
        }

        @Override
        public void notifyFeedDetailError(int requestId, int code, String errorMsg) {
            if (downloadRequestId == requestId) {
                downloadRequestId = -1;
                readButton.setText(R.string.my_note_download);
            }
        }

        // Continues only when the result id equals this book's id; a non-String result is treated
        // as a mismatch.
        public void onSubscribeUpdated(int requestId, Object result) {
            if (requestId == subscribeRequestId) {
                subscribeRequestId = -1;

                String id = "";
                if (null != result && result instanceof String) {
                    id = (String) result;
                }

                // Uploaded books go straight to refreshing notes. Other books first queue a full
                // metadata load through requestMetadata.
                if (id.equals(subscribe.getId())) {
                    if (subscribe.isBookUpload()) {
                        refreshRequestId = SocialTaskManager.getHighlightsRequest(subscribe);
                    } else {
                        requestMetadata();
                    }
                }
            }
        }

        // Re-parses chapters now that full metadata is cached, then issues the refresh whose reply
        // sets the button to read.
        public void onSubscribeLoaded(int requestId, Object result) {
            if (requestId == metaRequestId) {
                metaRequestId = -1;
                loadNotes();
                refreshRequestId = SocialTaskManager.getHighlightsRequest(subscribe);
            }
        }

        // Status pushes carry the book id in one of three forms: the first key of a HashMap in
        // iteration order, a plain String, or a PageInfo's title. A match reloads chapters and
        // refreshes notes.
        @Override
        public void notifyStatus(int pid, Object ids) {
            if (ids != null) {
                String bookId = null;
                if (ids instanceof HashMap<?, ?>) {
                    Object[] idArray = ((HashMap<?, ?>) ids).keySet().toArray();
                    if (idArray.length > 0 && idArray[0] instanceof String) {
                        bookId = (String) idArray[0];
                    }
                } else if (ids instanceof String) {
                    bookId = (String) ids;
                } else if (ids instanceof PageInfo) {
                    PageInfo info = (PageInfo) ids;
                    bookId = info.getTitle();
                }

                // Refresh the notes
                if (bookId != null && bookId.equals(subscribe.getId())) {
                    loadNotes();
                    refreshRequestId = SocialTaskManager.getHighlightsRequest(subscribe);
                }
            }
        }

        // Metadata or update failure for this book resets the button to download, so the user can
        // retry.
        public void onSubscribeLoadFailed(int requestId, int code, Object result) {
            if (requestId == metaRequestId) {
                metaRequestId = -1;
                readButton.setText(R.string.my_note_download);
            }
        }

        public void onSubscribeUpdateFailed(int requestId, int code, Object result) {
            if (requestId == subscribeRequestId) {
                subscribeRequestId = -1;

                String id = "";
                if (null != result && result instanceof String) {
                    id = (String) result;
                }

                if (id.equals(subscribe.getId())) {
                    readButton.setText(R.string.my_note_download);
                }
            }

        }

        // Reply to the request queued in shareToYoudaoNote. canceled shows the error toast;
        // otherwise the success toast is shown and the share is logged with type -1.
        @Override
        public void notifyLoginState(int requestId, boolean canceled) {
            if (shareRequestId == requestId) {
                if (canceled) {
                    ToastUtils.showToast(NoteDetailActivity.this, R.string.article_fovarite_ydnote_error_toast);
                } else {
                    ToastUtils.showToast(NoteDetailActivity.this, R.string.article_fovarite_ydnote_ok_toast);
                    recordNoteShare(-1);
                }
            }
        }
    };

    /**
     * Skips queuing when the book is a CMRead book and BookShelfHelper.openCmccBook handles it,
     * leaving subscribeRequestId unchanged. Otherwise the two listed customization types get a
     * refresh request and all others an update request.
     */
    private void requestSubscribe(Subscribe subscribe) {
        if (!subscribe.isBookCMRead() || !BookShelfHelper.openCmccBook(this, subscribe)) {
            if (subscribe.getCustomizationType() == BlogSource.BaiduWenku
                    || subscribe.getCustomizationType() == BlogSource.SinaIAsk) {
                // 百度文库、新浪爱问
                subscribeRequestId = PrisTaskManager.getInstance().queueSubscribeRefresh(subscribe);
            } else {
                subscribeRequestId = PrisTaskManager.getInstance().queueSubscribeUpdate(subscribe);
            }

        }
    }

    /**
     * The reply arrives in onSubscribeLoaded, or in onSubscribeLoadFailed on error.
     */
    public void requestMetadata() {
        // Require full information on demand
        metaRequestId = PrisTaskManager.getInstance().queueSubscribeWithCache(subscribe);
    }

    /**
     * Shared between bindHeader and coverLoadListener.
     */
    StringBuilder coverUrlBuilder;

    /**
     * Applies an asynchronously loaded local cover to the header and hides the title region, but
     * only when the URL matches coverUrlBuilder's contents and the bitmap is not null.
     */
    private ImageCallback coverLoadListener = new ImageCallback() {
        public void onBitmapLoaded(String url, Bitmap bitmap) {
            if (null != url && url.equals(coverUrlBuilder.toString()) && null != bitmap) {
                UrlImageView coverImage = (UrlImageView) headerView.findViewById(R.id.my_note_book_item_cover);
                View bookNameRegion = headerView.findViewById(R.id.linearLayout_book_name_region);

                coverImage.setImageBitmap(bitmap);
                bookNameRegion.setVisibility(View.GONE);
            }
        }

        // Uses the same URL test, so loads for other URLs are reported as not wanted.
        public boolean checkRequest(String url, int requestType) {
            return null != url && url.equals(coverUrlBuilder.toString());
        }
    };

    /**
     * Handles the failure-view retry, note export and the header button. For the header button,
     * the current label decides between downloading, opening the reader or a toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Retry goes back to the loading view and issues a fresh fetch under fetchRequestId.
        case R.id.load_fail:
            showLoading();
            fetchRequestId = SocialTaskManager.getHighlightsRequest(subscribe);
            break;
        case R.id.my_note_export:
            // 导出笔记
            if (exportDialog == null) {
                exportDialog = new NoteExporter();
            }

            List<Highlight> notes = noteAdapter.getNotes();
            // A null or empty note list shows a toast and skips both the tracking event and the
            // export.
            if (notes == null || notes.size() == 0) {
                ToastUtils.showToast(this, "没有笔记可以导出！");
                break;
            }

            EventTracker.trackNoteOutputClick();

            // The exporter takes an array, so the adapter's list is copied into one, together with
            // the current chapter list.
            Highlight[] noteArray = new Highlight[notes.size()];
            noteArray = notes.toArray(noteArray);

            exportDialog.setData(this, subscribe.getId(), subscribe.getTitle(), subscribe.getBookAuthor(), noteArray,
                    noteAdapter.getChapters());
            exportDialog.export();
            break;
        case R.id.read_book:
            // The label changes to downloading at once, so a second tap only shows a toast until a
            // callback sets read or download.
            if (readButton.getText().equals(getString(R.string.my_note_download))) {
                // 下载
                EventTracker.trackNoteButtonClick(false);
                readButton.setText(R.string.my_note_downloading);

                // An added book is refreshed through requestSubscribe. A book not yet added queues
                // a request whose feed-detail reply is handled in notifyFeedDetail.
                if (subscribe.isSubscribed()) {
                    // 已添加，更新
                    requestSubscribe(subscribe);
                } else {
                    // 未添加，直接下载
                    downloadRequestId = PrisTaskManager.getInstance().queueSubscribeRemoval(subscribe);
                }
            } else if (readButton.getText().equals(getString(R.string.my_note_read))) {
                EventTracker.trackNoteButtonClick(true);
                // Marks the trip to the reader, so onResume schedules the delayed note re-fetch.
                returningFromReader = true;
                BookShelfHelper.openBookReader(NoteDetailActivity.this, subscribe, false);
            } else if (readButton.getText().equals(getString(R.string.my_note_downloading))) {
                ToastUtils.showToast(this, "正在下载...");
            }
            break;
        }
    }

    /**
     * Releases the exporter and share panel, and cancels any delayed fetch. Every listener added
     * in onCreate is removed, so static registries stop referring to this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != exportDialog) {
            exportDialog.release();
            exportDialog = null;
        }

        shareHelper.unregister();

        // message handler
        handler.removeCallbacksAndMessages(null);
        // Cleared after removal, so no delayed fetch can run once the activity is gone.
        handler = null;

        // service handler
        SocialTaskManager.getInstance().unregisterObserver(socialListener);
        PrisTaskManager.getInstance().removeListener(subscribeListener);

        WXEntryActivity.unregisterCallback(wxListener);
        YXEntryActivity.removeListener(yxListener);
        ShareEntryActivity.removeListener(apShareListener);
    }

    // share note

    // share dialog
    SharePanel shareHelper;

    /**
     * Fills the panel with the channels from buildShareChannels, binds per-channel actions, and
     * shows it over mainLayout. text is the built share text, localBook flags local books, and
     * orig is the raw selected note text.
     */
    private void showShareDialog(final String text, final boolean localBook, final String orig) {
        // The integers passed to shareNoteCover, forwardNote and recordNoteExport below are
        // channel ids, passed through as given.
        shareHelper.fillPages(buildShareChannels());
        // 各分享渠道的回调，数字为渠道id
        shareHelper.setActionListener(new ShareMenuListener() {

            @Override
            public void shareToQq() {
                shareNoteCover(14, orig, 0);
                recordNoteExport(14);
            }

            @Override
            public void shareToMicroBlogType3() {

                // The chapter name of the selected note is passed as the source line, next to the
                // book title and cover link.
                String source = noteAdapter.findChapterName(selectedNote.beginChapterId);

                PRISForwardActivity.startShareSource(NoteDetailActivity.this, 3,
                        "//分享自墨页《" + subscribe.getTitle() + "》", subscribe.getLink_Conver(), subscribe, source, orig, "BookBody");

                recordNoteExport(3);
            }

            @Override
            public void shareToMicroBlogType4() {
                // Text-forward channels all go through forwardNote with the full built text, not
                // the raw selection.
                forwardNote(4, text, localBook);
            }

            @Override
            public void shareToMicroBlogType5() {
                forwardNote(5, text, localBook);
            }

            @Override
            public void shareToMicroBlogType1() {
                forwardNote(1, text, localBook);
            }

            @Override
            public void shareToMicroBlogType7() {
                forwardNote(7, text, localBook);

            }

            @Override
            public void shareToMicroBlogType6() {
                forwardNote(6, text, localBook);
            }

            // Copy link, email and SMS have empty bodies, so choosing them does nothing.
            @Override
            public void copyShareLink() {
            }

            @Override
            public void shareByEmail() {
            }

            @Override
            public void shareBySms() {
            }

            @Override
            public void shareToQzone() {
                shareNoteCover(8, orig, 0);
                recordNoteExport(8);
            }

            @Override
            public void shareToWeb() {
                // 分享到有道云笔记
                shareToYoudaoNote(text);
                recordNoteExport(-1);
            }

            @Override
            public void shareToYixinFavorite() {
                String content = getString(R.string.book_selected_text_share_to_yixincollection_text_format, orig,
                        subscribe.getTitle());

                // The content is a formatted string resource holding the raw note text and the
                // book title.
                YXMessageHelper.shareTextWithScene(PrisApp.getInstance().getYixinApi(), "title", content, 2);

                recordNoteExport(29);
            }

            @Override
            public void shareToFriendFeed() {
                SocialShareActivity.startSocialShare(NoteDetailActivity.this, orig, null, subscribe, "BookBody");
            }

            @Override
            public void shareToEvernote() {
                // 分享至印象笔记
                NoteDetailActivity.this.shareToEvernote(text);
                recordNoteExport(20);
            }

            @Override
            public void showMoreShareTargets() {
                ShareHelper.shareText(NoteDetailActivity.this, text, text);
                recordNoteExport(24);
            }

            @Override
            public void shareToWeixinTimeline() {
                shareNoteCover(16, orig, 0);
                recordNoteExport(16);
            }

            @Override
            public void shareToFriendMessage() {
                GuysPickActivity.startPrivatePick(NoteDetailActivity.this, orig, null, subscribe, "BookBody");
            }

            @Override
            public void shareToMicroBlogType2() {
                String exitText = noteAdapter.findChapterName(selectedNote.beginChapterId);
                PRISForwardActivity.startShareSource(NoteDetailActivity.this, 2,
                        "//分享自墨页《" + subscribe.getTitle() + "》", subscribe.getLink_Conver(), subscribe, exitText, orig, "BookBody");
                recordNoteExport(2);
            }

            @Override
            public void shareToYixin() {
                shareNoteCover(27, orig, 0);
                recordNoteExport(27);
            }

            @Override
            public void shareToYixinTimeline() {
                // Same image share as shareToYixin except for scene 1 in place of 0;
                // shareNoteCover passes the scene through to ShareImageTask.
                shareNoteCover(28, orig, 1);
                recordNoteExport(28);
            }

            @Override
            public void shareToAlipay() {
                shareNoteCover(32, orig, 0);

                recordNoteExport(32);
            }

            @Override
            public void shareToWeixin() {

                shareNoteCover(15, orig, 0);

                recordNoteExport(15);
            }
        });

        // The panel is sized to mainLayout's current width and height.
        shareHelper.showAt(mainLayout, mainLayout.getWidth(), mainLayout.getHeight(), 0);
    }

    /**
     * 获取分享渠道
     */
    private LinkedList<Integer> buildShareChannels() {
        // Always offers channels 9 and 15. Local books also get 8 and 5, so a local book yields
        // [9, 15, 8, 5] and any other book [9, 15].
        LinkedList<Integer> shareLists = new LinkedList<Integer>();
        shareLists.add(new Integer(9));
        shareLists.add(new Integer(15));
        if (subscribe.isLocalBook()) {
            shareLists.add(new Integer(8));
            shareLists.add(new Integer(5));
        }
        return shareLists;
    }

    /**
     * Returns early when PRISActivityWBSetting.bindAccount returns true. Otherwise it queues a
     * note with a timestamped title, and the reply comes through notifyLoginState via
     * shareRequestId.
     */
    private void shareToYoudaoNote(String text) {
        if (PRISActivityWBSetting.bindAccount(this, BlogSource.YoudaoNote)) {
            return;
        }

        // 分享至有道云笔记
        String orig = text;
        // Only a leading "//" is stripped: "//abc" becomes "abc", while "a//b" is kept as is.
        if (orig.indexOf("//") == 0) {
            orig = orig.substring(2);
        }

        String subBookName = subscribe.getTitle();
        // Ten-digit month, day, hour, minute, second stamp, which is formatted together with the
        // book title into the note title.
        String time = new SimpleDateFormat("MMddHHmmss").format(System.currentTimeMillis());
        String notetitle = String.format(getResources().getString(R.string.book_share_title), subBookName, time);
        shareRequestId = PrisTaskManager.getInstance().queueSubscribeDetail(subscribe, notetitle, orig, null, "BookBody");
    }

    /**
     * Logs a share outcome for the given channel: code 4 for uploaded books, 1 for others.
     */
    private void recordNoteShare(int type) {
        if (subscribe.isBookUpload()) {
            ActionTracker.logShareResult(subscribe.getId(), WeiboAccount.getSourceName(type), 4);
        } else {
            ActionTracker.logShareResult(subscribe.getId(), WeiboAccount.getSourceName(type), 1);
        }
    }

    /**
     * Logs the share attempt. Uploaded books use code 4; other books use code 1 plus an origin
     * flag, 1 when isBookOriginal and 0 otherwise.
     */
    private void recordNoteExport(int type) {
        if (subscribe.isBookUpload()) {
            ActionTracker.logShare(subscribe.getId(), WeiboAccount.getSourceName(type), 1, 4, "BookBody");
        } else {
            final int origin = subscribe.isBookOriginal() ? 1 : 0;
            ActionTracker.logShare(subscribe.getId(), WeiboAccount.getSourceName(type), 1, 1, "BookBody", origin);
        }
    }

    /**
     * Builds an image share with the book cover. It returns at once while shareInProgress is true,
     * otherwise shows the lazily created loading dialog and sets the flag. It uses a cached cover
     * file when one exists, else loads the cover asynchronously, and then hands the bitmap to
     * ShareImageTask.
     */
    private void shareNoteCover(final int type, final String text, final int wxScene) {
        if (shareInProgress) {
            return;
        }

        if (null == loadingDialog) {
            loadingDialog = LoadingDialog.createLoadingDialog(NoteDetailActivity.this);
            loadingDialog.setMessage(getResources().getString(R.string.homefragment_refresh_subscribe_popup));
        }

        loadingDialog.show();

        shareInProgress = true;

        // 分享笔记
        Bitmap backupBitmap = null;
        // An empty or null cover id skips the cache lookup and goes straight to the asynchronous
        // load.
        String imageId = subscribe.getSourceCoverImage();

        if (!TextUtils.isEmpty(imageId)) {
            // The cover id is encoded into the cache key, and a cached file is decoded as a sample
            // of about 128 by 128 pixels.
            String encoded = AuthEncoder.encode(imageId);
            CacheEntry entry = CacheManager.getEntry(encoded, false);
            if (null != entry && entry.exists()) {
                backupBitmap = BitmapUtils.decodeSampledFile(entry.getFilePath(), 128, 128);
            }
        }

        if (null == backupBitmap) {
            final StringBuilder builder = new StringBuilder();
            ImageCallback callback = new ImageCallback() {
                public void onBitmapLoaded(String imageUrl, Bitmap bitmap) {
                    // Only the load whose URL equals the builder's contents proceeds, even though
                    // checkRequest accepts every request.
                    if (builder.toString().equals(imageUrl)) {
                        if (null != bitmap) {
                            shareNoteWithCover(type, text, wxScene, subscribe.getTitle(), bitmap);
                        } else {
                            // A failed load still shares, using the bundled default image.
                            shareNoteWithCover(type, text, wxScene, subscribe.getTitle(), getDefaultShareBitmap());
                        }
                    }
                }

                public boolean checkRequest(String url, int requestType) {
                    return true;
                }
            };

            ImageLoader.getInstance().loadImage(builder, 0, imageId, callback, 4, 0);
        } else {
            shareNoteWithCover(type, text, wxScene, subscribe.getTitle(), backupBitmap);
        }
    }

    /**
     * Bundled fallback image, used when no cover bitmap is available.
     */
    final Bitmap getDefaultShareBitmap() {
        return ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_share_yuedu)).getBitmap();
    }

    /**
     * The text, channel type, scene and title are sent with the bitmap through a new
     * ShareImageTask, run once with execute.
     */
    private void shareNoteWithCover(int type, String text, int wxScene, String subject, Bitmap bitmap) {
        ShareImageTask shareImageTask = new ShareImageTask(this, type, text, wxScene, subject);
        shareImageTask.execute(bitmap);
    }

    /**
     * 
     * @param local
     * @param summary
     * @param type
     * @param wxScene
     *            发送场景
     * @param imageId
     * @return 请求id，失败时为null
     */
    final String sendShare(boolean local, String summary, int type, int wxScene, String imageId) {

        // Sends an image share for type 0, 1, 2 or 4 and returns the helper's request id. Any
        // other type, and any thrown exception, leave the result null.
        String orig = summary;
        if (orig.indexOf("//") == 0) {
            orig = orig.substring(2);
        }

        // we need a bitmap
        Bitmap bitmap = BitmapUtils.decodeSampledFile(imageId, 128, 128);
        // A null decode, for example because no file exists at imageId, falls back to the default
        // share image, so the helpers always get a bitmap.
        if (null == bitmap) {
            bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_share_yuedu)).getBitmap();
        }

        String requestId = null;

        switch (type) {
        case 0:
            try {
                requestId = WXShareHelper.shareImage(PrisApp.getInstance().getWxApi(), orig, imageId, null, bitmap, local);
            } catch (Exception e) {
                Logger.error(e);
                requestId = null;
            }
            break;
        case 1:
            try {
                requestId = YXMessageHelper.shareImage(PrisApp.getInstance().getYixinApi(), orig, imageId, null, bitmap, wxScene);
            } catch (Exception e) {
                Logger.error(e);
                requestId = null;
            }
            break;
        case 2:
            try {
                // This path sets no request id, so the method returns null; completion arrives
                // through shareCallback.
                QQShare.shareImageWithCallback(this, orig, imageId, local, shareCallback);
            } catch (Exception e) {
                Logger.error(e);
                requestId = null;
            }
            break;
        case 4:
            try {
                requestId = AlipayShareHelper.shareImage(PrisApp.getInstance().getAlipayApi(), orig, imageId, null, bitmap, local);
            } catch (Exception e) {
                Logger.error(e);
                requestId = null;
            }
            break;

        }
        return requestId;
    }

    /**
     * The callbacks for yx, wx and ap shares act only when the success tag equals shareId; errors
     * are ignored.
     */
    ShareCallback    yxListener    = new ShareCallback() {

                                               @Override
                                               public void onSuccess(String tag) {
                                                   if (shareId != null && tag != null && shareId.equals(tag)) {
                                                       onShareFinished();
                                                   }
                                               }

                                               @Override
                                               public void onError(String tag, String errorInfo) {
                                               }
                                           };

    // / wx
    WXSendCallback   wxListener    = new WXSendCallback() {
                                               @Override
                                               public void onSendSuccess(String tag) {
                                                   if (shareId != null && tag != null && shareId.equals(tag)) {
                                                       onShareFinished();
                                                   }
                                               }

                                               @Override
                                               public void onSendFailed(String tag, String errorInfo) {

                                               }
                                           };

    // ap
    ShareResultListener apShareListener = new ShareResultListener() {

        @Override
        public void onSuccess(String tag) {
            if (shareId != null && tag != null && shareId.equals(tag)) {
                onShareFinished();
            }
        }

        @Override
        public void onFailure(String tag, String errorInfo) {
        }

    };

    /**
     * QQ success has no tag to match, so any success reported here counts as a finished share.
     */
    private QQShareCallback shareCallback = new QQShareCallback() {
                                              @Override
                                              public void onSuccess() {
                                                  onShareFinished();
                                              }

                                              @Override
                                              public void onFailure(String errorInfo) {

                                              }
                                          };

    // 保存外部分享需要的成员列表
    String      shareId;
    /**
     * The channel passed to the comment request and log calls in onShareFinished.
     */
    int         shareSource;
    /**
     * Set in shareNoteCover, where it blocks any further cover share while true.
     */
    boolean     shareInProgress = false;

    /**
     * Posts a share comment for shareSource, then logs the result. An uploaded book with
     * isBookStatus true logs 4; otherwise the code is 1 when isBookStatus is true and 0 when
     * false.
     */
    final void onShareFinished() {
        SocialTaskManager.postSubscribeCommentRequest(subscribe, null, shareSource, "BookBody");

        if (subscribe.isBookStatus() && subscribe.isBookUpload()) {
            ActionTracker.logShareResult(subscribe.getId(), WeiboAccount.getSourceName(shareSource), 4);
        } else {
            ActionTracker.logShareResult(subscribe.getId(), WeiboAccount.getSourceName(shareSource),
                    subscribe.isBookStatus() ? 1 : 0);
        }
    }

    /**
     * 转发笔记文本
     * 
     * @param pid
     *            分享渠道
     * @param text
     */
    private void forwardNote(int pid, String text, boolean isLocal) {
        // Opens the forward screen with the text, cover image and channel id; the isLocal flag is
        // not used.
        PRISForwardActivity.startShareSourceCopy(this, text, subscribe.getSourceCoverImage(), pid, subscribe, null, "BookBody");
    }

    /**
     * Sends the text, without a leading "//", to a note app through a send intent. The subject is
     * a title built from the book title and a ten-digit timestamp, as in shareToYoudaoNote.
     */
    private void shareToEvernote(String text) {
        String orig = text;
        if (orig.indexOf("//") == 0) {
            orig = orig.substring(2);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/*");

        // The first package is targeted when PrisApp reports it installed; otherwise the second
        // package is targeted.
        if (PrisApp.getInstance().isPackageInstalled("com.evernote")) {
            intent.setPackage("com.evernote");
        } else {
            intent.setPackage("com.evernote.world");
        }

        String subBookName = subscribe.getTitle();
        String time = new SimpleDateFormat("MMddHHmmss").format(System.currentTimeMillis());
        String notetitle = String.format(getResources().getString(R.string.book_share_title), subBookName, time);

        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setAction("com.google.android.gm.action.AUTO_SEND");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, notetitle);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, orig);
        startActivity(intent);
    }
}
