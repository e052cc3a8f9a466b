/*
 * Models one push notification for the UI, built from any of several sources: a JSON object, JSON
 * text, a database cursor row, a message-center item, an XML notification node or a Parcel. The
 * JSON and cursor paths accept two key schemes, short keys (id, t, c, tm, tp) and server-style
 * keys (pushId, pushTitle, msg, uTime, msgtype). toJSONString writes the short-key form, which the
 * String and Cursor constructors read back. The object also converts itself into an Article,
 * Subscribe or SubCenterCategory, depending on its type and popup action.
 */
package com.netease.pris.atom.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.xml.XmlNode;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.UpdatedElement;
import com.netease.pris.msgcenter.MessageItem;
import com.netease.util.UrlEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UIPushMessage implements Parcelable {
    // push字段列表
    // ---------- 开始 ----------

    private static final String ID = "id";

    // 标题
    private static final String TITLE = "t";

    // 内容
    private static final String CONTENT = "c";

    // 时间
    private static final String TIME = "tm";

    // 来源
    private static final String FROM = "f";

    // 图片
    private static final String IMAGE = "img";

    // Item类型
    private static final String TYPE = "tp";

    // Item类型对应ID
    private static final String ARTICLE_ID = "article_id";

    // 红包
    private static final String BONUSCODE = "bc";

    private static final String BONUSTYPE = "bt";

    private static final String AID = "aid";

    // 其他
    private static final String TEMPLATE = "template";

    private static final String ENTRY_ID = "entryId";

    private static final String POPUP = "popup";// 是否弹窗显示

    private static final String ACTION = "action";// 跳转动作

    private static final String PACTION = "p_action";// 弹窗跳转动作

    private static final String PID = "p_id";// 弹窗动作的参数，根据动作有不同的值

    private static final String HIDDEN = "hidden";// 是否在消息列表页隐藏

    private static final String URL = "url";// 跳转的url

    private static final String STYLE = "style"; // web view的properties

    private static final String MODE = "mode"; // web view的mode

    // 推送消息弹窗标题
    private static final String POPUP_TITLE = "popup_title";

    // 推送消息弹窗内容
    private static final String POPUP_SUMMARY = "popup_summary";

    // 推送消息弹窗图片URL
    private static final String POPUP_PIC_URL = "popup_pic_url";

    // 推送消息弹窗按钮文字
    private static final String CANCEL_TEXT = "cancel_text";
    private static final String CONFIRM_TEXT = "confirm_text";

    // 推送消息弹窗是否显示按钮
    private static final String CANCEL_HIDDEN = "cancel_hidden";
    private static final String CONFIRM_HIDDEN = "confirm_hidden";

    // marks local notify pushes, as opposed to online ones
    private static final String IS_LOCAL = "is_local";

    // ---------- end ----------

    public static final String[] MsgProject = { "_id", "pushid",
            "push", "message", "read",
            "updated", "reserve", "bonuscode",
            "bonustype", "aid", "popup",
            "hidden", "msgid", "c_action", };

    /**
     * The COLUMN_ indices are positions in MsgProject, so a cursor passed to the Cursor
     * constructor must be queried with that projection in that order; reordering either side
     * silently reads the wrong columns.
     */
    private static final int COLUMN_ID = 0;

    private static final int COLUMN_PUSHID = 1;

    private static final int COLUMN_PUSH = 2;

    private static final int COLUMN_MESSAGE = 3;

    private static final int COLUMN_READ = 4;

    private static final int COLUMN_UPDATED = 5;

    /**
     * Index 6 is the "reserve" column, which holds the short-key JSON that the Cursor constructor
     * parses first.
     */
    private static final int COLUMN_DETAIL = 6;

    private static final int COLUMN_BONUSCODE = 7;

    private static final int COLUMN_BONUSTYPE = 8;

    private static final int COLUMN_AID = 9;

    private static final int COLUMN_POPUP = 10;

    private static final int COLUMN_HIDDEN = 11;

    private static final int COLUMN_MSGID = 12;

    private static final int COLUMN_ACTION = 13;

    /**
     * Server-style keys: the String constructor prefers each of these over its short-key
     * counterpart when both are present, and the Cursor fallback path reads only these.
     */
    private static final String MSGTYPE = "msgtype";

    private static final String UTIME = "uTime";
    
    private static final String MSGID = "msgId";

    private static final String MSG = "msg";

    private static final String PUSHID = "pushId";

    private static final String PUSHTITLE = "pushTitle";

    /**
     * Values of mType; getArticle accepts only TYPE_ARTICLE, and getSubscribe only TYPE_BOOK or
     * TYPE_SUBS.
     */
    public static final int TYPE_ARTICLE = 0;

    public static final int TYPE_BOOK = 1;

    public static final int TYPE_SUBS = 2;
    
    public static final int TYPE_AD = 3;

    private String mTitle;

    private String mPushMsgId;

    private String mId;

    private String mContent;

    private long mTime;

    private String mFrom;

    private String mImage;

    private int mType;

    private String mArticleId;

    private String mBonusCode;

    private String mBonusType;

    private String mAid;

    private String mTemplate;

    private String mEntryId;

    /**
     * Zero means no scheduled time; the MessageItem constructor sets -1 for a cancelled item, and
     * the XmlNode constructor stores the "start" value, negated when "cancel" is set. Any non-zero
     * value also sets isLocal.
     */
    private long notifyTime;

    private boolean read;

    int mPopup;

    private int mPAction;

    private String mPid;

    private int mHidden;

    private String mUrl;

    private String mStyle;

    private int mMode;

    private String mAction;

    private String mPopupTitle;

    private String mPopupSummary;

    private String mPopupPicUrl;

    private String mCancelText;

    private String mConfirmText;

    private int mCancelHidden;

    private int mConfirmHidden;

    private boolean isLocal;

    /**
     * Delegates Parcel reading to UIPushMessageCreator, which calls the Parcel constructor.
     */
    public static final Parcelable.Creator<UIPushMessage> CREATOR = new UIPushMessageCreator();

    public UIPushMessage() {
    }

    // 根据JSONObject创建UIPushMessage对象
    public UIPushMessage(JSONObject json) {
        // Uses the short-key scheme only and sets no popup, URL or action fields; optString yields
        // "" and optLong/optInt yield 0 for missing keys.
        mId = json.optString(ID);
        mTitle = json.optString(TITLE);
        mContent = json.optString(CONTENT);
        mTime = json.optLong(TIME);
        mFrom = json.optString(FROM);
        mImage = json.optString(IMAGE);
        mType = json.optInt(TYPE);
        mBonusCode = json.optString(BONUSCODE);
        mBonusType = json.optString(BONUSTYPE);
        mAid = json.optString(AID);
        mArticleId = json.optString(ARTICLE_ID);
        mTemplate = json.optString(TEMPLATE);
        mEntryId = json.optString(ENTRY_ID);
    }

    /**
     * 根据数据库中的信息生成对象
     * 
     * @param c
     */
    public UIPushMessage(Cursor c) {
        // mPushMsgId and mAction always come from their own columns, and read always comes from
        // the read column, whatever JSON path is taken below.
        String details = c.getString(COLUMN_DETAIL);// reserve
        JSONObject detailsJson = null;
        mPushMsgId = c.getString(COLUMN_PUSHID);
        mAction = c.getString(COLUMN_ACTION);
        // A non-empty reserve column wins and is parsed with the short keys that toJSONString
        // writes, including the popup and web-view fields.
        if (!TextUtils.isEmpty(details)) {
            try {
                detailsJson = new JSONObject(details);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mId = detailsJson.optString(ID);
            mTitle = detailsJson.optString(TITLE);
            mContent = detailsJson.optString(CONTENT);
            mTime = detailsJson.optLong(TIME);
            mFrom = detailsJson.optString(FROM);
            mImage = detailsJson.optString(IMAGE);
            mType = detailsJson.optInt(TYPE);
            mBonusCode = detailsJson.optString(BONUSCODE);
            mBonusType = detailsJson.optString(BONUSTYPE);
            mAid = detailsJson.optString(AID);
            mArticleId = detailsJson.optString(ARTICLE_ID);
            mTemplate = detailsJson.optString(TEMPLATE);
            mEntryId = detailsJson.optString(ENTRY_ID);
            mPopup = detailsJson.optInt(POPUP, 0);
            mPAction = detailsJson.optInt(PACTION, 0);
            mHidden = detailsJson.optInt(HIDDEN, 0);
            mPid = detailsJson.optString(PID);
            mUrl = detailsJson.optString(URL);
            mStyle = detailsJson.optString(STYLE);
            mMode = detailsJson.optInt(MODE, 0);
            mPopupTitle = detailsJson.optString(POPUP_TITLE);
            mPopupSummary = detailsJson.optString(POPUP_SUMMARY);
            mPopupPicUrl = detailsJson.optString(POPUP_PIC_URL);
            mCancelText =detailsJson.optString(CANCEL_TEXT);
            mConfirmText=detailsJson.optString(CONFIRM_TEXT);
            mCancelHidden = detailsJson.optInt(CANCEL_HIDDEN, 0);
            mConfirmHidden = detailsJson.optInt(CONFIRM_HIDDEN, 0);
            isLocal = detailsJson.optBoolean(IS_LOCAL);
        } else {     
            // Fallback when reserve is null or empty: the push column is read with server keys,
            // and only the basic and bonus fields are filled. If push is also null, only
            // mPushMsgId, mAction and read are set.
            String newMsg = c.getString(COLUMN_PUSH);
            if (newMsg != null) {
                try {
                    detailsJson = new JSONObject(newMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The time comes from the updated column, not from the JSON, on this path.
                mTime = c.getLong(COLUMN_UPDATED);
                mId = detailsJson.optString(PUSHID);
                mTitle = detailsJson.optString(PUSHTITLE);
                mContent = detailsJson.optString(MSG);
                // Literal lowercase keys here, not the short "bc"/"bt" keys used by the reserve
                // path.
                mBonusCode = detailsJson.optString("bonuscode");
                mBonusType = detailsJson.optString("bonustype");
                mAid = detailsJson.optString(AID);
                mArticleId = detailsJson.optString(ARTICLE_ID);
                mTemplate = detailsJson.optString(TEMPLATE);
                mEntryId = detailsJson.optString(ENTRY_ID);
                isLocal = detailsJson.optBoolean(IS_LOCAL);
            }
        }
        // Any non-zero value counts as read.
        read = c.getInt(COLUMN_READ) != 0;
    }

    public UIPushMessage(String jsonString) {
        // A null string leaves every field at its default.
        if (jsonString != null) {
            JSONObject json = null;
            try {
                json = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON returns right away, so the object keeps all defaults rather than
                // holding a partial fill.
                return;
            }
            // Each has() check picks the server-style key if present, else the short key; for
            // example {"pushTitle":"A","t":"B"} gives mTitle "A".
            if (json.has(PUSHID)) {
                mId = json.optString(PUSHID);
            } else {
                mId = json.optString(ID);
            }
            if (json.has(PUSHTITLE)) {
                mTitle = json.optString(PUSHTITLE);
            } else {
                mTitle = json.optString(TITLE);
            }
            if (json.has(MSG)) {
                mContent = json.optString(MSG);
            } else {
                mContent = json.optString(CONTENT);
            }
            if (json.has(UTIME)) {
                mTime = json.optLong(UTIME);
            } else {
                mTime = json.optLong(TIME);
            }
            mFrom = json.optString(FROM);
            mImage = json.optString(IMAGE);
            if (json.has(MSGTYPE)) {
                mType = json.optInt(MSGTYPE);
            } else {
                mType = json.optInt(TYPE);
            }
            mBonusCode = json.optString(BONUSCODE);
            mBonusType = json.optString(BONUSTYPE);
            mAid = json.optString(AID);
            mArticleId = json.optString(ARTICLE_ID);
            mTemplate = json.optString(TEMPLATE);
            mEntryId = json.optString(ENTRY_ID);
            mPopup = json.optInt(POPUP, 0);
            mPAction = json.optInt(PACTION, 0);
            mHidden = json.optInt(HIDDEN, 0);
            mPid = json.optString(PID);
            mUrl = json.optString(URL);
            mStyle = json.optString(STYLE);
            mMode = json.optInt(MODE, 0);
            mPopupTitle = json.optString(POPUP_TITLE);
            mPopupSummary = json.optString(POPUP_SUMMARY);
            mPopupPicUrl = json.optString(POPUP_PIC_URL);
            mCancelText =json.optString(CANCEL_TEXT);
            mConfirmText=json.optString(CONFIRM_TEXT);
            mCancelHidden = json.optInt(CANCEL_HIDDEN, 0);
            mConfirmHidden = json.optInt(CONFIRM_HIDDEN, 0);
            mAction = json.optString(ACTION);
            isLocal = json.optBoolean(IS_LOCAL);
        }
    }
    
    public UIPushMessage(String jsonString,long uTime) {
        if (jsonString != null) {
            JSONObject json = null;
            try {
                json = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            
            // Reads only server-style keys; the time comes from the uTime argument instead of the
            // JSON.
            mId = json.optString(PUSHID);
            mTitle = json.optString(PUSHTITLE);
            mContent = json.optString(MSG);
            mTime = uTime;
            mBonusCode = json.optString("bonuscode");
            mBonusType = json.optString("bonustype");
            mAid = json.optString(AID);
        }
    }

    public String getPush() {
        // Compact form with only the identity, text, time, image, type and local flag; the bonus,
        // popup and action fields are left out, unlike in toJSONString.
        JSONObject json = new JSONObject();
        try {
            json.put(ID, mId);
            json.put(TITLE, mTitle);
            json.put(CONTENT, mContent);
            json.put(TIME, mTime);
            json.put(FROM, mFrom);
            json.put(IMAGE, mImage);
            json.put(TYPE, mType);
            json.put(IS_LOCAL, isLocal);
        } catch (Exception e) {

        }
        return json.toString();
    }

    public UIPushMessage(MessageItem message) {
        // Only identity, title and time are copied; content, type and popup fields stay at their
        // defaults.
        mId = message.id;
        mPushMsgId = message.pushMsgId;
        mTitle = message.title;
        mTime = message.time;

        // 本地消息，跟进时间来标记
        notifyTime = message.cancel != 0 ? -1 : 0;
        
        // So a cancelled item (notifyTime -1) is marked local, and an uncancelled one (0) is not.
        if (notifyTime != 0) {
            isLocal = true;
        }
    }

    public UIPushMessage(XmlNode notification) {
        mId = notification.getString("id");
        mTitle = notification.getString("title");
        mContent = notification.getString("summary");
        String time = notification.getString("updated");
        if(!TextUtils.isEmpty(time)) {
            UpdatedElement updated = new UpdatedElement();
            updated.setText(time);
            // The timestamp string is converted to millis through UpdatedElement's parser. mTime stays
            // 0 when "updated" is absent.
            mTime = updated.getUpdatedMillis();
        }
        mFrom = notification.getString("from");
        mImage = notification.getString("thumb");
        mType = notification.getInt("msgtype", 0);
        mBonusCode = notification.getString("bonuscode");
        mBonusType = notification.getString("bonustype");
        mAid = notification.getString("aid");
        mArticleId = notification.getString("article_id");
        mTemplate = notification.getString("template");
        mEntryId = notification.getString("entryId");

        // A missing "start" gives 0, which leaves notifyTime 0 and isLocal false even when
        // "cancel" is set.
        long startTime = notification.getLong("start", 0L);

        // 取消消息，跟进时间来处理
        boolean hasCancel = notification.getInt("cancel", 0) != 0;
        if (hasCancel) {
            // The sign carries the cancel flag; for example start 5000 with cancel 1 gives
            // notifyTime -5000, and isLocal becomes true.
            startTime = -startTime;
        }
        notifyTime = startTime;
        if (notifyTime != 0) {
            isLocal = true;
        }

        mPopup = notification.getInt(POPUP, 0);
        mPAction = notification.getInt(PACTION, 0);
        mHidden = notification.getInt(HIDDEN, 0);
        mPid = notification.getString(PID);
        mUrl = notification.getString(URL);
        mStyle = notification.getString(STYLE);
        mMode = notification.getInt(MODE, 0);
        mPopupTitle = notification.getString(POPUP_TITLE);
        mPopupSummary = notification.getString(POPUP_SUMMARY);
        mPopupPicUrl = notification.getString(POPUP_PIC_URL);
        mCancelText =notification.getString(CANCEL_TEXT);
        mConfirmText=notification.getString(CONFIRM_TEXT);
        mCancelHidden = notification.getInt(CANCEL_HIDDEN, 0);
        mConfirmHidden = notification.getInt(CONFIRM_HIDDEN, 0);
        mAction = notification.getString(ACTION);
    }

    // 输出JsonString
    public String toJSONString() {
        // Writes every short-key field, in the same key scheme that the String constructor and the
        // Cursor reserve path parse; it does not write mAction, mPushMsgId, notifyTime or read.
        JSONObject json = new JSONObject();

        try {
            json.put(ID, mId);
            json.put(TITLE, mTitle);
            json.put(CONTENT, mContent);
            json.put(TIME, mTime);
            json.put(FROM, mFrom);
            json.put(IMAGE, mImage);
            json.put(TYPE, mType);
            json.put(BONUSCODE, mBonusCode);
            json.put(BONUSTYPE, mBonusType);
            json.put(AID, mAid);
            json.put(ARTICLE_ID, mArticleId);
            json.put(TEMPLATE, mTemplate);
            json.put(ENTRY_ID, mEntryId);
            json.put(POPUP, mPopup);
            json.put(PACTION, mPAction);
            json.put(HIDDEN, mHidden);
            json.put(PID, mPid);
            json.put(URL, mUrl);
            json.put(STYLE, mStyle);
            json.put(MODE, mMode);
            json.put(POPUP_TITLE, mPopupTitle);
            json.put(POPUP_SUMMARY, mPopupSummary);
            json.put(POPUP_PIC_URL, mPopupPicUrl);
            json.put(CANCEL_TEXT, mCancelText);
            json.put(CONFIRM_TEXT, mConfirmText);
            json.put(CANCEL_HIDDEN, mCancelHidden);
            json.put(CONFIRM_HIDDEN, mConfirmHidden);
            json.put(IS_LOCAL, isLocal);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getPushMsgId() {
        return mPushMsgId;
    }

    public void setPushMsgId(String mPushMsgId) {
        this.mPushMsgId = mPushMsgId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public long getTime() {
        return mTime;
    }

    public String getFrom() {
        return mFrom;
    }

    public String getImage() {
        return mImage;
    }

    public int getType() {
        return mType;
    }

    public String getBonusCode() {
        return mBonusCode;
    }

    public String getBonusType() {
        return mBonusType;
    }

    public String getAid() {
        return mAid;
    }

    public String getAction() {
        return mAction;
    }
    
    public long getNotifyTime() {
        return notifyTime;
    }

    public boolean isPopup() {
        // Only the value 1 counts; for example 2 gives false, while getPopup returns the raw
        // value.
        return mPopup == 1;
    }

    public int getPopup() {
        return mPopup;
    }

    public int getPopupAction() {
        return mPAction;
    }

    public boolean isHidden() {
        return mHidden == 1;
    }

    public int getHidden() {
        return mHidden;
    }

    /**
     * One-way: nothing here clears the flag back to 0.
     */
    public void setHidden() {
        mHidden = 1;
    }

    public String getPid() {
        return mPid;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getStyle() {
        return mStyle;
    }

    public int getMode() {
        return mMode;
    }

    public String getPopupTitle() {
        return mPopupTitle;
    }

    public String getPopupSummary() {
        return mPopupSummary;
    }

    public String getPopupPicUrl() {
        return mPopupPicUrl;
    }

    public String getPopupCancelText() {
        return mCancelText;
    }

    public String getPopupConfirmText() {
        return mConfirmText;
    }
    
    public boolean isLocal() {
        return isLocal;
    }

    public boolean isBook() {
        return mType == TYPE_BOOK;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor field for field.
        // notifyTime, mAction and mPushMsgId are not written, so a copy rebuilt from the parcel
        // has them at their defaults.
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeString(mContent);
        dest.writeLong(mTime);
        dest.writeString(mFrom);
        dest.writeString(mImage);
        dest.writeInt(mType);
        dest.writeInt((read ? 1 : 0));
        dest.writeString(mBonusCode);
        dest.writeString(mBonusType);
        dest.writeString(mAid);
        dest.writeString(mArticleId);
        dest.writeString(mTemplate);
        dest.writeString(mEntryId);
        dest.writeInt(isLocal ? 1 : 0);
        dest.writeInt(mPopup);
        dest.writeInt(mPAction);
        dest.writeInt(mHidden);
        dest.writeString(mPid);
        dest.writeString(mUrl);
        dest.writeString(mStyle);
        dest.writeInt(mMode);
        dest.writeString(mPopupTitle);
        dest.writeString(mPopupSummary);
        dest.writeString(mPopupPicUrl);
        dest.writeString(mCancelText);
        dest.writeString(mConfirmText);
        dest.writeInt(mCancelHidden);
        dest.writeInt(mConfirmHidden);
    }

    public UIPushMessage(Parcel source) {
        // Reads in exactly the order writeToParcel writes; read is restored as ==1 and isLocal as
        // !=0.
        mId = source.readString();
        mTitle = source.readString();
        mContent = source.readString();
        mTime = source.readLong();
        mFrom = source.readString();
        mImage = source.readString();
        mType = source.readInt();
        read = source.readInt() == 1;
        mBonusCode = source.readString();
        mBonusType = source.readString();
        mAid = source.readString();
        mArticleId = source.readString();
        mTemplate = source.readString();
        mEntryId = source.readString();
        isLocal = source.readInt() != 0;
        mPopup = source.readInt();
        mPAction = source.readInt();
        mHidden = source.readInt();
        mPid = source.readString();
        mUrl = source.readString();
        mStyle = source.readString();
        mMode = source.readInt();
        mPopupTitle = source.readString();
        mPopupSummary = source.readString();
        mPopupPicUrl = source.readString();
        mCancelText = source.readString();
        mConfirmText = source.readString();
        mCancelHidden = source.readInt();
        mConfirmHidden = source.readInt();
    }

    public boolean isRead() {
        return read;
    }

    public String getEntryId() {
        return mEntryId;
    }

    public boolean isPopupCancelHidden() {
        // The button counts as hidden either by flag or when it has no text; for example flag 0
        // with text "" returns true.
        return (mCancelHidden == 1) || TextUtils.isEmpty(mCancelText);
    }

    public boolean isPopupConfirmHidden() {
        return (mConfirmHidden == 1) || TextUtils.isEmpty(mConfirmText);
    }

    public Article getArticle() {
        Article result = null;
        // Returns null unless the type is article and both the article id and the template are
        // non-empty.
        if (getType() == TYPE_ARTICLE && !TextUtils.isEmpty(mArticleId) && !TextUtils.isEmpty(mTemplate)) {
            result = new Article(mArticleId);
            result.setTitle(mTitle);
            // The article id is URL-encoded into the query string before it becomes the alternate
            // link.
            String temp = "/article/inf.atom?id=" + UrlEncoder.encode(mArticleId);
            result.setLink_Alernate(temp);
            result.setTemplate(mTemplate);
        }
        return result;
    }

    public Subscribe getSubscribe() {
        Subscribe result = null;
        // Returns null when mEntryId is empty or the type is neither book nor subscription.
        if (!TextUtils.isEmpty(mEntryId)) {
            if (getType() == TYPE_BOOK) {
                result = new Subscribe(mEntryId, mTitle, 8);
            } else if (getType() == TYPE_SUBS) {
                result = new Subscribe(mEntryId, mTitle);
            }
        }
        return result;
    }

    public SubCenterCategory getSubCenterCategory() {

        // The defaults are mUrl and mId; the branches below replace one of them according to
        // mPAction.
        String newUrl = mUrl;
        String id = mId;
        // 200: 订阅, 202: 文章, 201: url拼接p_id, 199: 使用p_id
        if (mPAction == 200) {
            id = mEntryId;
        } else if (mPAction == 202) {
            id = mArticleId;
        }else if(mPAction == 201){
            newUrl = newUrl + mPid;
        }else if(mPAction == 199){
            id = mPid;
        }

        // mPid is passed through unchanged whichever branch ran, along with the popup title as the
        // category name.
        SubCenterCategory result = new SubCenterCategory(mPopupTitle,newUrl,mPAction,mPid,"");
        result.setBasicInfo(id, mTitle, mPopupTitle, mStyle, mMode);
        result.setTemplate(mTemplate);

        // For an article action, the entry id is kept as a special entry next to the article id
        // chosen above.
        if (mPAction == 202) {
            result.setSpecialEntry(mEntryId, true);
        }
        return result;
    }
}
