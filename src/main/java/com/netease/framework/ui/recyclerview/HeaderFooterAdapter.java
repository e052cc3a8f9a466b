/*
 * Wraps another RecyclerView adapter and adds four fixed rows around its items: a header at
 * position 0, a leading row at 1, the inner items shifted by two, then a trailing row and a footer
 * at the end. The fixed rows use the view types Integer.MIN_VALUE, MIN_VALUE + 1, MAX_VALUE - 1
 * and MAX_VALUE, while inner types pass through unchanged, so the inner adapter must not use those
 * four values. An observer registered at construction relays the inner adapter's change events
 * with the same two-position offset. Fixed rows span the full width in grid and staggered-grid
 * layouts.
 */
package com.netease.framework.ui.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final RecyclerView.Adapter innerAdapter;
    private final FrameLayout          footerView;
    private final BottomAlignLayout    headerLayout;
    private final LinearLayout         leadingView;
    private final LinearLayout         trailingView;

    public HeaderFooterAdapter(RecyclerView.Adapter adapter, BottomAlignLayout header, LinearLayout leading, LinearLayout trailing, FrameLayout footer) {
        this.innerAdapter = adapter;
        this.headerLayout = header;
        this.leadingView = leading;
        this.trailingView = trailing;
        this.footerView = footer;

        // dataObserver is a field initialiser, so it is already set when the constructor body
        // runs.
        innerAdapter.registerAdapterDataObserver(dataObserver);
    }

    public RecyclerView.Adapter getAdapter() {
        return innerAdapter;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView view) {
    	RecyclerView.LayoutManager lm = view.getLayoutManager();
		if (lm instanceof GridLayoutManager) {
			final GridLayoutManager manager = (GridLayoutManager) lm;
			// Fixed rows take every span and inner items take one; with a span count of 3,
			// position 0 gets 3. The lookup fetches the view's current adapter and casts it, so it
			// relies on this wrapper staying that adapter.
			manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					HeaderFooterAdapter adapter = (HeaderFooterAdapter) view.getAdapter();
					return isFixedType(adapter.getItemViewType(position)) ? manager.getSpanCount() : 1;
				}
			});
		}
	}

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Staggered grids have no span lookup, so full width is set on each fixed row's own layout
        // params as it is attached.
        int position = holder.getLayoutPosition();
        int type = getItemViewType(position);
        if (isFixedType(type)) {
            
			ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams isflp = (StaggeredGridLayoutManager.LayoutParams) lp;
                isflp.setFullSpan(true);
            }
        }
    }
    
    final boolean isFixedType(int type) {
    	// The four reserved types returned by getItemViewType for the header, leading, trailing
    	// and footer positions.
    	return type == Integer.MIN_VALUE || type == Integer.MIN_VALUE + 1 || type == Integer.MAX_VALUE - 1 || type == Integer.MAX_VALUE; 
    }

    @Override
    public int getItemCount() {
        // Two fixed rows before the inner items and two after; 5 inner items give 9 positions.
        return innerAdapter.getItemCount() + 4;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return Integer.MIN_VALUE;
        } else if (position == 1) {
            return Integer.MIN_VALUE + 1;
        } else if (1 < position && position < innerAdapter.getItemCount() + 2) {
            return innerAdapter.getItemViewType(position - 2);
        } else if (position == innerAdapter.getItemCount() + 2) {
            return Integer.MAX_VALUE - 1;
        } else if (position == innerAdapter.getItemCount() + 3) {
            return Integer.MAX_VALUE;
        } else {
            throw new IllegalArgumentException("Wrong type! Position = " + position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Fixed types wrap the single view passed to the constructor instead of inflating a new
        // one.
        if (viewType == Integer.MIN_VALUE) {
            return new HeaderHolder(headerLayout);
        } else if (viewType == Integer.MIN_VALUE + 1) {
            return new FirstHolder(leadingView);
        } else if (viewType == Integer.MAX_VALUE - 1) {
            return new BottomHolder(trailingView);
        } else if (viewType == Integer.MAX_VALUE) {
            return new FooterHolder(footerView);
        } else {
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fixed rows are skipped because their views arrive already built; inner positions are
        // shifted back by two before binding.
        if (1 < position && position < innerAdapter.getItemCount() + 2) {
            innerAdapter.onBindViewHolder(holder, position - 2);
        }
    }

    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // observer for inner adapters.
    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Inner positions are moved past the header and leading rows, so an inner change at 0
            // is reported at 2.
            notifyItemRangeChanged(positionStart + 2, itemCount); // 头部增加两个项目
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + 2, itemCount, payload); // 头部增加两个项目
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + 2, itemCount); // 头部增加两个项目
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + 2, itemCount); // 头部增加两个项目
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // A move is relayed as a full data change rather than a move.
            notifyDataSetChanged(); // 暂时不支持增量改变
        }
    };
}
