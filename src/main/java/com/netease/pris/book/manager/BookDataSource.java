package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.ParsedBookInfo;
import com.netease.pris.book.model.Chapter;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.MimeType;

/**
 * 电子书数据源接口
 */
public interface BookDataSource {

	/**
	 * 检查是否能在不同MIME类型之间进行转换
	 * 
	 * @param fromMimeType 源MIME类型
	 * @param toMimeType 目标MIME类型
	 * @param path 书籍路径
	 * @return true表示可以转换，false表示不能转换
	 */
	boolean canConvert(MimeType fromMimeType, MimeType toMimeType, String path);
	
	/**
	 * 打开电子书
	 * 
	 * @param bookId 书籍ID
	 * @param title 书籍标题
	 * @param fontPath 字体路径
	 * @param isOnline 在线标志
	 * @param showDialog 对话框标志
	 */
	boolean openBook(String bookId, String title, String fontPath, boolean isOnline, boolean showDialog);

	/**
	 * 根据书籍ID和字体路径构建路径
	 * @param bookId 书籍ID
	 * @param fontPath 字体路径
	 * @return 构建的路径
	 */
	String buildPath(String bookId, String fontPath);
	
	/**
	 * 获取电子书格式版本号
	 *
	 * @return 格式版本号
	 */
	int getFormatVersion();

	/**
	 * 获取指定索引的页面信息
	 * 
	 * @param pageIndex 页面索引
	 * @return 页面信息，如果不存在则返回null
	 */
	ChapterInfo getPageAt(int pageIndex);
	
	/**
	 * 根据名称获取页面信息
	 * 
	 * @param author 名称
	 * @return 页面信息，如果不存在则返回null
	 */
	ChapterInfo getPageByName(String author);
	
	/**
	 * 获取上一页信息
	 * 
	 * @param currentPageIndex 当前页面索引
	 * @return 上一页信息，如果不存在则返回null
	 */
	ChapterInfo getPrevPage(int currentPageIndex);
	
	/**
	 * 获取下一页信息
	 * 
	 * @param currentPageIndex 当前页面索引
	 * @return 下一页信息，如果不存在则返回null
	 */
	ChapterInfo getNextPage(int currentPageIndex);
	
	/**
	 * 格式化页面内容
	 * 
	 * @param page 页面信息
	 * @param args 可变参数
	 * @return 格式化后的页面信息
	 */
	ChapterInfo formatPage(ChapterInfo page, Object... args);
	
	/**
	 * 获取指定索引的章节信息
	 * 
	 * @param chapterIndex 章节索引
	 * @return 章节信息，如果不存在则返回null
	 */
	ChapterInfo getChapterAt(int chapterIndex);
	
	/**
	 * 根据名称查找对应的章节信息
	 * 
	 * @param author 名称
	 * @return 章节信息，如果不存在则返回null
	 */
	ChapterInfo findPageByHref(String author);
	
	/**
	 * 获取页面总数
	 * 
	 * @return 页面总数
	 */
	int getPageTotal();
	
	/**
	 * 解析页面链接
	 * 
	 * @param pageInfo 页面信息
	 * @return 解析后的页面信息
	 */
	ChapterInfo resolveLink(ChapterInfo pageInfo);
	
	/**
	 * 获取页面对应的章节
	 * 
	 * @param pageInfo 页面信息
	 * @return 章节
	 */
	Chapter getPageStyle(ChapterInfo pageInfo);
	
	/**
	 * 关闭电子书
	 */
	void close();
	
	/**
	 * 获取当前书籍信息
	 * 
	 * @return 当前书籍信息
	 */
	ParsedBookInfo getCurrentBook();
	
	/**
	 * 加载封面图片
	 * 
	 * @param coverPath 封面路径
	 * @return 封面图片
	 */
	Bitmap loadCover(String coverPath);
	
	/**
	 * 加载内容图片
	 * 
	 * @param imagePath 图片路径
	 * @param srcWidth 源宽度
	 * @param srcHeight 源高度
	 * @param options 图片选项
	 * @return 图片
	 */
	Bitmap loadBitmap(String imagePath, float srcWidth, float srcHeight, BitmapFactory.Options options);
	
	/**
	 * 查找章节内容
	 * 
	 * @param chapter 章节信息
	 * @return 章节内容
	 */
	BookContent findSection(ChapterInfo chapter);
	
	/**
	 * 获取电子书ID
	 * 
	 * @return 电子书ID
	 */
	String getBookId();
}
