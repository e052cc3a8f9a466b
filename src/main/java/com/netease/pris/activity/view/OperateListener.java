/*
 * Single-method callback that receives a DownloadItem together with a BookGroupNode.
 */
package com.netease.pris.activity.view;

import com.netease.pris.book.model.DownloadItem;
import com.netease.pris.fragments.widgets.BookGroupNode;

public interface OperateListener {
	void onOperate (DownloadItem item, BookGroupNode node);
}
