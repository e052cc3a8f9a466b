/*
 * Shows a subscribed book's table of contents, with a header holding the title, chapter count and
 * a sort toggle. onCreate queues a cached subscribe request through PrisTaskManager, and
 * catalogListener handles the answer only if its id matches loadingRequestId. On success it first
 * reads the stored book record and the three offer flags, then parses the chapters, and this order
 * matters because loadChapters uses mBookInfo. loadChapterTree builds a second, tree-ordered copy
 * of the chapters, and the sort button switches the adapter's list between the two. Pay and
 * download status from BookDao is copied onto the chapters when they load and again on each
 * resume.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.framework.BaseActivity;
import com.netease.net.cache.CacheManager;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.view.FlingRelativeLayout;
import com.netease.pris.activity.view.ResetListener;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.formats.catalog.ChapterParser;
import com.netease.pris.book.model.BaoyueInfo;
import com.netease.pris.book.model.BookKeyInfo;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.cache.BookDao;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CatalogMoreActivity extends BaseActivity {

    /**
     * view to display catalogs and to be listened when
     * clicked
     */
    ListView listView;

    /**view shown while the catalog is loading*/
    View waitingView;

    /**view holding the catalog list*/
    View contentView;

    /**stub of the view shown when the catalog could not be loaded*/
    ViewStub noDataStub;

    /**view inflated from noDataStub, null until inflated*/
    View noDataView;

    /**header of the catalog list*/
    View headerView;

    TextView bookTitleView;

    TextView totalChaptersView;

    TextView sortButton;

    /**chapters currently shown by the adapter*/
    List<ChapterInfo> catalogs;

    /**chapters in the order the parser returns them*/
    List<ChapterInfo> ascendingChapters;

    /**chapters flattened from the chapter tree*/
    List<ChapterInfo> treeOrderedChapters;

    /**id of the pending catalog request, set to -1 once it is answered*/
    int loadingRequestId;

    /**
     * True once an unexpired record exists for the book's first offer id; set only in
     * loadBookAndBaoyueInfo and never cleared.
     */
    boolean hasBaoYue = false;

    /**
     * Like hasBaoYue for the second offer id, but also requires a signed-in user and a screen that
     * is not wide.
     */
    boolean hasBaoYueFree = false;

    /**
     * Same rules as hasBaoYueFree, for the free-read id.
     */
    boolean hasFreeRead = false;

    /**
     * True selects treeOrderedChapters for the adapter, false the parser order.
     */
    boolean sortAscending = false;

    /**Adapter to bind catalogs to the list view*/
    CatalogMoreAdapter adapter;

    /**Context information, which is usually the activity itself*/
    Context mContext;

    Subscribe mSubscribe;

    /**
     * Stored book record, read before loadChapters, which takes the decryption inputs from it.
     */
    BookLayout mBookInfo;

    /**
     * The new-task flag lets a context that is not an activity start this screen; clear-top reuses
     * an existing instance in the stack.
     */
    public static void start(Context context, Subscribe subscribe) {
        Intent intent = new Intent(context, CatalogMoreActivity.class);
        intent.putExtra("extra_subscribe", subscribe);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme(true);

        // A restored instance takes the subscription saved by onSaveInstanceState rather than the
        // intent.
        if (null != savedInstanceState) {
            mSubscribe = savedInstanceState.getParcelable("extra_subscribe");
        } else {
            mSubscribe = getIntent().getParcelableExtra("extra_subscribe");
        }

        mContext = this;
        setContentView(R.layout.ui_subs_info_more_catalog);
        setTitle(R.string.book_detail_catalog_title);
        FlingRelativeLayout root = (FlingRelativeLayout) findViewById(R.id.top_layout);
        // A fling to the right closes the screen.
        root.setRightDirectionListener(new ResetListener() {
            
            @Override
            public void onReset() {                
                finish();
            }
        });

        waitingView = findViewById(R.id.waiting_view);
        contentView = findViewById(R.id.content);
        listView = (ListView) findViewById(R.id.more_catalog);
        noDataStub = (ViewStub) findViewById(R.id.no_data);

        headerView = LayoutInflater.from(this)
                .inflate(R.layout.ui_subs_info_more_catalog_header, null);
        bookTitleView = (TextView) headerView.findViewById(R.id.more_catalog_book_title);
        totalChaptersView = (TextView) headerView.findViewById(R.id.more_catalog_total_chapters);
        sortButton = (TextView) headerView.findViewById(R.id.more_catalog_sort_button);
        sortButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (null != mSubscribe) {
                    EventTracker.trackPoint("", new String[] {});
                }
                sortAscending = !sortAscending;
                sortButton.setText(sortAscending ? R.string.book_toc_sort_asc_text
                        : R.string.book_toc_sort_desc_text);
                // Both lists hold the same ChapterInfo objects in different orders, so switching
                // does not reload anything.
                catalogs = sortAscending ? treeOrderedChapters : ascendingChapters;
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        listView.addHeaderView(headerView);

        // The stub's view exists only after its first inflation, which showState triggers.
        noDataStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                noDataView = inflated;
            }
        });

        bookTitleView.setText(mSubscribe.getTitle());
        totalChaptersView.setText(String.format(getString(R.string.book_detail_catalog_catalogs), 0));
        if (null == adapter) {
            adapter = new CatalogMoreAdapter(CatalogMoreActivity.this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the header, so position n opens catalogs.get(n - 1).
                    if (position > 0) {
                        ChapterInfo chapter = catalogs.get(position - 1);
                        // The chapter's author field is what is passed to the reader as
                        // "chapterid".
                        openChapter(chapter.author, chapter.chapterIndex);
                        if (null != mSubscribe) {
                            EventTracker.trackPoint("",
                                    new String[] {});
                        }
                    }
                }
            });
        }
        // Removed again in onDestroy.
        PrisTaskManager.getInstance().addListener(catalogListener);

        if (mSubscribe.isSubscribed() && mSubscribe.getBookStatusAndCheckBookFile() == 1) {
        }
        showState(waitingView);
        requestCatalog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listView != null) {
            // Posting delays the status refresh until the list has been laid out.
            listView.post(new Runnable() {

                @Override
                public void run() {
                    refreshChapterStatus();
                }
            });
        }

    }

    private void openChapter(String uuid, int chapterIndex) {
        String user = ServiceFacade.getInstance().getUserName();
        BookLayout book = BookDao.findBookRecord(mContext, user, mSubscribe.getId());
        if (null != book) {
            // A stored columnCount of 1 is reset to 0 and saved before the reader opens.
            if (book.columnCount == 1) {
                book.columnCount = 0;
                BookDao.updateBook(mContext, user, mSubscribe.getId(), book);
            }
        }
        Intent intent = new Intent();
        intent.putExtra("chapterid", uuid);
        intent.putExtra("chapterindex", chapterIndex);
        intent.putExtra("frommorecatalog", true);
        BookShelfHelper.openBookReaderWithIntent(mContext, mSubscribe, intent);
    }

    /**
     * <p>
     * Queues the request whose answer fills the catalog.
     * </p>
     */
    final void requestCatalog() {
        // Overwritten on every retry, so only the latest request's answer is accepted.
        loadingRequestId = PrisTaskManager.getInstance().queueSubscribeWithCache(mSubscribe);
    }

    final void loadBookAndBaoyueInfo() {
        mBookInfo = BookDao.findBookRecord(mContext,
                ServiceFacade.getInstance().getUserName(), mSubscribe.getId());
        // Each offer flag needs the book to carry that offer and a stored record that has not
        // expired.
        if (mSubscribe.isBookBaoYue()) {
            BaoyueInfo baoyue = BookDao.findBaoyueInfo(mContext, ServiceFacade.getInstance().getUserName(),
                    mSubscribe.getBookBaoYueId());
            if (null != baoyue) {
                if (!baoyue.isExpired()) {
                    hasBaoYue = true;
                }
            }
        }
        if (mSubscribe.isBookBaoYueFree()) {
            BaoyueInfo baoyueFree = BookDao.findBaoyueInfo(mContext, ServiceFacade.getInstance().getUserName(),
                    mSubscribe.getBookBaoYueFreeId());
            if (null != baoyueFree) {
                if (!baoyueFree.isExpired() && !ServiceFacade.getInstance().isGuest()
                        && !BookSession.getInstance().isWideScreen()) {
                    hasBaoYueFree = true;
                }
            }
        }
        
        if (mSubscribe.isBookFreeRead()) {
            BaoyueInfo baoyueRead = BookDao.findBaoyueInfo(mContext, ServiceFacade.getInstance().getUserName(),
                    mSubscribe.getBookFreeReadId());
            if (null != baoyueRead) {
                if (!baoyueRead.isExpired() && !ServiceFacade.getInstance().isGuest()
                        && !BookSession.getInstance().isWideScreen()) {
                    hasFreeRead = true;
                }
            }
        }
    }

    ResultHandler catalogListener = new ResultHandler() {

        @Override
        public void notifyData(int requestId, Object data) {
            if (loadingRequestId == requestId) {
                loadingRequestId = -1;
                // Must run before loadChapterTree, because loadChapters reads mBookInfo.
                loadBookAndBaoyueInfo();
                loadChapterTree();
                // The parser order is shown first, and the header count is its size.
                catalogs = ascendingChapters;
                totalChaptersView.setText(String.format(getString(R.string.book_detail_catalog_catalogs),
                        catalogs.size()));
                adapter.notifyDataSetChanged();
                showState(contentView);
            }
        }

        @Override
        public void notifyDataError(int requestId, int stateCode, Object data) {
            if (loadingRequestId == requestId) {
                loadingRequestId = -1;
                // Any view other than the waiting and content views makes showState show the
                // no-data view.
                showState(noDataStub);
            }
        }
    };

    /**
     * Treats paragraphIndex as nesting depth and uses imageCount and pageCount as a chapter's own
     * index and its parent's index. For depths A0, B1, C1, D0: A and D get parent -1, B and C get
     * A's index 0. Children are added at the front, so childrenMap holds -1 to [D, A] and 0 to [C,
     * B]. The flattened result is D, A, C, B: each parent comes before its children, and siblings
     * are in reverse order.
     */
    final void loadChapterTree() {
        ascendingChapters = loadChapters();
        HashMap<String, BookKeyInfo> decSpecialsMap = BookDao.queryCatalogMap(mContext,
                ServiceFacade.getInstance().getUserName(), mSubscribe.getId());
        ChapterInfo prev = null;
        int count = ascendingChapters.size();
        // level -> index of the chapter that opened that level
        HashMap<Integer, Integer> parentMap = new HashMap<Integer, Integer>();
        HashMap<Integer, List<ChapterInfo>> childrenMap = new HashMap<Integer, List<ChapterInfo>>();
        for (int i = 0; i < count; i++) {
            ChapterInfo current = ascendingChapters.get(i);
            current.imageCount = i;
            // A deeper chapter records the previous chapter as the parent for its depth, and later
            // chapters at that depth reuse the entry.
            if (prev != null && current.paragraphIndex > prev.paragraphIndex) {
                parentMap.put(current.paragraphIndex, prev.imageCount);
            }

            if (parentMap.containsKey(current.paragraphIndex)) {
                current.pageCount = parentMap.get(current.paragraphIndex);
            } else {
                current.pageCount = -1;
            }
            List<ChapterInfo> children = childrenMap.get(current.pageCount);
            if (null == children) {
                children = new ArrayList<ChapterInfo>();
                childrenMap.put(current.pageCount, children);
            }
            children.add(0, current);

            if (decSpecialsMap != null) {
                // Status is looked up by the chapter's author field; chapters without a stored
                // record keep their parsed values.
                BookKeyInfo keyInfo = decSpecialsMap.get(current.author);
                if (keyInfo != null) {
                    current.endWord = keyInfo.payStatus;
                    current.flags = keyInfo.downloadPrecentage;
                }
            }
            prev = current;
        }

        treeOrderedChapters = new ArrayList<ChapterInfo>();
        appendChapterTree(treeOrderedChapters, childrenMap, -1);
    }

    final void refreshChapterStatus() {
        // Skipped until the catalog has loaded, so an early resume does nothing.
        if (null != ascendingChapters && ascendingChapters.size() > 0) {
            HashMap<String, BookKeyInfo> decSpecialsMap = BookDao.queryCatalogMap(mContext,
                    ServiceFacade.getInstance().getUserName(), mSubscribe.getId());
            if (decSpecialsMap != null) {
                for (ChapterInfo ci : ascendingChapters) {
                    BookKeyInfo keyInfo = decSpecialsMap.get(ci.author);
                    if (keyInfo != null) {
                        ci.endWord = keyInfo.payStatus;
                        ci.flags = keyInfo.downloadPrecentage;
                    }
                }
            }
            // Both loops write the same values onto shared ChapterInfo objects.
            if (treeOrderedChapters != null && decSpecialsMap != null) {
                for (ChapterInfo ci : treeOrderedChapters) {
                    BookKeyInfo keyInfo = decSpecialsMap.get(ci.author);
                    if (keyInfo != null) {
                        ci.endWord = keyInfo.payStatus;
                        ci.flags = keyInfo.downloadPrecentage;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private List<ChapterInfo> loadChapters() {
        String bookId = mSubscribe.getId();
        ChapterParser parser = new ChapterParser();

        // Stays empty unless the stored record has both a non-empty title and a non-empty author.
        String htmlText = "";
        if (mBookInfo != null) {
            if (mBookInfo.title != null && mBookInfo.title.length() > 0
                    && mBookInfo.author != null && mBookInfo.author.length() > 0) {
                htmlText = BookDao.decrypt(mBookInfo.title, bookId, mBookInfo.author);
            }
        }
        // fall back to the book's own file when the cache directory is missing
        String path = CacheManager.getBookHashDir(bookId);
        File fpath = new File(path);
        if (!fpath.exists()) {
            path = mSubscribe.getBookPath();
        }
        // The same htmlText goes both to resolveText and to the parser.
        parser.parse(BookSession.getInstance().resolveText(bookId, path, htmlText), htmlText);
        return parser.getChapters();
    }

    /**
     * Depth-first walk from parentKey; a child's subtree is added right after it, looked up by its
     * index in imageCount.
     */
    private void appendChapterTree(List<ChapterInfo> flattenTree,
            HashMap<Integer, List<ChapterInfo>> childrenMap, int parentKey) {
        List<ChapterInfo> children = childrenMap.get(parentKey);
        if (children == null) {
            return;
        }
        for (int i = 0; i < children.size(); i++) {
            ChapterInfo child = children.get(i);
            flattenTree.add(child);
            if (childrenMap.containsKey(child.imageCount)) {
                appendChapterTree(flattenTree, childrenMap, child.imageCount);
            }
        }
    }

    /**
     * <p>
     * Shows either the waiting view, the content or the no-data view.
     * </p>
     * 
     * @param state the view to show.
     */
    private void showState(View state) {
        // Views are compared by identity, so only waitingView and contentView have their own
        // branches.
        if (state == waitingView) {
            waitingView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            noDataStub.setVisibility(View.GONE);
        } else if (state == contentView) {
            waitingView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            noDataStub.setVisibility(View.GONE);
        } else {
            waitingView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            // Making the stub visible inflates it on first use, and the inflate listener sets
            // noDataView before the next line reads it.
            noDataStub.setVisibility(View.VISIBLE);
            if (noDataView != null) {
                noDataView.setVisibility(View.VISIBLE);
                // Tapping the no-data view sends a new request, whose answer is accepted because
                // requestCatalog resets loadingRequestId.
                noDataView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {                        
                        requestCatalog();
                    }
                });
            }

        }
    }

    @Override
    public void onBackPressed() {        
        super.onBackPressed();
        
        // drop the stored subscription of a book that is not subscribed
        if (null != mSubscribe && !mSubscribe.isSubscribed()) {
            SubscribeDbManager.deleteSubscribe(mContext, ServiceFacade.getInstance()
                    .getUserName(), mSubscribe);
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("extra_subscribe", mSubscribe);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request that has not been answered is cancelled before its listener is removed.
        if (loadingRequestId != -1) {
            PrisTaskManager.getInstance().cancelTask(loadingRequestId);
            loadingRequestId = -1;
        }
        PrisTaskManager.getInstance().removeListener(catalogListener);
    }
}
