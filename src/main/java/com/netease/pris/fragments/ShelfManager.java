/*
 * Builds and maintains the shelf display. It wraps DataCenter's book views in BookGroupNode items,
 * splits them into zones keyed 2, 1 and 0, and sorts each zone by order. It then flattens the
 * zones into shelfItems, renumbering book orders and publishing the list back to DataCenter.
 * Grouping, merging, moving and deleting change zoneItems and the nodes, then queue result codes
 * through PrisTaskManager so views refresh. reloadZones must fill zoneItems and groupViewMap
 * before applyZones, the move methods or getFirstGroup read them, and sortIntoZones must fill
 * sortedZoneItems before addLocalBooksToGroups. Every member is static, so all callers share one
 * shelf state.
 */
package com.netease.pris.fragments;

import android.content.Context;

import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.activity.view.BookShortcutCreator;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Group;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.atom.data.ShelfBookInfo;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.fragments.widgets.BookGroupNode;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.stat.EventTracker;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.service.request.ResultHolder;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Keeps track of a composite view of the books and groups on the shelf.
 * Handles sorting, grouping and moving of shelf items and posts display events.
 */

public class ShelfManager {
    
    /**
     * Zone key (2, 1 or 0) to that zone's top-level nodes in display order. reloadZones rebuilds
     * it and the move methods edit its lists in place. Being a LinkedHashMap refilled in the order
     * 2, 1, 0, it makes applyZones flatten the zones in that order.
     */
    private static Map<Integer, List<BookGroupNode>> zoneItems = new LinkedHashMap<Integer, List<BookGroupNode>>();
    /**
     * Snapshot of the zones built by sortIntoZones from fresh DataCenter views.
     * addLocalBooksToGroups reads it to find the slot each local item used to hold.
     */
    private static Map<Integer, List<BookGroupNode>> sortedZoneItems = new LinkedHashMap<Integer, List<BookGroupNode>>();

    /**
     * Returns the live display list, not a copy. It stays null until applyZones or publishList
     * first runs, so callers must handle null.
     */
    public static List<BookGroupNode> getShelfItems() {
        return shelfItems;
    }

    /**
     * Flattened display list: zone 2 items, then zone 1, then zone 0, each item a group or a
     * single book node. In this class only publishList assigns it, either directly or through
     * applyZones.
     */
    public static List<BookGroupNode> shelfItems;
    
    /**
     * Group id to its current group node. reloadZones clears and refills it, and
     * addLocalBooksToGroups adds groups it recreates so later books with the same id find them.
     */
    public static Map<Integer, BookGroupNode> groupViewMap = new HashMap<Integer, BookGroupNode>();
    
    /**
     * Wraps each IGroupable from DataCenter's Book view list in a new node whose index is its list
     * position. Every call builds new nodes, so flags set on earlier nodes do not carry over.
     */
    public static Vector<BookGroupNode> buildBookViews() {        
        List<IGroupable> books = DataCenter.getViewList(DataCategory.Book);
        
        Vector<BookGroupNode> ret = new Vector<BookGroupNode>();
        for (int i = 0; i < books.size(); ++i) {
            ret.add(new BookGroupNode(i, books.get(i), false));
        }
        
        return ret;
        
    }
    
    /**
     * Copies shelfItems, skipping non-group nodes whose book large type is "monthly" and group
     * nodes that match the gid test. If shelfItems is still null it returns an empty vector.
     */
    public static Vector<BookGroupNode> getFilteredItems() {
        Vector<BookGroupNode> filtered = new Vector<BookGroupNode>();
        
        if (shelfItems != null) {
            for (BookGroupNode item : shelfItems) {
                
                IGroupable groupItem = item.getGroupItem();
                
                //杂志过滤掉
                if ((item.isGroup() && "".equals(new StringBuilder().append(groupItem.getGid()).toString()))
                        || (!item.isGroup() && "monthly".equals(((Book)groupItem).getBookLargeType()))) {
                    continue;
                }
                
                filtered.add(item);
            }
        }
        
        return filtered;
    }
    
    @SuppressWarnings("unchecked")
    public static List<BookGroupNode> getFirstGroupChildren() {
        // zoneItems is empty until reloadZones runs; in that case, or when zone 2 is empty or
        // starts with null, the result is null. downloadFirstGroupBooks and cleanupBookDownloads
        // check for that null.
        if (zoneItems != null && zoneItems.size() > 0) {
            List<BookGroupNode> topZone = zoneItems.get(2);
            if (topZone != null && topZone.size() > 0 && topZone.get(0) != null) {
                return topZone.get(0).getChildNodes();                
            }
        }
        
        return null;
    }
    
    /**
     * Same lookup as getFirstGroupChildren, but returns the first zone 2 node itself.
     * moveToTopZone passes it to saveGroupUpdateTime, which ignores null.
     */
    public static BookGroupNode getFirstGroup() {
        if (zoneItems != null && zoneItems.size() > 0) {
            List<BookGroupNode> topZone = zoneItems.get(2);
            if (topZone != null && topZone.size() > 0 && topZone.get(0) != null) {
                return topZone.get(0);                
            }
        }
        
        return null;
    }
    
    /**
     * Concatenates zone 1 and then zone 0, leaving zone 2 out. It needs reloadZones to have run
     * first; otherwise get returns null and addAll throws a NullPointerException.
     */
    public static List<BookGroupNode> getAllZoneItems() {
        List<BookGroupNode> zoneList = new ArrayList<BookGroupNode>();
        zoneList.addAll(zoneItems.get(1));
        zoneList.addAll(zoneItems.get(0));
        return zoneList;
    }

    /**
     * Resolves node to its shelfItems instance when findItemInShelves is set, so selection flags
     * land on displayed nodes. An expanded node (one held inside a group) is selected alone.
     * Otherwise all of its child nodes are selected and the list from getChildNodes is returned.
     * If the node is not found, the result is an empty list.
     */
    public static List<BookGroupNode> getChildrenForSelection(BookGroupNode node, boolean findItemInShelves) {
        List<BookGroupNode> children = new ArrayList<BookGroupNode>();
        
        BookGroupNode itemInShelf = findItemInShelves ? findItemInShelf(node) : node;
        if (itemInShelf != null) {
            
            // Expanded nodes sit inside a parent's child list, so only that node is picked rather
            // than its children.
            if (itemInShelf.isExpanded()) {
                itemInShelf.setSelected(true);
                children.add(itemInShelf);
            }else{
                children = itemInShelf.getChildNodes();
                for (BookGroupNode groupNode : children) {
                    groupNode.setSelected(true);
                }
            }
        }
        
        return children;
    }
    
    @SuppressWarnings("unchecked")
    public static void sortIntoZones() {
        
        //get all books and groups
        Vector<BookGroupNode> books = buildBookViews();
        // Same split as reloadZones, but from fresh DataCenter views and into sortedZoneItems. It
        // leaves groupViewMap, zoneItems and the update-time prefs untouched.
        List<BookGroupNode> topZone = new ArrayList<BookGroupNode>();
        List<BookGroupNode> recentZone = new ArrayList<BookGroupNode>();
        List<BookGroupNode> oldZone = new ArrayList<BookGroupNode>();
        
        if (books != null && books.size() > 0) {
            
            for (BookGroupNode book : books) {
                
                //group
                if (book.isGroup()) {
                    
                    // Only groups can enter zone 2 here. A group whose zone is not 2, 1 or 0 is
                    // placed in no list.
                    if (book.getZoneType() == 2){
                        
                        book.setZoneType(2);
                        topZone.add(book);
                        
                    }else if (book.getZoneType() == 1) {
                        
                        book.setZoneType(1);
                        recentZone.add(book);
                        
                    }else if (book.getZoneType() == 0){
                        
                        book.setZoneType(0);
                        oldZone.add(book);
                        
                    }
                
                //book 
                }else{

                    // Books are kept only for zones 1 and 0; a book reporting zone 2 or any other
                    // value is dropped from the snapshot.
                    if (book.getZoneType() == 1) {
                        
                        book.setZoneType(1);
                        recentZone.add(book);
                        
                    }else if (book.getZoneType() == 0){
                        
                        book.setZoneType(0);
                        oldZone.add(book);
                        
                    }
                    
                }
                
            }
            
        }
        
        //sort each zone by order
        sortedZoneItems.clear();
        // sortByOrder returns the same list for one item and a new list otherwise, so the stored
        // lists are not the local ones built above.
        sortedZoneItems.put(2, sortByOrder(topZone));
        sortedZoneItems.put(1, sortByOrder(recentZone));
        sortedZoneItems.put(0, sortByOrder(oldZone));
    }
    
    public static boolean containsBook(String id) {
        // True only when the Book sub-center's item map holds a non-null value for id, so a
        // missing id and an id mapped to null both give false.
        return DataCenter.getDataSubCenter(DataCategory.Book).getItemMap().get(id) != null;
    }
    
    @SuppressWarnings("unchecked")
    public static void addLocalBooksToGroups() {        
        // 把本地图书按原来的位置放回群组和分区中
        List<BookGroupNode> recentItems = sortedZoneItems.get(1);
        // Needs sortIntoZones for sortedZoneItems and reloadZones for zoneItems and groupViewMap,
        // both run earlier. Zone 2 items are not revisited. Each local book with small type -1 is
        // put back into the zone or group slot it held in the snapshot.
        List<BookGroupNode> oldItems = sortedZoneItems.get(0);
        List<BookGroupNode> unGroup = new ArrayList<BookGroupNode>();
        unGroup.addAll(recentItems);
        unGroup.addAll(oldItems);
        for (BookGroupNode item : unGroup){
            if (item.isGroup()){
                Group group = (Group) item.getGroupItem();
                // Only local groups are scanned; their matching children are merged into the group
                // that now has the same gid, or into a recreated group.
                if (group.isLocal()){
                    List<BookGroupNode> itemList = item.getChildNodes();
                    int len = itemList.size();
                    for (int i=0;i<len;i++){
                        Book book = (Book) itemList.get(i).getGroupItem();
                        if (book.isLocal() && book.getBookSmallType() == -1){
                            // The new node keeps index i so the book returns to its old slot. For
                            // example, a book that was the third child (i = 2) is merged back at
                            // position 2.
                            BookGroupNode node = new BookGroupNode(i, book, false);
                            // groupViewMap holds the groups from the last reloadZones, plus any
                            // group recreated earlier in this loop.
                            BookGroupNode existingItem = groupViewMap.get(group.getGid());
                            if (existingItem != null){
                                node.setZoneType(existingItem.getZoneType());
                                existingItem.mergeAt(node, i);
                            }else{
                                //原群组已经解散
                                Group newGroup = new Group(group.getGid(), group.getTitle(), group.getCategory());
                                BookGroupNode newGroupNode = new BookGroupNode(i, newGroup, false);
                                newGroupNode.setZoneType(item.getZoneType());
                                node.setZoneType(newGroupNode.getZoneType());
                                newGroupNode.mergeAt(node, i);
                                //找到原先item的位置，把群组放上去
                                int pos = sortedZoneItems.get(item.getZoneType()).indexOf(item);
                                List<BookGroupNode> listData = zoneItems.get(item.getZoneType());
                                int len1 = listData.size();
                                // Out-of-range positions append instead of throwing. For example,
                                // an old index of 5 in a zone that now holds 3 items becomes 3,
                                // the end of the list.
                                if (pos < 0 || pos > len1){
                                    pos = len1;
                                }
                                listData.add(pos, newGroupNode);
                                // Registering the recreated group makes the next local book from
                                // the same old group find it as existingItem, so one gid yields a
                                // single recreated group.
                                groupViewMap.put(newGroup.getGid(), newGroupNode);
                            }
                        }
                    }
                }
            }else{
                // For an ungrouped local book the snapshot node itself is reinserted, at its
                // snapshot index clamped to the zone's current size.
                Book book2 = (Book) item.getGroupItem();
                if (book2.isLocal() && book2.getBookSmallType() == -1){
                    int pos = sortedZoneItems.get(item.getZoneType()).indexOf(item);
                    List<BookGroupNode> listData = zoneItems.get(item.getZoneType());
                    int len = listData.size();
                    if (pos < 0 || pos > len){
                        pos = len;
                    }
                    listData.add(pos, item);
                }
            }
        }
    }
    
    public static Map<Integer, BookGroupNode> getGroupMap() {
        return groupViewMap;
    }

    public static Map<Integer, List<BookGroupNode>> reloadZones(List<BookGroupNode> newBookViews) {
        
        // The username keys the one-shot fatten update time prefs written below.
        String username = ServiceFacade.getInstance().getUserName();
        
        
        List<BookGroupNode> topZone = new ArrayList<BookGroupNode>();
        List<BookGroupNode> recentZone = new ArrayList<BookGroupNode>();
        List<BookGroupNode> oldZone = new ArrayList<BookGroupNode>();
        
        // Cleared first so groups absent from the new list no longer resolve through getGroupMap
        // or addLocalBooksToGroups.
        groupViewMap.clear();
        
        if (newBookViews != null && newBookViews.size() > 0) {
            
            for (BookGroupNode book : newBookViews) {
                
                IGroupable groupItem = book.getGroupItem();
                //group
                if (book.isGroup()) {
                    //map all the groups so we can place selected children
                    //in their right position
                    groupViewMap.put(groupItem.getGid(), book);
                    
                    if ("".equals(book.getGroupItem().getGid()) || book.getZoneType() == 2) {
                        
                        //group
                        book.setZoneType(2);
                        
                        /*
                         * 把fatten_update_time设置成马上要加入到火热区的群组的最大更新时间
                         */
                        if (AppPrefs.isFirstFatLocalUpdate(username)) {
                            // One-shot per user: once the flag is cleared, later zone 2 groups
                            // leave the pref alone, and subsequent writes come from
                            // saveGroupUpdateTime.
                            Group group = (Group) book.getGroupItem();
                            AppPrefs.setFattenUpdateTime(username, group.getMaxUpdateTime());
                            AppPrefs.setFirstFatLocalUpdate(username, false);
                        }
                        
                        topZone.add(book);
                        
                    }else if (book.getZoneType() == 1) {
                        
                        book.setZoneType(1);
                        recentZone.add(book);
                        
                    }else if (book.getZoneType() == 0){
                        
                        book.setZoneType(0);
                        oldZone.add(book);
                        
                    }
                //book
                }else{
                    
                    // As in sortIntoZones, books go only into zones 1 and 0; any other zone value
                    // leaves the book out of the display.
                    if (book.getZoneType() == 1) {
                        
                        book.setZoneType(1);
                        recentZone.add(book);
                        
                    }else if (book.getZoneType() == 0){
                        
                        book.setZoneType(0);
                        oldZone.add(book);
                        
                    }
                    
                }
            }
        }
        
        //set into the new display
        zoneItems.clear();
        // zoneItems is cleared and refilled in the order 2, 1, 0 so applyZones iterates top, then
        // 1, then 0. The caller gets this shared map itself, so edits to it change later moves and
        // applyZones calls.
        zoneItems.put(2, sortByOrder(topZone));
        zoneItems.put(1, sortByOrder(recentZone));
        zoneItems.put(0, sortByOrder(oldZone));
        return zoneItems;
    }

    /**
     * Walks every shelf item's child nodes, casting each to Book, to sum pending update counts and
     * find the newest update time. For children with counts 2 and 3 and update times 100 and 250,
     * it returns (250, 5). A null or empty shelf gives (0, 0).
     */
    public static ShelfBookInfo getShelfBookInfo() {
        long shelfMaxUpdateTime = 0;
        
        int updateCount = 0;
        
        if (shelfItems != null && shelfItems.size() > 0) {
            for (BookGroupNode item : shelfItems) {
                for (BookGroupNode childNode : item.getChildNodes()) {
                    Book childBook = (Book) childNode.getGroupItem();
                    updateCount += childBook.getmUpdateCount();
                    if (childBook.getUpdateTime() > shelfMaxUpdateTime) {
                        shelfMaxUpdateTime = childBook.getUpdateTime();
                    }
                }
            }
        }
        
        return new ShelfBookInfo(shelfMaxUpdateTime, updateCount);
    }
    
    
    /**
     * Exchange sort on an order key: a book's getOrder, or a group's getMinOrder. On its first
     * visit, each group also gets its children sorted recursively and is flagged, so an already
     * flagged group keeps its current child order. One item is returned in the same list. Empty
     * input or more than one item yields a new ArrayList.
     */
    public static List<BookGroupNode> sortByOrder(List<BookGroupNode> items) {
        
        BookGroupNode[] nodes = items.toArray(new BookGroupNode[items.size()]);
        
        //if one item, no need to sort
        if (items.size() == 1) {
            BookGroupNode node = items.get(0);
            // With a single item there is nothing to compare, but a group still needs its children
            // sorted once.
            if (node.isGroup() && !node.isFlagged()) {
                node.setChildNodes(sortByOrder(node.getChildNodes()));
                node.setFlagged(true);
            }
        }else{
            //simple exchange sort
            for (int j = 0; j < nodes.length - 1; ++j) {
                for (int i = j + 1; i < nodes.length; ++i) {
                    
                    int order2 = 0;
                    int order1 = 0;
                    
                    // Keys are read again on every comparison, because a swap can put a different
                    // node at slot j.
                    if (nodes[j].isGroup()) {
                        order1 = nodes[j].getMinOrder();
                        if (!nodes[j].isFlagged()) {
                            nodes[j].setChildNodes(sortByOrder(nodes[j].getChildNodes()));
                            nodes[j].setFlagged(true);
                        }
                    }else{
                        order1 = ((Book)nodes[j].getGroupItem()).getOrder();
                    }
                    
                    if (nodes[i].isGroup()) {
                        order2 = nodes[i].getMinOrder();
                        if (!nodes[i].isFlagged()) {
                            nodes[i].setChildNodes(sortByOrder(nodes[i].getChildNodes()));
                            nodes[i].setFlagged(true);
                        }
                    }else{
                        order2 = ((Book)nodes[i].getGroupItem()).getOrder();
                    }
                    
                    //swap
                    if (order1 > order2) {
                        BookGroupNode temp = nodes[i];
                        nodes[i] = nodes[j];
                        nodes[j] = temp;
                    }
                    
                }
            }
            
            items = new ArrayList<BookGroupNode>(Arrays.asList(nodes));
        }
        
        return items;
    }

    public static List<BookGroupNode> applyZones(Map<Integer, List<BookGroupNode>> newItems) {
        
        // Renumbers book orders zone by zone so the stored order matches display position, then
        // flattens the zones into the new shelfItems. Zone 2 starts at 10000 and zone 1 at 1,
        // counting up. Zone 0 counts down from -1 starting at its last child. For three zone 0
        // books A, B, C this gives A = -3, B = -2, C = -1, so orders still rise along the display.
        List<BookGroupNode> displayList = new ArrayList<BookGroupNode>();
        
        for (Map.Entry<Integer, List<BookGroupNode>> entry : newItems.entrySet()) {
            
            List<BookGroupNode> zone = entry.getValue();
            
            
            if (entry.getKey() == 2) {
                
                assignAscendingOrder(10000, 2, zone);
                
            }else if (entry.getKey() == 1) {

                assignAscendingOrder(1, 1, zone);
                
            }else if (entry.getKey() == 0) {
                
                assignDescendingOrder(-1, 0, zone);                
                
            }
            
            // Zones are appended in the map's iteration order; with zoneItems that is 2, 1, 0.
            displayList.addAll(zone);
            
        }
        
        //the public list which can be displayed
        shelfItems = displayList;
        // publishList pushes the new order into DataCenter before the category refresh below, so
        // the refresh sees it.
        publishList(shelfItems);

        ServiceFacade.getInstance().refreshCategory(DataCategory.Book);

        /*
        * 用现在shelfitems中book的最大更新时间作为shelf_update_time的值。
        */
      String username = ServiceFacade.getInstance().getUserName();
      // One-shot per user. It must run after publishList, because getShelfBookInfo reads the
      // shelfItems just set.
      if (AppPrefs.isFirstShelfLocalUpdate(username)) {
          AppPrefs.setShelfUpdateTime(username, getShelfBookInfo().getShelfMaxUpdateTime());
          AppPrefs.setFirstShelfLocalUpdate(username, false);
      }
        
        return displayList;
        
    }
    
    /**
     * Hands DataCenter the top-level items in display order; a group goes in as its Group item,
     * not as its children.
     */
    private static void publishList(List<BookGroupNode> shelfItems2) {
        
        shelfItems = shelfItems2;
        
        List<IGroupable> finalBooks = new ArrayList<IGroupable>();
        for (BookGroupNode bookNode : shelfItems) {
            IGroupable book = bookNode.getGroupItem();
            finalBooks.add(book);
        }
        
        DataCenter.getDataSubCenter(DataCategory.Book).setNewList(finalBooks);
        
    }

    /**
     * One counter runs across the whole zone, not per item. For example, at start 10000, items
     * with 2 and 1 children get 10000, 10001 and 10002. Each book also takes zoneValue, so books
     * inside a group take its zone.
     */
    private static void assignAscendingOrder(int zoneStartValue, int zoneValue, List<BookGroupNode> list) {
        int i = 0;
        for (BookGroupNode group : list) {
            List<BookGroupNode> children = group.getChildNodes();
            for (BookGroupNode child : children) {
                Book book = (Book) child.getGroupItem();
                book.setOrder(zoneStartValue + i);
                book.setZoneType(zoneValue);
                i++;
            }
            // A group's minimum order changes once its children are renumbered, and sortByOrder
            // sorts groups by that value.
            if (group.isGroup()) {
                group.computeMinOrder();
            }
        }
    }
    
    /**
     * Walks items and their children backwards, giving the last child zoneStartValue and each
     * earlier one a value one lower. Orders therefore increase along display order while staying
     * below zoneStartValue.
     */
    private static void assignDescendingOrder(int zoneStartValue, int zoneValue, List<BookGroupNode> list) {
        //assign orders in order to each child of each item
        int j = 0; 
        for (int i = list.size() - 1; i >= 0; --i) {
            BookGroupNode group = list.get(i);
            List<BookGroupNode> children = group.getChildNodes();
            for (int k = children.size() - 1; k >= 0; --k) {
                BookGroupNode child = children.get(k);
                Book book = (Book) child.getGroupItem();
                book.setOrder(zoneStartValue + j);
                book.setZoneType(zoneValue);
                j--;
            }
            if (group.isGroup()) {
                group.computeMinOrder();
            }
        }
    }

    //group all the items in the flagged pool
    public static void groupItems(String groupTitle, 
            List<BookGroupNode> flaggedPool, int groupId) {
        
        //if the items come from both zone 1 and zone 0, move them all into zone 0
        normalizeZones(flaggedPool);
        
        // Merges every selected node of flaggedPool into one target. normalizeZones first moves a
        // pool that mixes zones 1 and 0 into zone 0. Selected expanded nodes are detached from
        // their parent lists. The first selected node becomes the target and absorbs the rest. If
        // the target is a group it is renamed to groupTitle; otherwise the target is a book that
        // is put into a new group named groupTitle.
        Set<List<BookGroupNode>> parents = collectGroupSets(flaggedPool);
        
        List<BookGroupNode> movableItems = new ArrayList<BookGroupNode>();
        for (List<BookGroupNode> parent : parents) {
        
            Iterator<BookGroupNode> it = parent.iterator();
            while(it.hasNext()) {
                
                BookGroupNode item = it.next();
                
                // The detached node is moved to the front of its parent, using its old index
                // before any renumbering, and then removed from this iterated list.
                if (item.isSelected() && item.isExpanded()) {
                    
                    //已经expand的展开元素，放到它所在的父元素的children的第一位
                    item.getParent().moveChild(item.getIndex(), 0);
                    //从列表中删除该元素
                    it.remove();
                    
                    //update index
                    for (int i=item.getIndex();i<parent.size();i++){
                        // Nodes after the removed one shifted down a slot, so indices are
                        // rewritten from the removed node's old index. For example, removing index
                        // 1 from [a, b, c] leaves [a, c], and c's index becomes 1.
                        BookGroupNode bookItem = parent.get(i);
                        bookItem.setIndex(i);
                    }
                    
                    
                }
                
                // Both detached and top-level selected nodes are collected, in pool traversal
                // order.
                if (item.isSelected()) {
                    movableItems.add(item);
                }
                
            }
            
        }
        
        if (movableItems.size() > 0) {
            // The first collected node is the merge target, and its order is reset like the
            // others.
            BookGroupNode defaultParent = movableItems.get(0);
            resetBookOrder(defaultParent);
            
            for (int i = 1; i < movableItems.size(); ++i) {
                
                BookGroupNode child = movableItems.get(i);
                // Resetting before merging places each merged book at the front of its zone
                // (-10000 in zone 0, 0 in zone 1) until applyZones renumbers.
                resetBookOrder(child);
                
                //merge items into first results
                defaultParent.merge(movableItems.get(i));
                
            }
            
            //defaultParent可能是群组，也可能是book。
            if (defaultParent.isGroup()) {
                defaultParent.renameGroup(groupTitle+"");
            }else {
                if (groupId == 2) {
                    defaultParent.addToGroupAt(groupTitle, Integer.valueOf("").intValue());
                }else{
                    defaultParent.addToGroup(groupTitle+"");
                }
            }
        }
    }

    /**
     * Only Book items are touched. A zone 0 book gets -10000 and a zone 1 book gets 0, below the
     * values applyZones assigns in zone 1 (1 and up). Groups and zone 2 books keep their order.
     */
    private static void resetBookOrder(BookGroupNode groupNode) {
        
        //reset the order of a book according to its zone
        if (groupNode.getGroupItem() instanceof Book) {
            Book book = (Book)groupNode.getGroupItem();
            if (book.getZoneType() == 0) {
                book.setOrder(-10000);
            }else if (book.getZoneType() == 1) {
                book.setOrder(0);
            }
        }
        
    }

    private static List<BookGroupNode> normalizeZones(List<BookGroupNode> items) {
        
        // Only a pool holding both zone 1 and zone 0 nodes changes. All nodes, zone 2 ones
        // included, are then forced to zone 0 with order -10000, and each must be a book node for
        // the cast. A single-zone pool is left as is. The same list is returned.
        boolean foundNormal = false;
        boolean foundTop = false;
        
        for (BookGroupNode item : items) {
            if (item.getZoneType() == 1) {
                foundNormal = true;
            }else if (item.getZoneType() == 0) {
                foundTop = true;
            }
        }
        
        //items from both zones all go to zone 0
        if (foundNormal && foundTop) {
            
            for (BookGroupNode item : items) {
                Book bookItem = (Book) item.getGroupItem();
                bookItem.setZoneType(0);
                bookItem.setOrder(-10000);
            }
            
        }
        
        return items;
    }

    /**
     * One entry per distinct parent child list, compared with List equality, so siblings from the
     * same parent are walked only once. Every pooled node must have a non-null parent.
     */
    public static Set<List<BookGroupNode>> collectGroupSets(List<BookGroupNode> flaggedPool) {
        
        Set<List<BookGroupNode>> collection = new HashSet<List<BookGroupNode>>();
        //find all parents of flagged items
        for (BookGroupNode item : flaggedPool) {
            collection.add(item.getParent().getChildNodes());
        }
        
        return collection;
    }

    /**
     * Scans newly built nodes from buildBookViews rather than zoneItems, so the node returned is
     * not the one held in the zones. The result is null when no item matches.
     */
    public static BookGroupNode findDefaultGroupItem() {
        
        BookGroupNode defaultItem = null;
        
        for (BookGroupNode item : buildBookViews()) {
            if (item.getGroupItem().getGid() == Integer.valueOf("").intValue()) {
                defaultItem =  item;
                break;
            }
        }
        
        return defaultItem;
    }
    
    public static void mergeIntoGroup(BookGroupNode destGroup, List<BookGroupNode> flaggedPool) {
        
        // Moves every selected node whose parent is not destGroup into destGroup. Selected
        // expanded nodes from other parents are first moved to the front of their parent and
        // detached, with siblings renumbered as in groupItems. Nodes already under destGroup stay
        // where they are.
        Set<List<BookGroupNode>> collection = collectGroupSets(flaggedPool);
        
        for (List<BookGroupNode> parent : collection) {
        
            Iterator<BookGroupNode> it = parent.iterator();
            while(it.hasNext()) {
                
                BookGroupNode item = it.next();
                
                if (item.isSelected() && item.isExpanded()) {
                    
                    // Children already in the destination group are skipped, so they are neither
                    // detached nor merged again.
                    if (item.getParent().getGroupItem().getGid() != destGroup.getGroupItem().getGid()) {
                        
                        //move the item to the front of its parent
                        item.getParent().moveChild(item.getIndex(), 0);
                        //remove the item from the list
                        it.remove();
                        
                        //update index
                        for (int i=item.getIndex();i<parent.size();i++){
                            BookGroupNode bookItem = parent.get(i);
                            bookItem.setIndex(i);
                        }
                        
                    }
                }
                
                // Merging happens for both detached and top-level selected nodes, as long as their
                // parent's gid differs from destGroup's.
                if (item.isSelected() && item.getParent().getGroupItem().getGid() != destGroup.getGroupItem().getGid()) {
                    destGroup.merge(item);
                }
                
            }
            
        }
        
    }

    public static List<BookGroupNode> getMovableGroups(List<BookGroupNode> items, BookGroupNode movingGroup) {
        
        // Lists the groups movingGroup can be moved to. The no-group entry comes first, and only
        // when the moving node sits inside a group. After it come all groups outside zone 2 except
        // the moving node's own. Each listed group is given depth -1, which changes the caller's
        // nodes.
        List<BookGroupNode> movableGroups = new ArrayList<BookGroupNode>();
        
        if (movingGroup.isExpanded()) {
            movableGroups.add(new BookGroupNode(0));            
        }
         
        for (BookGroupNode item : items) {
            //if item is a group then add it for moving list
            if (item.isGroup()) {
                
                IGroupable group = item.getGroupItem();
                IGroupable currentGroup = movingGroup.getGroupItem();
                        
                //update depth
                if (item.getZoneType() != 2 && 
                    group.getGid() != currentGroup.getGid()) {
                    
                    item.setDepth(-1);
                    movableGroups.add(item);
                    
                }
            }
        }
        
        return movableGroups;
    }

    /**
     * Unlike getMovableGroups, the no-group entry is always first and no group is excluded by gid.
     * Zone 2 groups are still left out, and listed groups get depth -1.
     */
    public static List<BookGroupNode> getGroupsForMove(List<BookGroupNode> items) {
        
        List<BookGroupNode> movableGroups = new ArrayList<BookGroupNode>();
        //add no group first
        movableGroups.add(new BookGroupNode(0));        
        for (BookGroupNode item : items) {
            if (item.isGroup() && item.getZoneType() != 2) {
                item.setDepth(-1);
                movableGroups.add(item);
            }
        }
        
        return movableGroups;
    }

    /**
     * Looks one level down only: it collects selected child nodes of each item, and selection on
     * the item itself is ignored.
     */
    public static List<BookGroupNode> collectSelectedBooks(Vector<BookGroupNode> children) {
        
        List<BookGroupNode> localBooks = new ArrayList<BookGroupNode>();
        
        for (BookGroupNode child : children) {
            
            for (BookGroupNode book : child.getChildNodes()) {
                
                if (book.isSelected()) {
                    localBooks.add(book);
                }
            }
        }
        
        return localBooks;
        
    }
    
    /**
     * Builds new nodes for DataCenter's local and uploaded books, indexed by list position and
     * pre-checked. The caller starts with everything checked.
     */
    public static List<BookGroupNode> getLocalAndUploadItems() {
        
        List<BookGroupNode> localAndUploadItems = new ArrayList<BookGroupNode>();
        
        List<IGroupable> localAndUploadBookList = DataCenter.getDataSubCenter(DataCategory.Book)
                .getLocalAndUploadBookViewList();
        
        for (int i = 0; i < localAndUploadBookList.size(); ++i) {
            BookGroupNode node = new BookGroupNode(i, localAndUploadBookList.get(i), false);
            node.setChecked(true);
            localAndUploadItems.add(node);
        }
        
        return localAndUploadItems;
    }

    /**
     * Sums getChildCount over the items; an empty vector gives 0.
     */
    public static int countBooks(Vector<BookGroupNode> localBooks) {
        
        int count = 0;
        
        for (BookGroupNode book : localBooks) {
            count += book.getChildCount();
        }
        
        return count;
    }

    public static void moveToTopZone(BookGroupNode movingItem) {
        
        // A null node is ignored. A node already in zone 2 is not moved, but the group update time
        // is still saved. Needs reloadZones to have run, or zoneItems.get(2) is null.
        if (movingItem == null) { return; }
        
        if (movingItem.getZoneType() != 2) {
            List<BookGroupNode> topZone = zoneItems.get(2);
            List<BookGroupNode> list = new ArrayList<BookGroupNode>();
            //there are no items in top zone
            if (topZone.size() == 0) {
                if (movingItem.getChildNodes() != null) {
                    for (BookGroupNode child : movingItem.getChildNodes()) {
                        child.setSelected(true);
                    }
                    list.addAll(movingItem.getChildNodes());
                }else{
                    movingItem.setSelected(true);
                    list.add(movingItem);
                }
                movingItem.setZoneType(2);
                groupItems("", list, 2);
                postUpdateEvent();
            }else{
                // With an existing top zone, the same selection is merged into the default group.
                // If findDefaultGroupItem finds none, nothing merges and no update event is
                // posted, but the toast still shows.
                if (movingItem.getChildNodes() != null) {
                    for (BookGroupNode child : movingItem.getChildNodes()) {
                        child.setSelected(true);
                    }
                    list.addAll(movingItem.getChildNodes());
                }else{
                    movingItem.setSelected(true);
                    list.add(movingItem);
                }
                movingItem.setZoneType(2);
                //find the default item and merge them
                BookGroupNode defaultItem = findDefaultGroupItem();
                if (defaultItem != null) {
                    mergeIntoGroup(defaultItem, list);
                    postUpdateEvent();
                }
            }
            
            ToastUtils.showToast(ShareTextHelper.getContext(), "");
        }
        
        //缓存火热区最大更新时间
        saveGroupUpdateTime(getFirstGroup());
        
    }
    
    //缓存火热区最大更新时间
    public static void saveGroupUpdateTime(BookGroupNode selectedGroup){
        
        // A null node is ignored. The node must wrap a Group for the cast, and its maximum update
        // time is stored for the current user.
        if(selectedGroup != null) {
            
            Group group = (Group) selectedGroup.getGroupItem();
            AppPrefs.setFattenUpdateTime(ServiceFacade.getInstance().getUserName(), group.getMaxUpdateTime());
        }
        
    }

    public static void promoteItem(BookGroupNode movingItem) {
        // The move must come before applyZones so renumbering captures the new position and
        // DataCenter gets the new order; the sort event follows.
        moveToFront(movingItem);
        applyZones(zoneItems);
        postSortEvent();
    }

    public static void moveToFront(BookGroupNode movingItem) {
        
        // A null node is ignored. An expanded node moves to the front of its parent's children,
        // and the recursion then moves the parent to the front of its zone. For example, a child
        // at index 3 of a zone 1 group at index 2 ends at index 0 in a group at index 0. Zone 2
        // items are not reordered. Orders change only when applyZones runs.
        if (movingItem == null) { return; }
        
        if (movingItem.isExpanded()) {
            List<BookGroupNode> children = movingItem.getParent().getChildNodes();
            children.remove(movingItem);
            children.add(0, movingItem);
            moveToFront(movingItem.getParent());
        }else if (movingItem.getZoneType() == 1) {
            
            zoneItems.get(1).remove(movingItem);
            zoneItems.get(1).add(0, movingItem);
            
        }else if (movingItem.getZoneType() == 0){
            
            zoneItems.get(0).remove(movingItem);
            zoneItems.get(0).add(0, movingItem);
            
        }      
        
        //do not synch the group
        syncBookToServer(movingItem);
        
    }

    public static void syncBookToServer(BookGroupNode movingItem) {
        
        // Only non-group nodes whose book has small type 0 are written. They go to
        // SubscribeDbManager as a one-element list for the current user, and other nodes are
        // skipped.
        if (!movingItem.isGroup() && 
                ((Book)movingItem.getGroupItem()).getBookSmallType() == 0) {
            LinkedList<IGroupable> bookNodes = new LinkedList<IGroupable>();
            bookNodes.add(movingItem.getGroupItem());
            
            SubscribeDbManager.updateShelfBookUpdateTime(ShareTextHelper.getContext(), bookNodes, ServiceFacade.getInstance().getUserName());
        }
        
    }
    
    @SuppressWarnings("unchecked")
    private static BookGroupNode findItemInShelf(BookGroupNode movingItem) { 
        if (null == shelfItems) {
            return null;
        }
        if (movingItem.isGroup()) {
            for (BookGroupNode item : shelfItems) {
                if (item.isGroup() && 
                        (item.getGroupItem() == movingItem.getGroupItem()
                                || item.getGroupItem().getGid() == movingItem.getGroupItem().getGid())) {
                    return item;
                }
            }
        } else {
            Iterator<BookGroupNode> it = shelfItems.iterator();
            BookGroupNode item;
            while (it.hasNext()){
                item = it.next();
                if (item.getGroupItem() == movingItem.getGroupItem()){
                    return item;
                }else{
                    // 存在与群组中
                    if (item.isGroup()){
                        Iterator<BookGroupNode> it1 = item.getChildNodes().iterator();
                        BookGroupNode item1;
                        while (it1.hasNext()){
                            item1 = it1.next();
                            if (item1.getGroupItem() == movingItem.getGroupItem()){
                                return item1;
                            }
                        }
                    }
                }
            }

        }
        return null;
    }

    public static void moveToZone1(BookGroupNode movingItem, boolean findInShelves) {
        
        // Moves a node from zone 0 to the front of zone 1, first resolving it to its shelf
        // instance when findInShelves is set. A node that is null, not found or in another zone is
        // left alone, with no event and no toast.
        BookGroupNode itemInShelf = movingItem;
        if (movingItem != null && findInShelves) {
            itemInShelf = findItemInShelf(movingItem);
        }
        
        if (itemInShelf != null && itemInShelf.getZoneType() == 0) {
            // Only zone lists are edited here; orders stay as they were until applyZones renumbers
            // them.
            zoneItems.get(0).remove(itemInShelf);
            itemInShelf.setZoneType(1);
            zoneItems.get(1).add(0, itemInShelf);
            postRefreshEvent();
            ToastUtils.showToast(ShareTextHelper.getContext(), "");
        }
        
    }


    public static void moveToZone0(BookGroupNode movingItem, boolean findInShelves) {
        // Mirror of moveToZone1: a zone 1 node moves to the front of zone 0, and a refresh event
        // and toast follow only when a move happened.
        BookGroupNode itemInShelf = movingItem;
        if (movingItem != null && findInShelves) {
            itemInShelf = findItemInShelf(movingItem);
        }
        
        if (itemInShelf != null && itemInShelf.getZoneType() == 1) {
            zoneItems.get(1).remove(itemInShelf);
            itemInShelf.setZoneType(0);
            zoneItems.get(0).add(0, itemInShelf);
            postRefreshEvent();
            ToastUtils.showToast(ShareTextHelper.getContext(), "");
        }
        
    
    }

    public static void postSetFlagEvent(boolean isSetFlag){
        
        // Each post method queues a ResultHolder with a fixed code through PrisTaskManager, and
        // listeners tell the events apart by that code. This one also carries the boolean in data;
        // downloadFirstGroupBooks sends false before queueing downloads.
        ResultHolder result = new ResultHolder();
        result.code = 65;
        result.data = isSetFlag;
        PrisTaskManager.getInstance().queueServiceRequest(result);
        
    }
    
    public static void postRefreshEvent(){
        
        // Queued with no data after moveToZone0 and moveToZone1 change the zone lists.
        ResultHolder result = new ResultHolder();
        result.code = 49;
        PrisTaskManager.getInstance().queueServiceRequest(result);
        
    }
    
    public static void postUpdateEvent(){
        
        // Queued after deletions and after a node is grouped or merged into the top zone.
        ResultHolder result = new ResultHolder();
        result.code = 48;
        PrisTaskManager.getInstance().queueServiceRequest(result);
        
    }
    
    public static void postCheckEvent(){
        
        ResultHolder result = new ResultHolder();
        result.code = 51;
        PrisTaskManager.getInstance().queueServiceRequest(result);
        
    }
    
    public static void postSortEvent(){
        
        // Queued by promoteItem once applyZones has renumbered the shelf.
        ResultHolder result = new ResultHolder();
        result.code = 23;
        PrisTaskManager.getInstance().queueServiceRequest(result);
        
    }
    
    public static void postSyncEvent(){
        
        ResultHolder result = new ResultHolder();
        result.code = 55;
        PrisTaskManager.getInstance().queueServiceRequest(result);
        
    }
    
    public static void postBatchEvent(){
        
        // Queued with no data. deleteItem and ShelfGroupDeleteListener queue it after the delete
        // event.
        ResultHolder result = new ResultHolder();
        result.code = 54;
        PrisTaskManager.getInstance().queueServiceRequest(result);
        
    }
    
    public static void postDeleteEvent(){
        
        ResultHolder result = new ResultHolder();
        result.code = 64;
        PrisTaskManager.getInstance().queueServiceRequest(result);
        
    }
    
    public static void postEvent(int type){
        
        // The caller picks the code, and no data is attached.
        ResultHolder result = new ResultHolder();
        result.code = type;
        PrisTaskManager.getInstance().queueServiceRequest(result);
        
    }
    
    public static void postBookIdEvent(String BookId){
        
        // Carries the book id string in data along with the fixed code.
        ResultHolder result = new ResultHolder();
        result.code = 57;
        result.data = BookId;
        PrisTaskManager.getInstance().queueServiceRequest(result);
        
    }
    
    public static void downloadFirstGroupBooks() {
        
        // Runs only on an active Wi-Fi connection with the user's pref enabled. Each child of the
        // first zone 2 group is queued for shelf download by its subscribe, and each child must be
        // a Book. Nothing happens when zones are unloaded or the group has no children.
        if (DeviceUtils.isActiveWifi(ShareTextHelper.getContext()) && 
                AppPrefs.isFattenWifiDownload(ServiceFacade.getInstance().getUserName())) {
            
            List<BookGroupNode> firstGroupChildren = getFirstGroupChildren();
            
            if (firstGroupChildren != null && firstGroupChildren.size() > 0) {
                
                postSetFlagEvent(false);
                
                for (BookGroupNode node : firstGroupChildren) {
                    IGroupable group = node.getGroupItem();
                    if(group != null) {
                        Book book = (Book)group;
                        PrisTaskManager.getInstance().queueShelfBookDownload(book.getSubscribe());                            
                    }
                }
                
            }
            
        }
        
    }
    
    public static void cleanupBookDownloads() {
        
        List<BookGroupNode> firstGroupChildren = getFirstGroupChildren();
        
        // For each child of the first zone 2 group, a cached task id of -1 means no task, so it is
        // skipped. Otherwise the task is cancelled, and its cache entry is removed only if it is
        // no longer running, so a task still running keeps its entry.
        if (firstGroupChildren != null && firstGroupChildren.size() > 0) {
            
            for (BookGroupNode node : firstGroupChildren) {
                IGroupable group = node.getGroupItem();
                if(group != null) {
                    Book book = (Book)group;
                    int id = PrisTaskManager.getInstance().getCachedTaskId(book.getId());
                    if(id != -1){
                        PrisTaskManager.getInstance().cancelTask(id);
                        if (!PrisTaskManager.getInstance().isTaskRunning(id))
                        {
                            PrisTaskManager.getInstance().removeCachedTask(book.getId());
                        }
                    }
                }
            }
            
        }
        
    }

    public static void updateRecommendFlag(String eId, int flag) {

        // Forwards to DataCenter for the Book category under the current user.
        DataCenter.updateIsRecommendBook(ServiceFacade.getInstance().getUserName(), DataCategory.Book, eId, flag);
    }
    

    public static void showDeleteGroupDialog(Context context, String groupName,
            List<BookGroupNode> deletingItems, boolean hasClouds) {
        // The dialog shows groupName, and hasClouds becomes the listener's deleteAllBooks. On
        // confirm, the listener runs deleteItems with isMoreMenu false.
        MessageDialogListener listener = new ShelfGroupDeleteListener(deletingItems, hasClouds,
                context);
        MessageDialog.create(context, -1, R.string.main_shortcut_title,
                groupName, R.string.home_delete_group_dialog_delete,
                R.string.home_delete_group_dialog_cancel, listener).show();
    }

    public static void showDeleteAllDialog(Context context, List<BookGroupNode> deletingItems, boolean hasClouds) {
        // The dialog has a checkbox, and ShelfBookDeleteListener passes the dialog's boolean
        // result to deleteItems as isMoreMenu. The items are deleted only after a positive answer.
        MessageDialogListener listener = new ShelfBookDeleteListener(deletingItems, hasClouds, context);
        MessageDialog.showWithCheckBoxAndCallback(context, -1, R.string.main_shortcut_title,
                R.string.shelf_delete_group, R.string.home_delete_group_dialog_delete_all_book_checkbox,
                R.string.home_delete_group_dialog_delete, R.string.home_delete_group_dialog_cancel, listener);
    }

    public static void deleteItem(Context context, BookGroupNode delItem, boolean hasCloud) {

        // Deletes one node at once with isMoreMenu false, then runs the same events, refresh and
        // toast as a confirmed ShelfGroupDeleteListener.
        List<BookGroupNode> listNode = new ArrayList<BookGroupNode>();
        listNode.add(delItem);
        deleteItems(false, listNode, hasCloud);
        postUpdateEvent();
        postDeleteEvent();
        postBatchEvent();
        ServiceFacade.getInstance().refreshCategory(DataCategory.Book);
        ToastUtils.showToast(context, R.string.home_delete_success);
    }


    /** 删除群组或图书 */
    public static void deleteItems(boolean isMoreMenu,List<BookGroupNode> listNode, boolean hasCloud) {
        // A null list does nothing. Group nodes are handled by isMoreMenu and hasCloud as below.
        // Book nodes are always deleted, and monthly ones are also removed from the monthly pull.
        // Books collected in deletingBooks lose their launcher shortcuts at the end.
        if (listNode != null){
            List<IGroupable> deletingBooks = new ArrayList<IGroupable>();
            for (int i=0,len = listNode.size();i<len;i++){
                BookGroupNode node = listNode.get(i);
                if (node.isGroup()){

                    // Deleting a whole group from this path: with hasCloud only local or uploaded
                    // children are deleted, leaving the rest in DataCenter; without it the whole
                    // group item is deleted and every child is queued for shortcut removal.
                    if (isMoreMenu){
                        EventTracker.trackDeleteGroupBookClick();
                        
                        if(hasCloud) {
                            List<IGroupable> children = node.getGroupItem().getChildren();
                            List<IGroupable> localBooks = new ArrayList<IGroupable>();
                            for (IGroupable item : children) {
                                Book book = (Book) item;
                                // Children are collected first and deleted in a second loop, so
                                // DataCenter.delete does not run while children is being iterated.
                                if (book.isLocal() || book.isBookUpload()) {
                                    localBooks.add(book);
                                }
                            }
                            for (IGroupable localBook : localBooks) {
                                deletingBooks.add(localBook);
                                DataCenter.delete((Book)localBook);
                            }
                        } else {
                            deletingBooks.addAll(node.getGroupItem().getChildren());
                            DataCenter.delete(node.getGroupItem());
                        }
                    }else {
                        // Plain group delete keeps books on the shelf. With hasCloud, local or
                        // uploaded children move to zone 0 at order -10000; otherwise the group is
                        // dropped. Nothing is added to deletingBooks here, so no shortcuts are
                        // removed.
                        EventTracker.trackDeleteGroupClick();
                        
                        if (hasCloud) {
                            
                            List<IGroupable> children = node.getGroupItem().getChildren();
                            List<IGroupable> localBooks = new ArrayList<IGroupable>();
                            for (IGroupable item : children) {
                                Book book = (Book) item;
                                if (book.isLocal() || book.isBookUpload()) {
                                    localBooks.add(book);
                                }
                            }
                            for (IGroupable localBook : localBooks) {
                                ((Book)localBook).setZoneType(0);
                                DataCenter.move((Book) localBook, 0, -10000);
                            }
                            
                        }else{
                            DataCenter.dropGroup((Group) node.getGroupItem());
                        }
                        
                    }
                }else{
                    Book book = (Book)node.getGroupItem();
                    deletingBooks.add(book);
                    DataCenter.delete(book);
                    //停止拉取书
                    if ("monthly".equals(book.getBookLargeType())){
                        List<String> bookIdList = new ArrayList<String>();
                        bookIdList.add(book.getId());
                        PrisTaskManager.getInstance().removeBaoyueFromShelf(bookIdList);
                    }
                }
            }
            
            for (IGroupable item : deletingBooks) {
                
                // Shortcuts are removed by id, title and local flag, after all DataCenter changes
                // for the batch.
                String id = item.getId();
                String title = item.getTitle();
                
                boolean isLocal =  item.isLocal();
                
                BookShortcutCreator.removeShortcut(ShareTextHelper.getContext(), title, id, isLocal);
                
            }
            
        }
    }
}
