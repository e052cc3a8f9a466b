/*
 * Shows a list of book group nodes as shelf rows and routes row clicks, long clicks and download
 * actions. getView inflates or reuses a row, keeps a BookShelfViewHolder in its tag and makes this
 * adapter the click and long-click listener, so both handlers recover the row's node from the tag.
 * In manager mode a click toggles selection; otherwise it goes to the book or speech listener. A
 * long click stores the row's progress bar, book and id in shared fields before installing
 * downloadListener on the popup, which later reads those fields to cancel or start that book's
 * download. hideProgress and setDownloadProgress change a row's bar only while that row still
 * shows the given book.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.activity.view.BookGroupDialog;
import com.netease.pris.activity.view.BookGroupMode;
import com.netease.pris.activity.view.OperateListener;
import com.netease.pris.activity.view.OperatePopupWindow;
import com.netease.pris.atom.data.Book;
import com.netease.pris.book.manager.DownloadState;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.DownloadItem;
import com.netease.pris.cache.BookDao;
import com.netease.pris.fragments.BookClickListener;
import com.netease.pris.fragments.PlayClickListener;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.fragments.widgets.BookGroupNode;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.pris.font.FontLoader;
import com.netease.pris.font.FontManager;
import com.netease.service.task.ServiceFacade;
import com.netease.service.request.ResultHolder;

import java.util.LinkedList;
import java.util.List;

/**
 * 书架列表Adapter
 */
public class GroupBookShelfAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

	LayoutInflater inflater;
	BookGroupDialog actionHandler;
	Context context;
	/**
	 * Progress bar of the row last long-pressed; downloadListener shows download progress on it.
	 */
	ProgressBar progressBar;
	BookGroupMode shelfMode;
	private BookClickListener itemClickListener;
	private PlayClickListener speechListener;

	/**
	 * Id of the book last long-pressed; empty until the first long click.
	 */
	String selectedBookId = "";
	private List<BookGroupNode> items;
	private AlphaAnimation fadeAnimation = null;
	private OperatePopupWindow downloadCallback;
	/**
	 * Supplied by setPendingDownloadIds; each shelf download started here appends its task id, and
	 * when null no ids are recorded.
	 */
	LinkedList<Integer> pendingDownloadIds;

	public GroupBookShelfAdapter(Context context, BookGroupDialog handler) {
		this.context = context;
		this.actionHandler = handler;
		inflater = LayoutInflater.from(this.context);
		initFadeAnimation();
	}

	private void initFadeAnimation() {
		// Fades from fully opaque to transparent over 200 ms; built once and reused by
		// hideProgress.
		fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeAnimation.setDuration(200);
	}

	public void setDownloadCallback(OperatePopupWindow downloadCallback) {
		this.downloadCallback = downloadCallback;
	}

	public void setItems(List<BookGroupNode> items) {
		this.items = items;
	}

	public void removeFinishedItems() {
		if (items != null) {
			// Walks backwards so removing a node doesn't shift the indices still to visit; every
			// node whose isGroup() is true is dropped, and no redraw is triggered here.
			for (int i = items.size() - 1; i >= 0; i--) {
				BookGroupNode item = items.get(i);
				if (item.isGroup()) {
					items.remove(item);
				}
			}
		}
	}

	public void setShelfMode(BookGroupMode shelfMode) {
		this.shelfMode = shelfMode;
	}

	@Override
	public int getCount() {
		// Reports 0 rows when no list is set or the list is empty.
		return items != null && items.size() > 0 ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Expects items to be set and position to be below getCount().
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids can't tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookShelfViewHolder holder = null;
		// A new row binds its child views once and keeps the holder as its tag; a reused row takes
		// the holder from its tag after re-applying the current typeface.
		if (convertView == null) {
			holder = new BookShelfViewHolder(this);
			convertView = inflater.inflate(R.layout.item_book_shelf, parent, false);
			holder.bindViews(convertView);
			convertView.setTag(holder);
		} else {
			FontLoader.applyTypeface(convertView, FontManager.getInstance().getTypeface());
			holder = (BookShelfViewHolder) convertView.getTag();
		}
		// The node is stored on the holder so the click handlers, which only get the view, can
		// find it.
		holder.item = items.get(position);
		holder.bindItem(items.get(position));
		holder.applyTheme();

		convertView.setOnClickListener(this);
		convertView.setOnLongClickListener(this);
		// The speech button shares onClick, which tells it apart from the row by its view id.
		holder.speechView.setOnClickListener(this);
		return convertView;
	}

	public boolean onLongClick(View v) {
		Object data = v.getTag();
		if (data != null && data instanceof BookShelfViewHolder) {
			BookShelfViewHolder holder = (BookShelfViewHolder) data;
			// Long clicks do nothing in manager mode, but still return true and so consume the
			// event, so no ordinary click follows.
			if (holder.item != null && shelfMode != BookGroupMode.Manager) {
				actionHandler.showGroupPopup(holder.item);
				progressBar = holder.downloadProgress;
				// The node's group item is taken as a Book; its id is what downloadListener
				// downloads or cancels.
				selectedBook = (Book) holder.item.getGroupItem();
				selectedBookId = selectedBook.getId();
				if (downloadCallback != null) {
					// The listener is installed only after the fields above are set, because
					// onOperate reads them.
					downloadCallback.setListener(downloadListener);
				}
			}
		}
		return true;
	}

	public void hideProgress(View attachView, String bookId, boolean showAnim) {
		BookShelfViewHolder holder = findHolder(attachView);
		// Acts only when the view's holder shows a non-group node for this exact book id, so a
		// reused row now showing another book is left alone; without animation the bar is also
		// reset to 0.
		if (holder != null && !holder.item.isGroup()) {
			if (((Book) holder.item.getGroupItem()).getId().equals(bookId)) {
				if (showAnim) {
					holder.downloadProgress.setVisibility(View.GONE);
					holder.downloadProgress.startAnimation(fadeAnimation);
				} else {
					holder.downloadProgress.setVisibility(View.GONE);
					holder.downloadProgress.setProgress(0);
				}
			}
		}
	}

	public void setDownloadProgress(View attachView, String bookId, int progress) {
		BookShelfViewHolder holder = findHolder(attachView);
		// Same matching as hideProgress; a matching row's bar is made visible and set to progress.
		if (holder != null && !holder.item.isGroup()) {
			if (((Book) holder.item.getGroupItem()).getId().equals(bookId)) {
				holder.downloadProgress.setVisibility(View.VISIBLE);
				holder.downloadProgress.setProgress(progress);
			}
		}
	}

	/**
	 * Returns null when the view has no tag or its tag isn't a shelf holder.
	 */
	private BookShelfViewHolder findHolder(View attachView) {
		Object data = attachView.getTag();
		if (data != null && data instanceof BookShelfViewHolder) {
			return (BookShelfViewHolder) data;
		}
		return null;
	}

	public void setPendingDownloadIds(LinkedList<Integer> atomIds) {
		this.pendingDownloadIds = atomIds;
	}

	public void onClick(View v) {
		Object data = v.getTag();
		if (data != null && data instanceof BookShelfViewHolder) {
			BookShelfViewHolder holder = (BookShelfViewHolder) data;
			if (holder.item != null) {
				if (shelfMode == BookGroupMode.Manager) {
					if (holder.item != null) {
						// Toggles the node's selection, redraws the list and queues a service
						// request with code 56.
						if (holder.item.isSelected()) {
							holder.item.setSelected(false);
						} else {
							holder.item.setSelected(true);
						}
						notifyDataSetChanged();
						ResultHolder msg = new ResultHolder();
						msg.code = 56;
						PrisTaskManager.getInstance().queueServiceRequest(msg);
					}
				} else {
					if (v.getId() == R.id.iv_book_speech_continue_play) {
						if (speechListener != null) {
							// The speech listener gets a fresh empty View rather than the clicked
							// one.
							speechListener.onPlayClick(holder.item, new View(context));
						}
					} else {
						if (itemClickListener != null) {
							itemClickListener.onBookClick(holder.item, actionHandler.getWindowLayout());
							EventTracker.trackPoint("", new String[] {});
						}
					}
				}
			}

		}

	}

	public void setBookClickListener(BookClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setPlayClickListener(PlayClickListener speechListener) {
		this.speechListener = speechListener;
	}

	/**
	 * Set by onLongClick and null until the first long press; downloadListener depends on it.
	 */
	Book selectedBook;

	public OperateListener downloadListener = new OperateListener() {

		@Override
		public void onOperate(DownloadItem item, BookGroupNode itemNode) {
			// Index 5 toggles the selected book's download and index 2 opens the book popup; other
			// indices are ignored.
			switch (item.getIndex()) {
				case 5:
					if (progressBar != null) {
						progressBar.setTag(selectedBookId);
					}
					int cacheTaskId = PrisTaskManager.getInstance().getCachedTaskId(selectedBookId);
					// A cached task id of -1 means no task exists; an existing task is cancelled
					// unless the owner is NEED_DOWNLOAD, and its cache entry is removed only once
					// it has stopped running.
					if (cacheTaskId != -1 && item.getOwner() != DownloadState.NEED_DOWNLOAD) {
						PrisTaskManager.getInstance().cancelTask(cacheTaskId);
						if (!PrisTaskManager.getInstance().isTaskRunning(cacheTaskId)) {
							PrisTaskManager.getInstance().removeCachedTask(selectedBookId);
						}
					} else {
						if (selectedBook.getSourceType() == 7) {
							// For source type 7, a true result from openCmccBook means the book
							// was handled there and no download is queued.
							if (BookShelfHelper.openCmccBook(context, selectedBook.getSubscribe())) {
								return;
							}
						}
						BookLayout layout = BookDao.findBookRecord(context, ServiceFacade.getInstance().getUserName(),
								selectedBookId);
						// A download starts when no record exists for this user and book, or the
						// record's marginTop isn't 1.
						if (layout == null || layout.marginTop != 1) {
							if (progressBar != null) {
								progressBar.setVisibility(View.VISIBLE);
								// The bar shows 5 at once so the start is visible before any real
								// progress arrives.
								progressBar.setProgress(5);
								ToastUtils.showToast(context, R.string.shelf_book_start_download);
							}
							ActionTracker.logEvent(4227,
									selectedBook.getId(),
									selectedBook.getBookSmallType() == 0 ? "1" : "0",
									"MainPage_Book");
							ActionTracker.logEvent(4168, selectedBook.getId(),
									"Bookicon");
							ShelfManager.postSetFlagEvent(true);

							int atom_id = PrisTaskManager.getInstance().queueShelfBookDownload(
									selectedBook.getSubscribe());
							if (pendingDownloadIds != null) {
								pendingDownloadIds.add(atom_id);
							}
							if (layout != null) {
								// Weight 0 or 100 becomes 5; a positive weight is shown directly,
								// and a weight from -5 down to -99 is shown negated, so -40 shows
								// 40, while -1 to -4 leave the bar unchanged. Only the loaded
								// record object is changed and nothing here writes it back.
								if (layout.weight == 0 || layout.weight == 100) {
									layout.weight = 5;
								}
								if (progressBar != null) {
									if (layout.weight > 0) {
										progressBar.setProgress((int) layout.weight);
									} else if (layout.weight <= -5 && layout.weight > -100) {
										progressBar.setProgress(((int) layout.weight) * -1);
									}
								}
							}
						}
					}
					break;
				case 2:
					actionHandler.showBookPopup(itemNode);
					break;
			}

		}
	};
}
