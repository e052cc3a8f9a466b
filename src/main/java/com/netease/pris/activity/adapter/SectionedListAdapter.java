/*
 * Joins several child adapters, each registered under a string tag, into one list. addAdapter
 * records registration order, and setAdapterActive adds a child to activeAdapters or removes it
 * while keeping that order; only active children are shown. Each lookup walks activeAdapters,
 * subtracting each child's count from the position until it falls inside one child, then delegates
 * with that local position. View types and sections are offset the same way. An AdapterObserver on
 * each child passes its changes on so the list refreshes.
 */
package com.netease.pris.activity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SectionedListAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Children currently shown; setAdapterActive keeps them in adapterList's registration order.
	 */
	protected ArrayList<ListAdapter> activeAdapters = new ArrayList<ListAdapter>();

	protected ArrayList<ListAdapter> adapterList = new ArrayList<ListAdapter>();

	/**
	 * Registering a tag again replaces its map entry, but the earlier adapter remains in
	 * adapterList.
	 */
	HashMap<String, ListAdapter> adapterMap = new HashMap<String, ListAdapter>();

	public SectionedListAdapter() {
		super();
	}

	public boolean hasAdapter(String tag) {
		ListAdapter adapter = adapterMap.get(tag);
		return adapter == null ? false : activeAdapters.contains(adapter);
	}

	public void addAdapter(String tag, ListAdapter adapter) {
		adapterMap.put(tag, adapter);
		adapterList.add(adapter);
		adapter.registerDataSetObserver(new AdapterObserver(this));
	}

	/**
	 * position 0 activates the tag's adapter and any other value deactivates it; returns the
	 * adapter, or null for an unknown tag. Example: with A, B, C registered and A, C active,
	 * activating B finds A at active index 0 and inserts B at 1, giving A, B, C. If no earlier
	 * child is active the adapter goes first, and a never-registered adapter is not added.
	 */
	public ListAdapter setAdapterActive(String tag, int position) {
		ListAdapter adapter = adapterMap.get(tag);
		if (position == 0) {
			if (!activeAdapters.contains(adapter)) {
				int index = adapterList.indexOf(adapter);
				if (index == -1) {
					return adapter;
				}
				for (int i = index - 1; i >= 0; i--) {
					int p = activeAdapters.indexOf(adapterList.get(i));
					if (p > -1) {
						activeAdapters.add(p + 1, adapter);
						return adapter;
					}
				}
				activeAdapters.add(0, adapter);
			}
		} else {
			activeAdapters.remove(adapter);
		}
		return adapter;
	}

	public void addView(String tag, View v) {
		addView(tag, v, false);
	}

	/**
	 * Wraps a single view in a one-row adapter; enabled picks EnabledViewListAdapter, whose rows
	 * always report enabled, over ViewListAdapter.
	 */
	public void addView(String tag, View v, boolean enabled) {
		ArrayList<View> views = new ArrayList<View>(1);
		views.add(v);
		addViews(tag, views, enabled);
	}

	public void addViews(String tag, List<View> v, boolean enabled) {
		if (enabled) {
			addAdapter(tag, new EnabledViewListAdapter(v));
		} else {
			addAdapter(tag, new ViewListAdapter(v));
		}
	}

	/**
	 * Empties the tag map, the registration list and the active list, so getCount drops to 0 until
	 * children are added and activated again.
	 */
	public void clear() {
		try {
			adapterMap.clear();
			adapterList.clear();
			activeAdapters.clear();
		} catch (NullPointerException neh) {
			neh.printStackTrace();
		}
	}

	@Override
	public Object getItem(int position) {
		for (ListAdapter adapter : activeAdapters) {
			int adapterCount;
			// Only getItem consults getItemCount. Every other lookup uses getCount, so the two can
			// disagree for an ItemCounter.
			if (adapter instanceof ItemCounter) {
				adapterCount = ((ItemCounter) adapter).getItemCount();
			} else {
				adapterCount = adapter.getCount();
			}
			if (position < adapterCount) {
				return adapter.getItem(position);
			}
			position -= adapterCount;
		}
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (ListAdapter adapter : activeAdapters) {
			total += adapter.getCount();
		}
		return total;
	}

	@Override
	public int getViewTypeCount() {
		int total = 0;
		for (ListAdapter adapter : activeAdapters) {
			total += adapter.getViewTypeCount();
		}
		return Math.max(total, 1);
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = 0;
		int result = -1;
		for (ListAdapter adapter : activeAdapters) {
			int adapterCount = adapter.getCount();
			if (position < adapterCount) {
				result = typeOffset + adapter.getItemViewType(position);
				break;
			}
			position -= adapterCount;
			typeOffset += adapter.getViewTypeCount();
		}
		return result;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		for (ListAdapter adapter : activeAdapters) {
			int adapterCount = adapter.getCount();
			if (position < adapterCount) {
				return adapter.isEnabled(position);
			}
			position -= adapterCount;
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (ListAdapter adapter : activeAdapters) {
			int adapterCount = adapter.getCount();
			if (position < adapterCount) {
				return adapter.getView(position, convertView, parent);
			}
			position -= adapterCount;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		for (ListAdapter adapter : activeAdapters) {
			int adapterCount = adapter.getCount();
			if (position < adapterCount) {
				return adapter.getItemId(position);
			}
			position -= adapterCount;
		}
		return -1;
	}

	/**
	 * Maps a combined section index to a combined position. Only SectionIndexer children consume
	 * section indices, while every child adds its row count. Example: a 4-row plain child followed
	 * by an indexer with 3 sections; section 1 gives 4 plus that child's position for its section
	 * 1. An index past all sections gives 0.
	 */
	public int getPositionForSection(int sectionIndex) {
		int position = 0;
		for (ListAdapter adapter : activeAdapters) {
			if (adapter instanceof SectionIndexer) {
				Object[] sections = ((SectionIndexer) adapter).getSections();
				int adapterSectionCount = sections == null ? 0
						: sections.length;
				if (sectionIndex < adapterSectionCount) {
					return position
							+ ((SectionIndexer) adapter)
									.getPositionForSection(sectionIndex);
				}
				sectionIndex -= (sections == null ? 0 : adapterSectionCount);
			}
			position += adapter.getCount();
		}
		return 0;
	}

	/**
	 * Adds the section counts of indexer children before the one holding the position; a position
	 * in a child without sections, or past the end, gives 0.
	 */
	public int getSectionForPosition(int position) {
		int sectionIndex = 0;

		for (ListAdapter adapter : activeAdapters) {
			int adapterCount = adapter.getCount();
			if (position < adapterCount) {
				if (adapter instanceof SectionIndexer) {
					return sectionIndex
							+ ((SectionIndexer) adapter)
									.getSectionForPosition(position);
				}
				return 0;
			}

			if (adapter instanceof SectionIndexer) {
				Object[] sections = ((SectionIndexer) adapter).getSections();
				sectionIndex += (sections == null ? 0 : sections.length);
			}
			position -= adapterCount;
		}
		return 0;
	}

	public Object[] getSections() {
		ArrayList<Object> sections = new ArrayList<Object>();
		for (ListAdapter adapter : activeAdapters) {
			if (adapter instanceof SectionIndexer) {
				Object[] adapterSections = ((SectionIndexer) adapter)
						.getSections();
				if (adapterSections != null) {
					for (Object section : adapterSections) {
						sections.add(section);
					}
				}
			}
		}
		// Returns null rather than an empty array when no active child has sections.
		return sections.size() == 0 ? null : sections.toArray(new Object[0]);
	}
}
