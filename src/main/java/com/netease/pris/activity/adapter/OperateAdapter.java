/*
 * Backs the action menu popup for one bookshelf node. setItem stores the node in currentItem and
 * builds its menu entries. getView binds each entry through an OperateItemViewHolder and makes
 * this adapter the row's click listener. onClick dispatches on the tapped entry's index to move
 * the node between zones, pin or unpin it, rename it through the shared CreateGroupDialog, show
 * delete dialogs or open detail screens. It then posts a delete event, notifies the action
 * listener and dismisses the popup.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.activity.BaoyuePackageDetailActivity;
import com.netease.pris.activity.FattenSortActivity;
import com.netease.pris.activity.SubsInfoActivity;
import com.netease.pris.activity.dialog.CreateGroupDialog;
import com.netease.pris.activity.dialog.TextCallback;
import com.netease.pris.activity.view.OperateListener;
import com.netease.pris.activity.view.OperatePopupWindow;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.book.manager.BookActionMenu;
import com.netease.pris.book.model.DownloadItem;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.fragments.widgets.BookGroupNode;
import com.netease.pris.image.ClickGuard;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class OperateAdapter extends BaseAdapter implements View.OnClickListener {

	Context context;
	private LayoutInflater inflater;
	BookGroupNode currentItem;
	private List<DownloadItem> items;
	private OperatePopupWindow dialog;
	private OperateListener actionListener;
	CreateGroupDialog inputDialog;

	public OperateAdapter(Context context, OperatePopupWindow dialog) {
		this.context = context;
		this.dialog = dialog;
		inflater = LayoutInflater.from(context);
		// One rename dialog per adapter; its callback acts on whichever node currentItem holds
		// when text is confirmed, and does nothing if none is set.
		inputDialog = new CreateGroupDialog(this.context, R.style.Alphadialog);
		inputDialog.setTextCallback(new TextCallback() {

			@Override
			public void onText(String text) {
				if (currentItem != null) {
					currentItem.renameGroup(text + "");
					ServiceFacade.getInstance().refreshCategory(DataCategory.Book);
					ShelfManager.postCheckEvent();
					inputDialog.dismiss();

					ToastUtils.showToast(context, "");
				}
			}
		});

	}

	public void setItem(BookGroupNode groupItem) {
		currentItem = groupItem;
		// Must be called before the adapter is shown, since getItem and getView index items
		// directly and onClick reads currentItem.
		items = BookActionMenu.getInstance().buildMenu(groupItem);
	}

	@Override
	public int getCount() {
		return (items != null && items.size() > 0) ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		OperateItemViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new OperateItemViewHolder(this);
			convertView = inflater.inflate(R.layout.item_book_operate_name, parent, false);
			viewHolder.findViews(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (OperateItemViewHolder) convertView.getTag();
		}

		// Reset on every bind, so after reuse onClick reads the entry now shown.
		viewHolder.item = items.get(position);
		viewHolder.bind(items.get(position), convertView);
		convertView.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Rapid repeated taps are dropped before any action runs.
		if (ClickGuard.isFastClick(v)) {
			return;
		}

		Object tag = v.getTag();
		if (tag != null && tag instanceof OperateItemViewHolder) {
			OperateItemViewHolder holder = (OperateItemViewHolder) tag;
			if (holder.item != null) {

				// Each index selects one action; indices 2 and 5 only record tracking events in
				// this method.
				if (holder.item.getIndex() == 1) {
					EventTracker.trackAddStickClick();

					if (currentItem.getGroupItem() != null) {
						EventTracker.trackPoint("", new String[] {});
					}

					ShelfManager.moveToZone1(currentItem, currentItem.isChecked());
				} else if (holder.item.getIndex() == 0) {// 全部置顶

					EventTracker.trackAddFattenClick();

					if (currentItem.getGroupItem() != null) {
						EventTracker.trackPoint("", new String[] {});
					}

					ShelfManager.moveToTopZone(currentItem);
				} else if (holder.item.getIndex() == 9) {// 取消全部置顶

					EventTracker.trackRemoveFattenClick();

					// An expanded node is selected alone; otherwise each of its children is
					// selected, and the list becomes the node's own child list.
					List<BookGroupNode> nodes = new ArrayList<BookGroupNode>();
					if (currentItem.isExpanded()) {
						currentItem.setSelected(true);
						nodes.add(currentItem);
					} else {
						nodes = currentItem.getChildNodes();
						for (BookGroupNode node : nodes) {
							node.setSelected(true);
						}
					}

					Set<List<BookGroupNode>> groups = ShelfManager.collectGroupSets(nodes);
					Iterator<List<BookGroupNode>> ii = groups.iterator();

					// In each collected list, only nodes both selected and expanded are moved to
					// zone 0 within their parent and removed from the list.
					while (ii.hasNext()) {

						List<BookGroupNode> bookGroupNodes = ii.next();

						Iterator<BookGroupNode> iii = bookGroupNodes.iterator();

						while (iii.hasNext()) {
							BookGroupNode node = iii.next();

							if (!node.isSelected() || !node.isExpanded())
								continue;

							node.setZoneType(0);

							node.getParent().moveChildTo(node.getIndex(), 0, -10000);
							ShelfManager.postUpdateEvent();
							// Removing through the iterator keeps the traversal valid while the
							// list shrinks.
							iii.remove();

							node.setSelected(false);
							// From the node's index onward each entry's stored index is set to its
							// list position, so entries after a removed one move down by one.
							int index = node.getIndex();
							for (; index < bookGroupNodes.size(); index++) {
								BookGroupNode oNode = bookGroupNodes.get(index);
								oNode.setIndex(index);
							}

						}
					}

					ToastUtils.showToast(context, "");

					ShelfManager.saveGroupUpdateTime(ShelfManager.getFirstGroup());

				} else if (holder.item.getIndex() == 8) {

					EventTracker.trackRemoveStickClick();

					ShelfManager.moveToZone0(currentItem, currentItem.isChecked());

					if (currentItem.isGroup() == false) {
						Book book = (Book) currentItem.getGroupItem();
						if (book.getIsRecommendBook() == 1) {
							EventTracker.trackPoint("", new String[] {});
						}
					}

				} else if (holder.item.getIndex() == 2) {
					EventTracker.trackChooseGroupClick();

					if (currentItem.getGroupItem() != null) {
						EventTracker.trackPoint("", new String[] {});
					}

				} else if (holder.item.getIndex() == 6) {// 删除书籍

					if (currentItem.getGroupItem() != null) {
						EventTracker.trackPoint("", new String[] {});
					}

					// The delete dialogs take a list; here it holds one node, so the tip's count
					// is 1.
					List<BookGroupNode> nodes = new ArrayList<BookGroupNode>();
					nodes.add(currentItem);

					// Groups get the delete-all dialog; a book gets a tip chosen by its large
					// type.
					if (currentItem.isGroup()) {
						ShelfManager.showDeleteAllDialog(context, nodes, currentItem.isChecked());
					} else {
						Book book = (Book) currentItem.getGroupItem();
						if (book.getIsRecommendBook() == 1) {
							EventTracker.trackPoint("", new String[] {});
						}

						String tips;
						if ("".equals(book.getBookLargeType())) {
							tips = context.getString(R.string.shelf_delete_baoyue);
						} else {
							tips = context.getString(R.string.home_delete_some_books, nodes.size());
						}
						ShelfManager.showDeleteGroupDialog(context, tips, nodes, currentItem.isChecked());

					}

				} else if (holder.item.getIndex() == 7) {
					EventTracker.trackMbRenameClick();

					inputDialog.setCategory(DataCategory.Book);

					// Prefilled with the current name; the rename itself happens in the callback
					// set in the constructor.
					inputDialog.setGroupName(currentItem.getGroupItem().getGroup());
					inputDialog.show();
				} else if (holder.item.getIndex() == 10) {

					FattenSortActivity.start(this.context);

				} else if (holder.item.getIndex() == 5) {

					EventTracker.trackDownloadClick();
					if (currentItem.getGroupItem() != null) {
						EventTracker.trackPoint("", new String[] {});
					}

				} else if (holder.item.getIndex() == 3) { // 查看详情

					EventTracker.trackDetailBookClick();

					if (currentItem.getGroupItem() != null) {
						EventTracker.trackPoint("", new String[] {});
					}

					// Casts the node to Book and opens the detail screen for its subscription.
					Book book = (Book) currentItem.getGroupItem();
					SubsInfoActivity.start(context, book.getSubscribe());

				} else if (holder.item.getIndex() == 4) {

					EventTracker.trackDetailBaoyueClick();

					Book book = (Book) currentItem.getGroupItem();
					BaoyuePackageDetailActivity.start(this.context, book.getId());

				}

				// Posted after every handled entry, whichever branch ran, followed by the listener
				// callback and popup dismissal.
				ShelfManager.postDeleteEvent();

				if (actionListener != null) {
					actionListener.onOperate(holder.item, currentItem);
				}

				if (dialog != null) {
					dialog.dismiss();
				}

			}
		}
	}

	/**
	 * Optional; when null, onClick skips the callback.
	 */
	public void setActionListener(OperateListener actionListener) {
		this.actionListener = actionListener;
	}

}
