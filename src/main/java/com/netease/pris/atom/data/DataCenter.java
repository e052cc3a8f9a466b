/*
 * Keeps one user's subscriptions and bookshelf books in memory, one DataSubCenter per category,
 * behind a lazily created singleton. init loads them from the database and a content provider, and
 * the accessors reach a sub-center through getDataSubCenter, which blocks until that load has
 * finished. Most methods look an item up by id in a sub-center's item map and change it in place.
 * The sync methods merge a server pull list into the in-memory lists, then delete or insert
 * database rows outside the lock and notify ServiceFacade. Magazine is always folded into Book,
 * since no sub-center exists for it.
 */
package com.netease.pris.atom.data;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.settings.AppPrefs;
import com.netease.juvpris.R;
import com.netease.pris.cache.SubUpdatePrefs;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.fragments.widgets.BookGroupNode;
import com.netease.pris.stat.EventTracker;
import com.netease.pris.provider.AccountSubInfoColumns;
import com.netease.service.task.ServiceFacade;
import com.netease.util.TextMatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class DataCenter {
	
	private static final String TAG = "DataCenter";
	
	/**
	 * Cleared by destory and rebuilt on the next getInstance, so a reload always starts from empty
	 * sub-centers.
	 */
	private static DataCenter mInstance;

	/**
	 * Zero-length array used only as a monitor, so initInternal can wake the threads parked in
	 * checkInitLock.
	 */
	private Object[] mLock = new java.lang.Object[0];
	
	/**
	 * Default categories, used whenever a varargs category argument is null; the constructor
	 * builds exactly one sub-center for each entry.
	 */
	static DataCategory[] Categories = new DataCategory[] { DataCategory.Subscribe, DataCategory.Book };

	private Map<DataCategory, DataSubCenter<IGroupable>> mDataSubCenterMap;
	
	/**
	 * Set only at the end of initInternal; a fresh instance after destory starts false again, so
	 * accessors block until the next load completes.
	 */
	private boolean mInited;
	
	/**
	 * User whose data is loaded; init compares against it to skip reloading the same account.
	 */
	private String mUsername;
	
	/**
	 * No Magazine entry is created here, which is why getDataSubCenter and initAccountSubInfo map
	 * Magazine to Book.
	 */
	private DataCenter(){
		mDataSubCenterMap = new HashMap<DataCategory, DataSubCenter<IGroupable>>();
		for ( DataCategory c : Categories ) { 
			mDataSubCenterMap.put( c, new DataSubCenter<IGroupable>(c) );
		}
	}

	/**
	 * Synchronized so two threads making the first call cannot create two instances.
	 */
	private static synchronized DataCenter getInstance(){
		if ( mInstance == null ){
			mInstance = new DataCenter();
		}
		return mInstance;
	}
	
	public static DataSubCenter<IGroupable> getDataSubCenter( DataCategory category ){
		DataCenter dc = getInstance();
		// Blocks the caller until initInternal has run; a category with no entry in the map
		// returns null, which getAllList turns into an empty list.
		dc.checkInitLock();
		if ( category == DataCategory.Magazine ) {
			category = DataCategory.Book;
		}
		return dc.mDataSubCenterMap.get(category);
	}
	
	/**
	 * 根据订阅ID查找订阅对象映射
	 */
	public static Map<String, IGroupable> queryIGroupable( List<String> idList, DataCategory... categorys ){
		// Results are merged in category order, so an id present in several categories keeps the
		// item from the last one. Calling with no categories passes an empty array, not null, so
		// the loop never runs and the map is empty.
		Map<String, IGroupable> map = new HashMap<String, IGroupable>();
		if ( categorys == null ) categorys = Categories;
		for (DataCategory c : categorys) {
			Map<String, IGroupable> result = getDataSubCenter( c ).getItemMap( idList );
			map.putAll(result);
		}
		return map;
	}
	
	/**
	 * 根据订阅ID查找存在的订阅ID列表
	 */
	public static List<String> queryIGroupableIds( List<String> idList, DataCategory... categorys ){
		List<String> ret = new LinkedList<String>();
		// Order follows the HashMap key set, not the order of idList, and only ids found in some
		// category survive.
		ret.addAll( queryIGroupable( idList, categorys ).keySet() );
		return ret;
	}
	
	public static boolean isIGroupableIdExist( String id, DataCategory... categorys ){
		return getIGroupable( id, categorys ) != null;
	}
	
	public static IGroupable getIGroupable( String id, DataCategory... categorys ){
		IGroupable ret = null;
		// Returns the first match in category order; with an empty category array the result is
		// null.
		if ( categorys == null ) categorys = Categories;
		for (DataCategory c : categorys) {
			ret = getDataSubCenter( c ).getItemMap().get( id );
			if ( ret != null ) break;
		}
		return ret;
	}
	
	public static IGroupable getIGroupable( Subscribe s ){
		// The category is chosen from the subscription's book status, so a book is never looked up
		// among feeds.
		return getDataSubCenter( getDataCategory(s) ).getItemMap().get( s.getId() );
	}
	
	public static boolean isGroupChanged( DataCategory category ){
		return getDataSubCenter( category ).isGroupChanged();
	}
	
	public static void resetGroupChanged( DataCategory category ){
		getDataSubCenter( category ).resetGroupChanged();
	}
	
	public static long getLastRefreshTime( DataCategory category ){
		return getDataSubCenter( category ).getLastRefreshTime();
	}
	
	public static long getLastUpdateTime( DataCategory category ){
		return getDataSubCenter( category ).getLastUpdateTime();
	}
	
	public static HashSet<String> getDeleteItems( DataCategory category ){
		return getDataSubCenter( category ).getDeleteItems();
	}

	public static HashSet<String> clearDeleteItems( DataCategory category ){
		return getDataSubCenter( category ).clearDeleteItems();
	}
	
	public static HashSet<String> clearLocalDeleteItems( DataCategory category ){
		return getDataSubCenter( category ).clearLocalDeleteItems();
	}
	
	public static List<IGroupable> getAllList(DataCategory category){
		DataSubCenter<IGroupable> sub = getDataSubCenter(category);
		return  sub == null ? new LinkedList<IGroupable>(): sub.getAllList() ;
	}
	
	public static List<IGroupable> getViewList( DataCategory category ){
		List<IGroupable> ret = new ArrayList<IGroupable>();
		// Copied so callers can reorder or trim the result without altering the sub-center's view
		// list.
		ret.addAll( getDataSubCenter(category).getViewList() );
		return ret;
	}
	
	public static void setViewList( DataCategory category, List<IGroupable> viewList ){
		getDataSubCenter( category ).setViewList(viewList);
	}
	
	public static List<IGroupable> getInfoFlowViewList(DataCategory category) {
		// Tabs are inserted straight into the list returned by getCustomViewList. With both prefs
		// open, the recommend tab (type 1) lands at 0 and the all tab (type 2) at 1; with only the
		// all tab open it lands at 0.
		List<IGroupable> ret = getDataSubCenter(category).getCustomViewList();
		int indicatorOffset = 0;
		if (AppPrefs.isFlowHotTabOpen()) {
			Feed tab = new Feed();
			tab.setTypeOfTab(1);
			tab.setTitle(ShareTextHelper.getContext().getString(R.string.information_flow_recommend));
			ret.add(0, tab);
			indicatorOffset = 1;
		}
		// Built even when the all-tab pref is off; it is only added to the list when the pref is
		// on.
		Feed tab = new Feed();
		if (AppPrefs.isFlowAllTabOpen()) {
			tab.setTypeOfTab(2);
			tab.setTitle(ShareTextHelper.getContext().getString(R.string.information_flow_all));
			if (indicatorOffset != 0) {
				ret.add(1, tab);
			} else {
				ret.add(0, tab);
			}
		}
		return ret;
	}
	
	public static List<IGroupable> getLocalBookViewList( DataCategory category ){
		return getDataSubCenter( category ).getLocalAndUploadBookViewList();
	}
	
	
	
	
	/**
	 * 获取最近订阅列表
	 * @param category 数据类型 {@link DataCategory}
	 * @return
	 */
	public static List<IGroupable> getLastList( DataCategory category ){
		return getDataSubCenter( category ).getLastList();
	}
	
	/**
	 * 获取最近列表中的本地或上传书籍
	 * @param category 数据类型 {@link DataCategory}
	 * @return
	 */
	public static List<IGroupable> getLastLocalOrUploadBookList( DataCategory category ){
		List<IGroupable> lastList = getDataSubCenter( category ).getLastList();
		List<IGroupable> bookList = new ArrayList<IGroupable>();
		// Keeps only Book instances that are local or uploaded, in recent-list order; feeds are
		// skipped.
		for (IGroupable item : lastList) {
			if( item instanceof Book ){
				Book book = (Book) item;
				if ( book.isLocal() || book.isBookUpload() ) {
					bookList.add( book );
				}
			}
		}
		return bookList;
	}
	
	public static String getAvailableGroupName( DataCategory category, String name ){
		return getDataSubCenter( category ).getAvailableGroupName( name );
	}
	
	public static HashSet<String> getGroupNames( DataCategory category ){
		return getDataSubCenter( category ).getGroupNames();
	}
	
	
	/**
	 * 添加到最近订阅列表
	 * @param subscribe
	 */
	public static void addLastSubscribe( Subscribe subscribe ){
		DataCategory category = getDataCategory(subscribe);
		// The id goes into the recent list first, then the category update request is sent with
		// the subscription itself.
		getDataSubCenter( category ).addLast( subscribe.getId() );
		ServiceFacade.getInstance().sendCategoryUpdateRequest( category, subscribe );
	}
	
	/**
	 * 从最近列表删除
	 * @param subscribe
	 */
	public static void removeLastSubscribe( Subscribe subscribe ){
		getDataSubCenter( getDataCategory(subscribe) ).removeLast( subscribe.getId() );
	}
	
	/**
	 * 从最近列表删除
	 * @param item
	 */
	public static void removeLastSubscribe( IGroupable item ){
		getDataSubCenter( item.getCategory() ).removeLast( item.getId() );
	}
	
	/**
	 * 修改群组名称
	 * @param group
	 * @param name
	 */
	public static void updateGroupName( Group group, String name ){
		// Groups are addressed by gid, so renaming leaves membership untouched.
		getDataSubCenter( group.getCategory() ).updateGroupName( group.getGid(), name);
	}

	/**
	 * 更新书籍阅读进度时间
	 * @param progressTime
	 */
	public static void updateBookProgresssTime( String id, long progressTime ){
		getDataSubCenter( DataCategory.Book ).updateProgressTime(id,progressTime);
	}
	
	public static void updateBookTitle( String id, String newTitle ){
		getDataSubCenter( DataCategory.Book ).updateBookTitle(id,newTitle);
	}
	
	/**
	 * 更新书架书籍更新时间
	 * @param updateTime
	 */
	public static void updateShelfUpdateTime( String id, long updateTime ){
		getDataSubCenter( DataCategory.Book ).updateBookUpdateTime(id,updateTime);
	}
	
	
	/**
	 * 更新推荐语更新时间
	 */
	public static void updateSloganTime( Subscribe subscribe ) {
		if (subscribe != null) {
			// Cast to Feed because the Subscribe sub-center is filled with Feed objects by
			// createIGroupable, getDataItem and initSubscribeList; an unknown id changes nothing.
			Feed feed = (Feed)getDataSubCenter( DataCategory.Subscribe).getItemMap().get(subscribe.getId());
			if ( feed != null) {
				feed.updateSloganTime(subscribe);
			}
		}
	}
	

	
	/**
	 * 更新书架书籍状态
	 */
	public static void updateBookSecState(Subscribe subscribe, int sectstatus) {
		if (subscribe != null) {
			// Unlike the feed updaters, the category comes from the subscription's status, and the
			// item is then cast to Book.
			Book book = (Book) getDataSubCenter(getDataCategory(subscribe)).getItemMap().get(subscribe.getId());
			if ( book != null) {
				book.updateSecState(sectstatus);
			}
		}
	}
	
	
	
	/**
	 * 更新刷新时间
	 */
	public static void updateRefreshTime( Subscribe subscribe ) {
		if (subscribe != null) {
			Feed feed = (Feed)getDataSubCenter( DataCategory.Subscribe).getItemMap().get(subscribe.getId());
			if ( feed != null) {
				feed.updateRefreshTime(subscribe);
			}
		}
	}
	
	/**
	 * 更新next_url
	 */
	public static void updateNextUrl( Subscribe subscribe ){
		if (subscribe != null) {
			Feed feed = (Feed)getDataSubCenter( DataCategory.Subscribe).getItemMap().get(subscribe.getId());
			if ( feed != null) {
				feed.updateNextUrl(subscribe);
			}
		}
	}
	
	
	/**
	 * 更新刷新时间 以及 next_url
	 */
	public static void updateRefreshTimeAndNextUrl( Subscribe subscribe ) {
		if (subscribe != null) {
			Feed feed = (Feed)getDataSubCenter( DataCategory.Subscribe).getItemMap().get(subscribe.getId());
			if ( feed != null) {
				feed.updateRefreshTime(subscribe);
				feed.updateNextUrl(subscribe);
			}
		}
	}
	
	/**
	 * 更新新文章数目
	 */
	public static void updateNewArticleCount( Subscribe subscribe, int count ) {
		if (subscribe != null) {
			Feed feed = (Feed)getDataSubCenter( DataCategory.Subscribe).getItemMap().get(subscribe.getId());
			if ( feed != null) {
				feed.setUnread(count);
			}
		}
	}
	
	public static void updateBookState( String id, int count ) {
		if (id != null) {
			// The count argument is stored as the book's state.
			Book book = (Book)getDataSubCenter( DataCategory.Book ).getItemMap().get(id);
			if ( book != null) {
				book.setBookState(count);
			}
		}
	}
	
	public static void updateLocalBookSyncState(String id, Book book, int count ) {
		if (id != null) {
			DataSubCenter<IGroupable> subCenter = getDataSubCenter(DataCategory.Book);
			// Only the small type and zone type are copied from book; when book has a positive
			// gid, the stored item b is merged into that group with fromIndex 0 and the group name
			// carried by book.
			Book b = (Book)subCenter.getItemMap().get(id);
			if ( b != null) {
				b.setBookSmallType(count);
				b.setZoneType(book.getZoneType());
				if (book.getGid() > 0) {
					Group group = subCenter.getGroup(book.getGid());
					subCenter.merge(group, b, book.getGroup(), 0);
				}
			}
		}
	}
	
	/**
	 * 更新阅读点和新文章数目
	 */
	public static void updateNewArticleCount( Subscribe subscribe, String lastReadId, int count ) {
		if (subscribe != null) {
			Feed feed = (Feed)getDataSubCenter( DataCategory.Subscribe).getItemMap().get(subscribe.getId());
			if ( feed != null) {
				feed.setLastViewId(lastReadId);
				feed.setUnread(count);
			}
		}
	}

	/**
	 * 删除分组
	 * @param group
	 */
	public static void dropGroup( Group group ){
		// Both this and deleteGroup record the same delete event, chosen by category; they differ
		// only in the sub-center call.
		getDataSubCenter( group.getCategory() ).dropGroup(group.getGid());
		if ( group.getCategory() == DataCategory.Book ){
			EventTracker.trackMbGroupDelete();
		} else {
			EventTracker.trackMsGroupDelete();
		}
	}
	
	/**
	 * 删除分组的所有子项目和分组本身
	 * @param group
	 */
	public static void deleteGroup( Group group ){
		getDataSubCenter( group.getCategory() ).deleteGroup(group.getGid());
		if ( group.getCategory() == DataCategory.Book ){
			EventTracker.trackMbGroupDelete();
		} else {
			EventTracker.trackMsGroupDelete();
		}
	}
	
	/**
	 * 删除项目，分组则连同其所有子项目一起删除
	 * @param item
	 */
	public static void delete( IGroupable item ){
		// A group goes through deleteGroup, so its children are removed with it; a single item is
		// removed by id.
		if ( item.isGroup() ){
			deleteGroup( (Group) item );
		} else {
			getDataSubCenter( item.getCategory() ).remove( item.getId() );
		}
	}
	
	/**
	 * 删除指定项目
	 * @param category
	 * @param id
	 */
	public static void delete( DataCategory category, String id ){
		getDataSubCenter( category ).remove( id );
	}
	
	/**
	 * 将订阅移动到指定位置
	 * @param item
	 * @param toIndex 到的位置
	 */
	public static void move( IGroupable item, int toIndex ){
		getDataSubCenter( item.getCategory() ).move( item, toIndex );
	}
	
	/**
	 * 将书架书籍移动到指定位置
	 * @param item
	 * @param fromIndex 开始位置
	 * @param toIndex 到的位置
	 */
	public static void move( IGroupable item, int fromIndex, int toIndex ){
		// Always acts on the Book sub-center, whatever the item's own category.
		getDataSubCenter( DataCategory.Book ).move( item, fromIndex, toIndex);
	}
	
	/**
	 * 订阅与订阅合并成群组
	 * @param dest 目标群组
	 * @param item 合并的订阅
	 * @return
	 */
	public static Group mergeGroup( IGroupable dest, IGroupable item ){
		// Passes no group name and fromIndex -1 to the four-argument form.
		return mergeGroup( dest, item, null, -1);
	}
	
	/**
	 * 订阅与订阅合并或转成群组
	 * @param dest 目标群组
	 * @param item 合并的订阅
	 * @param groupName 合并的群组名称
	 * @return
	 */
	public static Group mergeGroup( IGroupable dest, IGroupable item, String groupName ){
		return mergeGroup( dest, item, groupName, -1);
	}
	
	/**
	 * 订阅与订阅合并或转成群组
	 * @param dest 目标群组
	 * @param item 合并的订阅
	 * @param groupName 合并的群组名称
	 * @param fromIndex 拖拽开始位置
	 * @return
	 */
	public static Group mergeGroup( IGroupable dest, IGroupable item, String groupName, int fromIndex ){
		// The category of dest picks the sub-center, so both items are expected to belong to it.
		return getDataSubCenter( dest.getCategory() ).merge(dest, item, groupName, fromIndex);
	}
	
	/**
	 * 将订阅加入群组
	 * @param item 要加入群组的订阅
	 * @param groupName 群组名称
	 */
	public static Group feedToGroup( IGroupable item, String groupName ){
		return getDataSubCenter( item.getCategory() ).feedToGroup(item, groupName);
	}
	
	/**
	 * 将订阅加入群组
	 * @param item 要加入群组的订阅
	 * @param groupName 群组名称
	 */
	public static Group feedToGroup( IGroupable item, int fromIndex, String groupName ){
		return getDataSubCenter(item.getCategory()).feedToGroup(item, fromIndex, groupName);
	}
	
	public static boolean isFattenBook( String id ){
		return getDataSubCenter( DataCategory.Book ).isFattenBook( id );
	}
	
	/**
	 * 追加搜索联想内容
	 * @param keyword 搜索关键词
	 * @param categorys 搜索分类
	 */
	private static List<SearchWord> appendSearchAssociate( String keyword, DataCategory... categorys) {
		List<SearchWord> result = new LinkedList<SearchWord>();
		for (DataCategory c : categorys) {
			List<IGroupable> items = new LinkedList<IGroupable>();
			// The items are copied into a local list first, and the loop runs over that copy
			// rather than the sub-center's list.
			items.addAll( getDataSubCenter( c ).getAllList() );
			for (IGroupable item : items) {
				// A match on either the title or the pinyin adds a SearchWord tagged with the
				// category it came from.
				if( TextMatcher.matches( keyword, item.getTitle(), item.getPinyin() ) ){
					result.add( new SearchWord( item.getTitle(), c ) );
				}
			}
		}
		return result;
	}
	
	/**
	 * 获取搜索结果
	 * @param keyword 搜索关键词
	 * @param category 搜索分类
	 */
	public static List<IGroupable> getSearchItems(String keyword, DataCategory category){
		// A null or blank keyword returns Collections.emptyList(), which is immutable. Any other
		// keyword returns a new LinkedList of items whose title or pinyin matches.
		if (keyword != null) {
			keyword = keyword.trim();
		}
		List<IGroupable> items = null;
		if( TextUtils.isEmpty( keyword ) ){
			items = Collections.emptyList();
		} else {
			items = getAllList( category );
			LinkedList<IGroupable> results = new LinkedList<IGroupable>();
			for (IGroupable item : items) {
				if( TextMatcher.matches( keyword, item.getTitle(), item.getPinyin() ) ){
					results.add( item );
				}
			}
			items = results;
		}
		return items;
	}
	
	/**
	 * 获取搜索联想词
	 * @param keyword 关键词
	 */
	public static List<SearchWord> getSearchAssociate( String keyword, DataCategory category ){
		if (keyword != null) {
			keyword = keyword.trim();
		}
		List<SearchWord> items = null;
		if( TextUtils.isEmpty(keyword) ){
			items = Collections.emptyList();
		} else {
			// Suggestions always come from both Subscribe and Book, whatever category is passed.
			items = appendSearchAssociate( keyword, DataCategory.Subscribe, DataCategory.Book );
		}
		return items;
	}
	
	public static DataCategory getDataCategory( Subscribe subscribe ){
		return subscribe.isBookStatus() ? DataCategory.Book : DataCategory.Subscribe;
	}
	
	private static IGroupable createIGroupable( DataCategory category, Subscribe subscribe ){
		IGroupable item = null;
		// Only Book items are marked new here; a category other than Subscribe or Book leaves the
		// result null.
		switch (category) {
			case Subscribe: {
				item = new Feed( subscribe );
			} break;
			case Book: {
				item = new Book( subscribe );
				item.setIsNew(true);
			} break;
		}
		return item;
	}
	
	private static DataCategory getDataCategory( DataCategory category, List<Subscribe> subscribes ){
		DataCategory result = category;
		// An explicit category wins. If it is null, the first subscription's status decides for
		// the whole list, and a null category with an empty or null list stays null.
		if( subscribes != null && subscribes.size() != 0 && category == null ){
			if( subscribes.get(0).isBookStatus() ){
				result = DataCategory.Book;
			} else {
				result = DataCategory.Subscribe;
			}
		}
		return result;
	}
	
	public static void removeSubscribes( DataCategory category, List<Subscribe> list ){
		// The list must be non-null because it is iterated after the category is resolved.
		category = getDataCategory( category, list );
		DataSubCenter<IGroupable> dataSubCenter = getDataSubCenter(category);
		for ( Subscribe subscribe : list ) {
			dataSubCenter.remove( subscribe.getId() );
		}
	}
	
	public static void addSubscribe( int nPosition, Subscribe subscribe ){
		DataCategory category = getDataCategory(subscribe);
		DataSubCenter<IGroupable> dataSubCenter = getDataSubCenter(category);
		// Locked on the sub-center so the lookup and the insert cannot interleave with a sync. An
		// existing item is updated in place, and a book loses its new flag; otherwise a new item
		// is inserted at nPosition.
		synchronized (dataSubCenter) {
			IGroupable groupable = dataSubCenter.getItemMap().get(subscribe.getId());
			if ( groupable != null ) {
				//更新现有数据
				if ( category == DataCategory.Book ) {
					groupable.setIsNew(false);
				}
				groupable.update(subscribe);
			} else {
				groupable = createIGroupable(category, subscribe);
				dataSubCenter.add( nPosition, groupable );
			}
		}
	}
	
	public static void addSubscribes( List<Subscribe> list ){
		// A single subscription is inserted at position 0; with several, each is passed position
		// -1 to the sub-center's add.
		if ( list != null && list.size() > 0 ) {
			if ( list.size() == 1 ) {
				addSubscribe( 0, list.get(0) );
			} else {
				for ( Subscribe subscribe : list ) {
					addSubscribe( -1, subscribe );
				}
			}
		}
	}
	
	public static void setSortOrder( BookGroupNode node ){
	}
	
	/**
	 * 更新订阅数据
	 */
	public static void updateSubscribes( DataCategory category, List<Subscribe> list ){
		category = getDataCategory( category, list );
		DataSubCenter<IGroupable> dataSubCenter = getDataSubCenter(category);
		// Only ids already in memory are updated; unknown ids are ignored rather than added.
		for ( Subscribe subscribe : list ) {
			IGroupable dataItem = dataSubCenter.getItemMap().get( subscribe.getId() );
			if ( dataItem != null ) {
				dataItem.update( subscribe );
			}
		}
	}
	
	/**
	 * 根据pullItem创建新的dataItem
	 * @param category
	 * @param pullItem
	 * @return
	 */
	private static IGroupable getDataItem( DataCategory category, Subscribe pullItem ){
		IGroupable result = null;
		// Both branches set the new flag, unlike createIGroupable, which sets it only for books.
		switch (category) {
			case Subscribe: {
				result = new Feed( pullItem );
				result.setIsNew(true);
			} break;
			case Book: {
				result = new Book( pullItem );
				result.setIsNew(true);
			} break;
		}
		return result;
	}
	
	/**
	 * 将src开头连续的本地项目移到dest
	 * @param dest
	 * @param src
	 */
	private static void moveLocalIGroupable( List<IGroupable> dest, List<IGroupable> src ){
		int index = 0;
		for (IGroupable item : src) {
			if ( item.isLocal() ) {
				index++;
				dest.add(item);
			} else {
				break;
			}
		}
		if ( index > 0 ) {
			src.subList( 0, index ).clear();
		}
	}
	
	public static void updateSubscribesGroup( String account, DataCategory category, List<Subscribe> pullList, long dateline ){
		// rets starts as the ids of every non-local item and loses each id the server returns;
		// what remains is deleted from memory and the database. syncList collects pulled items
		// that were not in memory, so they can be saved.
		DataSubCenter<IGroupable> dataSubCenter = getDataSubCenter(category);
		HashSet<String> rets = new HashSet<String>();
		List<Subscribe> syncList = new LinkedList<Subscribe>();
		// When this flag is set, existing items keep their current group membership during the
		// merge.
		boolean isIsolate = SubUpdatePrefs.getFlag(account, category);//隔离同步状态下不移动分组
		
		synchronized (dataSubCenter) {
			List<IGroupable> allList = dataSubCenter.getAllList();
			boolean isAllLocal = true;
			for (IGroupable item : allList) {
				if ( !item.isLocal() ) {
					rets.add( item.getId() );
					isAllLocal = false;
				}
			}
			
			// Local data is at least as new as the server's: local order is kept, new items are
			// added and group membership is adjusted. Otherwise the list is rebuilt in server
			// order and local items are put back.
			if( dataSubCenter.getLastUpdateTime() >= dateline ){
				//本地数据更新时间不早于同步数据更新时间
				SparseArray<Group> groupMap = new SparseArray<Group>();
				List<IGroupable> newItems = new LinkedList<IGroupable>();
				for (Subscribe pullItem : pullList) {
					rets.remove( pullItem.getId() );
					IGroupable dataItem = dataSubCenter.getItemMap().get( pullItem.getId() );
					if ( dataItem == null ) {
						syncList.add( pullItem );
						// isAllLocal is also true for an empty list. In that case each new item is
						// added straight away; otherwise new items are gathered and added as one
						// batch after the loop.
						if ( isAllLocal ) {
							dataSubCenter.add( getDataItem(category, pullItem) );
						} else {
							if ( pullItem.getGroupId() > 0 ) {
								// groupMap makes pulled items with the same group id share one new
								// Group. For example, two new items with group id 5 yield a single
								// Group 5 holding both.
								Group group = groupMap.get( pullItem.getGroupId() );
								if ( group == null ) {
									group = new Group( pullItem.getGroupId(), pullItem.getGroupName(), category );
									groupMap.put( group.getGid(), group );
									newItems.add( group );
								}
								group.addChildInternal(-1, getDataItem(category, pullItem) );
							} else {
								newItems.add( getDataItem(category, pullItem) );
							}
						}
					} else {
						dataItem.updateSimple(pullItem);
						if ( ! isIsolate ) {
							if ( pullItem.getGroupName() != null && pullItem.getGroupId() > 0 ) {
								// A named, positive group id moves the item into that group;
								// anything else takes it out of its group.
								dataSubCenter.moveInGroup(dataItem, pullItem.getGroupId(), pullItem.getGroupName());
							} else {
								dataSubCenter.moveOutGroup( dataItem );
							}
						}
					}
				}
				if ( ! isAllLocal ) {
					//添加新分组或订阅
					dataSubCenter.add( newItems );
				}
				// Removes the non-local items that the server no longer returns; lastUpdateTime is
				// left unchanged on this branch.
				dataSubCenter.remove( rets );
			} else {
					// The view list is copied before setList replaces the contents, so local items
					// can be found again at their old positions.
					List<IGroupable> dataViewList = new LinkedList<IGroupable>( getViewList(category) );
					List<IGroupable> newItems = new LinkedList<IGroupable>();
					for (Subscribe pullItem : pullList) {
						rets.remove( pullItem.getId() );
						IGroupable dataItem = dataSubCenter.getItemMap().get( pullItem.getId() );
						if ( dataItem == null ) {
							syncList.add( pullItem );
							dataItem = getDataItem(category, pullItem);
						} else {
							dataItem.updateSimple(pullItem);
							// On this branch the server's group id and name override the local
							// ones.
							dataItem.setGid( pullItem.getGroupId() );
							dataItem.setGroup( pullItem.getGroupName() );
						}
						newItems.add( dataItem );
					}
					// The list now holds only pulled items, in server order, including the items
					// just created.
					dataSubCenter.setList( newItems );
					
					//把原有的本地项目放回
					int size = dataViewList.size();
					// Each local top-level item is re-added at its old view index i. Local
					// children of a group that still exists are passed their old child index j; if
					// the group is gone they are added without an index. Removing their ids from
					// rets keeps them out of the delete set.
					for (int i = 0; i < size; i++) {
						IGroupable item = dataViewList.get(i);
						if ( item.isLocal() ) {
							if ( item.isGroup() ) {
								//分组
								List<IGroupable> children = ((Group) item).getChildren();
								int size2 = children.size();
								if ( dataSubCenter.getGroup( item.getGid() ) != null ) {
									//分组存在
									for(int j=0; j<size2; j++) {
										IGroupable child = children.get(j);
										if ( child.isLocal() ) {
											rets.remove( child.getId() );
											dataSubCenter.add(j, child);
										}
									}
								} else {
									//分组不存在
									for(int j=0; j<size2; j++) {
										IGroupable child = children.get(j);
										if ( child.isLocal() ) {
											rets.remove( child.getId() );
											dataSubCenter.add( child );
										}
									}
								}
							} else {
								//订阅项目
								rets.remove( item.getId() );
								dataSubCenter.add( i, item );
							}
						}
					}
					
					//设置最后更新时间
					dataSubCenter.setLastUpdateTime(dateline);
					
					//删除指定项目
					dataSubCenter.remove( rets );
					
					//发送重组队列
					ServiceFacade.getInstance().sendCategoryUpdateRequest( category, null);
			}
		}
		
		//持久化数据库
		Context context = ShareTextHelper.getContext();
		if ( rets.size() > 0 ) {
			SubscribeDbManager.deleteBooksByUid(context, account, rets);
		}
		if ( syncList.size() > 0 ) {
			SubscribeDbManager.saveSubscribes(account, category, syncList, false, true);
		}
		
		//持久化分组信息
		ServiceFacade.getInstance().sendCategoryCancel( category );
		
	}
	
	/**
	 * 书架书籍更新
	 * @param account
	 * @param category
	 * @param pullList
	 */
	public static void updateBooks( String account, DataCategory category, List<Subscribe> pullList ) {
		DataSubCenter<IGroupable> dataSubCenter = getDataSubCenter(category);
		HashSet<String> rets = new HashSet<String>();
		List<Subscribe> syncList = new LinkedList<Subscribe>();
		SubUpdatePrefs.getFlag(account, category);
		
		synchronized (dataSubCenter) {
			// Unlike updateSubscribesGroup there is no dateline branch: the shelf is always
			// rebuilt in pull order, and timestamps decide field by field whether server or local
			// values win.
			List<IGroupable> allList = dataSubCenter.getAllList();
			for (IGroupable item : allList) {
				//刷新书架时，rets表示未在服务端获取到的书籍
				if ( !item.isLocal() ) {
					rets.add( item.getId() );
				}
			}
			ShelfManager.sortIntoZones();

					List<IGroupable> newItems = new LinkedList<IGroupable>();
					// On the first refresh as a guest, every pulled book gets order -1 and zone 0.
					// The pref is then set, so this happens once.
					if (ServiceFacade.getInstance().isGuest() && !AppPrefs.isRecommOrderSet()) {
						for (Subscribe pullItem : pullList) {
							pullItem.setmOrder(-1);
							pullItem.setZoneType(0);
						}
						AppPrefs.setRecommOrderSet(true);
					}
					for (Subscribe pullItem : pullList) {
						rets.remove( pullItem.getId() );
						IGroupable dataItem = dataSubCenter.getItemMap().get( pullItem.getId() );
						if ( dataItem == null ) {
							syncList.add( pullItem );
							dataItem = getDataItem(category, pullItem);
						} else {
							Book bookItem = (Book) dataItem;
							dataItem.setIsNew(false);
							bookItem.updateShelfBook(pullItem);
							//更新gid, order, zonetype
							if (pullItem.getSubRecordTime() >= bookItem.getmSubRecordTime()) {
							    bookItem.setGid(pullItem.getGroupId());
							    bookItem.setGroup(pullItem.getGroupName());
							    bookItem.setOrder(pullItem.getOrder());
							    bookItem.setZoneType(pullItem.getZoneType());
							    bookItem.setmSubRecordTime(pullItem.getSubRecordTime());
							}
							//更新updatecount, updatedate, updatetitle
							if (pullItem.getUpdateTime() > bookItem.getUpdateTime()) {
								bookItem.setmUpdateCount(pullItem.getUpdateCount());
								bookItem.setmUpdateTitle(pullItem.getUpdateTitle());
								bookItem.setUpdateTime(pullItem.getUpdateTime());
							}
							//更新阅读进度
							if (pullItem.getProgressTime() > bookItem.getProgressTime()) {
								bookItem.setTotalPercent(pullItem.getmTotalPercent());
								bookItem.setmReadCount(pullItem.getReadCount());
								bookItem.setProgressTime(pullItem.getProgressTime());
							}
						}
						newItems.add( dataItem );
					}
					// Existing Book objects are reused, so their in-memory state outside the
					// merged fields is preserved.
					dataSubCenter.setList( newItems );
					
					//删除指定项目
					dataSubCenter.remove( rets );
		}
		
		//持久化数据库
		Context context = ShareTextHelper.getContext();
		if ( rets.size() > 0 ) {
			// Stale ids are removed from both the shelf table and the books table.
			SubscribeDbManager.deleteShelfBooksByUid(context, account, rets);
			SubscribeDbManager.deleteBooksByUid(context, account, rets);
		}
		if ( syncList.size() > 0 ) {
			// Only books new to memory are inserted; updated books are not written back here.
			SubscribeDbManager.insertShelfBooks(context, account, syncList, false);
		}
		
		
	}
	
	public static void updateIsRecommendBook(String account, DataCategory category, String bookId, int isRecommend) {
		DataSubCenter<IGroupable> dataSubCenter = getDataSubCenter(category);
		synchronized (dataSubCenter) {
			IGroupable dataItem = dataSubCenter.getItemMap().get( bookId );
			if ( dataItem != null ) {
				Book book = (Book)dataItem;
				book.setIsRecommendBook(isRecommend);
				// The database row is updated while the sub-center lock is still held.
				SubscribeDbManager.updateIsRecommend(account, book);
			}
		}
	}
	
	public static void updateBookInfo(Subscribe sub) {
		// No lock is taken here, unlike the sync methods; the read count and the shelf fields are
		// copied onto an existing book.
		IGroupable dataItem = getDataSubCenter(DataCategory.Book).getItemMap().get( sub.getId() );
		if ( dataItem != null ) {
			Book book = (Book)dataItem;
			book.setmReadCount(sub.getReadCount());
			book.updateShelfBook(sub);
		}
	}
	
	/**
	 * 同步队列是否加锁
	 */
	public static boolean isUpdateLock( DataCategory category ){
		return getDataSubCenter( category ).isUpdateLock();
	}
	
	/**
	 * 获取同步队列的锁
	 */
	public static void requestUpdateLock( DataCategory category ){
		getDataSubCenter( category ).requestUpdateLock();
	}
	
	/**
	 * 释放同步队列锁
	 */
	public static void releaseUpdateLock( DataCategory category ){
		getDataSubCenter( category ).releaseUpdateLock();
	}
	
	/**
	 * 持久化分组信息
	 * @param category
	 */
	public static void saveGroupInfo( DataCategory category ){
		ServiceFacade.getInstance().sendCategoryCancel( category );
	}
	
	/**
	 * 初始指定用户数据
	 * @param username
	 */
	public static void init( String username ){
		
		// username must be non-null because equals is called on it. The same user again is a
		// no-op. Otherwise the old instance is dropped, and the second getInstance creates the one
		// that is loaded, on the calling thread.
		if ( !username.equals(getInstance().mUsername) ){
			destory();
			getInstance().initInternal( username );
		}
	}
	
	/**
	 * 释放所用数据
	 */
	public static void destory(){
		// The field is cleared before waiters are woken. Threads blocked on the old instance then
		// resume and read from its map, not the new one.
		DataCenter dataCenter = mInstance; 
		mInstance = null;
		if( dataCenter != null ){
			synchronized (dataCenter.mLock) {
				dataCenter.mLock.notifyAll();
			}
		}
	}
	
	
	/**
	 * 判断数据队列是否初始化完成，没有的等待一直到初始化完成
	 */
	private void checkInitLock(){
		// The flag is checked again under the lock so a notify between the first check and wait is
		// not missed. Any exception, including interruption, is swallowed, so such a caller
		// continues before loading has finished.
		if( ! mInited ){
			try {
				synchronized (mLock) {
					if( ! mInited ) mLock.wait();
				}
			} catch (Exception e) {
			}
		}
	}
	
	
	/**
	 * 初始化方法
	 * @param username 
	 */
	private void initInternal( String username ){
		mUsername = username;
		Context ctx = ShareTextHelper.getContext();
		// Order matters: feeds first, then books are copied to the shelf before the shelf is read,
		// and account info last, so its times and recent lists land on filled sub-centers. A
		// failure skips the remaining steps, but mInited is still set and waiters are still woken,
		// so nobody blocks forever.
		try {
			initSubscribeList(ctx, username);
			SubscribeDbManager.copyMyBookToShelf();
			initShelfBookList(ctx, username);
			initAccountSubInfo(ctx, username);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mInited = true;
		
		try {
			synchronized (mLock) {
				mLock.notifyAll();
			}
		} catch (Exception e) {
		}

	}
	
	private void initSubscribeList( Context ctx, String username ){
		Cursor cursor = SubscribeDbManager.querySubscribeCursor( ctx, username );
		if ( cursor != null ) {
			DataSubCenter<IGroupable> subCenter = mDataSubCenterMap.get( DataCategory.Subscribe );
			synchronized (subCenter) {
				if (cursor.moveToFirst()) {
					do {
						//初始化订阅，跳过离线和最近订阅
						Feed feed = new Feed( new Subscribe(cursor, 6 ) );
						// Offline and recent subscriptions are not shown in the list, so they are
						// skipped.
						if ( !(feed.isOfflineSubscribe() || feed.isRecentSubscribe()) ) {
							subCenter.add( feed );
						}
					} while ( cursor.moveToNext() );
				}
			}
			cursor.close();
		}
	}
	
	private void initShelfBookList( Context ctx, String username ){
		Cursor cursor = SubscribeDbManager.queryShelfBookCursor(ctx, username);
		// Rows from all books are matched to shelf rows by id, to merge older per-book data into
		// each shelf entry. An id with no match passes null to mergeOldShelfBookData.
		HashMap<String, Subscribe> mapAllBooksById = SubscribeDbManager.mapAllBooksById(ctx, username);
		if ( cursor != null ) {
			DataSubCenter<IGroupable> subCenter = mDataSubCenterMap.get( DataCategory.Book );
			synchronized (subCenter) {
				if (cursor.moveToFirst()) {
					do {
						//初始化书架书籍
						Subscribe sub = new Subscribe(cursor, 16 );
						sub.mergeOldShelfBookData(mapAllBooksById.get(sub.getId()));
						// Passing through getDataItem marks every loaded book as new.
						subCenter.add( (Book)getDataItem( DataCategory.Book, sub) );
					} while ( cursor.moveToNext() );
				}
			}
			cursor.close();
		}
	}
	
	private void initAccountSubInfo( Context ctx, String username ){
		String[] projection = new String[]{
				"category",
				"r_time",
				"u_time",
				"last_read_ids"
		};
		String selection = "account=?";
		Cursor cursor = ctx.getContentResolver().query( AccountSubInfoColumns.CONTENT_URI, projection, selection, new String[]{username}, null);
		if ( cursor != null ) {
			if (cursor.moveToFirst()) {
				do {
					// Columns are read by index in projection order. Magazine rows feed the Book
					// sub-center, and a null category is skipped.
					DataCategory category = DataCategory.valueOf( cursor.getInt(0) );
					if ( category != null ) {
						if ( category == DataCategory.Magazine ) {
							category = DataCategory.Book;
						}
						DataSubCenter<IGroupable> dataCenter = mDataSubCenterMap.get(category);
						dataCenter.setLastRefreshTime( cursor.getLong(1) );
						dataCenter.setLastUpdateTime( cursor.getLong(2) );
						String last_read_ids = cursor.getString(3);
						if ( !TextUtils.isEmpty(last_read_ids) ) {
							List<String> last_list = new LinkedList<String>(); 
							try {
								// The value is a JSON array of objects with an id, so
								// [{"id":"a"},{"id":"b"}] becomes the list a, b. Malformed JSON
								// ends parsing early, and the ids read so far are still set.
								JSONArray array = new JSONArray(last_read_ids);
								for (int i = 0, l = array.length(); i < l; i++) {
									last_list.add( array.optJSONObject(i).optString("id") );
								}
							} catch (JSONException e) {
							}
							dataCenter.setLast( last_list );
						}
					}
				} while ( cursor.moveToNext() );
			}
			cursor.close();
		}

	}
	
}
