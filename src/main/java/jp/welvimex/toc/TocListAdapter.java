/*
 * Turns a flat ChapterInfo list into groups, one list row per header. Each row holds a MyGridView
 * whose TocGridAdapter shows that group's pages in page mode. The constructor runs buildGroups,
 * which fills headers and groups under matching indexes and notes the group holding currentPageId.
 * Recycled rows swap new pages into the grid adapter they already have.
 */
package jp.welvimex.toc;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.book.model.ChapterInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class TocListAdapter extends BaseAdapter {
	Context context;
	private int currentIndex;
	private String currentPageId;
	private ArrayList<ChapterInfo> headers = new ArrayList();
	TocItemListener listener;
	private ArrayList<ChapterInfo> items;
	private SparseArray<ArrayList<ChapterInfo>> groups = new SparseArray();

	public TocListAdapter(Context context, ArrayList<ChapterInfo> items,
			String currentPageId) {
		this.context = context;
		this.items = items;
		this.currentPageId = currentPageId;
		buildGroups();
	}

	// entries with paragraphIndex 0 start a new group; following entries belong to it
	public void buildGroups() {
		// Entries before the first header go into a list that is never stored, so they do not
		// show. For example, [H1, a, b, H2, c] gives headers [H1, H2] and groups {0: [a, b], 1:
		// [c]}.
		if (this.items != null) {
			ArrayList chapter = new ArrayList();
			int i = 0;
			Iterator iterator = this.items.iterator();
			while (true) {
				if (!iterator.hasNext())
					return;
				ChapterInfo info = (ChapterInfo) iterator.next();
				if (info.paragraphIndex == 0) {
					chapter = new ArrayList();
					this.headers.add(info);
					this.groups.put(i, chapter);
					++i;
				} else {
					// i has already moved past the current header, so i - 1 is the index of this
					// entry's group; an entry before any header would give -1.
					if (info.author.equals(this.currentPageId))
						this.currentIndex = (i - 1);
					chapter.add(info);
				}
			}
		}
	}

	public int getCount() {
		int number = 0;
		if (this.groups != null)
			number = this.groups.size();
		return number;
	}

	public Object getItem(int position) {
		return null;
	}

	/**
	 * A currentIndex of -1, or the default 0 when no page matched, both yield group 0.
	 */
	public int getCurrentGroupIndex() {
		if (this.currentIndex > 0)
			return this.currentIndex;
		else
			return 0;
	}

	public long getItemId(int position) {
		return 0L;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ArrayList<ChapterInfo> chapter = this.groups
				.get(position);
		TocListViewHolder holder;
		// The grid adapter is made once per inflated row, taking the listener and currentPageId as
		// they are now; a later setListener reaches only rows inflated afterwards.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.pris_booklive_toc_list_item, null);
			holder = new TocListViewHolder(this);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.grid = (MyGridView) convertView.findViewById(R.id.gv);
			holder.adapter = new TocGridAdapter(this.context, 0,
					chapter);
			holder.adapter.setListener(this.listener);
			holder.adapter.setCurrentPageId(this.currentPageId);
			holder.grid.setAdapter(holder.adapter);
			convertView.setTag(holder);
		} else {
			holder = (TocListViewHolder) convertView.getTag();
			// A recycled row keeps its grid adapter and only swaps in this position's pages.
			holder.adapter.setPages(chapter);
		}
		ChapterInfo header = this.headers.get(position);
		// A header with wordCount 2 hides the row title; any other header shows its text.
		if (header.wordCount == 2)
			holder.title.setVisibility(View.GONE);
		else {
			holder.title.setText(header.text);
			holder.title.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public void setListener(TocItemListener listener) {
		this.listener = listener;
	}
}
