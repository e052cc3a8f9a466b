package com.netease.pris.msgcenter;

/**
 * The message centre's counts of unread items. type tells what changed (0 system messages,
 * 1 social), status whether a refresh from the server is wanted (1) or the counts are fresh (0).
 */
public class MessageCenterData {

    public int type;

    public int status;

    public int messageCount;

    public int noticeCount;

    public int informCount;

    public int commentCount;

    public int replyCount;

    public int privateMessageCount;

    public MessageCenterData() {
    }

    public MessageCenterData(int type, int status) {
        this.type = type;
        this.status = status;
    }

    public int getTotalCount() {
        return messageCount + noticeCount + informCount + commentCount + replyCount + privateMessageCount;
    }
}
