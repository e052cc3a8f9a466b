package com.netease.pris.activity.view.substyles1;

import com.netease.pris.activity.adapter.CollectionCursorAdapter;
import com.netease.pris.activity.view.ItemClickListener;

/**
 * Unlike ArticleBindable, bindData takes the data and click listener together, and bindRange binds
 * an explicit start and end position.
 */
public interface GroupPaddingBindable {

	/**
	 * 设置第一个UI的padding
	 * 
	 * @param height
	 */
	public void setFirstItemPadding(int height);

	/**
	 * 设置第二个UI的padding
	 * 
	 * @param paddingLeft
	 */
	public void setCenterItemPadding(int paddingLeft);
	
	/**
	 * 隐藏item
	 * @param dataPosition
	 */
	public void hideItem(int dataPosition);
	
	/**
	 * 自定义的数据加载
	 * @param startPos
	 * @param endPos
	 */
	public void bindRange(int startPos, int endPos);
	
	/**
	 * 绑定数据
	 * @param articles
	 * @param clickListener
	 */
	public void bindData(CollectionCursorAdapter articles, ItemClickListener clickListener);

}
