/*
 * Holds one feed article and converts it between the forms the app uses: database cursor rows (a
 * short headline column layout or a full layout), Parcels, ad items, parsed Atom entries and
 * server JSON, and back again to an Atom entry. Most yes/no state is kept as bits in mType, set by
 * the constructors and setters and read by the is... methods. Several string fields are reused by
 * article kind: the mblog fields carry special-topic title and content, or a second ad image.
 * Image lists are stored as JSON array text and decoded lazily into a cached array. The
 * entry-style string is parsed on demand into an entry type and a UI format value that drive the
 * album, video and mblog checks.
 */
package com.netease.pris.atom.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.ad.document.AdItem;
import com.netease.ad.util.AdUtil;
import com.netease.xml.AtomElement;
import com.netease.pris.a.AdProvider;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.EntryStatusElement;
import com.netease.pris.atom.EntryType;
import com.netease.pris.atom.ImageThumbnailNode;
import com.netease.pris.atom.Link;
import com.netease.pris.atom.LinkType;
import com.netease.pris.atom.UpdatedElement;
import com.netease.pris.template.ArticleTemplate;
import com.netease.pris.template.ImageUrls;
import com.netease.util.Iso8601DateFormat;
import com.netease.util.UrlEncoder;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Article implements Parcelable {

    /**
     * Parse modes for Article(AtomEntry, int); they decide where title, content and link come from
     * and whether time and read state are copied.
     */
    public static final int PARSE_TYPE_DEFAULT = 0;

    public static final int PARSE_TYPE_FAVORITE = 1;

    public static final int PARSE_TYPE_UPLOAD = 2;

    public static final int PARSE_TYPE_OFFLINE = 3;

    public static final boolean NEW_ARTICLE_COUNT = true;

    /**
     * Bit in mLocalType. It is carried through Parcels but never stored in a cursor row.
     */
    private static final int LOCAL_TYPE_HEADLINE = 0x01;

    /**
     * Database row id from the "_id" column, separate from the string id mId.
     */
    private int ID;

    /**
     * Raw status-type code as given to setArticleType; it is kept even when the code maps to
     * ArticleType.DEFAULT, so a Parcel round trip keeps the exact code.
     */
    private int mArticleTypeValue;

    private String mId;

    private String mTitle;

    private String mAuthorName;

    private String mContent;

    private int mVideoDuration;

    private String mEntryStyle;

    /**
     * JSON array text of image URLs, for example ["a","b"]; getImageHrefs and generateATOMEntry
     * parse it back.
     */
    private String mConverThumbnailHref;

    private String mImageThumbnailHref;

    // width in the high 16 bits, height in the low 16 bits
    private int mImageSize;

    private long mUpdateTime;

    private String mAlernateHref;

    private String mPackage;

    private boolean mIsRead;

    private String mTemplate;

    private String mSubTitle;

    private String mSubId;

    private ArticleType mArticleType = ArticleType.DEFAULT;

    /**
     * Reused by kind: for special topics it holds the inner article's title (see
     * getSpecialTopicArticleTitle).
     */
    private String mMBlogUserName;

    /**
     * For ads this holds the second ad image, which the album path of getImageHrefs and
     * getAlbumFormatCoverImage read.
     */
    private String mMBlogUserProfileUrl;

    /**
     * For special topics it holds the inner article's content. In the Atom path a non-empty value
     * also sets the retweeted bit.
     */
    private String mMBlogRetweetName;

    private String mMBlogRetweetProfileUrl;

    private String mDetailString;

    private String mReason;

    /**
     * Bit set: 0x01 retweeted, 0x02 customization, 0x04 PK topic, 0x10/0x20/0x40 customization
     * subtype, 0x100 offline, 0x1000 special topic, 0x2000 ad. The setters OR or clear single
     * bits, so the other flags are kept.
     */
    private int mType;

    private String mDiscoverSpLink;

    private int mDiscoverType;

    private int mDiscoverHead;
    
    private int mArticleFlag;

    private int mAccessCount;

    private int mImageCount;

    /**
     * JSON text of the slogan ImageInfo; getSloganImageInfo parses it lazily into
     * mSloganImageInfo.
     */
    private String mSlogan;
    
    private ImageInfo mSloganImageInfo;

    private int mBumpCount;

    private String mSpecialImg;

    /**
     * JSON object text shared by several uses: ad item data, the "ad" parameter and the "reason"
     * key.
     */
    private String mOther;

    private int mSubStyle;

    private Subscribe mSubscribe;
    
    /**
     * Cache filled by the first getImageHrefs call and never cleared in this class.
     */
    private String[] mImages;

    private int mLocalType;

    /**
     * Picks the column layout by count. A cursor with exactly HeadlineProjection's 18 columns uses
     * the HEADLINE_ indices; any other count is read with the Projection indices (28 columns), so
     * a cursor with a different column set would read the wrong columns.
     */
    public Article(Cursor cursor) {
        if (cursor.getColumnCount() == HeadlineProjection.length) {
            ID = cursor.getInt(_ID);
            mId = cursor.getString(HEADLINE_UID);
            mTitle = cursor.getString(HEADLINE_TITLE);
            mConverThumbnailHref = cursor.getString(HEADLINE_IMAGE_THUMB);
            mUpdateTime = cursor.getLong(HEADLINE_TIME);
            mIsRead = (cursor.getInt(HEADLINE_READ) != 0);
            mTemplate = cursor.getString(HEADLINE_TEMPLETE);
            mType = cursor.getInt(HEADLINE_TYPE);
            mAccessCount = cursor.getInt(HEADLINE_ACCESS_COUNT);
            mSubId = cursor.getString(HEADLINE_SUB_ID);
            mSubTitle = cursor.getString(HEADLINE_SUB_TITLE);
            mEntryStyle = cursor.getString(HEADLINE_ENTRY_STATUS);
            // Passes through setArticleType so that both the enum and the raw code are filled.
            setArticleType(cursor.getInt(HEADLINE_ARTICLE_TYPE));
            mBumpCount = cursor.getInt(HEADLINE_BUMP_COUNT);
            mOther = cursor.getString(HEADLINE_OTHER);
            mAlernateHref = cursor.getString(HEADLINE_ALERNATE);
            mContent = cursor.getString(HEADLINE_CONTENT);
            mArticleFlag = cursor.getInt(HEADLINE_FLAG);
            // Headline rows have no author column, so the source title stands in for the author
            // name.
            mAuthorName = mSubTitle;
        } else {
            ID = cursor.getInt(_ID);
            mId = cursor.getString(UID);
            mTitle = cursor.getString(TITLE);
            mAuthorName = cursor.getString(AUTHOR);
            mContent = cursor.getString(CONTENT);
            mVideoDuration = cursor.getInt(VIDEO_DURATION);
            mEntryStyle = cursor.getString(ENTRY_STYLE);
            mConverThumbnailHref = cursor.getString(IMAGE_THUMB);
            mImageThumbnailHref = cursor.getString(IMAGE);
            mImageSize = cursor.getInt(IMAGE_SIZE);
            mUpdateTime = cursor.getLong(TIME);
            mAlernateHref = cursor.getString(ALERNATE);
            mIsRead = (cursor.getInt(READ) != 0);
            mTemplate = cursor.getString(TEMPLETE);
            mMBlogUserName = cursor.getString(MBLOG_USER_NAME);
            mMBlogUserProfileUrl = cursor.getString(MBLOG_USER_IMAGE);
            mMBlogRetweetName = cursor.getString(MBLOG_RETWEET_NAME);
            mMBlogRetweetProfileUrl = cursor.getString(MBLOG_RETWEET_IMAGE);
            mType = cursor.getInt(TYPE);
            setArticleType(cursor.getInt(ARTICLE_TYPE));
            mAccessCount = cursor.getInt(ACCESS_COUNT);
            mImageCount = cursor.getInt(IMG_COUNT);
            mSlogan = cursor.getString(SLOGAN);
            mBumpCount = cursor.getInt(BUMP_COUNT);
            mSpecialImg = cursor.getString(SPECIALIMG);
            mOther = cursor.getString(OTHER);
            mSubId = cursor.getString(SUB_ID);
            mSubTitle = cursor.getString(SUB_TITLE);
        }
    }

    public Article(Parcel p) {
        ID = p.readInt();
        mId = p.readString();
        mTitle = p.readString();

        mAuthorName = p.readString();
        mContent = p.readString();
        mVideoDuration = p.readInt();

        mEntryStyle = p.readString();
        mConverThumbnailHref = p.readString();
        mImageThumbnailHref = p.readString();
        mImageSize = p.readInt();
        mUpdateTime = p.readLong();
        mAlernateHref = p.readString();

        mIsRead = p.readInt() != 0;
        setArticleType(p.readInt());
        mArticleFlag = p.readInt();
        mTemplate = p.readString();

        mMBlogUserName = p.readString();
        mMBlogUserProfileUrl = p.readString();
        mMBlogRetweetName = p.readString();
        mMBlogRetweetProfileUrl = p.readString();

        mType = p.readInt();
        mLocalType = p.readInt();
        mAccessCount = p.readInt();
        mImageCount = p.readInt();
        mSlogan = p.readString();
        mBumpCount = p.readInt();
        mSpecialImg = p.readString();
        mOther = p.readString();
        mDiscoverType = p.readInt();
        mDiscoverHead = p.readInt();
    }

    public Article(AdItem ad) {

        // The current millisecond time is appended to the flight id, or used alone when there is
        // none, so articles made from the same ad at different times get different ids.
        mId = ad.getFlightId() != null ? ad.getFlightId()
                + String.valueOf(System.currentTimeMillis()) : String
                .valueOf(System.currentTimeMillis());
        mTitle = ad.getMainTitle();
        String[] images = ad.getAllImageUrl();
        if (images != null && images.length > 0) {
            // The first ad image serves both as the thumbnail and as a one-element JSON list, so
            // getImageHrefs finds it on the non-album path.
            mImageThumbnailHref = images[0];
            JSONArray array = new JSONArray();
            array.put(mImageThumbnailHref);
            mConverThumbnailHref = array.toString();
            if (images.length > 1) {
                // A second image, if present, is stored in the mblog profile field, where the
                // album path of getImageHrefs looks for ad images.
                mMBlogUserProfileUrl = images[1];
            }
        }
        // Marks the article as an ad; isAD, the image URL choice and onShow all depend on this
        // bit.
        mType |= 0x2000;
        mTemplate = ad.getId();
        mContent = ad.getFlightId();
        // Stores the whole ad as JSON so that getAdItem can rebuild it later from mOther.
        mOther = AdUtil.toJson(ad);
    }

    public Article(AtomEntry entry) {
        this(entry, PARSE_TYPE_DEFAULT);
    }

    public Article(AtomEntry entry, int parseType) {
        mId = entry.getEntryId();
        mEntryStyle = entry.getEntryStatusText();
        parseMultiImages(entry);

        ImageThumbnailNode imgNode = entry.getImageThumbnail();
        if (imgNode != null) {
            mImageThumbnailHref = imgNode.getHref();
            // Packs the size into one int, e.g. width 640 and height 480 gives (640 << 16) | 480 =
            // 41943520; getImageWidth and getImageHeight undo this. Each side must fit in 16 bits,
            // or the height spills into the width.
            mImageSize = (imgNode.getWidth() << 16) | imgNode.getHeight();
        }

        mTemplate = entry.getTemplate();
        mSubTitle = entry.getSourceTitle();

        setPKTopic(entry.isArticleTypeOne());
        
        mMBlogUserName = entry.getMblogBody();
        mMBlogUserProfileUrl = entry.getMblogCreated();

        mMBlogRetweetName = entry.getMblogSource();
        mMBlogRetweetProfileUrl = entry.getMblogImage();

        mPackage = entry.getLinkHref(LinkType.EPackage);
        setCustomization(entry.hasCustomization());

        // Any non-empty retweet source sets bit 0x01, which later controls the retweeted element
        // in generateATOMEntry.
        setRetweeted(!TextUtils.isEmpty(mMBlogRetweetName));

        mAccessCount = entry.getAssessCount();

        mBumpCount = entry.getBumpTimes();

        mImageCount = entry.getImgCount();

        setArticleType(entry.getEntryType());

        mSloganImageInfo = entry.getImageInfo();
        if (mSloganImageInfo != null) {
            // Keeps the slogan as JSON text as well, because only the string is written to Parcels
            // and cursor rows.
            mSlogan = mSloganImageInfo.getJSONObject().toString();
        } else {
            mSlogan = null;
        }
        mSpecialImg = entry.getSpecialImage();

        // Adds a subtype bit on top of the customization bit set above; generateATOMEntry checks
        // 0x10, then 0x20, then 0x40 to choose the type name.
        switch (entry.getCustomizationType()) {
            case SinaMblog:
                mType |= 0x10;
                break;
            case NetEaseMblog:
                mType |= 0x20;
                break;
            case YoudaoNote:
                mType |= 0x40;
                break;
        }

        mAuthorName = entry.getAuthorName();
        // The offline path copies no video length, update time or read state; those fields stay at
        // their defaults.
        if (parseType == PARSE_TYPE_OFFLINE) {
            Link spLink = entry.getLinkByType(LinkType.ESpecialTopic);
            if (spLink != null) {
                // Special-topic items get the "_sp" prefix so their ids stay apart from a normal
                // article with the same entry id.
                mId = "_sp" + entry.getEntryId();
                parseSpecialTopicInfo(entry, spLink);
            } else {
                parseArticleInfo(entry);
            }
        } else {
            mVideoDuration = entry.getVideoValue();
            if (entry.getUpdated() != null) {
                UpdatedElement updated = entry.getUpdated();
                mUpdateTime = updated.getUpdatedMillis();
                // Called only after the millis have been copied, so the value is read before the
                // entry's updated element is cleared.
                updated.clearUpdated();
            }
            mIsRead = entry.isRead();
            // A parse type other than the four constants reaches no case here, so title, content
            // and link stay null.
            switch (parseType) {
                case PARSE_TYPE_DEFAULT: {
                    Link spLink = entry.getLinkByType(LinkType.ESpecialTopic);
                    if (spLink != null) {
                        parseSpecialTopicInfo(entry, spLink);
                    } else {
                        parseArticleInfo(entry);
                    }
                    break;
                }
                // Favorite and upload modes always read the entry's own title and content, even
                // when it has a special-topic link.
                case PARSE_TYPE_FAVORITE:
                    parseArticleInfo(entry);
                    break;
                case PARSE_TYPE_UPLOAD:
                    parseArticleInfo(entry);
                    break;
            }
        }
    }

    public Article(String articleId) {
        this.mId = articleId;
    }

    public Article(JSONObject jsonObject) {
        // optLong gives 0 for a missing "time", which later counts as "no update time" in
        // generateATOMEntry.
        mUpdateTime = jsonObject.optLong("time");

        JSONObject sp = jsonObject.optJSONObject("sp");
        // A JSON item with an "sp" object becomes a special topic: the prefixed id, the topic bit,
        // and the topic's title, guide and link; none of the other fields are read.
        if (sp != null) {
            mId = "_sp" + jsonObject.optString("itemID");
            setSpecialTopic(true);
            mTitle = sp.optString("title");
            mContent = sp.optString("guide");
            mAlernateHref = sp.optString("link");
        } else {
            // optString returns an empty string rather than null for missing keys, so these fields
            // are "" and not null when absent.
            mId = jsonObject.optString("itemID");
            mTitle = jsonObject.optString("title");
            mSubTitle = jsonObject.optString("source");
            mSubId = jsonObject.optString("sourceID");
            mAccessCount = jsonObject.optInt("commentCount");
            mBumpCount = jsonObject.optInt("praiseCount");
            mTemplate = jsonObject.optString("template");
            mEntryStyle = jsonObject.optString("style");
            setArticleType(jsonObject.optInt("statusType"));
            mContent = jsonObject.optString("summary");
            mReason = jsonObject.optString("reason");

            JSONArray images = jsonObject.optJSONArray("imagesArray");
            if (images != null && images.length() > 0) {
                mConverThumbnailHref = images.toString();
            }
            mAlernateHref = jsonObject.optString("url");
            // Falls back to an id-based link, e.g. itemID "abc" gives "/article/inf.atom?id=abc"
            // with the id URL-encoded.
            if (TextUtils.isEmpty(mAlernateHref) && mId != null) {
                mAlernateHref = "/article/inf.atom?id="
                        + UrlEncoder.encode(mId);
            }

            // Keeps the reason inside mOther so that it outlives storage; getReason reads it back
            // from there when mReason is null.
            JSONObject other = new JSONObject();
            try {
                other.put("reason", mReason);
            } catch (JSONException e) {
            }

            mOther = other.toString();
        }
    }

    /**
     * Records an ad impression only for articles with the ad bit; for ads, getAdItem rebuilds the
     * item from mOther.
     */
    public void onShow() {
        if (isAD()) {
            AdProvider.recordShow(this.getAdItem(), 1);
        }
    }

    /**
     * For special topics the topic's own title, guide and link become the article's, and the
     * entry's own title and content are kept in the two mblog name fields.
     */
    private void parseSpecialTopicInfo(AtomEntry entry, Link spLink) {
        setSpecialTopic(true);
        mTitle = spLink.getTitle();
        mContent = spLink.getGuide();
        mMBlogUserName = entry.getTitleText();
        mMBlogRetweetName = entry.getContentText();
        mAlernateHref = spLink.getHref();
    }

    public void setAccessCount(int count) {
        mAccessCount = count;
    }

    public void setBumpCount(int count) {
        mBumpCount = count;
    }

    private void parseArticleInfo(AtomEntry entry) {
        mTitle = entry.getTitleText();
        mContent = entry.getContentText();
        mAlernateHref = entry.getLinkHref(LinkType.EAlernate);
    }

    /**
     * Writes every entry image into one JSON array string. An empty image array gives "[]", which
     * later decodes to an empty, non-null list.
     */
    private void parseMultiImages(AtomEntry entry) {
        String[] images = entry.getImages();
        if (images != null) {
            final int count = images.length;
            JSONArray array = new JSONArray();
            for (int i = 0; i < count; i++) {
                array.put(images[i]);
            }
            mConverThumbnailHref = array.toString();
        }
    }
    
    /**
     * Maps server codes 1-3 and 10-13, 16-18 to enum values; any other code, e.g. 5, gives DEFAULT
     * while the raw 5 is still kept in mArticleTypeValue.
     */
    private void setArticleType(int type) {
        switch (type) {
            case 1:
                mArticleType = ArticleType.HOT;
                break;
            case 2:
                mArticleType = ArticleType.Recommend;
                break;
            case 3:
                mArticleType = ArticleType.LOCAL;
                break;

            case 10:
                mArticleType = ArticleType.NEWS_HOT;
                break;
            case 11:
                mArticleType = ArticleType.NEWS_RECOMMEND;
                break;
            case 12:
                mArticleType = ArticleType.NEWS_LOCAL;
                break;
            case 13:
                mArticleType = ArticleType.NEWS_RANDOM;
                break;
            case 16:
                mArticleType = ArticleType.NEWS_POPULARIZE;
                break;
            case 17:
                mArticleType = ArticleType.NEWS_SUBSCRIBE;
                break;
            case 18:
                mArticleType = ArticleType.NEWS_NEWEST;
                break;
            default:
                mArticleType = ArticleType.DEFAULT;
                break;
        }
        mArticleTypeValue = type;
    }

    public void setSubscribe(Subscribe subscribe) {
        mSubscribe = subscribe;
    }

    public void setOffline() {
        mType |= 0x100;
    }

    public void setFromHeadline() {
        mLocalType |= LOCAL_TYPE_HEADLINE;
    }

    public boolean isFromHeadline() {
        return (mLocalType & LOCAL_TYPE_HEADLINE) != 0;
    }

    public boolean isOffline() {
        return (mType & 0x0100) != 0;
    }

    /**
     * Builds the source subscription lazily from mSubId and caches it. It returns null when there
     * is neither a set subscription nor a source id. Video sources get the video index link; every
     * other type gets the news index link.
     */
    public Subscribe getSubscribe() {
        if (mSubscribe == null && mSubId != null) {
            mSubscribe = new Subscribe(mSubId, mSubTitle,
                    getEntryStatus_Type(), getEntryStatus_Style());
            if (getEntryStatus_Type() == EntryType.EVideo) {
                mSubscribe.setLink_Alernate("/video/source/index.atom?id="
                        + UrlEncoder.encode(mSubId));
            } else {
                mSubscribe.setLink_Alernate("/news/source/index2.atom?id="
                        + UrlEncoder.encode(mSubId));
            }
        }
        return mSubscribe;
    }

    public int get_ID() {
        return ID;
    }

    public void set_ID(int id) {
        this.ID = id;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getAuthorName() {
        return mAuthorName;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String c) {
        this.mContent = c;
    }

    public int getVideoDuration() {
        return mVideoDuration;
    }

    public String getEntryStatus_Style() {
        return mEntryStyle;
    }

    public void setEntryStatus_Style(String style) {
        this.mEntryStyle = style;
    }

    /**
     * Chooses the URL transform: album ads use encryptRsa and other albums decryptHex; non-album
     * ads and special topics are cut to the screen width with cutText; everything else uses
     * decodeUrlSafe.
     */
    private String getMultiImageHref(String href, boolean isAlbum) {
        if (isAlbum) {
            if (isAD()) {
                return ImageUrls.encryptRsa(href);
            } else {
                return ImageUrls.decryptHex(href);
            }
        } else {
            if (isAD() || isSpecialTopic()) {
                return ImageUrls.cutText(href, ArticleTemplate.getScreenWidth(), -1);
            } else {
                return ImageUrls.decodeUrlSafe(href);
            }
        }
    }

    /**
     * Prefers the raw thumbnail href as it is stored; only without it does this fall back to the
     * first decoded entry of getImageHrefs.
     */
    public String getFirstImageHref() {
        String head = null;
        if (!TextUtils.isEmpty(mImageThumbnailHref)) {
            head = mImageThumbnailHref;
        } else {
            String[] imageHrefs = getImageHrefs();
            if (imageHrefs != null && imageHrefs.length > 0) {
                head = imageHrefs[0];
            }
        }
        return head;
    }
    
    public String[] getImageHrefs() {
        return getImageHrefs(isAlbumStatus());
    }
    
    /**
     * Results are cached in mImages by the first call, so a later call with the other isAlbum
     * value returns the same array. Album ads use only the second ad image; every other case
     * decodes each entry of the JSON list.
     */
    public String[] getImageHrefs(boolean isAlbum) {
        if (mImages == null) {
            if (isAD() && isAlbum) {
                if (!TextUtils.isEmpty(mMBlogUserProfileUrl)) {
                    mImages = new String[1];
                    mImages[0] = getMultiImageHref(mMBlogUserProfileUrl, isAlbum);
                }
            } else {
                if (!TextUtils.isEmpty(mConverThumbnailHref)) {
                    try {
                        // If the text is not valid JSON the constructor throws before mImages is
                        // set, so the catalog-image fallback below still runs.
                        JSONArray array = new JSONArray(mConverThumbnailHref);
                        final int length = array.length();
                        mImages = new String[length];
                        for (int i = 0; i < length; i ++) {
                            mImages[i] = getMultiImageHref(array.optString(i), isAlbum);
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        }
        // Runs only when nothing was decoded. An empty list such as "[]" yields a non-null empty
        // array and skips this fallback.
        if (mImages == null) {
            String imageHref = null;
            if (isAlbum) {
                imageHref = getAlbumFormatCatalogImage();
            } else {
                imageHref = getNormalFormatCatalogImage();
            }
            if (imageHref != null) {
                mImages = new String[1];
                mImages[0] = imageHref;
            }
       }
        return mImages;
    }

    public String getLink_ConverThumbnail() {
        return mConverThumbnailHref;
    }

    public String getImageThumbnailHref() {
        return mImageThumbnailHref;
    }

    public void setImageThumbnailHref(String imageThumbnailHref) {
        this.mImageThumbnailHref = imageThumbnailHref;
    }

    public int getImageSize() {
        return mImageSize;
    }

    public int getImageHeight() {
        // Low 16 bits of the packed size; see the packing in the Atom constructor.
        return mImageSize & 0xffff;

    }

    public int getImageWidth() {
        return (mImageSize >> 16) & 0xffff;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(long t) {
        this.mUpdateTime = t;
    }

    public String getLink_Alernate() {
        return mAlernateHref;
    }

    public String getLink_Package() {
        return mPackage;
    }

    public void setLink_Alernate(String url) {
        this.mAlernateHref = url;
    }

    public boolean isRead() {
        return mIsRead;
    }

    public void setRead(boolean isRead) {
        this.mIsRead = isRead;
    }

    public String getTemplate() {
        return mTemplate;
    }

    public void setTemplate(String templetLink) {
        this.mTemplate = templetLink;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public void setSubTitle(String title) {
        mSubTitle = title;
    }

    public String getSourceName() {
        return mAuthorName;
    }

    public String getSubId() {
        return mSubId;
    }

    public void setSubId(String subId) {
        mSubId = subId;
    }

    public String getMBlogUserName() {
        return mMBlogUserName;
    }

    public String getMBlogUserProfileUrl() {
        return mMBlogUserProfileUrl;
    }

    public String getMBlogRetweetName() {
        return mMBlogRetweetName;
    }

    public String getMBlogRetweetProfileUrl() {
        return mMBlogRetweetProfileUrl;
    }

    /**
     * Clears or sets only bit 0x02; the subtype bits 0x10/0x20/0x40 are left as they are.
     */
    public void setCustomization(boolean custom) {
        if (custom) {
            mType |= 0x02;
        } else {
            mType &= ~0x02;
        }
    }

    private void setRetweeted(boolean retweeted) {
        if (retweeted) {
            mType |= 0x01;
        } else {
            mType &= ~0x01;
        }
    }

    public boolean isPKTopic() {
        return (mType & 0x04) != 0;
    }
    
    public void setPKTopic(boolean isPK) {
        if (isPK) {
            mType |= 0x04;
        } else {
            mType &= ~0x04;
        }
    }
    
    private void setSpecialTopic(boolean isSpecialTopic) {
        if (isSpecialTopic) {
            mType |= 0x1000;
        } else {
            mType &= ~0x1000;
        }
    }

    /**
     * Wraps a special-topic article as a Subscribe that uses the article's own id, title, guide
     * and link; for other articles it returns null.
     */
    public Subscribe getSpecialTopic() {
        Subscribe sub = null;
        if (isSpecialTopic()) {
            sub = new Subscribe(mId, mTitle, getEntryStatus_Format());
            sub.setContent(mContent);
            sub.setSpeicalTopic(true);
            sub.setLink_Alernate(mAlernateHref);
        }
        return sub;
    }

    public ArticleType getArticleType() {
        return mArticleType;
    }
    
    public int getArticleTypeValue() {
        return mArticleTypeValue;
    }
    
    public void setArticleFlag(int articleFlag) {
        mArticleFlag = articleFlag;
    }
    
    public int getArticleFlag() {
        return mArticleFlag;
    }

    public int getType() {
        return mType;
    }

    /**
     * Parses mSlogan once and caches the result. Returns null when the info is missing, has no
     * URL, or has a width or height of 0 or less, so callers only get images with a usable size.
     */
    public ImageInfo getSloganImageInfo() {
        if (!TextUtils.isEmpty(mSlogan)) {
            if (mSloganImageInfo == null) {
                try {
                    JSONObject object = new JSONObject(mSlogan);
                    mSloganImageInfo = new ImageInfo(object);
                } catch (JSONException e) {
                }
            }
        }
        return mSloganImageInfo != null 
                && (mSloganImageInfo.getUrl() == null 
                || mSloganImageInfo.getWidth() <= 0
                || mSloganImageInfo.getHeight() <= 0) 
                ? null : mSloganImageInfo;
    }

    public String getSlogan() {
        return mSlogan;
    }

    public String getSpecialImg() {
        return mSpecialImg;
    }

    public int getAccessCount() {
        return mAccessCount;
    }

    public int getBumpCount() {
        return mBumpCount;
    }

    public int getImageCount() {
        return mImageCount;
    }

    public boolean isCustomization() {
        return (mType & 0x02) != 0;
    }
    
    public boolean isRetweeted() {
        return (mType & 0x01) != 0;
    }
    
    public boolean isSpecialTopic() {
        return (mType & 0x1000) != 0;
    }
    
    public void setSpecialTopic() {
        mType |= 0x1000;
    }

    public boolean isAD() {
        return (mType & 0x2000) != 0;
    }
    
    public void setAD() {
        mType |= 0x2000;
    }
    
    private static String OTHER_KEY_AD = "ad";
    /**
     * Merges the parameter under the "ad" key into the existing mOther JSON and keeps the other
     * keys. If mOther is not valid JSON the exception is swallowed and mOther is left unchanged.
     */
    public void setADParam(JSONObject adParam) {
        try{
            JSONObject other = !TextUtils.isEmpty(this.mOther) ? new JSONObject(this.mOther) : new JSONObject();
            other.put(OTHER_KEY_AD, adParam);
            this.mOther = other.toString();
        } catch (JSONException e) {
        } 
    }
    
    /**
     * Returns null when mOther is empty, is not valid JSON or has no "ad" object.
     */
    public JSONObject getADParam() {
        JSONObject adParam = null;
        if (!TextUtils.isEmpty(this.mOther)) {
            try {
                adParam = new JSONObject(this.mOther).optJSONObject(OTHER_KEY_AD);
            } catch (JSONException e) {
            }
        }
        return adParam;
    }

    public String getOther() {
        return mOther;
    }

    /**
     * Reads the reason from mOther only while mReason is still null; after one successful read the
     * value is cached, and "" for a missing key.
     */
    public String getReason() {
        if (mReason == null) {
            if (mOther != null) {
                try {
                    JSONObject json = new JSONObject(mOther);
                    mReason = json.optString("reason");
                } catch (JSONException e) {
                }
            }
        }
        return mReason;
    }

    /**
     * Parses mOther on every call instead of caching, so the ad data stored by the AdItem
     * constructor is what comes back.
     */
    public AdItem getAdItem() {
        return !TextUtils.isEmpty(mOther) ? AdUtil.fromJSON(mOther) : null;
    }

    public String getSpecialTopicArticleTitle() {
        return mMBlogUserName;
    }

    public String getSpecialTopicArticleContent() {
        return mMBlogRetweetName;
    }

    public String getDetailString() {
        return mDetailString;
    }

    /**
     * True only when the customization bit 0x02 and the subtype bit 0x40 are both set.
     */
    public boolean isYoudaoNote() {
        return isCustomization() && (mType & 0x40) != 0;
    
    }
    /**
     * Column order for headline queries; the HEADLINE_ index constants below must match these
     * positions, and its length is what the cursor constructor uses to tell the layouts apart.
     */
    public static String[] HeadlineProjection = new String[] {
        "_id",         // 0
        "uid",         // 1
        "title",        // 2
        "img_thumb",      // 3
        "time",         // 4
        "read",         // 5 
        "templete",        // 6
        "type",            // 7
        "access_c",     // 8
        "sub_id",       // 9
        "sub_title", // 10
        "e_style", // 11
        "a_type", // 12
        "bump_c",
        "other",
        "link",
        "content",
        "c_flag",
    };

    /**
     * Index 0 is "_id" in both projections, so this one constant serves both layouts.
     */
    private static final int _ID = 0;

    private static final int HEADLINE_UID = 1;

    private static final int HEADLINE_TITLE = 2;

    private static final int HEADLINE_IMAGE_THUMB = 3;

    private static final int HEADLINE_TIME = 4;

    private static final int HEADLINE_READ = 5;

    private static final int HEADLINE_TEMPLETE = 6;

    private static final int HEADLINE_TYPE = 7;

    private static final int HEADLINE_ACCESS_COUNT = 8;

    private static final int HEADLINE_SUB_ID = 9;

    private static final int HEADLINE_SUB_TITLE = 10;

    private static final int HEADLINE_ENTRY_STATUS = 11;

    private static final int HEADLINE_ARTICLE_TYPE = 12;

    private static final int HEADLINE_BUMP_COUNT = 13;

    private static final int HEADLINE_OTHER = 14;

    private static final int HEADLINE_ALERNATE = 15;
    
    private static final int HEADLINE_CONTENT = 16;
    
    private static final int HEADLINE_FLAG = 17;

    /**
     * Full article column order; the index constants UID through SUB_TITLE must match these
     * positions.
     */
    public static String[] Projection = new String[] {
            "_id",
            "uid",
            "title",
            "author",
            "content",

            "duration",
            "e_style",
            "img_thumb",
            "img",
            "img_size",

            "time",
            "link",
            "read",
            "templete",
            "user",

            "user_img",
            "r_user",
            "r_user_img",
            "type",
            "access_c",

            "imgs_c",
            "a_type",
            "slogan",
            "bump_c",
            "special_img",

            "other",
            "sub_id",
            "sub_title"
    };

    private static final int UID = 1;

    private static final int TITLE = 2;

    private static final int AUTHOR = 3;

    private static final int CONTENT = 4;

    private static final int VIDEO_DURATION = 5;

    private static final int ENTRY_STYLE = 6;

    private static final int IMAGE_THUMB = 7;

    private static final int IMAGE = 8;

    private static final int IMAGE_SIZE = 9;

    private static final int TIME = 10;

    private static final int ALERNATE = 11;

    private static final int READ = 12;

    private static final int TEMPLETE = 13;

    private static final int MBLOG_USER_NAME = 14;

    private static final int MBLOG_USER_IMAGE = 15;

    private static final int MBLOG_RETWEET_NAME = 16;

    private static final int MBLOG_RETWEET_IMAGE = 17;

    private static final int TYPE = 18;

    private static final int ACCESS_COUNT = 19;

    private static final int IMG_COUNT = 20;

    private static final int ARTICLE_TYPE = 21;

    private static final int SLOGAN = 22;

    private static final int BUMP_COUNT = 23;

    private static final int SPECIALIMG = 24;

    private static final int OTHER = 25;

    private static final int SUB_ID = 26;

    private static final int SUB_TITLE = 27;


    /**
     * The static DB... helpers read a single column through the Projection indices, so they suit
     * only cursors built with the full Projection, not headline cursors.
     */
    public static boolean DBhasCoverImage(Cursor c) {
        return !TextUtils.isEmpty(c.getString(IMAGE));
    }

    public static String DBgetNormalFormatCoverImage(Cursor c) {
        return ImageUrls.decodeUrlSafe(c.getString(IMAGE));
    }

    public static String DBgetAlbumFormatCoverImage(Cursor c) {
        return ImageUrls.decryptHex(c.getString(IMAGE));
    }

    public static String DBgetMBlogUserName(Cursor c) {
        return c.getString(MBLOG_USER_NAME);
    }

    public static String DBgetMBlogUserProfileUrl(Cursor c) {
        return c.getString(MBLOG_USER_IMAGE);
    }

    public static String DBgetMBlogRetweetName(Cursor c) {
        return c.getString(MBLOG_RETWEET_NAME);
    }

    public static String DBgetMBlogRetweetProfileUrl(Cursor c) {
        return c.getString(MBLOG_RETWEET_IMAGE);
    }

    public static boolean DBisRetweeted(Cursor c) {
        // Same retweet bit 0x01 as isRetweeted, read straight from the stored type column.
        return (c.getInt(TYPE) & 0x00000001) != 0;
    }

    public static Date DBgetUpdateDate(Cursor c) {
        final long time = c.getLong(TIME);
        // A stored time of 0 or less means no update time, so null is returned instead of a date
        // at the epoch.
        if (time > 0) {
            return new Date(time);
        }
        return null;
    }

    public static String DBgetAuthorName(Cursor c) {
        return c.getString(AUTHOR);
    }

    public static String DBgetId(Cursor c) {
        return c.getString(UID);
    }

    public static String DBgetTitle(Cursor c) {
        return c.getString(TITLE);
    }

    public static String DBgetContent(Cursor c) {
        return c.getString(CONTENT);
    }

    public static int DBgetImageWidth(Cursor c) {
        return (c.getInt(IMAGE_SIZE) >> 16) & 0x0000ffff;
    }

    public static int DBgetImageHeight(Cursor c) {
        return c.getInt(IMAGE_SIZE) & 0x0000ffff;
    }

    public static int DBgetVideoDuration(Cursor c) {
        return c.getInt(VIDEO_DURATION);
    }

    /**
     * Cursor form of getEntryStatus_Format. It takes the first comma-separated code that parses as
     * a number between 0 and 20, e.g. "x,3" skips "x" and uses 3; with no such code the type is
     * ENews and the result is 256. Note that getEntryStatus_Type accepts only 0 to 11.
     */
    public static int DBgetEntryStatus_Format(Cursor c) {
        String entryStyle = c.getString(ENTRY_STYLE);
        EntryType type = null;

        if (entryStyle != null) {
            String[] codes = entryStyle.split(",");
            if (codes != null && codes.length > 0) {
                for (int i = 0; i < codes.length; i++) {
                    try {
                        int code = Integer.parseInt(codes[i]);
                        if (code >= 0 && code <= 20) {
                            type = EntryStatusElement.entryTypeFromCode(code);
                            break;
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }

        if (type == null) {
            type = EntryType.ENews;
        }

        int uiFormat = 0;
        switch (type) {
            case EVideo:
            case EAudio:
                uiFormat = 2048;
                break;
            case EOicture:
            case EAlbum:
            case EIStyle:
                uiFormat = 512;
                break;
            case EBook:
            case EMagazine:
                uiFormat = 4096;
                break;
            case EMBlog:
                uiFormat = 1024;
                break;
            default:
                uiFormat = 256;
                break;
        }
        return uiFormat;
    }

    /**
     * Rebuilds an Atom entry from the stored fields, adding each optional child only when its
     * field is non-null; the update time is written in ISO 8601 form only when it is above 0.
     */
    public AtomEntry generateATOMEntry() {
        AtomEntry entry = new AtomEntry();
        entry.setEntryId(mId);
        entry.setTitle(mTitle);
        
        if (mUpdateTime > 0) {
            DateFormat format = Iso8601DateFormat.sharedInstance();
            String updateTime = format.format(new Date(mUpdateTime));
            entry.addChild("updated").setText(updateTime);
        }

        if (mTemplate != null) {
            AtomElement child = entry.addChild("link");
            child.setAttribute("rel", "template");
            child.setAttribute("href", mTemplate);
        }

        if (mAlernateHref != null) {
            AtomElement child = entry.addChild("link");
            child.setAttribute("href", mAlernateHref);
        }

        if (mEntryStyle != null) {
            entry.addChild("pris:entry_status").setAttribute("style", mEntryStyle);
        }

        // A non-null but empty image string still adds an empty images element. Bad JSON is
        // swallowed and also leaves the element empty.
        if (mConverThumbnailHref != null) {
            AtomElement child = entry.addChild("images");
            if (!TextUtils.isEmpty(mConverThumbnailHref)) {
                try {
                    JSONArray images = new JSONArray(mConverThumbnailHref);
                    final int length = images.length();
                    for (int i = 0; i < length; i++) {
                        child.addChild("img", images.optString(i));
                    }
                } catch (Exception e) {
                }
            }
        }

        if (mImageThumbnailHref != null) {
            entry.addChild("pris:image_thumbnail").setAttribute("href", mImageThumbnailHref);
        }

        if (mContent != null) {
            entry.addChild("content").setText(mContent);
        }

        // Without a subtype bit the customization type is written as "rss".
        if (isCustomization()) {
            String type = "rss";
            if ((mType & 0x10) != 0) {
                type = "sinamblog";
            } else if ((mType & 0x20) != 0) {
                type = "neteasemblog";
            } else if ((mType & 0x40) != 0) {
                type = "youdaonote";
            }
            entry.addChild("pris:customization").setAttribute("type", type);
        }

        // The mblog block appears only when the entry style maps to the 1024 format; the retweeted
        // child also needs bit 0x01.
        if (isMBlogStatus()) {
            AtomElement mblog = entry.addChild("pris:mblog");
            AtomElement layout = mblog.appendChild("layout");

            AtomElement name = layout.appendChild("name");
            if (mMBlogUserName != null) {
                name.setAttribute("name", mMBlogUserName);
            }
            if (mMBlogUserProfileUrl != null) {
                name.setAttribute("profile_img_url", mMBlogUserProfileUrl);
            }

            if (isRetweeted()) {
                AtomElement retweeted = layout.appendChild("retweeted");
                if (mMBlogRetweetName != null) {
                    retweeted.setAttribute("name", mMBlogRetweetName);
                }
                if (mMBlogRetweetProfileUrl != null) {
                    retweeted.setAttribute("profile_img_url", mMBlogRetweetProfileUrl);
                }
            }
        }
        return entry;
    }

    /**
     * Turns the entry type into a UI format value. 1024 (0x400) and 2048 (0x800) are the bits
     * tested by isMBlogStatus and isVideoStatus, and 512 is what isAlbumStatus matches.
     */
    public int getEntryStatus_Format() {
        int uiFormat;
        switch (getEntryStatus_Type()) {
            case EAlbum:
            case EOicture:
            case EIStyle:
                uiFormat = 512;
                break;
            case EVideo:
            case EAudio:
                uiFormat = 2048;
                break;
            case EMBlog:
                uiFormat = 1024;
                break;
            case EBook:
            case EMagazine:
                uiFormat = 4096;
                break;
            default:
                uiFormat = 256;
                break;
        }
        return uiFormat;
    }

    /**
     * Uses the first comma-separated code that parses as a number between 0 and 11 and skips
     * anything else; with no such code it falls back to ENews.
     */
    public final EntryType getEntryStatus_Type() {
        EntryType type = null;
        if (mEntryStyle != null) {
            String[] codes = mEntryStyle.split(",");
            if (codes != null && codes.length > 0) {
                for (int i = 0; i < codes.length; i++) {
                    try {
                        int code = Integer.parseInt(codes[i]);
                        if (code >= 0 && code <= 11) {
                            type = EntryStatusElement.entryTypeFromCode(code);
                            break;
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }
        return type != null ? type : EntryType.ENews;
    }

    public boolean isVideoStatus() {
        return (getEntryStatus_Format() & 0x800) != 0;
    }

    /**
     * True for the album, picture and IStyle types, which getEntryStatus_Format maps to 512.
     */
    public boolean isAlbumStatus() {
        int style = getEntryStatus_Format();
        return style == 512
                || style == 36864;
    }

    public boolean isMBlogStatus() {
        return (getEntryStatus_Format() & 0x400) != 0;
    }

    /**
     * Ads take the cover from the second ad image in mMBlogUserProfileUrl; other articles decode
     * the thumbnail href with decryptHex.
     */
    public String getAlbumFormatCoverImage() {
        String normal = getImageThumbnailHref();
        return isAD()
                ? ImageUrls.encryptRsa(mMBlogUserProfileUrl)
                : ImageUrls.decryptHex(normal);
    }

    public String getAlbumFormatCatalogImage() {
        return ImageUrls.decryptHex(getImageThumbnailHref());
    }

    /**
     * Ads get the thumbnail cut to the screen width; other articles get it passed through
     * decodeUrlSafe.
     */
    public String getNormalFormatCoverImage() {
        String normal = getImageThumbnailHref();
        return isAD()
                ? ImageUrls.cutText(normal, ArticleTemplate.getScreenWidth(), -1)
                : ImageUrls.decodeUrlSafe(normal);
    }

    public void setDiscoverType(int hasUpdate) {
        mDiscoverType = hasUpdate;
    }

    public int getDiscoverType() {
        return mDiscoverType;
    }
    
    public void setDiscoverHead(int head) {
        mDiscoverHead = head;
    }
    
    public int getDiscoverHead() {
        return mDiscoverHead;
    }
    

    public String getNormalFormatCatalogImage() {
        String base = getImageThumbnailHref();
        String url;
        if (isAD()) {
            url = ImageUrls.cutText(base, ArticleTemplate.getScreenWidth(), -1);
        } else {
            url = ImageUrls.decodeUrlSafe(base);
        }
        return url;
    }

    /**
     * Rebuilds articles through the Parcel constructor, which must read fields in exactly the
     * order writeToParcel writes them.
     */
    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel source) {
            return new Article(source);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeString(mId);
        dest.writeString(mTitle);

        dest.writeString(mAuthorName);
        dest.writeString(mContent);
        dest.writeInt(mVideoDuration);

        dest.writeString(mEntryStyle);
        dest.writeString(mConverThumbnailHref);
        dest.writeString(mImageThumbnailHref);
        dest.writeInt(mImageSize);
        dest.writeLong(mUpdateTime);
        dest.writeString(mAlernateHref);

        dest.writeInt(mIsRead ? 1 : 0);
        dest.writeInt(mArticleTypeValue);
        dest.writeInt(mArticleFlag);
        dest.writeString(mTemplate);

        dest.writeString(mMBlogUserName);
        dest.writeString(mMBlogUserProfileUrl);
        dest.writeString(mMBlogRetweetName);
        dest.writeString(mMBlogRetweetProfileUrl);

        dest.writeInt(mType);
        dest.writeInt(mLocalType);
        dest.writeInt(mAccessCount);
        dest.writeInt(mImageCount);
        dest.writeString(mSlogan);
        dest.writeInt(mBumpCount);
        dest.writeString(mSpecialImg);
        dest.writeString(mOther);
        dest.writeInt(mDiscoverType);
        dest.writeInt(mDiscoverHead);
    }

    /**
     * What kind of headline the article is, from its status type code (see setArticleType).
     */
    public enum ArticleType {
        DEFAULT, HOT, Recommend, LOCAL, NEWS_HOT, NEWS_RECOMMEND, NEWS_LOCAL, NEWS_RANDOM, NEWS_POPULARIZE,
        NEWS_SUBSCRIBE, NEWS_NEWEST
    }
}
