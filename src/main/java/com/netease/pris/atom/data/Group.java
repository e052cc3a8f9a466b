/*
 * Holds a named list of IGroupable children, which may be Feeds, Books or other Groups. The
 * group's gid and name are pushed down to its children: setGid and setGroup pass them to every
 * child, addChildInternal stamps them on insert, and deleteChildInternal and drop reset them to 0
 * and null. Order, update time, local flag and unread counts are worked out from the children each
 * time they are asked for. The two filtered copies share the child objects with this group. When
 * parceled, the children follow a count and are read back as Parcelables.
 */
package com.netease.pris.atom.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A named group of shelf books or subscriptions. Adding a child sets its gid and group name,
 * removing it clears them.
 */
public class Group implements IGroupable, Parcelable {

    private int mGid;

    private String mGroup;

    private DataCategory mCategory;

    private boolean mIsNew;

    private List<IGroupable> mChildren = new LinkedList<IGroupable>();

    public Group(int gid, String group, DataCategory category) {
        mGid = gid;
        mGroup = group;
        mCategory = category;
    }

    /**
     * The id is the gid as text, so gid 7 gives "7".
     */
    public String getId() {
        return String.valueOf(mGid);
    }

    public String getTitle() {
        return mGroup;
    }

    /**
     * A group has no pinyin of its own, so ordering by pinyin places it by its name.
     */
    public String getPinyin() {
        return mGroup;
    }

    public DataCategory getCategory() {
        return mCategory;
    }

    public boolean isGroup() {
        return true;
    }

    /**
     * This is the live list itself, so adding to it directly skips the gid and name stamping that
     * addChildInternal does.
     */
    public List<IGroupable> getChildren() {
        return mChildren;
    }

    public IGroupable getChild(int index) {
        return mChildren.get(index);
    }

    public int getChildCount() {
        return mChildren.size();
    }

    public int size() {
        return mChildren.size();
    }

    public int getGid() {
        return mGid;
    }

    /**
     * Passed to every current child so that each child's gid always equals its group's.
     */
    public void setGid(int gid) {
        mGid = gid;
        for (IGroupable child : mChildren) {
            child.setGid(gid);
        }
    }

    public String getGroup() {
        return mGroup;
    }

    public void setGroup(String group) {
        mGroup = group;
        for (IGroupable child : mChildren) {
            child.setGroup(group);
        }
    }

    /**
     * A group counts as local while any of its children is local.
     */
    public boolean isLocal() {
        for (IGroupable child : mChildren) {
            if (child.isLocal()) {
                return true;
            }
        }
        return false;
    }

    public boolean isDeleteable() {
        return true;
    }

    public boolean isNew() {
        return mIsNew;
    }

    public void setIsNew(boolean isNew) {
        mIsNew = isNew;
    }

    /**
     * Taken from the first child, so move(0, k) changes the group's order; an empty group has
     * order 0.
     */
    public int getOrder() {
        return mChildren.size() > 0 ? mChildren.get(0).getOrder() : 0;
    }

    public long getUpdateTime() {
        return getMaxUpdateTime();
    }

    public int getTypeOfTab() {
        return 0;
    }

    /**
     * A group has no Subscribe: this returns null, and update and updateSimple do nothing.
     */
    public Subscribe getSubscribe() {
        return null;
    }

    public void update(Subscribe subscribe) {
    }

    public void updateSimple(Subscribe subscribe) {
    }

    public void addChildInternal(IGroupable item) {
        addChildInternal(-1, item);
    }

    /**
     * An index outside 0..size appends.
     */
    public void addChildInternal(int index, IGroupable item) {
        // The child takes this group's gid and name before it is inserted.
        item.setGid(mGid);
        item.setGroup(mGroup);
        // With 3 children, index 3 inserts at the end through add(index, item), while 5 or -1
        // appends.
        if (index < 0 || index > mChildren.size()) {
            mChildren.add(item);
        } else {
            mChildren.add(index, item);
        }
    }

    public void addChildren(int index, List<IGroupable> items) {
        // The loop runs over a copy, so passing this group's own getChildren list does not change
        // the list being iterated.
        List<IGroupable> list = new ArrayList<IGroupable>(items);
        for (IGroupable item : list) {
            addChildInternal(index, item);
            // Stepping the index keeps the items in order: index 2 with [a, b] puts a at 2 and b
            // at 3; a negative index appends each one in turn.
            if (index >= 0) {
                index++;
            }
        }
    }

    public void deleteChildInternal(IGroupable item) {
        // Gid and name are reset only when the item really was a child; an item that is not here
        // keeps its group.
        if (mChildren.remove(item)) {
            item.setGid(0);
            item.setGroup(null);
        }
    }

    /**
     * Empties the group and hands back its former children, ungrouped.
     */
    public List<IGroupable> drop() {
        // The copy is made before clearing, so the caller gets the children that were removed.
        List<IGroupable> list = new ArrayList<IGroupable>(mChildren);
        for (IGroupable item : list) {
            item.setGid(0);
            item.setGroup(null);
        }
        mChildren.clear();
        return list;
    }

    public void move(int to, int from) {
        // Any index outside the list makes this do nothing. Note that the target comes first: with
        // [a, b, c], move(0, 2) gives [c, a, b].
        if (from < 0 || from >= mChildren.size() || to < 0 || to >= mChildren.size()) {
            return;
        }
        IGroupable item = mChildren.remove(from);
        mChildren.add(to, item);
    }

    /**
     * A copy of this group holding only its non-local children; the children keep their group.
     */
    public Group getSubscribeGroupWithoutLocal() {
        // Children are added to the list directly, so they are neither copied nor restamped and
        // still belong to this group as well.
        Group group = new Group(mGid, mGroup, mCategory);
        for (IGroupable child : mChildren) {
            if (!child.isLocal()) {
                group.mChildren.add(child);
            }
        }
        return group;
    }

    /**
     * A copy of this group holding only its local or uploaded books.
     */
    public Group getLocalAndUploadBookGroup() {
        Group group = new Group(mGid, mGroup, mCategory);
        for (IGroupable child : mChildren) {
            // Only Books can pass, so Feeds and nested Groups are always left out.
            if (child instanceof Book && (child.isLocal() || ((Book) child).isBookUpload())) {
                group.mChildren.add(child);
            }
        }
        return group;
    }

    public long getMaxUpdateTime() {
        // Starts at 0, so an empty group, or one whose children all have times of 0 or less, gives
        // 0.
        long max = 0;
        for (IGroupable child : mChildren) {
            if (child.getUpdateTime() > max) {
                max = child.getUpdateTime();
            }
        }
        return max;
    }

    /**
     * Books of this group that have updates not yet read.
     */
    public int getUpdateBookCount() {
        int count = 0;
        for (IGroupable child : mChildren) {
            // Counts books, not updates: two books with 3 and 5 updates give 2.
            if (child instanceof Book && ((Book) child).getmUpdateCount() > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Unread articles of the subscriptions, or unread chapters of the books, in this group.
     */
    public int getUnReadCount() {
        int count = 0;
        for (IGroupable child : mChildren) {
            if (child instanceof Feed) {
                count += ((Feed) child).getUnread();
            } else if (child instanceof Book) {
                // A Book adds its Subscribe's unread count; nested Groups and any other kind of
                // child add nothing.
                count += ((Book) child).getSubscribe().getmUnReadCount();
            }
        }
        return count;
    }

    public int getUnread() {
        return getUnReadCount();
    }

    /**
     * Reads back what writeToParcel wrote; the children keep the group they were written with.
     */
    public Group(Parcel parcel) {
        mGid = parcel.readInt();
        mGroup = parcel.readString();
        int category = parcel.readInt();
        // -1 means the category was null; any other value is an index into DataCategory.values(),
        // so it only maps back correctly while the enum keeps the same order.
        mCategory = category < 0 ? null : DataCategory.values()[category];
        mIsNew = parcel.readInt() != 0;
        int count = parcel.readInt();
        for (int i = 0; i < count; i++) {
            // The children go straight into the list without addChildInternal, so they keep the
            // gid and name they were written with.
            IGroupable child = parcel.readParcelable(Group.class.getClassLoader());
            mChildren.add(child);
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The children (Feed, Book, Group) are written as Parcelables.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mGid);
        parcel.writeString(mGroup);
        parcel.writeInt(mCategory == null ? -1 : mCategory.ordinal());
        parcel.writeInt(mIsNew ? 1 : 0);
        // The count comes before the children so that the reader knows how many Parcelables to
        // read.
        parcel.writeInt(mChildren.size());
        for (IGroupable child : mChildren) {
            // Every child must implement Parcelable, or this cast throws a ClassCastException.
            parcel.writeParcelable((Parcelable) child, flags);
        }
    }

    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {

        public Group createFromParcel(Parcel parcel) {
            return new Group(parcel);
        }

        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
