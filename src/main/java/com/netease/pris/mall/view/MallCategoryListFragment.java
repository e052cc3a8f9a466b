/*
 * Shows a bookstore category screen: a collapsible panel of filter radio groups above a list of
 * books. loadCategories requests the filters for the fragment's url. onFilters binds them and
 * calls loadRecommend, and onSubCategoryPageLoaded shows the recommended rows and then chains into
 * loadBooks, whose rows arrive through onStringFlag. Each request's id is kept in requestId, and
 * the socialListener callbacks drop any response whose rid differs, so only the latest request
 * changes the screen. Filter choices in selectedValues feed buildSearchUrl, whose result bookUrl
 * is also the key for cursor loads and saved state. Touch and scroll listeners fold or reopen the
 * filter panel and page in more rows.
 */
package com.netease.pris.mall.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.framework.ui.adapter.CursorCallback;
import com.netease.framework.ui.adapter.CursorLoadTask;
import com.netease.framework.ui.adapter.ViewHolder;
import com.netease.framework.ui.widget.FlowRadioGroup;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.atom.data.CategoryFilter;
import com.netease.pris.atom.data.DAEvent;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.CursorUtils;
import com.netease.pris.fragments.BaseFragment;
import com.netease.pris.mall.view.adapter2.BookstoreListAdapter;
import com.netease.pris.mall.view.activity.MallCommonListActivity;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.stat.EventTracker;
import com.netease.util.UrlEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MallCategoryListFragment extends BaseFragment {
    String title;

    private String url;

    /**
     * Search url built from the current filters by buildSearchUrl. It is the key for every
     * CursorLoadTask, is passed along with page and recommendation requests, and is saved in
     * instance state.
     */
    String bookUrl;

    String daCategory;

    LinearLayout categoryContainer;

    View selectedView;

    View waitingView;

    View noDataView;

    View loadingView;

    View editorHeader;

    View noNetworkView;

    BookstoreListAdapter adapter;

    Context context;

    ListView listView;

    /**
     * True only while bindCategories builds the groups. The checked-change listener then records
     * values but does not start loads.
     */
    boolean updatingFilters;

    /**
     * Id of the newest request. -1 until the first one. Each socialListener callback compares its
     * rid with this value.
     */
    int requestId = -1;

    /**
     * Blocks a second page request until onStringFlag's cursor callback or onCategoryItemsFailed
     * clears it.
     */
    boolean loadingMore = false;

    /**
     * Url of the next page. Empty means no further pages, and it also picks the third swapCursor
     * argument.
     */
    String nextUrl;

    private TextView selectedText;

    /**
     * Y of the first MOVE event in a gesture. 0 means unset, and DOWN, UP and CANCEL reset it.
     */
    float touchStartY;

    /**
     * Set while a fold or reopen animation may run, and checked by both collapseHeader and
     * expandHeader. Both flags clear when scrolling goes idle.
     */
    volatile boolean showingHeader = false;

    volatile boolean hidingHeader = false;

    /**
     * Filter key to the position of the chosen CategoryFilter, as a string. It is set to "0" on
     * bind and read by getCategoryParams.
     */
    HashMap<String, String> selectedCategoryIds = new HashMap<String, String>();

    /**
     * Filter key to the chosen value. It holds the first filter's value after binding and the
     * checked radio id after a user choice. buildSearchUrl turns each entry into a query
     * parameter.
     */
    HashMap<String, String> selectedValues = new HashMap<String, String>();

    /**
     * Row count of the latest recommendation cursor. A refresh resets it to 0. Click tracking and
     * the editor header both compare against it.
     */
    int bookCount = 0;

    /**
     * Whether the latest loadBooks call came from a user filter change (true) or followed the
     * recommendations (false).
     */
    boolean refreshing = false;

    /**
     * Packs the arguments under the keys that onActivityCreated and canResume read back.
     */
    public static MallCategoryListFragment newInstance(String title,
            String url, String daCategory) {
        MallCategoryListFragment instance = new MallCategoryListFragment();
        Bundle params = new Bundle();
        params.putString("extra_title", title);
        params.putString("extra_url", url);
        params.putString("extra_da_category", daCategory);
        instance.setArguments(params);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        // The listeners are registered with the view and removed in onDestroyView, so responses
        // only reach this fragment while its views exist.
        PrisTaskManager.getInstance().addListener(protocolListener);
        SocialTaskManager.getInstance().registerObserver(socialListener);
        View view = inflater.inflate(R.layout.mall_list_category_layout,
                parent, false);

        categoryContainer = (LinearLayout) view
                .findViewById(R.id.category_filter);

        selectedView = view.findViewById(R.id.category_selected);
        selectedText = (TextView) view.findViewById(R.id.selected_text);
        // Tapping the summary bar runs collapseHeader, which reopens the full filter panel.
        // hidingHeader is cleared 200 ms later, after the 150 ms animation, even if the list never
        // scrolls.
        selectedView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                collapseHeader(categoryContainer);
                v.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        hidingHeader = false;
                    }

                }, 200);
            }

        });

        waitingView = view.findViewById(R.id.waiting);
        loadingView = view.findViewById(R.id.loading);
        noNetworkView = view.findViewById(R.id.filter_no_network);
        noNetworkView.setClickable(true);

        // Retry after a failed book load. It re-requests the current bookUrl as a refresh and does
        // not reload the filters.
        noNetworkView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                noNetworkView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                requestId = SocialTaskManager.getCategoryRefreshRequest(bookUrl,
                        true);
            }
        });
        noDataView = view.findViewById(R.id.no_datas);
        noDataView.setClickable(true);
        // Retry after the filters failed. It starts the whole chain again from loadCategories.
        noDataView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                noDataView.setVisibility(View.GONE);
                waitingView.setVisibility(View.VISIBLE);
                loadCategories();
            }
        });
        listView = (ListView) view.findViewById(R.id.malllist);
        editorHeader = inflater.inflate(
                R.layout.mall_list_category_editor_header_layout, null);
        // The header is added here, before onActivityCreated calls setAdapter on the list.
        listView.addHeaderView(editorHeader);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();

        listView.setOnScrollListener(scrollListener);

        // The adapter starts with no cursor. Rows arrive later through swapCursor in the
        // CursorLoadTask callbacks.
        adapter = new BookstoreListAdapter(context,
                1, null, false);
        listView.setAdapter(adapter);
        adapter.setClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v instanceof BookItemCell) {
                    ViewHolder holder = (ViewHolder) ((BookItemCell) v).getTag();
                    Subscribe subscribe = (Subscribe) holder.tag;
                    SubscribeNavigator.openSubsInfo(context, subscribe);
                    DAEvent click = subscribe.getDaClick();
                    if (null != click) {
                        String eventCode = click.getAction();
                        String event = null;
                        // Rows whose holder.index is below bookCount came from the recommendation
                        // load, so they are tracked as "sort_recommend_click" instead of the
                        // item's own action. Example: with bookCount 3 and 10 list items, index 2
                        // gives the recommend event and index 5 gives eventCode. If bookCount is
                        // 0, the item's action is always used.
                        if (bookCount > 0 && holder.index < bookCount && bookCount < listView.getCount() - 1) {
                            event = "sort_recommend_click";
                        } else {
                            event = eventCode;
                        }
                        EventTracker.trackEventRaw(event,
                                click.getCategory(), click.getLabel());
                    } else {
                        if (!TextUtils.isEmpty(daCategory)) {
                            logEvent("sort_book_click");
                        }
                    }
                    if (selectedCategoryIds != null && subscribe != null){
                        EventTracker.trackPoint("", new String[] { });
                    }
                } else if (v instanceof InfoCategoryCell) {
                    ViewHolder holder = (ViewHolder) ((InfoCategoryCell) v).getTag();
                    Subscribe subscribe = (Subscribe) holder.tag;
                    MallCommonListActivity.start(context, subscribe.getTitle(),
                            subscribe.getLink_Alernate(), false);
                } else if (v.getId() == R.id.textView_get_more) {
                    loadNextPage();
                } else if (v.getId() == R.id.click_container) {
                    BookTopicViewItem item = (BookTopicViewItem) v.getTag();
                    Subscribe subscribe = item.getSubscribe();
                    // Topic items open the sub-preview link in the browser when there is one.
                    // Otherwise they open the common list for the alternate link.
                    if (TextUtils.isEmpty(subscribe.getLink_SubPreview())) {
                        MallCommonListActivity.start(context,
                                subscribe.getTitle(), subscribe.getLink_Alernate(), true);
                    } else {
                        BrowserActivity.startForUrl(context,
                                subscribe.getLink_SubPreview(), 100, 40);
                    }
                }
            }
        });

        // An upward move of more than 10 px from the first MOVE point of a gesture calls
        // expandHeader, which folds the panel down to the summary bar. Example: first move at y
        // 400, later at 388, gives 12 > 10 and the panel folds. The listener returns false, so the
        // list still scrolls.
        listView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchStartY = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float y = event.getY();
                    if (touchStartY == 0) {
                        touchStartY = y;
                    }

                    if (touchStartY - y > 10) {

                        expandHeader(categoryContainer);
                    }

                    break;
                default:
                    break;
                }
                return false;
            }
        });

        // First creation. Arguments are read and the filters loaded only when isAllowed() is true.
        // canResume also reads the url and calls loadCategories.
        if (savedInstanceState == null) {
            if (isAllowed()) {
                setActive(true);

                title = getArguments().getString("extra_title");
                url = getArguments().getString("extra_url");
                daCategory = getArguments().getString("extra_da_category");

                loadCategories();
            }
        } else {
            title = savedInstanceState.getString("save_title");
            url = savedInstanceState.getString("save_url");
            bookUrl = savedInstanceState.getString("save_book_url");
            daCategory = savedInstanceState.getString("extra_da_category");
            nextUrl = savedInstanceState.getString("save_next_url");

            CursorLoadTask.start(null, bookUrl, new CursorCallback() {

                @Override
                public void onCursorLoaded(Cursor cursor) {
                    if (adapter != null) {
                        // The third swapCursor argument follows whether a next page url is stored.
                        if (TextUtils.isEmpty(nextUrl)) {
                            adapter.swapCursor(cursor, false, false);
                        } else {
                            adapter.swapCursor(cursor, false, true);
                        }
                    }
                    if (null != waitingView) {
                        waitingView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void markFinished() {
        super.markFinished();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("save_title", title);
        outState.putString("save_url", url);
        outState.putString("save_book_url", bookUrl);
        outState.putString("extra_da_category", daCategory);
        outState.putString("save_next_url", nextUrl);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        PrisTaskManager.getInstance().removeListener(protocolListener);
        SocialTaskManager.getInstance().unregisterObserver(socialListener);

        // The list lets go of the adapter before the adapter is released and nulled.
        listView.setAdapter(null);
        if (adapter != null) {
            adapter.release();
            adapter.setClickListener((OnClickListener) null);
            adapter
                    .setViewClickListener((SubscribeActionListener) null);
            adapter = null;
        }

        context = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the result handler once the fragment is destroyed. It was already unregistered in
        // onDestroyView.
        protocolListener = null;
    }

    @Override
    public boolean canResume() {
        // Re-reads the url from the arguments and restarts the whole load chain. It always reports
        // true.
        url = getArguments().getString("extra_url");
        loadCategories();
        return true;
    }

    private void logEvent(String event) {
        EventTracker.trackEventRaw(event,
                daCategory, title);
    }

    /**
     * Builds one FlowRadioGroup per filter key, tagged with that key. Group order follows the
     * HashMap's key iteration. Neither selection map is cleared here, so keys from an earlier bind
     * stay in selectedValues and in later search urls.
     */
    private void bindCategories(HashMap<String, List<CategoryFilter>> filters) {
        updatingFilters = true;
        categoryContainer.removeAllViews();
        for (final String s : filters.keySet()) {
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.bookstore_category_more_layout, null, false);
            FlowRadioGroup flowRadioGroup = (FlowRadioGroup) view
                    .findViewById(R.id.layout_category_all_view);
            flowRadioGroup.setTag(s);
            flowRadioGroup
                    .setRadioButtonLayoutId(R.layout.bookstore_category_tab_view_layout);
            flowRadioGroup
                    .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group,
                                int checkedId) {
                            // The value is recorded even while binding. A reload, summary update
                            // and tracking follow only for a user's change.
                            selectedValues.put(s, String.valueOf(checkedId));
                            if (!updatingFilters) {
                                loadBooks(true);
                                updateSelectionText();
                                Object tag = ((RadioButton) group.findViewById(checkedId)).getTag();
                                if (tag != null && tag instanceof CategoryFilter) {
                                    CategoryFilter categoryFilter = (CategoryFilter) tag;
                                    selectedCategoryIds.put(s, String.valueOf(categoryFilter.getPosition()));
                                    DAEvent daClick = categoryFilter.getDaClick();
                                    if (daClick != null) {
                                        EventTracker.trackEventRaw(daClick.getAction(), 
                                                daClick.getCategory(), 
                                                daClick.getLabel());
                                    }
                                    String fkey = mapFilterKey(s);
                                    if (!TextUtils.isEmpty(fkey)) {
                                        EventTracker.trackPoint(fkey, new String[] {});
                                    }
                                }
                            }
                        }
                    });
            // The cast requires each list in the map to be an ArrayList. Any other List type
            // throws ClassCastException.
            ArrayList<CategoryFilter> categoryFilterList = (ArrayList<CategoryFilter>) filters.get(s);
            // Default choice is the first filter's value at position 0. An empty list leaves any
            // earlier entries for that key untouched.
            if (categoryFilterList.size() > 0) {
                selectedValues.put(s,
                        String.valueOf(categoryFilterList.get(0).getValue()));
                selectedCategoryIds.put(s, String.valueOf(0));
            }
            flowRadioGroup.setFilters(categoryFilterList);
            categoryContainer.addView(view);
        }
        updatingFilters = false;
    }

    /**
     * Maps the four known filter keys, compared case-insensitively, to tracking keys. Any other
     * key yields null, which the caller skips.
     */
    private String mapFilterKey(String s) {
        String fkey = null;
        if ("wordCount".equalsIgnoreCase(s)) {
            fkey = "";
        } else if ("bookStatus".equalsIgnoreCase(s)) {
            fkey = "";
        } else if ("pay".equalsIgnoreCase(s)) {
            fkey = "";
        } else if ("sort".equalsIgnoreCase(s)) {
            fkey = "";
        }
        return fkey;
    }

    /**
     * The result arrives in onFilters or onFilterFailed, matched by requestId.
     */
    final void loadCategories() {
        requestId = SocialTaskManager.getCategoryRequest(url);
    }

    /**
     * Does nothing before onCreateView has set categoryContainer. It shows the loading view, hides
     * the error views and the edit header, rebuilds bookUrl and requests it. The reply comes to
     * onStringFlag or onCategoryItemsFailed.
     */
    final void loadBooks(boolean refresh) {
        if (categoryContainer != null) {
            if (refresh) {
                bookCount = 0;
            }
            refreshing = refresh;
            loadingView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            editorHeader.findViewById(R.id.edit_header).setVisibility(
                    View.GONE);
            bookUrl = buildSearchUrl();
            requestId = SocialTaskManager.getCategoryRefreshRequest(bookUrl,
                    refresh);
        }
    }

    /**
     * Requests the recommended rows for the category id, tied to the new bookUrl.
     * onSubCategoryPageLoaded or onSubCategoryPageFailed then continues into loadBooks. The local
     * url shadows the field.
     */
    final void loadRecommend() {
        bookUrl = buildSearchUrl();
        final String url = "/source/v2/recommend.json?catId=" + extractCategoryId();
        requestId = SocialTaskManager.getSubCategoryPageRequest(url,
                bookUrl);
    }

    /**
     * Each selectedValues entry becomes "&key=value", with the value URL-encoded and the key not.
     * Example: {sort=2, pay=1} gives "/source/v2/searchBook.json?catId=<id>&sort=2&pay=1", in
     * HashMap order. A key equal to templateCateogryId with a value other than "0" replaces catId
     * instead of becoming a parameter.
     */
    private String buildSearchUrl() {
        String templateCateogryId = "";
        String catId = extractCategoryId();
        StringBuilder params = new StringBuilder();
        for (String key : selectedValues.keySet()) {
            String value = selectedValues.get(key);
            if (key.equalsIgnoreCase(templateCateogryId) && !"0".equals(value)) {
                catId = value;
            } else {
                params.append("&").append(key).append("=")
                        .append(UrlEncoder.encode(value));
            }
        }
        String bookUrl = "/source/v2/searchBook.json?catId=" + catId
                + params.toString();
        return bookUrl;
    }

    // Reads the category id parameter out of the fragment's url
    private String extractCategoryId() {
        String templateCateogryId = "";
        String catId = "";
        if (!TextUtils.isEmpty(url)) {
            int idx = url.indexOf(templateCateogryId);
            if (idx != -1) {
                int from = idx + templateCateogryId.length();
                // Takes the text after the match up to the next '&', or to the end. Example: if
                // the url continues with "12&x=1", catId is "12". If '&' follows right away, catId
                // stays empty.
                int end = url.indexOf("&", from);
                if (end == -1) {
                    catId = url.substring(from);
                } else if (end > from) {
                    catId = url.substring(from, end);
                }
            }
        }
        return catId;
    }

    final void loadNextPage() {
        // The guard prevents duplicate page requests from repeated scroll callbacks.
        if (TextUtils.isEmpty(nextUrl) || loadingMore) {
            return;
        }
        // Paired with onListDetached in onCategoryItemsFailed when a page load fails.
        adapter.onListAttached(listView);
        requestId = SocialTaskManager.getSubCategoryRequest(nextUrl,
                bookUrl);
        loadingMore = true;
    }

    /**
     * Joins the checked names of all groups with " | ". Groups with no checked id, or id 0, are
     * skipped. Names longer than 15 characters are cut to 15 plus "...". Example: "Completed
     * Serial Novels Extra" becomes "Completed Seria...". If nothing qualifies, the text keeps its
     * previous value.
     */
    final void updateSelectionText() {
        final int childCount = categoryContainer.getChildCount();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < childCount; i++) {
            FlowRadioGroup child = (FlowRadioGroup) categoryContainer
                    .getChildAt(i).findViewById(R.id.layout_category_all_view);
            int checkedRadioButtonId = child.getCheckedRadioButtonId();
            if (checkedRadioButtonId != RadioGroup.NO_ID
                    && checkedRadioButtonId != 0) {
                if (sb.length() > 0) {
                    sb.append(" | ");
                }
                String checkedName = child.getCheckedName();
                if (!TextUtils.isEmpty(checkedName)) {
                    if (checkedName.length() > 15) {
                        sb.append(checkedName.substring(0, 15));
                        sb.append("...");
                    } else {
                        sb.append(checkedName);
                    }
                }
            }
        }
        if (sb.length() > 0) {
            selectedText.setText(sb.toString());
        }
    }

    /**
     * Gives the chosen position of each group in child order, joined by "|", with "0" for an
     * untagged group. Example: three groups at positions 0, 2 and 1 give "0|2|1".
     */
    final String getCategoryParams() {
        final int childCount = categoryContainer.getChildCount();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < childCount; i++) {
            FlowRadioGroup child = (FlowRadioGroup) categoryContainer
                    .getChildAt(i).findViewById(R.id.layout_category_all_view);
            if (sb.length() > 0) {
                sb.append("|");
            }
            if (child.getTag() != null) {
                sb.append(selectedCategoryIds.get(child.getTag()));
            } else {
                sb.append("0");
            }
        }
        return sb.toString();
    }

    /**
     * Reopens the filter panel. It does nothing while either animation flag is set or when the
     * summary bar is already hidden. The panel is measured at its full wrap-content height, set to
     * 0 and grown back, while the summary bar is hidden at once.
     */
    private void collapseHeader(final View target) {
        if (hidingHeader) {
            return;
        }

        if (showingHeader) {
            return;
        }

        if (selectedView.getVisibility() == View.GONE) {
            return;
        }
        hidingHeader = true;
        target.measure(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        final int initialHeight = target.getMeasuredHeight();
        target.getLayoutParams().height = 0;
        target.requestLayout();
        selectedView.setVisibility(View.GONE);
        animateHeader(target, 0, initialHeight);

    }

    /**
     * Folds the filter panel down to the summary bar. It does nothing while an animation runs or
     * when the bar is already shown. It also skips when the first position is visible and the last
     * visible position is the final item.
     */
    private void expandHeader(final View target) {
        if (showingHeader) {
            return;
        }

        if (hidingHeader) {
            return;
        }

        if (selectedView.getVisibility() == View.VISIBLE) {
            return;
        }

        if (listView != null) {
            if (listView.getFirstVisiblePosition() == 0) {
                int totalItemCount = listView.getCount();
                int lastVisiblePosition = listView.getLastVisiblePosition();
                if (totalItemCount == lastVisiblePosition + 1) {
                    return;
                }
            }
        }

        // The summary text is refreshed first so the bar shows the current choices when it
        // appears.
        updateSelectionText();

        showingHeader = true;
        final int initialHeight = target.getMeasuredHeight();

        animateHeader(target, initialHeight, 0);
    }

    /**
     * Runs a 150 ms linear animation. Each frame sets the panel height and the list's top margin
     * to the same value, so the list stays right below the panel's edge.
     */
    private void animateHeader(final View target, final int startValue,
            final int endValue) {
        ValueAnimator va = ValueAnimator.ofInt(startValue, endValue);
        va.setDuration(150);
        va.setInterpolator(new LinearInterpolator());
        va.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                target.getLayoutParams().height = (Integer) animation
                        .getAnimatedValue();
                target.requestLayout();
                ((RelativeLayout.LayoutParams) listView.getLayoutParams()).topMargin = (Integer) animation.getAnimatedValue();
                listView.requestLayout();
            }
        });
        va.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only folding animations, which start above 0, show the summary bar. They then
                // set the list's top margin to twice the bar's measured height. Reopening ends
                // with the margin equal to the panel's full height.
                if (startValue != 0) {
                    selectedView.setVisibility(View.VISIBLE);
                    selectedView.measure(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((RelativeLayout.LayoutParams) listView.getLayoutParams()).topMargin = selectedView.getMeasuredHeight() * 2;
                    listView.requestLayout();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        va.start();

    }

    /**
     * Each callback first checks rid against requestId, so replies to older requests are dropped.
     */
    SocialResponseHandler socialListener = new SocialResponseHandler() {
        @Override
        public void onFilters(int rid, HashMap<String, List<CategoryFilter>> filters) {
            if (requestId == rid) {
                waitingView.setVisibility(View.GONE);
                bindCategories(filters);
                // Recommendations load first. Their callback chains into loadBooks(false).
                loadRecommend();
            }
        }

        @Override
        public void onFilterFailed(int rid, int type, String message) {
            if (requestId == rid) {
                waitingView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onStringFlag(int rid, final String nextUrl, final boolean flag) {
            if (requestId == rid) {
                // When flag is false, the list jumps to the top below the panel and the loading
                // views are hidden once rows arrive. When flag is true, the scroll position is
                // kept.
                if (!flag) {
                    listView.setSelection(0);
                    ((RelativeLayout.LayoutParams) listView.getLayoutParams()).topMargin = categoryContainer.getMeasuredHeight();
                    listView.requestLayout();
                }

                // Stored before the cursor load so the callback below sees the new next-page url.
                MallCategoryListFragment.this.nextUrl = nextUrl;
                CursorLoadTask.start(null, bookUrl, new CursorCallback() {

                    @Override
                    public void onCursorLoaded(Cursor cursor) {
                        if (adapter != null) {
                            if (TextUtils.isEmpty(MallCategoryListFragment.this.nextUrl)) {
                                adapter.swapCursor(cursor, false, false);
                            } else {
                                adapter.swapCursor(cursor, false, true);
                            }
                        }
                        if (!flag) {
                            if (null != waitingView) {
                                waitingView.setVisibility(View.GONE);
                            }
                            if (null != loadingView) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                        // A refresh that yields no rows runs the recommendation load again.
                        // Because refreshing stays true, onSubCategoryPageLoaded then does not
                        // call loadBooks, so this does not loop.
                        if (refreshing && cursor.getCount() == 0) {
                            loadRecommend();
                        }
                        // When the row count equals bookCount, edit_header is shown, and
                        // editor_title only if bookCount is non-zero. Example: 0 and 0 show the
                        // header without the title, while 3 and 3 show both.
                        if (cursor != null && cursor.getCount() == bookCount) {
                            editorHeader.findViewById(R.id.editor_title).setVisibility(
                                    bookCount != 0 ? View.VISIBLE : View.GONE);
                            editorHeader.findViewById(R.id.edit_header)
                                    .setVisibility(View.VISIBLE);
                        }
                        // Cleared only after the cursor arrives, so paging stays blocked until
                        // then.
                        loadingMore = false;
                    }
                });
            }
        }

        @Override
        public void onCategoryItemsFailed(int rid, int code, String message, boolean flag) {
            if (requestId == rid) {
                // When flag is true, the rows already loaded stay in the list. When flag is false,
                // the list is emptied and the no-network view is shown; tapping it retries.
                if (flag) {
                    adapter.onListDetached(listView);
                } else {
                    adapter.setCursor((Cursor) null);
                    noNetworkView.setVisibility(View.VISIBLE);
                }
                loadingView.setVisibility(View.GONE);
                waitingView.setVisibility(View.GONE);
                loadingMore = false;
            }
        }

        @Override
        public void onSubCategoryPageLoaded(int rid) {
            // The list starts just below the panel's measured height.
            if (requestId == rid) {
                ((RelativeLayout.LayoutParams) listView.getLayoutParams()).topMargin = categoryContainer.getMeasuredHeight();
                listView.requestLayout();
                CursorLoadTask.start(null, bookUrl, new CursorCallback() {

                    @Override
                    public void onCursorLoaded(Cursor cursor) {
                        if (adapter != null) {
                            adapter.swapCursor(cursor, false, false);
                            // Recorded for the click tracking and for onStringFlag's editor-header
                            // check.
                            bookCount = cursor.getCount();
                            // On a refresh this is the second recommendation pass, so only the
                            // editor title is updated. On the first pass it continues into the
                            // book search.
                            if (refreshing) {
                                editorHeader.findViewById(R.id.editor_title).setVisibility(
                                        cursor.getCount() > 0 ? View.VISIBLE : View.GONE);
                            } else {
                                loadBooks(false);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onSubCategoryPageFailed(int rid, int status, String msg) {
            if (requestId == rid) {
                // A failed recommendation load still goes on to the book search.
                loadBooks(false);
            }
        }
    };

    /**
     * Requeries the open cursor only when CursorUtils.matchesResponse matches the response to
     * bookUrl. It redraws whenever the adapter exists.
     */
    ResultHandler protocolListener = new ResultHandler() {
        @Override
        public void notifyFeedDetail(int rid, FeedResponse frep) {
            if (adapter != null) {
                Cursor cursor = adapter.getCursor();
                if (cursor != null && !cursor.isClosed()) {
                    if (CursorUtils.matchesResponse(frep, bookUrl)) {
                        cursor.requery();
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    private OnScrollListener scrollListener = new OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // Loads the next page once the last item is visible. The check totalItemCount > 1
            // keeps the header alone from starting it.
            if ((firstVisibleItem + visibleItemCount == totalItemCount)
                    && (totalItemCount > 1)) {
                loadNextPage();
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (view != null && view.getAdapter() != null) {
                // Idle scrolling clears both animation flags, which allows the next fold or
                // reopen.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    hidingHeader = false;
                    showingHeader = false;
                }
                ListAdapter adapter = view.getAdapter();
                int position = view.getLastVisiblePosition();
                if (position == adapter.getCount()) {
                    loadNextPage();
                }
                if (adapter instanceof BookstoreListAdapter) {
                    ((BookstoreListAdapter) adapter).setScrollingState(Boolean
                            .valueOf(scrollState != OnScrollListener.SCROLL_STATE_IDLE), view);
                }
            }
        }

    };

}
