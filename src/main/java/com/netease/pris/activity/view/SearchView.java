/*
 * Implements a search screen with a text box, a suggestion list, a hot-word tag cloud shown in a
 * WebView, and three result tabs (book, subscribe, article), plus sort, channel and other filter
 * panels for book results. setup() fills tabInfos and wires the views. A search goes through
 * searchTabFull, which queues a task on PrisTaskManager and stores the returned request id in the
 * tab's total field. dataListener then matches replies back to a tab through findTabByRequestId
 * and hands cursors to onCursorLoaded, which builds the tab's BookstoreListAdapter. Tag-cloud HTML
 * is cached per category and redrawn by loadHotWordsHtml. onAttachedToWindow reads searchCategory
 * and dataListener, so setup and listener state must be in place before the view is attached.
 */
package com.netease.pris.activity.view;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.netease.ad.document.AdItem;
import com.netease.framework.SkinManager;
import com.netease.framework.ui.adapter.ViewHolder;
import com.netease.framework.ui.widget.SaveStatListView;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.SearchActivity;
import com.netease.pris.activity.SubsSourceActivity;
import com.netease.pris.activity.view.WebViews.PrisDownloadListener;
import com.netease.pris.activity.view.WebViews.WebViewAdapter;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.SearchWord;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.CursorUtils;
import com.netease.pris.cache.SearchHistoryStore;
import com.netease.pris.fragments.widgets.SearchEmptyTipListHeader;
import com.netease.pris.image.ResourceUtils;
import com.netease.pris.image.WebViewSettings;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.pris.mall.view.BookItemCell;
import com.netease.pris.mall.view.BookTopicCell;
import com.netease.pris.mall.view.InfoCategoryCell;
import com.netease.pris.mall.view.InfoCategoryView;
import com.netease.pris.mall.view.InfoSubCell;
import com.netease.pris.mall.view.SearchBookTopicItem;
import com.netease.pris.mall.view.SubscribeActionListener;
import com.netease.pris.mall.view.activity.MallCommonListActivity;
import com.netease.framework.ui.widget.OnTabSelectedListener;
import com.netease.pris.mall.view.adapter.AdapterListener;
import com.netease.pris.mall.view.adapter.SearchSuggestAdapter;
import com.netease.pris.mall.view.adapter2.BookstoreListAdapter;
import com.netease.pris.mall.view.adapter2.MallAddListView;
import com.netease.pris.mall.widget.OnItemClickListener;
import com.netease.pris.mall.widget.PrisLabelsView;
import com.netease.pris.mall.widget.ViewListener;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.service.task.ServiceFacade;
import com.netease.service.request.ResultHolder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SearchView extends MallAddListView implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, ViewListener {
    /**
     * Created during field initialisation, so it posts to the looper of the thread that constructs
     * the view; the keyboard and suggestion-list runnables rely on this to touch views.
     */
    private final Handler handler = new Handler();
    public static final String TAG = SearchView.class.getSimpleName();
    private View waitingView;
    SearchEditText searchEditText;
    ImageView deleteView;

    private SearchEmptyTipListHeader emptyTipHeader;

    ListView hintListView;

    protected SearchSuggestAdapter hintAdapter;

    WebView hotWordsWebView;

    /**
     * Page index passed to queueFullCategoryTask. setup seeds it from sourceType, switchTab resets
     * it to 0, and a tapped suggestion sets it to 1.
     */
    int pageIndex = 0;

    /**
     * Index of the ViewAnimator child last shown by the search flow: 0 for the hot-word page and 1
     * for results. dismissAssociate uses it to restore the right child.
     */
    int currentPage = 0;

    ViewAnimator viewAnimator;

    DataCategory searchCategory;

    View emptyView = null;

    private FrameLayout associateLayout;

    View associateView;

    TextView correctView;

    private ArrayList<String> historyList = new ArrayList<String>();

    SearchWord selectedWord;

    LinkedList<String> historyWords;

    AdItem adItem;

    /**
     * Context kept from the constructor. It is used for system services, inflation and starting
     * activities, and it is checked against Activity before finishing.
     */
    final Context context2;

    private boolean fromHome;

    /**
     * Maps a tab index to a category through DataCategory.valueOf: 0 to valueOf(1), 1 to
     * valueOf(0), 2 to valueOf(3). Any other index falls back to the same value as index 0.
     * switchTab uses this to keep searchCategory in step with the tab.
     */
    private DataCategory indexToCategory(int index) {
        DataCategory category;
        switch (index) {
            case 0:
                category = DataCategory.valueOf(1);
                break;

            case 1:
                category = DataCategory.valueOf(0);
                break;

            case 2:
                category = DataCategory.valueOf(3);
                break;

            default:
                category = DataCategory.valueOf(1);
                break;
        }

        return category;
    }

    /**
     * Cached tag-cloud HTML, one string per category. onHtmlLoaded fills them, and
     * loadHotWordsHtml displays a cached copy instead of queueing a new request. refreshSkin
     * rewrites the MODE marker inside them.
     */
    String bookTagCloudHtml;
    String subscribeTagCloudHtml;
    String articleTagCloudHtml;

    /**
     * Hot-word URLs for getHotsRefresh, computed lazily from getHotUrl the first time a refresh
     * runs for that category.
     */
    String bookHotUrl;
    String subscribeHotUrl;
    String articleHotUrl;

    /**
     * Key into tabInfos for the tab whose results the list shows. getCurrentAdapter,
     * getCurrentTabInfo and onCursorLoaded all read it.
     */
    int currentTab = 0;

    /**
     * Tabs keyed 0, 1 and 2, created in setup. Each SearchTab carries its query template
     * (keyword), last query, loading flags, request id (total) and result adapter.
     */
    final SparseArray<SearchTab> tabInfos = new SparseArray<SearchTab>();

    private String lastKeyword = null;

    /**
     * Request ids of the tag-cloud loads per category. onHtmlLoaded compares incoming ids against
     * them. A value of -1 means nothing has been queued.
     */
    int bookRequestId = -1;
    int subscribeRequestId = -1;
    int articleRequestId = -1;
    int pendingRequestId = -1;

    PopupWindow channelPopup;
    private View sortFilterView;
    private View channelFilterView;
    private View otherFilterView;

    /**
     * Checked radio-button ids of the book filters. initFilterIds resets them to the default ids,
     * and the getChecked*Value methods turn them into the small integers sent in the filtered
     * query.
     */
    int sortId;

    int channelId;

    int statusId;

    int priceId;

    int numberId;

    View associateContainer;

    private TextView channelTextView;

    /**
     * Makes onWindowFocusChanged request focus and show the keyboard just once, on the first
     * window focus.
     */
    private boolean firstFocus = true;

    /**
     * Focuses the search box and shows the soft keyboard. It is posted from onWindowFocusChanged,
     * once the window can accept input.
     */
    private final Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            final SearchEditText input = searchEditText;
            if (input != null) {
                input.requestFocus();
                final InputMethodManager manager = (InputMethodManager) context2
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (manager != null) {
                    manager.showSoftInput(input, 0);
                }
            }
        }
    };

    /**
     * Keeps the delete icon, the hot-word page and the suggestion filter in step with the typed
     * text.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
            // The trimmed text decides the delete icon. A box holding only spaces hides the icon,
            // the same as an empty one.
            String keyword = s.toString().trim();
            deleteView.setVisibility(null == keyword || "".equals(keyword) ? View.GONE : View.VISIBLE);
            if (currentPage == 0) {
                loadHotWordsHtml(searchCategory);
            }
            if (hintAdapter != null) {
                hintAdapter.setSubCenterCategory(subCategory);
                // Suggestions use the Baoyue category when the screen searches Baoyue, and
                // otherwise the category of the current tab.
                hintAdapter.setCategory(searchCategory == DataCategory.Baoyue ? searchCategory
                        : getCurrentTabInfo().getCategory());
                hintAdapter.getFilter().filter(keyword);
            }
        }
    };

    /**
     * Receives task results from PrisTaskManager, which gets this listener in onAttachedToWindow
     * and loses it in onViewsCleared. Replies are routed by request id.
     */
    private ResultHandler dataListener = new SearchView$5(this) {
        // A failed search resets the matching tab so it can be searched again. total is set to -1
        // so later replies no longer match it.
        public void onSearchError(int requestId) {
            SearchTab tab = findTabByRequestId(requestId);
            if (null != tab) {
                tab.loaded = false;
                tab.total = -1;
            }
            hideLoading();
        }

        // A cursor for a request no tab owns any more is closed here, so it is not leaked.
        public void onSearchResult(int requestId, Cursor cursor) {
            SearchTab tab = findTabByRequestId(requestId);
            if (tab != null) {
                onCursorLoaded(tabInfos.indexOfValue(tab), cursor);
            } else if (cursor != null) {
                cursor.close();
            }
        }

        // A null page only stops the spinner and keeps whatever HTML was cached before.
        public void onHtmlLoaded(int requestId, String html) {
            if (html == null) {
                hideLoading();
                return;
            }

            // Normal loads and forced refreshes share one cache slot per category. For example, a
            // reply carrying bookHotRequestId replaces bookTagCloudHtml just as a bookRequestId
            // reply does.
            if (requestId == bookRequestId || requestId == bookHotRequestId) {
                bookTagCloudHtml = html;
            } else if (requestId == subscribeRequestId || requestId == subscribeHotRequestId) {
                subscribeTagCloudHtml = html;
            } else if (requestId == articleRequestId || requestId == articleHotRequestId) {
                articleTagCloudHtml = html;
            } else {
                // An id that matches no tag-cloud request is ignored and the web view is left as
                // it is.
                return;
            }

            if (searchCategory != null) {
                loadHotWordsHtml(searchCategory);
            }
        }
    };

    /**
     * Shared handler for the delete icon, the correction text, the cancel button, the channel
     * label and the entries of the channel popup.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == deleteView) {
                searchEditText.setText(null);
                return;
            }

            switch (v.getId()) {
                case R.id.to_feed:
                    switchTab(1);
                    break;

                case R.id.correct:
                    // Copies the suggested correction into the box and then reruns the current tab
                    // through showTab, which searches because the new text differs from the tab's
                    // last query.
                    searchEditText.setText(correctView.getText());
                    showTab(getCurrentTabInfo());
                    break;

                case R.id.btn_cancel:
                    toggleSoftInput(false);
                    // Finishing is skipped when the view is hosted by a context that is not an
                    // Activity.
                    if (context2 instanceof Activity) {
                        ((Activity) context2).finish();
                    }
                    break;

                case R.id.tv_channel:
                    showChannelPopup();
                    break;

                // The popup is dismissed before switching, and its dismiss listener clears
                // channelPopup. The popup entries map to tabs 0, 1 and 2.
                case R.id.channel_book:
                    channelPopup.dismiss();
                    switchTab(0);
                    break;
                case R.id.channel_info:
                    channelPopup.dismiss();
                    switchTab(1);
                    break;
                case R.id.channel_article:
                    channelPopup.dismiss();
                    switchTab(2);
                    break;
            }
        }
    };

    /**
     * Set by onItemClick before switchTab, which passes it to showTabFlagged and then clears it,
     * so it covers a single switch.
     */
    private boolean forceReload = false;

    /**
     * Stops initLoadingView from adding the history footer more than once per shown result set.
     * onCursorLoaded and showTabFlaggedKeyword clear it.
     */
    private boolean hintsLoaded = false;

    /**
     * Handles taps on label chips. It fills the box without triggering a suggestion filter and
     * searches right away only when the results page is showing.
     */
    private OnItemClickListener labelListener = new OnItemClickListener() {

        @Override
        public void onItemClick(String word) {
            // Skipping the next filter stops setText from popping the suggestion list over the
            // results.
            hintAdapter.setSkipNextFilter(true);
            searchEditText.setText(word);
            searchEditText.setSelection(word.length());
            // On the hot-word page the tap only fills the box, and the user submits it.
            if (currentPage != 0) {
                searchTabByKeyword(getCurrentTabInfo(), word);
            }
            ActionTracker.logEvent(4111, "MainSearch", word);
        }

    };

    /**
     * Request ids of forced tag-cloud refreshes queued by getHotsRefresh, kept apart from the
     * normal load ids.
     */
    int bookHotRequestId = -1;
    int subscribeHotRequestId = -1;
    int articleHotRequestId = -1;

    /**
     * Adapter of the current tab, or null before that tab has results.
     */
    @Override
    protected BookstoreListAdapter getCurrentAdapter() {
        SearchTab tabInfo = tabInfos.get(currentTab);
        return null != tabInfo ? tabInfo.resultView : null;
    }

    public SearchView(Context context) {
        super(context);
        this.context2 = context;
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context2 = context;
    }

    /**
     * Configures the view for a category. The fields must be assigned before appendCenterParam
     * runs, because it reads fromHome and searchCategory. emptyTipHeader and associateView must
     * exist before initViews, which uses them. A non-empty searchTerm starts a search at once.
     */
    public void setup(DataCategory category, boolean fromHome, SubCenterCategory subCategory,
            int sourceType, String searchTerm) {
        this.fromHome = fromHome;
        this.searchCategory = category;
        this.subCategory = subCategory;
        this.sourceType = sourceType;
        // pageIndex starts equal to sourceType.
        this.pageIndex = sourceType;

        initFilterIds();

        // Query templates. {searchTerms} stays in place here and is filled in when the task is
        // queued.
        String subscribeKeyword = "/searchnews2.atom?query={searchTerms}";
        String bookKeyword = "/searchbook2.atom?query={searchTerms}";
        String articleKeyword = "/searcharticle2.atom?query={searchTerms}";
        // When not opened from home and with no category, the book query asks for the first page
        // of 10 items and adds category=book.
        if (!fromHome && category == null) {
            bookKeyword = "/searchbook2.atom?page=1&len=10&query={searchTerms}&category=book";
        }

        // Example: with fromHome false and a null category, the book template becomes
        // "/searchbook2.atom?page=1&len=10&query={searchTerms}&category=book&center=1".
        subscribeKeyword = appendCenterParam(subscribeKeyword);
        bookKeyword = appendCenterParam(bookKeyword);
        articleKeyword = appendCenterParam(articleKeyword);

        // For Baoyue, tab 0 queries the sub-category URL instead of the book search. Tabs 1 and 2
        // are the same in both cases.
        if (searchCategory == DataCategory.Baoyue) {
            tabInfos.append(0, new SearchTab(this, 0, this.subCategory.getUrl(),
                    DataCategory.Baoyue));
        } else {
            tabInfos.append(0, new SearchTab(this, 0, bookKeyword, DataCategory.Book));
        }
        tabInfos.append(1, new SearchTab(this, 1, subscribeKeyword, DataCategory.Subscribe));
        tabInfos.append(2, new SearchTab(this, 2, articleKeyword, DataCategory.Article));

        // A null, Book or Baoyue category starts on tab 0, Subscribe on tab 1, and any other
        // category on tab 2.
        currentTab = categoryIndex(category);

        findViewById(R.id.to_feed).setOnClickListener(clickListener);

        navLayout = (SimpleRadioGroup) findViewById(R.id.nav_layout);

        // Index -1 from the nav bar closes every filter panel, and 0 to 2 opens the sort, channel
        // or other filter panel.
        navLayout.setOnCheckedChangeListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                switch (index) {
                    case -1:
                        hideAllFilters();
                        break;

                    case 0:
                    case 1:
                    case 2:
                        onFilterTabSelected(index);
                        break;
                }
            }
        });

        associateView = findViewById(R.id.associate_container);

        sortFilterView = findViewById(R.id.popup_filter_sort);
        channelFilterView = findViewById(R.id.popup_filter_channel);
        otherFilterView = findViewById(R.id.popup_filter_other);

        // Inflated once and reused as the history footer of the result list by addHistoryFooter
        // and onCursorLoaded.
        associateContainer =
                LayoutInflater.from(context2).inflate(R.layout.search_asscate_container, null);

        emptyTipHeader =
                (SearchEmptyTipListHeader) LayoutInflater
                        .from(context2)
                        .inflate(R.layout.search_empty_tip,
                                null, false);

        // initViews needs tabInfos, emptyTipHeader and associateView to be set already.
        initViews();

        if (null != channelTextView) {
            channelTextView.setText(getCategoryTitle(searchCategory));
        }

        // hintAdapter is created inside initViews, so this block must stay after that call.
        if (null != searchTerm && searchTerm.length() > 0) {
            hintAdapter.setSkipNextFilter(true);
            searchEditText.setText(searchTerm);
            searchEditText.setSelection(searchTerm.length());
            searchTabByKeyword(getCurrentTabInfo(), searchTerm);
        }
    }

    /**
     * Restores every filter selection to its default option. The getChecked*Value methods return 0
     * for those defaults, so hasActiveBookFilter becomes false.
     */
    private void initFilterIds() {
        sortId = R.id.filter_sort;
        channelId = R.id.channel_all;
        statusId = R.id.status_all;
        priceId = R.id.price_all;
        numberId = R.id.number_all;
    }

    /**
     * Builds the pages in order: the animator and first page, the input and suggestion list, the
     * result list with its empty view, and the tag-cloud web view.
     */
    private void initViews() {
        waitingView = findViewById(R.id.waiting);

        filterLoadingView = findViewById(R.id.loading);

        initAnimator();

        initSearchInput();

        initEmptyView();

        initHotWords();

        // The keyboard is shown after 150 ms so the search box has a window to attach to.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(searchEditText);
            }
        }, 150);
    }

    void showKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context2
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    void hideKeyboard(View view) {
        if (view != null) {
            ((InputMethodManager) context2.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    view.getWindowToken(), 0);
        }
    }

    private void initAnimator() {
        viewAnimator =
                (ViewAnimator) findViewById(ResourceUtils.getViewId(context2, "search_view_animator"));
        showPage(0);
    }

    /**
     * Shows one ViewAnimator child and hides the suggestion overlay. Index 0 also stops any
     * loading spinner.
     */
    void showPage(int index) {
        if (index == 0) {
            hideLoading();
        }

        associateView.setVisibility(View.GONE);
        viewAnimator.setVisibility(View.VISIBLE);

        viewAnimator.setDisplayedChild(index);
    }

    /**
     * JavaScript must stay enabled because refreshSkin calls tagcloud.switchMode inside the loaded
     * page. This view's touch listener hides the keyboard when the cloud is dragged.
     */
    private void initHotWords() {
        hotWordsWebView = (WebView) findViewById(ResourceUtils.getViewId(context2, "hot_words_web"));
        hotWordsWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        hotWordsWebView.getSettings().setJavaScriptEnabled(true);

        WebViewSettings.removeJsInterfaces(hotWordsWebView);
        WebViewSettings.appendUserAgent(hotWordsWebView);

        hotWordsWebView.setBackgroundColor(SkinManager.getInstance(context2).getSkinColor(
                ResourceUtils.getColorId(context2, "ui_search_background_default")));

        hotWordsWebView.setDownloadListener(new PrisDownloadListener());
        WebViewAdapter.setSoftwareLayer(hotWordsWebView);
        hotWordsWebView.setOnTouchListener(this);
        // The spinner is hidden when a page finishes only if some tag-cloud HTML is cached, so the
        // blank page loaded while a request is pending keeps it running.
        hotWordsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (null != bookTagCloudHtml || null != subscribeTagCloudHtml
                        || null != articleTagCloudHtml) {
                    hideLoading();
                }
            }
        });

    }

    /**
     * Computes the hot-word URL off the UI thread and, when it is non-null and a category is set,
     * queues a refresh on the UI thread. An unforced call returns null and queues nothing.
     */
    private void loadHotWords(final boolean force) {

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return force ? getHotUrl() : null;
            }

            @Override
            protected void onPostExecute(String hotUrl) {
                // a forced load queues a fresh hot words request
                if (null != hotUrl && null != searchCategory) {
                    getHotsRefresh();
                }
            }
        };
        // From Honeycomb on, the task goes to the thread pool so it does not wait behind other
        // tasks on the serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            task.execute(new Void[0]);
        }
    }

    final void loadHistory(boolean clear) {
        new SearchView$21(this, clear).execute();
    }

    /**
     * Wires the search box, the suggestion list, the correction text, the delete icon, the channel
     * label and the cancel button, then creates the suggestion adapter.
     */
    private void initSearchInput() {
        searchEditText =
                (SearchEditText) findViewById(ResourceUtils.getViewId(context2, "custom_search_content"));
        hintListView =
                (ListView) findViewById(ResourceUtils.getViewId(context2, "search_hint_list"));
        hintListView.setDividerHeight(0);
        hintListView.setVerticalFadingEdgeEnabled(true);
        hintListView.setFocusable(true);
        hintListView.setFocusableInTouchMode(true);
        hintListView.setOnItemClickListener(this);
        hintListView.setOnTouchListener(this);

        correctView = (TextView) findViewById(R.id.correct);
        correctView.setOnClickListener(clickListener);

        deleteView =
                (ImageView) findViewById(ResourceUtils.getViewId(context2, "custom_search_delete"));

        channelTextView = (TextView) findViewById(R.id.tv_channel);
        if (channelTextView != null) {
            channelTextView.setOnClickListener(clickListener);
        }

        findViewById(R.id.btn_cancel).setOnClickListener(clickListener);

        deleteView.setOnClickListener(clickListener);
        // Registered here and removed in onViewsCleared.
        searchEditText.addTextChangedListener(textWatcher);

        if (searchCategory == DataCategory.Baoyue) {
            searchEditText.setHint(R.string.baoyue_search_box_hint_text);
            if (channelTextView != null) {
                channelTextView.setVisibility(View.GONE);
            }
        } else {
            searchEditText.setHint(R.string.discover_search_box_hint_text);
        }

        // Remote suggestions are included only when the screen was opened from home.
        hintAdapter = new SearchSuggestAdapter(context2, "/source/searchhint2.atom?search={searchTerms}");
        hintAdapter.setIncludeRemote(fromHome);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SearchTab tab = getCurrentTabInfo();
                    String keyword = v.getText().toString().trim();
                    // Blank input returns false, so the IME action is not consumed and no search
                    // runs.
                    if (null == keyword || "".equalsIgnoreCase(keyword)) {
                        return false;
                    }

                    searchTabByKeyword(tab, keyword);
                    return true;
                }
                return false;
            }
        });
        // Callbacks from the suggestion adapter. A tapped word fills the box, and a changed or
        // cleared list refreshes the overlay.
        hintAdapter.setListener(new AdapterListener() {

            @Override
            public void onWordClicked(String word) {
                hintAdapter.setSkipNextFilter(true);
                searchEditText.setText(word);
                searchEditText.setSelection(word.length());
            }

            @Override
            public void onWordsCleared() {
                onWordsChanged();
            }

            @Override
            public void onWordsChanged() {
                // Posted to the handler so the views change on its looper after filtering
                // finishes. The adapter is attached lazily on the first change.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty or missing adapter hides the overlay and brings back the
                        // animator; a non-empty one covers the animator with the suggestion list.
                        boolean isEmpty = null == hintAdapter || 0 == hintAdapter.getCount();

                        if (hintListView.getAdapter() != hintAdapter) {
                            hintListView.setAdapter(hintAdapter);
                        }

                        associateView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                        viewAnimator.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                        hintListView.scrollTo(0, 0);
                        if (hintAdapter != null) {
                            hintAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSoftInput(true);
            }
        });
        // A second keyboard request, posted after layout, in addition to the delayed one in
        // initViews.
        post(new Runnable() {
            @Override
            public void run() {
                toggleSoftInput(true);
            }
        });
    }

    /**
     * The tip header is added before setupListView so it sits above any adapter set later.
     */
    private void initEmptyView() {
        emptyView = findViewById(ResourceUtils.getViewId(context2, "home_page_search_empty"));
        associateLayout = (FrameLayout) findViewById(R.id.associate_layout);
        emptyTitleView = (TextView) emptyView.findViewById(R.id.search_empty_title);
        listView =
                (SaveStatListView) findViewById(ResourceUtils.getViewId(context2, "home_page_search_list"));
        listView.setSelector(ResourceUtils.getColorId(context2, "translucent"));
        listView.setDivider(null);
        listView.setDividerHeight(0);

        listView.addHeaderView(emptyTipHeader);
        setupListView(listView, false);
    }

    /**
     * True while the suggestion overlay covers the pages.
     */
    final boolean isAssociateVisible() {
        return associateView.getVisibility() == View.VISIBLE;
    }

    private TextView emptyTitleView;

    void showTab(SearchTab info) {
        showTabFlagged(info, false);
    }

    private void showTabFlagged(SearchTab info, boolean reload) {
        showTabFlaggedKeyword(info, reload, null);
    }

    private void showTabKeyword(SearchTab info, String keyword) {
        showTabFlaggedKeyword(info, false, keyword);
    }

    /**
     * Shows a tab for the text in the box. Empty text returns to the hot-word page. Text equal to
     * the tab's last query reuses its state, and any other text runs a new search. It holds the
     * same lock as onCursorLoaded.
     */
    private synchronized void showTabFlaggedKeyword(final SearchTab searchTab, boolean reload,
            String predefine) {
        String keyword = searchEditText.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            setSearchMode(false);
            loadHotWordsHtml(searchCategory);
            return;
        } else {
            toggleSoftInput(false);
        }

        // The nav bar with its filters appears only for the Book category.
        if (keyword.equals(searchTab.query)) {
            if (null != navLayout) {
                navLayout.setVisibility(searchTab.category == DataCategory.Book ? View.VISIBLE : View.GONE);
            }

            // With no adapter, visible set means the last result was empty, so the empty view is
            // shown again. Otherwise a search runs only if none is in flight.
            if (null == searchTab.resultView) {
                if (searchTab.visible) {
                    fillLabelGroup(associateLayout, searchTab.history, true);
                    showEmptyResult();
                    listView.setVisibility(View.GONE);
                } else if (!searchTab.loaded) {
                    searchTabFull(searchTab, keyword, reload, predefine, false);
                }
            } else {
                // An adapter with visible set is again the empty-result case.
                if (searchTab.visible) {
                    fillLabelGroup(associateLayout, searchTab.history, true);
                    showEmptyResult();
                    listView.setVisibility(View.GONE);
                } else {
                    // Restores a cached result set. The adapter is detached first and reattached
                    // after 200 ms, and the scroll position saved by switchTab is then restored:
                    // leftCount is the first visible position and rightCount its pixel offset.
                    currentPage = 1;
                    showPage(1);
                    fillLabelGroup(associateLayout, searchTab.history, false);

                    if (searchTab.enabled) {
                        emptyTipHeader.setContentVisibility(View.VISIBLE);
                    } else {
                        emptyTipHeader.setContentVisibility(View.GONE);
                    }

                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    // Clearing hintsLoaded lets initLoadingView add the history footer again for
                    // this result set.
                    hintsLoaded = false;
                    listView.setAdapter(null);
                    showLoading();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            searchTab.resultView.onListAttached(listView);
                        }
                    });

                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.setAdapter(searchTab.resultView);
                            listView.setSelectionFromTop(searchTab.leftCount, searchTab.rightCount);
                        }
                    }, 200);
                }
            }
        } else {
            searchTabFull(searchTab, keyword, reload, predefine, false);
        }
    }

    /**
     * Switches between search mode (hot words hidden) and browse mode (hot words shown, results
     * and filters hidden).
     */
    void setSearchMode(boolean searching) {
        if (searching) {
            emptyView.setVisibility(View.GONE);
            // During a filtered book search the old list stays visible while the new one loads.
            if (searchCategory != DataCategory.Book || !hasActiveBookFilter()) {
                listView.setVisibility(View.GONE);
            }
            hotWordsWebView.setVisibility(View.GONE);
        } else {
            correctView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            hotWordsWebView.setVisibility(View.VISIBLE);
            hideAllFilters();
        }
    }

    void searchTabByKeyword(SearchTab searchTab, String query) {
        searchTab(searchTab, query, false);
    }

    private void searchTab(SearchTab searchTab, String query, boolean reverse) {
        searchTabFull(searchTab, query, reverse, null, false);
    }

    /**
     * Queues a search for a tab and records its request. reverse is accepted but not read here,
     * and orderby goes to the task as given. withParameters true keeps the filtered book template
     * set by searchBookWithFilters; false resets the template, the filters and the nav labels.
     */
    private void searchTabFull(SearchTab searchTab, String query, boolean reverse, String orderby,
            boolean withParameters) {
        if (searchTab.getCategory() == DataCategory.Book && !withParameters) {
            searchTab.keyword =
                    appendCenterParam("/searchbook2.atom?query={searchTerms}");

            initFilterIds();
            if (null != navLayout) {
                navLayout.setVisibility(View.VISIBLE);
                ((TextView) navLayout.findViewById(R.id.nav_sort_button)).setText(getResources().getString(
                        R.string.home_page_search_filter_sort));
                ((TextView) navLayout.findViewById(R.id.nav_channel_button)).setText(getResources().getString(
                        R.string.home_page_search_filter_channel));
                ((TextView) navLayout.findViewById(R.id.nav_filter_button)).setText(getResources().getString(
                        R.string.home_page_search_filter));
            }
        }

        // Switches to the results page and search mode before queueing, so the spinner from
        // showLoading appears over it.
        currentPage = 1;
        showPage(1);
        setSearchMode(true);
        toggleSoftInput(false);

        // The returned id is stored in total, so findTabByRequestId can match the reply to this
        // tab.
        int requestId =
                PrisTaskManager.getInstance().queueFullCategoryTask(searchTab.keyword, query,
                        BlogSource.Normal, fromHome, searchTab.getCategory(), pageIndex, orderby);

        String userName = ServiceFacade.getInstance().getUserName();

        // History is saved under the screen's searchCategory, not the tab's category. Categories
        // other than these three save nothing.
        switch (searchCategory) {
            case Subscribe:
                SearchHistoryStore.saveHistory(context2, userName, query, "Subscribe");
                break;

            case Book:
                SearchHistoryStore.saveHistory(context2, userName, query, "Book");
                break;

            case Article:
                SearchHistoryStore.saveHistory(context2, userName, query, "Article");
                break;
        }

        // Marks the tab as loading and clears hint, so a new first page does not continue the
        // paging of the old query.
        searchTab.loaded = true;
        searchTab.query = query;
        searchTab.total = requestId;
        searchTab.hint = null;

        showLoading();
        lastKeyword = query;
        setStatInfo("MainSearch", query);

        if (!TextUtils.isEmpty(searchTab.keyword)) {
            EventTracker.trackPoint("", new String[] {});
        }

        loadHotWords(false);
    }

    public String getNewStatisticName() {
        String result = null;
        switch (searchCategory) {
            case Book:
                result = "";
                break;
            case Subscribe:
                result = "";
                break;
        }
        return result;
    }

    /**
     * A filtered book search shows the smaller filter spinner and keeps the list visible; other
     * searches show the full waiting view.
     */
    @Override
    public void showLoading() {
        emptyView.setVisibility(View.GONE);
        if (searchCategory == DataCategory.Book && hasActiveBookFilter()) {
            filterLoadingView.setVisibility(View.VISIBLE);
        } else {
            waitingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        waitingView.setVisibility(View.GONE);
        filterLoadingView.setVisibility(View.GONE);
    }

    /**
     * A null category asks for book hot words, and the three named categories map to news, book
     * and article. Other categories keep the initial empty string.
     */
    private String getHotUrl() {
        String url = "";
        if (searchCategory == null) {
            url = "/getHotWords2.atom" + "?category=book";
        } else {
            switch (searchCategory) {
                case Subscribe:
                    url = "/getHotWords2.atom" + "?category=news";
                    break;
                case Book:
                    url = "/getHotWords2.atom" + "?category=book";
                    break;
                case Article:
                    url = "/getHotWords2.atom" + "?category=article";
                    break;
            }
        }
        return url;
    }

    /**
     * Unregisters dataListener, releases the result adapters of tabs 0 and 1, clears the tabs and
     * detaches the list and text watcher.
     */
    @Override
    public void onViewsCleared() {
        super.onViewsCleared();

        // Removing the listener before clearing tabInfos keeps late replies from reaching tabs
        // that have been torn down.
        PrisTaskManager.getInstance().removeListener(dataListener);
        dataListener = null;

        if (null != historyList) {
            historyList.clear();
            historyList = null;
        }

        {
            BookstoreListAdapter resultView = tabInfos.get(0).resultView;
            if (null != resultView) {
                resultView.release();
                resultView.setClickListener((View.OnClickListener) null);
                resultView.setViewClickListener((SubscribeActionListener) null);
            }
        }

        {
            BookstoreListAdapter resultView = tabInfos.get(1).resultView;
            if (null != resultView) {
                resultView.release();
                resultView.setClickListener((View.OnClickListener) null);
                resultView.setViewClickListener((SubscribeActionListener) null);
            }
        }

        tabInfos.clear();

        if (null != listView) {
            listView.setAdapter(null);
            listView = null;
        }

        if (null != searchEditText) {
            searchEditText.removeTextChangedListener(textWatcher);
        }

        if (null != hintAdapter) {
            hintAdapter.release();
        }
    }

    /**
     * Runs when more items are requested. If the current tab has a paging hint and nothing in
     * flight, it queues the next page and stores the id in total. Otherwise it adds the history
     * footer once.
     */
    @Override
    protected void initLoadingView() {
        SearchTab searchTab = tabInfos.get(currentTab);

        if (!TextUtils.isEmpty(searchTab.hint)) {
            if (!searchTab.loaded) {
                searchTab.loaded = true;

                if (null != searchTab.resultView) {
                    EventTracker.trackSearchLoadMore(getStatisticType());
                    searchTab.resultView.onListAttached(listView);

                    // The id is kept in total so onSearchResult routes the next page back to this
                    // tab.
                    searchTab.total = Integer.valueOf(PrisTaskManager.getInstance().queueCategoryTaskDetail(searchTab.keyword,
                            searchTab.hint, searchTab.query, BlogSource.Normal, fromHome, searchTab.getCategory()));
                }
            }
        } else if (!hintsLoaded && searchTab.history != null && searchTab.history.size() > 0) {
            // hintsLoaded stops later calls from stacking duplicate footers.
            hintsLoaded = true;
            addHistoryFooter(searchTab.history);
        }
    }

    /**
     * Finds the tab whose total equals the request id. Tab 2 is checked only when it exists, and
     * null means the reply belongs to no tab.
     */
    SearchTab findTabByRequestId(int requestId) {
        return tabInfos.get(0).total == requestId ? tabInfos.get(0)
                : tabInfos.get(1).total == requestId ? tabInfos.get(1)
                        : tabInfos.size() > 2 && tabInfos.get(2).total == requestId ? tabInfos.get(2) : null;
    }

    final SearchTab getCurrentTabInfo() {
        return tabInfos.get(currentTab);
    }

    /**
     * Inverse of the tab layout in setup: Book, Baoyue and null give 0, Subscribe gives 1, and
     * everything else gives 2.
     */
    int categoryIndex(DataCategory category) {
        int tabIndex = 0;
        if (null == category || category == DataCategory.Book) {
            tabIndex = 0;
        } else if (category == DataCategory.Subscribe) {
            tabIndex = 1;
        } else if (category == DataCategory.Baoyue) {
            tabIndex = 0;
        } else {
            tabIndex = 2;
        }

        return tabIndex;
    }

    /**
     * Installs a cursor for the tab at index. An empty or null cursor shows the empty view and
     * resets the tab. Otherwise a new adapter replaces the old one, and it is attached to the list
     * only when index is the current tab. A background tab keeps it for showTabFlaggedKeyword.
     */
    synchronized void onCursorLoaded(int index, Cursor cursor) {
        Integer tabIndex = currentTab;
        SearchTab searchTab = tabInfos.get(index);

        // With no results the label group is hidden (force is true); with results it shows the
        // tab's history labels.
        fillLabelGroup(associateLayout, searchTab.history, null == cursor || cursor.getCount() == 0);

        if (null == cursor || cursor.getCount() == 0) {
            if (null != searchTab.resultView) {
                searchTab.resultView.swapCursor(null, true, false);
            }

            showEmptyResult();
            listView.setVisibility(View.GONE);

            if (cursor != null) {
                cursor.close();
            }

            // visible set to true records the empty result, which showTabFlaggedKeyword uses to
            // redisplay the empty view without searching again.
            searchTab.visible = true;
            searchTab.loaded = false;
            searchTab.total = -1;

            hideLoading();

            return;
        }

        // The old adapter is released before it is replaced.
        if (null != searchTab.resultView) {
            searchTab.resultView.release();
            searchTab.resultView = null;
        }

        // A non-empty hint makes the adapter paged, through its fourth argument.
        final String wordSearch = searchTab.hint;

        // The adapter sends clicks to onClick and subscribe actions to onSubscribeMenu and
        // onSubscribeRemove, and marks ids already added through setSelectedIds.
        searchTab.resultView =
                new BookstoreListAdapter(context2,
                        getItemColumn(), cursor,
                        TextUtils.isEmpty(wordSearch) ? false : true);
        searchTab.resultView.setSearchMode(true);
        searchTab.resultView.setClickListener((View.OnClickListener) this);
        searchTab.resultView.setViewClickListener((SubscribeActionListener) this);
        searchTab.resultView.setSelectedIds(addedIds);
        searchTab.resultView.setUrl(searchEditText.getEditableText().toString().trim());
        // Article results use display type 9, and all other categories use 5.
        if (searchTab.getCategory() == DataCategory.Article) {
            searchTab.resultView.setDisplayType(9);
        } else {
            searchTab.resultView.setDisplayType(5);
        }

        if (searchTab.getCategory() == DataCategory.Book
                || searchTab.getCategory() == DataCategory.Magazine) {
            navLayout.setVisibility(View.VISIBLE);
        } else {
            navLayout.setVisibility(View.GONE);
        }

        // The request is done: loaded is cleared and total set to -1, so this id no longer matches
        // the tab.
        searchTab.loaded = false;
        searchTab.total = -1;
        hideLoading();

        if (tabIndex.equals(index)) {
            searchTab.visible = false;
            hintsLoaded = false;

            if (searchTab.enabled) {
                emptyTipHeader.setContentVisibility(View.VISIBLE);
            } else {
                emptyTipHeader.setContentVisibility(View.GONE);
            }

            // Adding a footer before setAdapter makes the ListView wrap the adapter so
            // addHistoryFooter can add footers later. Removing it at once leaves the list without
            // a footer until then.
            listView.addFooterView(associateContainer);
            listView.setAdapter(searchTab.resultView);
            listView.removeFooterView(associateContainer);
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the list rows and flips the tag cloud between night and normal modes. The cached
     * HTML has its MODE marker rewritten so later loads match, and the open page is switched
     * through tagcloud.switchMode.
     */
    public void refreshSkin() {
        if (listView != null && listView.getAdapter() != null) {
            listView.invalidateViews();
        }

        if (hotWordsWebView != null) {
            hotWordsWebView.clearHistory();
            hotWordsWebView.clearCache(true);
            // Example: in night mode a cached page containing MODE = "" is stored with MODE =
            // "night", and the reverse happens in normal mode.
            if (PRISActivitySetting.isNightMode(context2)) {
                if (bookTagCloudHtml != null) {
                    bookTagCloudHtml = bookTagCloudHtml.replace("MODE = \"\"", "MODE = \"night\"");
                }
                if (subscribeTagCloudHtml != null) {
                    subscribeTagCloudHtml = subscribeTagCloudHtml.replace("MODE = \"\"", "MODE = \"night\"");
                }
                if (articleTagCloudHtml != null) {
                    articleTagCloudHtml = articleTagCloudHtml.replace("MODE = \"\"", "MODE = \"night\"");
                }
                hotWordsWebView.loadUrl("javascript:tagcloud.switchMode(\"night\")");
            } else {
                if (bookTagCloudHtml != null) {
                    bookTagCloudHtml = bookTagCloudHtml.replace("MODE = \"night\"", "MODE = \"\"");
                }
                if (subscribeTagCloudHtml != null) {
                    subscribeTagCloudHtml = subscribeTagCloudHtml.replace("MODE = \"night\"", "MODE = \"\"");
                }
                if (articleTagCloudHtml != null) {
                    articleTagCloudHtml = articleTagCloudHtml.replace("MODE = \"night\"", "MODE = \"\"");
                }
                hotWordsWebView.loadUrl("javascript:tagcloud.switchMode(\"normal\")");
            }
        }
    }

    /**
     * Moves to another tab. It updates the category and channel label, saves the old tab's scroll
     * position, shows the new tab and logs analytics. The nav bar is hidden first, and
     * showTabFlaggedKeyword shows it again for book tabs.
     */
    void switchTab(int index) {
        navLayout.setVisibility(View.GONE);
        searchCategory = indexToCategory(index);
        if (channelTextView != null) {
            channelTextView.setText(getCategoryTitle(searchCategory));
        }

        // remember the scroll position of the tab being left
        if (listView != null && listView.getCount() > 0 && currentTab >= 0) {
            // leftCount keeps the first visible position and rightCount the pixel top of the first
            // child, which showTabFlaggedKeyword passes to setSelectionFromTop.
            SearchTab previous = tabInfos.get(currentTab);
            previous.leftCount = listView.getFirstVisiblePosition();
            View first = listView.getChildAt(0);
            if (first != null) {
                previous.rightCount = first.getTop();
            } else {
                previous.rightCount = 0;
            }
        }

        currentTab = index;
        SearchTab searchTab = tabInfos.get(currentTab);
        // Paging restarts at 0 on a tab switch.
        pageIndex = 0;
        // forceReload is used once and then cleared.
        showTabFlagged(searchTab, forceReload);
        forceReload = false;

        ActionTracker.logPageDuration(getNewStatisticName());
        ActionTracker.clearSession(getNewStatisticName());

        if (currentTab == 0) {
            EventTracker.trackSearchBookClick();
        } else if (currentTab == 1) {
            EventTracker.trackSearchMsClick();
        } else {
            EventTracker.trackSearchArticleClick();
        }
    }

    /**
     * Handles a tap on a result row. The row's ViewHolder tag holds the Subscribe, and the cell
     * type decides where it goes. A null Subscribe is ignored, and a plain TextView row loads more
     * results.
     */
    @Override
    public void onClick(View v) {
        ViewHolder h = (ViewHolder) v.getTag();
        Subscribe subs = (Subscribe) h.tag;
        if (null == subs) {
            return;
        }

        // Label rows are only tracked; they open nothing.
        if (subs.isLabel()) {
            EventTracker.trackSearchSmartItemClick();
        } else if (v instanceof BookItemCell) {
            EventTracker.trackSearchItemClick(getStatisticType(), h.index + 1);

            BookItemCell bookItemCell = (BookItemCell) v;

            if (subs.isSubscribed()) {
                EventTracker.trackPoint("", new String[] {});
            } else {
                EventTracker.trackPoint("", subs.getId(), subs.getTitle(), String.valueOf(getCheckedSortValue()),
                        String.valueOf(getCheckedChannelValue()), getCheckedBookStatusValue() + "" + getCheckedBookPriceValue() + "" + getCheckedBookNumberValue());
            }

            // Book cells whose source-type check is true open a common list from the alternate
            // link, and the rest open the subscription info page.
            if (bookItemCell.getSourceType()) {
                MallCommonListActivity.start(context2, subs.getTitle(), subs.getLink_Alernate(), 6);
            } else {
                SubscribeNavigator.openSubsInfoWithSourceAndIndex(context2, subs, "", sourceType);
            }

            if (subs.isSuggestion()) {
                ActionTracker.logEvent(4120, subs.getId(), "MainSearch", lastKeyword);
            }
        } else if (v instanceof BookTopicCell) {
            EventTracker.trackSearchItemClick(getStatisticType(), h.index + 1);
            MallCommonListActivity.start(context2, subs.getTitle(), subs.getLink_Alernate(), 6);
        } else if (v instanceof InfoCategoryCell) {
            // Info-category rows inflate an InfoCategoryView and add it on top of this view
            // instead of starting an activity.
            EventTracker.trackSearchItemClick(getStatisticType(), h.index + 1);

            View root =
                    ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(
                            ResourceUtils.getLayoutId(context2, "info_category"), null);
            ((InfoCategoryView) root)
                    .load(container, subs.getLink_Alernate(),
                            subs.getCustomizationType(), subs.getTitle(), false);

            addView(root);
        } else if (v instanceof InfoSubCell) {
            EventTracker.trackSearchItemClick(getStatisticType(), h.index + 1);
            SubsSourceActivity.openWithFrom(context2, subs, sourceType);

            if (subs.isSuggestion()) {
                ActionTracker.logEvent(4120, subs.getId(), "MainSearch", lastKeyword);
            }
        } else if (v instanceof SearchBookTopicItem) {
            if (TextUtils.isEmpty(subs.getLink_SubPreview())) {
                MallCommonListActivity.start(context2, subs.getTitle(), subs.getLink_Alernate(), true);
            } else {
                BrowserActivity.startForUrl(context2, subs.getLink_SubPreview(), 100, 40);
            }
            EventTracker.trackSearchResultTopicClick(subs.getTitle());
        } else if (v instanceof TextView) {
            // The load-more row asks initLoadingView for the next page or the history footer.
            initLoadingView();
        }
    }

    /**
     * Subscribe-menu action. Book entries may send service request 17 when sourceType is 2, then
     * try to open the book. Other entries may send request 15 when sourceType is 1, open the
     * subscription and finish a SearchActivity host. The superclass runs last either way.
     */
    @Override
    public void onSubscribeMenu(Subscribe subs) {
        if (subs.isBookStatus()) {
            if (sourceType == 2) {
                sendRequest(subs.getId(), 17);
            }
            EventTracker.trackPoint("", new String[] {});

            handleBookAction(subs);
        } else {
            if (sourceType == 1) {
                sendRequest(subs.getId(), 15);
            }

            BookShelfHelper.openSubscribe(context2, subs);
            if (context2 instanceof SearchActivity) {
                ((Activity) context2).finish();
            }
        }
        super.onSubscribeMenu(subs);
    }

    /**
     * Opens the book only when the returned status is 1 or 2, clearing back to the main grid
     * first. Other statuses do nothing here.
     */
    private void handleBookAction(Subscribe subs) {
        short status = subs.getBookStatusAndCheckBookFile();

        if (status == 1 || status == 2) {
            SubscribeNavigator.clearToMainGrid();
            BookShelfHelper.openBook(context2, subs);
        }
    }

    @Override
    public void onSubscribeRemove(Subscribe subs) {
        SubscribeNavigator.openSubsInfoWithFlagAndIndex(context2, subs, true, sourceType);
        super.onSubscribeRemove(subs);
    }

    /**
     * When a feed matching a tab's query template comes back, the cursors of tabs 0 and 1 are
     * requeried so their rows show current state. Only tab 0 also notifies its adapter.
     */
    @Override
    protected void onDataLoaded(FeedResponse response) {
        SearchTab searchTab = tabInfos.get(0);

        if (searchTab != null && CursorUtils.matchesFeed(response, searchTab.keyword)) {
            if (null != searchTab.resultView) {
                Cursor cursor = searchTab.resultView.getCursor();
                if (cursor != null) {
                    cursor.requery();
                    searchTab.resultView.notifyDataSetChanged();
                }
            }
        }

        searchTab = tabInfos.get(1);

        if (searchTab != null && CursorUtils.matchesFeed(response, searchTab.keyword)) {
            if (null != searchTab.resultView) {
                Cursor cursor = searchTab.resultView.getCursor();
                if (cursor != null) {
                    cursor.requery();
                }
            }
        }
    }

    /**
     * Binds the history words into the shared footer container and adds it below the results.
     */
    private void addHistoryFooter(List<String> result) {
        bindLabels(associateContainer, result);
        listView.setFooterDividersEnabled(true);
        listView.addFooterView(associateContainer);
    }

    /**
     * Shows history labels above the results in anchor, or hides anchor when force is set or the
     * list is null or empty. Example: force false with two words inflates one fresh group holding
     * two labels; force true with the same words hides the anchor.
     */
    private void fillLabelGroup(ViewGroup anchor, List<String> result, boolean force) {
        if (force || null == result || result.size() == 0) {
            anchor.setVisibility(View.GONE);
            return;
        }

        anchor.setVisibility(View.VISIBLE);
        anchor.removeAllViews();

        View groupView =
                LayoutInflater.from(context2)
                        .inflate(R.layout.search_asscate_container, null);
        bindLabels(groupView, result);
        anchor.addView(groupView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        anchor.setVisibility(View.VISIBLE);
    }

    /**
     * Handles a tap on a suggestion. Book words open a category list or a book, or search tab 0.
     * Magazine words search tab 2. History words rerun the current tab. Other words open a
     * subscription or search tab 1. Out-of-range positions are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        int position = index;
        if (position < 0 || position >= hintAdapter.getCount()) {
            return;
        }

        // Searches started from a suggestion go out with pageIndex 1.
        pageIndex = 1;

        SearchWord word = hintAdapter.getWord(position);
        String keyword = word.getSearchWord();

        if (word.isBookSearchWord()) {
            if (word.isExactCategorySearchWord()) {
                MallCommonListActivity.start(this.context2, keyword, word.getSearchHref(), 6);
            } else if (word.isExactSearchWord()) {
                Subscribe subscribe = new Subscribe(word.getSearchId(), null, 8);
                SubscribeNavigator.openSubsInfo(this.context2, subscribe);
            } else {
                hintAdapter.setSkipNextFilter(true);
                searchEditText.setText(keyword);
                searchEditText.setSelection(keyword == null ? 0 : keyword.length());
                // forceReload reaches showTabFlagged either directly or through switchTab.
                forceReload = true;
                if (currentTab == 0) {
                    showTabFlagged(tabInfos.get(currentTab), true);
                } else {
                    switchTab(0);
                }
            }
        } else if (word.isMagazineSearchWord()) {
            // Magazine words do not change the box text; they rerun tab 2 with whatever text is
            // already there.
            forceReload = true;
            if (currentTab == 2) {
                showTabFlagged(tabInfos.get(2), true);
            } else {
                switchTab(2);
            }
        } else if (word.isHistory()) {
            // A history word reruns the current tab with the text already in the box.
            showTab(tabInfos.get(currentTab));
        } else if (!word.isExactCategorySearchWord()) {
            // Exact-category words that are not book or magazine words fall through and do
            // nothing.
            if (word.isExactSearchWord()) {
                Subscribe subscribe = new Subscribe(word.getSearchId(), null);
                SubscribeNavigator.openSubsInfo(this.context2, subscribe);
            } else {
                hintAdapter.setSkipNextFilter(true);
                searchEditText.setText(keyword);
                searchEditText.setSelection(keyword == null ? 0 : keyword.length());
                if (currentTab == 1) {
                    showTab(tabInfos.get(currentTab));
                } else {
                    switchTab(1);
                }
            }
        }
    }

    /**
     * Hides the suggestion overlay and restores the page given by currentPage. It returns true
     * only when the overlay was showing.
     */
    public boolean dismissAssociate() {
        if (isAssociateVisible()) {
            associateView.setVisibility(View.GONE);
            viewAnimator.setVisibility(View.VISIBLE);
            viewAnimator.setDisplayedChild(currentPage);
            return true;
        }

        return false;
    }

    /**
     * Hides the keyboard when the list or tag cloud is dragged. It returns false so scrolling
     * still happens.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                toggleSoftInput(false);
                break;
        }

        return false;
    }

    /**
     * Shows or hides the keyboard for the search box, and does nothing before initSearchInput has
     * set the box.
     */
    void toggleSoftInput(boolean show) {
        if (null == searchEditText) {
            return;
        }

        InputMethodManager manager =
                (InputMethodManager) context2.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (null != manager) {
            if (show) {
                manager.showSoftInput(searchEditText, 0);
            } else {
                manager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            }
        }
    }

    public void setFinishPageListener(SearchCancelListener listener) {
        finishListener = listener;
    }

    SearchCancelListener finishListener;

    /**
     * Shows the empty view in place of results and the tag cloud. Baoyue fills the title with the
     * typed text. A book search with an active filter shows the filter note and hides the feed
     * link. Other cases hide the nav bar for books, and show the feed link.
     */
    final void showEmptyResult() {
        viewAnimator.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        associateView.setVisibility(View.GONE);
        hotWordsWebView.setVisibility(View.GONE);

        if (searchCategory == DataCategory.Baoyue) {
            emptyTitleView.setText(getContext().getString(R.string.baoyue_search_empty_title,
                    searchEditText.getText().toString()));
        } else if (searchCategory == DataCategory.Book) {
            if (hasActiveBookFilter()) {
                findViewById(R.id.to_feed).setVisibility(View.GONE);
                findViewById(R.id.search_empty_title_filter).setVisibility(View.VISIBLE);
            } else {
                navLayout.setVisibility(View.GONE);
                findViewById(R.id.to_feed).setVisibility(View.VISIBLE);
                findViewById(R.id.search_empty_title_filter).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.to_feed).setVisibility(View.VISIBLE);
            findViewById(R.id.search_empty_title_filter).setVisibility(View.GONE);
        }
        emptyView.findViewById(R.id.search_empty_sub_title).setVisibility(View.GONE);
    }

    /**
     * Queues a service request carrying the id as data and the type as code.
     */
    private void sendRequest(String id, int type) {
        ResultHolder ret = new ResultHolder();
        ret.data = id;
        ret.code = type;
        PrisTaskManager.getInstance().queueServiceRequest(ret);
    }

    /**
     * Shows the tag cloud for a category from cache, or blanks the web view, shows the spinner and
     * queues a load whose id is kept for onHtmlLoaded. Categories other than these three do
     * nothing.
     */
    void loadHotWordsHtml(DataCategory category) {
        if (null != hotWordsWebView) {
            switch (category) {
                case Book:
                    if (null != bookTagCloudHtml) {
                        hotWordsWebView.loadDataWithBaseURL(null, bookTagCloudHtml, "text/html",
                                "utf-8", null);
                        hideLoading();
                        return;
                    } else {
                        showLoading();
                        // Loading null data blanks the page while the request is pending.
                        hotWordsWebView.loadDataWithBaseURL(null, null, null, null, null);
                        bookRequestId = PrisTaskManager.getInstance().queueCategoryPairTask("/tml/tagcloud/searchTagcloud_new.html",
                                getHotUrl(), searchCategory, false);
                    }
                    break;

                case Subscribe:
                    if (null != subscribeTagCloudHtml) {
                        hotWordsWebView.loadDataWithBaseURL(null, subscribeTagCloudHtml,
                                "text/html", "utf-8", null);
                        hideLoading();
                        return;
                    } else {
                        showLoading();
                        hotWordsWebView.loadDataWithBaseURL(null, null, null, null, null);
                        subscribeRequestId = PrisTaskManager.getInstance().queueCategoryPairTask(
                                "/tml/tagcloud/searchTagcloud_new.html", getHotUrl(), searchCategory, false);
                    }
                    break;

                case Article:
                    if (null != articleTagCloudHtml) {
                        hotWordsWebView.loadDataWithBaseURL(null, articleTagCloudHtml,
                                "text/html", "utf-8", null);
                        hideLoading();
                        return;
                    } else {
                        showLoading();
                        hotWordsWebView.loadDataWithBaseURL(null, null, null, null, null);
                        articleRequestId = PrisTaskManager.getInstance().queueCategoryPairTask("/tml/tagcloud/searchTagcloud_new.html",
                                getHotUrl(), searchCategory, false);
                    }
                    break;

            }
        }
    }

    /**
     * Label click from bindLabels. Views whose tag is a String run a search for that word on the
     * current tab, and other tags are ignored.
     */
    @Override
    public void onView(View v) {
        if (v.getTag() instanceof String) {
            String word = (String) v.getTag();
            hintAdapter.setSkipNextFilter(true);
            searchEditText.setText(word);
            searchEditText.setSelection(word.length());
            searchTabByKeyword(tabInfos.get(currentTab), word);
            ActionTracker.logEvent(4111, "MainSearch", word);
        }
    }

    /**
     * Configures the PrisLabelsView in a group; the same list serves as both label texts and
     * values. A group without a label view is left unchanged.
     */
    private void bindLabels(View groupView, List<String> value) {
        PrisLabelsView labelsView = (PrisLabelsView) groupView.findViewById(R.id.labelview);
        if (labelsView != null) {
            labelsView.setLabels(value, value);
            labelsView.setLabelClickListener(this);
            labelsView.setLabelViewResId(R.layout.discover_lable_view_layout);
            labelsView.setFixHeight(getResources().getDimensionPixelSize(R.dimen.discover_mall_single_book_model_item_label_height_size));
            labelsView.setLableItemTextSize(getResources().getDimensionPixelSize(R.dimen.disover_mall_item_label_text_size));
            labelsView.setChildBg(R.drawable.discover_label_bg_selector);
            labelsView.setChildPaddings(getResources().getDimensionPixelSize(R.dimen.search_asscate_padding), 0, getResources().getDimensionPixelSize(R.dimen.search_asscate_padding), 0);
        }
    }

    /**
     * Forces a tag-cloud reload for the current category. Ids go to the *HotRequestId fields,
     * which onHtmlLoaded also accepts, and the URL is computed once per category and reused.
     */
    final void getHotsRefresh() {
        switch (searchCategory) {
            case Book:
                if (TextUtils.isEmpty(bookHotUrl)) {
                    bookHotUrl = getHotUrl();
                }
                bookHotRequestId = PrisTaskManager.getInstance().queueCategoryPairTask("/tml/tagcloud/searchTagcloud_new.html",
                        bookHotUrl,
                        searchCategory, true);
                break;

            case Subscribe:
                if (TextUtils.isEmpty(subscribeHotUrl)) {
                    subscribeHotUrl = getHotUrl();
                }
                subscribeHotRequestId = PrisTaskManager.getInstance().queueCategoryPairTask("/tml/tagcloud/searchTagcloud_new.html",
                        subscribeHotUrl,
                        searchCategory, true);
                break;

            case Article:
                if (TextUtils.isEmpty(articleHotUrl)) {
                    articleHotUrl = getHotUrl();
                }
                articleHotRequestId = PrisTaskManager.getInstance().queueCategoryPairTask("/tml/tagcloud/searchTagcloud_new.html",
                        articleHotUrl,
                        searchCategory, true);
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Only Baoyue screens focus the box on first window focus, through focusRunnable.
        if (hasWindowFocus && firstFocus && searchCategory == DataCategory.Baoyue) {
            firstFocus = false;
            handler.post(focusRunnable);
        }
    }

    public void setSubCategory(SubCenterCategory subCategory) {
        this.subCategory = subCategory;
    }

    /**
     * Hides the keyboard and drops the finish listener when the view leaves its window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        toggleSoftInput(false);

        finishListener = null;
    }

    /**
     * Registers dataListener and queues the first tag-cloud load for the category. Non-Baoyue
     * screens also request the default suggestions and show the spinner.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        PrisTaskManager.getInstance().addListener(dataListener);

        switch (searchCategory) {
            case Subscribe:
                subscribeRequestId = PrisTaskManager.getInstance().queueCategoryPairTask("/tml/tagcloud/searchTagcloud_new.html",
                        getHotUrl(), searchCategory, false);
                break;

            case Book:
                bookRequestId = PrisTaskManager.getInstance().queueCategoryPairTask("/tml/tagcloud/searchTagcloud_new.html",
                        getHotUrl(), searchCategory, false);
                break;

            case Article:
                articleRequestId = PrisTaskManager.getInstance().queueCategoryPairTask("/tml/tagcloud/searchTagcloud_new.html",
                        getHotUrl(), searchCategory, false);
                break;
        }

        if (searchCategory != DataCategory.Baoyue) {
            pendingRequestId = PrisTaskManager.getInstance().requestDefaultSearchHints();
            showLoading();
        }
    }

    SubCenterCategory subCategory;
    private int sourceType;
    private View filterLoadingView;

    /**
     * Adds "&center=1" when the screen was not opened from home and has no category. Example:
     * "/searchnews2.atom?query={searchTerms}" becomes
     * "/searchnews2.atom?query={searchTerms}&center=1".
     */
    private String appendCenterParam(String urlPath) {
        String keyword = urlPath;
        if (!fromHome && searchCategory == null) {
            keyword = keyword + "&center=1";
        }
        return keyword;
    }

    /**
     * Subscribe and Article have their own titles, and every other category gets the book title.
     */
    private String getCategoryTitle(DataCategory category) {
        int titleId = R.string.home_page_search_nav_book;
        switch (category) {
            case Subscribe:
                titleId = R.string.home_page_search_nav_info;
                break;
            case Article:
                titleId = R.string.home_page_search_nav_article;
                break;
        }

        return getResources().getString(titleId);
    }

    /**
     * Closes open filter panels, records a tracking point and opens the panel for the tab: 0 sort,
     * 1 channel, 2 other.
     */
    final void onFilterTabSelected(int index) {
        hideAllFilters();

        switch (index) {
            case 0:
                EventTracker.trackPoint("", new String[] {});
                showSortFilter();
                break;

            case 1:
                EventTracker.trackPoint("", new String[] {});
                showChannelFilter();
                break;

            case 2:
                EventTracker.trackPoint("", new String[] {});
                showStatusFilter();
                break;

        }
    }

    /**
     * Toggles the sort panel. A second call while it is open hides it.
     */
    private void showSortFilter() {
        if (null != sortFilterView && sortFilterView.getVisibility() != View.VISIBLE) {
            View root = sortFilterView;
            RadioGroup radioGroup = (RadioGroup) root.findViewById(R.id.radio_group_filter_sort);
            // A new choice stores the id, marks the sort button active for a non-default order,
            // reruns the book search with filters and closes the panel.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    statisticsSort(checkedId);
                    sortId = checkedId;
                    navLayout.findViewById(R.id.nav_sort_button).setActivated(sortId != R.id.filter_sort);
                    searchBookWithFilters();
                    hideAllFilters();
                }

            });

            if (sortId > 0) {
                radioGroup.check(sortId);
            }

            // Tapping the panel outside its buttons closes it.
            root.setVisibility(View.VISIBLE);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAllFilters();
                }
            });
        } else {
            hideSortFilter();
        }
    }

    /**
     * Hides the sort panel and clears the nav bar selection.
     */
    final void hideSortFilter() {
        if (null != sortFilterView) {
            sortFilterView.setVisibility(View.GONE);
        }

        if (null != navLayout) {
            navLayout.selectIndex(-1);
        }
    }

    /**
     * Same toggle pattern as the sort panel, for channel: choose, mark the button active, search
     * and close.
     */
    private void showChannelFilter() {
        if (null != channelFilterView && channelFilterView.getVisibility() != View.VISIBLE) {
            View root = channelFilterView;
            RadioGroup radioGroup =
                    (RadioGroup) root.findViewById(R.id.radio_group_filter_channel);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    statisticsChannel(checkedId);
                    channelId = checkedId;
                    navLayout.findViewById(R.id.nav_channel_button).setActivated(channelId != R.id.channel_all);
                    searchBookWithFilters();
                    hideAllFilters();
                }
            });

            if (channelId > 0) {
                radioGroup.check(channelId);
            }

            root.setVisibility(View.VISIBLE);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAllFilters();
                }
            });
        } else {
            hideChannelFilter();
        }
    }

    final void hideChannelFilter() {
        if (null != channelFilterView) {
            channelFilterView.setVisibility(View.GONE);
        }

        if (null != navLayout) {
            navLayout.selectIndex(-1);
        }
    }

    /**
     * Toggles the panel with status, price and word-count groups. Unlike sort and channel, a
     * choice here searches at once but leaves the panel open.
     */
    private void showStatusFilter() {
        if (null != otherFilterView && otherFilterView.getVisibility() != View.VISIBLE) {
            EventTracker.trackSearchFilterClick();
            View root = otherFilterView;
            RadioGroup group1 = ((RadioGroup) root.findViewById(R.id.radio_group_status));
            group1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    statusId = checkedId;
                    updateFilterLabel();
                    searchBookWithFilters();
                }

            });
            if (statusId > 0) {
                group1.check(statusId);
            }

            RadioGroup group2 = ((RadioGroup) root.findViewById(R.id.radio_group_price));
            group2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    priceId = checkedId;
                    updateFilterLabel();
                    searchBookWithFilters();
                }

            });
            if (priceId > 0) {
                group2.check(priceId);
            }

            RadioGroup group3 = ((RadioGroup) root.findViewById(R.id.radio_group_number));
            group3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    numberId = checkedId;
                    updateFilterLabel();
                    searchBookWithFilters();
                }

            });
            if (numberId > 0) {
                group3.check(numberId);
            }

            root.setVisibility(View.VISIBLE);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAllFilters();
                }
            });
        } else {
            hideStatusFilter();
        }
    }

    final void hideStatusFilter() {
        if (null != otherFilterView) {
            otherFilterView.setVisibility(View.GONE);
        }

        if (null != navLayout) {
            navLayout.selectIndex(-1);
        }
    }

    /**
     * Hides all three filter panels and resets the nav selection.
     */
    final void hideAllFilters() {
        hideSortFilter();
        hideChannelFilter();
        hideStatusFilter();
    }

    /**
     * The filter button reads as filtered when any of status, price or word count is off its
     * default. Nav item 2 is marked active when any of their values is non-zero.
     */
    final void updateFilterLabel() {
        TextView filterView = (TextView) navLayout.findViewById(R.id.nav_filter_button);
        if (statusId == R.id.status_all && priceId == R.id.price_all && numberId == R.id.number_all) {
            filterView.setText(getResources().getString(R.string.home_page_search_filter));
        } else {
            filterView.setText(getResources().getString(R.string.home_page_search_filtered));
        }
        navLayout.setItemActivated(2, getCheckedBookStatusValue() != 0 || getCheckedBookPriceValue() != 0 || getCheckedBookNumberValue() != 0);
    }

    /**
     * Closes the filter panels and shows the channel popup under the channel label, unless it is
     * already showing. The popup is rebuilt on each show and nulled on dismiss.
     */
    final void showChannelPopup() {
        hideAllFilters();

        if (null == channelPopup || !channelPopup.isShowing()) {
            final View contentView =
                    ((LayoutInflater) context2
                            .getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(
                            R.layout.search_select_channel_popup_window_layout, null);
            channelPopup = new PopupWindow(context2);
            channelPopup.setContentView(contentView);
            channelPopup.setAnimationStyle(android.R.style.Animation);
            channelPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            channelPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable is set so that setOutsideTouchable lets a touch outside
            // dismiss the popup.
            channelPopup.setBackgroundDrawable(new BitmapDrawable());
            channelPopup.setOutsideTouchable(true);
            channelPopup.setFocusable(true);
            channelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    channelPopup = null;
                }
            });

            contentView.findViewById(R.id.channel_book).setOnClickListener(clickListener);
            contentView.findViewById(R.id.channel_info).setOnClickListener(clickListener);
            contentView.findViewById(R.id.channel_article).setOnClickListener(clickListener);

            channelPopup.showAsDropDown(channelTextView);
        }
    }

    SimpleRadioGroup navLayout;

    /**
     * Reruns the current tab's query with every filter value in the template. replace binds to the
     * second literal, so {searchTerms} in the first part is kept for the task. Example: sort hot,
     * channel girl, status finished, price free and word count 30 give
     * "&v2=1&wordCount=2&bookStatus=2&pay=2&channel=2&sort=2".
     */
    final void searchBookWithFilters() {
        int sort = getCheckedSortValue();
        int channel = getCheckedChannelValue();
        int status = getCheckedBookStatusValue();
        int price = getCheckedBookPriceValue();
        int number = getCheckedBookNumberValue();

        SearchTab searchTab = tabInfos.get(currentTab);

        searchTab.keyword =
                appendCenterParam("/searchbook2.atom?query={searchTerms}"
                        + "&v2=1&wordCount={wordCount}&bookStatus={bookStatus}&pay={pay}&channel={channel}&sort={sort}"
                        .replace("{wordCount}", String.valueOf(number)).replace("{bookStatus}",
                                String.valueOf(status)).replace("{pay}", String.valueOf(price)).replace("{channel}", String.valueOf(channel)).replace(
                                        "{sort}", String.valueOf(sort)));

        // withParameters true stops searchTabFull from resetting the template and filters just
        // built.
        searchTabFull(searchTab, searchTab.query, false, null, true);
    }

    /**
     * Maps the checked sort id to buy 1, hot 2, add 3 or new 4; the default or any other id gives
     * 0.
     */
    final int getCheckedSortValue() {
        int order = 0;
        switch (sortId) {
            case R.id.filter_sort_buy:
                order = 1;
                break;
            case R.id.filter_sort_hot:
                order = 2;
                break;
            case R.id.filter_sort_add:
                order = 3;
                break;
            case R.id.filter_sort_new:
                order = 4;
                break;
        }
        return order;
    }

    /**
     * Maps the checked channel id to boy 1, girl 2 or publish 3; all other ids give 0.
     */
    final int getCheckedChannelValue() {
        int channel = 0;
        switch (channelId) {
            case R.id.channel_boy:
                channel = 1;
                break;
            case R.id.channel_girl:
                channel = 2;
                break;
            case R.id.channel_publish:
                channel = 3;
                break;
        }
        return channel;
    }

    /**
     * Serialised 1, finished 2; all other ids give 0.
     */
    private int getCheckedBookStatusValue() {
        int status = 0;
        switch (statusId) {
            case R.id.status_serialize:
                status = 1;
                break;
            case R.id.status_finish:
                status = 2;
                break;
        }
        return status;
    }

    /**
     * Pay 1, free 2, monthly 3; all other ids give 0.
     */
    private int getCheckedBookPriceValue() {
        int price = 0;
        switch (priceId) {
            case R.id.price_pay:
                price = 1;
                break;
            case R.id.price_free:
                price = 2;
                break;
            case R.id.price_monthly:
                price = 3;
                break;
        }
        return price;
    }

    /**
     * number_0 1, number_30 2, number_50 3, number_100 4; all other ids give 0.
     */
    private int getCheckedBookNumberValue() {
        int number = 0;
        switch (numberId) {
            case R.id.number_0:
                number = 1;
                break;
            case R.id.number_30:
                number = 2;
                break;
            case R.id.number_50:
                number = 3;
                break;
            case R.id.number_100:
                number = 4;
                break;
        }
        return number;
    }

    final String getCheckedBookNumberStatisticLabel() {
        String label = "";
        switch (numberId) {
            case R.id.number_all:
                label = "";
                break;
            case R.id.number_0:
                label = "";
                break;
            case R.id.number_30:
                label = "";
                break;
            case R.id.number_50:
                label = "";
                break;
            case R.id.number_100:
                label = "";
                break;
        }
        return label;
    }

    /**
     * Records one tracking point for the chosen sort option; an id not listed records nothing.
     */
    final void statisticsSort(int checkId) {
        switch (checkId) {
            case R.id.filter_sort:
                EventTracker.trackPoint("", new String[] {});
                break;
            case R.id.filter_sort_buy:
                EventTracker.trackPoint("", new String[] {});
                break;
            case R.id.filter_sort_hot:
                EventTracker.trackPoint("", new String[] {});
                break;
            case R.id.filter_sort_add:
                EventTracker.trackPoint("", new String[] {});
                break;
            case R.id.filter_sort_new:
                EventTracker.trackPoint("", new String[] {});
                break;
        }
    }

    /**
     * Records one tracking point for the chosen channel option; an id not listed records nothing.
     */
    final void statisticsChannel(int checkId) {
        switch (checkId) {
            case R.id.channel_all:
                EventTracker.trackPoint("", new String[] {});
                break;
            case R.id.channel_boy:
                EventTracker.trackPoint("", new String[] {});
                break;
            case R.id.channel_girl:
                EventTracker.trackPoint("", new String[] {});
                break;
            case R.id.channel_publish:
                EventTracker.trackPoint("", new String[] {});
                break;
        }
    }

    /**
     * True when any filter maps to a non-zero value. showLoading, setSearchMode and
     * showEmptyResult use it to choose the filtered-search layout.
     */
    private boolean hasActiveBookFilter() {
        return getCheckedSortValue() != 0 || getCheckedChannelValue() != 0 || getCheckedBookStatusValue() != 0
                || getCheckedBookPriceValue() != 0 || getCheckedBookNumberValue() != 0;
    }

    final String getStatisticType() {
        String type = "";
        switch (searchCategory) {
            case Subscribe:
                type = "";
                break;
            case Book:
                type = "";
                break;
            case Article:
                type = "";
                break;
        }
        return type;
    }
}
