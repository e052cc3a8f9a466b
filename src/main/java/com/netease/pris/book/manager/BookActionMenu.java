/*
 * Builds the list of actions shown for a bookshelf node, either a group or a single book, from
 * eleven DownloadItem entries created once per instance. buildMenu picks entries by the node's
 * checked, group and expanded state, its zone type, and the book's small type, integrity, source
 * type and large type. Whenever the download entry is picked, updateDownloadItem first refreshes
 * its label, enabled flag and DownloadState from the stored book record and the running download
 * task. iconFor then maps each entry's index to a skinned drawable. The entries are shared
 * objects, so a list from an earlier buildMenu call sees later changes to the download entry.
 */
package com.netease.pris.book.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.atom.data.Book;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.DownloadItem;
import com.netease.pris.cache.BookDao;
import com.netease.pris.fragments.widgets.BookGroupNode;
import com.netease.service.task.ServiceFacade;

import java.util.ArrayList;
import java.util.List;

public class BookActionMenu {
	private static BookActionMenu instance;

	DownloadItem fattenItem; // 养肥

	DownloadItem topItem; // 置顶

	DownloadItem editGroupItem; // 编辑组名

	DownloadItem deleteItem; // 删除

	DownloadItem detailsItem; // 书籍详情

	DownloadItem monthlyDetailsItem; // 包月详情

	DownloadItem groupItem; // 分组

	DownloadItem downloadItem; // 下载更新

	DownloadItem cancelTopItem; // 取消置顶

	DownloadItem cancelFattenItem; // 取消养肥

	DownloadItem sortItem; // 排序

	/**
	 * Lazy singleton; the constructor is also public, so other instances with their own entries
	 * can exist.
	 */
	public static BookActionMenu getInstance() {
		if (instance == null) {
			instance = new BookActionMenu();
		}
		return instance;
	}

	public BookActionMenu() {
		initItems();
	}

	private void initItems() {
		// The second constructor argument is the index that iconFor switches on, so a changed
		// index needs the matching change there.
		fattenItem = new DownloadItem("养肥", 0);
		fattenItem.setBookDir("连载书籍养肥了看");
		topItem = new DownloadItem("置顶", 1);
		groupItem = new DownloadItem("分组", 2);
		detailsItem = new DownloadItem("书籍详情", 3);
		monthlyDetailsItem = new DownloadItem("包月详情",
				4);
		downloadItem = new DownloadItem("下载更新", 5);
		deleteItem = new DownloadItem("删除", 6);
		editGroupItem = new DownloadItem("编辑组名", 7);
		cancelTopItem = new DownloadItem("取消置顶", 8);
		cancelFattenItem = new DownloadItem("取消养肥",
				9);
		sortItem = new DownloadItem("排序", 10);
	}

	public List<DownloadItem> buildMenu(BookGroupNode node) {
		List<DownloadItem> list = new ArrayList<DownloadItem>();
		// Checked groups get top or cancel-top (cancel-top when zone type is 1), then edit-group
		// and delete. Checked books get top or cancel-top only when collapsed, then group,
		// details, the download entry unless small type is -1, and delete.
		if (node.isChecked()) {
			if (node.isGroup()) {
				if (node.getZoneType() == 1) {
					list.add(cancelTopItem);
				} else {
					list.add(topItem);
				}
				list.add(editGroupItem);
				list.add(deleteItem);
			} else {
				Book book = (Book) node.getGroupItem();
				if (!node.isExpanded()) {
					if (node.getZoneType() == 1) {
						list.add(cancelTopItem);
					} else {
						list.add(topItem);
					}
				}
				list.add(groupItem);
				list.add(detailsItem);
				if (book.getBookSmallType() != -1) {
					addDownloadItemIfNeeded(list, node);
				}
				list.add(deleteItem);
			}
		} else {
			if (node.isGroup()) {
				// Any zone type other than 0, 1 or 2 also leaves the list empty.
				if (node.getZoneType() == 2) {
					// no actions for this zone type
				} else if (node.getZoneType() == 1) {
					list.add(cancelTopItem);
					list.add(editGroupItem);
					list.add(deleteItem);
				} else if (node.getZoneType() == 0) {
					list.add(topItem);
					list.add(editGroupItem);
					list.add(deleteItem);
				}
			} else {
				Book book = (Book) node.getGroupItem();
				// An expanded book whose parent is in zone type 2 gets cancel-fatten, sort,
				// details, download and delete regardless of its type fields.
				if (node.isExpanded()
						&& node.getParent().getZoneType() == 2) {
					list.add(cancelFattenItem);
					list.add(sortItem);
					list.add(detailsItem);
					addDownloadItemIfNeeded(list, node);
					list.add(deleteItem);
				} else if (node.isExpanded()) {
					// && binds tighter than ||, so the second branch below means (small type 0 and
					// integrity 1), or small type 1, 2 or -1, or source type 7. For example, small
					// type 0 with integrity 2 and source type 3 takes this first branch, while
					// small type 3 with source type 5 fits neither branch and adds nothing.
					if (book.getBookSmallType() == 0
							&& book.getIntegrity() != 1
							&& book.getSourceType() != 7) {
						list.add(fattenItem);
						list.add(groupItem);
						list.add(detailsItem);
						addDownloadItemIfNeeded(list, node);
						list.add(deleteItem);
					} else if (book.getBookSmallType() == 0
							&& book.getIntegrity() == 1
							|| book.getBookSmallType() == 1
							|| book.getBookSmallType() == 2
							|| book.getBookSmallType() == -1
							|| book.getSourceType() == 7) {
						list.add(groupItem);
						list.add(detailsItem);
						if (book.getBookSmallType() != -1) {
							addDownloadItemIfNeeded(list, node);
						}
						list.add(deleteItem);
					}
				} else {
					// A collapsed book whose large type is "monthly" gets only top or cancel-top,
					// monthly details and delete. Other collapsed books follow the same two type
					// branches as expanded ones, with top or cancel-top inserted before the group
					// entry.
					if ("monthly".equals(book.getBookLargeType())) {
						if (node.getZoneType() == 1) {
							list.add(cancelTopItem);
						} else {
							list.add(topItem);
						}
						list.add(monthlyDetailsItem);
						list.add(deleteItem);
					} else {
						if (book.getBookSmallType() == 0
								&& book.getIntegrity() != 1
								&& book.getSourceType() != 7) {
							list.add(fattenItem);
							if (node.getZoneType() == 1) {
								list.add(cancelTopItem);
							} else {
								list.add(topItem);
							}
							list.add(groupItem);
							list.add(detailsItem);
							addDownloadItemIfNeeded(list, node);
							list.add(deleteItem);
						} else if (book.getBookSmallType() == 0
								&& book.getIntegrity() == 1
								|| book.getBookSmallType() == 1
								|| book.getBookSmallType() == 2
								|| book.getBookSmallType() == -1
								|| book.getSourceType() == 7) {
							if (node.getZoneType() == 1) {
								list.add(cancelTopItem);
							} else {
								list.add(topItem);
							}
							list.add(groupItem);
							list.add(detailsItem);
							if (book.getBookSmallType() != -1) {
								addDownloadItemIfNeeded(list, node);
							}
							list.add(deleteItem);
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * Group nodes never get the download entry, and neither does a book whose subscription reports
	 * isBookLive as true.
	 */
	private void addDownloadItemIfNeeded(List<DownloadItem> list, BookGroupNode node) {
		if (!node.isGroup()) {
			if (!((Book) node.getGroupItem()).getSubscribe().isBookLive()) {
				DownloadItem item = updateDownloadItem(node);
				list.add(item);
			}
		}
	}

	/**
	 * Without a stored book record the entry reads as need-download and is enabled. A record with
	 * marginTop == 1 makes it finished and disabled. Otherwise, whether the cached task id is
	 * running decides between need-download and downloading.
	 */
	private DownloadItem updateDownloadItem(BookGroupNode node) {
		if (downloadItem != null && !node.isGroup()) {
			Book book = (Book) node.getGroupItem();
			BookLayout layout = BookDao.findBookRecord(
					ShareTextHelper.getContext(), ServiceFacade.getInstance()
							.getUserName(), book.getId());
			int downloadTaskId = PrisTaskManager.getInstance()
					.getCachedTaskId(book.getId());
			if (layout != null) {
				if (layout.marginTop != 1) {
					if (!PrisTaskManager.getInstance().isTaskRunning(
							downloadTaskId)) {
						downloadItem.setName("下载更新");
						downloadItem.setEnabled(true);
						downloadItem
								.setOwner(DownloadState.NEED_DOWNLOAD);
					} else {
						if (PrisTaskManager.getInstance().isTaskRunning(
								downloadTaskId)) {
							downloadItem.setName("下载中...");
							downloadItem.setEnabled(true);
							downloadItem
									.setOwner(DownloadState.DOWNLOADING);
						}
					}
				} else {
					downloadItem.setName("下载完毕");
					downloadItem.setEnabled(false);
					downloadItem.setOwner(DownloadState.FINISH_DOWNLOAD);
				}
			} else {
				downloadItem.setName("下载更新");
				downloadItem.setEnabled(true);
				downloadItem.setOwner(DownloadState.NEED_DOWNLOAD);
			}
		}
		// Returns the one shared entry, mutated in place, even when the node was a group and
		// nothing was refreshed.
		return downloadItem;
	}

	public Drawable iconFor(DownloadItem item) {
		int index = item.getIndex();
		Context context = ShareTextHelper.getContext();
		if (index == 0) {
			return SkinManager.getInstance(context).getSkinDrawable(
					R.drawable.icon_fatten);
		} else if (index == 9) {
			return SkinManager.getInstance(context).getSkinDrawable(
					R.drawable.icon_cancel_fatten);
		} else if (index == 1) {
			return SkinManager.getInstance(context).getSkinDrawable(
					R.drawable.icon_top);
		} else if (index == 8) {
			return SkinManager.getInstance(context).getSkinDrawable(
					R.drawable.icon_top_cancel);
		} else if (index == 2) {
			return SkinManager.getInstance(context).getSkinDrawable(
					R.drawable.icon_group);
		} else if (index == 3
				|| index == 4) {
			return SkinManager.getInstance(context).getSkinDrawable(
					R.drawable.icon_details);
		} else if (index == 5) {
			// The download entry's icon also depends on its state: FINISH_DOWNLOAD shows the
			// unpressed icon, and any other state shows the normal one.
			if (item.getOwner() == DownloadState.FINISH_DOWNLOAD) {
				return SkinManager.getInstance(context).getSkinDrawable(
						R.drawable.icon_download_unpress);
			} else {
				return SkinManager.getInstance(context).getSkinDrawable(
						R.drawable.icon_download);
			}
		} else if (index == 6) {
			return SkinManager.getInstance(context).getSkinDrawable(
					R.drawable.icon_trash);
		} else if (index == 7) {
			return SkinManager.getInstance(context).getSkinDrawable(
					R.drawable.icon_group_edit);
		} else if (index == 10) {
			return SkinManager.getInstance(context).getSkinDrawable(
					R.drawable.icon_sorting);
		} else {
			// Indices outside 0 to 10 get no icon.
			return null;
		}
	}
}
