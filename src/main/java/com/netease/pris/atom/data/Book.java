/*
 * Adapts a Subscribe to the shelf's IGroupable: most getters and setters pass straight through to
 * the wrapped Subscribe, while the group id, group name, new flag and selection flag live only in
 * the Book. Replacing the Subscribe through update or setId changes what the pass-through methods
 * see, but the fields held in the Book keep their values. A Book travels in a Parcel as its
 * Subscribe followed by those four fields.
 */
package com.netease.pris.atom.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;
import java.util.List;

/**
 * A book of the shelf, wrapping its Subscribe. A Book made empty is a recommendation entry
 * (id, title, cover) that the user may select.
 */
public class Book implements IGroupable, Parcelable {

    private Subscribe mSubscribe;

    /**
     * Copied from the Subscribe only in the constructor; setGid and setGroup change the Book
     * alone, and update does not refresh either one.
     */
    private int mGid;

    private String mGroup;

    private boolean mIsNew;

    private boolean mSelected;

    /**
     * The Subscribe made here has a null id until setId gives it one.
     */
    public Book() {
        this(new Subscribe((String) null));
    }

    /**
     * The subscribe must not be null, since its group id and name are read here.
     */
    public Book(Subscribe subscribe) {
        mSubscribe = subscribe;
        mGid = subscribe.getGroupId();
        mGroup = subscribe.getGroupName();
    }

    public Subscribe getSubscribe() {
        return mSubscribe;
    }

    public String getId() {
        return mSubscribe.getId();
    }

    /**
     * Only for an entry made empty: the id is its Subscribe's, so a new one is taken, keeping the
     * title and cover.
     */
    public void setId(String id) {
        // Only the title and cover carry over; every other value of the old Subscribe, such as
        // order or reading progress, is dropped with it.
        Subscribe subscribe = new Subscribe(id);
        subscribe.setTitle(mSubscribe.getTitle());
        subscribe.setLink_Conver(mSubscribe.getLink_Conver());
        mSubscribe = subscribe;
    }

    public String getTitle() {
        return mSubscribe.getTitle();
    }

    public void setTitle(String title) {
        mSubscribe.setTitle(title);
    }

    public String getCover() {
        return mSubscribe.getLink_Conver();
    }

    public void setCover(String cover) {
        mSubscribe.setLink_Conver(cover);
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setIsSelected(boolean selected) {
        mSelected = selected;
    }

    public String getPinyin() {
        return mSubscribe.getPinyin();
    }

    public DataCategory getCategory() {
        return DataCategory.Book;
    }

    public boolean isGroup() {
        return false;
    }

    public List<IGroupable> getChildren() {
        // A new one-element list is built on each call, so a caller may change it without touching
        // the book.
        List<IGroupable> self = new LinkedList<IGroupable>();
        self.add(this); // a shelf node of a single book holds the book as its one child
        return self;
    }

    public int getGid() {
        return mGid;
    }

    public void setGid(int gid) {
        mGid = gid;
    }

    public String getGroup() {
        return mGroup;
    }

    public void setGroup(String group) {
        mGroup = group;
    }

    public boolean isLocal() {
        return mSubscribe.isLocalBook();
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

    public int getTypeOfTab() {
        return 0;
    }

    public int getOrder() {
        return mSubscribe.getOrder();
    }

    public void setOrder(int order) {
        // Order is stored on the Subscribe, so after update swaps in another Subscribe the order
        // comes from the new one.
        mSubscribe.setmOrder(order);
    }

    public int getZoneType() {
        return mSubscribe.getZoneType();
    }

    public void setZoneType(int zoneType) {
        mSubscribe.setZoneType(zoneType);
    }

    public long getUpdateTime() {
        return mSubscribe.getUpdateTime();
    }

    public void setUpdateTime(long updateTime) {
        mSubscribe.setUpdateTime(updateTime);
    }

    public long getLocalUpdateTime() {
        return mSubscribe.getLocalUpdateTime();
    }

    public void setLocalUpdateTime(long localUpdateTime) {
        mSubscribe.setLocalUpdateTime(localUpdateTime);
    }

    public long getProgressTime() {
        return mSubscribe.getProgressTime();
    }

    public void setProgressTime(long progressTime) {
        mSubscribe.setProgressTime(progressTime);
    }

    public double getTotalPercent() {
        return mSubscribe.getmTotalPercent();
    }

    public void setTotalPercent(double totalPercent) {
        mSubscribe.setmTotalPercent(totalPercent);
    }

    public int getmReadCount() {
        return mSubscribe.getReadCount();
    }

    public void setmReadCount(int readCount) {
        mSubscribe.setmReadCount(readCount);
    }

    /**
     * There is no matching setter here; the total count changes only through updateShelfBook or
     * update.
     */
    public int getmTotalCount() {
        return mSubscribe.getTotalCount();
    }

    public int getmUpdateCount() {
        return mSubscribe.getUpdateCount();
    }

    public void setmUpdateCount(int updateCount) {
        mSubscribe.setUpdateCount(updateCount);
    }

    public String getmUpdateTitle() {
        return mSubscribe.getUpdateTitle();
    }

    public void setmUpdateTitle(String title) {
        mSubscribe.setmUpdateTitle(title);
    }

    public long getmSubRecordTime() {
        return mSubscribe.getSubRecordTime();
    }

    public void setmSubRecordTime(long time) {
        mSubscribe.setmSubRecordTime(time);
    }

    public String getBookAuthor() {
        return mSubscribe.getBookAuthor();
    }

    public String getBookLargeType() {
        return mSubscribe.getBookLargeType();
    }

    public int getBookSmallType() {
        return mSubscribe.getBookSmallType();
    }

    public void setBookSmallType(int type) {
        mSubscribe.setBookSmallType(type);
    }

    public void setBookState(int state) {
        mSubscribe.setBookState(state);
    }

    public void updateSecState(int state) {
        mSubscribe.setBookSecState(state);
    }

    public int getIntegrity() {
        return mSubscribe.getIntegrity();
    }

    public int getSourceType() {
        return mSubscribe.getSourceType();
    }

    public int getIsRecommendBook() {
        return mSubscribe.getIsRecommendBook();
    }

    public void setIsRecommendBook(int isRecommend) {
        mSubscribe.setIsRecommendBook(isRecommend);
    }

    public boolean isBookUpload() {
        return mSubscribe.isBookUpload();
    }

    public boolean isBookFollow() {
        return mSubscribe.isBookFollow();
    }

    public int getCorner() {
        return mSubscribe.getCorner();
    }

    public String getSourceCoverImage() {
        return mSubscribe.getSourceCoverImage();
    }

    public String getThumbTargetFile() {
        return mSubscribe.getThumbTargetFile();
    }

    public int getBaoyueAction() {
        return mSubscribe.getBaoyueAction();
    }

    public int getBaoyueCount() {
        return mSubscribe.getBaoyueCount();
    }

    public String getBaoyueDelUrl() {
        return mSubscribe.getBaoyueDelUrl();
    }

    public String getBaoyueViewUrl() {
        return mSubscribe.getBaoyueViewUrl();
    }

    public String getByInfo() {
        return mSubscribe.getByInfo();
    }

    public String getByNonce() {
        return mSubscribe.getByNonce();
    }

    public long getByUpdate() {
        return mSubscribe.getByUpdate();
    }

    /**
     * Time left, in ms, until the monthly package ends (its by-update time).
     */
    public long getRemain() {
        // Worked case: with a by-update time five seconds past now the result is 5000 and the book
        // is not expired, while a by-update of zero gives a large negative value. The result is
        // not clamped at zero.
        return mSubscribe.getByUpdate() - System.currentTimeMillis();
    }

    public boolean isExpired() {
        // Zero counts as expired, so a package that ends exactly now is already over.
        return getRemain() <= 0;
    }

    public void update(Subscribe subscribe) {
        // Swaps the whole Subscribe, so every pass-through value changes, while the group id,
        // group name, new flag and selection flag keep what the Book held.
        mSubscribe = subscribe;
    }

    public void updateSimple(Subscribe subscribe) {
        // Takes only the title and update time; the rest of the held Subscribe is kept as it is.
        mSubscribe.setTitle(subscribe.getTitle());
        mSubscribe.setUpdateTime(subscribe.getUpdateTime());
    }

    /**
     * Takes the shelf fields of a pulled book.
     */
    public void updateShelfBook(Subscribe subscribe) {
        // Reading state is not copied: order, progress time, total percent, read count, update
        // count and title, local update time and record time stay as held, so a pull refreshes the
        // book's details without resetting the reader's place.
        mSubscribe.setTitle(subscribe.getTitle());
        mSubscribe.setBookAuthor(subscribe.getBookAuthor());
        mSubscribe.setLink_Conver(subscribe.getLink_Conver());
        mSubscribe.setBookLargeType(subscribe.getBookLargeType());
        mSubscribe.setBookSmallType(subscribe.getBookSmallType());
        mSubscribe.setIntegrity(subscribe.getIntegrity());
        mSubscribe.setmSourceType(subscribe.getSourceType());
        mSubscribe.setmTotalCount(subscribe.getTotalCount());
        mSubscribe.setCorner(subscribe.getCorner());
        mSubscribe.setBaoyueAction(subscribe.getBaoyueAction());
        mSubscribe.setBaoyueCount(subscribe.getBaoyueCount());
        mSubscribe.setBaoyueDelUrl(subscribe.getBaoyueDelUrl());
        mSubscribe.setBaoyueViewUrl(subscribe.getBaoyueViewUrl());
        mSubscribe.setByInfo(subscribe.getByInfo());
        mSubscribe.setByNonce(subscribe.getByNonce());
        mSubscribe.setByUpdate(subscribe.getByUpdate());
    }

    public Book(Parcel parcel) {
        // Fields are read in the exact order writeToParcel writes them; the Subscribe comes first
        // and is read with Subscribe's class loader.
        mSubscribe = parcel.readParcelable(Subscribe.class.getClassLoader());
        mGid = parcel.readInt();
        mGroup = parcel.readString();
        // Booleans travel as ints, written as 1 or 0, and any nonzero value reads back as true.
        mIsNew = parcel.readInt() != 0;
        mSelected = parcel.readInt() != 0;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // The Subscribe is written with the same flags that were passed in for this Book.
        parcel.writeParcelable(mSubscribe, flags);
        parcel.writeInt(mGid);
        parcel.writeString(mGroup);
        parcel.writeInt(mIsNew ? 1 : 0);
        parcel.writeInt(mSelected ? 1 : 0);
    }

    public static final Parcelable.Creator<Book> CREATOR = new Parcelable.Creator<Book>() {

        public Book createFromParcel(Parcel parcel) {
            return new Book(parcel);
        }

        public Book[] newArray(int size) {
            return new Book[size];
        }
    };
}
