/*
 * Holds one social activity entry, built either from a server JSON object or from a Parcel. The
 * actionInfoType value picks which one of four payload objects is read, written and used for the
 * title: 0 article, 1 source, 2 book, 4 zhuanti. parseFrom reads that payload before the remark
 * and comment lists, because each list element is stamped with this entry's title and type as it
 * is built. writeToParcel and the Parcel constructor must handle the fields in the same order, or
 * every later field is read from the wrong position.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppActionInfo extends SocialDataBase implements Parcelable {

    private String id;
    /**
     * Selects the payload: 0 article, 1 source, 2 book, 4 zhuanti; any other value leaves all four
     * payload fields null in every switch here.
     */
    private int actionInfoType;
    private String updateMessage;
    private long updateTime;
    private ArticleInfo articleInfo;
    private SourceInfo sourceInfo;
    private BookInfo bookInfo;
    private ZhuantiInfo zhuantiInfo;
    private AppUserActionRemarkInfo[] actionUserList;
    private AppUserCommentInfo[] commentList;
    private AppUserCommentInfo commentInfo;
    private String next;

    public AppActionInfo() {}

    public AppActionInfo(JSONObject jsonObject) {
        parseFrom(jsonObject);
    }
    
    /**
     * The opt* getters never throw on missing keys: absent strings become "" and absent numbers 0,
     * so an entry without actionInfoType is treated as an article (type 0).
     */
    private void parseFrom(JSONObject jsonObject) {
        this.id = jsonObject.optString("id");
        this.actionInfoType = jsonObject.optInt("actionInfoType");
        this.updateMessage = jsonObject.optString("updateMessage");
        this.updateTime = jsonObject.optLong("updateTime");
        final JSONObject v;
        // Only the payload key matching the type is read; for example type 2 reads "bookInfo" and
        // ignores an "articleInfo" key even if the server sends one.
        switch (this.actionInfoType) {
            case 2:
                v = jsonObject.optJSONObject("bookInfo");
                if (v != null) {
                    this.bookInfo = new BookInfo(v);
                }
                break;
            case 1:
                v = jsonObject.optJSONObject("sourceInfo");
                if (v != null) {
                    this.sourceInfo = new SourceInfo(v);
                }
                break;
            case 0:
                v = jsonObject.optJSONObject("articleInfo");
                if (v != null) {
                    this.articleInfo = new ArticleInfo(v);
                }
                break;
            case 4:
                v = jsonObject.optJSONObject("zhuantiInfo");
                if (v != null) {
                    this.zhuantiInfo = new ZhuantiInfo(v);
                }
                break;
        }
        // Must run after the payload switch, since applyActionInfo copies getTitle(), which reads
        // the payload; moving this earlier would stamp every remark with a null title.
        final JSONArray remarkArray = jsonObject.optJSONArray("actionUserList");
        if (remarkArray != null) {
            // An absent key leaves actionUserList null, while an empty JSON array gives a
            // zero-length array, so callers see two different empty states.
            final int n = remarkArray.length();
            this.actionUserList = new AppUserActionRemarkInfo[n];
            for (int i = 0 ; i < n; i++) {
                this.actionUserList[i] = new AppUserActionRemarkInfo(remarkArray.optJSONObject(i));
                this.actionUserList[i].applyActionInfo(this);
            }
        }
        final JSONArray commentArray = jsonObject.optJSONArray("commentList");
        if (commentArray != null) {
            final int n = commentArray.length();
            this.commentList = new AppUserCommentInfo[n];
            for (int i = 0 ; i < n; i++) {
                // Each list comment is linked back to this entry through applyAction, as the
                // remarks are above.
                this.commentList[i] = new AppUserCommentInfo(commentArray.optJSONObject(i));
                this.commentList[i].applyAction(this);
            }
        }
        // Unlike the commentList elements, this single comment is not passed to applyAction.
        final JSONObject jComment = jsonObject.optJSONObject("commentInfo");
        if (jComment != null) {
            this.commentInfo = new AppUserCommentInfo(jComment);
        }
        this.next = jsonObject.optString("next");
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them; the payload is read only for
     * types 0, 1, 2 and 4, matching the write side, which writes nothing for other types.
     */
    public AppActionInfo(Parcel in) {
        this.id = in.readString();
        this.actionInfoType = in.readInt();
        this.updateMessage = in.readString();
        this.updateTime = in.readLong();
        switch (this.actionInfoType) {
            case 2:
                this.bookInfo = in.readParcelable(BookInfo.class.getClassLoader());
                break;
            case 1:
                this.sourceInfo = in.readParcelable(SourceInfo.class.getClassLoader());
                break;
            case 0:
                this.articleInfo = in.readParcelable(ArticleInfo.class.getClassLoader());
                break;
            case 4:
                this.zhuantiInfo = in.readParcelable(ZhuantiInfo.class.getClassLoader());
                break;
        }
        // the parcel returns a Parcelable[], so copy into typed arrays
        final Parcelable[] remarks = in.readParcelableArray(AppUserActionRemarkInfo.class.getClassLoader());
        // A null array written by writeParcelableArray reads back as null, which is kept;
        // otherwise copyOf needs every element to be an AppUserActionRemarkInfo or it throws
        // ArrayStoreException.
        this.actionUserList = remarks == null ? null
                : Arrays.copyOf(remarks, remarks.length, AppUserActionRemarkInfo[].class);
        final Parcelable[] comments = in.readParcelableArray(AppUserCommentInfo.class.getClassLoader());
        this.commentList = comments == null ? null
                : Arrays.copyOf(comments, comments.length, AppUserCommentInfo[].class);
        this.commentInfo = in.readParcelable(AppUserCommentInfo.class.getClassLoader());
        this.next = in.readString();
    }
    
    public String getId() {
        return id;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public long getUpdateTime() {
        return updateTime;
    }
    
    /**
     * Returns the title of the payload for the current type, e.g. type 1 with a parsed sourceInfo
     * gives the source's title; an unknown type or a missing payload gives null.
     */
    public String getTitle() {
        String title = null;
        switch (getActionInfoType()) {
            case 0:
                if (getArticleInfo() != null) {
                    title = getArticleInfo().getTitle();
                }
                break;
            case 2:
                if (getBookInfo() != null) {
                    title = getBookInfo().getTitle();
                }
                break;
            case 1:
                if (getSourceInfo() != null) {
                    title = getSourceInfo().getTitle();
                }
                break;
            case 4:
                if (getZhuantiInfo() != null) {
                    title = getZhuantiInfo().getTitle();
                }
                break;
        }
        return title;
    }

    /**
     * Accepts only types 0, 1 and 2, so a type 4 entry is reported as not valid even though
     * getTitle and hasInfo handle type 4.
     */
    public boolean isValid() {
        return this.actionInfoType < 3 && this.actionInfoType >= 0;
    }

    /**
     * True only when the payload for the current type was actually parsed; an unknown type always
     * gives false.
     */
    public boolean hasInfo() {
        switch (this.actionInfoType) {
            case 0:
                return this.articleInfo != null;
            case 2:
                return this.bookInfo != null;
            case 1:
                return this.sourceInfo != null;
            case 4:
                return this.zhuantiInfo != null;
        }
        return false;
    }

    public int getActionInfoType() {
        return actionInfoType;
    }

    public ArticleInfo getArticleInfo() {
        return articleInfo;
    }

    public SourceInfo getSourceInfo() {
        return sourceInfo;
    }

    public BookInfo getBookInfo() {
        return bookInfo;
    }

    public AppUserActionRemarkInfo[] getActionUserList() {
        return actionUserList;
    }
    
    /**
     * Replaces the array as given; the new elements are not re-stamped with this entry's title or
     * type.
     */
    public void setActionUserList(AppUserActionRemarkInfo[] array) {
        this.actionUserList = array;
    }

    public AppUserCommentInfo[] getCommentList() {
        return commentList;
    }

    public void setCommentList(AppUserCommentInfo[] array) {
        this.commentList = array;
    }

    public AppUserCommentInfo getCommentInfo() {
        return commentInfo;
    }

    public String getNext() {
        return next;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.actionInfoType);
        dest.writeString(this.updateMessage);
        dest.writeLong(this.updateTime);
        // Writes only the payload matching the type; a type change between writing and reading
        // would misalign the parcel.
        switch (this.actionInfoType) {
            case 2:
                dest.writeParcelable(this.bookInfo, flags);
                break;
            case 1:
                dest.writeParcelable(this.sourceInfo, flags);
                break;
            case 0:
                dest.writeParcelable(this.articleInfo, flags);
                break;
            case 4:
                dest.writeParcelable(this.zhuantiInfo, flags);
                break;
        }
        // Null arrays are written with a negative length marker, so they come back as null rather
        // than empty.
        dest.writeParcelableArray(this.actionUserList, flags);
        dest.writeParcelableArray(this.commentList, flags);
        dest.writeParcelable(this.commentInfo, flags);
        dest.writeString(this.next);
    }

    public ZhuantiInfo getZhuantiInfo() {
        return zhuantiInfo;
    }

    public static final Creator<AppActionInfo> CREATOR = new Creator<AppActionInfo>() {

        @Override
        public AppActionInfo createFromParcel(Parcel in) {
            return new AppActionInfo(in);
        }

        @Override
        public AppActionInfo[] newArray(int size) {
            return new AppActionInfo[size];
        }
        
    };

    /**
     * Column names for a two-column query: "_id" and "content".
     */
    public static String[] projection = new String[] {
        "_id",
        "content"
    };
}
