/*
 * Holds one private message, built from server or stored JSON, from a database row holding that
 * JSON, or locally when the current user composes one. The JSON constructor picks which of
 * article, source or book to fill from the type code, and the composing constructors set that code
 * from what is shared, so at most one of the three is non-null. State starts pending for a
 * composed message and moves through markSynced or markFailed. toJson writes the scalar fields
 * back under the keys the JSON constructor reads.
 */
package com.netease.pris.social.data;

import android.database.Cursor;

import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A private message: text, or a shared article (type 0), source (1) or book (2). Messages the
 * current user sends stay local (pending, then failed) until the server takes them; received and
 * delivered messages are synced.
 */
public class PrivateMessageInfo implements Comparable<PrivateMessageInfo> {

    /** Columns read by the cursor constructor: the whole message is stored as JSON. */
    public static final String[] projection = new String[] { "json" };

    /**
     * Stored under "state" in the JSON, and a missing key reads as synced.
     */
    private static final int STATE_SYNCED = 0;
    private static final int STATE_PENDING = 1;
    private static final int STATE_FAILED = 2;

    private String messageId;
    private String userId;
    private String avatar;
    private String content;
    private int messageType;
    private long time;
    private boolean mine;
    private boolean userAttrHigh;
    private int state;
    private ArticleInfo article;
    private SourceInfo source;
    private BookInfo book;

    public PrivateMessageInfo(JSONObject json) {
        // optString with a null fallback keeps absent keys null rather than empty strings.
        messageId = json.optString("id", null);
        userId = json.optString("userId", null);
        avatar = json.optString("avatar", null);
        content = json.optString("content", null);
        // -1 marks a plain text message, and 0, 1 and 2 select the attachment below. Any other
        // code, or a missing "info" object, leaves all three attachments null.
        messageType = json.optInt("type", -1);
        time = json.optLong("time");
        mine = json.optBoolean("mine");
        // Any positive userAttr counts as high: 3 gives true, which toJson writes back as 1.
        userAttrHigh = json.optInt("userAttr") > 0;
        state = json.optInt("state", STATE_SYNCED);
        JSONObject info = json.optJSONObject("info");
        if (info != null) {
            switch (messageType) {
                case 0:
                    article = new ArticleInfo(info);
                    break;
                case 1:
                    source = new SourceInfo(info);
                    break;
                case 2:
                    book = new BookInfo(info);
                    break;
            }
        }
    }

    /**
     * A row of {@link #projection}.
     */
    public PrivateMessageInfo(Cursor cursor) {
        // parse turns a null or malformed column into an empty object, so the row still yields a
        // message with null strings, type -1, time 0 and state synced.
        this(parse(cursor.getString(0)));
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * A text message the current user is sending now.
     */
    public PrivateMessageInfo(String content) {
        this.content = content;
        this.messageType = -1;
        // The local clock gives the time that compareTo orders by.
        this.time = System.currentTimeMillis();
        this.mine = true;
        this.state = STATE_PENDING;
    }

    /**
     * A message the current user sends now that shares an article, or else a book or source.
     */
    public PrivateMessageInfo(String content, Article shared, Subscribe subscribe) {
        // Starts as a pending text message of type -1. An article wins over subscribe, and with
        // both null the type stays -1.
        this(content);
        if (shared != null) {
            messageType = 0;
            article = new ArticleInfo(shared);
        } else if (subscribe != null) {
            if (subscribe.isBookStatus()) {
                messageType = 2;
                book = new BookInfo(subscribe);
            } else {
                messageType = 1;
                source = new SourceInfo(subscribe);
            }
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips null values, so a composed message, which has no id, user id or avatar,
            // is written without those keys and reads back with them null.
            json.putOpt("id", messageId);
            json.putOpt("userId", userId);
            json.putOpt("avatar", avatar);
            json.putOpt("content", content);
            json.put("type", messageType);
            json.put("time", time);
            json.put("mine", mine);
            // Written as 1 or 0 so that the JSON constructor's greater-than-zero test restores the
            // flag.
            json.put("userAttr", userAttrHigh ? 1 : 0);
            json.put("state", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public AppUserInfo toAppUserInfo() {
        return new AppUserInfo(this);
    }

    public String getMessageId() {
        return messageId;
    }

    public String getUserId() {
        return userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarUrl() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public int getMessageType() {
        return messageType;
    }

    public long getTime() {
        return time;
    }

    public ArticleInfo getArticle() {
        return article;
    }

    public SourceInfo getSource() {
        return source;
    }

    public BookInfo getBook() {
        return book;
    }

    /** Sent by the current user. */
    public boolean isDisplayable() {
        return mine;
    }

    public boolean isUserAttrHigh() {
        return userAttrHigh;
    }

    public boolean isPending() {
        return state == STATE_PENDING;
    }

    public boolean isFailed() {
        return state == STATE_FAILED;
    }

    /** Kept only on this device: not yet taken by the server. */
    public boolean isStored() {
        // True for both pending and failed messages.
        return state != STATE_SYNCED;
    }

    public void markSynced() {
        state = STATE_SYNCED;
    }

    public void markFailed() {
        state = STATE_FAILED;
    }

    /**
     * Messages order by time.
     */
    @Override
    public int compareTo(PrivateMessageInfo other) {
        // Compares instead of subtracting, so large time gaps cannot overflow an int: 100 against
        // 200 gives -1.
        return time < other.time ? -1 : (time == other.time ? 0 : 1);
    }
}
