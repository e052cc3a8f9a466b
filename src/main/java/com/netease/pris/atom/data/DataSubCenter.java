/*
 * Keeps one category's items in three structures that must stay in step: itemMap finds a leaf item
 * by id, groupMap finds a Group by gid, and viewList is the displayed top-level order, where an
 * item with a positive gid appears only inside its Group. The add, remove, move, merge and group
 * methods update all three together, remove a group from the view once it is empty, and set
 * mGroupChanged for callers to read and reset. Deleted ids wait in a server set and a local set
 * until drained, and lastList is a short recent list capped by category.
 */
package com.netease.pris.atom.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * T is the leaf item type; Group objects are put in groupMap and viewList but never in itemMap,
 * which holds only leaf items, including those inside groups.
 */
public class DataSubCenter<T extends IGroupable> {

    private final int SUBSCRIBE_LAST_SIZE_LIMIT = 10;

    private final int BOOK_LAST_SIZE_LIMIT = 6;

    private DataCategory category;

    private Map<String, T> itemMap;

    private Map<Integer, Group> groupMap;

    /**
     * Top-level order: ungrouped items and Group objects, so a grouped item is reachable here only
     * through its group's children.
     */
    private List<IGroupable> viewList;

    private List<T> lastList;

    /**
     * Ids removed with the delete flag whose item is not local; both delete sets are drained by
     * the clear methods, and any add of the same id takes it back out of them.
     */
    private HashSet<String> mDeleteItems;

    private HashSet<String> mLocalDeleteItems;

    /**
     * Set once in the constructor: 10 for Subscribe and 6 for every other category; checkLastSize
     * trims lastList to this length.
     */
    private int lastSizeLimit;

    private long lastUpdateTime;
    
    private long lastRefreshTime;

    private boolean mGroupChanged;// 分组是否发生了变化

    /**
     * Only stored and reported here; no method of this class checks it before changing data.
     */
    private boolean updateLock;// 正在更新状态，禁止拉取和更新操作

    public DataSubCenter(DataCategory category) {
        this.category = category;
        itemMap = new HashMap<String, T>();
        groupMap = new HashMap<Integer, Group>();
        viewList = new LinkedList<IGroupable>();
        lastList = new LinkedList<T>();
        mDeleteItems = new HashSet<String>();
        mLocalDeleteItems = new HashSet<String>();
        if (category == DataCategory.Subscribe) {
            lastSizeLimit = SUBSCRIBE_LAST_SIZE_LIMIT;
        } else {
            lastSizeLimit = BOOK_LAST_SIZE_LIMIT;
        }
    }

    public boolean isGroupChanged() {
        return mGroupChanged;
    }

    public void resetGroupChanged() {
        mGroupChanged = false;
    }

    public boolean isUpdateLock() {
        return updateLock;
    }

    public void requestUpdateLock() {
        updateLock = true;
    }

    public void releaseUpdateLock() {
        updateLock = false;
    }

    public DataCategory getCategory() {
        return category;
    }

    /**
     * Returns the name unchanged if no group uses it exactly, otherwise appends the smallest free
     * counter from 1: with "A" and "A1" taken, "A" gives "A2". A null argument returns null, since
     * null names are never put in the set.
     */
    public String getAvailableGroupName(String group) {
        List<Group> glist = new LinkedList<Group>(groupMap.values());
        HashSet<String> set = new HashSet<String>();
        for (Group g : glist) {
            if (g.getGroup() != null) {
                set.add(g.getGroup());
            }
        }
        if (!set.contains(group)) {
            return group;
        }
        int i = 1;
        while (true) {
            if (!set.contains(group + i)) {
                return group + i;
            }
            i++;
        }

    }
    
    /**
     * Builds a fresh set on every call, so changing it does not rename any group.
     */
    public HashSet<String> getGroupNames() {
        List<Group> glist = new LinkedList<Group>(groupMap.values());
        HashSet<String> set = new HashSet<String>();
        for (Group g : glist) {
            if (g.getGroup() != null) {
                set.add(g.getGroup());
            }
        }
        
        return set;
    }

    public HashSet<String> getDeleteItems() {
        return new HashSet<String>(mDeleteItems);
    }

    /**
     * Copy before clearing so each pending delete is handed to exactly one caller.
     */
    public HashSet<String> clearDeleteItems() {
        HashSet<String> set = new HashSet<String>(mDeleteItems);
        mDeleteItems.clear();
        return set;
    }

    public HashSet<String> clearLocalDeleteItems() {
        HashSet<String> set = new HashSet<String>(mLocalDeleteItems);
        mLocalDeleteItems.clear();
        return set;
    }

    public Group getGroup(int gid) {
        return groupMap.get(gid);
    }

    /**
     * Unknown gids are ignored and an unchanged name leaves the change flag alone; group must not
     * be null, because equals is called on it.
     */
    public void updateGroupName(int gid, String group) {
        Group g = groupMap.get(gid);
        if (g != null) {
            if (group.equals(g.getGroup())) {
                return;
            }
            g.setGroup(group);
            mGroupChanged = true;
        }
    }

    /**
     * These Book-only setters do nothing for a missing id, since instanceof is false for null, or
     * for a non-Book item.
     */
    public void updateProgressTime(String guid, long time) {
        T item = itemMap.get(guid);
        if (!(item instanceof Book)) {
            return;
        }
        Book b = (Book) item;
        b.setProgressTime(time);
    }

    public void updateBookTitle(String guid, String title) {
        T item = itemMap.get(guid);
        if (!(item instanceof Book)) {
            return;
        }
        Book b = (Book) item;
        b.setmUpdateTitle(title);
    }

    /**
     * Both update times get the same value and the update count goes back to 0.
     */
    public void updateBookUpdateTime(String guid, long updateTime) {
        T item = itemMap.get(guid);
        if (!(item instanceof Book)) {
            return;
        }
        Book b = (Book) item;
        b.setUpdateTime(updateTime);
        b.setLocalUpdateTime(updateTime);
        b.setmUpdateCount(0);
    }

    /**
     * Ungroups without deleting: the index is read before removal, so the children from drop() are
     * spliced in at the group's old slot in their own order; if the group was not in viewList they
     * are not added back.
     */
    public void dropGroup(int gid) {
        Group g = groupMap.remove(gid);
        if (g == null) {
            return;
        } else {
            List<IGroupable> list = g.drop();
            int index = viewList.indexOf(g);
            viewList.remove(g);
            if (list.size() > 0&&index>=0) {
                viewList.addAll(index, list);
            }
            mGroupChanged = true;
        }
    }

    /**
     * Deletes the group and every deletable child, recording each id in the local or server delete
     * set and removing it from lastList and itemMap. Children that cannot be deleted are
     * reinserted where the group stood, and index is advanced after each so they keep their order.
     */
    public void deleteGroup(int gid) {
        Group g = groupMap.remove(gid);
        if (g == null) {
            return;
        } else {
            int index = viewList.indexOf(g);
            viewList.remove(g);
            List<IGroupable> list = g.drop();
            for (IGroupable item : list) {
                g.deleteChildInternal(item);
                if (item.isDeleteable()) {
                    if (item.isLocal()) {
                        mLocalDeleteItems.add(item.getId());
                    } else {
                        mDeleteItems.add(item.getId());
                    }
                    lastList.remove(item);
                    itemMap.remove(item.getId());
                } else {
                    viewList.add(index, item);
                    index++;
                }
            }
            mGroupChanged = true;
        }
    }

    /**
     * Returns true only when it removed an empty group, so callers can correct a position that was
     * counted while the group was still in viewList.
     */
    private boolean checkGroupSize(Group group) {
        if (group.size() == 0) {
            groupMap.remove(group.getGid());
            viewList.remove(group);
            mGroupChanged = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Passes false for the delete flag, so these items leave the structures but their ids are not
     * queued for deletion; null or empty input does nothing.
     */
    public void remove(Collection<String> guids) {
        if (guids != null && guids.size() > 0) {
            String[] array = new String[guids.size()];
            guids.toArray(array);
            remove(false, array);
        }
    }

    /**
     * The varargs form always queues the removed ids for deletion.
     */
    public void remove(String... guids) {
        remove(true, guids);
    }

    /**
     * Unknown ids and items that refuse deletion are skipped. A grouped item is taken out of its
     * group, which is removed when left empty; an ungrouped one leaves viewList. If its gid has no
     * group in groupMap, the item only leaves itemMap.
     */
    public void remove(boolean isDelete, String... guids) {

        for (String id : guids) {
            T item = itemMap.get(id);
            if (item == null || !item.isDeleteable()) {
                continue;
            }

            itemMap.remove(item.getId());

            int gid = item.getGid();
            if (gid > 0) {
                Group group = groupMap.get(gid);
                if (group != null) {
                    group.deleteChildInternal(item);
                    checkGroupSize(group);
                }
            } else {
                viewList.remove(item);
            }
            if (isDelete) {
                if (item.isLocal()) {
                    mLocalDeleteItems.add(item.getId());
                } else {
                    mDeleteItems.add(item.getId());
                }
            }
            if (lastList.remove(item)) {
            }
        }
    }

    /**
     * When gid has no group yet, a new one is created and inserted just before the item in
     * viewList, or appended if the item is not there; removing the item afterwards leaves the
     * group in its slot. An existing group is renamed when the name differs, and group must then
     * be non-null. The item then leaves its old group, or viewList if it had none, and is appended
     * to the target.
     */
    public void moveInGroup(T item, int gid, String group) {
        Group tObj = groupMap.get(gid);
        if (tObj == null) {
            tObj = new Group(gid, group, item.getCategory());
            groupMap.put(gid, tObj);
            int index = viewList.indexOf(item);
            if (index >= 0) {
                viewList.add(index, tObj);
            } else {
                viewList.add(tObj);
            }
        } else if (!group.equals(tObj.getGroup())) {
            tObj.setGroup(group);
        }

        if (item.getGid() > 0) {
            if (item.getGid() != gid) {
                Group g = groupMap.get(item.getGid());
                if (g != null) {
                    g.deleteChildInternal(item);
                    checkGroupSize(g);
                }
            }
        } else {
            viewList.remove(item);
        }

        tObj.addChildInternal(item);

        mGroupChanged = true;
    }

    /**
     * The item is inserted right after its group, then checkGroupSize removes the group if it is
     * now empty, so a lone item takes the group's place. Items with no positive gid, or whose
     * group is unknown, are left alone.
     */
    public void moveOutGroup(T item) {
        int gid = item.getGid();
        if (gid <= 0) {
            return;
        }

        Group tObj = groupMap.get(gid);
        if (tObj != null) {
            tObj.deleteChildInternal(item);
            int index = viewList.indexOf(tObj);
            if (index >= 0) {
                viewList.add(index + 1, item);
            }

            checkGroupSize(tObj);
            mGroupChanged = true;
        }
    }

    /**
     * Two cases: an item already in viewList with a valid, different target index is simply
     * reordered; otherwise a grouped item is pulled out of its group onto the top level at
     * toPosition. Example: a six-entry viewList with the item's group at index 2 holding only that
     * item and toPosition 5; the group is removed, the list shrinks to five, and toPosition
     * becomes 4.
     */
    public void move(IGroupable item, int toPosition) {

        int index = viewList.indexOf(item);
        if (index >= 0 && index != toPosition && toPosition >= 0 && toPosition < viewList.size()) {
            viewList.remove(item);
            viewList.add(toPosition, item);

            mGroupChanged = true;
        } else if (item.getGid() > 0) {
            Group g = groupMap.get(item.getGid());
            if (g == null) {
                return;
            }
            index = viewList.indexOf(g);
            if (index < 0) {
                return;
            }
            // Only an item this center indexes is pulled out of its group.
            if (itemMap.get(item.getId()) != null) {
                g.deleteChildInternal(item);

                if (checkGroupSize(g) && toPosition > index) {
                    toPosition--;
                }
                viewList.add(toPosition, item);

                mGroupChanged = true;
            }
        }
    }

    /**
     * Same two cases as the two-argument move, but for the Book category it also stores order; in
     * the reorder case an order above 0 sets zone type 1 and any other order sets 0. When pulling
     * out of a group only order is set, and an emptied group sends the item to position 0 instead
     * of shifting toPosition by one.
     */
    public void move(IGroupable item, int toPosition, int order) {

        int index = viewList.indexOf(item);
        if (index >= 0 && index != toPosition && toPosition >= 0 && toPosition < viewList.size()) {
            viewList.remove(item);

            if (category == DataCategory.Book) {
                Book book = (Book) item;
                if (order > 0) {
                    book.setZoneType(1);
                } else {
                    book.setZoneType(0);
                }
                book.setOrder(order);
            }

            viewList.add(toPosition, item);

            mGroupChanged = true;
        } else if (item.getGid() > 0) {
            Group g = groupMap.get(item.getGid());
            if (g == null) {
                return;
            }
            index = viewList.indexOf(g);
            if (index < 0) {
                return;
            }
            if (itemMap.get(item.getId()) != null) {
                g.deleteChildInternal(item);
                if (checkGroupSize(g)) {
                    toPosition = 0;
                }
                if (category == DataCategory.Book) {
                    Book book = (Book) item;
                    book.setOrder(order);
                }
                viewList.add(toPosition, item);

                mGroupChanged = true;
            }
        }
    }

    /**
     * The target group is looked up by gid, so a Group object that is not the stored instance
     * still works. toIndex must name an existing child, so inserting at the end, where toIndex
     * equals the child count, is rejected. An outside item first leaves its old group or viewList;
     * a child already in the group is removed and reinserted at toIndex.
     */
    public void move(Group group, IGroupable item, int toIndex) {
        Group tg = groupMap.get(group.getGid());
        if (tg == null) {
            return;
        }

        List<IGroupable> list = tg.getChildren();
        // insert overflow
        if (toIndex < 0 || toIndex >= list.size()) {
            return;
        }
        int index = list.indexOf(item);
        if (index < 0) {
            if (item.getGid() > 0) {
                Group g = groupMap.get(item.getGid());
                if (g != null) {
                    g.deleteChildInternal(item);
                    checkGroupSize(g);
                }
            } else {
                viewList.remove(item);
            }
            tg.addChildInternal(toIndex, item);
            mGroupChanged = true;
        } else {
            if (toIndex < 0 || toIndex >= list.size()) {
                return;
            }

            tg.deleteChildInternal(item);
            tg.addChildInternal(toIndex, item);
            mGroupChanged = true;
        }
    }

    public void merge(IGroupable item1, IGroupable item2) {
        merge(item1, item2, null, -1);
    }

    public void merge(IGroupable item1, IGroupable item2, String group) {
        merge(item1, item2, group, -1);
    }

    /**
     * The gid is the current Unix time in seconds, moved up past any gid already in use.
     * item1 as a Group is reused and renamed if group is given. Otherwise a new group takes
     * item1's slot in viewList. The overloads pass -1 as index.
     */
    public Group merge(IGroupable item1, IGroupable item2, String group, int index) {
        Group tg;
        // Computed even when item1 is a Group, in which case this gid goes unused.
        int gid = (int) (System.currentTimeMillis() / 1000L);
        while (groupMap.containsKey(gid)) {
            gid++;
        }
        if (item1 instanceof Group) {
            tg = (Group) item1;
            if (group != null) {
                tg.setGroup(group);
            }
        } else {
            tg = new Group(gid, group, item1.getCategory());
            tg.addChildInternal(item1);
            groupMap.put(gid, tg);
        }
        List<IGroupable> list = getViewList();
        if (tg != item1) {
            int pos = list.indexOf(item1);
            if (pos >= 0) {
                list.set(pos, tg);
            }
        }
        // A Group as item2 is dissolved into tg: it leaves viewList and groupMap and its children
        // are added as a block at index.
        if (item2 instanceof Group) {
            list.remove(item2);
            groupMap.remove(item2.getGid());
            tg.addChildren(index, ((Group) item2).getChildren());
        } else {
            // A single item2 leaves its old group, which is removed if emptied, or leaves viewList
            // when it has no group.
            if (item2.getGid() > 0) {
                Group g = groupMap.get(item2.getGid());
                if (g != null) {
                    g.deleteChildInternal(item2);
                    checkGroupSize(g);
                }
            } else {
                viewList.remove(item2);
            }
            tg.addChildInternal(index, item2);
        }

        mGroupChanged = true;

        return tg;
    }

    /**
     * A Group is returned as is, with no renaming and no change flag. Any other item is wrapped in
     * a new group whose gid is the current time in seconds, raised past gids in use, and the group
     * replaces the item in viewList at the same position.
     */
    public Group feedToGroup(IGroupable item1, String group) {
        Group tg;
        int gid;
        if (item1 instanceof Group) {
            tg = (Group) item1;
            return tg;
        }
        gid = (int) (System.currentTimeMillis() / 1000L);
        while (groupMap.containsKey(gid)) {
            gid++;
        }
        tg = new Group(gid, group, item1.getCategory());
        tg.addChildInternal(item1);
        groupMap.put(gid, tg);

        List<IGroupable> list = getViewList();
        if (tg != item1) {
            int pos = list.indexOf(item1);
            if (pos >= 0) {
                list.set(pos, tg);
            }
        }

        mGroupChanged = true;

        return tg;
    }

    /**
     * Like the two-argument form, but the caller picks the gid; put replaces any group already
     * stored under that gid in groupMap.
     */
    public Group feedToGroup(IGroupable item1, int gid, String group) {
        Group tg;
        if (item1 instanceof Group) {
            tg = (Group) item1;
        } else {
            tg = new Group(gid, group, item1.getCategory());
            tg.addChildInternal(item1);
            groupMap.put(gid, tg);

            List<IGroupable> list = getViewList();
            if (tg != item1) {
                int pos = list.indexOf(item1);
                if (pos >= 0) {
                    list.set(pos, tg);
                }
            }

            mGroupChanged = true;
        }

        return tg;
    }

    /**
     * True only when the item exists and has zone type 2; an unknown id gives false.
     */
    public boolean isFattenBook(String guid) {
        if (itemMap != null) {
            Book book = (Book) itemMap.get(guid);
            if (book == null) {
                return false;
            } else {
                if (book.getZoneType() == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps the first lastSizeLimit entries and clears the tail through a subList view, editing
     * lastList in place: with 12 entries and a limit of 10, entries 10 and 11 are dropped.
     */
    private void checkLastSize() {
        List<T> list = lastList;
        if (list.size() > lastSizeLimit) {
            list.subList(lastSizeLimit, list.size()).clear();
        }
    }

    public void removeLast(String guid) {
        T item = itemMap.get(guid);
        if (item != null) {
            lastList.remove(item);
        }
    }

    /**
     * Removing first means a repeated id moves to the front instead of appearing twice; an unknown
     * id changes nothing but still runs the trim.
     */
    public void addLast(String guid) {
        T item = itemMap.get(guid);
        if (item != null) {
            lastList.remove(item);
            lastList.add(0, item);
        }
        checkLastSize();
    }

    /**
     * Ids are resolved through itemMap, so items must be loaded first; unknown ids are skipped,
     * and lastList follows guidList's order before trimming.
     */
    public void setLast(List<String> guidList) {
        lastList.clear();
        if (guidList != null && guidList.size() > 0) {
            for (int i = 0, size = guidList.size(); i < size; i++) {
                T item = itemMap.get(guidList.get(i));
                if (item != null) {
                    lastList.add(item);
                }
            }
            checkLastSize();
        }
    }

    /**
     * Rebuilds through add(T), so grouped items are gathered into groups created in order of first
     * appearance and each id is taken out of the delete sets; lastList is not cleared.
     */
    public void setList(List<T> list) {
        viewList.clear();
        groupMap.clear();
        itemMap.clear();

        for (T obj : list) {
            add(obj);
        }
    }

    /**
     * Takes the list as the exact new viewList order with groups already built, indexing group
     * children in itemMap. Unlike setList it leaves the delete sets alone, and mGroupChanged is
     * set only if a group is present.
     */
    public void setNewList(List<T> list) {
        viewList.clear();
        groupMap.clear();
        itemMap.clear();

        for (int i = 0, size = list.size(); i < size; i++) {
            IGroupable item = list.get(i);
            viewList.add(item);
            if (item instanceof Group) {
                List<IGroupable> children = item.getChildren();
                for (IGroupable child : children) {
                    itemMap.put(child.getId(), (T) child);
                }
                Integer key = item.getGid();
                groupMap.put(key, (Group) item);
                mGroupChanged = true;
            } else {
                itemMap.put(item.getId(), (T) item);
            }
        }
    }

    /**
     * Reverses the caller's list in place and then prepends each entry, so the input order ends up
     * at the head of viewList: [a, b] becomes [b, a], b is prepended, then a, giving a, b, and so
     * on. A group whose gid already exists gets the new children prepended instead of a second
     * entry.
     */
    public void add(List<T> list) {
        if (list.size() > 0) {
            Collections.reverse(list);
            for (int i = 0, size = list.size(); i < size; i++) {
                IGroupable item = list.get(i);
                if (item instanceof Group) {
                    List<IGroupable> children = item.getChildren();
                    for (IGroupable child : children) {
                        itemMap.put(child.getId(), (T) child);
                    }
                    Integer key = item.getGid();
                    Group g = groupMap.get(item.getGid());
                    if (g == null) {
                        groupMap.put(key, (Group) item);
                        viewList.add(0, item);
                    } else {
                        g.addChildren(0, children);
                    }
                    mGroupChanged = true;
                } else {
                    itemMap.put(item.getId(), (T) item);
                    viewList.add(0, item);
                }
            }
        }
    }

    /**
     * Ids already indexed are not added again, but they are still taken out of both delete sets.
     * An index outside 0 to the list size appends. For a grouped item the index only places a
     * newly created group; an existing group gets the item appended, and mGroupChanged is set
     * either way.
     */
    public void add(int index, T item) {
        int gid = item.getGid();

        // 已经存在的不处理
        if (!itemMap.containsKey(item.getId())) {
            itemMap.put(item.getId(), item);
            if (gid > 0) {
                Integer key = gid;
                Group g = groupMap.get(key);
                if (g == null) {
                    g = new Group(gid, item.getGroup(), item.getCategory());
                    if (index < 0 || index > viewList.size()) {
                        viewList.add(g);
                    } else {
                        viewList.add(index, g);
                    }
                    groupMap.put(key, g);
                }
                g.addChildInternal(item);
                mGroupChanged = true;
            } else {
                if (index < 0 || index > viewList.size()) {
                    viewList.add(item);
                } else {
                    viewList.add(index, item);
                }
            }
        }
        mDeleteItems.remove(item.getId());
        mLocalDeleteItems.remove(item.getId());
    }

    /**
     * Same rules as the indexed add, with every new entry appended to the end.
     */
    public void add(T item) {
        int gid = item.getGid();

        // 已经存在的不处理
        if (!itemMap.containsKey(item.getId())) {
            itemMap.put(item.getId(), item);
            if (gid > 0) {
                Integer key = gid;
                Group g = groupMap.get(key);
                if (g == null) {
                    g = new Group(gid, item.getGroup(), item.getCategory());
                    viewList.add(g);
                    groupMap.put(key, g);
                }
                g.addChildInternal(item);
                mGroupChanged = true;
            } else {
                viewList.add(item);
            }
        }
        mDeleteItems.remove(item.getId());
        mLocalDeleteItems.remove(item.getId());
    }

    /**
     * Returns the live map, so changes made by the caller change this center.
     */
    public Map<String, T> getItemMap() {
        return itemMap;
    }

    /**
     * Builds a new map of only the ids found; unknown ids are left out, and guidList must not be
     * null.
     */
    public Map<String, T> getItemMap(List<String> guidList) {
        Map<String, T> map = new HashMap<String, T>();
        for (String id : guidList) {
            T item = itemMap.get(id);
            if (item != null) {
                map.put(id, item);
            }
        }
        return map;
    }

    /**
     * Swaps the reference without touching viewList or groupMap, so the caller must keep the
     * structures consistent.
     */
    public void setItemMap(Map<String, T> itemMap) {
        this.itemMap = itemMap;
    }

    public Map<Integer, Group> getGroupMap() {
        return groupMap;
    }

    public void setGroupMap(Map<Integer, Group> groupMap) {
        this.groupMap = groupMap;
    }

    /**
     * Returns the live list; the merge and feedToGroup methods edit it through this getter.
     */
    public List<IGroupable> getViewList() {
        return viewList;
    }

    /**
     * Leaves out local top-level items and replaces each group with what
     * getSubscribeGroupWithoutLocal returns, dropping it when that result has no children.
     */
    public List<IGroupable> getCustomViewList() {
        List<IGroupable> list = new ArrayList<IGroupable>();
        for (IGroupable obj : viewList) {
            if (obj.isGroup()) {
                Group group = ((Group) obj).getSubscribeGroupWithoutLocal();
                if (group.getChildCount() > 0) {
                    list.add(group);
                }
            } else if (!obj.isLocal()) {
                list.add(obj);
            }
        }
        return list;
    }

    /**
     * Casts every ungrouped entry to Book, so it requires a viewList of Books; groups are replaced
     * by getLocalAndUploadBookGroup and kept only if they have children.
     */
    public List<IGroupable> getLocalAndUploadBookViewList() {
        List<IGroupable> list = new ArrayList<IGroupable>();
        for (IGroupable obj : viewList) {
            if (obj.isGroup()) {
                Group group = ((Group) obj).getLocalAndUploadBookGroup();
                if (group.getChildCount() > 0) {
                    list.add(group);
                }
            } else if (((Book) obj).isLocal() || ((Book) obj).isBookUpload()) {
                list.add(obj);
            }
        }
        return list;
    }

    public void setViewList(List<T> viewList) {
    }

    /**
     * Iterates over a copy of viewList and expands each group into its children in place,
     * flattening one level in display order.
     */
    public List<IGroupable> getAllList() {
        List<IGroupable> copyList = new LinkedList<IGroupable>(viewList);
        List<IGroupable> allList = new LinkedList<IGroupable>();
        for (IGroupable obj : copyList) {
            if (obj instanceof Group) {
                allList.addAll(((Group) obj).getChildren());
            } else {
                allList.add(obj);
            }
        }
        return allList;
    }

    public List<T> getLastList() {
        return lastList;
    }

    public void setLastList(List<T> lastList) {
        this.lastList = lastList;
    }

    /**
     * The two timestamps are only stored here; no method of this class sets or reads them itself.
     */
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    public void setLastRefreshTime(long lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }
}
