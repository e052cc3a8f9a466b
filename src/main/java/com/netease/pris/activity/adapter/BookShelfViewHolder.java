/*
 * Holds the views of one bookshelf row and fills them from a BookGroupNode whose group item is a
 * Book, reading the mode, context and selected id from the owning GroupBookShelfAdapter. bindViews
 * must run first, since applyTheme and the bind methods use the views it looks up. bindItem sets
 * the download bar, then bindBookInfo fills the text by the book's small type, the selection mark
 * and the speech button, and ends with bindCoverAndTags. Read progress comes from the BookLayout
 * record stored for the current user and book, falling back to the Book's own counts or percent.
 */
package com.netease.pris.activity.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.BookGroupMode;
import com.netease.pris.atom.data.Book;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.cache.BookDao;
import com.netease.pris.fragments.widgets.BookGroupNode;
import com.netease.pris.fragments.widgets.HomeGroupItem;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.service.task.ServiceFacade;

/**
 * 书架列表项ViewHolder
 */
class BookShelfViewHolder {
	BookGroupNode item;

	RelativeLayout rowView;
	ImageView newRemindView;
	TextView authorView;
	TextView titleView;
	TextView progressInfoView;
	LinearLayout rootLayout;
	HomeGroupItem groupItem;
	ImageView tagView;
	ProgressBar downloadProgress;
	TextView selectView;
	View speechView;
	final GroupBookShelfAdapter adapter;

	BookShelfViewHolder(GroupBookShelfAdapter adapter) {
		this.adapter = adapter;
	}

	public void bindViews(View convertView) {
		rootLayout = (LinearLayout) convertView.findViewById(R.id.ll_root);
		tagView = (ImageView) convertView.findViewById(R.id.iv_tag);
		groupItem = (HomeGroupItem) convertView.findViewById(R.id.linearLayout_group);
		titleView = (TextView) convertView.findViewById(R.id.tv_title);
		newRemindView = (ImageView) convertView.findViewById(R.id.iv_new_remind);
		authorView = (TextView) convertView.findViewById(R.id.author_or_newchapter);
		progressInfoView = (TextView) convertView.findViewById(R.id.tv_progress_info);
		selectView = (TextView) convertView.findViewById(R.id.tv_select);
		rowView = (RelativeLayout) convertView.findViewById(R.id.linearLayout_single);
		downloadProgress = (ProgressBar) rowView.findViewById(R.id.download_progress);
		// The download bar forwards clicks to the adapter, which must therefore be a
		// View.OnClickListener, and the holder in its tag lets the adapter find this row.
		downloadProgress.setOnClickListener(adapter);
		downloadProgress.setTag(this);
		// The selection mark's visibility is decided once, when the row is inflated, from the
		// adapter's mode at that time.
		if (adapter.shelfMode == BookGroupMode.Manager) {
			selectView.setVisibility(View.VISIBLE);
		} else {
			selectView.setVisibility(View.GONE);
		}
		speechView = convertView.findViewById(R.id.iv_book_speech_continue_play);
		speechView.setTag(this);

	}

	/**
	 * Reskins the row with SkinManager drawables and colours; call it only after bindViews has
	 * filled the view fields.
	 */
	final void applyTheme() {
		rootLayout.setBackgroundDrawable(SkinManager.getInstance(adapter.context).getSkinDrawable(
				R.drawable.book_shelf_list_item_bg));
		groupItem.setBackgroundDrawable(SkinManager.getInstance(adapter.context).getSkinDrawable(
				R.drawable.sub_group_bg));
		titleView.setTextColor(SkinManager.getInstance(adapter.context).getSkinColor(R.color.color_6c6358));
		newRemindView.setImageDrawable(SkinManager.getInstance(adapter.context).getSkinDrawable(
				R.drawable.message_newcount_bg));
		authorView.setTextColor(SkinManager.getInstance(adapter.context).getSkinColor(R.color.color_aba59a));
		progressInfoView.setTextColor(SkinManager.getInstance(adapter.context).getSkinColor(R.color.color_807a73));

	}

	public void bindItem(BookGroupNode node) {
		if (downloadProgress != null && !adapter.selectedBookId.equals(downloadProgress.getTag())) {
			downloadProgress.setVisibility(View.GONE);
		} else {
			downloadProgress.setVisibility(View.VISIBLE);
		}
		bindBookInfo(node);
	}

	public void bindBookInfo(BookGroupNode node) {
		Book childBook = (Book) node.getGroupItem();
		// Small types -1 and 2 show the title and percent progress with no author, 1 adds the
		// author, and 0 shows chapter counts and the new-chapter mark; any other value leaves the
		// text views as the recycled row had them.
		if (childBook.getBookSmallType() == -1) {
			newRemindView.setVisibility(View.GONE);
			titleView.setText("" + childBook.getTitle());
			authorView.setText("");
			bindProgressText(childBook);
		} else if (childBook.getBookSmallType() == 0) {
			titleView.setText("" + childBook.getTitle());
			// The new mark appears only when the server update time is later than the local one
			// and at least one update is counted.
			if (childBook.getUpdateTime() > childBook.getLocalUpdateTime() && childBook.getmUpdateCount() > 0) {
				newRemindView.setVisibility(View.VISIBLE);
			} else {
				newRemindView.setVisibility(View.GONE);
			}
			String userName = ServiceFacade.getInstance().getUserName();
			BookLayout bookRecord = BookDao.findBookRecord(adapter.context, userName, childBook.getId());
			int readCount = 0;
			if (bookRecord != null) {
				// 根据书籍保存的排版信息中的startPage读取已读和未读章节数
				if (bookRecord.startPage > 0) {
					// For example, startPage 4 gives 5 read chapters; with 12 chapters in total, 7
					// remain unread.
					readCount = bookRecord.startPage + 1;
				} else {
					readCount = childBook.getmReadCount();
				}
			} else {
				readCount = childBook.getmReadCount();
			}
			int noReadCount = childBook.getmTotalCount() - readCount;
			// Clamped so a read count above the total never shows a negative unread number.
			if (noReadCount <= 0) {
				noReadCount = 0;
			}
			// With nothing read, only the unread count is shown; otherwise both counts are.
			if ( readCount == 0 ) {
				progressInfoView.setText(adapter.context
						.getString(R.string.book_has_not_read_count, noReadCount));
			} else {
				progressInfoView.setText(adapter.context.getString(R.string.book_has_read_and_not_count, readCount,
						noReadCount));
			}

			// Integrity 3 shows the latest update title in place of the author, or empty text when
			// that title is null.
			if (childBook.getIntegrity() == 3) {
				authorView.setText(childBook.getmUpdateTitle() != null ? childBook.getmUpdateTitle() : "");
			} else {
				authorView.setText("" + childBook.getBookAuthor());
			}
		} else if (childBook.getBookSmallType() == 1) {
			newRemindView.setVisibility(View.GONE);
			titleView.setText("" + childBook.getTitle());
			authorView.setText("" + childBook.getBookAuthor());
			bindProgressText(childBook);

		} else if (childBook.getBookSmallType() == 2) {
			newRemindView.setVisibility(View.GONE);
			titleView.setText("" + childBook.getTitle());
			authorView.setText("");
			bindProgressText(childBook);
		}
		if (node.isSelected()) {
			selectView.setSelected(true);
		} else {
			selectView.setSelected(false);
		}
		// Only in Common mode is the speech button shown or hidden, visible when the stored record
		// has one column; in other modes it keeps its earlier visibility.
		if (adapter.shelfMode == BookGroupMode.Common) {
			String userName = ServiceFacade.getInstance().getUserName();
			BookLayout bookRecord = BookDao.findBookRecord(adapter.context, userName, childBook.getId());
			if (bookRecord != null && bookRecord.columnCount == 1) {
				speechView.setVisibility(View.VISIBLE);
			} else {
				speechView.setVisibility(View.GONE);
			}
		}

		bindCoverAndTags(node);
	}

	public void bindProgressText(Book childBook) {
		String userName = ServiceFacade.getInstance().getUserName();
		BookLayout layout = BookDao.findBookRecord(adapter.context, userName, childBook.getId());
		float readspacing = 0;
		// A stored spacing above zero is taken as the read fraction; otherwise the Book's total
		// percent is used.
		if (layout != null && layout.spacing > 0) {
			readspacing = layout.spacing;
		} else {
			readspacing = (float) childBook.getTotalPercent();
		}
		String progressStr = adapter.context.getString(R.string.shelf_book_item_read_process,
				String.format("", 100f * readspacing));
		// No text is shown when no progress is known, meaning the value is zero or negative.
		progressInfoView.setText(readspacing <= 0 ? "" : progressStr);
	}

	public void bindCoverAndTags(BookGroupNode node) {
		Book book = (Book) node.getGroupItem();
		BookShelfHelper.updateCornerIcon(book, tagView);
		// The recommend icon is applied after the corner icon on the same tag view, and only for
		// books flagged 1.
		if (book.getIsRecommendBook() == 1) {
			BookShelfHelper.updateRecommendIcon(book, tagView);
		}
		BookShelfHelper.bindBookView(rowView, book, false, false, true);
	}
}
