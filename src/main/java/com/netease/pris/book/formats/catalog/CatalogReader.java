/*
 * Loads a book's table of contents from a JSON file into a flat list of ChapterInfo entries,
 * overlays pay and download states from BookDao, and answers reading queries over that list. The
 * constructor does all loading: load takes the file path from subscribe, readTocFile streams it
 * through parseResult and parseChapter, and applyDownloadStates runs only after parsing so it has
 * entries to update. The queries scan items in file order, match a section id against each entry's
 * author field, and count entries with paragraphIndex 1 for navigation, progress and free-reading
 * spans.
 */
package com.netease.pris.book.formats.catalog;

import android.content.Context;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.netease.Log.Logger;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookKeyInfo;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.cache.BookDao;
import com.netease.service.task.ServiceFacade;

import java.io.File;
import java.util.ArrayList;

public class CatalogReader {
	
	/**
	 * Passed to every ChapterInfo constructor; nothing in this class assigns it, so it stays 0.
	 */
	private int baseLevel = 0;
	
	/**
	 * Set from the file's reverse field and read only while chapters are parsed, so it affects
	 * nodes only if that field comes before chapters in the file.
	 */
	private int reverse = 0;
	
	private String direction = null;
	
	/**
	 * Entries in the order getFreeSections walks them; when reverse is set, entries are inserted
	 * at index level instead of appended, so this order can differ from items.
	 */
	private ArrayList<ChapterInfo> nodes = null;
	
	/**
	 * Every parsed entry in file order, each parent before its own sections; null until the first
	 * chapter is parsed, which the query methods check.
	 */
	private ArrayList<ChapterInfo> items = null;
	
	private Subscribe subscribe;
	
	public CatalogReader(Subscribe subscribe) { 
		
		this.subscribe = subscribe;
		
		load(subscribe);
	}
	
	public boolean isRtl()
	{
		return "rtol".equalsIgnoreCase(direction);
	}
	
	private void load(Subscribe subscribe) {
		
		if(subscribe != null)
		{
			String bookId = subscribe.getId();
		
			String filePath = subscribe.getBookLiveTocPath();
			
			// The path is needed to read the file and the id to look up download states, and that
			// lookup must run after the file has filled items.
			if(bookId != null && filePath != null)
			{
				readTocFile(filePath);
				
				applyDownloadStates(bookId);
			}
		}
	}

	/**
	 * 读取目录文件
	 * @param filePath
	 */
	private void readTocFile(String filePath) {
		//读取Json格式的文档
		try {
			JsonFactory jf = new JsonFactory();
			File file = new File(filePath);
			// A missing file leaves items and nodes null, and the queries then return an empty or
			// null result.
			if(file.exists())
			{
				JsonParser jp = jf.createJsonParser(file);
				
				parseResult(jp);
				
				jp.close();
			}
		} catch (Exception ex) { 
			ex.printStackTrace(); 
		}
	}

	/**
	 * 从数据库上读取文章的缓存情况
	 * @param bookId
	 */
	private void applyDownloadStates(String bookId) {
		Context context = ShareTextHelper.getContext();
		String username = ServiceFacade.getInstance().getUserName();
		BookKeyInfo[] infos = BookDao.queryCatalogItems(context, username, bookId);
		
		if(infos != null && items != null)
		{
			// For each entry, the first record whose chapterId equals its author supplies
			// payStatus into endWord and downloadPrecentage into flags; entries with no matching
			// record keep their parsed values.
			for(int i = 0; i < items.size(); i++)
			{
				ChapterInfo item = items.get(i);
				
				for(int j = 0; j < infos.length; j++)
				{
					if(item.author.equals(infos[j].chapterId))
					{
						item.endWord = infos[j].payStatus;
						item.flags = infos[j].downloadPrecentage;
						
						// flags keeps 100 only when BookDao reports no undownloaded sections for
						// that chapter; otherwise it drops to 0.
						if(item.flags == 100)
						{
							if(BookDao.hasUndownloadedSections(context, username, bookId, item.author))
							{
								item.flags = 0;
							}
						}
						
						break;
					}
				}
			}
		}
	}
	
	public ArrayList<ChapterInfo> getNodes()
	{
		return nodes;
	}
	
	public ArrayList<ChapterInfo> getItems()
	{
		return items;
	}
	
	/**
	 * Returns the unbroken run of free entries around sectionId. Before the match a non-free entry
	 * clears the run, after it a non-free entry ends the scan, and paragraphIndex 0 entries
	 * neither add nor break it. Free F1, paid P, free F2, free target F3, paid P2 gives F2, F3. A
	 * non-free target returns the run before it, and an id that is never found returns the free
	 * run that ends the list.
	 */
	public ArrayList<ChapterInfo> getFreeSpan(String sectionId)
	{
		ArrayList<ChapterInfo> items = new ArrayList<ChapterInfo>();
		
		if(this.items == null)
			return items;
		
		boolean find = false;
		
		for(ChapterInfo item : this.items)
		{
			if(item.paragraphIndex != 0)
			{
				if(sectionId.equals(item.author))
					find = true;
				
				if(!find)
				{
					if(isFreeItem(item))
					{
						items.add(item);
					}
					else
					{
						items.clear();
					}
				}
				else
				{
					if(isFreeItem(item))
					{
						items.add(item);
					}
					else
					{
						break;
					}
				}
			}
		}
		
		return items;
	}
	
	/**
	 * Free means paragraphIndex 1, a nonzero endLine (parsed from vip) and an endWord of 0 or 3
	 * (applyDownloadStates sets endWord from payStatus).
	 */
	private boolean isFreeItem(ChapterInfo item)
	{
		return (item.paragraphIndex == 1 && item.endLine != 0 
				&& (item.endWord == 0 || item.endWord == 3));
	}
	
	/**
	 * Uses the same run logic as getFreeSpan but stops before the match, so the target is
	 * excluded; with no match, the free run that ends the list is returned.
	 */
	public ArrayList<ChapterInfo> getFreeBefore(String sectionId)
	{
		ArrayList<ChapterInfo> items = new ArrayList<ChapterInfo>();
		
		if(this.items == null)
			return items;
		
		for(ChapterInfo item : this.items)
		{
			if(item.paragraphIndex != 0)
			{
				if(sectionId.equals(item.author))
				{
					break;
				}
				
				if(isFreeItem(item))
				{
					items.add(item);
				}
				else
				{
					items.clear();
				}
			}
		}
		
		return items;
	}
	
	/**
	 * Collects free entries right after the match until the first non-free one; the result is
	 * empty when the id is absent or the next counted entry is not free.
	 */
	public ArrayList<ChapterInfo> getFreeAfter(String sectionId)
	{
		ArrayList<ChapterInfo> items = new ArrayList<ChapterInfo>();
		
		if(this.items == null)
			return items;
		
		boolean find = false;
		
		for(ChapterInfo item : this.items)
		{
			if(item.paragraphIndex != 0)
			{
				if(sectionId.equals(item.author))
				{
					find = true;
					continue;
				}
				
				if(find) {
					if(isFreeItem(item)) {
						items.add(item);
					}
					else  {
						break;
					}
				}
			}
		}
		
		return items;
	}
	
	/**
	 * Unlike the other queries, this scans nodes and returns null rather than an empty list when
	 * nothing was parsed; the free entries need not be adjacent.
	 */
	public ArrayList<ChapterInfo> getFreeSections()
	{
		ArrayList<ChapterInfo> items = null;
		ChapterInfo item = null;
		
		if(nodes == null)
		{
			items = null;
		}
		else
		{
			items = new ArrayList<ChapterInfo>();
			
			for(int i = 0; i < nodes.size(); i++)
			{
				item = nodes.get(i);
				
				if(item.paragraphIndex == 0)
					continue;
				
				if(isFreeItem(item))
				{
					items.add(item);
				}
			}
		}
		
		return items;
	}
	
	public ChapterInfo findItem(String sectionId)
	{
		if(items != null && sectionId != null)
		{
			for(ChapterInfo item : items)
			{
				if(sectionId.equals(item.author))
				{
					return item;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns {paragraphIndex 1 entries before the match, total of them}. The flag is set before
	 * the check, so the match itself is not counted as before. Entries A, B, C with target B give
	 * {1, 3}, and an unknown id gives {3, 3}. A null id or no items gives an empty array.
	 */
	public int[] getLeafPosition(String sectionId)
	{
		int[] position = new int[] {};
		int leafCount = 0;
		int leafBefore = 0;
		ChapterInfo item = null;
		
		if(items != null && sectionId != null)
		{
			boolean before = false;
			
			for(int i = 0; i < items.size(); i++)
			{
				item = items.get(i);
				
				if(item.paragraphIndex == 1)
				{
					//remember leaf count
					leafCount++;
					
					//trun on before flag
					if(sectionId.equals(item.author))
						before = true;
					
					//leaf position
					if(!before)
						leafBefore++;
				}
			}
			
			//leaf position
			position = new int[] {leafBefore, leafCount};
		}
		
		return position;
	}
	
	/**
	 * Uses the same counting as getLeafPosition and returns before divided by total: target B
	 * among A, B, C gives 1/3, about 0.33.
	 */
	public float getProgress(String sectionId)
	{
		float progress = 0.0F;
		int leafCount = 0;
		int leafBefore = 0;
		ChapterInfo item = null;
		
		if(items != null && sectionId != null)
		{
			boolean before = false;
			
			for(int i = 0; i < items.size(); i++)
			{
				item = items.get(i);
				
				if(item.paragraphIndex == 1)
				{
					//remember leaf count
					leafCount++;
					
					//trun on before flag
					if(sectionId.equals(item.author))
						before = true;
					
					//leaf position
					if(!before)
						leafBefore++;
				}
			}
		
			//calculate the progress
			progress = leafBefore * 1.0F / leafCount;
		}
		
		return progress;
	}
	
	/**
	 * The match itself is skipped by continue, and the first later entry with paragraphIndex 1 is
	 * returned, so entries at other levels are passed over.
	 */
	public ChapterInfo getNextItem(String sectionId)
	{
		ChapterInfo item = null;
		
		if(items != null && sectionId != null)
		{
			boolean find = false;
			
			for(int i = 0; i < items.size(); i++)
			{
				item = items.get(i);
				
				if(find && item.paragraphIndex == 1)
				{
					return item;
				}
				
				if(sectionId.equals(item.author))
				{
					find = true;
					continue;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the last paragraphIndex 1 entry seen before the first match, or null when no such
	 * entry precedes it or the id is absent.
	 */
	public ChapterInfo getPreviousItem(String sectionId)
	{
		ChapterInfo item = null;
		ChapterInfo preItem = null;
		
		if(items != null && sectionId != null)
		{
			item = null;
			preItem = null;
			
			for(int i = 0; i < items.size(); i++)
			{
				item = items.get(i);
				
				if(sectionId.equals(item.author))
				{
					return preItem;
				}
				
				if(item.paragraphIndex == 1)
				{
					preItem = item;
				}
			}
		}
		
		return null;
	}
	
	public ChapterInfo getStartItem()
	{
		if(items != null)
		{
			// Guests and a null subscribe skip the subscription checks and fall through to the
			// first entry that is open to read.
			if(subscribe != null && !ServiceFacade.getInstance().isGuest())
			{
				Context context = ShareTextHelper.getContext();
				String username = ServiceFacade.getInstance().getUserName();
				
				boolean expired;
				
				// The checks run in order: free monthly package, then free-read package, then paid
				// monthly package. Each later one is consulted only while the earlier ones count
				// as expired, and CMRead books skip the first two.
				if (subscribe.isBookBaoYueFree() && !subscribe.isBookCMRead()) {
					expired = BookDao.findBaoyueInfo(context, username, subscribe.getBookBaoYueFreeId()).isExpired();
				}
				else {
					expired = true;
				}
				
				if(expired && subscribe.isBookFreeRead() && !subscribe.isBookCMRead()){
					expired = BookDao.findBaoyueInfo(context, username, subscribe.getBookFreeReadId()).isExpired();
				}
				
				boolean subscribed;
				
				if(expired && subscribe.isBookBaoYue())
				{
					subscribed = !BookDao.findBaoyueInfo(context, username, subscribe.getBookBaoYueId()).isExpired();
				}
				else
				{
					subscribed = !expired;
				}
				
				//有效的包月可以从第一个章节开始阅读
				if(subscribed && items.size() > 0)
				{
					for(ChapterInfo item : items)
					{
						if(item.paragraphIndex == 1)
							return item;
					}
				}
			}
			
			// Without a valid subscription, reading starts at the first paragraphIndex 1 entry
			// whose endLine is 0 or whose endWord is 2; the result is null if there is none.
			for(ChapterInfo item : items)
			{
				if(item.paragraphIndex == 1)
				{
					if(item.endLine == 0 || item.endWord == 2)
						return item;
				}
			}
		}
		
		return null;
	}
	
	/** 
	* 解析json文件的方法
	*/
	private void parseResult(JsonParser jp) {	
		
		try {
            
			if(jp == null)
			{
				Logger.d("CatalogReader", "In parseResult Method Error,parser is NLL");
				return;
			}
			
			String fieldName = "";
			
			// Stops at the root object's end or at end of input; the first call only moves onto
			// the root START_OBJECT, whose name is null and matches no branch.
			while (jp.nextToken() != JsonToken.END_OBJECT && jp.getCurrentToken() != null) {
				fieldName = jp.getCurrentName();
				
				if ("rescode".equals(fieldName)){
					//忽略rescode
				}
				else if("reverse".equals(fieldName)){
					// reverse and direction step one token onto their value before reading it.
					jp.nextToken();
					this.reverse = jp.getIntValue();
				}
				else if("direction".equals(fieldName)){
					jp.nextToken();
					this.direction = jp.getText();
				}
				else if("chapters".equals(fieldName)){
					// Moves onto START_ARRAY; each loop step then lands on a chapter's
					// START_OBJECT, and parseChapter consumes through its END_OBJECT, so the next
					// step reaches the next chapter or END_ARRAY.
					jp.nextToken();
					while(jp.nextToken() != JsonToken.END_ARRAY)
					{
						//开始读每一项数据
		                parseChapter(jp, 0);   
					}
				}
			}
        }
		catch (Exception ex) {
			ex.printStackTrace();
			Logger.d("CatalogReader", "In parseResult Method Error,Exception:"+ex.toString());
		}
	}
	
	private void parseChapter(JsonParser jp, int level) {		
		
		try {
            
			if(jp == null)
			{
				Logger.d("CatalogReader", "In parseNode Method Error,parser is NLL");
				return;
			}
			
			String fieldName = "";
			
			// The entry is added to both lists before its fields are read, so a parent always
			// precedes its sections in items, and a chapter that throws midway stays in the lists
			// partly filled.
			ChapterInfo chapterInfo = new ChapterInfo(this.baseLevel, level);

			if(this.items == null)
			{
				this.items = new ArrayList<ChapterInfo>();
			}

			if(this.nodes == null)
			{
				this.nodes = new ArrayList<ChapterInfo>();
			}
			
			if(this.reverse != 0)
			{
				// With reverse set, level 0 entries go to the front and level 1 entries to index
				// 1; the parent was added first, so index 1 is always in range.
				this.nodes.add(level, chapterInfo);
			}
			else
			{
				this.nodes.add(chapterInfo);
			}
			
			this.items.add(chapterInfo);
			
			// Each step lands on a field name, and the following nextToken moves onto its value,
			// so every branch reads the current token.
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				fieldName = jp.getCurrentName();
				
				//move to the field value
				jp.nextToken();
				
				if ("id".equals(fieldName)){
					
					chapterInfo.author = jp.getText();
				}
				else if("state".equals(fieldName)){
					chapterInfo.wordCount = jp.getIntValue();
				}
				else if("title".equals(fieldName)){
					chapterInfo.text = jp.getText();
				}
				else if("vip".equals(fieldName)){
					chapterInfo.endLine = jp.getIntValue();
				}
				else if("pages".equals(fieldName)){
					chapterInfo.startWord = jp.getIntValue();
				}
				else if("size".equals(fieldName)){
					chapterInfo.startOffset = jp.getIntValue();
				}
				else if("epub_url".equals(fieldName)){
					chapterInfo.url = jp.getText();
				}
				else if("price".equals(fieldName)){
					chapterInfo.lastLine = jp.getIntValue();
				}
				else if("nprice".equals(fieldName)){
					chapterInfo.lastWord = jp.getIntValue();
				}
				else if("sections".equals(fieldName)){
				
					// The current token is already the START_ARRAY; every nested object is parsed
					// at level 1, however deep it sits.
					while(jp.nextToken() != JsonToken.END_ARRAY)
					{
						//开始读每一项数据						
						//当为sections 
		                parseChapter(jp, 1);   
					}
				}
			}        
        }
		catch (Exception ex) {
			ex.printStackTrace();
			Logger.d("CatalogReader", "In parseNode Method Error,Exception:"+ex.toString());
		}
	}
}
