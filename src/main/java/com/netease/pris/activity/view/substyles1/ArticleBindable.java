package com.netease.pris.activity.view.substyles1;

import com.netease.pris.activity.adapter.CollectionCursorAdapter;
import com.netease.pris.activity.view.ItemClickListener;

/**
 * 一组文章的绑定
 * 
 */
public interface ArticleBindable {

	/**
	 * 获取展示数据的位置数目
	 */
	public int getDataCapacity();
	
	/**
	 * 绑定从startPos开始的一组数据
	 * @param startPos 数据在列表中的首部索引值
	 * @param data 数据来源
	 */
	public void bindData(int startPos, CollectionCursorAdapter data);
	
	/**
	 * 设置ItemClickListener
	 * @param clickListener
	 */
	public void setClickListener(ItemClickListener clickListener);
	
}
