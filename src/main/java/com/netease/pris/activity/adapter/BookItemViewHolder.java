/*
 * Holds the views of one bookshelf row and fills them from a BookGroupNode, which is either a
 * group of books or a single book. findViews must run first. bind then goes through bindItem to
 * bindGroup or bindBookItem, and finally sets the selection mark. Group rows show the name, child
 * count and up to four child covers. Book rows show title, author or chapter text and reading
 * progress, then bindSingle draws the cover and tag. Progress comes from the stored per-user
 * reading record when there is one, otherwise from the Book.
 */
package com.netease.pris.activity.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.Group;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.cache.BookDao;
import com.netease.pris.fragments.widgets.BookGroupNode;
import com.netease.pris.fragments.widgets.HomeGroupItem;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.service.task.ServiceFacade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class BookItemViewHolder {

	TextView titleView;
	ImageView tagView;
	TextView authorOrChapterView;
	TextView progressInfoView;
	ImageView newRemindView;
	TextView selectView;

	RelativeLayout groupOneLayout;
	RelativeLayout groupTwoLayout;
	RelativeLayout groupThreeLayout;
	RelativeLayout groupFourLayout;
	RelativeLayout singleLayout;
	HomeGroupItem groupItemView;

	/**
	 * Filled by findViews in the order one, two, three, four; bindGroupChildren uses a child's
	 * position as the index into this list.
	 */
	List<RelativeLayout> groupLayouts;// 书按集圈复制的4个
	BookGroupNode groupItem;// 书或集合item
	ImageView arrowView;

	/**
	 * Owning adapter; its context is used for string resources and for the reading-record lookup.
	 */
	final ShelfAdapter adapter;

	BookItemViewHolder(ShelfAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Must be called once on the inflated row before any bind call, because every bind method
	 * dereferences these fields.
	 */
	public void findViews(View view) {
		titleView = (TextView) view.findViewById(R.id.tv_title);
		tagView = (ImageView) view.findViewById(R.id.iv_tag);
		authorOrChapterView = (TextView) view.findViewById(R.id.author_or_newchapter);
		progressInfoView = (TextView) view.findViewById(R.id.tv_progress_info);
		newRemindView = (ImageView) view.findViewById(R.id.iv_new_remind);
		selectView = (TextView) view.findViewById(R.id.tv_select);
		selectView.setVisibility(View.VISIBLE);

		groupOneLayout = (RelativeLayout) view.findViewById(R.id.layout_group_one);
		groupTwoLayout = (RelativeLayout) view.findViewById(R.id.layout_group_two);
		groupThreeLayout = (RelativeLayout) view.findViewById(R.id.layout_group_three);
		groupFourLayout = (RelativeLayout) view.findViewById(R.id.layout_group_four);
		singleLayout = (RelativeLayout) view.findViewById(R.id.linearLayout_single);
		groupItemView = (HomeGroupItem) view.findViewById(R.id.linearLayout_group);
		arrowView = (ImageView) view.findViewById(R.id.iv_group_arrow);

		RelativeLayout[] groupTmp = { groupOneLayout, groupTwoLayout, groupThreeLayout, groupFourLayout };
		groupLayouts = new ArrayList<RelativeLayout>();
		groupLayouts.addAll(Arrays.asList(groupTmp));

	}

	/**
	 * A null node is skipped, so the row keeps whatever it showed before.
	 */
	public void bind(BookGroupNode groupItem) {
		if (groupItem != null)
			bindItem(groupItem);
	}

	public void bindSingle(BookGroupNode groupItem) {
		Book book = (Book) groupItem.getGroupItem();

		// The corner icon is set first so that a recommended book's icon, drawn into the same
		// tagView next, replaces it.
		BookShelfHelper.updateCornerIcon(book, tagView);

		if (book.getIsRecommendBook() == 1) {
			BookShelfHelper.updateRecommendIcon(book, tagView);
		}

		BookShelfHelper.bindBookView(singleLayout, book, false, false, true);

	}

	public void bindGroupChildren(BookGroupNode groupItem) {

		List<BookGroupNode> children = groupItem.getChildNodes();

		// 本来隐藏所有的
		for (RelativeLayout layout : groupLayouts)
			layout.setVisibility(View.GONE);

		// The cells were hidden above so that a reused row that showed four covers keeps none
		// stale; a null child list leaves all four hidden.
		if (children != null) {

			// Example: six children make cells 0 to 3 visible with the first four books; children
			// 4 and 5 are still cast to Book but get no cell.
			for (int i = 0; i < children.size(); ++i) {

				BookGroupNode bookGroupNode = children.get(i);
				Book book = (Book) bookGroupNode.getGroupItem();

				if (i <= 3) { // 只显示4本
					View view = groupLayouts.get(i);
					view.setVisibility(View.VISIBLE);

					BookShelfHelper.bindBookView(view, book, false, true, true);

				}

			}

		}

	}

	public void bindGroup(BookGroupNode groupItem) {

		singleLayout.setVisibility(View.GONE);
		groupItemView.setVisibility(View.VISIBLE);
		progressInfoView.setVisibility(View.GONE);
		newRemindView.setVisibility(View.GONE);

		// INVISIBLE rather than GONE keeps the tag's space in the layout.
		tagView.setVisibility(View.INVISIBLE);

		Group group = (Group) groupItem.getGroupItem();

		titleView.setText(group.getGroup());

		authorOrChapterView.setText(group.getChildCount() + "");

		bindGroupChildren(groupItem);

	}

	public void bindBookItem(BookGroupNode groupItem) {

		singleLayout.setVisibility(View.VISIBLE);
		groupItemView.setVisibility(View.GONE);
		progressInfoView.setVisibility(View.VISIBLE);

		Book book = (Book) groupItem.getGroupItem();

		// A small type outside -1 to 2 only changes visibility here, leaving title and text from
		// the previous binding.
		if (book.getBookSmallType() == -1) {

			newRemindView.setVisibility(View.GONE);

			titleView.setText(book.getTitle() + "");
			authorOrChapterView.setText( "");

			setProgress(book);

		} else if (book.getBookSmallType() == 0) {

			titleView.setText(book.getTitle() + "");

			// The badge needs both a server update time newer than the local one and a positive
			// update count.
			if (book.getUpdateTime() > book.getLocalUpdateTime() && book.getmUpdateCount() > 0) {
				newRemindView.setVisibility(View.VISIBLE);
			} else {
				newRemindView.setVisibility(View.GONE);
			}

			BookLayout record = BookDao.findBookRecord(adapter.context, ServiceFacade.getInstance().getUserName(),
					book.getId());
			int readCount;

			if (record != null) {
				// startPage 4 gives readCount 5; a start page of 0 falls back to the book's own
				// read count.
				readCount = record.startPage > 0 ? record.startPage + 1 : book.getmReadCount();
			} else {
				readCount = book.getmReadCount();
			}

			int totalCount = book.getmTotalCount();
			// Clamped at zero: totalCount 12 with readCount 5 gives 7, but readCount 15 gives 0.
			int unreadCount = totalCount - readCount > 0 ? totalCount - readCount : 0;

			if (readCount == 0) {
				progressInfoView.setText(adapter.context.getString(R.string.book_has_not_read_count, unreadCount));
			} else {
				progressInfoView.setText(adapter.context.getString(R.string.book_has_read_and_not_count, readCount,
						unreadCount));
			}

			if (book.getIntegrity() == 3) {
				authorOrChapterView.setText(book.getmUpdateTitle() != null ? book.getmUpdateTitle() : "");
			} else {
				authorOrChapterView.setText(book.getBookAuthor() + "");
			}

		} else if (book.getBookSmallType() == 1) {

			newRemindView.setVisibility(View.GONE);

			titleView.setText(book.getTitle());
			authorOrChapterView.setText(book.getBookAuthor() + "");

			setProgress(book);

		} else if (book.getBookSmallType() == 2) {

			newRemindView.setVisibility(View.GONE);

			authorOrChapterView.setText("");
			titleView.setText(book.getTitle());
			setProgress(book);
		}

		// Runs for every small type, so cover and tag are refreshed on each book bind.
		bindSingle(groupItem);
	}

	/**
	 * Prefers the record's spacing when positive, otherwise the book's total percent; both are
	 * treated as fractions and multiplied by 100.
	 */
	public void setProgress(Book book) {

		BookLayout record = BookDao.findBookRecord(adapter.context, ServiceFacade.getInstance().getUserName(),
				book.getId());
		float progress = 0;
		if (record != null && record.spacing > 0) {
			progress = record.spacing;
		} else {
			progress = (float) book.getTotalPercent();
		}

		String text = adapter.context.getString(R.string.shelf_book_item_read_process, String.format("", progress * 100));

		// Zero or negative progress shows no text.
		progressInfoView.setText(progress <= 0 ? "" : text);

	}

	private void bindItem(BookGroupNode groupItem) {

		if (groupItem.isGroup()) {
			bindGroup(groupItem);
		} else {
			bindBookItem(groupItem);
		}

		// Groups with selected children swap the arrow for a selected mark, and groups with none
		// show only the arrow; books always show the mark, selected only when the count is
		// positive.
		int childCount = groupItem.countSelectedChildren();

		if (groupItem.isGroup()) {
			if (childCount > 0) {
				selectView.setVisibility(View.VISIBLE);
				arrowView.setVisibility(View.GONE);
				selectView.setSelected(true);
			} else {
				selectView.setVisibility(View.GONE);
				arrowView.setVisibility(View.VISIBLE);
			}
		} else {
			selectView.setVisibility(View.VISIBLE);
			arrowView.setVisibility(View.GONE);
			if (childCount > 0) {
				selectView.setSelected(true);
			} else {
				selectView.setSelected(false);
			}

		}

	}
}
