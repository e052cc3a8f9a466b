/*
 * Wraps one Subscribe and adds what the subscription list keeps beside it: group id and name, a
 * new flag, an unread count, a tab type, the last viewed article id and a next-page link. Most
 * getters read straight through to the wrapped Subscribe. The group, last view id and next link
 * are copied from it once, at construction, and later changes to the Subscribe reach them only
 * through the setters or updateNextUrl. As an IGroupable it is a leaf: isGroup is false and
 * getChildren returns a list holding only itself.
 */
package com.netease.pris.atom.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;
import java.util.List;

/**
 * A subscription (source) of the subscription list, wrapping its Subscribe. A Feed made with no
 * Subscribe is a tab of the information flow (type of tab 1 recommend, 2 all).
 */
public class Feed implements IGroupable, Parcelable {

    private Subscribe mSubscribe;

    private int mGid;

    private String mGroup;

    private boolean mIsNew;

    private int mUnread;

    private int mTypeOfTab;

    private String mLastViewId;

    private String mNextUrl;

    public Feed() {
        // Casting null to String picks Subscribe's String constructor, so even a tab Feed has a
        // Subscribe for the delegating getters to call.
        this(new Subscribe((String) null));
    }

    /**
     * The subscribe must not be null; its group, last viewed article and alternate link are read
     * once here and kept in this Feed's own fields.
     */
    public Feed(Subscribe subscribe) {
        mSubscribe = subscribe;
        mGid = subscribe.getGroupId();
        mGroup = subscribe.getGroupName();
        mLastViewId = subscribe.getLastViewAid();
        mNextUrl = subscribe.getLink_Alernate();
    }

    public Subscribe getSubscribe() {
        return mSubscribe;
    }

    public String getId() {
        return mSubscribe.getId();
    }

    public String getTitle() {
        return mSubscribe.getTitle();
    }

    public void setTitle(String title) {
        mSubscribe.setTitle(title);
    }

    public String getPinyin() {
        return mSubscribe.getPinyin();
    }

    /**
     * Always reports Subscribe whatever the wrapped subscription's own category is; that value
     * comes from getSubsCategory instead.
     */
    public DataCategory getCategory() {
        return DataCategory.Subscribe;
    }

    public String getSubsCategory() {
        return mSubscribe.getCategory();
    }

    public boolean isGroup() {
        return false;
    }

    public List<IGroupable> getChildren() {
        List<IGroupable> self = new LinkedList<IGroupable>();
        self.add(this); // a single subscription's node holds the subscription as its one child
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

    public int getOrder() {
        return mSubscribe.getOrder();
    }

    public long getUpdateTime() {
        return mSubscribe.getUpdateTime();
    }

    public int getTypeOfTab() {
        return mTypeOfTab;
    }

    public void setTypeOfTab(int typeOfTab) {
        mTypeOfTab = typeOfTab;
    }

    public boolean isOfflineSubscribe() {
        return mSubscribe.isOfflineSubscribe();
    }

    public boolean isRecentSubscribe() {
        return mSubscribe.isRecentSubscribe();
    }

    public int getUnread() {
        return mUnread;
    }

    public void setUnread(int unread) {
        mUnread = unread;
    }

    /**
     * Id of the last article read in this subscription.
     */
    public String getLastAid() {
        // Comes from this Feed's copy, which is set at construction or by setLastViewId, not from
        // the current Subscribe.
        return mLastViewId;
    }

    public void setLastViewId(String lastViewId) {
        mLastViewId = lastViewId;
    }

    public String getNextUrl() {
        return mNextUrl;
    }

    /**
     * Only the slogan string is copied onto the held Subscribe; the passed one is not kept.
     */
    public void updateSloganTime(Subscribe subscribe) {
        mSubscribe.setSloganString(subscribe.getSloganString());
    }

    public void updateRefreshTime(Subscribe subscribe) {
        mSubscribe.setRefreshTime(subscribe.getRefreshTime());
    }

    public void updateNextUrl(Subscribe subscribe) {
        mNextUrl = subscribe.getLink_Alernate();
    }

    /**
     * Takes the new Subscribe; the group stays as the list holds it.
     */
    public void update(Subscribe subscribe) {
        // The Subscribe is replaced as a whole, but mGid, mGroup, mLastViewId and mNextUrl are not
        // read from it again; call updateNextUrl to take its link as well.
        mSubscribe = subscribe;
    }

    /**
     * Changes the existing Subscribe object in place, copying just its title and update time, so
     * every other field it holds stays as it was.
     */
    public void updateSimple(Subscribe subscribe) {
        mSubscribe.setTitle(subscribe.getTitle());
        mSubscribe.setUpdateTime(subscribe.getUpdateTime());
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, and the boolean arrives as
     * an int where nonzero means true.
     */
    public Feed(Parcel parcel) {
        mSubscribe = parcel.readParcelable(Subscribe.class.getClassLoader());
        mGid = parcel.readInt();
        mGroup = parcel.readString();
        mIsNew = parcel.readInt() != 0;
        mUnread = parcel.readInt();
        mTypeOfTab = parcel.readInt();
        mLastViewId = parcel.readString();
        mNextUrl = parcel.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Keep this order in step with the Parcel constructor; a field added in one place and not
        // the other shifts every value read after it.
        parcel.writeParcelable(mSubscribe, flags);
        parcel.writeInt(mGid);
        parcel.writeString(mGroup);
        parcel.writeInt(mIsNew ? 1 : 0);
        parcel.writeInt(mUnread);
        parcel.writeInt(mTypeOfTab);
        parcel.writeString(mLastViewId);
        parcel.writeString(mNextUrl);
    }

    public static final Parcelable.Creator<Feed> CREATOR = new Parcelable.Creator<Feed>() {

        public Feed createFromParcel(Parcel parcel) {
            return new Feed(parcel);
        }

        public Feed[] newArray(int size) {
            return new Feed[size];
        }
    };
}
