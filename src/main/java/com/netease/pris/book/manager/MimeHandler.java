package com.netease.pris.book.manager;

import android.content.Context;
import android.content.Intent;

import com.netease.pris.book.model.MimeType;

/**
 * MIME类型处理器接口
 */
public interface MimeHandler {
	/**
	 * 检查MIME类型
	 * 
	 * @param context 上下文
	 * @param mimeType 要检查的MIME类型
	 * @param bookPath 书籍路径
	 */
	int checkMimeType(Context context, MimeType mimeType, String bookPath);
	
	/**
	 * 匹配MIME类型
	 * 
	 * @param context 上下文
	 * @param mimeType 要匹配的MIME类型
	 * @param bookPath 书籍路径
	 */
	int matchMimeType(Context context, MimeType mimeType, String bookPath);

	/**
	 * 使用Intent打开书籍
	 * 
	 * @param context 上下文
	 * @param srcMimeType 源MIME类型
	 * @param dstMimeType 目标MIME类型
	 * @param bookPath 书籍路径
	 * @param intent Intent
	 */
	void openWithIntent(Context context, MimeType srcMimeType, MimeType dstMimeType, String bookPath, Intent intent );
}
