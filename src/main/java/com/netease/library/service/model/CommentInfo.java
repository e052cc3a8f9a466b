/*
 * Holds one comment together with its author's details, filled from an AppUserCommentInfo, from a
 * fastjson object, or from just an id. Each constructor ensures a non-empty commentId, falling
 * back to a random integer, and builds the quoted original comment recursively. Equality and
 * hashing use commentId alone, so two copies of the same comment match in collections. The mode
 * field is reported through ValueProvider.getValue, and display names are resolved through
 * SocialTaskManager.
 */
package com.netease.library.service.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.netease.library.ui.base.provider.ValueProvider;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppUserCommentInfo;

import java.util.Random;

/**
 * 评论信息
 */
public class CommentInfo implements ValueProvider {

    /**
     * Mode value set by the long constructor; every other constructor leaves mode at its default
     * of 2.
     */
    public static final int MODE_COMMENT = 1;

    private String userId;// 用户Id；
    private String nickName;// 用户昵称；
    private String toNickName;// 被评论人昵称；
    private String remark;// 备注名
    private String avatar;// 头像URL地址；
    /**用户属性*/
    private int userAttr;
    /**用户等级*/
    private int userLevel;
    /**等级*/
    private int masterLevel;
    /**评论内容*/
    private String comment;
    //精选文摘
    private String select;
    private String commentId;// CommentId
    private String actionId;// ActionId
    private long time;// 评论时间；
    private float grade;// 评论得分；
    /**
     * Stored as an int; isSelf treats any positive value as true.
     */
    private int self;// 是否自己的评论；1是0否；
    /**
     * No constructor reads this; it changes only through setFlag.
     */
    private int flag;
    private int isTop;// 是否置顶；1是0否；
    private int isDeleted;// 是否删除；1是0否；
    private int isPraise;// 是否点过赞；1是0否；
    /**删除原因*/
    private String deleteReason;
    /**赞的次数*/
    private int likes;
    /**
     * Returned by getValue; 2 unless the long constructor or setMode changes it.
     */
    private int mode = 2;
    private int style = 2;
    private String replyUrl;
    private int replyCount;
    //原评论
    private CommentInfo parentComment;

    /**
     * Set only by the long constructor, which keeps it apart from commentId.
     */
    private long localId;
    private String extraInfo;

    /**
     * Random.nextInt can be negative, so the id may look like "-1375".
     */
    public CommentInfo() {
        this.commentId = "" + (new Random()).nextInt();
    }

    /**
     * Copies every field that AppUserCommentInfo exposes; replyUrl and replyCount stay at null and
     * 0 here.
     */
    public CommentInfo(AppUserCommentInfo appComment) {
        this.userId = appComment.getUserId();
        this.nickName = appComment.getNickName();
        this.remark = appComment.getDisplayName();
        this.avatar = appComment.getAvatar();
        this.userAttr = appComment.getUserAttr();
        this.userLevel = appComment.getUserLevel();
        this.masterLevel = appComment.getMasterLevel();
        this.comment = appComment.getComment();
        this.select = appComment.getSelect();
        this.commentId = appComment.getCommentId();
        // An empty or null server id is replaced by a random one so that equals and hashCode still
        // have a key.
        if (TextUtils.isEmpty(commentId)) {
            this.commentId = "" + (new Random()).nextInt();
        }
        this.actionId = appComment.getActionId();
        this.time = appComment.getTime();
        this.grade = appComment.getGrade();
        this.self = appComment.getSelf();
        this.isTop = appComment.getTop();
        this.isDeleted = appComment.getDeleted();
        this.isPraise = appComment.getPraise();
        this.deleteReason = appComment.getDeleteReason();
        this.likes = appComment.getLikes();
        // Builds the quoted comment the same way, so a chain of originals becomes a chain of
        // parentComment objects.
        if (appComment.getOriginalComment() != null) {
            this.parentComment = new CommentInfo(appComment.getOriginalComment());
        }
        this.toNickName = appComment.getOriginalNickName();
        this.extraInfo = appComment.getExtraText();
    }

    /**
     * fastjson returns null for missing strings and 0 for missing numbers, so absent keys leave
     * null names or zero counts.
     */
    public CommentInfo(JSONObject commentJson) {
        userId = commentJson.getString("userId");
        nickName = commentJson.getString("nickName");
        toNickName = commentJson.getString("toNickName");
        remark = commentJson.getString("remark");
        avatar = commentJson.getString("avatar");
        userAttr = commentJson.getIntValue("userAttr");
        userLevel = commentJson.getIntValue("userLevel");
        masterLevel = commentJson.getIntValue("masterLevel");
        comment = commentJson.getString("comment");
        select = commentJson.getString("select");
        commentId = commentJson.getString("commentId");
        if (TextUtils.isEmpty(commentId) == true) {
            commentId = "" + (new Random()).nextInt();
        }
        actionId = commentJson.getString("actionId");
        time = commentJson.getLongValue("time");
        grade = (float) commentJson.getDoubleValue("grade");
        self = commentJson.getIntValue("self");
        isTop = commentJson.getIntValue("isTop");
        isDeleted = commentJson.getIntValue("isDeleted");
        isPraise = commentJson.getIntValue("isPraise");
        deleteReason = commentJson.getString("deleteReason");
        likes = commentJson.getIntValue("likes");
        replyUrl = commentJson.getString("replyUrl");
        replyCount = commentJson.getIntValue("replyCount");
        // A nested "oriCommentInfo" object goes through this same constructor recursively.
        JSONObject jparent = commentJson.getJSONObject("oriCommentInfo");
        if (jparent != null) {
            parentComment = new CommentInfo(jparent);
        }

        //取不到用户昵称，用userId=0判断
        if (TextUtils.isEmpty(nickName) && "0".equals(userId)) {
            nickName = "匿名";
        }
    }

    /**
     * A null or empty argument is treated the same as no id and gets a random one.
     */
    public CommentInfo(String commentId) {
        this.commentId = commentId;
        if (TextUtils.isEmpty(commentId) == true) {
            this.commentId = "" + (new Random()).nextInt();
        }
    }

    /**
     * commentId is still null when it is checked, so this always assigns a random id; the argument
     * goes only into localId.
     */
    public CommentInfo(long commentId) {
        this.mode = MODE_COMMENT;
        this.localId = commentId;
        if (TextUtils.isEmpty(this.commentId) == true) {
            this.commentId = "" + (new Random()).nextInt();
        }
    }

    public String getRemark() {
        return remark;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Looks up extra display text for this author from SocialTaskManager, keyed by userId.
     */
    public String getUserDisplayName() {
        return SocialTaskManager.getExtra(userId);
    }

    /**优先取备注名，没有再取昵称*/
    public String getDisplayName() {
        // If the lookup returns null or "", the nickname is used; a non-empty lookup result always
        // wins over it.
        String name = getUserDisplayName();
        return TextUtils.isEmpty(name) ? nickName : name;
    }
    
    public String getAvatar() {
        return avatar;
    }

    public int getUserAttr() {
        return userAttr;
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

    public boolean isSelf() {
        // Any positive value counts, so both 1 and 2 mean true and 0 means false.
        return self > 0;
    }
    
    public int getSelf() {
        return self;
    }
    public int getIsTop() {
        return isTop;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public boolean isPraised() {
        return isPraise > 0;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public String getDeleteReason() {
        return deleteReason;
    }

    public boolean isPrivileged() {
        // Threshold check: userAttr 5 or above is true and 4 is false.
        return userAttr >= 5;
    }

    public CommentInfo getParentComment() {
        return parentComment;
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

    @Override
    public int getValue() {
        // Hands the mode to ValueProvider users: 2 by default, or 1 after the long constructor.
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int count) {
        replyCount = count;
    }

    public String getToNickName() {
        return toNickName;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getReplyUrl() {
        return replyUrl;
    }

    public void setReplyUrl(String replyUrl) {
        this.replyUrl = replyUrl;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Stores the boolean as the 1/0 form that getIsPraise returns.
     */
    public void setPraised(boolean likes) {
        if (likes) {
            isPraise = 1;
        } else {
            isPraise = 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is already false for null, so the null test changes nothing in the result.
        if (o == null || !(o instanceof CommentInfo)) {
            return false;
        }

        if (commentId == null) {
            return false;
        }

        // Only the ids are compared; two objects with the same commentId are equal even when their
        // text or counts differ.
        return (commentId.equals(((CommentInfo) o).getCommentId()));

    }

    @Override
    public int hashCode() {

        // Matches equals by hashing the same commentId.
        return commentId.hashCode();
    }
}
