/*
 * Shows a tabbed list of subscription sources for a mall category, and keeps one list adapter per
 * tab. setCategory registers dataListener with PrisTaskManager and builds the tabs. When a tab is
 * selected, switchAdapter either reuses that tab's adapter or requests the child category URL,
 * recording the request id against the tab index in requestIndexes. notifyFeedPage stores the
 * next-page token and starts a BoutiqueCursorTask, and onPageCursorReady builds an adapter from
 * the cursor, attaching it only if that tab is still selected. Paging, configuration changes and
 * saved state all work by tab index, and onViewsCleared tears everything down through release.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.netease.Log.Logger;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.ui.adapter.ViewHolder;
import com.netease.framework.ui.widget.SaveStatListView;
import com.netease.framework.ui.widget.SegmentedRadioGroup;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.SubsSourceActivity;
import com.netease.pris.atom.LinkType;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.CursorUtils;
import com.netease.pris.image.ResourceUtils;
import com.netease.pris.mall.view.adapter2.BookstoreListAdapter;
import com.netease.pris.mall.view.adapter2.MallAddListView;
import com.netease.pris.mall.view.adapter2.SubTabFactory;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.stat.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 精品杂志页面
 * 
 */
public class InfoBoutiqueView extends MallAddListView implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
    private final String logTag2 = "InfoBoutiqueView2";
    /**
     * URLs handed to every new adapter through setSelectedIds; notifyFeedPageError drops a failing
     * URL from this set, and release clears and nulls it.
     */
    HashSet<String> pendingUrls = new HashSet<String>();

    /**
     * Filled from a banner child's URL in loadCategories, and applied to the banner only on the
     * first attach of the current tab's adapter.
     */
    private String sourceIniParams = null; // 在页头可选专栏位置的命令参数

    /**
     * Adapters keyed by tab index, not by child category index; a missing key means that tab's
     * page has not been built yet. Created in initAdapters and nulled in release, which is why
     * several methods check it for null.
     */
    SparseArray<BookstoreListAdapter> adapters = null;

    private TextView noContentView;

    /**
     * Maps a PrisTaskManager request id to the tab index it was issued for. The success and error
     * callbacks remove the entry they handle, so a tab index still present as a value means a
     * request for it is in flight; initLoadingView relies on this to avoid a second load-more.
     */
    Map<Integer, Integer> requestIndexes = new HashMap<Integer, Integer>();
    /**
     * Next-page link per tab index from the last feed response; a non-empty value means more items
     * can be loaded, and it becomes the adapter's has-more flag.
     */
    SparseArray<String> pageNextTokens;

    /**
     * Index of the selected tab; onCheckedChanged stores the RadioGroup checked id here directly,
     * so checked ids are used as tab indexes.
     */
    int currentPosition;

    /**
     * Set once a banner child is found; tab indexes then map to child index + 1. For example,
     * children [banner, A, B] give titles [A, B], and tab 1 reads child 2, which is B.
     */
    boolean hasCategoryHeader = false;

    SegmentedRadioGroup tabGroup = null;

    /**
     * Makes the banner statistics setup in onPageCursorReady run at most once.
     */
    private boolean sourceSelectedReported = false; // 上报过sourceSelected
    private String pendingSourceId;
    private int currentRequestId = -1;
    protected Context viewContext;
    private LayoutInflater layoutInflater;
    /**
     * When set, loadCategories requests this key directly as tab 0 instead of building tabs.
     */
    String sourceId;

    public InfoBoutiqueView(Context context)
    {
        super(context);
        viewContext = context;
        layoutInflater = (LayoutInflater) viewContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public InfoBoutiqueView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        viewContext = context;
        layoutInflater = (LayoutInflater) viewContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Views are looked up by resource name through ResourceUtils; the loading indicator stays
        // up until the first adapter is attached.
        noContentView = (TextView) ResourceUtils.findViewByName(viewContext,
                "info_boutique_no_content", this);
        listView = (SaveStatListView) ResourceUtils.findViewByName(viewContext,
                "info_boutique_list_view", this);
        setupListView(listView, false);
        showLoading();
    }

    /**
     * Empty hook called at the end of setCategory with pendingSourceId; subclasses may override
     * it.
     */
    protected void onSourceChanged(String sourceId)
    {
    }

    /**
     * 刷新当前列表
     */
    public void refresh()
    {
        // Only the current tab's adapter is notified; a tab whose page has not arrived has no
        // adapter and is skipped.
        if (null != adapters && null != adapters.get(currentPosition))
        {
            adapters.get(currentPosition).notifyDataSetChanged();
        }
    }

    private void initAdapters()
    {
        // The listener is registered before loadCategories, so the responses to the requests it
        // issues reach notifyFeedPage.
        PrisTaskManager.getInstance().addListener(dataListener);
        adapters = new SparseArray<BookstoreListAdapter>();
        pageNextTokens = new SparseArray<String>();
        loadCategories();
    }

    /**
     * 清理资源 重要方法
     */
    private synchronized void release()
    {

        // Unregisters and nulls dataListener, so no callbacks are handled after this. Each cached
        // adapter is released and unhooked from this view before the cache is dropped.
        requestIndexes.clear();
        PrisTaskManager.getInstance().removeListener(dataListener);
        dataListener = null;

        if (adapters != null)
        {
            // Reads every stored adapter, whatever tab position it is keyed by.
            for (int i = 0; i < adapters.size(); i++)
            {
                BookstoreListAdapter adapter = adapters.valueAt(i);
                if (null != adapter)
                {
                    adapter.release();
                    adapter.setClickListener(null);
                    adapter.setViewClickListener(null);
                }
            }
            adapters.clear();
            adapters = null;
        }

        if (listView != null)
        {
            listView.setAdapter(null);
            listView = null;
        }

        if (tabGroup != null)
        {
            tabGroup.setOnCheckedChangeListener(null);
            tabGroup = null;
        }

        if (pageNextTokens != null)
        {
            pageNextTokens.clear();
            pageNextTokens = null;
        }

        noContentView = null;

        savedState = null;

        if (pendingUrls != null)
        {
            pendingUrls.clear();
            pendingUrls = null;
        }

    }

    /**
     * 设置数据源
     * 
     * @param category
     */
    public void setCategory(SubCenterCategory category)
    {
        super.setCategory(category);
        // 数据源更新后重置适配器缓存
        initAdapters();
        onSourceChanged(pendingSourceId);
    }

    /**
     * 按子栏目添加适配器
     */
    private void loadCategories()
    {
        // Three cases: an explicit sourceId becomes a single request mapped to tab 0; a category
        // builds one tab per non-banner child; with neither, the empty-content view is shown.
        if (sourceId != null)
        {
            currentRequestId = PrisTaskManager.getInstance().getResultByKey(
                    sourceId);
            requestIndexes.put(currentRequestId, 0);
        }
        else if (category != null)
        {
            SubCenterCategory[] categories = null;
            if (category != null)
            {
                categories = category.getChildren();
            }
            if (categories != null)
            {
                List<String> titles = new ArrayList<String>();
                for (SubCenterCategory category : categories)
                {
                    // A banner child becomes a list header instead of a tab and is left out of
                    // titles, so it shifts the tab-to-child mapping by one.
                    if (category.isBanner())
                    {
                        listView.addHeaderView(banner);
                        sourceIniParams = category.getUrl();
                        hasCategoryHeader = true;
                    }
                    else
                    {
                        titles.add(category.getDisplayTitle());
                    }
                }
                addCategoryHead(titles);
            }
        }
        else
        {
            noContentView.setVisibility(View.VISIBLE);
        }
    }

    private void addCategoryHead(List<String> titles)
    {
        // Falls back to the first tab unless saveState recorded another one under the same key.
        currentPosition = 0;
        if (null != savedState)
        {
            currentPosition = savedState.getInt("Boutique_Current_Item");
        }
        LayoutInflater inflater = (LayoutInflater) viewContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout headView = (LinearLayout) inflater.inflate(ResourceUtils.getLayoutId(viewContext,
                "bookstore_category_head"), null);
        LinearLayout headContent = (LinearLayout) headView
                .findViewById(ResourceUtils.getViewId(viewContext, "head_content"));
        View line = headView.findViewById(R.id.line);
        line.setVisibility(View.VISIBLE);

        // onCheckedChanged treats the checked id as a tab index, so the initial selection is
        // passed in as currentPosition.
        tabGroup = SubTabFactory.createSubTab(getContext(), titles,
                currentPosition);
        tabGroup.setOnCheckedChangeListener(this);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                (android.view.ViewGroup.LayoutParams.FILL_PARENT),
                (int) viewContext.getResources().getDimension(
                        R.dimen.scrollbar_height));
        headContent.addView(tabGroup, linearLayoutParams);
        listView.addHeaderView(headView);

        tabGroup.check(currentPosition);
        // Calling onCheckedChanged directly makes sure switchAdapter runs for the initial tab.
        onCheckedChanged(tabGroup, currentPosition);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        currentPosition = checkedId;// 当前显示所在的项
        switchAdapter();
    }

    private synchronized void switchAdapter()
    {
        // If no adapter is cached, the tab index is shifted past a banner to find the child
        // category. Out-of-range indexes and banner children are ignored, and the child URL is
        // requested with its id recorded against the tab. The list receives the adapter either
        // way, so while a page loads it is given null and shows nothing from the previous tab.
        int index = currentPosition;
        BookstoreListAdapter adapter = adapters.get(index);

        if (null == adapter)
        {
            Logger.log(logTag2, "adapter == null");
            int cateIndex = index;
            if (hasCategoryHeader)
            {
                cateIndex += 1;
            }
            if (cateIndex < 0 || cateIndex >= category.getChildren().length)
            {
                return;
            }
            SubCenterCategory category = this.category.getChildren()[cateIndex];

            if (category.isBanner())
            {
                return;
            }
            showLoading();
            currentRequestId = PrisTaskManager.getInstance().getResultByKey(
                    category.getUrl());
            requestIndexes.put(currentRequestId, index);
        }
        else
        {
            hideLoading();
        }
        listView.setAdapter(adapter);
    }

    synchronized void onPageCursorReady(int index, Cursor cursor)
    {
        // The selected tab is read once on entry. The new adapter is attached only if this index
        // is still selected, so a late page for another tab is cached without replacing the
        // visible list.
        int curPosition = currentPosition;
        // adapters is null after release, so a cursor arriving after teardown is dropped.
        if (null == adapters)
        {
            return;
        }

        // The tab's previous adapter is released because the new cursor replaces it completely.
        BookstoreListAdapter oldAdapter = adapters.get(index);
        if (oldAdapter != null)
        {
            oldAdapter.release();
            adapters.remove(index);
        }

        String nextToken = null;
        if (null != pageNextTokens)
        {
            nextToken = pageNextTokens.get(index);
        }

        // Same tab-to-child shift as switchAdapter; an index outside that range leaves the adapter
        // with a null category.
        final int cateIndex = hasCategoryHeader ? index + 1 : index;
        final SubCenterCategory CurrCategory = cateIndex > 0
                && cateIndex < this.category.getChildren().length ? this.category
                .getChildren()[cateIndex] : null;

        // The last argument is the has-more flag: a null or empty token means the list is
        // complete.
        BookstoreListAdapter adapter = new BookstoreListAdapter(viewContext,
                getItemColumn(), cursor, !TextUtils.isEmpty(nextToken));
        adapter.setCategory(CurrCategory);
        adapter.setClickListener(this);
        adapter.setViewClickListener(this);
        adapter.setSelectedIds(pendingUrls);
        adapters.put(index, adapter);
        hideLoading();
        if (curPosition == index)
        {
            listView.setAdapter(adapter);
            // The saved scroll state is restored only when the saved tab equals this one, using
            // the keys written by saveState.
            if (savedState != null
                    && Integer.valueOf(
                            savedState.getInt("Boutique_Current_Item")).equals(
                            index))
            {
                listView.onRestoreInstanceState(savedState
                        .getParcelable("Boutique_List_State"));
            }
            if (!sourceSelectedReported)
            {
                // Banner statistics and parameters are set only if a banner child supplied
                // sourceIniParams.
                if (null != sourceIniParams)
                {
                    banner.setStatisticInfo("SourceCenter_Selected", 12);
                    banner.setIniParams(sourceIniParams);
                }
                sourceSelectedReported = true;
            }
        }
    }

    @Override
    public boolean applyConfiguration(Configuration newConfig)
    {
        if (null != adapters)
        {
            // The list state is captured before the adapters are replaced, then reapplied once the
            // current tab's new adapter is set. Each adapter is rebuilt around its existing cursor
            // with a fresh getItemColumn value, keeps its category, and gets its has-more flag
            // back from pageNextTokens. setValueAt leaves the tab key unchanged.
            Parcelable pacelable = listView.onSaveInstanceState();
            for (int i = 0; i < adapters.size(); i++)
            {
                if (null != adapters.valueAt(i))
                {
                    BookstoreListAdapter oldAdapter = adapters.valueAt(i);

                    getItemColumn();

                    oldAdapter.setViewClickListener(null);
                    oldAdapter.setViewClickListener(null);
                    SubCenterCategory category = oldAdapter.getCategory();

                    BookstoreListAdapter adapter = new BookstoreListAdapter(
                            viewContext, getItemColumn(), oldAdapter.getCursor(), false);
                    adapter.setCategory(category);
                    adapter.setClickListener(this);
                    adapter.setViewClickListener(this);
                    if (pageNextTokens != null)
                    {
                        String nextToken = pageNextTokens.get(adapters.keyAt(i));
                        if (nextToken != null)
                            adapter.swapCursor(adapter.getCursor(),
                                    !TextUtils.isEmpty(nextToken));
                    }

                    adapters.setValueAt(i, adapter);
                    if (adapters.keyAt(i) == currentPosition)
                    {
                        listView.setAdapter(adapters.valueAt(i));
                        listView.onRestoreInstanceState(pacelable);
                    }
                }
            }
        }
        // Returns false in every case, whether or not adapters were rebuilt.
        return false;
    }

    @Override
    public Bundle saveState()
    {
        // Writes the two keys read back in addCategoryHead and onPageCursorReady. The list state
        // is saved only while the list is visible, so a hidden list restores its tab but not its
        // scroll position.
        Bundle bundle = new Bundle();
        bundle.putInt("Boutique_Current_Item", currentPosition);
        if (listView != null && listView.getVisibility() == View.VISIBLE)
        {
            bundle.putParcelable("Boutique_List_State", listView
                    .onSaveInstanceState());
        }
        return bundle;
    }

    @Override
    public void onViewsCleared()
    {
        super.onViewsCleared();
        // Teardown runs after the superclass has cleared its views.
        release();
    }

    /**
     * Each callback is filtered through requestIndexes, so results for requests this view did not
     * issue are ignored.
     */
    private ResultHandler dataListener = new ResultHandler()
    {
        @Override
        public void notifyFeedPage(int requestId, FeedResponse response,
                boolean buildInvalid)
        {
            if (requestIndexes.containsKey(requestId))
            {
                int index = requestIndexes.get(requestId);
                requestIndexes.remove(requestId);

                // The token is stored before the cursor task starts, so it is in place when
                // onPageCursorReady reads it for the has-more flag.
                String nextToken = response.feed.getLinkHref(LinkType.EPageNext);
                pageNextTokens.put(index, nextToken);
                // A normal result rebuilds that tab's cursor whichever tab is shown. When
                // buildInvalid is set, the rebuild happens only for the current tab and only if it
                // maps to a real child, and loading is hidden at once.
                if (!buildInvalid)
                {
                    new BoutiqueCursorTask(InfoBoutiqueView.this, index, false).execute();
                }
                else
                {
                    if (Integer.valueOf(currentPosition).equals(index))
                    {
                        int cateIndex = index;
                        if (hasCategoryHeader)
                        {
                            cateIndex += 1;
                        }
                        if (cateIndex < 0 || cateIndex >= category.getChildren().length)
                        {
                            return;
                        }
                        new BoutiqueCursorTask(InfoBoutiqueView.this, index, true).execute();
                        hideLoading();
                        return;
                    }
                }
            }
        }

        @Override
        public void notifyFeedPageError(int requestId, int status, String url,
                boolean notify)
        {
            // On error the failing URL leaves pendingUrls. With notify set, a load-more failure
            // toast is shown and the tab's adapter gets onListDetached; loading is hidden in both
            // cases.
            if (requestIndexes.containsKey(requestId))
            {
                int index = requestIndexes.get(requestId);
                requestIndexes.remove(requestId);
                if (null != url)
                {
                    pendingUrls.remove(url);
                }
                if (notify)
                {
                    ToastUtils.showBottomToast(viewContext,
                            R.string.loading_more_fail, 0);
                    BookstoreListAdapter adapter = adapters.get(index);
                    if (null != adapter)
                    {
                        adapter.onListDetached(listView);
                    }
                }
                hideLoading();
            }
        }
    };

    @Override
    protected void onDataLoaded(FeedResponse response)
    {
        // Requeries the cursor of each cached adapter whose child category URL matches the
        // response, so the list picks up new data without a new adapter.
        if (null != adapters)
        {
            for (int i = 0; i < adapters.size(); i++)
            {
                BookstoreListAdapter adapter = adapters.valueAt(i);
                final int cateIndex = hasCategoryHeader ? adapters.keyAt(i) + 1 : adapters.keyAt(i);
                if (cateIndex < 0 || cateIndex >= category.getChildren().length)
                {
                    return;
                }
                final SubCenterCategory category = this.category.getChildren()[cateIndex];
                if (null == category || null == adapter)
                {
                    continue;
                }
                if (CursorUtils.isResponseFor(response, category.getUrl()))
                {
                    Cursor c;
                    c = adapter.getCursor();
                    if( c != null )
                        c.requery();
                }
            }
        }
    }

    @Override
    protected void initLoadingView()
    {
        // Works as load-more for the current tab: it runs only when no request for the tab is in
        // flight and a next-page token exists. The adapter is told the list is attached, and the
        // next-page link is queued with the child URL, its id mapped back to the tab.
        int index = currentPosition;
        if (!requestIndexes.containsValue(index)
                && !TextUtils.isEmpty(pageNextTokens.get(index)))
        {
            BookstoreListAdapter oldAdapter = adapters.get(index);
            if (null != oldAdapter)
            {
                oldAdapter.onListAttached(listView);
            }
            int cateIndex = index;
            if (hasCategoryHeader)
            {
                cateIndex += 1;
            }
            if (cateIndex >= 0 && cateIndex < this.category.getChildren().length)
            {
                SubCenterCategory category = this.category.getChildren()[cateIndex];

                currentRequestId = PrisTaskManager.getInstance()
                        .queueNamedPair(pageNextTokens.get(index),
                                category.getUrl());
                requestIndexes.put(currentRequestId, index);
            }
        }
    }

    /**
     * 这个view存在多个adapter, 在类里面默认使用currentPosition对应的adapter用于操作
     */
    @Override
    protected BookstoreListAdapter getCurrentAdapter()
    {
        // Returns null while the current tab's page has not arrived.
        return adapters.get(currentPosition);
    }

    @Override
    public void onClick(View v)
    {
        // A TextView click is treated as a load-more tap; any other view is a source cell whose
        // ViewHolder tag holds the Subscribe.
        if (v instanceof TextView)
        {
            initLoadingView();
        }
        else
        {
            // ************** 专栏点击 ***********************//
            ViewHolder holder = (ViewHolder) v.getTag();
            Subscribe source = (Subscribe) holder.tag;
            if (null != source)
            {
                // Reports the parent and child titles with a 1-based position, so holder.index 0
                // is reported as 1.
                if (category != null && holder.category != null)
                    EventTracker.trackSourceCenterModule(
                            category.getDisplayTitle(),
                            holder.category.getDisplayTitle(),
                            holder.index + 1, source.getTitle());
                // A subscribeable source opens its own activity. Otherwise a non-empty alternate
                // link opens inside this view: a promoted category gets a topic list and any other
                // category gets an InfoCategoryView, each added as a child of this view.
                if (source.isSubscribeable())
                {
                    SubsSourceActivity.open(viewContext, source);
                }
                else if (!TextUtils.isEmpty(source.getLink_Alernate()))
                {
                    LayoutInflater inflater = (LayoutInflater) getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    if (category.isPromoted())
                    {
                        inflater = (LayoutInflater) getContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        BookTopicList topicList = (BookTopicList) inflater
                                .inflate(ResourceUtils.getLayoutId(viewContext,
                                        "book_topic_list"), null);
                        topicList.addTopicHeader(source.getTitle(), null);
                        topicList.loadCategory(container, category, source.getLink_Alernate());

                        addView(topicList);
                    }
                    else
                    {
                        View infoGategory = inflater.inflate(ResourceUtils
                                .getLayoutId(viewContext, "info_category"), null);
                        InfoCategoryView categoryView = (InfoCategoryView) infoGategory;
                        categoryView.load(container, source.getLink_Alernate(),
                                source.getCustomizationType(),
                                source.getTitle(), false);
                        addView(infoGategory);
                    }
                }
            }
        }
    }

}
