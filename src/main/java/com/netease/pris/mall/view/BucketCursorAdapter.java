package com.netease.pris.mall.view;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.framework.ui.adapter.ViewHolder;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Binding cursor to a horizontal linear layout with a predefined number
 * of items.
 * <p/>
 * Derived classes are expected to bound a {@link ViewHolder} to every
 * {@link BuckedEntryLayout}.
 */
public abstract class BucketCursorAdapter extends BaseAdapter {

    /**
     * Nulled by release. After that the adapter must not create new rows.
     */
    protected Context context;
    private LayoutInflater inflater;
    protected Cursor cursor;
    public int columns;
    protected boolean scrolling;
    boolean hasMore;
    private final int layoutRes;
    private final int entryLayoutRes;
    private final String tag = BucketCursorAdapter.class.getSimpleName();
    private Constructor<? extends ViewHolder> viewHolderConstructor;

    /**
     *
     * Create an adapter with the cursor.
     *
     * @param context
     *            Context object for making android API calls.
     * @param layoutRes
     *            Id for the layout resource to be inflated for binding. Will be
     *            inflated multiple times for different positions inside the
     *            binding.
     * @param entryLayoutRes
     *            Inner layout for binding each cursor item, usually inflated
     *            columns times.
     * @param columns
     *            Number of items to bind, shall be consistent with the number
     *            entries of entryLayoutRes.
     * @param cursor
     *            Cursor object for the item.
     * @param hasMore
     *            If there are more items to load.
     */
    public BucketCursorAdapter(Context context, int layoutRes, int entryLayoutRes, int columns,
                               Cursor cursor, boolean hasMore) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutRes = layoutRes;
        this.entryLayoutRes = entryLayoutRes;
        this.columns = columns;
        swapCursor(cursor, hasMore);
    }

    /**
     * Swap current cursor by a new one, optionally close the cursor.
     *
     * @param newCursor New cursor.
     * @param closeOld Close the current cursor or not.
     * @param hasMore If there are more items to be bound.
     */
    public void swapCursor(Cursor newCursor, boolean closeOld, boolean hasMore) {
        this.hasMore = hasMore;
        // The same cursor is never closed, only re-notified. This lets callers requery and swap in
        // place.
        if (newCursor == cursor) {
            notifyDataSetChanged();
        } else {
            // The old cursor is closed only when asked, and only if it is open, so a cursor shared
            // with another adapter can be kept.
            if (closeOld && cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            cursor = newCursor;
            notifyDataSetChanged();
        }
    }

    /**
     * Swap current cursor by a new one.
     * @param newCursor New cursor.
     * @param hasMore If there are more items to be bound.
     */
    public void swapCursor(Cursor newCursor, boolean hasMore) {
        swapCursor(newCursor, true, hasMore);
    }

    /**
     * Set new cursor but DO NOT close the old one.
     *
     * @param newCursor New cursor.
     */
    public void setCursor(Cursor newCursor) {
        swapCursor(newCursor, false);
    }

    /**
     * Get current cursor.
     *
     * @return Current cursor.
     */
    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Release the context, the inflater and the current cursor.
     */
    public synchronized void release() {
        // Closes the cursor. getCount then returns 0, and createRow would fail on the null
        // inflater.
        context = null;
        inflater = null;
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }

    @Override
    public int getCount() {
        // Rows = ceil((items + 1 if hasMore) / columns). For example, 7 items, 3 columns and
        // hasMore gives ceil(8/3) = 3 rows. A null or closed cursor gives 0 rows.
        return cursor != null && !cursor.isClosed() ?
                (int) Math.ceil((hasMore ? cursor.getCount() + 1 :
                                cursor.getCount()) / (double)columns) : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View layout = null;
        // A recycled row is reused only if its entry count matches columns. Rows built for another
        // column count are inflated again.
        if (convertView == null || ((LinearLayout) convertView).getChildCount() != columns) {
            layout = createRow(position, viewGroup);
        } else {
            layout = convertView;
        }
        if(columns == 1) {
            bindRow(position, (LinearLayout) layout, false);
        } else {

            // Every row except the last gets a bottom border. A single column never gets one.
            bindRow(position, (LinearLayout) layout, (position != getCount() - 1));
        }
        return layout;
    }

    /**
     * Create a new row view in {@link #getView(int, android.view.View,
     * android.view.ViewGroup)}.
     *
     * @param position
     *            Position to be inflated.
     * @param viewGroup
     *            Root view group.
     * @return New inflated view.
     */
    protected View createRow(int position, ViewGroup viewGroup) {
        // The row must be a LinearLayout and each entry a BuckedEntryLayout, or a
        // ClassCastException is thrown. Entries start GONE and share the width equally through
        // width 0 and weight 1.
        View layout = inflater.inflate(layoutRes, viewGroup, false);
        if (layout instanceof LinearLayout) {
            LinearLayout ll = (LinearLayout) layout;
            for (int i = 0; i < columns; ++i) {
                ViewGroup v = (ViewGroup) inflater.inflate(entryLayoutRes,
                        ll, false);
                if (v instanceof BuckedEntryLayout) {
                    v.setVisibility(View.GONE);
                    ViewGroup.LayoutParams lp = v.getLayoutParams();
                    if (lp == null) {
                        lp = new LinearLayout.LayoutParams(0,
                                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                    } else {
                        lp.width = 0;
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        ((LinearLayout.LayoutParams) lp).weight = 1;
                    }
                    v.setLayoutParams(lp);
                    ll.addView(v);
                } else {
                    throw new ClassCastException(
                            "this view should be derived from BucedEntryLayout");
                }
            }
        } else {
            throw new ClassCastException(
                    "this view should be LinearLayout with horizonal orientation");
        }
        return layout;
    }

    /**
     * Bind the row with the sub-cursor starting from specified position.
     *
     * @param position
     *            Position of the row, this is not equal as the index of cursor,
     *            {index = position * columnCount + columnIndex}
     * @param layout
     *            The row.
     * @param bottomOnly Passed on as the last border flag of each entry.
     */
    private synchronized void bindRow(int position, LinearLayout layout, boolean bottomOnly) {
        for (int i = 0; i < columns; ++i) {
            BuckedEntryLayout view = (BuckedEntryLayout) layout.getChildAt(i);
            view.setScrolling(scrolling);
            // Cursor index of this entry. For example, row 2, column 1 with 3 columns gives 7.
            final int index = position * columns + i;
            if (cursor == null) {
                break;
            }
            if (index < cursor.getCount()) {
                cursor.moveToPosition(index);
                bindEntry(cursor, position, i, view, false, bottomOnly);
                view.setVisibility(View.VISIBLE);
            } else if (index == cursor.getCount() && hasMore) {
                bindEntry(cursor, position, i, view, true, bottomOnly);
                view.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the space, so a short last row stays aligned with the columns
                // above.
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void bindEntry(Cursor cursor, int row, int column,
                           BuckedEntryLayout entry, boolean more, boolean bottomOnly) {
        ViewHolder holder = getViewHolder(entry);
        final boolean notLastItem = isNotLastColumn(column);
        bindViewHolder(cursor, row, column, holder, more);
        BuckedEntryLayout layout = holder.layout;
        // a single column shows no borders
        if(this.columns == 1) {
            // Keep the branch in step with getView, which also treats a single column as having no
            // borders.
            layout.setBorders(false, false, false, false);
        } else {
            layout.setBorders(true, true, notLastItem, bottomOnly);
        }
    }

    private boolean isNotLastColumn(int column) {
        return column != columns - 1;
    }

    /**
     * Get view holder from the view.
     *
     * @param view View for holder.
     * @return In-place view holder for each view.
     */
    protected ViewHolder getViewHolder(BuckedEntryLayout view) {
        // One holder is made per entry and kept as its tag. If construction throws, the tag stays
        // null and null is returned.
        if (view.getTag() == null) {
            try {
                ViewHolder vh;
                if(viewHolderConstructor != null) {
                    vh = viewHolderConstructor.newInstance();
                    vh.bind(view);
                } else {
                    vh = new ViewHolder();
                }
                vh.layout = view;
                vh.tag = null;
                view.setTag(vh);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return (ViewHolder) view.getTag();
    }

    public void onListAttached(ListView listView) {
    }

    public void onListAttachedWithListener(ListView listView, View.OnClickListener l) {
    }

    public void onListDetached(ListView listView) {
    }

    public View getFooterView(ListView listView) {
        return null;
    }

    protected abstract void bindViewHolder(Cursor cursor, int row, int column, ViewHolder vh, boolean more);

    public void setScrollingState(Boolean scrolling, AbsListView listView) {
        // Only a real change schedules an update, so repeated scroll events cost nothing.
        if (this.scrolling != scrolling) {
            this.scrolling = scrolling;
            scheduleScrollUpdate(listView);
        }
    }

    protected void setScrollingRecursive(ViewGroup root) {
        if (root instanceof BuckedEntryLayout) {
            // Entries that are not shown keep their old state until they are bound again.
            if(root.isShown()) {
                ((BuckedEntryLayout) root).setScrolling(scrolling);
            }
        }
        int count = root.getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                setScrollingRecursive((ViewGroup) child);
            }
        }
    }

    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELAY_SCROLL_UPDATE:
                    ViewGroup root = (ViewGroup) msg.obj;
                    if(root.isShown()) {
                        setScrollingRecursive(root);
                    }
                    break;
            }
        }
    };

    private void scheduleScrollUpdate(ViewGroup root) {
        // A new request replaces any pending one. Only the last state change within 50 ms reaches
        // the views.
        scrollHandler.removeMessages(DELAY_SCROLL_UPDATE);
        Message msg = scrollHandler.obtainMessage(DELAY_SCROLL_UPDATE, root);
        // Tweak result, scrolling will only start after this many millisecond scrolling.
        scrollHandler.sendMessageDelayed(msg, DELAY_SCROLL_UPDATE_MILLISEC);
    }

    /**
     * Message code, not a delay.
     */
    private static final int DELAY_SCROLL_UPDATE = 100;

    private static final long DELAY_SCROLL_UPDATE_MILLISEC = 50L;
}
