/*
 * Fills a grid of table-of-contents cells in one of two modes: mode 1 shows Note chapters by
 * markText, while mode 0 shows ChapterInfo pages with a background and text colour chosen per
 * page. Each cell's holder records the position last bound. A click listener on the cell reads
 * that position to report the chapter or page to the TocItemListener. setPages and setChapters
 * swap the data and refresh the grid.
 */
package jp.welvimex.toc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.Note;

import java.util.ArrayList;

public class TocGridAdapter extends BaseAdapter {
	Context context;
	private String currentPageId;
	int mode;
	TocItemListener listener;
	Note[] chapters;
	ArrayList<ChapterInfo> pages;

	public TocGridAdapter(Context context, int mode, Note[] chapters) {
		this.context = context;
		this.mode = mode;
		this.chapters = chapters;
	}

	public TocGridAdapter(Context context, int mode,
			ArrayList<ChapterInfo> pages) {
		this.context = context;
		this.mode = mode;
		this.pages = pages;
	}

	/**
	 * Only the list matching the mode is counted; any other mode, or a null list, gives 0 cells.
	 */
	public int getCount() {
		int count = 0;
		if ((this.mode == 1) && (this.chapters != null))
			count = this.chapters.length;
		else if ((this.mode == 0) && (this.pages != null))
			count = this.pages.size();
		return count;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0L;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TocGridViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.pris_booklive_toc_grid_item, null);
			holder = new TocGridViewHolder(this);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.vipTag = (ImageView) convertView.findViewById(R.id.vip_tag);
			holder.position = position;
			convertView.setTag(holder);
			// Attached once per inflated cell, it reads the position from the tag and the mode and
			// listener from the adapter at click time, so a recycled cell reports its new
			// position; with no listener the click is ignored.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener == null)
						return;
					TocGridViewHolder holder = (TocGridViewHolder) v.getTag();
					int position = holder.position;
					if (mode == 1)
						listener.onChapterClick(position,
								chapters[position]);
					else if (mode == 0)
						listener.onPageClick(position,
								pages.get(position));
				}
			});
		} else {
			holder = (TocGridViewHolder) convertView.getTag();
		}
		// Set on every bind, new or recycled, so the click handler sees the current position.
		holder.position = position;
		if (this.mode == 1) {
			// Chapter cells never show the vip tag.
			holder.vipTag.setVisibility(View.GONE);
			holder.title.setText(this.chapters[position].markText);
		} else {
			ChapterInfo page = this.pages.get(position);
			// The page matching currentPageId gets the reading background; otherwise flags 100
			// gets the download one, and anything else the plain page one. page.author must be
			// non-null here.
			if (page.author.equals(this.currentPageId))
				convertView.setBackgroundDrawable(SkinManager.getInstance(
						this.context).getSkinDrawable(
						R.drawable.booklive_toc_reading_selector));
			else if (page.flags == 100)
				convertView.setBackgroundDrawable(SkinManager.getInstance(
						this.context).getSkinDrawable(
						R.drawable.booklive_toc_download_selector));
			else
				convertView.setBackgroundDrawable(SkinManager.getInstance(
						this.context).getSkinDrawable(
						R.drawable.booklive_toc_page_bg_selector));
			holder.title.setText(page.text);
			// When endLine is 0 or endWord is 1 or 2, the tag is made INVISIBLE, keeping its
			// space, and toc_pay_textcolor is used. Otherwise the tag shows, and the plain
			// background overrides the reading or download look chosen above.
			if ((page.endLine == 0) || (page.endWord == 1)
					|| (page.endWord == 2)) {
				holder.vipTag.setVisibility(View.INVISIBLE);
				holder.title.setTextColor(SkinManager.getInstance(this.context)
						.getSkinColor(R.color.toc_pay_textcolor));
			} else {
				holder.vipTag.setVisibility(View.VISIBLE);
				holder.title.setTextColor(SkinManager.getInstance(this.context)
						.getSkinColor(R.color.toc_nopay_textcolor));
				convertView.setBackgroundDrawable(SkinManager.getInstance(
						this.context).getSkinDrawable(
						R.drawable.booklive_toc_page_bg_selector));
			}
		}
		return convertView;
	}

	public void setCurrentPageId(String currentPageId) {
		this.currentPageId = currentPageId;
	}

	public void setListener(TocItemListener listener) {
		this.listener = listener;
	}

	/**
	 * Replacing the list and notifying lets a recycled list row reuse this adapter for another
	 * group.
	 */
	public void setPages(ArrayList<ChapterInfo> pages) {
		this.pages = pages;
		notifyDataSetChanged();
	}

	public void setChapters(Note[] chapters) {
		this.chapters = chapters;
		notifyDataSetChanged();
	}
}
