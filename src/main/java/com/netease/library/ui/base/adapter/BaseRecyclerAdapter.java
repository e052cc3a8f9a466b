/*
 * Maps adapter positions onto a caller-owned item list. When an empty view is set and the list is
 * empty, the whole adapter is that one row. Otherwise positions run through headers and footers
 * (both 0 here, overridable), the items, and then one load-more row while loading is enabled and
 * the list is not empty. Binding the load-more row while it is idle asks the listener for a page
 * and marks it loading; loadMoreComplete or showLoadMoreFailed later move it back to idle or to
 * failed.
 */
package com.netease.library.ui.base.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.juvpris.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items: one layout per item (or per view type in
 * subclasses), an optional empty view shown while the list is empty, and a load-more row at the
 * end that asks the OnLoadMoreListener for the next page.
 */
public abstract class BaseRecyclerAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /**
     * Reserved view types: a subclass's getDefItemViewType must not return these values, or its
     * rows would be built as empty or load-more rows.
     */
    static final int HEADER_VIEW = 273;
    static final int LOADING_VIEW = 546;
    static final int FOOTER_VIEW = 819;
    static final int EMPTY_VIEW = 1365;

    protected Context context;
    /**
     * Never null after construction: a null list is replaced by an empty ArrayList, while a given
     * list is kept and changed in place.
     */
    protected List<T> data;
    private final int layoutResId;

    private FrameLayout emptyLayout;
    OnLoadMoreListener loadMoreListener;
    final LoadMoreView loadMoreView = new LoadMoreView();
    private boolean loadMoreEnabled;
    private RecyclerView recyclerView;
    SpanSizeLookup spanSizeLookup;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public interface OnItemClickListener {
        void onItemClick(BaseRecyclerAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseRecyclerAdapter adapter, View view, int position);
    }

    public interface SpanSizeLookup {
        int getSpanSize(GridLayoutManager manager, int position);
    }

    /**
     * Status of the load-more row: 1 idle, 2 loading, 3 failed (tap to retry).
     */
    static final class LoadMoreView {
        private int status = 1;

        int getLoadMoreStatus() {
            return status;
        }

        void setLoadMoreStatus(int status) {
            this.status = status;
        }
    }

    public BaseRecyclerAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data != null ? data : new ArrayList<T>();
    }

    public BaseRecyclerAdapter(List<T> data) {
        this(0, data);
    }

    protected abstract void convert(K holder, T item);

    public List<T> getData() {
        return data;
    }

    /**
     * Like the other mutators, this changes only the list; call refresh or a notify method
     * afterwards so the RecyclerView sees the change.
     */
    public void addData(List<T> items) {
        if (items != null) {
            data.addAll(items);
        }
    }

    public void addItem(int position, T item) {
        // Follows the List contract, so a position outside 0..size throws
        // IndexOutOfBoundsException, unlike removeItem, which ignores bad positions.
        data.add(position, item);
    }

    public void addItems(int position, List<T> items) {
        if (items != null) {
            data.addAll(position, items);
        }
    }

    public void removeItem(int position) {
        if (position >= 0 && position < data.size()) {
            data.remove(position);
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return 0;
    }

    public int getFooterCount() {
        return 0;
    }

    public void setEmptyView(View emptyView) {
        // The wrapping FrameLayout is made once, for the first non-null view, and reused after
        // that; a null view only clears it, which turns the empty row off because showsEmpty needs
        // a child.
        if (emptyLayout == null && emptyView != null) {
            emptyLayout = new FrameLayout(emptyView.getContext());
            emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (emptyLayout != null) {
            emptyLayout.removeAllViews();
            if (emptyView != null) {
                emptyLayout.addView(emptyView);
            }
        }
        notifyDataSetChanged();
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public OnItemLongClickListener getOnItemLongClickListener() {
        return onItemLongClickListener;
    }

    /**
     * Turns loading of further pages on, or off with a null listener.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener, RecyclerView recyclerView) {
        this.loadMoreListener = listener;
        this.recyclerView = recyclerView;
        this.loadMoreEnabled = listener != null;
        // A new listener starts idle, so the next bind of the load-more row can request a page at
        // once.
        loadMoreView.setLoadMoreStatus(1);
        notifyDataSetChanged();
    }

    /**
     * The page asked for has arrived; the next one may be requested.
     */
    public void loadMoreComplete() {
        if (loadMoreEnabled) {
            loadMoreView.setLoadMoreStatus(1);
            // The load-more row is the last position: with no headers or footers and 5 items it is
            // index 5.
            notifyItemChanged(getHeaderCount() + data.size() + getFooterCount());
        }
    }

    public void showLoadMoreFailed() {
        if (loadMoreEnabled) {
            loadMoreView.setLoadMoreStatus(3);
            notifyItemChanged(getHeaderCount() + data.size() + getFooterCount());
        }
    }

    private boolean showsEmpty() {
        // Needs a view inside the wrapper and no data; while data is present the empty layout is
        // ignored.
        return emptyLayout != null && emptyLayout.getChildCount() > 0 && data.isEmpty();
    }

    private int loadMoreCount() {
        // There is no load-more row while data is empty, so an empty list does not request a page
        // by itself.
        return loadMoreEnabled && !data.isEmpty() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        if (showsEmpty()) {
            // The empty view replaces everything, headers and the load-more row included.
            return 1;
        }
        return getHeaderCount() + data.size() + getFooterCount() + loadMoreCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (showsEmpty()) {
            return EMPTY_VIEW;
        }
        int index = position - getHeaderCount();
        // Any position past the items maps to the load-more row; with 5 items, position 5 gives
        // LOADING_VIEW.
        if (index < data.size()) {
            return getDefItemViewType(index);
        }
        return LOADING_VIEW;
    }

    protected int getDefItemViewType(int position) {
        // RecyclerView.Adapter's default is 0 for every position, so single-layout adapters need
        // no override.
        return super.getItemViewType(position);
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        K holder;
        switch (viewType) {
            case EMPTY_VIEW:
                holder = createViewHolder(emptyLayout);
                break;
            case LOADING_VIEW:
                holder = createViewHolder(createLoadMoreRow(parent.getContext()));
                // The load-more row gets the retry click handler; ordinary rows get item click and
                // long-click handlers bound to their holder.
                holder.itemView.setOnClickListener(new RetryClickListener(this));
                break;
            default:
                holder = onCreateDefViewHolder(parent, viewType);
                holder.itemView.setOnClickListener(new ItemClickListener(this, holder));
                holder.itemView.setOnLongClickListener(new ItemLongClickListener(this, holder));
                break;
        }
        return holder;
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createViewHolderFromLayout(parent, layoutResId);
    }

    protected K createViewHolderFromLayout(ViewGroup parent, int layoutResId) {
        return createViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    @SuppressWarnings("unchecked")
    protected K createViewHolder(View view) {
        // The cast is not checked at runtime, so a subclass whose K is narrower than
        // BaseViewHolder must override this, as BaseRecycleAdapter does, or using its holder
        // throws ClassCastException.
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        switch (holder.getItemViewType()) {
            case EMPTY_VIEW:
                break;
            case LOADING_VIEW:
                bindLoadMoreRow(holder);
                // The next page request fires when this row is bound, which happens as it comes
                // into view.
                requestMoreIfIdle();
                break;
            default:
                // Subtracting the headers turns the adapter position into a data index.
                convert(holder, data.get(position - getHeaderCount()));
                break;
        }
    }

    private void requestMoreIfIdle() {
        if (loadMoreEnabled && loadMoreListener != null && loadMoreView.getLoadMoreStatus() == 1) {
            // Switching to loading before the request keeps a rebind of the same row from asking
            // again until loadMoreComplete or showLoadMoreFailed changes the status.
            loadMoreView.setLoadMoreStatus(2);
            if (recyclerView != null) {
                // Deferred through the RecyclerView's message queue so the listener does not run
                // inside onBindViewHolder, where RecyclerView refuses adapter notifications during
                // layout.
                recyclerView.post(new LoadMoreRunnable(this));
            } else {
                // Without a RecyclerView, the listener runs directly inside the bind.
                loadMoreListener.onLoadMore();
            }
        }
    }

    private View createLoadMoreRow(Context ctx) {
        LinearLayout row = new LinearLayout(ctx);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        // 12 dp in pixels: at density 3 the padding is 36 px.
        int pad = Math.round(12 * ctx.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ProgressBar progress = new ProgressBar(ctx, null, android.R.attr.progressBarStyleSmall);
        row.addView(progress);
        TextView text = new TextView(ctx);
        text.setPadding(pad, 0, 0, 0);
        row.addView(text);
        return row;
    }

    private void bindLoadMoreRow(K holder) {
        LinearLayout row = (LinearLayout) holder.itemView;
        boolean failed = loadMoreView.getLoadMoreStatus() == 3;
        // Child 0 is the progress bar and child 1 the text, in the order createLoadMoreRow adds
        // them; failed hides the spinner, while idle and loading both show it with the loading
        // text.
        row.getChildAt(0).setVisibility(failed ? View.GONE : View.VISIBLE);
        ((TextView) row.getChildAt(1)).setText(failed ? R.string.loading_more_fail : R.string.loading);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (context == null) {
            context = recyclerView.getContext();
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            // Replaces any span lookup already set on the grid manager.
            grid.setSpanSizeLookup(new GridSpanSizeLookup(this, grid));
        }
    }
}
