/*
 * Holds one user comment with its author's profile fields, flags and counts, and is carried
 * between Android components as a Parcelable. It is built either from a server JSON object or from
 * a CommentInfo. Both builders recurse on the quoted comment, so a reply holds its parent as
 * another AppUserCommentInfo, nested as deep as the source goes. Integer flags such as self,
 * isTop, isDeleted and isPraise are kept raw and read as booleans by testing for a value above
 * zero. writeToParcel and the Parcel constructor must list fields in the same order, since a
 * Parcel is read back by position.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.library.service.model.CommentInfo;
import com.netease.pris.template.ImageUrls;

import org.json.JSONObject;

public class AppUserCommentInfo extends SocialDataBase implements Parcelable {
    private String userId;

    private int likes;

    private String remark;

    private String nickName;

    private String avatar;

    private String comment;

    private String commentId;

    private long time;

    /**
     * Defaults to 2. Only the CommentInfo constructor and the Parcel constructor replace it, so a
     * comment parsed from JSON keeps 2.
     */
    private int displayType = 2;

    private int isPraise;

    private int self;

    private float grade;

    private String actionId;

    private int isTop;

    private int isDeleted;

    private String deleteReason;

    private String actionTitle;

    private int actionType;

    /**
     * The comment this one quotes or answers; null when the source has none.
     */
    private AppUserCommentInfo originalComment;

    private String select;

    private int userAttr;

    private int masterLevel;

    private int userLevel;

    private String sourceId;

    private String extraText;

    /**
     * Selection state for the UI only. It is never read from JSON or CommentInfo and is not
     * written to a Parcel, so it is false again after a parcel round trip.
     */
    private boolean selected;

    /**
     * Both of these are copied from the nested original comment by the JSON constructor only; the
     * other constructors leave them null.
     */
    private String originalCommentId;
    private String originalNickName;

    public AppUserCommentInfo() {
    }

    /**
     * Missing keys fall back to the org.json defaults: an empty string for text and 0 for ints and
     * longs.
     */
    public AppUserCommentInfo(JSONObject jsonObj) {
        this.userId = jsonObj.optString("userId");
        this.nickName = jsonObj.optString("nickName");
        this.remark = jsonObj.optString("remark");
        this.avatar = jsonObj.optString("avatar");
        this.userAttr = jsonObj.optInt("userAttr");
        this.userLevel = jsonObj.optInt("userLevel");
        this.masterLevel = jsonObj.optInt("masterLevel");
        this.comment = jsonObj.optString("comment");
        this.select = jsonObj.optString("select");
        this.commentId = jsonObj.optString("commentId");
        this.actionId = jsonObj.optString("actionId");
        this.time = jsonObj.optLong("time");
        // optDouble yields NaN when the key is absent or not numeric, so in that case grade
        // becomes Float.NaN rather than 0.
        this.grade = (float) jsonObj.optDouble("grade");
        this.self = jsonObj.optInt("self");
        this.isTop = jsonObj.optInt("isTop");
        this.isDeleted = jsonObj.optInt("isDeleted");
        this.isPraise = jsonObj.optInt("isPraise");
        this.deleteReason = jsonObj.optString("deleteReason");
        this.likes = jsonObj.optInt("likes");
        // Parsing recurses here: an oriCommentInfo inside the original is parsed the same way,
        // which builds a chain of quoted comments.
        final JSONObject original = jsonObj.optJSONObject("oriCommentInfo");

        if (original != null) {
            originalComment = new AppUserCommentInfo(original);
            originalNickName = originalComment.getNickName();
            originalCommentId = originalComment.getCommentId();
        }

        // A userId of "0" marks an anonymous author (see isAnonymous), and when no nickname came
        // with it a fixed anonymous label is used. For example, userId "0" with nickName "" gets
        // the label, while userId "0" with nickName "abc" keeps "abc".
        if (TextUtils.isEmpty(nickName) && "0".equals(userId)) {
            nickName = "匿名";
        }
    }

    /**
     * Reads the matching getters of CommentInfo. Unlike the JSON path, it leaves originalNickName
     * and originalCommentId null and takes displayType from the comment's style.
     */
    public AppUserCommentInfo(CommentInfo commentinfo) {
        this.userId = commentinfo.getUserId();
        this.nickName = commentinfo.getUserDisplayName();
        this.remark = commentinfo.getRemark();
        this.avatar = commentinfo.getAvatar();
        this.userAttr = commentinfo.getUserAttr();
        this.userLevel = commentinfo.getUserLevel();
        this.masterLevel = commentinfo.getMasterLevel();
        this.comment = commentinfo.getComment();
        this.select = commentinfo.getSelect();
        this.commentId = commentinfo.getCommentId();
        this.actionId = commentinfo.getActionId();
        this.time = commentinfo.getTime();
        this.grade = commentinfo.getGrade();
        this.self = commentinfo.getSelf();
        this.isTop = commentinfo.getIsTop();
        this.isDeleted = commentinfo.getIsDeleted();
        this.isPraise = commentinfo.getIsPraise();
        this.deleteReason = commentinfo.getDeleteReason();
        this.likes = commentinfo.getLikes();

        // The parent comment is converted recursively through this same constructor.
        if (commentinfo.getParentComment() != null)
            this.originalComment = new AppUserCommentInfo(commentinfo.getParentComment());
        this.displayType = commentinfo.getStyle();
    }

    /**
     * Attaches the title and type of the related action. Apart from the Parcel constructor, this
     * is the only place those two fields are set.
     */
    public void applyAction(AppActionInfo info) {
        this.actionTitle = info.getTitle();
        this.actionType = info.getActionInfoType();
    }

    /**
     * Builds a minimal user holding only the id, nickname and avatar; see the matching AppUserInfo
     * constructor.
     */
    public AppUserInfo toUserInfo() {
        return new AppUserInfo(this);
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getExtraText() {
        return extraText;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getLikes() {
        return likes;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Returns whatever getValue gives for the userId, which may be empty.
     */
    public String getDisplayName() {
        return getValue(userId);
    }

    /**
     * Prefers the getValue result for userId and falls back to the nickname when that result is
     * null or empty. For example, getValue returning "" with nickName "abc" gives "abc".
     */
    public String getName() {
        final String name = getValue(userId);
        return TextUtils.isEmpty(name) ? nickName : name;
    }

    /**
     * Passes the raw avatar through ImageUrls.encryptHex, while getAvatar returns it unchanged.
     */
    public String getAvatarUrl() {
        return ImageUrls.encryptHex(avatar);
    }

    public String getAvatar() {
        return avatar;
    }

    public String getComment() {
        return comment;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getActionId() {
        return actionId;
    }

    public long getTime() {
        return time;
    }

    public float getGrade() {
        return grade;
    }

    /**
     * Any positive value counts as true, and 0 or a negative value counts as false. isTop,
     * isDeleted and isPraised follow the same rule.
     */
    public boolean isSelf() {
        return self > 0;
    }

    public int getSelf() {
        return self;
    }

    public boolean isTop() {
        return isTop > 0;
    }

    public int getTop() {
        return isTop;
    }

    public boolean isDeleted() {
        return isDeleted > 0;
    }

    public int getDeleted() {
        return isDeleted;
    }

    public boolean isPraised() {
        return isPraise > 0;
    }

    public int getPraise() {
        return isPraise;
    }

    public String getDeleteReason() {
        return deleteReason;
    }

    /**
     * Compares against the string "0", so a null or empty userId is not treated as anonymous.
     */
    public boolean isAnonymous() {
        return "0".equals(userId);
    }

    /**
     * The threshold is inclusive: userAttr 5 returns true and 4 returns false.
     */
    public boolean isHighRank() {
        return userAttr >= 5;
    }

    public int getUserAttr() {
        return userAttr;
    }

    public AppUserCommentInfo getOriginalComment() {
        return originalComment;
    }

    /**
     * Android uses this to rebuild instances; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<AppUserCommentInfo> CREATOR = new Parcelable.Creator<AppUserCommentInfo>() {
        @Override
        public AppUserCommentInfo createFromParcel(Parcel in) {
            return new AppUserCommentInfo(in);
        }

        @Override
        public AppUserCommentInfo[] newArray(int size) {
            return new AppUserCommentInfo[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or moving a
     * field on only one side shifts every later value.
     */
    public AppUserCommentInfo(Parcel parcel) {
        userId = parcel.readString();
        nickName = parcel.readString();
        remark = parcel.readString();
        avatar = parcel.readString();
        userAttr = parcel.readInt();
        userLevel = parcel.readInt();
        masterLevel = parcel.readInt();
        comment = parcel.readString();
        select = parcel.readString();
        commentId = parcel.readString();
        actionId = parcel.readString();
        time = parcel.readLong();
        grade = parcel.readFloat();
        self = parcel.readInt();
        isTop = parcel.readInt();
        isDeleted = parcel.readInt();
        isPraise = parcel.readInt();
        deleteReason = parcel.readString();
        actionTitle = parcel.readString();
        actionType = parcel.readInt();
        likes = parcel.readInt();
        // The nested original comment is read with this class's loader, and a null written by
        // writeParcelable comes back as null.
        originalComment = parcel.readParcelable(AppUserCommentInfo.class
                .getClassLoader());
        sourceId = parcel.readString();
        displayType = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * extraText, selected, originalCommentId and originalNickName are not written, so a copy read
     * back from the Parcel has them at their defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(nickName);
        dest.writeString(remark);
        dest.writeString(avatar);
        dest.writeInt(userAttr);
        dest.writeInt(userLevel);
        dest.writeInt(masterLevel);
        dest.writeString(comment);
        dest.writeString(select);
        dest.writeString(commentId);
        dest.writeString(actionId);
        dest.writeLong(time);
        dest.writeFloat(grade);
        dest.writeInt(self);
        dest.writeInt(isTop);
        dest.writeInt(isDeleted);
        dest.writeInt(isPraise);
        dest.writeString(deleteReason);
        dest.writeString(actionTitle);
        dest.writeInt(actionType);
        dest.writeInt(likes);
        // The quoted comment is written recursively with the same flags.
        dest.writeParcelable(originalComment, flags);
        dest.writeString(sourceId);
        dest.writeInt(displayType);
    }

    public int getUserLevel() {
        return userLevel;
    }

    public int getMasterLevel() {
        return masterLevel;
    }

    public String getSelect() {
        return select;
    }

    public String getOriginalCommentId() {
        return originalCommentId;
    }

    public String getOriginalNickName() {
        return originalNickName;
    }

    public int getDisplayType() {
        return displayType;
    }
}
