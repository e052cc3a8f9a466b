/*
 * Adapts a list of Subscribe items to BookItemCell rows for the shared-book screen. setItems
 * stores the list, and getCount reports 0 until then. getView inflates or reuses a cell, marks the
 * item as coming from the share list and binds it.
 */
package com.netease.pris.mall.view.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.juvpris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.BookItemCell;

import java.util.List;

public class SubscribeListAdapter extends BaseAdapter {

    public SubscribeListAdapter(MallShareBookListActivity context, Context baseContext) {
		this.activity = context;
        this.context  = baseContext;
	}

    final MallShareBookListActivity activity;

    /**
     * Kept by reference from setItems, not copied; callers call notifyDataSetChanged after
     * replacing it.
     */
    private java.util.List<Subscribe> m_Datas ;

    private Context context;

    @Override
    public int getCount() {
        return (null != m_Datas) ? m_Datas.size() : 0;
    }

    public Subscribe getSubscribe(int index) {
        // An index outside 0..size-1 yields null instead of throwing.
        return (index >= 0 && index < m_Datas.size() && null != m_Datas) ? m_Datas.get(index) : null;
    }

    @Override
    public Object getItem(int position) {
	    return getSubscribe(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.book_item_cell, null);
        }
        // Binding happens only when the row view is a BookItemCell; any other view is returned
        // unbound.
        if (view instanceof BookItemCell)
        {
            BookItemCell cell = (BookItemCell) view;
            Subscribe s = getSubscribe(position);
            // The flag is set on the caller's own Subscribe object, so the change is visible
            // outside this adapter.
            s.setFromShareList(true);
            cell.setSubscribe(s);
        }
        return view;
    }

    public void setItems(List<Subscribe> items) {
        m_Datas = items;
    }
}
