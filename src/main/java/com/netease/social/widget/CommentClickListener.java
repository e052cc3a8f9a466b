package com.netease.social.widget;

import com.netease.pris.social.data.AppMyComment;

/**
 * 评论条目点击
 */
public interface CommentClickListener {
    /**
     * 点击回调
     * @param actionType 0 图标或昵称，1 评论头，2 评论区域
     * @param comment
     * @param position
     */
    public void onCommentAction(int actionType, AppMyComment comment, int position);

}
