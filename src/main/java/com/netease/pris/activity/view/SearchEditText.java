/*
 * An EditText that runs a Filterable adapter's filter over its current text on demand, passing
 * itself as the listener for completion.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;

public class SearchEditText extends EditText implements Filter.FilterListener {
	
	private Filter filter;
	private BaseAdapter adapter;
	
	private boolean filtering;
	
	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	/**
	 * Null or non-Filterable adapters throw IllegalArgumentException, so a successful call always
	 * leaves filter taken from the adapter.
	 */
	public void setAdapter(BaseAdapter adapter) {
		if (adapter == null || !(adapter instanceof Filterable)) throw new IllegalArgumentException("adapter is illegal");
		this.adapter = adapter;
		if (this.adapter != null) {
			filter = ((Filterable) this.adapter).getFilter();
		} else {
			filter = null;
		}
	}
	
	/**
	 * Does nothing until setAdapter has succeeded. The filter runs asynchronously and reports back
	 * through onFilterComplete.
	 */
	public void applyFilter() {
		if (filter != null) {
			doFilter(getText(), 0);
		}
	}
	
	private void doFilter(Editable s, int count) {
		filter.filter(s, this);
	}
	
	public boolean isFiltering() {
		return filtering;
	} 

	public void onFilterComplete(int count) {
	}

}
