package com.netease.pris.social;

/**
 * One social result handed whole to {@link SocialResponseHandler#handleSocialResponse}: what it
 * answers, whether it succeeded, and what it carries.
 */
public class SocialResponseEvent {
    /**
     * The comment count of a subscription, the payload listing its comments; and the count of a
     * book's related books, the payload an Integer. No task reports these two yet.
     */
    public static final int TYPE_MEDIA = 1;
    public static final int TYPE_MEDIA_BY_ID = 2;
    /** A share comment posted for a subscription. */
    public static final int TYPE_SUBSCRIBE_COMMENT = 3;
    /** The reward a book's share detail offers; the payload is a BookShareReward or null. */
    public static final int TYPE_BOOK_SHARE_REWARD = 4;

    private final int type;
    private final boolean success;
    private final Object payload;

    public SocialResponseEvent(int type, boolean success, Object payload) {
        this.type = type;
        this.success = success;
        this.payload = payload;
    }

    public int getType() {
        return type;
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getPayload() {
        return payload;
    }
}
