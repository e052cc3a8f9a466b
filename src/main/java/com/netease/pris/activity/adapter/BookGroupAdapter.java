/*
 * Lists the places the selected shelf items can go and runs the move when a row is tapped. A
 * depth-0 row sends the selected items back onto the shelf, and any other row merges them into
 * that row's group. getView binds each row through a BookGroupViewHolder kept in the row's tag and
 * makes the adapter itself the row's click listener, so onClick reads the holder back from the tag
 * to learn which node was tapped. setItems feeds the rows and setGroups supplies the lists that
 * onClick walks. Both branches then post a delete event and dismiss the popup if one was given.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.GroupPopupWindow;
import com.netease.pris.atom.data.Book;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.fragments.widgets.BookGroupNode;
import com.netease.pris.image.ClickGuard;
import com.netease.pris.stat.EventTracker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

//移动或合并集合
public class BookGroupAdapter extends BaseAdapter implements View.OnClickListener {

	Context context;
	LayoutInflater inflater;
	private List<BookGroupNode> items;
	/**
	 * Each inner list is walked on a click, and moved nodes are taken out of it. onClick iterates
	 * this set without a null check, so setGroups must be called before any row can be tapped.
	 */
	private Set<List<BookGroupNode>> groups;// 所有书的集合
	/**
	 * May be null; when set, it is dismissed after each handled click.
	 */
	private GroupPopupWindow dialog;

	public BookGroupAdapter(Context context, GroupPopupWindow dialog) {
		this.context = context;
		this.dialog =dialog;
		inflater = LayoutInflater.from(this.context);
	}

	public void setItems(List<BookGroupNode> groupItems) {
		items = groupItems;
	}

	public void setGroups(Set<List<BookGroupNode>> groups) {
		this.groups = groups;
	}

	@Override
	public int getCount() {
		// A null or empty list gives 0, so the list shows no rows before setItems is called.
		return (items != null && items.size() > 0) ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Has no bounds or null check; the list view only asks for positions below getCount.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		BookGroupViewHolder viewHolder;
		// A row is inflated once, and its holder is stored in the tag; onClick depends on that tag
		// to find the node.
		if (convertView == null) {
			viewHolder = new BookGroupViewHolder(this);
			convertView = inflater.inflate(R.layout.item_sub_group_name, parent, false);
			viewHolder.findViews(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BookGroupViewHolder) convertView.getTag();
		}

		// Records which node this row now stands for, so a recycled row's click acts on its
		// current node.
		viewHolder.item = items.get(position);
		viewHolder.bind(items.get(position),position);
		// One listener serves all rows; the row's tag tells them apart.
		convertView.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// A click that ClickGuard.isFastClick flags is ignored, and nothing is moved.
		if (ClickGuard.isFastClick(v)) {
			return;
		}

		Object tag = v.getTag();
		// Only rows built by getView carry a BookGroupViewHolder tag; any other view is ignored.
		if (tag != null && tag instanceof BookGroupViewHolder) {
			BookGroupViewHolder holder = (BookGroupViewHolder) tag;
			if (holder.item != null) {

				//层级为0的为“移到书架” 层级大于0的为集合 的移动
				if(holder.item.getDepth()==0)
				{
					//移到书架
					EventTracker.trackRemoveGroupClick();
                    EventTracker.trackPoint("", new String[] {});
					// Every group list is scanned. A node that is both selected and expanded gets
					// zone type 0, is moved to index 0 of its parent and is removed through the
					// iterator, so the list is not modified behind a running loop.
					Iterator<List<BookGroupNode>> ii = groups.iterator();
					while (ii.hasNext()) {
						List<BookGroupNode> bookGroupNodes = ii.next();

						Iterator<BookGroupNode> iii = bookGroupNodes.iterator();
						while (iii.hasNext()) {
							BookGroupNode node = iii.next();

							if (node.isSelected() && node.isExpanded()) {
								node.setZoneType(0);

								node.getParent().moveChildTo(node.getIndex(), 0, -10000);
								ShelfManager.postUpdateEvent();
								iii.remove();

								node.setSelected(false);
								// Nodes from the removed node's old index onward are renumbered to
								// their new list positions. Example: from [a:0, b:1, c:2],
								// removing b leaves c at position 1, and the loop sets c's index
								// to 1.
								int index = node.getIndex();
								for (; index < bookGroupNodes.size(); index++) {
									BookGroupNode oNode = bookGroupNodes.get(index);
									oNode.setIndex(index);
								}
							}
							// Posted once for each visited node, whether or not it was moved.
							ShelfManager.postBatchEvent();
						}
					}
					
					
				}else {
					// Nodes to merge are gathered here and merged only after both loops end.
					List<BookGroupNode> subMerges = new ArrayList<BookGroupNode>();

					for( List<BookGroupNode> bookGroupNodes : groups){

						for(Iterator<BookGroupNode> iii = bookGroupNodes.iterator(); iii.hasNext(); ){ 

							BookGroupNode node = iii.next();
							if (node.isSelected() && node.isExpanded()) {
								// A node already inside the target group (same gid as the tapped
								// row) is left in place; any other node is moved to index 0 of its
								// parent, removed, and the nodes after it are renumbered.
								if (node.getParent().getGroupItem().getGid() != holder.item.getGroupItem().getGid()) {
									node.getParent().moveChild(node.getIndex(), 0);
									iii.remove();

									int index = node.getIndex();
									for (; index < bookGroupNodes.size(); index++) {
										BookGroupNode oNode = bookGroupNodes.get(index);
										oNode.setIndex(index);
									}
								}

							}
							
							// A selected node outside the target group is queued for merging even
							// when it is not expanded.
							if(node.isSelected()){
								if (node.getParent().getGroupItem().getGid() != holder.item.getGroupItem().getGid()){
									subMerges.add(node);
								}
							}

						}

					}// end of for
					//因为使用迭代清空的item,在此处再集中处理
					for( BookGroupNode node : subMerges){
						// The node's group item is cast to Book, so every queued node must hold a
						// Book. It takes the target's minimum order and zone type before merge()
						// joins it to the target.
						Book book = (Book) node.getGroupItem();
						book.setOrder(holder.item.getMinOrder());
						node.setZoneType(holder.item.getZoneType());
						holder.item.merge(node);
					}

					ShelfManager.postUpdateEvent();
					ShelfManager.postBatchEvent();


					ToastUtils.showToast(context, context.getResources().getString(R.string.add_group_success));


					EventTracker.trackPoint("", new String[] {});

					
					
				}

				// Posted after both the move-to-shelf branch and the merge branch.
				ShelfManager.postDeleteEvent();
				
                if(dialog !=null){
                	
                	dialog.dismiss();
                }
				
				
			}
		}
	}
	
	private OnSelectionDoneListener listener;
	public void setListener(OnSelectionDoneListener listener){
		this.listener = listener;
	}
	
}
