/*
 * Backs a search box's suggestion dropdown with SearchWord rows from local history and from
 * requests queued through PrisTaskManager. SuggestFilter records typed text as currentQuery and
 * either runs a FilterTask over history or arms a 500 ms MSG_FILTER_DELAYED message whose
 * requestSearch queues a remote request and remembers its serial. History results return as
 * MSG_ADD_WORDS, remote ones through SearchCallback as MSG_ADD_CURRENT_WORDS; the main-looper
 * handler passes them to addWords and addWordsIfCurrent. searchMode decides which batches replace
 * the list and which extend it, and release must be called when done.
 */
package com.netease.pris.mall.view.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.framework.task.TaskManager;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.SearchWord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SearchSuggestAdapter extends BaseAdapter implements Filterable {

    Context context;
    AdapterListener listener;

    /**
     * Makes SuggestFilter ignore exactly one text change, after which it resets the flag.
     */
    boolean skipNextFilter = false;

    /**
     * Passed to queueCategoryKey for every category except Baoyue and Article.
     */
    private boolean includeRemote;

    public void setIncludeRemote(boolean includeRemote) {
        this.includeRemote = includeRemote;
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    /**
     * In SuggestFilter, NONE and NORMAL run the history query on every change while DELAYED
     * debounces a remote request instead; NORMAL also follows each non-empty history result with a
     * delayed remote request.
     */
    static final int FILTER_NONE = 1;
    static final int FILTER_IMMEDIATELY = 2;
    static final int FILTER_DELAYED = 3;
    static final int FILTER_NORMAL = 4;
    int searchMode = FILTER_DELAYED;
    private String baseKeyword = null;

    /**
     * Field initializers run before this body, so searchCallback already exists when it is
     * registered with PrisTaskManager; it stays registered until release.
     */
    public SearchSuggestAdapter(Context mContext, String baseKeyword) {
        super();
        this.context = mContext;
        this.baseKeyword = baseKeyword;
        Collections.sort(searchWords);
        PrisTaskManager.getInstance().addListener(searchCallback);
    }

    public void setCategory(DataCategory category) {
        this.category = category;
    }

    private DataCategory category;

    public void setSubCenterCategory(SubCenterCategory category) {
        this.subCenterCategory = category;
    }

    private SubCenterCategory subCenterCategory;

    public void setSkipNextFilter(boolean skipNextFilter) {
        this.skipNextFilter = skipNextFilter;
    }

    /**
     * Unregisters the remote callback, drops pending messages and empties the lists. FilterTask
     * and SearchCallback test handler for null, so results arriving afterwards are dropped.
     */
    public void release() {
        PrisTaskManager.getInstance().removeListener(searchCallback);
        searchCallback = null;
        handler.removeMessages(MSG_FILTER_DELAYED);
        handler.removeMessages(MSG_ADD_WORDS);
        handler.removeMessages(MSG_ADD_CURRENT_WORDS);
        handler.removeCallbacksAndMessages(null);
        handler = null;
        context = null;
        filter = null;
        searchWords.clear();
        requestQueries.clear();
        baseKeyword = null;
        currentQuery = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return searchWords.size();
    }

    public SearchWord getWord(int position) {
        // Out-of-range positions return null, which getView and getItemViewType treat as a plain
        // row left without content.
        if (position >= 0 && position < searchWords.size()) {
            return searchWords.get(position);
        } else {
            return null;
        }
    }

    @Override
    public Object getItem(int position) {
        return getWord(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        int type = getItemViewType(position);
        ViewHolder holder;
        // Reuse relies on getViewTypeCount being 2, so a recycled view comes from a row of the
        // same type and its tag holds the matching ViewHolder.
        if (convertView == null) {
            holder = new ViewHolder(this);
            switch (type) {
                case 1:
                    view = LayoutInflater.from(context).inflate(
                            R.layout.simple_dropdown_item_cover, parent, false);
                    holder.icon = (ImageView) view.findViewById(R.id.search_pic);
                    holder.description = (TextView) view.findViewById(R.id.search_desc);
                    holder.author = (TextView) view.findViewById(R.id.search_author);
                    break;
                default:
                    view = LayoutInflater.from(context).inflate(R.layout.simple_dropdown_item,
                            parent, false);
                    holder.icon = (ImageView) view.findViewById(R.id.search_label_l);
                    holder.rightIcon = (ImageView) view.findViewById(R.id.search_label_r);
                    break;
            }
            holder.text = (TextView) view.findViewById(R.id.search_text);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        SearchWord word = getWord(position);
        if (word != null) {
            switch (type) {
                case 1:
                    final ImageView iconView = holder.icon;
                    // Reset to the placeholder first so a recycled row does not keep the previous
                    // row's cover while this one loads.
                    iconView.setImageDrawable(SkinManager.getInstance(context).getSkinDrawable(
                            R.drawable.bookshelf_layer_null));
                    // Each bind gets its own builder, shared with its CoverLoadCallback, which
                    // compares finished task tags against it.
                    StringBuilder builder = new StringBuilder();
                    ImageLoader
                            .getInstance()
                            .loadImageWithTag(
                                    builder,
                                    2,
                                    word.getSearchCover(),
                                    new CoverLoadCallback(this, builder, iconView),
                                    -1,
                                    -1,
                                    1,
                                    TaskManager.nextSerial());
                    holder.description.setText(word.getSearchDesc());
                    holder.author.setText(word.getSearchAuthor());
                    break;
                default:
                    // Suggestion words get a search icon plus a visible go arrow; other rows get a
                    // book or information icon and hide the arrow.
                    if (word.isSearchWord()) {
                        holder.icon.setImageDrawable(SkinManager.getInstance(context)
                                .getSkinDrawable(R.drawable.search_lenovo_ic_search));
                        holder.rightIcon.setImageDrawable(SkinManager.getInstance(context)
                                .getSkinDrawable(R.drawable.search_lenovo_ic_go));
                        holder.rightIcon.setVisibility(View.VISIBLE);
                    } else {
                        if (word.isBookSearchWord()) {
                            holder.icon.setImageDrawable(SkinManager.getInstance(context)
                                    .getSkinDrawable(R.drawable.search_lenovo_ic_book));
                        } else {
                            holder.icon.setImageDrawable(SkinManager.getInstance(context)
                                    .getSkinDrawable(R.drawable.search_lenovo_ic_information));
                        }
                        holder.rightIcon.setVisibility(View.GONE);
                    }
                    // Tapping the arrow reports this row's word through listener.onWordClicked.
                    holder.rightIcon.setOnClickListener(new ItemClickListener(this, word));
                    break;
            }
            holder.text.setText(word.getSearchWord());
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Rows whose word is an exact cover match use the cover layout (type 1); all others, including
     * out-of-range positions, use type 0.
     */
    @Override
    public int getItemViewType(int position) {
        SearchWord word = getWord(position);
        if (word == null) {
            return 0;
        } else if (word.isExactSearchCover()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Empties the list without calling listener.onWordsCleared, unlike requestSearch and addWords.
     */
    public void clearWords() {
        if (searchWords != null) {
            searchWords.clear();
            notifyDataSetChanged();
        }
    }

    // -------------------------------------------
    // ///////////////////过滤器
    // -------------------------------------------

    private SuggestFilter filter;

    @Override
    public Filter getFilter() {
        // Created lazily and then reused, so the FilterTask it tracks can be cancelled by the next
        // query.
        if (filter == null) {
            filter = new SuggestFilter(this);
        }
        return filter;
    }

    // -------------------------------------------
    // ///////////////////请求搜索建议
    // -------------------------------------------

    final void requestSearch() {
        // Called by the handler when MSG_FILTER_DELAYED fires; currentQuery at that moment is what
        // gets requested.
        synchronized (lock) {
            if (searchMode != FILTER_NORMAL) {
                // IMMEDIATELY and DELAYED clear old rows before the remote request; NONE and
                // NORMAL keep the current rows here.
                if (searchMode == FILTER_IMMEDIATELY || searchMode == FILTER_DELAYED) {
                    if (searchWords != null) {
                        searchWords.clear();
                        notifyDataSetChanged();
                        listener.onWordsCleared();
                    }
                }
            }
            // Article queues nothing. Baoyue needs subCenterCategory set first, since its hint URL
            // is read here; other categories use queueCategoryKey.
            if (category != DataCategory.Article) {
                int serial = category == DataCategory.Baoyue ? PrisTaskManager.getInstance()
                        .queueCategoryPair(subCenterCategory.getHintUrl(), category, currentQuery,
                                false) : PrisTaskManager.getInstance().queueCategoryKey(category,
                        currentQuery, includeRemote);
                // Recording serial to query lets SearchCallback drop answers for text that has
                // since changed.
                if (requestQueries != null) {
                    requestQueries.put(serial, currentQuery);
                }
            }
        }
    }

    /**
     * Written by SuggestFilter.performFiltering on Filter's worker thread and read on the main
     * thread.
     */
    String currentQuery = null;

    Map<Integer, String> requestQueries = new HashMap<Integer, String>();

    private List<SearchWord> searchWords = new ArrayList<SearchWord>();
    private final Object lock = new Object();

    /**
     * 添加新的搜索建议
     * 
     * @param words
     */
    void addWords(List<SearchWord> words) {
        // Applies a local history batch: NONE, DELAYED and NORMAL replace the list, IMMEDIATELY
        // appends. Only words not already present are added, e.g. list [a,b] with batch [b,c]
        // becomes [a,b,c] in IMMEDIATELY and [b,c] otherwise; duplicates inside the batch itself
        // are kept.
        if (words != null) {
            synchronized (lock) {
                if (searchWords != null) {
                    if (searchMode == FILTER_NONE || searchMode == FILTER_DELAYED
                            || searchMode == FILTER_NORMAL) {
                        searchWords.clear();
                        notifyDataSetChanged();
                        listener.onWordsCleared();
                    }
                    // An empty batch still clears in the replacing modes, firing onWordsCleared
                    // but not onWordsChanged.
                    if (words.size() > 0) {
                        List<SearchWord> appendWords = new ArrayList<SearchWord>();
                        for (SearchWord word : words) {
                            if (!searchWords.contains(word)) {
                                appendWords.add(word);
                            }
                        }

                        searchWords.addAll(appendWords);
                        notifyDataSetChanged();
                        if (searchWords.size() > 0) {
                            listener.onWordsChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies a remote batch from SearchCallback, which sends only non-empty lists, so get(0) has
     * an element. Here IMMEDIATELY and DELAYED replace the list, the reverse split from addWords,
     * so in DELAYED a remote batch replaces the history rows while in NONE and NORMAL it is
     * appended after them.
     */
    void addWordsIfCurrent(LinkedList<SearchWord> words) {
        if (words != null) {
            SearchWord key = words.get(0);
            synchronized (lock) {
                if (key != null && key.equals(currentQuery) && searchWords != null) {
                    if (searchMode == FILTER_IMMEDIATELY || searchMode == FILTER_DELAYED) {
                        searchWords.clear();
                        notifyDataSetChanged();
                    }
                    List<SearchWord> appendWords = new ArrayList<SearchWord>();
                    for (SearchWord word : words) {
                        // As in addWords, only words not already listed are appended.
                        if (!searchWords.contains(word)) {
                            appendWords.add(word);
                        }
                    }

                    searchWords.addAll(appendWords);
                    notifyDataSetChanged();
                    if (searchWords.size() > 0) {
                        listener.onWordsChanged();
                    }
                }
            }
        }
    }

    /**
     * Message what codes shared by SuggestFilter, FilterTask, SearchCallback and MessageHandler.
     */
    static final int MSG_FILTER_DELAYED = 0x1000;
    static final int MSG_ADD_WORDS = 0x1001;
    static final int MSG_ADD_CURRENT_WORDS = 0x1002;

    /**
     * Bound to the main looper so list changes and listener calls happen on the UI thread,
     * whichever thread sends the message.
     */
    Handler handler = new MessageHandler(this, Looper.getMainLooper());
    /**
     * Registered with PrisTaskManager in the constructor and removed in release.
     */
    ResultHandler searchCallback = new SearchCallback(this);
}
