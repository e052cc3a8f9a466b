/*
 * Models one subscription source or book as a Parcelable value. It can be filled from an
 * AtomEntry, from any of several database cursor projections, from three JSON shapes, or from a
 * Parcel. Each cursor parser reads columns by fixed index, so every projection array and its
 * matching index constants must keep the same order. Several ints are bit sets: mState holds
 * origin and account-bind flags, mBookState packs vip, integrity, payment and download or support
 * flags, mBookSecState holds three reader options, and mLinkConverState holds cover display flags.
 * mEntryState drives most queries, including which blocks writeToParcel and the Parcel constructor
 * exchange, while slogan JSON, pinyin, book size and the click event are computed on first use and
 * cached in fields.
 */
package com.netease.pris.atom.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.net.cache.CacheManager;
import com.netease.juvpris.R;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.EntryStatusElement;
import com.netease.pris.atom.EntryType;
import com.netease.pris.atom.AtomFeed;
import com.netease.pris.atom.Link;
import com.netease.pris.atom.LinkType;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.UpdatedElement;
import com.netease.pris.book.manager.TocCache;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.cache.BookDao;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.protocol.ProtocolUrls;
import com.netease.pris.template.ImageUrls;
import com.netease.service.task.ServiceFacade;
import com.netease.service.mblog.base.BindStatus;
import com.netease.service.mblog.base.LoginResult;
import com.netease.util.TextMatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class Subscribe.
 */
public class Subscribe implements Parcelable {
	
	/** The Constant STATE_IS_CUSTOM_CONTENT. */
	private static final int STATE_IS_CUSTOM_CONTENT = 0x1;
	
	/** The Constant CONFIG_NOT_SHOW_ARITCLE_TITLE. */
	public static final int CONFIG_NOT_SHOW_ARITCLE_TITLE = 0x1;
	
	/** The Constant CONVER_STATUS_SHADOW. */
	public static final int CONVER_STATUS_SHADOW = 1 << 4;
	
	/** The Constant CONVER_STATUS_TITLESHOW. */
	public static final int CONVER_STATUS_TITLESHOW = 1 << 5;
	
	/** The Constant CONVER_STATUS_NEEDTRIM. */
	public static final int CONVER_STATUS_NEEDTRIM = 1 << 6;
	
	/** The Constant CONVER_STATUS_ISDEFAULTPIC. */
	public static final int CONVER_STATUS_ISDEFAULTPIC = 1 << 7;

	/**
	 * Cover flags occupy bits 4 to 8 of mLinkConverState and are set only by parseConverState or
	 * setLink_ConverState. SHADOW and TITLESHOW are stored inverted: the bit is set when the link
	 * reports the feature off, so their getters test for a cleared bit.
	 */
	public static final int CONVER_STATUS_USEBG = 1 << 8;

	/** The Constant STATE_IS_SPECIAL_TOPIC. */
	private static final int STATE_IS_SPECIAL_TOPIC = 0x10;
	
	/** The Constant STATE_IS_LABEL. */
	public static final int STATE_IS_LABEL = 1 << 5;
	
	/** The Constant STATE_IS_SUGGESTION. */
	public static final int STATE_IS_SUGGESTION = 1 << 7;
	
	/** The Constant STATE_NEED_CHECK_BIND_ACCOUNT. */
	public static final int STATE_NEED_CHECK_BIND_ACCOUNT = 1 << 1;
	
	/** The Constant STATE_BIND_ACCOUNT_INVALID. */
	public static final int STATE_BIND_ACCOUNT_INVALID = 1 << 2;
	
	/** The Constant STATE_BIND_ACCOUNT_BIND. */
	public static final int STATE_BIND_ACCOUNT_BIND = 1 << 3;

	/**
	 * Origin flags held in mState next to the public label, suggestion and bind bits. Every flag
	 * in mState uses its own bit from 0 to 11, so the setters below can OR and AND-NOT them
	 * without touching one another.
	 */
	private static final int STATE_FROM_OFFLINE = 1 << 6;
	private static final int STATE_FROM_HEADLINE = 1 << 8;
	private static final int STATE_IS_FROM_FLOW = 1 << 9;
	private static final int STATE_IS_FROM_SHARE_LIST = 1 << 10;
	private static final int STATE_IS_FROM_PUSH = 1 << 11;

	/** The Constant OFFLINE_SUB_STATE_WAITING. */
	public static final int OFFLINE_SUB_STATE_WAITING = 1;
	
	/** The Constant OFFLINE_SUB_STATE_DOWNLOADING. */
	public static final int OFFLINE_SUB_STATE_DOWNLOADING = 2;
	
	/** The Constant OFFLINE_SUB_STATE_COMPLETE. */
	public static final int OFFLINE_SUB_STATE_COMPLETE = 16;

	/** The Constant ENTRY_STATUS_NEWS. */
	public static final int ENTRY_STATUS_NEWS = 0;
	
	/** The Constant ENTRY_STATUS_ALBUM. */
	public static final int ENTRY_STATUS_ALBUM = 1;
	
	/** The Constant ENTRY_STATUS_PIC_NEWS. */
	public static final int ENTRY_STATUS_PIC_NEWS = 2;
	
	/** The Constant ENTRY_STATUS_MBLOG. */
	public static final int ENTRY_STATUS_MBLOG = 3;
	
	/** The Constant ENTRY_STATUS_ISTYLE. */
	public static final int ENTRY_STATUS_ISTYLE = 4;
	
	/** The Constant ENTRY_STATUS_FORUM. */
	public static final int ENTRY_STATUS_FORUM = 5;
	
	/** The Constant ENTRY_STATUS_ENGLISH. */
	public static final int ENTRY_STATUS_ENGLISH = 6;
	
	/** The Constant ENTRY_STATUS_VIDEO. */
	public static final int ENTRY_STATUS_VIDEO = 7;
	
	/** The Constant ENTRY_STATUS_BOOK. */
	public static final int ENTRY_STATUS_BOOK = 8;
	
	/** The Constant ENTRY_STATUS_MAGAZINE. */
	public static final int ENTRY_STATUS_MAGAZINE = 9;
	
	/** The Constant ENTRY_STATUS_RSS. */
	public static final int ENTRY_STATUS_RSS = 10;
	
	/** The Constant ENTRY_STATUS_NEWSPAPER. */
	public static final int ENTRY_STATUS_NEWSPAPER = 14;

	/** The Constant ENTRY_STATUS_COLLECTION. */
	public static final int ENTRY_STATUS_COLLECTION = 17;

	/** The Constant ENTRY_STATUS_HEADLINE. */
	public static final int ENTRY_STATUS_HEADLINE = 18;

	/** The Constant ENTRY_STATUS_DAILY_BEST. */
	public static final int ENTRY_STATUS_DAILY_BEST = 20;
	/** The Constant ENTRY_STATUS_ONE_PICTURE. */
	public static final int ENTRY_STATUS_ONE_PICTURE = 21;
	
	/** The Constant ENTRY_STATUS_AUDIO. */
	public static final int ENTRY_STATUS_AUDIO = 11;

	/** The Constant ENTRY_STATUS_GUESSLIKE. */
	public static final int ENTRY_STATUS_GUESSLIKE = 16;

	/** The Constant ENTRY_STATUS_RANKING_LIST. */
	public static final int ENTRY_STATUS_RANKING_LIST = 19;

	/**
	 * Coarse display formats returned by getEntryStatus_Format. Several entry states share one
	 * format, for example album and istyle both give 512. The values from 12288 upward are not
	 * single bits, so compare them with == and never test them with a mask.
	 */
	public static final int ENTRY_STATUS_FORMAT_NEWS = 256;
	public static final int ENTRY_STATUS_FORMAT_ALBUM = 512;
	public static final int ENTRY_STATUS_FORMAT_MBLOG = 1024;
	public static final int ENTRY_STATUS_FORMAT_VIDEO = 2048;
	public static final int ENTRY_STATUS_FORMAT_BOOK = 4096;
	public static final int ENTRY_STATUS_FORMAT_FAVORITE = 8192;
	public static final int ENTRY_STATUS_FORMAT_HEADLINE = 12288;
	public static final int ENTRY_STATUS_FORMAT_GUESSLIKE = 16384;
	public static final int ENTRY_STATUS_FORMAT_COLLECTION = 20480;
	public static final int ENTRY_STATUS_FORMAT_NEWSPAPER = 24576;
	public static final int ENTRY_STATUS_FORMAT_RANKING_LIST = 28672;
	public static final int ENTRY_STATUS_FORMAT_DAILY_BEST = 32768;
	public static final int ENTRY_STATUS_FORMAT_ONE_PICTURE = 36864;

	/** The Constant SUB_RECENT_ID. */
	public static final String SUB_RECENT_ID = "-4";
	
	/** The Constant SUB_HEADLINE_ID. */
	public static final String SUB_HEADLINE_ID = "-5";
	
	/** The Constant SUB_HEADLINE_DISCOVER_ID. */
	public static final String SUB_HEADLINE_DISCOVER_ID = "-7";
	
	/** The Constant SUB_FAVORITE_ID. */
	public static final String SUB_FAVORITE_ID = "-2";

	/** The Constant SUB_OFFLINE_ID. */
	public static final String SUB_OFFLINE_ID = "-3";

	/** The Constant SUB_INFORMATION_FLOW. */
	public static final String SUB_INFORMATION_FLOW = "-8";

	/**
	 * Ids at or below zero are reserved pseudo-subscriptions. isHeadline, isFavoriteSubscribe and
	 * the related checks compare mId against these strings, and getEntryStatus_Format tests the
	 * favorite id.
	 */
	public static final String SUB_SEARCH_ID = "-6";

	/** The My subscribe projection. */
	public static String[] MySubscribeProjection = { "_id", // 0
			"uid", // 1
			"title", // 2
			"content", // 3
			"img", // 4
			"img_thumb", // 5
			"img_state", // 6
			"e_style", // 7
			"e_style_main", // 8
			"custom", // 9
			"custom_id", // 10
			"link", // 11
			"subscribed", // 12
			"status", // 13
			"gp", // 14
			"rank", // 15
			"sub_count", // 16
			"summary", // 17
			"update_freq", // 18
			"seq", // 19
			"gp_name", // 20
			"offline", // 21
			"off_level", // 22
			"lastaid", // 23
			"old_img", // 24
			"refresh", // 25
			"updated", // 26
			"need_update", // 27
			"page_url", // 28
			"new_a_count", // 29
			"slogan", // 30
			"bg_color", // 31
			"img_logo", // 32
			"sub_title", // 33
			"sub_type", // 34
			"config", // 35
			"last_o_aid", // 36
			"last_o_atime", // 37
			"category" // 38
	};

	/** The My book projection. */
	public static String[] MyBookProjection = { "_id", // 0
			"uid", // 1
			"title", // 2
			"content", // 3
			"img", // 4
			"img_thumb", // 5
			"img_state", // 6
			"e_style", // 7
			"e_style_main", // 8
			"link", // 9
			"subscribed", // 10
			"status", // 11
			"gp", // 12
			"rank", // 13
			"sub_count", // 14
			"summary", // 15
			"seq", // 16
			"gp_name", // 17
			"b_author", // 18
			"book_state", // 19
			"updated", // 20
			"refresh", // 21
			"translator", // 22
			"page_url", // 23
			"mime", // 24
			"submime", // 25
			"buyhref", // 26
			"paydesc", // 27
			"sub_type", // 28
			"b_sec_state", // 29
			"baoyue_id", // 30
			"booklive_style", // 31
			"baoyue_free_id", // 32
			"access_times", // 33
			"free_read_id", // 34
			"theme", // 35
			"click_count" // 36
	};

	/** The Sub center projection. */
	public static String[] SubCenterProjection = { "_id", // 0
			"uid", // 1
			"title", // 2
			"content", // 3
			"link", // 4
			"img", // 5
			"img_thumb", // 6
			"img_state", // 7
			"e_style", // 8
			"e_style_main", // 9
			"rank", // 10
			"preview",// 11
			"subscribe", // 12
			"subscribed", // 13
			"custom", // 14
			"custom_id", // 15
			"b_state", // 16
			"b_author", // 17
			"b_category", // 18
			"b_info", // 19
			"status", // 20
			"sub_count", // 21
			"custom_href", // 22
			"b_type", // 23
			"mime", // 24
			"submime", // 25
			"b_size", // 26
			"b_newpoint", // 27
			"b_download_times", // 28
			"b_sharer", // 29
			"b_sharer_uid", // 30
			"c_c_ar", // 31
			"custom_desc", // 32
			"sub_type", // 33
			"b_price", // 34
			"b_new_price", // 35
			"b_recom_content", // 36
			"b_booklive_style", // 37
			"summary", // 38
			"b_category_count", // 39
			"c_tips", // 40
			"c_baoyueid", // 41
			"c_free_read_id", // 42
			"b_w_price", // 43
			"b_w_new_price", // 44
			"c_da_click" // 45
	};

	/** The Offline subscribe projection. */
	public static String[] OfflineSubProjection = { "tmp_my_subscribe._id", // 0
			"tmp_my_subscribe.uid", // 1
			"title", // 2
			"img_thumb", // 3
			"img_state", // 4
			"e_style", // 5
			"e_style_main", // 6
			"off_a_count", // 7
			"off_info", // 8
			"off_state", // 9
			"custom", // 10
			"slogan", // 11
			"gp", // 12
			"gp_name" // 13
	};

	/** The Simple subscribe projection. */
	public static String[] SimpleSubscribeProjection = { "_id", // 0
			"uid", // 1
			"title", // 2
			"e_style", // 3
			"e_style_main",// 4
			"link", // 5
			"lastaid", // 6
			"seq", // 7
			"offline", // 8
			"off_level", // 9
			"img", // 10
			"img_thumb", // 11
			"img_state", // 12
			"page_url", // 13
			"refresh", // 14
			"old_img", // 15
			"need_update", // 16
			"custom", // 17
			"new_a_count", // 18
			"slogan", // 19
			"gp", // 20
			"gp_name", // 21
			"updated" // 22
	};

	/** The Simple book projection. */
	public static String[] SimpleBookProjection = { "_id", // 0
			"uid", // 1
			"title", // 2
			"e_style", // 3
			"e_style_main",// 4
			"link", // 5
			"seq", // 6
			"book_state", // 7
			"img", // 8
			"img_thumb", // 9
			"img_state", // 10
			"page_url", // 11
			"mime", // 12
			"submime", // 13
			"refresh", // 14
			"b_type", // 15
			"bl_path",// 16
			"gp", // 17
			"gp_name", // 18
			"booklive_style", // 19
			"updated" // 20
	};

	/** The Simple seq projection. */
	public static String[] SimpleSeqProjection = { "uid", // 0
			"seq" // 1
	};

	/** The Simple update article projection. */
	public static String[] SimpleUpdateArticleProjection = {
			"uid", // 0
			"custom", // 1
			"link", // 2
			"last_otime", // 3
			"last_o_aid", // 4
			"last_o_atime", // 5
	};

	/** The sub id. */
	private String mId;

	/** The pinyin. */
	String mPinyin = null;

	/** The title. */
	private String mTitle;
	
	/** The content. */
	private String mContent;
	
	/** The category. */
	private String mCategory;

	/** The tips. */
	private String mTips;

	/** The link conver. */
	private String mLinkConver;
	
	/** The link conver thumbnail. */
	private String mLinkConverThumbnail;
	
	/** The logo href. */
	private String mLogoHref;
	
	/** The link conver state. */
	private int mLinkConverState;

	/** The background color. */
	private int mBgColor;

	/** The config. */
	private int mConfig;
	
	/** The Entry style. */
	private String mEntryStyle;
	
	/** The Entry state. */
	private int mEntryState;
	
	/** The custom type. */
	private String mCustomType;
	
	/** The custom id. */
	private String mCustomId;
	/** The custom desc. */
	private String mCustomDesc;
	
	/** The custom href. */
	private String mCustomHref;
	
	/** The link alernate. */
	private String mLinkAlernate;

	/** The rank. */
	private float mRank;

	/** The sub count. */
	private int mSubCount;

	/** The sub clicks. */
	private String mSubClicks;
	/** The sub clicks count. */
	private String mSubClicksCount;

	/** The slogan json. */
	private JSONObject mSloganJSON;

	/**
	 * Cached parse of mOfflineSubInfo, built by getOfflineSubJSON on first successful parse and
	 * reused afterwards.
	 */
	private JSONObject mOfflineSubJSON;

	/** The access times. */
	private int mAccessTimes;
	
	/** The gen tie times. */
	private int mAccessGenTieTimes;
	
	/** The summary. */
	private String mSummary;
	
	/** The update freq. */
	private String mUpdateFreq;
	
	/** The group id. */
	private int mGroupId;
	/**
	 * Group name shown with mGroupId. Every cursor parser and the shelf JSON fill the pair
	 * together.
	 */
	private String mGroupName;
	
	/** The latest aid. */
	private String mLatestAid;

	/** The last viewed aid. */
	private String mLastViewAid;

	/**
	 * Update timestamp in milliseconds. convertShelfData copies it into mUpdateTime and
	 * mLocalUpdateTime, and convertOldShelfData copies it back.
	 */
	private long mUpdated;

	/** The is subscribed. */
	private boolean mIsSubscribed;
	
	/** The need update. */
	private boolean mNeedUpdate;

	/** The seq. */
	private int mSeq;
	
	/** The offline. */
	private boolean mOffline;
	
	/** The offline level. */
	private int mOfflineLevel;
	
	/** The old image. */
	private String mOldImage;
	
	/** The refresh time. */
	private long mRefreshTime;
	
	/** The slogan. */
	private String mSlogan;
	
	/** The book type. */
	private int mBookType;
	
	/** The AR. */
	private String mAR;

	/**
	 * Local database row id, read from column 0 of most projections and carried first in the
	 * Parcel. Only equals and hashCode skip it; they use mId.
	 */
	private int _ID;
	
	/** The page2 url. */
	private String mPage2Url;

	/** The book author. */
	private String mBookAuthor;
	
	/** The book state. */
	private int mBookState;

	/**
	 * Bit set of BOOK_SEC_STATE_* values. parseBookSecState adds a bit for each AtomEntry option
	 * whose value is exactly 1.
	 */
	private int mBookSecState;
	
	/** The book translator. */
	private String mBookTranslator;

	/** The book buy hard copy href. */
	private String mBookBuyHardCopyHref;
	
	/** The book pay desc. */
	private String mBookPayDesc;

	/** The book mime. */
	private String mBookMime;
	
	/** The book sub mime. */
	private String mBookSubMime;

	/** The local book path. */
	private String mLocalBookPath;
	/**
	 * JSON text for a local file. setLocalBookDetail copies its title, subject, publisher, author,
	 * summary and size keys into the matching fields.
	 */
	private String mLocalBookDetail;

	/** The link preview. */
	private String mLinkPreview;

	
	/** The state. */
	private int mState;

	/** The sub type. */
	private int mSubType;

	/** The new or offline article count. */
	private int mNewOrOfflineArticleCount;

	/** The off sub state. */
	private int mOffSubState;

	/** The offline subscribe info. */
	private String mOfflineSubInfo;

	/** The is full info. */
	private boolean isFullInfo;

	/** The subscribeable. */
	private boolean mIsSubscribeable;

	/** The comment href. */
	private String mCommentHref;
	
	/** The comment new href. */
	private String mCommentNewHref;
	
	/** The access href. */
	private String mAccessHref;
	
	/** The access new href. */
	private String mAccessNewHref;

	/** The rank href. */
	private String mRankHref;

	/** The related href. */
	private String mRelatedHref;

	/** The book detail href. */
	private String mBookDetailHref;
	
	/** The author profile. */
	private String mAuthorProfile;
	
	/** The book publicher. */
	private String mBookPublicher;
	
	/** The book size. */
	private long mBookSize;
	/**
	 * Prices in hundredths of a unit: getBookStatusDes divides by 100 and prints two decimals, so
	 * 350 becomes "3.50". The N variants hold the discounted price and the W variants a second
	 * price pair.
	 */
	private int mBookPrice;
	private int mBookNPrice;
	private int mBookWPrice;
	private int mBookNWPrice;
	/**
	 * Labels and special-topic children come only from copyFrom. Each child in mSpecialList is a
	 * full Subscribe built from the AtomEntry child.
	 */
	private List<String> mLabels;
	private List<Subscribe> mSpecialList;
	/**
	 * Latest chapter name and date, filled only by copyFrom.
	 */
	private String mChapterName;
	private Date mChapterUpdate;
	/** The book category. */
	private String mBookCategory;

	/** The book category url. */
	private String mBookCategoryUrl;

	/** The book category action. */
	private int mBookCategoryAction;

	/** The book category stag. */
	private String mBookCategorySTag;

	/** The book category count. */
	private int mBookCategoryCount;

	/** The book authorizer. */
	private String mBookAuthorizer;
	
	/** The book key name. */
	private String mBookKeyName;
	
	/** The book updated. */
	private long mBookUpdated;
	
	/** The book latest section. */
	private String mBookLatestSection;
	/**
	 * Integer values copied as-is from AtomEntry in copyFrom or read from the subscribe-center
	 * cursor.
	 */
	private int mBookAllNeedBuy;

	private int mBookNewPoint;
	private long mBookDownloadTimes;
	private String mBookSharer;
	private String mBookSharerUserId;
	private int mBookPrivacy;
	private String mBookPriceString;
	private long mBookWords;
	private int mBookTotalArticleCount;
	private String mBookTopicLinkText;

	/** The link book preview. */
	private String mLinkBookPreview;
	
	/** The link book pay info. */
	private String mLinkBookPayInfo;

	/** The book preview mime. */
	private String mBookPreviewMime;

	/**
	 * Book-live style. A value of exactly 1 together with a book-live mime makes isCustomBookLive
	 * true.
	 */
	private int mBookLiveStyle;

	/**
	 * Monthly, monthly-free and free-read ids. A non-empty value switches on isBookBaoYue,
	 * isBookBaoYueFree or isBookFreeRead.
	 */
	private String mBookBaoYueId;

	private String mBookBaoYueFreeId;

	private String mBookFreeReadId;
	
	/**
	 * Raw click-event JSON from the subscribe-center cursor. getDaClick parses it on first use,
	 * and getBookDaClickString prefers a parsed mDaClick over this text.
	 */
	private String mBookDaClickString;

	/** The book theme. */
	private String mTheme;

	/**
	 * Module position is stored zero-based; getModulePosition adds one.
	 */
	private int mModulePosition;

	private int mInternalPosition;

	/**
	 * Click and show events, taken from JSON or the Parcel. mDaClick may also be built lazily from
	 * mBookDaClickString.
	 */
	private DAEvent mDaClick;

	private DAEvent mDaShow;

	/**
	 * Special-topic type, set in copyFrom only when the entry reports a special topic.
	 */
	private int mSpecialType;

	/**
	 * Event id and parameters set together by setEventParams. They are not written to the Parcel,
	 * so a parcelled copy comes back with both null.
	 */
	private String eventId;
	private String[] eventParams;

	/**
	 * Stores the varargs array as given; calling it with no params leaves an empty array, not
	 * null.
	 */
	public void setEventParams(String eventId, String... eventParams) {
		this.eventId = eventId;
		this.eventParams = eventParams;
	}

	public String getEventId() {
		return eventId;
	}

	public String[] getEventParams() {
		return eventParams;
	}

	/**
	 * Special entry id is always parcelled. The root sub id is parcelled only for entries that are
	 * neither book nor magazine.
	 */
	private String mSpecialEntryId;
	private String mSpecialTopicRootSubID;
	/**
	 * Shapes accepted by the JSONObject constructor; any other type value leaves every field at
	 * its default.
	 */
	public static final int JSON_TYPE_RECOMMEND_ADD = 1;
	public static final int JSON_TYPE_NEW_CENTER = 2;
	public static final int JSON_TYPE_BOOK_SHELF = 3;

	public static final String JSON_NAME_AUTHOR = "author";
	public static final String JSON_NAME_PUBLISHER = "publisher";
	public static final String JSON_NAME_SIZE = "size";
	public static final String JSON_NAME_SUBJECT = "subject";
	public static final String JSON_NAME_SUMMARY = "summary";
	public static final String JSON_NAME_TITLE = "title";

	/**
	 * Keys shared by the slogan JSON (mSlogan) and the offline JSON (mOfflineSubInfo). The
	 * setSubscribe*FeedArgs writers and the getters below must use the same keys.
	 */
	private static final String JSON_BANNER_VERTICAL = "bv";
	private static final String JSON_LOGO_URL = "logo";
	private static final String JSON_TEMPLATE_PARAM = "tParam";
	private static final String JSON_TITLE_BG_COLOR = "bgColor";
	private static final String JSON_TITLE_SEP_COLOR = "sepColor";
	private static final String JSON_VERTICAL_IMAGE = "vimg";

	/**
	 * Column indices into MySubscribeProjection. Each value must equal that column's position in
	 * the array, so adding or moving a column means updating both.
	 */
	private static final int MY_SUB_ID = 0;
	private static final int MY_SUB_UID = 1;
	private static final int MY_SUB_TITLE = 2;
	private static final int MY_SUB_CONTENT = 3;
	private static final int MY_SUB_IMAGE = 4;
	private static final int MY_SUB_IMAGE_THUMB = 5;
	private static final int MY_SUB_IMAGE_STATE = 6;
	private static final int MY_SUB_ENTRY_STYLE = 7;
	private static final int MY_SUB_ENTRY_STATUS = 8;
	private static final int MY_SUB_CUSTOM = 9;
	private static final int MY_SUB_CUSTOM_ID = 10;
	private static final int MY_SUB_LINK = 11;

	private static final int MY_SUB_STATUS = 13;
	private static final int MY_SUB_SUBSCRIBED = 12;
	private static final int MY_SUB_GROUP_ID = 14;
	private static final int MY_SUB_RANK = 15;
	private static final int MY_SUB_SUB_COUNT = 16;
	private static final int MY_SUB_SUMMARY = 17;
	private static final int MY_SUB_UPDATE_FREQ = 18;
	private static final int MY_SUB_SEQ = 19;
	private static final int MY_SUB_GROUP_NAME = 20;
	private static final int MY_SUB_OFFLINE = 21;
	private static final int MY_SUB_OFF_LEVEL = 22;
	private static final int MY_SUB_LASTAID = 23;
	private static final int MY_SUB_OLD_IMAGE = 24;
	private static final int MY_SUB_REFRESH_TIME = 25;
	private static final int MY_SUB_UPDATED = 26;
	private static final int MY_SUB_NEED_UPDATE = 27;
	private static final int MY_SUB_PAGE2_URL = 28;
	private static final int MY_SUB_NEW_ARTICLE_COUNT = 29;
	private static final int MY_SUB_SLOGAN = 30;
	private static final int MY_SUB_BG_COLOR = 31;
	private static final int MY_SUB_IMAGE_LOGO = 32;
	private static final int MY_SUB_SUB_TITLE = 33;
	private static final int MY_SUB_SUB_TYPE = 34;
	private static final int MY_SUB_CONFIG = 35;
	private static final int MY_SUB_LAST_VIEW_AID = 36;
	private static final int MY_SUB_LAST_VIEW_ATIME = 37;
	private static final int MY_SUB_CATEGORY = 38;

	/**
	 * Column indices into SubCenterProjection, read by parseSubCenterCursor.
	 */
	private static final int SUB_CENTER_ID = 0;
	private static final int SUB_CENTER_UID = 1;
	private static final int SUB_CENTER_TITLE = 2;
	private static final int SUB_CENTER_CONTENT = 3;
	private static final int SUB_CENTER_LINK = 4;
	private static final int SUB_CENTER_IMAGE = 5;
	private static final int SUB_CENTER_IMAGE_THUMB = 6;
	private static final int SUB_CENTER_IMAGE_STATE = 7;
	private static final int SUB_CENTER_ENTRY_STYLE = 8;
	private static final int SUB_CENTER_ENTRY_STATUS = 9;
	private static final int SUB_CENTER_RANK = 10;
	private static final int SUB_CENTER_PREVIEW = 11;

	private static final int SUB_CENTER_SUBSCRIBEABLE = 12;
	private static final int SUB_CENTER_SUBSCRIBED = 13;
	private static final int SUB_CENTER_CUSTOM = 14;
	private static final int SUB_CENTER_CUSTOM_ID = 15;

	private static final int SUB_CENTER_BOOK_STATE = 16;
	private static final int SUB_CENTER_BOOK_AUTHOR = 17;
	private static final int SUB_CENTER_BOOK_CATEGORY = 18;
	private static final int SUB_CENTER_BOOK_INFO = 19;

	private static final int SUB_CENTER_STATUS = 20;
	private static final int SUB_CENTER_SUB_COUNT = 21;
	private static final int SUB_CENTER_CUSTOM_HREF = 22;
	private static final int SUB_CENTER_BOOK_TYPE = 23;

	private static final int SUB_CENTER_BOOK_MIME = 24;
	private static final int SUB_CENTER_BOOK_SUBMIME = 25;
	private static final int SUB_CENTER_BOOK_SIZE = 26;

	private static final int SUB_CENTER_BOOK_NEWPOINT = 27;

	private static final int SUB_CENTER_BOOK_DOWNLOAD_TIMES = 28;
	private static final int SUB_CENTER_BOOK_SHARER = 29;
	private static final int SUB_CENTER_BOOK_SHARER_USERID = 30;

	private static final int SUB_CENTER_CENTER_AR = 31;

	private static final int SUB_CENTER_CUSTOM_DESC = 32;
	private static final int SUB_CENTER_SUB_TYPE = 33;
	private static final int SUB_CENTER_BOOK_PRICE = 34;
	private static final int SUB_CENTER_BOOK_NEW_PRICE = 35;
	private static final int SUB_CENTER_BOOK_RECOMCONTENT = 36;
	private static final int SUB_CENTER_BOOKLIVE_STYLE = 37;
	private static final int SUB_CENTER_SUMMARY = 38;
	private static final int SUB_CENTER_CATEGORY_COUNT = 39;
	private static final int SUB_CENTER_TIPS = 40;
	private static final int SUB_CENTER_BAOYUE_ID = 41;
	private static final int SUB_CENTER_FREE_READ_ID = 42;
	private static final int SUB_CENTER_BOOK_W_PRICE = 43;
	private static final int SUB_CENTER_BOOK_NEW_W_PRICE = 44;
	private static final int SUB_CENTER_BOOK_DA_CLICK = 45;

	/**
	 * Column indices into OfflineSubProjection. Its first two columns are table-qualified because
	 * that query joins tables.
	 */
	private static final int OFF_SUB_ID = 0;

	private static final int OFF_SUB_UID = 1;

	private static final int OFF_SUB_TITLE = 2;

	private static final int OFF_SUB_IMAGE_THUMB = 3;

	private static final int OFF_SUB_IMAGE_STATE = 4;

	private static final int OFF_SUB_ENTRY_STYLE = 5;

	private static final int OFF_SUB_ENTRY_STATE = 6;

	private static final int OFF_SUB_ARTICLE_COUNT = 7;

	private static final int OFF_SUB_INFO = 8;

	private static final int OFF_SUB_OFF_STATE = 9;

	private static final int OFF_SUB_CUSTOM = 10;

	private static final int OFF_SUB_SLOGAN = 11;

	private static final int OFF_SUB_GROUP_ID = 12;

	private static final int OFF_SUB_GROUP_NAME = 13;

	/**
	 * Column indices into SimpleUpdateArticleProjection, read by parseUpdateACountSubscribe.
	 */
	private static final int SIMPLE_UPDATE_ACOUNT_UID = 0;
	private static final int SIMPLE_UPDATE_ACOUNT_CUSTOM = 1;
	private static final int SIMPLE_UPDATE_ACOUNT_LINK = 2;
	private static final int SIMPLE_UPDATE_ACOUNT_LAST_OPEN_TIME = 3;
	private static final int SIMPLE_UPDATE_ACOUNT_LAST_VIEW_AID = 4;
	private static final int SIMPLE_UPDATE_ACOUNT_LAST_VIEW_TIME = 5;

	/**
	 * Column indices into SimpleSubscribeProjection, read by parseSimpleSubscribe.
	 */
	private static final int SIMPLE_SUB_ID = 0;

	private static final int SIMPLE_SUB_UID = 1;

	private static final int SIMPLE_SUB_TITLE = 2;

	private static final int SIMPLE_SUB_ENTRY_STYLE = 3;

	private static final int SIMPLE_SUB_ENTRY_STATUS = 4;

	private static final int SIMPLE_SUB_LINK = 5;

	private static final int SIMPLE_SUB_LASTAID = 6;

	private static final int SIMPLE_SUB_SEQ = 7;

	private static final int SIMPLE_SUB_OFFLINE = 8;

	private static final int SIMPLE_SUB_OFF_LEVEL = 9;

	private static final int SIMPLE_SUB_IMAGE = 10;

	private static final int SIMPLE_SUB_IMAGE_THUMB = 11;

	private static final int SIMPLE_SUB_IMAGE_STATE = 12;

	private static final int SIMPLE_SUB_PAGE2_URL = 13;

	private static final int SIMPLE_SUB_REFRESH_TIME = 14;

	private static final int SIMPLE_SUB_OLD_IMAGE = 15;

	private static final int SIMPLE_SUB_NEED_UPDATE = 16;

	private static final int SIMPLE_SUB_CUSTOM_TYPE = 17;

	private static final int SIMPLE_SUB_NEW_ARTICLE_COUNT = 18;

	private static final int SIMPLE_SUB_SLOGAN = 19;

	private static final int SIMPLE_SUB_GROUP_ID = 20;

	private static final int SIMPLE_SUB_GROUP_NAME = 21;

	private static final int SIMPLE_SUB_UPDATED = 22;

	/**
	 * Column indices into SimpleBookProjection, read by parseSimpleBook.
	 */
	private static final int SIMPLE_BOOK_ID = 0;

	private static final int SIMPLE_BOOK_UID = 1;

	private static final int SIMPLE_BOOK_TITLE = 2;

	private static final int SIMPLE_BOOK_ENTRY_STYLE = 3;

	private static final int SIMPLE_BOOK_ENTRY_STATUS = 4;

	private static final int SIMPLE_BOOK_LINK = 5;

	private static final int SIMPLE_BOOK_SEQ = 6;

	private static final int SIMPLE_BOOK_BOOK_STATE = 7;

	private static final int SIMPLE_BOOK_IMAGE = 8;

	private static final int SIMPLE_BOOK_IMAGE_THUMB = 9;

	private static final int SIMPLE_BOOK_IMAGE_STATE = 10;

	private static final int SIMPLE_BOOK_PAGE2_URL = 11;

	private static final int SIMPLE_BOOK_MIME = 12;

	private static final int SIMPLE_BOOK_SUBMIME = 13;

	private static final int SIMPLE_REFRESH_TIME = 14;

	private static final int SIMPLE_BOOK_TYPE = 15;

	private static final int SIMPLE_LOCAL_PATH = 16;

	private static final int SIMPLE_BOOK_GROUP_ID = 17;

	private static final int SIMPLE_BOOK_GROUP_NAME = 18;

	private static final int SIMPLE_BOOK_LIVE_STYLE = 19;
	private static final int SIMPLE_BOOK_UPDATED = 20;

	/**
	 * Column indices into MyBookProjection. A few are declared out of order, but each value still
	 * matches its column in the array.
	 */
	private static final int MY_BOOK_ID = 0;

	private static final int MY_BOOK_UID = 1;

	private static final int MY_BOOK_TITLE = 2;

	private static final int MY_BOOK_CONTENT = 3;

	private static final int MY_BOOK_IMAGE = 4;

	private static final int MY_BOOK_IMAGE_THUMB = 5;

	private static final int MY_BOOK_IMAGE_STATE = 6;

	private static final int MY_BOOK_ENTRY_STYLE = 7;

	private static final int MY_BOOK_ENTRY_STATUS = 8;

	private static final int MY_BOOK_LINK = 9;

	private static final int MY_BOOK_SUBSCRIBED = 10;

	private static final int MY_BOOK_STATUS = 11;

	private static final int MY_BOOK_GROUP_ID = 12;

	private static final int MY_BOOK_RANK = 13;

	private static final int MY_BOOK_SUB_COUNT = 14;

	private static final int MY_BOOK_SUMMARY = 15;
	private static final int MY_BOOK_UPDATED = 20;
	private static final int MY_BOOK_REFRESH_TIME = 21;
	private static final int MY_BOOK_BOOK_AUTHOR = 18;

	private static final int MY_BOOK_BOOK_STATE = 19;

	private static final int MY_BOOK_SEQ = 16;

	private static final int MY_BOOK_GROUP_NAME = 17;

	private static final int MY_BOOK_TRANSLATOR = 22;

	private static final int MY_BOOK_PAGE2_URL = 23;

	private static final int MY_BOOK_MIME = 24;

	private static final int MY_BOOK_SUBMIME = 25;

	private static final int MY_BOOK_BUYHREF = 26;

	private static final int MY_BOOK_PAYDESC = 27;
	private static final int MY_BOOK_SUB_TYPE = 28;

	private static final int MY_BOOK_SEC_STATE = 29;

	private static final int MY_BOOK_BAOYUE_ID = 30;

	private static final int MY_BOOK_BOOKLIVE_STYLE = 31;

	private static final int MY_BOOK_BAOYUE_FREE_ID = 32;
	private static final int MY_BOOK_ACCESS_TIMES = 33;
	private static final int MY_BOOK_FREE_READ_ID = 34;
	private static final int MY_BOOK_THEME_ID = 35;
	private static final int MY_BOOK_CLICK_COUNT = 36;

	/**
	 * Column indices into ALLBookProjection, read by parseAllBookCursor. The uid index is public
	 * so other code can read the id without building a Subscribe.
	 */
	private static final int ALL_BOOK_ID = 0;
	public static final int ALL_BOOK_UID = 1;
	private static final int ALL_BOOK_TITLE = 2;
	private static final int ALL_BOOK_IMAGE_THUMB = 3;
	private static final int ALL_BOOK_IMAGE_STATE = 4;
	private static final int ALL_BOOK_BOOK_TYPE = 5;
	private static final int ALL_BOOK_MIME = 6;
	private static final int ALL_BOOK_SUBMIME = 7;
	private static final int ALL_BOOK_BOOK_STATE = 8;
	private static final int ALL_BOOK_SEQ = 9;
	private static final int ALL_BOOK_CUSTOM = 10;
	private static final int ALL_BOOK_CUSTOM_URL = 11;
	private static final int ALL_BOOK_LOCAL_PATH = 12;
	private static final int ALL_BOOK_ENTRY_STATUS = 13;
	private static final int ALL_BOOK_AUTHOR = 14;
	private static final int ALL_BOOK_GROUP_ID = 15;
	private static final int ALL_BOOK_GROUP_NAME = 16;
	private static final int ALL_BOOK_SUB_TYPE = 17;
	private static final int ALL_BOOK_SEC_STATE = 18;
	private static final int ALL_BOOK_BAOYUE_ID = 19;
	private static final int ALL_BOOK_BOOKLIVE_STYLE = 20;
	private static final int ALL_BOOK_BAOYUE_FREE_ID = 21;
	private static final int ALL_BOOK_ACCESS_TIMES = 22;
	private static final int ALL_BOOK_REFRESH_TIME = 23;
	private static final int ALL_BOOK_FREE_READ_ID = 24;
	private static final int ALL_BOOK_THEME_ID = 25;
	private static final int ALL_BOOK_CLICK_COUNT = 26;
	private static final int ALL_BOOK_ACCOUNT = 27;

	/**
	 * Position of uid in ALLShelfBookProjection. parseAllShelfBookCursor itself uses literal
	 * indices 0 to 36 in array order.
	 */
	public static final int ALL_SHELF_BOOK_UID = 1;

	/**
	 * Projection for CURSOR_TYPE_ALL_OLD_BOOK. Keep it aligned with the ALL_BOOK_* constants.
	 */
	public static final String[] ALLBookProjection = { "_id", // 0
			"uid", // 1
			"title", // 2
			"img_thumb", // 3
			"img_state", // 4
			"b_type",// 5
			"mime", // 6
			"submime", // 7
			"book_state", // 8
			"seq", // 9
			"custom", // 10
			"bc_url", // 11
			"bl_path", // 12
			"e_style_main", // 13
			"b_author", // 14
			"gp", // 15
			"gp_name", // 16
			"sub_type", // 17
			"b_sec_state", // 18
			"baoyue_id", // 19
			"booklive_style", // 20
			"baoyue_free_id", // 21
			"access_times", // 22
			"refresh", // 23
			"free_read_id", // 24
			"theme", // 25
			"click_count", // 26
			"account" // 27
	};

	/**
	 * Projection for CURSOR_TYPE_ALL_SHELF_BOOK. parseAllShelfBookCursor reads it by literal
	 * position, so this order is the contract.
	 */
	public static final String[] ALLShelfBookProjection = {
			"_id",
			"uid",
			"title",
			"content",
			"img",
			"b_author",
			"gp_name",
			"gp",
			"mime",
			"submime",
			"book_state",
			"b_type",
			"bl_path",
			"update_time",
			"b_large_type",
			"total_count",
			"update_title",
			"read_count",
			"order_id",
			"record_time",
			"b_small_type",
			"integrity",
			"source_type",
			"by_book_count",
			"by_book_action",
			"by_view_url",
			"by_del_url",
			"by_info",
			"by_nonce",
			"by_update",
			"update_count",
			"coner",
			"local_update_time",
			"progress_time",
			"total_percent",
			"zone_type",
			"is_recommend_book", };

	/** The Constant CURSOR_TYPE_SUB_CENTER. */
	public static final int CURSOR_TYPE_SUB_CENTER = 1;
	
	/** The Constant CURSOR_TYPE_ALL_OLD_BOOK. */
	public static final int CURSOR_TYPE_ALL_OLD_BOOK = 2;
	
	/** The Constant CURSOR_TYPE_OFF_SUBSCRIBE. */
	public static final int CURSOR_TYPE_OFF_SUBSCRIBE = 3;
	
	/** The Constant CURSOR_TYPE_SIMPLE_SUBSCRIBE. */
	public static final int CURSOR_TYPE_SIMPLE_SUBSCRIBE = 4;
	
	/** The Constant CURSOR_TYPE_SIMPLE_BOOK. */
	public static final int CURSOR_TYPE_SIMPLE_BOOK = 5;
	
	/** The Constant CURSOR_TYPE_MY_SUBSCRIBE. */
	public static final int CURSOR_TYPE_MY_SUBSCRIBE = 6;
	
	/** The Constant CURSOR_TYPE_MY_BOOK. */
	public static final int CURSOR_TYPE_MY_BOOK = 7;
	
	/** The Constant CURSOR_TYPE_SEQ. */
	public static final int CURSOR_TYPE_SEQ = 8;

	/**
	 * Cursor types picked by the Cursor, int constructor. A type not in its switch leaves the
	 * object with default fields.
	 */
	public static final int CURSOR_TYPE_UPDATE_ACOUNT = 9;

	public static final int CURSOR_TYPE_ALL_SHELF_BOOK = 16;

	/** The m book info names. */
	private String[] mBookInfoNames;

	/** The m book info. */
	private String mBookInfo;

	/** The book recom content. */
	private String mBookRecomContent;

	/**
	 * Begin and end times for limited-free, sales and share periods. The JSON constructor sets the
	 * matching mBookState flag only when both ends are greater than 0.
	 */
	private long mBookLimitedFreeBegin, mBookLimitedFreeEnd;
	private long mBookSalesBegin, mBookSalesEnd;
	private long mBookShareBegin, mBookShareEnd;
	/**
	 * Set from entry.hasPayInfo in copyFrom and returned by isBookBought.
	 */
	private boolean mIsBookBought;
	private String mSTag;
	private String mAccount;

	/**
	 * Shelf fields filled by the shelf cursor, the book-shelf JSON and convertShelfData.
	 */
	private int mBookSmallType;
	private int mIntegrity;
	private int mSourceType;
	private int mZoneType;
	private int mCorner;
	private int mBaoyueCount;
	private int mBaoyueAction;
	private String mBaoyueViewUrl;
	private String mBaoyueDelUrl;
	private String mInfo;
	private String mNonce;
	private long mBaoyueUpdate;
	private int mIsRecommendBook;
	private long mUpdateTime;
	private long mLocalUpdateTime;
	private int mTotalCount;
	private int mUpdateCount;
	private String mUpdateTitle;
	private String mSecId;
	/**
	 * Reading progress ratios. The shelf cursor reads total percent as an int column, so only the
	 * whole part reaches this double on that path.
	 */
	private double mPercent;
	private double mTotalPercent;
	private int mReadCount;
	private int mUnReadCount;
	private long mProgressTime;
	private int mOrder;
	private long mSubRecordTime;

	/**
	 * Defaults to "book". The shelf cursor forces the book entry state when this equals "book"
	 * ignoring case, and isBaoyue tests for "monthly".
	 */
	private String mBookLargeType = "book";

	/**
	 * 解析更新计数cursor
	 * 
	 * @param cursor
	 *            cursor
	 */
	private void parseUpdateACountSubscribe(Cursor cursor) {
		// Fills only id, custom type, link, latest aid and open time; every other field keeps its
		// default.
		mId = cursor.getString(SIMPLE_UPDATE_ACOUNT_UID);
		mCustomType = cursor.getString(SIMPLE_UPDATE_ACOUNT_CUSTOM);
		mLinkAlernate = cursor.getString(SIMPLE_UPDATE_ACOUNT_LINK);
		mLatestAid = cursor.getString(SIMPLE_UPDATE_ACOUNT_LAST_VIEW_AID);
		mLastOpenTime = cursor.getLong(SIMPLE_UPDATE_ACOUNT_LAST_VIEW_TIME);
		// Prefers the last-viewed-article time and falls back to the last open time only when that
		// is 0 or negative. Example: view time 0 and open time 1700 give 1700.
		if (mLastOpenTime <= 0L) {
			mLastOpenTime = cursor.getLong(SIMPLE_UPDATE_ACOUNT_LAST_OPEN_TIME);
		}
	}

	/**
	 * parse id and seq
	 * 
	 * @param cursor
	 *            cursor
	 */
	private void parseSeqSubscribe(Cursor cursor) {
		// Reads the two-column SimpleSeqProjection, uid then seq.
		mId = cursor.getString(0);
		mSeq = cursor.getInt(1);
	}

	/**
	 * parse simple subscribe
	 * 
	 * @param cursor
	 *            cursor
	 */
	private void parseSimpleSubscribe(Cursor cursor) {
		_ID = cursor.getInt(SIMPLE_SUB_ID);
		mId = cursor.getString(SIMPLE_SUB_UID);

		mTitle = cursor.getString(SIMPLE_SUB_TITLE);
		mEntryStyle = cursor.getString(SIMPLE_SUB_ENTRY_STYLE);
		mEntryState = cursor.getInt(SIMPLE_SUB_ENTRY_STATUS);
		mLinkAlernate = cursor.getString(SIMPLE_SUB_LINK);
		mLatestAid = cursor.getString(SIMPLE_SUB_LASTAID);

		mSeq = cursor.getInt(SIMPLE_SUB_SEQ);
		mOffline = cursor.getInt(SIMPLE_SUB_OFFLINE) != 0;
		mOfflineLevel = cursor.getInt(SIMPLE_SUB_OFF_LEVEL);

		mLinkConver = cursor.getString(SIMPLE_SUB_IMAGE);
		mLinkConverThumbnail = cursor.getString(SIMPLE_SUB_IMAGE_THUMB);
		mLinkConverState = cursor.getInt(SIMPLE_SUB_IMAGE_STATE);

		mPage2Url = cursor.getString(SIMPLE_SUB_PAGE2_URL);
		mRefreshTime = cursor.getLong(SIMPLE_SUB_REFRESH_TIME);
		mOldImage = cursor.getString(SIMPLE_SUB_OLD_IMAGE);
		mNeedUpdate = cursor.getInt(SIMPLE_SUB_NEED_UPDATE) != 0;

		mCustomType = cursor.getString(SIMPLE_SUB_CUSTOM_TYPE);
		mNewOrOfflineArticleCount = cursor.getInt(SIMPLE_SUB_NEW_ARTICLE_COUNT);
		mSlogan = cursor.getString(SIMPLE_SUB_SLOGAN);

		mGroupId = cursor.getInt(SIMPLE_SUB_GROUP_ID);
		mGroupName = cursor.getString(SIMPLE_SUB_GROUP_NAME);
		mUpdated = cursor.getLong(SIMPLE_SUB_UPDATED);
		// Rows from the local subscription tables always count as subscribed and subscribeable,
		// whatever the row says.
		mIsSubscribed = true;
		mIsSubscribeable = true;
	}

	/**
	 * parse simple book
	 * 
	 * @param cursor
	 *            cursor
	 */
	private void parseSimpleBook(Cursor cursor) {

		_ID = cursor.getInt(SIMPLE_BOOK_ID);
		mId = cursor.getString(SIMPLE_BOOK_UID);

		mTitle = cursor.getString(SIMPLE_BOOK_TITLE);
		mEntryStyle = cursor.getString(SIMPLE_BOOK_ENTRY_STYLE);
		mEntryState = cursor.getInt(SIMPLE_BOOK_ENTRY_STATUS);
		mLinkAlernate = cursor.getString(SIMPLE_BOOK_LINK);

		mSeq = cursor.getInt(SIMPLE_BOOK_SEQ);
		mBookState = cursor.getInt(SIMPLE_BOOK_BOOK_STATE);

		mLinkConver = cursor.getString(SIMPLE_BOOK_IMAGE);
		mLinkConverThumbnail = cursor.getString(SIMPLE_BOOK_IMAGE_THUMB);
		mLinkConverState = cursor.getInt(SIMPLE_BOOK_IMAGE_STATE);
		mPage2Url = cursor.getString(SIMPLE_BOOK_PAGE2_URL);
		mBookMime = cursor.getString(SIMPLE_BOOK_MIME);
		mBookSubMime = cursor.getString(SIMPLE_BOOK_SUBMIME);

		mRefreshTime = cursor.getLong(SIMPLE_REFRESH_TIME);

		mBookType = cursor.getInt(SIMPLE_BOOK_TYPE);
		mLocalBookPath = cursor.getString(SIMPLE_LOCAL_PATH);

		mGroupId = cursor.getInt(SIMPLE_BOOK_GROUP_ID);
		mGroupName = cursor.getString(SIMPLE_BOOK_GROUP_NAME);
		mBookLiveStyle = cursor.getInt(SIMPLE_BOOK_LIVE_STYLE);
		mUpdated = cursor.getLong(SIMPLE_BOOK_UPDATED);
		mIsSubscribed = true;
		mIsSubscribeable = true;
	}

	/**
	 * parse my subscribe
	 * 
	 * @param cursor
	 *            cursor
	 */
	private void parseMySubscribe(Cursor cursor) {
		// Reads every column of MySubscribeProjection except rank-related display data.
		_ID = cursor.getInt(MY_SUB_ID);
		mId = cursor.getString(MY_SUB_UID);

		mTitle = cursor.getString(MY_SUB_TITLE);
		mContent = cursor.getString(MY_SUB_CONTENT);

		mLinkConver = cursor.getString(MY_SUB_IMAGE);
		mLinkConverThumbnail = cursor.getString(MY_SUB_IMAGE_THUMB);
		mLinkConverState = cursor.getInt(MY_SUB_IMAGE_STATE);

		mEntryStyle = cursor.getString(MY_SUB_ENTRY_STYLE);
		mEntryState = cursor.getInt(MY_SUB_ENTRY_STATUS);

		mCustomType = cursor.getString(MY_SUB_CUSTOM);
		mCustomId = cursor.getString(MY_SUB_CUSTOM_ID);

		mLinkAlernate = cursor.getString(MY_SUB_LINK);

		mRank = cursor.getFloat(MY_SUB_RANK);
		mSubCount = cursor.getInt(MY_SUB_SUB_COUNT);
		mSummary = cursor.getString(MY_SUB_SUMMARY);
		mLatestAid = cursor.getString(MY_SUB_LASTAID);
		mUpdated = cursor.getLong(MY_SUB_UPDATED);
		// This value from the subscribed column is overwritten with true at the end of the method.
		mIsSubscribed = cursor.getInt(MY_SUB_SUBSCRIBED) != 0;
		mNeedUpdate = cursor.getInt(MY_SUB_NEED_UPDATE) != 0;
		mUpdateFreq = cursor.getString(MY_SUB_UPDATE_FREQ);

		mSeq = cursor.getInt(MY_SUB_SEQ);
		mOffline = cursor.getInt(MY_SUB_OFFLINE) != 0;
		mOfflineLevel = cursor.getInt(MY_SUB_OFF_LEVEL);

		mOldImage = cursor.getString(MY_SUB_OLD_IMAGE);
		mRefreshTime = cursor.getLong(MY_SUB_REFRESH_TIME);
		mPage2Url = cursor.getString(MY_SUB_PAGE2_URL);

		mNewOrOfflineArticleCount = cursor.getInt(MY_SUB_NEW_ARTICLE_COUNT);
		mSlogan = cursor.getString(MY_SUB_SLOGAN);

		mGroupId = cursor.getInt(MY_SUB_GROUP_ID);
		mGroupName = cursor.getString(MY_SUB_GROUP_NAME);

		mBgColor = cursor.getInt(MY_SUB_BG_COLOR);

		mLogoHref = cursor.getString(MY_SUB_IMAGE_LOGO);
		mSubType = cursor.getInt(MY_SUB_SUB_TYPE);
		mConfig = cursor.getInt(MY_SUB_CONFIG);

		mLastViewAid = cursor.getString(MY_SUB_LAST_VIEW_AID);

		// Fills the same field that getLastOpenTime and getBookLastOpenTime return.
		mLastOpenTime = cursor.getLong(MY_SUB_LAST_VIEW_ATIME);

		mCategory = cursor.getString(MY_SUB_CATEGORY);
		mIsSubscribed = true;
		mIsSubscribeable = true;
	}

	/**
	 * parse my book
	 * 
	 * @param cursor
	 *            cursor
	 */
	private void parseMyBook(Cursor cursor) {
		// Like parseMySubscribe, the subscribed column is read and then overridden with true
		// below.
		_ID = cursor.getInt(MY_BOOK_ID);
		mId = cursor.getString(MY_BOOK_UID);

		mTitle = cursor.getString(MY_BOOK_TITLE);
		mContent = cursor.getString(MY_BOOK_CONTENT);

		mLinkConver = cursor.getString(MY_BOOK_IMAGE);
		mLinkConverThumbnail = cursor.getString(MY_BOOK_IMAGE_THUMB);
		mLinkConverState = cursor.getInt(MY_BOOK_IMAGE_STATE);

		mEntryStyle = cursor.getString(MY_BOOK_ENTRY_STYLE);
		mEntryState = cursor.getInt(MY_BOOK_ENTRY_STATUS);
		mLinkAlernate = cursor.getString(MY_BOOK_LINK);
		mRank = cursor.getFloat(MY_BOOK_RANK);
		mSubCount = cursor.getInt(MY_BOOK_SUB_COUNT);

		mSummary = cursor.getString(MY_BOOK_SUMMARY);
		mUpdated = cursor.getLong(MY_BOOK_UPDATED);
		mIsSubscribed = cursor.getInt(MY_BOOK_SUBSCRIBED) != 0;
		mSeq = cursor.getInt(MY_BOOK_SEQ);

		mRefreshTime = cursor.getLong(MY_BOOK_REFRESH_TIME);

		mBookAuthor = cursor.getString(MY_BOOK_BOOK_AUTHOR);
		mBookState = cursor.getInt(MY_BOOK_BOOK_STATE);

		mBookTranslator = cursor.getString(MY_BOOK_TRANSLATOR);
		mPage2Url = cursor.getString(MY_BOOK_PAGE2_URL);
		mBookMime = cursor.getString(MY_BOOK_MIME);
		mBookSubMime = cursor.getString(MY_BOOK_SUBMIME);
		mBookBuyHardCopyHref = cursor.getString(MY_BOOK_BUYHREF);
		mBookPayDesc = cursor.getString(MY_BOOK_PAYDESC);

		mGroupId = cursor.getInt(MY_BOOK_GROUP_ID);
		mGroupName = cursor.getString(MY_BOOK_GROUP_NAME);

		mSubType = cursor.getInt(MY_BOOK_SUB_TYPE);

		mBookSecState = cursor.getInt(MY_BOOK_SEC_STATE);
		mBookBaoYueId = cursor.getString(MY_BOOK_BAOYUE_ID);
		mBookLiveStyle = cursor.getInt(MY_BOOK_BOOKLIVE_STYLE);
		mBookBaoYueFreeId = cursor.getString(MY_BOOK_BAOYUE_FREE_ID);
		mAccessTimes = cursor.getInt(MY_BOOK_ACCESS_TIMES);
		mBookFreeReadId = cursor.getString(MY_BOOK_FREE_READ_ID);
		mTheme = cursor.getString(MY_BOOK_THEME_ID);
		mSubClicksCount = cursor.getString(MY_BOOK_CLICK_COUNT);
		mIsSubscribed = true;
		mIsSubscribeable = true;
	}

	/**
	 * parse offline subscribe
	 * 
	 * @param cursor
	 *            cursor
	 */
	private void parseOfflineSubscribe(Cursor cursor) {
		// This projection has no row-id read, so _ID stays 0 for offline rows.
		mId = cursor.getString(OFF_SUB_UID);
		mTitle = cursor.getString(OFF_SUB_TITLE);
		mLinkConverThumbnail = cursor.getString(OFF_SUB_IMAGE_THUMB);
		mLinkConverState = cursor.getInt(OFF_SUB_IMAGE_STATE);
		mEntryStyle = cursor.getString(OFF_SUB_ENTRY_STYLE);

		mEntryState = cursor.getInt(OFF_SUB_ENTRY_STATE);
		mNewOrOfflineArticleCount = cursor.getInt(OFF_SUB_ARTICLE_COUNT);
		mOfflineSubInfo = cursor.getString(OFF_SUB_INFO);

		mOffSubState = cursor.getInt(OFF_SUB_OFF_STATE);
		mCustomType = cursor.getString(OFF_SUB_CUSTOM);
		mSlogan = cursor.getString(OFF_SUB_SLOGAN);

		mGroupId = cursor.getInt(OFF_SUB_GROUP_ID);
		mGroupName = cursor.getString(OFF_SUB_GROUP_NAME);
		// Plain assignment rather than OR, so the offline origin becomes the only mState flag
		// after this parser.
		mState = STATE_FROM_OFFLINE;
		mIsSubscribed = true;
		mIsSubscribeable = true;
	}

	private void parseAllBookCursor(Cursor cursor) {

		_ID = cursor.getInt(ALL_BOOK_ID);
		mId = cursor.getString(ALL_BOOK_UID);

		mTitle = cursor.getString(ALL_BOOK_TITLE);
		mLinkConverThumbnail = cursor.getString(ALL_BOOK_IMAGE_THUMB);
		// This projection has no full-size cover column, so the thumbnail serves as both cover and
		// thumbnail.
		mLinkConver = mLinkConverThumbnail;
		mLinkConverState = cursor.getInt(ALL_BOOK_IMAGE_STATE);
		mBookType = cursor.getInt(ALL_BOOK_BOOK_TYPE);
		mBookMime = cursor.getString(ALL_BOOK_MIME);
		mBookSubMime = cursor.getString(ALL_BOOK_SUBMIME);
		mBookState = cursor.getInt(ALL_BOOK_BOOK_STATE);
		mSeq = cursor.getInt(ALL_BOOK_SEQ);
		mCustomType = cursor.getString(ALL_BOOK_CUSTOM);
		mCustomHref = cursor.getString(ALL_BOOK_CUSTOM_URL);
		mLocalBookPath = cursor.getString(ALL_BOOK_LOCAL_PATH);
		mEntryState = cursor.getInt(ALL_BOOK_ENTRY_STATUS);
		mBookAuthor = cursor.getString(ALL_BOOK_AUTHOR);
		mGroupId = cursor.getInt(ALL_BOOK_GROUP_ID);
		mGroupName = cursor.getString(ALL_BOOK_GROUP_NAME);
		mSubType = cursor.getInt(ALL_BOOK_SUB_TYPE);

		mBookSecState = cursor.getInt(ALL_BOOK_SEC_STATE);
		mBookBaoYueId = cursor.getString(ALL_BOOK_BAOYUE_ID);
		mBookLiveStyle = cursor.getInt(ALL_BOOK_BOOKLIVE_STYLE);
		mBookBaoYueFreeId = cursor.getString(ALL_BOOK_BAOYUE_FREE_ID);
		mAccessTimes = cursor.getInt(ALL_BOOK_ACCESS_TIMES);
		mRefreshTime = cursor.getLong(ALL_BOOK_REFRESH_TIME);
		mBookFreeReadId = cursor.getString(ALL_BOOK_FREE_READ_ID);
		mTheme = cursor.getString(ALL_BOOK_THEME_ID);
		mSubClicksCount = cursor.getString(ALL_BOOK_CLICK_COUNT);
		mAccount = cursor.getString(ALL_BOOK_ACCOUNT);
		// Rebuilds the style code from the entry state for book and magazine rows; other states
		// leave mEntryStyle null until getEntry_Style derives it.
		switch (mEntryState) {
		case ENTRY_STATUS_BOOK:
			mEntryStyle = "" + ENTRY_STATUS_BOOK;
			break;
		case ENTRY_STATUS_MAGAZINE:
			mEntryStyle = "" + ENTRY_STATUS_MAGAZINE;
		}
		mIsSubscribed = true;
		mIsSubscribeable = true;
	}

	private void parseAllShelfBookCursor(Cursor cursor) {
		// Literal indices follow ALLShelfBookProjection; a column added there needs a matching
		// read here.
		_ID = cursor.getInt(0);
		mId = cursor.getString(1);
		mTitle = cursor.getString(2);
		mContent = cursor.getString(3);
		mLinkConver = cursor.getString(4);
		mBookAuthor = cursor.getString(5);
		mGroupName = cursor.getString(6);
		mGroupId = cursor.getInt(7);
		mBookMime = cursor.getString(8);
		mBookSubMime = cursor.getString(9);
		mBookState = cursor.getInt(10);
		mBookType = cursor.getInt(11);
		mLocalBookPath = cursor.getString(12);
		mUpdateTime = cursor.getLong(13);
		mBookLargeType = cursor.getString(14);
		mTotalCount = cursor.getInt(15);
		mUpdateTitle = cursor.getString(16);
		mReadCount = cursor.getInt(17);
		mOrder = cursor.getInt(18);
		mSubRecordTime = cursor.getLong(19);
		mBookSmallType = cursor.getInt(20);
		mIntegrity = cursor.getInt(21);
		mSourceType = cursor.getInt(22);
		mBaoyueCount = cursor.getInt(23);
		mBaoyueAction = cursor.getInt(24);
		mBaoyueViewUrl = cursor.getString(25);
		mBaoyueDelUrl = cursor.getString(26);
		mInfo = cursor.getString(27);
		mNonce = cursor.getString(28);
		mBaoyueUpdate = cursor.getLong(29);
		mUpdateCount = cursor.getInt(30);
		mCorner = cursor.getInt(31);
		mLocalUpdateTime = cursor.getLong(32);
		mProgressTime = cursor.getLong(33);
		mTotalPercent = cursor.getInt(34);
		mZoneType = cursor.getInt(35);
		mIsRecommendBook = cursor.getInt(36);
		// Shelf rows store a large type string instead of an entry state, so "book" is turned into
		// ENTRY_STATUS_BOOK before the style switch runs. Other large types keep entry state 0.
		if("book".equalsIgnoreCase(mBookLargeType)){
			mEntryState = ENTRY_STATUS_BOOK;
		}
		switch (mEntryState) {
		case ENTRY_STATUS_BOOK:
			mEntryStyle = "" + ENTRY_STATUS_BOOK;
			break;
		case ENTRY_STATUS_MAGAZINE:
			mEntryStyle = "" + ENTRY_STATUS_MAGAZINE;
		}
		mIsSubscribed = true;
		mIsSubscribeable = true;
	}

	/**
	 * parse subscribe center
	 * 
	 * @param cursor
	 *            cursor
	 */
	private void parseSubCenterCursor(Cursor cursor) {
		_ID = cursor.getInt(SUB_CENTER_ID);
		mId = cursor.getString(SUB_CENTER_UID);
		mTitle = cursor.getString(SUB_CENTER_TITLE);
		mContent = cursor.getString(SUB_CENTER_CONTENT);

		mLinkAlernate = cursor.getString(SUB_CENTER_LINK);
		mLinkConver = cursor.getString(SUB_CENTER_IMAGE);
		mLinkConverThumbnail = cursor.getString(SUB_CENTER_IMAGE_THUMB);
		mLinkConverState = cursor.getInt(SUB_CENTER_IMAGE_STATE);

		// Rank is read as a double and narrowed to float.
		mRank = (float) cursor.getDouble(SUB_CENTER_RANK);
		mEntryStyle = cursor.getString(SUB_CENTER_ENTRY_STYLE);
		mEntryState = cursor.getInt(SUB_CENTER_ENTRY_STATUS);

		mLinkPreview = cursor.getString(SUB_CENTER_PREVIEW);

		mIsSubscribeable = cursor.getInt(SUB_CENTER_SUBSCRIBEABLE) != 0;
		mIsSubscribed = cursor.getInt(SUB_CENTER_SUBSCRIBED) != 0;

		mBookInfo = cursor.getString(SUB_CENTER_BOOK_INFO);
		mState = cursor.getInt(SUB_CENTER_STATUS);
		mSubCount = cursor.getInt(SUB_CENTER_SUB_COUNT);

		mBookState = cursor.getInt(SUB_CENTER_BOOK_STATE);
		mBookAuthor = cursor.getString(SUB_CENTER_BOOK_AUTHOR);
		mBookCategory = cursor.getString(SUB_CENTER_BOOK_CATEGORY);

		mCustomType = cursor.getString(SUB_CENTER_CUSTOM);
		mCustomId = cursor.getString(SUB_CENTER_CUSTOM_ID);

		mCustomHref = cursor.getString(SUB_CENTER_CUSTOM_HREF);
		mCustomDesc = cursor.getString(SUB_CENTER_CUSTOM_DESC);
		mSubType = cursor.getInt(SUB_CENTER_SUB_TYPE);

		mBookType = cursor.getInt(SUB_CENTER_BOOK_TYPE);
		mBookMime = cursor.getString(SUB_CENTER_BOOK_MIME);

		mBookSubMime = cursor.getString(SUB_CENTER_BOOK_SUBMIME);
		mBookSize = cursor.getLong(SUB_CENTER_BOOK_SIZE);
		mBookNewPoint = cursor.getInt(SUB_CENTER_BOOK_NEWPOINT);

		mBookDownloadTimes = cursor.getLong(SUB_CENTER_BOOK_DOWNLOAD_TIMES);
		mBookSharer = cursor.getString(SUB_CENTER_BOOK_SHARER);
		mBookSharerUserId = cursor.getString(SUB_CENTER_BOOK_SHARER_USERID);

		mAR = cursor.getString(SUB_CENTER_CENTER_AR);
		// Derives a style code only when the row has none, and only for book and magazine states.
		if (mEntryStyle == null) {
			switch (mEntryState) {
			case ENTRY_STATUS_BOOK:
				mEntryStyle = "" + ENTRY_STATUS_BOOK;
				break;
			case ENTRY_STATUS_MAGAZINE:
				mEntryStyle = "" + ENTRY_STATUS_MAGAZINE;
			}
		}

		// Must run after mBookType is read above, because isLocalSDCardBook tests that field. For
		// an SD card book the custom href column holds the file path.
		if (isLocalSDCardBook())
			mLocalBookPath = mCustomHref;

		mBookPrice = cursor.getInt(SUB_CENTER_BOOK_PRICE);
		mBookNPrice = cursor.getInt(SUB_CENTER_BOOK_NEW_PRICE);
		mBookWPrice = cursor.getInt(SUB_CENTER_BOOK_W_PRICE);
		mBookNWPrice = cursor.getInt(SUB_CENTER_BOOK_NEW_W_PRICE);
		mBookRecomContent = cursor.getString(SUB_CENTER_BOOK_RECOMCONTENT);
		mBookLiveStyle = cursor.getInt(SUB_CENTER_BOOKLIVE_STYLE);
		mSummary = cursor.getString(SUB_CENTER_SUMMARY);
		mBookCategoryCount = cursor.getInt(SUB_CENTER_CATEGORY_COUNT);
		mTips = cursor.getString(SUB_CENTER_TIPS);
		mBookBaoYueId = cursor.getString(SUB_CENTER_BAOYUE_ID);
		mBookFreeReadId = cursor.getString(SUB_CENTER_FREE_READ_ID);
		mBookDaClickString = cursor.getString(SUB_CENTER_BOOK_DA_CLICK);
	}

	/**
	 * Instantiates a new subscribe
	 */
	public Subscribe(String id) {
		// Delegates with entry state 0, the news state, and sets the headline flag when id is the
		// headline id.
		this(id, 0);
	}

	/**
	 * Checks for the reserved pseudo-subscriptions by exact id match; a null mId gives false.
	 */
	public boolean isHeadline() {
		return SUB_HEADLINE_ID.equals(mId);
	}

	public boolean isHeadlineDiscover() {
		return SUB_HEADLINE_DISCOVER_ID.equals(mId);
	}

	public boolean isOfflineSubscribe() {
		return SUB_OFFLINE_ID.equals(mId);
	}

	public boolean isFavoriteSubscribe() {
		return SUB_FAVORITE_ID.equals(mId);
	}

	public boolean isRecentSubscribe() {
		return SUB_RECENT_ID.equals(mId);
	}

	/**
	 * 格式化Subscribe.
	 * 
	 * @param entry
	 */
	public void copyFrom(AtomEntry entry) {
		// Overwrites almost every field from the entry but leaves seq, offline state, old image,
		// refresh time and preview link to the AtomEntry constructor. It can also be called on an
		// existing object to refresh it.
		mId = entry.getEntryId();
		mTitle = entry.getTitleText();
		mTips = entry.getTips();
		mCategory = entry.getCustomLabel();
		mContent = entry.getContentText();

		mLinkConver = entry.getLinkHref(LinkType.EConver);
		mLinkConverThumbnail = entry.getLinkHref(LinkType.EConverThumbnail);
		// Cover state comes from the full cover link if present, otherwise from the thumbnail
		// link. parseConverState also sets mBgColor and mConfig as a side effect.
		Link linkConver = entry.getLinkByType(LinkType.EConver);
		if(linkConver!=null){
			mLinkConverState = parseConverState(linkConver);
		}else{
			Link linkSmallConver = entry.getLinkByType(LinkType.EConverThumbnail);
			mLinkConverState = parseConverState(linkSmallConver);
		}
		mEntryStyle = entry.getEntryStatusText();
		mEntryState = parseEntryStatus(entry.getEntryTypeValue());

		mCustomType = entry.getCustomizationTypeName();
		mCustomId = entry.getCustomizationId();
		mCustomHref = entry.getSubHref();
		mCustomDesc = entry.getDesc();

		mLinkAlernate = entry.getLinkHref(LinkType.EAlernate);
		// An empty alternate link falls back to the sub-preview link.
		if (TextUtils.isEmpty(mLinkAlernate)) {
			mLinkAlernate = entry.getLinkHref(LinkType.ESubPreview);
		}
		mRank = (float) entry.getRankingValue();
		mSubCount = entry.getSubscribeCount();
		mSubClicks = entry.getSubscribeText1();
		mSubClicksCount = entry.getSubscribeText2();
		mAccessTimes = entry.getAssessTotal();
		mAccessGenTieTimes = entry.getGTimes();

		mSummary = entry.getSummary();

		mUpdateFreq = entry.getSubscribeName();
		mLatestAid = entry.getLatestAid();
		// Without an updated element the previous mUpdated value is kept.
		UpdatedElement updatedElement = entry.getUpdated();
		if (updatedElement != null) {
			mUpdated = updatedElement.getUpdatedMillis();
		}

		mIsSubscribed = entry.isSubscribed();
		mNeedUpdate = entry.isNeedUpdate();

		// Clearing mBookInfo and then calling getBookInfo rebuilds the JSON text from the new
		// names array, so both forms stay consistent.
		mBookInfo = null;
		mBookInfoNames = entry.getTopInfoArray();
		getBookInfo();

		// For book and magazine entries these three ids are replaced again in the second book
		// block below.
		mBookBaoYueId = entry.getBookId(false);
		mBookBaoYueFreeId = entry.getFreeBookIdChecked(false);
		mBookFreeReadId = entry.getFreeReadBookId();
		mAR = entry.getArtist();
		
		mGroupId = entry.getGroupId();
		mGroupName = entry.getGroupName();
		
		mLogoHref = entry.getLogoHref();
		
		// Magazine-style entries get the SUB_TYPE_MAG bit; all others get sub type 0.
		if(entry.isMagazineStyle()) {
			mSubType = SUB_TYPE_MAG;
		}else{
			mSubType = 0;
		}
		
		// isBookOrMagazine reads mEntryState, which was set a few lines above, so the order
		// matters.
		if (isBookOrMagazine()) {

			mBookAuthor = entry.getAuthorName();
			mBookTranslator = entry.getBookSubtitle();
			mBookState = parseBookState(entry);
			mBookSecState = parseBookSecState(entry);
			Link linkMime = entry.getSampleOrOriginal();
			if (linkMime != null) {
				mBookMime = linkMime.getMime();
				mBookSubMime = linkMime.getSubMime();
				mBookLiveStyle = linkMime.getBookLiveStyle();
			}

			Link link = entry.getBuyHardCopyLink();
			if (link != null) {
				mBookBuyHardCopyHref = link.getHref();

			}
			mBookPayDesc = entry.getBookStatus();
			mBookLimitedFreeBegin = entry.getBookStart();
			mBookLimitedFreeEnd = entry.getBookLimit();
			mBookSalesBegin = entry.getBookOffset();
			mBookSalesEnd = entry.getBookRemain();
			mBookShareBegin = entry.getBookStateTime();
			mBookShareEnd = entry.getBookEndTime();
			mIsBookBought = entry.hasPayInfo();

		} else {

			// Two customization types are turned into book entries: entry state becomes book and
			// mBookType gets a local type with the 0x1000 or 0x2000 flag, so isLocalBook is true
			// for them.
			if (mCustomType != null) {
				BlogSource type = getCustomizationType();
				switch (type) {
				case SinaIAsk:
				case BaiduWenku:
					mEntryState = ENTRY_STATUS_BOOK;
					mBookMime = entry.getContentType();
					mBookSubMime = null;
					mBookState = parseLocalBookState(entry);
					mBookType = getLocalBookType(mBookMime, type);

				}
			}
			// OR keeps any flags already in mState, such as headline origin.
			if (entry.isCustomContent()) {
				mState |= STATE_IS_CUSTOM_CONTENT;
			}
		}

		// Marks the object as filled from a full entry; cursor-built objects leave this false.
		isFullInfo = true;
		mIsSubscribeable = entry.hasSubscribeHref();
		mCommentHref = entry.getLinkHref(LinkType.EComment);
		mCommentNewHref = entry.getLinkHref(LinkType.ECommentNew);
		mAccessHref = entry.getAssessString();
		mAccessNewHref = entry.getNewCommentUrl();
		mRankHref = entry.getUpdatedTime();
		mRelatedHref = entry.getLinkHref(LinkType.ERelated);
		mAuthorProfile = entry.getAuthorProfile();
		// Second book block. The comment, detail and price fields it sets are exactly the ones
		// writeToParcel carries in its second book-only section.
		if (isBookOrMagazine()) {
			mBookDetailHref = entry.getLinkHref(LinkType.EBookDetail);
			mBookPublicher = entry.getBookAuthor();
			mBookSize = entry.getBookUpdateTime();
			mBookPrice = entry.getBookPages();
			mBookNPrice = entry.getBookChapters();
			mBookWPrice = entry.getBookWords();
			mBookNWPrice = entry.getBookImages();
			mBookCategory = entry.getBookCover();
			mBookAuthorizer = entry.getBookFormat();
			mBookKeyName = entry.getBookPublisher();
			mBookUpdated = entry.getBookTimeValue();
			mBookLatestSection = entry.getBookCode();
			mBookAllNeedBuy = entry.getBookLevel();
			mBookNewPoint = entry.getBookStatusCode();
			mBookDownloadTimes = entry.getBookExtra();
			mBookSharer = entry.getBookAuthorId();
			mBookSharerUserId = entry.getBookCoverId();
			mBookPrivacy = entry.getBookFlags();
			mBookPriceString = entry.getBookSubtitleText();
			mBookWords = entry.getBookLong();
			mBookTotalArticleCount = entry.getBookInt();

			mBookBaoYueId = entry.getReadBookId();
			mBookBaoYueFreeId = entry.getFreeBookId();
			mBookFreeReadId = entry.getFreeReadBookId();

			Link linkBookPreview = entry.getLinkByType(LinkType.EBookPreview);
			if (linkBookPreview != null) {
				mLinkBookPreview = linkBookPreview.getHref();
				mBookPreviewMime = linkBookPreview.getMime();
			}

			Link linkBookPayInfo = entry.getLinkByType(LinkType.EBookPayInfo);
			if (linkBookPayInfo != null) {
				mLinkBookPayInfo = linkBookPayInfo.getHref();
			}
			mBookRecomContent = entry.getBookLanguage();
			mTheme = entry.getBookIsbn();
		}
		mLabels = entry.getLabels();
		mChapterName = entry.getBookTitle();
		mChapterUpdate = entry.getBookDate();
		mBookCategoryCount = entry.getCustomCount();
		// Each special child is converted with the AtomEntry constructor, which calls copyFrom
		// again, so nested specials are converted too.
		if (entry.getSpecialEntries() != null
				&& entry.getSpecialEntries().size() > 0) {
			List<AtomEntry> specialList = entry.getSpecialEntries();
			mSpecialList = new ArrayList<Subscribe>();
			for (int i = 0; i < specialList.size(); i++) {
				mSpecialList.add(new Subscribe(specialList.get(i)));
			}
		}
		// Sets STATE_IS_SPECIAL_TOPIC, which later makes setSubscribeOfflineFeedArgs also store
		// the banner image.
		if (entry.hasSpecial()) {
			setSpeicalTopic(true);
			mSpecialType = entry.getSpecialType();
		}
	}

	/**
	 * Instantiates a new subscribe
	 */
	public Subscribe(AtomEntry entry) {
		// copyFrom runs first, then the list-only fields that copyFrom leaves alone are filled.
		copyFrom(entry);
		mSeq = entry.getRank();
		mOffline = entry.isOffline();
		mOfflineLevel = entry.getPosition();
		mOldImage = entry.getSourceUrl();
		mRefreshTime = entry.getLastModified();
		mLinkPreview = entry.getLinkHref(LinkType.ESubPreview);
	}

	/**
	 * 通过cursor进行构造.
	 * 
	 * @param cursor
	 *            the cursor
	 * @param cursorType
	 *            the cursor type
	 */
	public Subscribe(Cursor cursor, int cursorType) {
		// Picks the parser whose index constants match the projection the caller used; a mismatch
		// reads wrong columns silently or throws on a missing index.
		switch (cursorType) {
		case CURSOR_TYPE_SUB_CENTER:
			parseSubCenterCursor(cursor);
			break;
		case CURSOR_TYPE_ALL_OLD_BOOK:
			parseAllBookCursor(cursor);
			break;
		case CURSOR_TYPE_ALL_SHELF_BOOK:
			parseAllShelfBookCursor(cursor);
			break;
		case CURSOR_TYPE_OFF_SUBSCRIBE:
			parseOfflineSubscribe(cursor);
			break;
		case CURSOR_TYPE_SIMPLE_SUBSCRIBE:
			parseSimpleSubscribe(cursor);
			break;
		case CURSOR_TYPE_SIMPLE_BOOK:
			parseSimpleBook(cursor);
			break;
		case CURSOR_TYPE_MY_SUBSCRIBE:
			parseMySubscribe(cursor);
			break;
		case CURSOR_TYPE_MY_BOOK:
			parseMyBook(cursor);
			break;
		case CURSOR_TYPE_SEQ:
			parseSeqSubscribe(cursor);
			break;
		case CURSOR_TYPE_UPDATE_ACOUNT:
			parseUpdateACountSubscribe(cursor);
			break;
		}
	}

	/**
	 * 通过cursor进行构造.
	 * 
	 * @param cursor
	 *            the cursor
	 * @param isBook
	 *            是否为图书
	 */
	public Subscribe(Cursor cursor, boolean isBook) {
		// The boolean form chooses between the two full projections, MyBookProjection and
		// MySubscribeProjection.
		if (isBook) {
			parseMyBook(cursor);
		} else {
			parseMySubscribe(cursor);
		}
	}

	/**
	 * 通过cursor进行构造.
	 * 
	 * @param cursor
	 *            the cursor
	 * @param isBook
	 *            是否为图书
	 * @param isSimple
	 *            是否为简单数据集
	 */
	public Subscribe(Cursor cursor, boolean isBook, boolean isSimple) {
		// Only isBook chooses the parser; both branches use the simple projections.
		if (isBook) {
			parseSimpleBook(cursor);
		} else {
			parseSimpleSubscribe(cursor);
		}
	}

	/**
	 * 从Parcel中读取.
	 * 
	 * @param parcel
	 *            the parcel
	 */
	@SuppressWarnings("unchecked")
	public Subscribe(Parcel parcel) {
		// Reads fields in exactly the order writeToParcel writes them. Any change on one side must
		// be mirrored on the other or every later field shifts.
		_ID = parcel.readInt();
		mId = parcel.readString();
		mTitle = parcel.readString();
		mContent = parcel.readString();
		mCategory = parcel.readString();

		mLinkConver = parcel.readString();
		mLinkConverThumbnail = parcel.readString();
		mLinkConverState = parcel.readInt();

		mEntryStyle = parcel.readString();
		mEntryState = parcel.readInt();

		mCustomType = parcel.readString();
		mCustomId = parcel.readString();
		mCustomDesc = parcel.readString();
		mCustomHref = parcel.readString();

		mLinkAlernate = parcel.readString();

		mRank = parcel.readFloat();
		mSubCount = parcel.readInt();
		mAccessTimes = parcel.readInt();
		mAccessGenTieTimes = parcel.readInt();

		mSummary = parcel.readString();

		mUpdateFreq = parcel.readString();
		mLatestAid = parcel.readString();

		mUpdated = parcel.readLong();
		mIsSubscribed = readBoolean(parcel);
		mNeedUpdate = readBoolean(parcel);

		mSeq = parcel.readInt();
		mOffline = readBoolean(parcel);
		mOfflineLevel = parcel.readInt();
		mOldImage = parcel.readString();

		mRefreshTime = parcel.readLong();
		mSlogan = parcel.readString();
		mBookType = parcel.readInt();
		mAR = parcel.readString();

		mPage2Url = parcel.readString();

		// mEntryState was read above, so this test matches the one writeToParcel made. For other
		// entry states these book fields are not in the Parcel and stay at their defaults.
		if (isBookOrMagazine()) {
			mBookAuthor = parcel.readString();
			mBookState = parcel.readInt();
			mBookSecState = parcel.readInt();

			mBookTranslator = parcel.readString();
			mBookBuyHardCopyHref = parcel.readString();
			mBookPayDesc = parcel.readString();
		}

		mBookMime = parcel.readString();
		mBookSubMime = parcel.readString();
		mLocalBookPath = parcel.readString();
		mLocalBookDetail = parcel.readString();

		mLinkPreview = parcel.readString();
		mState = parcel.readInt();
		mNewOrOfflineArticleCount = parcel.readInt();
		mOfflineSubInfo = parcel.readString();

		isFullInfo = readBoolean(parcel);
		mIsSubscribeable = readBoolean(parcel);
		mCommentHref = parcel.readString();
		mCommentNewHref = parcel.readString();
		mAccessHref = parcel.readString();
		mAccessNewHref = parcel.readString();
		mRankHref = parcel.readString();
		mRelatedHref = parcel.readString();

		// Second conditional block. Non-book entries carry the special-topic root id in its place.
		if (isBookOrMagazine()) {
			mBookDetailHref = parcel.readString();
			mAuthorProfile = parcel.readString();
			mBookPublicher = parcel.readString();
			mBookSize = parcel.readLong();
			mBookPrice = parcel.readInt();
			mBookNPrice = parcel.readInt();
			mBookWPrice = parcel.readInt();
			mBookNWPrice = parcel.readInt();
			mBookCategory = parcel.readString();
			mBookAuthorizer = parcel.readString();
			mBookKeyName = parcel.readString();
			mBookUpdated = parcel.readLong();
			mBookLatestSection = parcel.readString();
			mBookAllNeedBuy = parcel.readInt();
			mLinkBookPreview = parcel.readString();
			mLinkBookPayInfo = parcel.readString();
			mBookPreviewMime = parcel.readString();
			mBookBaoYueId = parcel.readString();
			mBookLiveStyle = parcel.readInt();
			mBookBaoYueFreeId = parcel.readString();
			mBookFreeReadId = parcel.readString();
			mBookDaClickString = parcel.readString();
			mTheme = parcel.readString();
		} else {
			mSpecialTopicRootSubID = parcel.readString();
		}
		mModulePosition = parcel.readInt();
		mInternalPosition = parcel.readInt();

		// DAEvent's class loader is needed to rebuild the Parcelable; a null written by
		// writeParcelable comes back as null.
		mDaClick = parcel.readParcelable(DAEvent.class.getClassLoader());
		mDaShow = parcel.readParcelable(DAEvent.class.getClassLoader());

		mSpecialEntryId = parcel.readString();
		mSpecialType = parcel.readInt();
		mSubClicks = parcel.readString();
		mSubClicksCount = parcel.readString();
	}

	/**
	 * Instantiates a new subscribe.
	 * 
	 * @param id
	 *            the id
	 * @param entryState
	 *            the entry state
	 */
	public Subscribe(String id, int entryState) {
		// Custom type defaults to the Normal source so hasCustomization reports false.
		mId = id;
		mEntryState = entryState;
		mCustomType = BlogSource.Normal.name();
		if (SUB_HEADLINE_ID.equals(id)) {
			setFromHeadline(true);
		}
	}

	/**
	 * Builds a favorite-list entry: the id is always the favorite id and the caller supplies
	 * title, state and custom type.
	 */
	public Subscribe(String title, int entryState, String customType) {
		mId = SUB_FAVORITE_ID;
		mTitle = title;
		mEntryState = entryState;
		mCustomType = customType;
	}

	/**
	 * Instantiates a new subscribe used by Headline.
	 * 
	 * @param id
	 *            the id
	 * @param title
	 *            the title
	 */

	public Subscribe(String id, String title) {
		mId = id;
		mTitle = title;
		mCustomType = BlogSource.Normal.name();
		if (SUB_HEADLINE_ID.equals(id)) {
			setFromHeadline(true);
		}
	}

	/**
	 * Instantiates a new subscribe.
	 * 
	 * @param id
	 *            the id
	 * @param title
	 *            the title
	 * @param entryState
	 *            the entry state
	 */
	public Subscribe(String id, String title, int entryState) {
		// setIncomplete(false) sets all four integrity bits, so getBookIntegrity returns 15 and
		// isIncomplete is false.
		mId = id;
		mTitle = title;
		mEntryState = entryState;
		mCustomType = BlogSource.Normal.name();
		setIncomplete(false);
	}

	/**
	 * Instantiates a new subscribe.
	 * 
	 * @param id
	 *            the id
	 * @param title
	 *            the title
	 * @param entryState
	 *            the entry state
	 * @param mimeOrEntryStyle
	 *            the mime or entry style
	 */
	public Subscribe(String id, String title, EntryType entryState,
			String mimeOrEntryStyle) {
		// Converts the EntryType to the numeric state with parseEntryStatus; the style string is
		// stored as given.
		mId = id;
		mTitle = title;
		mEntryStyle = mimeOrEntryStyle;
		mEntryState = parseEntryStatus(entryState);
		mCustomType = BlogSource.Normal.name();
	}

	/**
	 * 构造本地图书订阅
	 * 
	 * @param id
	 *            本地ID
	 * @param path
	 *            本地路径
	 * @param mime
	 *            本地格式
	 * @param title
	 *            本地标题
	 * @param detail
	 *            本地详细信息
	 */
	public Subscribe(String id, String path, String mime, String title,
			String detail) {
		// Local file constructor. getLocalBookType always returns a non-zero value, so the result
		// always counts as a local book, and parseLocalBookState returns 0 for any path.
		mId = id;
		mLocalBookPath = path;
		mBookMime = mime;
		mTitle = title;
		mLocalBookDetail = detail;
		mBookType = getLocalBookType(mime, BlogSource.Normal);
		mBookState = parseLocalBookState(mLocalBookPath);
	}

	/**
	 * json convert
	 * 
	 * @param obj
	 *            json
	 * @param type
	 *            json type
	 */
	public Subscribe(JSONObject obj, int type) {
		// optString and optInt return "" or 0 for missing keys, so absent JSON fields never throw
		// here.
		switch (type) {
		case JSON_TYPE_RECOMMEND_ADD:
			mId = obj.optString("id");
			mTitle = obj.optString("title");
			EntryType entryType = EntryStatusElement
					.entryTypeFromName(obj.optString("type"));
			mEntryStyle = EntryStatusElement.entryTypeToCode(entryType);
			mEntryState = parseEntryStatus(entryType);
			// A booktype of 1 or 2 marks the book as perfect; other values add nothing.
			if (isBookStatus()) {
				int bookType = obj.optInt("booktype");
				if (bookType > 0 && bookType < 3) {
					mBookState |= BOOK_STATE_IS_PERFECT;
				}
			}
			mGroupId = obj.optInt("gid");
			mGroupName = obj.optString("group");
			mIsSubscribed = true;
			mIsSubscribeable = true;
			break;
		// Subscribe-center book item. The entry type is fixed to book no matter what the JSON
		// says.
		case JSON_TYPE_NEW_CENTER:
			mId = obj.optString("id");
			mTitle = obj.optString("title");
			mBookAuthor = obj.optString("author");
			mContent = obj.optString("content");
			mBookRecomContent = obj.optString("recomContent");
			mBookAuthor = obj.optString("author");
			mLinkConverThumbnail = obj.optString("cover");
			mBookCategory = obj.optString("category");
			mBookPrice = obj.optInt("price");
			mBookNPrice = obj.optInt("nprice");
			mBookWPrice = obj.optInt("wprice");
			mBookNWPrice = obj.optInt("nwprice");
			mBookLimitedFreeBegin = obj.optLong("reduce_begin");
			mBookLimitedFreeEnd = obj.optLong("reduce_end");
			mBookSalesBegin = obj.optLong("d_begin");
			mBookSalesEnd = obj.optLong("d_end");
			mBookShareBegin = obj.optLong("share_begin");
			mBookShareEnd = obj.optLong("share_end");
			mCustomDesc = obj.optString("extra");
			// Only the presence of a freeRead object matters; the free-read id becomes the book id
			// itself.
			JSONObject freeReadObj = obj.optJSONObject("freeRead");
			if (freeReadObj != null) {
				mBookFreeReadId = mId;
			}
			mTheme = obj.optString("theme");
			entryType = EntryType.EBook;
			mEntryStyle = EntryStatusElement.entryTypeToCode(entryType);
			mEntryState = parseEntryStatus(entryType);
			mSTag = obj.optString("sTag");
			mAR = mSTag;
			// Packs vip, integrity and payment into the low bits with recommand 0. Example: vip 2,
			// integrity 1, payment 1 gives 0x2 | 0x10 | 0x100 = 0x112.
			mBookState = parseBookState(obj.optInt("vip"),
					obj.optInt("integrity"), obj.optInt("payment"), 0);
			// Each period flag is added only when both its begin and end are positive.
			if (mBookLimitedFreeBegin > 0 && mBookLimitedFreeEnd > 0) {
				mBookState |= BOOK_STATE_LIMITED_FREE;
			}
			if (mBookSalesBegin > 0 && mBookSalesEnd > 0) {
				mBookState |= BOOK_STATE_HAVE_SALES;
			}
			if (mBookShareBegin > 0 && mBookShareEnd > 0) {
				mBookState |= BOOK_STATE_HAVE_SHARE;
			}
			// Click and show events are built only when their objects exist.
			JSONObject daObj = obj.optJSONObject("daClick");
			if (daObj != null) {
				mDaClick = new DAEvent(daObj);
			}
			daObj = obj.optJSONObject("daShow");
			if (daObj != null) {
				mDaShow = new DAEvent(daObj);
			}
			break;
		// Bookshelf item: type sits on the outer object, book data under "item", and shelf
		// placement under "subscribe".
		case JSON_TYPE_BOOK_SHELF:
			EntryType bookType = EntryType.EBook;
			mEntryStyle = EntryStatusElement.entryTypeToCode(bookType);
			mEntryState = parseEntryStatus(bookType);
			mBookLargeType = obj.optString("type");
			JSONObject bookObj = obj.optJSONObject("item");
			if (bookObj != null) {
				mId = bookObj.optString("id");
				mTitle = bookObj.optString("title");
				mContent = bookObj.optString("content");
				mBookAuthor = bookObj.optString("author");
				mLinkConver = bookObj.optString("cover");
				mCategory = bookObj.optString("category");
				mBookSmallType = bookObj.optInt("bookType");
				mIntegrity = bookObj.optInt("integrity");
				mSourceType = bookObj.optInt("sourceType");
				mCorner = bookObj.optInt("corner");
				mBaoyueCount = bookObj.optInt("count");
				mBaoyueAction = bookObj.optInt("p_action");
				mBaoyueViewUrl = bookObj.optString("viewUrl");
				mBaoyueDelUrl = bookObj.optString("delUrl");
				mInfo = bookObj.optString("info");
				mNonce = bookObj.optString("nonce");
				// The monthly update stamp is taken from the device clock at parse time, not from
				// the JSON.
				mBaoyueUpdate = System.currentTimeMillis();
				mIsRecommendBook = bookObj.optInt("recFlag");
				JSONObject download = bookObj.optJSONObject("download");
				if (download != null) {
					JSONObject original = download.optJSONObject("bookOriginal");
					if (original != null) {
						mBookMime = original.optString("mime");
						mBookSubMime = original.optString("submime");
					}
				}
				
				
				// Update and progress data are optional; when "update" is missing every counter
				// keeps its default 0.
				JSONObject updateJsonObject =  bookObj.optJSONObject("update");
				if (updateJsonObject != null) {
					mUpdateTime = updateJsonObject.optLong("updateTime");
					// Drops milliseconds so the value compares equal to a seconds-precision copy.
					// Example: 1234567 becomes 1234000.
					if(mUpdateTime!=0){
						// truncate to whole seconds
						mUpdateTime = (mUpdateTime/1000)*1000;
					}
					mLocalUpdateTime = mUpdateTime;
					mTotalCount = updateJsonObject.optInt("totalCount");
					mUpdateCount = updateJsonObject.optInt("updateCount");
					mUpdateTitle = updateJsonObject.optString("title");
					JSONObject progressObj = updateJsonObject.optJSONObject("progress");
					if (progressObj != null) {
						mSecId = progressObj.optString("secId");
						mPercent = progressObj.optDouble("percent");
						mTotalPercent = progressObj.optDouble("totalPercent");
						mReadCount = progressObj.optInt("readCount");
						mUnReadCount = progressObj.optInt("unReadCount");
						mProgressTime = progressObj.optLong("recordTime");
					}
				}
			}
			// Order, zone and group come from the optional subscribe object.
			JSONObject subscribeObj = obj.optJSONObject("subscribe");
			if(subscribeObj!=null){
				mOrder = subscribeObj.optInt("order");
				mZoneType = subscribeObj.optInt("zoneType");
				mSubRecordTime = subscribeObj.optLong("recordTime");
				JSONObject group = subscribeObj.optJSONObject("group");
				if(group!=null){
					String gid = group.optString("id");
					// Integer.valueOf throws NumberFormatException for a non-numeric group id, and
					// that exception leaves the constructor.
					if(!TextUtils.isEmpty(gid)) 
						mGroupId = Integer.valueOf(gid);
					mGroupName = group.optString("name");
				}
			}						
			break;
		}
	}

	/**
	 * Maps a file-extension string to a small type number by its first letter, then adds a source
	 * flag. Examples: "docx" with the 0x1000 source gives 4 | 0x1000 = 4100; "epub" with Normal
	 * gives 16.
	 */
	private static int getLocalBookType(String mime, BlogSource type) {
		int bIndex = 0;
		if (!TextUtils.isEmpty(mime)) {
			switch (mime.charAt(0)) {
			case 't':
				if ("txt".equals(mime)) {
					bIndex = 1;
				}
				break;
			case 'u':
				if ("umd".equals(mime)) {
					bIndex = 2;
				}
				break;
			case 'd':
				if ("doc".equals(mime)) {
					bIndex = 3;
				} else if ("docx".equals(mime)) {
					bIndex = 4;
				}
				break;
			case 'p':
				if ("ppt".equals(mime)) {
					bIndex = 5;
				} else if ("pptx".equals(mime)) {
					bIndex = 6;
				} else if ("pdf".equals(mime)) {
					bIndex = 9;
				}
				break;
			case 'x':
				if ("xls".equals(mime)) {
					bIndex = 7;
				} else if ("xlsx".equals(mime)) {
					bIndex = 8;
				}
				break;
			case 'e':
				if ("epub".equals(mime)) {
					bIndex = 16;
				}
				break;
			}
		}
		// Unrecognised or empty mime becomes -65536, so the result is never 0 and isLocalBook
		// stays true.
		if (bIndex == 0) {
			bIndex = -65536;
		}
		// Source flags are ORed on top; -65536 with 0x2000 gives -57344. A null type adds nothing.
		if (type != null) {
			switch (type) {
			case BaiduWenku:
				bIndex |= 0x1000;
				break;
			case SinaIAsk:
				bIndex |= 0x2000;
				break;
			}

		}
		return bIndex;
	}

	/**
	 * Parses the entry status.
	 * 
	 * @param entryState
	 *            the entry state
	 * @return the int
	 */
	private static int parseEntryStatus(EntryType entryState) {
		// Inverse of getEntryStatus_Type, with extra cases for newspaper, collection, guess-like,
		// headline and ranking list. Any unlisted type, news included, yields 0.
		int entryStatus = 0;
		switch (entryState) {
		case EAlbum:
			entryStatus = ENTRY_STATUS_ALBUM;
			break;
		case EPIC_News:
			entryStatus = ENTRY_STATUS_PIC_NEWS;
			break;
		case EVideo:
			entryStatus = ENTRY_STATUS_VIDEO;
			break;

		case EAudio:
			entryStatus = ENTRY_STATUS_AUDIO;
			break;

		case EMBlog:
			entryStatus = ENTRY_STATUS_MBLOG;
			break;
		case ERss:
			entryStatus = ENTRY_STATUS_RSS;
			break;
		case EIStyle:
			entryStatus = ENTRY_STATUS_ISTYLE;
			break;
		case EForum:
			entryStatus = ENTRY_STATUS_FORUM;
			break;
		case EEnglish:
			entryStatus = ENTRY_STATUS_ENGLISH;
			break;
		case EBook:
			entryStatus = ENTRY_STATUS_BOOK;
			break;
		case EMagazine:
			entryStatus = ENTRY_STATUS_MAGAZINE;
			break;
		case ENewsPaper:
			entryStatus = ENTRY_STATUS_NEWSPAPER;
			break;
		case ECollection:
			entryStatus = ENTRY_STATUS_COLLECTION;
			break;
		case EGuessLike:
			entryStatus = ENTRY_STATUS_GUESSLIKE;
			break;
		case EHeadline:
			entryStatus = ENTRY_STATUS_HEADLINE;
			break;
		case ERankingList:
			entryStatus = ENTRY_STATUS_RANKING_LIST;
			break;
		case EDailBest:
			entryStatus = ENTRY_STATUS_DAILY_BEST;
			break;
		case EOicture:
			entryStatus = ENTRY_STATUS_ONE_PICTURE;
			break;
		}
		return entryStatus;
	}

	/**
	 * 解析书本状态.
	 * 
	 * @param vip
	 *            the vip
	 * @param integrity
	 *            the integrity
	 * @param payment
	 *            the payment
	 * @param recommand
	 *            the recommand
	 * @return the int
	 */
	private static int parseBookState(int vip, int integrity, int payment,
			int recommand) {
		// Packs four fields into the low ten bits: vip in bits 0-3, integrity in bits 4-7, payment
		// in bit 8 and recommand in bit 9. Larger inputs are cut by the masks, so vip 17 stores as
		// 1.
		int bookState = vip & 0xf;
		bookState |= (integrity << 4) & 0xf0;
		bookState |= (payment << 8) & 0x100;
		bookState |= (recommand << 9) & 0x200;
		return bookState;
	}

	/**
	 * 通过<link> 解析书本状态
	 * 
	 * @param entry
	 *            the entry
	 * @return the int
	 */
	public static int parseBookState(AtomEntry entry) {
		// Same packing as the int overload, read from AtomEntry getters, plus one flag for each of
		// the seven boolean queries that follow.
		int bookState = entry.getBookKind() & 0xf;
		bookState |= (entry.getBookSubStatus() << 4) & 0xf0;
		bookState |= (entry.getBookFlag() << 8) & 0x100;
		bookState |= (entry.getBookCount() << 9) & 0x200;
		if (entry.hasBookEnd()) {
			bookState |= BOOK_STATE_LIMITED_FREE;
		}
		if (entry.isBookLimited()) {
			bookState |= BOOK_STATE_HAVE_SALES;
		}
		if (entry.hasBookState()) {
			bookState |= BOOK_STATE_HAVE_SHARE;
		}
		if (entry.isBookFree()) {
			bookState |= BOOK_STATE_IS_UPLOAD;
		}
		if (entry.isBookOwned()) {
			bookState |= BOOK_STATE_IS_PERFECT;
		}
		if (entry.isBookSample()) {
			bookState |= BOOK_STATE_IS_DELETE;
		}
		if (entry.isBookComplete()) {
			bookState |= BOOK_STATE_IS_ORIGINAL;
		}
		// A sample or original link whose mime matches neither known set gets NEW_SUPPORT when it
		// matches the configured list, otherwise NOT_SUPPORT. A matching mime adds neither.
		Link link = entry.getSampleOrOriginal();
		if (link != null) {
			String mime = link.getMime();
			String subMime = link.getSubMime();
			boolean mimeType = ProtocolUrls.matchesMimeType(mime, subMime);
			boolean config = ProtocolUrls.matchesConfiguredMime(mime, subMime);
			if (!mimeType) {
				if (config) {
					bookState |= BOOK_STATE_NEW_SUPPORT;
				} else {
					bookState |= BOOK_STATE_NOT_SUPPORT;
				}
			}
		}
		// Download flags apply only to subscribed entries: summary state 2 adds NEED_UPDATE and 8
		// adds NEED_DOWN, and other values add nothing.
		if (entry.isSubscribed()) {
			switch (entry.getSummaryState()) {
			case 2:
				bookState |= BOOK_STATE_NEED_UPDATE;
				break;
			case 8:
				bookState |= BOOK_STATE_NEED_DOWN;
				break;
			}
		}
		return bookState;
	}

	/**
	 * 通过<link>解析高级书本状态
	 * 
	 * @param entry
	 *            the entry
	 * @return int book sec state
	 */
	private static int parseBookSecState(AtomEntry entry) {
		// Each option counts only when its value is exactly 1; 0 or 2 leave the bit clear.
		int bookSecState = 0;
		int autoBuy = entry.getBookPrice();
		int follow = entry.getBookDiscount();
		int openComment = entry.getBookRating();
		if (autoBuy == 1) {
			bookSecState |= BOOK_SEC_STATE_AUTO_BUY;
		}
		if (follow == 1) {
			bookSecState |= BOOK_SEC_STATE_FOLLOW;
		}
		if (openComment == 1) {
			bookSecState |= BOOK_SEC_STATE_OPEN_COMMENT;
		}
		return bookSecState;
	}

	/**
	 * 通过<link> 解析本地书本状态
	 * 
	 * @param entry
	 *            the entry
	 * @return int 图书状态
	 */
	private static int parseLocalBookState(AtomEntry entry) {
		// Both local-state parsers return 0 for any input.
		return 0;
	}

	/**
	 * 解析本地文件状态
	 * 
	 * @param path
	 *            文件相对地址
	 * @return int 图书状态
	 */
	private static int parseLocalBookState(String path) {
		return 0;
	}

	/**
	 * 解析封面状态
	 * 
	 * @param link
	 *            link
	 * @return int 封面状态
	 */
	private int parseConverState(Link link) {
		// A null link gives 0 and leaves mBgColor and mConfig unchanged.
		int state = 0;
		if (link != null) {
			if (!link.isShadow()) {
				state |= CONVER_STATUS_SHADOW;
			}
			if (!link.isTitleShown()) {
				state |= CONVER_STATUS_TITLESHOW;
			}
			if (link.isTrimNeeded()) {
				state |= CONVER_STATUS_NEEDTRIM;
			}
			if (link.isDefaultPic()) {
				state |= CONVER_STATUS_ISDEFAULTPIC;
			}
			if (link.isUseBg()) {
				state |= CONVER_STATUS_USEBG;
			}
			// Side effect: background colour and config are copied from the link, so whichever
			// link copyFrom chooses also sets these two fields.
			mBgColor = link.getBgColor();
			mConfig = link.getConfigColor();
		}
		return state;
	}

	/**
	 * Gets the id.
	 * 
	 * @return the id
	 */
	public String getId() {
		return mId;
	}

	/**
	 * Gets the title.
	 * 
	 * @return the title
	 */
	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	/**
	 * 获取提示文字
	 * 
	 * @return
	 */
	public String getTips() {
		return mTips;
	}

	public void setSpecialEntryId(String entryId) {
		mSpecialEntryId = entryId;
	}

	/**
	 * 获取专题SubID
	 * 
	 * @return
	 */
	public String getSpecialEntryId() {
		return mSpecialEntryId;
	}

	/**
	 * 获取专题类型
	 * 
	 * @return
	 */
	public int getBookSpecialType() {
		return mSpecialType;
	}

	/**
	 * Gets the article title.
	 *
	 * @return the article title
	 */
	public String getArticleTitle() {
		return mContent;
	}

	/**
	 * 获取Label
	 * 
	 * @return
	 */
	public List<String> getLabels() {
		return mLabels;
	}
	
	/**
	 * 专题子条目列表
	 * 
	 * @return
	 */
    public List<Subscribe> getSpecialList(){
 	    return mSpecialList;	    	
    } 

    public int getGroupId() {
        return mGroupId;
    }
    
    public String getGroupName() {
        return mGroupName;
    }

	/**
	 * Gets the content.
	 * 
	 * @return the sub content
	 */
	public String getContent() {
		// Prefers the recommendation text when it is non-empty, otherwise the content field.
		return (!TextUtils.isEmpty(mBookRecomContent)) ? mBookRecomContent:mContent;
	}

	/**
	 * Sets the content.
	 * 
	 * @param mContent
	 *            the content
	 */
	public void setContent(String mContent) {
		this.mContent = mContent;
	}

	public void setCategory(String category) {
		this.mCategory = category;
	}

	public String getCategory() {
		return mCategory;
	}

	/**
	 * 获取新更新文章数
	 * 
	 * @return
	 */
	public int getNewArticleCount() {
		return mNewOrOfflineArticleCount;
	}
	
	public void setNewArticleCount(int count){
		mNewOrOfflineArticleCount  = count;
	}

	/**
	 * 获取离线文章数
	 * 
	 * @return
	 */
	public int getOfflineArticleCount() {
		// Shares its field with getNewArticleCount; offline rows store the offline count there and
		// other rows the new count.
		return mNewOrOfflineArticleCount;
	}

	/**
	 * 获取离线状态
	 * 
	 * @return
	 */
	public int getOfflineState() {
		return mOffSubState;
	}

	/**
	 * Gets the link_ conver.
	 * 
	 * @return the link_ conver
	 */
	public String getLink_Conver() {
		return mLinkConver;
	}
	
	public String getAccount(){
		return mAccount;
	}

	public void setmAccount(String mAccount) {
		this.mAccount = mAccount;
	}

	public int getLink_ConverState() {
		return mLinkConverState;
	}

	public void setLink_ConverState(int state) {
		this.mLinkConverState = state;
	}

	public boolean isLinkConverShadow() {
		// Bit clear means the link reported shadow on, because parseConverState sets this bit for
		// a non-shadow link.
		return (mLinkConverState & CONVER_STATUS_SHADOW) == 0;
	}

	public boolean isLinkConverTitleShadow() {
		return (mLinkConverState & CONVER_STATUS_TITLESHOW) == 0;
	}

	public boolean isLinkConverNeedTrim() {
		return (mLinkConverState & CONVER_STATUS_NEEDTRIM) != 0;
	}

	public boolean isLinkConverDefaultPic() {
		return (mLinkConverState & CONVER_STATUS_ISDEFAULTPIC) != 0;
	}

	public boolean isUsebg() {
		return (mLinkConverState & CONVER_STATUS_USEBG) != 0;
	}

	public int getBgColor() {
		return mBgColor;
	}

	public String getCoverLogo() {
		return mLogoHref;
	}

	public void setCoverLogo(String logoHref) {
		this.mLogoHref = logoHref;
	}

	/**
	 * Returns null for every object.
	 */
	public String getSubTitle() {
		return null;
	}

	/**
	 * Sets the link_ conver.
	 * 
	 * @param link
	 *            the new link_ conver
	 */
	public void setLink_Conver(String link) {
		this.mLinkConver = link;
	}

	/**
	 * Gets the link_ conver thumbnail.
	 * 
	 * @return the link_ conver thumbnail
	 */
	public String getLink_ConverThumbnail() {
		return mLinkConverThumbnail;
	}

	/**
	 * Sets the link_ conver thumbnail.
	 * 
	 * @param thumbnail
	 *            the new link_ conver thumbnail
	 */
	public void setLink_ConverThumbnail(String thumbnail) {
		this.mLinkConverThumbnail = thumbnail;
	}

	/**
	 * Gets the entry style.
	 * 
	 * @return the entry style
	 */
	public String getEntry_Style() {
		// A null style is derived from the entry state once and cached. States with no case in
		// getEntryStatus_Type get the news code.
		if (mEntryStyle == null) {
			mEntryStyle = EntryStatusElement
					.entryTypeToCode(getEntryStatus_Type());
		}
		return mEntryStyle;
	}

	/**
	 * Sets the entry style.
	 * 
	 * @param style
	 *            the new entry style
	 */
	public void setEntry_Style(String style) {
		this.mEntryStyle = style;
	}
	
	
	/**
	 * Gets the entry state.
	 * 
	 * @return the entry state
	 */
	public int getEntryState() {
		return mEntryState;
	}

	/**
	 * Sets the entry state.
	 * 
	 * @param state
	 *            the new entry state
	 */
	public void setEntryState(int state) {
		this.mEntryState = state;
	}

	/**
	 * Gets the entry status_ type.
	 * 
	 * @return the entry status_ type
	 */
	public EntryType getEntryStatus_Type() {
		// States 14, 16, 17, 18 and 19 have no case here and map to ENews, the default.
		EntryType entryType = EntryType.ENews;
		switch (getEntryState()) {
		case ENTRY_STATUS_NEWS:
			entryType = EntryType.ENews;
			break;
		case ENTRY_STATUS_ALBUM:
			entryType = EntryType.EAlbum;
			break;
		case ENTRY_STATUS_PIC_NEWS:
			entryType = EntryType.EPIC_News;
			break;
		case ENTRY_STATUS_MBLOG:
			entryType = EntryType.EMBlog;
			break;
		case ENTRY_STATUS_ISTYLE:
			entryType = EntryType.EIStyle;
			break;
		case ENTRY_STATUS_FORUM:
			entryType = EntryType.EForum;
			break;
		case ENTRY_STATUS_ENGLISH:
			entryType = EntryType.EEnglish;
			break;
		case ENTRY_STATUS_VIDEO:
			entryType = EntryType.EVideo;
			break;
		case ENTRY_STATUS_BOOK:
			entryType = EntryType.EBook;
			break;
		case ENTRY_STATUS_MAGAZINE:
			entryType = EntryType.EMagazine;
			break;
		case ENTRY_STATUS_RSS:
			entryType = EntryType.ERss;
			break;
		case ENTRY_STATUS_AUDIO:
			entryType = EntryType.EAudio;
			break;
		case ENTRY_STATUS_DAILY_BEST:
			entryType = EntryType.EDailBest;
			break;
		case ENTRY_STATUS_ONE_PICTURE:
			entryType = EntryType.EOicture;
			break;
		}
		return entryType;
	}

	/**
	 * Parses the customization type.
	 * 
	 * @param customizationType
	 *            the customization type
	 * @return the custom_ type
	 */
	private static BlogSource parseCustomizationType(String customizationType) {
		return AtomEntry.parseCustomizationType(customizationType);
	}

	/**
	 * Gets the state.
	 * 
	 * @return the state
	 */
	public int getState() {
		return mState;
	}

	public int getConfig() {
		return mConfig;
	}

	/**
	 * True when config bit 0 is clear.
	 */
	public boolean isShowArticleTitle() {
		return (mConfig & CONFIG_NOT_SHOW_ARITCLE_TITLE) == 0;
	}

	/**
	 * Sub-type bit for magazine-style subscriptions. It is a mutable static, unlike the other
	 * constants.
	 */
	public static int SUB_TYPE_MAG = 1 << 8;

	public int getSubType() {
		return mSubType;
	}

	public void setSubType(int subType) {
		this.mSubType = subType;
	}

	public boolean isTypeMag() {
		return (mSubType & SUB_TYPE_MAG) != 0;
	}

	/**
	 * Book sets sub type 0 and Subscribe sets the magazine bit; any other category leaves mSubType
	 * unchanged.
	 */
	public void setDataCategory(DataCategory cat) {
		if (cat == DataCategory.Book) {
			mSubType = 0;
		} else if (cat == DataCategory.Subscribe) {
			mSubType = SUB_TYPE_MAG;
		}
	}

	private JSONObject getSloganJSON() {
		// Parses mSlogan on the first call and caches the object. Invalid JSON leaves the cache
		// null, so the next call tries again.
		if (!TextUtils.isEmpty(mSlogan) && mSloganJSON == null) {
			try {
				mSloganJSON = new JSONObject(mSlogan);
			} catch (JSONException e) {
			}
		}
		return mSloganJSON;
	}

	public String getSloganString() {
		return mSlogan;
	}

	public void setSloganString(String slogan) {
		mSlogan = slogan;
	}

	/**
	 * Gets the sloganVimg
	 * 
	 * @return the sloganVimg
	 */
	public ImageInfo getSloganImageInfo() {
		ImageInfo imageInfo = null;
		JSONObject json = getSloganJSON();
		if (json != null) {
			JSONObject bv = json.optJSONObject(JSON_VERTICAL_IMAGE);
			if (bv != null) {
				imageInfo = new ImageInfo(bv);
			}
		}
		return imageInfo;
	}

	public String getSloganLogo() {
		JSONObject json = getSloganJSON();
		String result = null;
		if (json != null) {
			result = json.optString(JSON_LOGO_URL);
		}
		return result;
	}

	/**
	 * Gets the bg color.
	 * 
	 * @return the bg color
	 */
	public int getSloganBgColor() {
		JSONObject json = getSloganJSON();
		// -1 is returned both when there is no slogan and when the key is missing. optInt also
		// turns the numeric strings written by setSubscribeFeedArgs back into ints.
		int color = -1;
		if (json != null) {
			color = json.optInt(JSON_TITLE_BG_COLOR, -1);
		}
		return color;
	}

	/**
	 * Gets the sep color
	 * 
	 * @return the sep color
	 */
	public int getSloganSepColor() {
		JSONObject json = getSloganJSON();
		int color = -1;
		if (json != null) {
			color = json.optInt(JSON_TITLE_SEP_COLOR, -1);
		}
		return color;
	}

	/**
	 * Same lazy parse-and-cache pattern as getSloganJSON, over mOfflineSubInfo.
	 */
	private JSONObject getOfflineSubJSON() {
		if (!TextUtils.isEmpty(mOfflineSubInfo) && mOfflineSubJSON == null) {
			try {
				mOfflineSubJSON = new JSONObject(mOfflineSubInfo);
			} catch (JSONException e) {
			}
		}
		return mOfflineSubJSON;
	}

	public String getTmplateParam() {
		JSONObject json = getOfflineSubJSON();
		String tmplateParam = null;
		if (json != null) {
			tmplateParam = json.optString(JSON_TEMPLATE_PARAM);
		}
		return tmplateParam;
	}

	public int getTitleBgColor() {
		JSONObject json = getOfflineSubJSON();
		int color = -1;
		if (json != null) {
			color = json.optInt(JSON_TITLE_BG_COLOR, -1);
		}
		return color;
	}

	public int getTitleSepColor() {
		JSONObject json = getOfflineSubJSON();
		int color = -1;
		if (json != null) {
			color = json.optInt(JSON_TITLE_SEP_COLOR, -1);
		}
		return color;
	}

	/**
	 * Gets the banner image info
	 * 
	 * @return the banner image info
	 */
	public ImageInfo getBannerImageInfo() {
		ImageInfo imageInfo = null;
		JSONObject json = getOfflineSubJSON();
		if (json != null) {
			JSONObject bv = json.optJSONObject(JSON_BANNER_VERTICAL);
			if (bv != null) {
				imageInfo = new ImageInfo(bv);
			}
		}
		return imageInfo;
	}
	

	/**
	 * Gets the Vimage
	 * 
	 * @return the Vimage
	 */
	public ImageInfo getVerticalImageInfo() {
		ImageInfo imageInfo = null;
		JSONObject json = getSloganJSON();
		if (json != null) {
			JSONObject bv = json.optJSONObject(JSON_VERTICAL_IMAGE);
			if (bv != null) {
				imageInfo = new ImageInfo(bv);
			}
		}
		return imageInfo;
	}

	public String getLogoUrl() {
		JSONObject json = getOfflineSubJSON();
		String result = null;
		if (json != null) {
			result = json.optString(JSON_LOGO_URL);
		}
		return result;
	}

	public String getOfflineSubscribeInfo() {
		return mOfflineSubInfo;
	}

	public void setOfflineSubscribeInfo(String offlineSubInfo) {
		this.mOfflineSubInfo = offlineSubInfo;
	}

	/**
	 * 设置专题slogan
	 * 
	 * @param feed
	 *            feed
	 */
	public void setSubscribeFeedArgs(AtomFeed feed) {
		// Colours are stored as decimal strings; the getters convert them back with optInt.
		String bgcolor = String.valueOf(feed.getBackgroundColor());
		String sepcolor = String.valueOf(feed.getSeparatorColor());
		String logoUrl = feed.getLogoUrl();
		JSONObject imageObject = null;
		ImageInfo imageInfo = feed.getImage();
		if (imageInfo != null) {
			imageObject = imageInfo.getJSONObject();
		}
		JSONObject json = new JSONObject();
		try {
			json.put(JSON_TITLE_BG_COLOR, bgcolor);
			json.put(JSON_TITLE_SEP_COLOR, sepcolor);
			json.put(JSON_LOGO_URL, logoUrl);
			if (imageObject != null) {
				json.put(JSON_VERTICAL_IMAGE, imageObject);
			}
		} catch (JSONException e) {
		}
		mSlogan = json.toString();
	}

	/**
	 * 设置离线订阅信息
	 * 
	 * @param feed
	 *            feed
	 */
	public void setSubscribeOfflineFeedArgs(AtomFeed feed) {
		String tmplateParam = feed.getTemplateParamText();
		String bgcolor = String.valueOf(feed.getBackgroundColor());
		String sepcolor = String.valueOf(feed.getSeparatorColor());
		String logoUrl = feed.getLogoUrl();
		ImageInfo imageInfo = feed.getImage();
		JSONObject imageObject = null;
		if (imageInfo != null) {
			imageObject = imageInfo.getJSONObject();
		}
		JSONObject bannerObj = null;
		// Only special topics also store the feed's background image under the banner key, which
		// getBannerImageInfo reads.
		if (isSpecialTopic()) {
			imageInfo = feed.getBackgroundImage();
			if (imageInfo != null) {
				bannerObj = imageInfo.getJSONObject();
			}
		}

		JSONObject json = new JSONObject();
		try {
			json.put(JSON_TEMPLATE_PARAM, tmplateParam);
			json.put(JSON_TITLE_BG_COLOR, bgcolor);
			json.put(JSON_TITLE_SEP_COLOR, sepcolor);
			json.put(JSON_LOGO_URL, logoUrl);
			if (imageObject != null) {
				json.put(JSON_VERTICAL_IMAGE, imageObject);
			}
			if (bannerObj != null) {
				json.put(JSON_BANNER_VERTICAL, bannerObj);
			}
		} catch (JSONException e) {
		}
		mOfflineSubInfo = json.toString();
	}

	/**
	 * Checks if is custom content.
	 * 
	 * @return true, if is custom content
	 */
	public boolean isCustomContent() {
		return (mState & STATE_IS_CUSTOM_CONTENT) != 0;
	}

	/**
	 * Sets the special topic flag.
	 * 
	 * @param isSpecialTopic
	 *            whether it is a special topic
	 */
	public void setSpeicalTopic(boolean isSpecialTopic) {
		// Set or clear one mState bit; the other flags are untouched.
		if (isSpecialTopic)
			mState |= STATE_IS_SPECIAL_TOPIC;
		else
			mState &= ~STATE_IS_SPECIAL_TOPIC;
	}

	/**
	 * 设置专题根订阅号
	 * 
	 * @param specialTopicRootSubId
	 */
	public void setSpecialTopicRootSubID(String specialTopicRootSubId) {
		mSpecialTopicRootSubID = specialTopicRootSubId;
	}

	/**
	 * 获取专题ID
	 * 
	 * @return
	 */
	public String getSpecialTopicRootSubID() {
		return mSpecialTopicRootSubID;
	}

	/**
	 * Checks if is special topic.
	 * 
	 * @return true, if is special topic
	 */
	public boolean isSpecialTopic() {
		return (mState & STATE_IS_SPECIAL_TOPIC) != 0;
	}

	public void setFromShareList(boolean enable) {
		if (enable) {
			mState |= STATE_IS_FROM_SHARE_LIST;
		} else {
			mState &= ~STATE_IS_FROM_SHARE_LIST;
		}
	}
	
	/**
	 * Checks if is from SHARE LIST.
	 * 
	 * @return true, if is from share list
	 */
	public boolean isFromShareList() {
		return (mState & STATE_IS_FROM_SHARE_LIST) != 0;
	}

	public void setFromPush(boolean enable) {
		if (enable) {
			mState |= STATE_IS_FROM_PUSH;
		} else {
			mState &= ~STATE_IS_FROM_PUSH;
		}
	}
	
	/**
	 * Checks if is from push.
	 * 
	 * @return true, if is from push
	 */
	public boolean isFromPush() {
		return (mState & STATE_IS_FROM_PUSH) != 0;
	}

	/**
	 * Checks if is from headline.
	 * 
	 * @return true, if is from headline
	 */
	public boolean isFromHeadline() {
		return (mState & STATE_FROM_HEADLINE) != 0;
	}

	/**
	 * Sets the from headline flag.
	 */
	public void setFromHeadline(boolean aFromHeadline) {
		if (aFromHeadline) {
			mState |= STATE_FROM_HEADLINE;
		} else {
			mState &= ~STATE_FROM_HEADLINE;
		}
	}

	/**
	 * Checks if is from flow.
	 * 
	 * @return true, if is from flow
	 */
	public boolean isFromFlow() {
		return (mState & STATE_IS_FROM_FLOW) != 0;
	}

	/**
	 * Sets the from flow flag.
	 */
	public void setFromFlow(boolean aFromFlow) {
		if (aFromFlow) {
			mState |= STATE_IS_FROM_FLOW;
		} else {
			mState &= ~STATE_IS_FROM_FLOW;
		}
	}

	/**
	 * Checks if is from offline, for my subscribe
	 * 
	 * @return true, if is from offline
	 */
	public boolean isFromOffline() {
		return (mState & STATE_FROM_OFFLINE) != 0;
	}

	/**
	 * Sets the from offline.
	 * 
	 * @param aFromOffline
	 *            the new from offline
	 */
	public void setFromOffline(boolean aFromOffline) {
		if (aFromOffline) {
			mState |= STATE_FROM_OFFLINE;
		} else {
			mState &= ~STATE_FROM_OFFLINE;
		}
	}

	public void setLabel(boolean isLabel) {
		if (isLabel) {
			mState |= STATE_IS_LABEL;
		} else {
			mState &= ~STATE_IS_LABEL;
		}
	}

	public void setSuggestion(boolean isSuggestion) {
		if (isSuggestion) {
			mState |= STATE_IS_SUGGESTION;
		} else {
			mState &= ~STATE_IS_SUGGESTION;
		}
	}

	public boolean isLabel() {
		return (mState & STATE_IS_LABEL) != 0;
	}

	public boolean isSuggestion() {
		return (mState & STATE_IS_SUGGESTION) != 0;
	}

	/**
	 * 更新用户绑定状态
	 */
	public void updateAccountBindStatus() {
		// Maps five customization types to service codes 1, 3, -2, -1 and -3; every other type
		// gets -255 and the state is left alone.
		BlogSource type = getCustomizationType();
		int serviceType;
		switch (type) {
		case NetEaseMblog:
			serviceType = 1;
			break;
		case SinaMblog:
			serviceType = 3;
			break;
		case GoogleReader:
			serviceType = -2;
			break;
		case YoudaoNote:
			serviceType = -1;
			break;
		case YoudaoReader:
			serviceType = -3;
			break;
		default:
			serviceType = -255;
			break;
		}
		// Clears both bind bits before checking the stored login, so a previous result cannot
		// remain. A bound account also replaces mContent with its account name.
		if (serviceType > -255) {
			mState |= STATE_NEED_CHECK_BIND_ACCOUNT;
			mState &= ~(STATE_BIND_ACCOUNT_INVALID | STATE_BIND_ACCOUNT_BIND);
			LoginResult account = WeiboAccountStore.getLogin(serviceType);
			if (account != null) {
				mState |= STATE_BIND_ACCOUNT_BIND;
				if (!account.isValid())
					mState |= STATE_BIND_ACCOUNT_INVALID;
				mContent = account.getAccountName();
			}

		}
	}

	/**
	 * 更新绑定状态
	 * 
	 * @param status
	 *            状态
	 */
	private void updateAccountBindStatus(int status) {
		// Clears both bind bits, sets the check bit, and keeps only the bind bits of status.
		// Example: passing STATE_BIND_ACCOUNT_INVALID leaves the bound bit cleared.
		mState &= ~(STATE_BIND_ACCOUNT_INVALID | STATE_BIND_ACCOUNT_BIND);
		mState |= STATE_NEED_CHECK_BIND_ACCOUNT;
		mState |= status & (STATE_BIND_ACCOUNT_INVALID | STATE_BIND_ACCOUNT_BIND);
	}

	/**
	 * 更新用户绑定状态
	 */
	public void updateAccountBind() {
		updateAccountBindStatus(STATE_BIND_ACCOUNT_BIND);
	}

	/**
	 * 更新用户失效状态
	 */
	public void updateAccountInvalid() {
		updateAccountBindStatus(STATE_BIND_ACCOUNT_INVALID);
	}

	/**
	 * 获取三方接入状态
	 * 
	 * @return 账号状态
	 */
	public BindStatus getAccountStatus() {
		// Invalid wins over bound: with both bits set the result is expired.
		BindStatus status = BindStatus.STATUS_UNBOUND;
		if ((mState & STATE_BIND_ACCOUNT_INVALID) != 0) {
			status = BindStatus.STATUS_EXPIRED;
		} else if ((mState & STATE_BIND_ACCOUNT_BIND) != 0) {
			status = BindStatus.STATUS_BOUND;
		}
		return (status);
	}

	/**
	 * Gets the customization type.
	 * 
	 * @return the customization type
	 */
	public BlogSource getCustomizationType() {
		return parseCustomizationType(getCustomization_TypeString());
	}

	public void setCustomizationType(BlogSource type) {
		if (type != null) {
			mCustomType = type.getSourceName();
		}
	}

	/**
	 * True for any customization other than Normal, including a null type string if the parser
	 * maps it to something else.
	 */
	public boolean hasCustomization() {
		return BlogSource.Normal != getCustomizationType();
	}

	public boolean needAccountBind() {
		BlogSource type = getCustomizationType();
		boolean needCheck = false;
		switch (type) {
		case NetEaseMblog:
		case SinaMblog:
		case GoogleReader:
		case YoudaoNote:
		case YoudaoReader:
			needCheck = true;
			break;
		default:
			break;
		}
		return needCheck;
	}

	/**
	 * Gets the customization_ type string.
	 * 
	 * @return the customization_ type string
	 */
	public String getCustomization_TypeString() {
		return mCustomType;
	}

	/**
	 * Gets the customization_ id.
	 * 
	 * @return the customization_ id
	 */
	public String getCustomization_Id() {
		return mCustomId;
	}

	public String getCustomization_Desc() {
		return mCustomDesc;
	}

	/**
	 * Gets the customization_ sub href.
	 * 
	 * @return the customization_ sub href
	 */
	public String getCustomization_SubHref() {
		// Local SD card books with a known path return that path; all others return the custom
		// href.
		return (isLocalSDCardBook() && mLocalBookPath!=null) ? mLocalBookPath
				: mCustomHref;
	}

	/**
	 * Gets the link_ alernate.
	 * 
	 * @return the link_ alernate
	 */
	public String getLink_Alernate() {
		return mLinkAlernate;
	}

	/**
	 * Sets the link_ alernate.
	 * 
	 * @param alernate
	 *            the new link_ alernate
	 */
	public void setLink_Alernate(String alernate) {
		this.mLinkAlernate = alernate;
	}

	/**
	 * Gets the link_ preview.
	 * 
	 * @return the link_ preview
	 */
	public String getLink_SubPreview() {
		return mLinkPreview;
	}

	/**
	 * Gets the rank.
	 * 
	 * @return the rank
	 */
	public float getRank() {
		return mRank;
	}

	/**
	 * Sets the rank.
	 * 
	 * @param rank
	 *            the new rank
	 */
	public void setRank(float rank) {
		this.mRank = rank;
	}

	/**
	 * Gets the article_ ranking list domain.
	 * 
	 * @return the article_ ranking list domain
	 */
	public String getAR() {
		return mAR;
	}

	/**
	 * Gets the subscribe_ times.
	 * 
	 * @return the subscribe_ times
	 */
	public int getSubscribe_Times() {
		return mSubCount;
	}

	/**
	 * Sets the subscribe_ times.
	 * 
	 * @param times
	 *            the new subscribe_ times
	 */
	public void setSubscribe_Times(int times) {
		this.mSubCount = times;
	}

	/**
	 * Gets the subscribe_ clicks.
	 * 
	 * @return the subscribe_ clicks
	 */
	public String getSubscribe_Clicks() {
		return mSubClicks;
	}


	public String getSubscribe_ClicksCount() {
		return mSubClicksCount;
	}

	/**
	 * Sets the subscribe_ clicks.
	 * 
	 * @param clicks
	 *            the new subscribe_ clicks
	 */
	public void setSubscribe_Clicks(String clicks) {
		this.mSubClicks = clicks;
	}

	/**
	 * Gets the access_ times.
	 * 
	 * @return the access_ times
	 */
	public int getAccessTimes() {
		return mAccessTimes;
	}

	public int getAccessGenTieTimes() {
		return mAccessGenTieTimes;
	}

	/**
	 * Sets the access_ times.
	 * 
	 * @param times
	 *            the new access_ times
	 */
	public void setAccessTimes(int times) {
		this.mAccessTimes = times;
	}

	/**
	 * Gets the summary.
	 */
	public String getSummary() {
		return mSummary;
	}

	/**
	 * Sets the summary.
	 * 
	 * @param summary
	 *            the new summary
	 */
	public void setSummary(String summary) {
		this.mSummary = summary;
	}

	/**
	 * Gets the subscribe_ update_ frequency.
	 * 
	 * @return the subscribe_ update_ frequency
	 */
	public String getSubscribe_UpdateFrequency() {
		return mUpdateFreq;
	}

	/**
	 * Gets the latest aid.
	 * 
	 * @return the latest aid
	 */
	public String getLatestAid() {
		return mLatestAid;
	}

	/**
	 * Gets the last viewed aid.
	 * 
	 * @return the last viewed aid
	 */
	public String getLastViewAid() {
		return mLastViewAid;
	}

	/**
	 * Sets the latest aid.
	 * 
	 * @param aid
	 *            the new latest aid
	 */
	public void setLatestAid(String aid) {
		this.mLatestAid = aid;
	}

	public long getUpdated() {
		return mUpdated;
	}

	public void setUpdated(long updated) {
		this.mUpdated = updated;
	}
	
	public long getUpdateTime() {
		return mUpdateTime;
	}
	public void setUpdateTime(long updateTime) {
		this.mUpdateTime = updateTime;
	}

	/**
	 * A non-subscribeable entry with an alternate link is treated as a sub-category.
	 */
	public boolean isSubCategory() {
		return !isSubscribeable() && !TextUtils.isEmpty(getLink_Alernate());
	}

	/**
	 * Checks if is subscribed.
	 * 
	 * @return true, if is subscribed
	 */
	public boolean isSubscribed() {
		return mIsSubscribed;
	}

	/**
	 * Sets the subscribed.
	 * 
	 * @param subscribed
	 *            the new subscribed
	 */
	public void setSubscribed(boolean subscribed) {
		this.mIsSubscribed = subscribed;
	}

	/**
	 * Checks if is need update.
	 * 
	 * @return true, if is need update
	 */
	public boolean isNeedUpdate() {
		return mNeedUpdate;
	}

	/**
	 * Sets the need update.
	 * 
	 * @param needUpdate
	 *            the new need update
	 */
	public void setNeedUpdate(boolean needUpdate) {
		this.mNeedUpdate = needUpdate;
	}

	/**
	 * Gets the seq.
	 * 
	 * @return the seq
	 */
	public int getSeq() {
		return mSeq;
	}

	public void setSeq(int seq) {
		mSeq = seq;
	}

	/**
	 * Checks if is offline.
	 * 
	 * @return true, if is offline
	 */
	public boolean isOffline() {
		return mOffline;
	}

	/**
	 * Sets the offline.
	 * 
	 * @param offline
	 *            the new offline
	 */
	public void setOffline(boolean offline) {
		this.mOffline = offline;
	}

	/**
	 * Gets the offline level.
	 * 
	 * @return the offline level
	 */
	public int getOfflineLevel() {
		return mOfflineLevel;
	}

	/**
	 * Sets the offline level.
	 * 
	 * @param offlineLevel
	 *            the new offline level
	 */
	public void setOfflineLevel(int offlineLevel) {
		// Only levels 0 and 1 are accepted; any other value is ignored and the old level stays.
		if (offlineLevel >= 0 && offlineLevel < 2) {
			this.mOfflineLevel = offlineLevel;
		}
	}

	/**
	 * Gets the old image.
	 * 
	 * @return the old image
	 */
	public String getOldImageUrl() {
		// Book entries encode the URL with encodeUrlSafe and all others with encryptHex.
		return isBookStatus() ? ImageUrls.encodeUrlSafe(mOldImage)
				: ImageUrls.encryptHex(mOldImage);
	}

	/**
	 * Gets the refresh time.
	 * 
	 * @return the refresh time
	 */
	public long getRefreshTime() {
		return mRefreshTime;
	}

	/**
	 * Sets the refresh time.
	 * 
	 * @param refreshTime
	 *            the new refresh time
	 */
	public void setRefreshTime(long refreshTime) {
		this.mRefreshTime = refreshTime;
	}

	/**
	 * Checks if is baidu wenku.
	 * 
	 * @return true, if is baidu wenku
	 */
	public boolean isBaiduWenku() {
		// Source flags set by getLocalBookType and setBaiduWenKuBook.
		return (mBookType & 0x1000) != 0;
	}

	/**
	 * Checks if is sinaiask.
	 * 
	 * @return true, if is sinaiask
	 */
	public boolean isSinaiask() {
		return (mBookType & 0x2000) != 0;
	}

	public boolean isLocalBook() {
		// Any non-zero book type counts as local, including the two source-flagged types and the
		// 0x4000 flag from setLocalBook.
		return mBookType != 0;
	}

	public void setLocalBook() {
		mBookType |= 0x4000;
	}

	public void setBaiduWenKuBook() {
		mBookType |= 0x1000;
	}

	/**
	 * Checks if is local sd card book.
	 * 
	 * @return true, if is local sd card book
	 */
	public boolean isLocalSDCardBook() {
		// Local books without either source flag are the files on storage.
		return isLocalBook() && !isBaiduWenku() && !isSinaiask();
	}

	public boolean isBookOrMagazine() {
		// Non-short-circuit OR; both checks are cheap comparisons of mEntryState.
		return isBook() | isMagazine();
	}

	private boolean isBook() {
		return mEntryState == ENTRY_STATUS_BOOK;
	}

	public boolean isMagazine() {
		return mEntryState == ENTRY_STATUS_MAGAZINE;
	}

	public boolean isBookLive() {
		// Compares the mime's MimeType; a null mime gives false before the lookup.
		return mBookMime != null
				&& MimeType.BOOK_LIVE.equals(MimeType.fromMime(mBookMime));
	}

	public boolean isCustomBookLive() {
		return isBookLive() && mBookLiveStyle == 1;
	}

	public boolean isBookPdf() {
		// Both the container mime and the sub mime must match.
		return (mBookMime != null
				&& MimeType.PDF_CONTAINER.equals(MimeType
						.fromMime(mBookMime)) && MimeType.PDF
				.equals(MimeType.fromMime(mBookSubMime)));
	}

	public boolean isBookCMRead() {
		return mBookMime != null && MimeType.CM_READ.equals(MimeType.fromMime(mBookMime));
	}

	public boolean isBookBaidu() {
		return mBookMime != null && MimeType.BAIDU.equals(MimeType.fromMime(mBookMime));
	}

	/**
	 * Gets the entry style_ format.
	 * 
	 * @return the entry style_ format
	 */
	public int getEntryStatus_Format() {
		// Collapses entry states into display formats. Album and istyle share one format, video
		// and audio share one, and book and magazine share one.
		int type = 0;
		switch (mEntryState) {
		case ENTRY_STATUS_ALBUM:
		case ENTRY_STATUS_ISTYLE:
			type = ENTRY_STATUS_FORMAT_ALBUM;
			break;
		case ENTRY_STATUS_MBLOG:
			type = ENTRY_STATUS_FORMAT_MBLOG;
			break;
		case ENTRY_STATUS_VIDEO:
		case ENTRY_STATUS_AUDIO:
			type = ENTRY_STATUS_FORMAT_VIDEO;
			break;
		case ENTRY_STATUS_BOOK:
		case ENTRY_STATUS_MAGAZINE:
			type = ENTRY_STATUS_FORMAT_BOOK;
			break;
		case ENTRY_STATUS_NEWSPAPER:
			type = ENTRY_STATUS_FORMAT_NEWSPAPER;
			break;
		case ENTRY_STATUS_COLLECTION:
			type = ENTRY_STATUS_FORMAT_COLLECTION;
			break;
		case ENTRY_STATUS_HEADLINE:
			 type = ENTRY_STATUS_FORMAT_HEADLINE;
			 break;
		case ENTRY_STATUS_GUESSLIKE:
			type = ENTRY_STATUS_FORMAT_GUESSLIKE;
			break;
		case ENTRY_STATUS_RANKING_LIST:
			type = ENTRY_STATUS_FORMAT_RANKING_LIST;
			break;
		case ENTRY_STATUS_DAILY_BEST:
			type = ENTRY_STATUS_FORMAT_DAILY_BEST;
			break;
		case ENTRY_STATUS_ONE_PICTURE:
			type = ENTRY_STATUS_FORMAT_ONE_PICTURE;
			break;
		default:
			// All other states, news included, give the news format unless the id is the favorite
			// id.
			if (mId != null && mId.length() < 3 && SUB_FAVORITE_ID.equals(mId)) {
				type = ENTRY_STATUS_FORMAT_FAVORITE;
			}else{
				type = ENTRY_STATUS_FORMAT_NEWS;
			}
			break;
		}
		return type;
	}

	public boolean isCollectionStatus() {
		return getEntryStatus_Format() == ENTRY_STATUS_FORMAT_COLLECTION;
	}

	public boolean isNewsPaperStatus() {
		return getEntryStatus_Format() == ENTRY_STATUS_FORMAT_NEWSPAPER;
	}

	public boolean isHeadLineStatus() {
		return getEntryStatus_Format() == ENTRY_STATUS_FORMAT_HEADLINE;
	}

	public boolean isGuessLikeStatus() {
		return getEntryStatus_Format() == ENTRY_STATUS_FORMAT_GUESSLIKE;
	}

	/**
	 * Guess-like, favorite and headline lists count as simulated sources.
	 */
	public boolean isSimulateSource() {
		return isGuessLikeStatus() || isFavoriteStatus() || isHeadline();
	}
	
	public boolean isRankingListStatus() {
		return getEntryStatus_Format() == ENTRY_STATUS_FORMAT_RANKING_LIST;
	}

	/**
	 * Checks if is video status.
	 * 
	 * @return true, if is video status
	 */
	public boolean isVideoStatus() {
		return getEntryStatus_Format() == ENTRY_STATUS_FORMAT_VIDEO;
	}

	/**
	 * Checks if is album status.
	 * 
	 * @return true, if is album status
	 */
	public boolean isAlbumStatus() {
		return getEntryStatus_Format() == ENTRY_STATUS_FORMAT_ALBUM;
	}

	/**
	 * Checks if is mblog status.
	 * 
	 * @return true, if is mblog status
	 */
	public boolean isMBlogStatus() {
		return getEntryStatus_Format() == ENTRY_STATUS_FORMAT_MBLOG;
	}

	/**
	 * File names for cached images are the id plus a fixed suffix.
	 */
	public String getCoverTargetFile() {
		return getId() + "_cover";
	}

	public String getThumbTargetFile() {
		return getId() + "_thumb";
	}

	public String getLogoTargetFile() {
		return getId() + "_logo";
	}

	/**
	 * Checks if is daily best.
	 * 
	 * @return true, if is daily best
	 */
	public boolean isDailyBest() {
		return getEntryStatus_Format() == ENTRY_STATUS_FORMAT_DAILY_BEST;
	}

	/**
	 * Checks if the article status is book.
	 * 
	 * @return true, if is book status
	 */
	public boolean isBookStatus() {
		// Local files count as books whatever their entry state.
		return isLocalBook() || getEntryStatus_Format() == ENTRY_STATUS_FORMAT_BOOK;
	}

	/**
	 * Checks if the article subscribe is favorite.
	 * 
	 * @return true, if the article subscribe is favorite
	 */
	public boolean isFavoriteStatus() {
		return SUB_FAVORITE_ID.equals(mId);
	}

	public String getBookAuthor() {
		return mBookAuthor;
	}

	public String getBookChapterName() {
		return mChapterName;
	}

	public Date getBookChapterUpdate() {
		return mChapterUpdate;
	}

	public void setBookAuthor(String authors) {
		mBookAuthor = authors;
	}

	public String getBookTranslator() {
		return mBookTranslator;
	}

	/**
	 * Gets the book download top.
	 * 
	 * @return the book download top
	 */
	public String[] getBookTopDownload() {
		// Builds the string array from the "dinfo" array in mBookInfo when only the JSON form is
		// present; the result is cached in mBookInfoNames.
		if (mBookInfoNames == null && mBookInfo != null && mBookInfo.length() > 0) {
			try {
				JSONObject json = new JSONObject(mBookInfo);
				JSONArray array = json.optJSONArray("dinfo");
				String[] infos = new String[array.length()];
				for (int i = 0; i < infos.length; i++) {
					infos[i] = array.optString(i);
				}
				mBookInfoNames = infos;
			} catch (JSONException e) {
			}
		}
		return mBookInfoNames;
	}

	public String getBookInfo() {
		// Reverse of getBookTopDownload: turns mBookInfoNames into {"dinfo":[...]} text when only
		// the array form is present.
		if (mBookInfo == null && mBookInfoNames != null) {
			try {
				JSONObject json = new JSONObject();
				JSONArray array = new JSONArray();
				for (int i = 0; i < mBookInfoNames.length; i++) {
					array.put(mBookInfoNames[i]);
				}
				json.put("dinfo", array);
				mBookInfo = json.toString();
			} catch (JSONException e) {
			}
		}
		return mBookInfo;
	}

	public String getBookDetailInfo() {
		// Joins the non-empty detail values with "/". Example: author "A", no translator and
		// category "B" give "A/B". Size is added only when positive, and an empty result returns
		// null.
		StringBuffer sb = new StringBuffer();
		addInfo(sb, this.getBookAuthor());
		addInfo(sb, this.getBookTranslator());
		addInfo(sb, this.getBookPayDesc());
		addInfo(sb, this.getBookPublisher());
		addInfo(sb, this.getBookCategory());
		long size = this.getBookSize();
		if (size > 0) {
			addInfo(sb, DensityUtil.formatSize(size));
		}
		addInfo(sb, this.getBookKeyName());
		return (sb.length() == 0) ? null : sb.toString();
	}

	/**
	 * Adds a separator only between items, never before the first.
	 */
	private void addInfo(StringBuffer sb, String info) {
		if (!DensityUtil.isEmpty(info)) {
			if (sb.length() > 0) {
				sb.append("/");
			}
			sb.append(info);
		}
	}

	/**
	 * Last open time shared by the cursor parsers and both getter names.
	 */
	private long mLastOpenTime;

	public void setBookLastOpenTime(long time) {
		mLastOpenTime = time;
	}

	public long getBookLastOpenTime() {
		return mLastOpenTime;
	}

	public long getLastOpenTime() {
		return mLastOpenTime;
	}

	/**
	 * Gets the book path.
	 * 
	 * @return the book path
	 */
	public String getBookPath() {
		String bookPath;
		// Path depends on book kind. Book-live uses its id folder, two mime kinds use a hidden id
		// folder in the user book directory, source-flagged books use the mime as extension, other
		// local files use the stored path, and remote books use the mime's extension.
		if (isBookLive()) {
			bookPath = CacheManager.resolveExistingBookFile(getId(), "/");
		} else if (isBookCMRead() || isBookBaidu()) {
			bookPath = CacheManager.getUserBookDir() + "." + getId() + "/";
		} else if (isBaiduWenku() || isSinaiask()) {
			bookPath = CacheManager.resolveExistingBookFile(getId(), "." + mBookMime);
		} else if (isLocalBook()) {
			bookPath = mLocalBookPath;
		} else {
			String mime = mBookMime;
			String ext = MimeType.getExtension(mime);
			bookPath = CacheManager.resolveExistingBookFile(getId(), ext);
		}
		return bookPath;
	}

	public String getBookLiveTocPath() {
		// Only book-live entries have a table-of-contents file; others return null.
		return isBookLive() ? CacheManager.resolveBookFile(getId(),
				"toc.json") : null;
	}

	/**
	 * Sets the book path.
	 * 
	 * @param bookPath
	 *            the new book path
	 */
	public void setBookPath(String bookPath) {
		this.mLocalBookPath = bookPath;
	}

	public String getLocalBookDetail() {
		return mLocalBookDetail;
	}

	public void setLocalBookDetail(String detail) {
		mLocalBookDetail = detail;
		// An empty or null detail is stored without parsing. Each non-empty key overwrites its
		// field; missing keys keep the current values.
		if (mLocalBookDetail == null || mLocalBookDetail.length() == 0) {
			return;
		}
		try {
			JSONObject json = new JSONObject(mLocalBookDetail);
			String value;
			if ((value = json.optString("title")) != null && value.length() > 0) {
				mTitle = value;
			}
			if ((value = json.optString("subject")) != null
					&& value.length() > 0) {
				mBookKeyName = value;
			}
			if ((value = json.optString("publisher")) != null
					&& value.length() > 0) {
				mBookPublicher = value;
			}
			if ((value = json.optString("author")) != null && value.length() > 0) {
				mBookAuthor = value;
			}
			if ((value = json.optString("summary")) != null
					&& value.length() > 0) {
				mSummary = value;
			}
			// parseLongOrZero turns text that is not a number into 0.
			if ((value = json.optString("size")) != null && value.length() > 0) {
				mBookSize = TocCache
						.parseLongOrZero(value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setBookCustomHref(String url) {
		mCustomHref = url;
	}

	public void setBookCustomDesc(String desc) {
		mCustomDesc = desc;
	}

	public long getBookWords() {
		return mBookWords;
	}

	public int getBookTotalArticleCount() {
		return mBookTotalArticleCount;
	}

	public String getBookBaoYueId() {
		return mBookBaoYueId;
	}

	public void setBookBaoYueId(String id) {
		this.mBookBaoYueId = id;
	}

	public String getBookBaoYueFreeId() {
		return mBookBaoYueFreeId;
	}

	public void setBookBaoYueFreeId(String id) {
		this.mBookBaoYueFreeId = id;
	}

	public String getBookFreeReadId() {
		return mBookFreeReadId;
	}

	public void setBookFreeReadId(String id) {
		this.mBookFreeReadId = id;
	}

	/**
	 * Prefers the parsed event's text form over the stored raw string.
	 */
	public String getBookDaClickString() {
		return (mDaClick != null) ? mDaClick.toString() : mBookDaClickString;
	}
	public String getUpdateTitle(){
		return mUpdateTitle;
	}
	public void setmUpdateTitle(String title){
		mUpdateTitle = title;
	}
	public String getBookLargeType() {
		return mBookLargeType;
	}

	public void setBookLargeType(String type) {
		mBookLargeType = type;
	}

	public int getBookSmallType() {
		return mBookSmallType;
	}

	public void setBookSmallType(int type) {
		mBookSmallType = type;
	}

	public int getIntegrity() {
		return mIntegrity;
	}

	public void setIntegrity(int integrity) {
		mIntegrity = integrity;
	}

	public int getSourceType() {
		return mSourceType;
	}

	public void setmSourceType(int mSourceType) {
		this.mSourceType = mSourceType;
	}

	public int getOrder() {
		return mOrder;
	}

	public void setmOrder(int order) {
		this.mOrder = order;
	}

	public void setZoneType(int zoneType) {
		mZoneType = zoneType;
	}

	public int getZoneType() {
		return mZoneType;
	}

	public int getReadCount() {
		return mReadCount;
	}

	public void setmReadCount(int mReadCount) {
		this.mReadCount = mReadCount;
	}

	public int getTotalCount() {
		return mTotalCount;
	}

	public void setmTotalCount(int mTotalCount) {
		this.mTotalCount = mTotalCount;
	}

	public int getBaoyueAction() {
		return mBaoyueAction;
	}

	public void setBaoyueAction(int baoyueAction) {
		this.mBaoyueAction = baoyueAction;
	}

	public int getBaoyueCount() {
		return mBaoyueCount;
	}

	public void setBaoyueCount(int baoyueCount) {
		this.mBaoyueCount = baoyueCount;
	}

	public String getBaoyueDelUrl() {
		return mBaoyueDelUrl;
	}

	public void setBaoyueDelUrl(String baoyueDelUrl) {
		this.mBaoyueDelUrl = baoyueDelUrl;
	}

	public void setByInfo(String info) {
		this.mInfo = info;
	}

	public String getByInfo() {
		return mInfo;
	}

	public void setByNonce(String nonce) {
		this.mNonce = nonce;
	}

	public String getByNonce() {
		return mNonce;
	}

	public void setByUpdate(long update) {
		this.mBaoyueUpdate = update;
	}

	public long getByUpdate() {
		return mBaoyueUpdate;
	}

	public int getUpdateCount() {
		return mUpdateCount;
	}

	public void setUpdateCount(int updateCount) {
		this.mUpdateCount = updateCount;
	}

	public int getCorner() {
		return mCorner;
	}

	public void setCorner(int corner) {
		this.mCorner = corner;
	}

	public long getLocalUpdateTime() {
		return mLocalUpdateTime;
	}

	public void setLocalUpdateTime(long localUpdateTime) {
		this.mLocalUpdateTime = localUpdateTime;
	}

	public String getBaoyueViewUrl() {
		return mBaoyueViewUrl;
	}

	public void setBaoyueViewUrl(String url) {
		this.mBaoyueViewUrl = url;
	}
	public String getmSecId() {
		return mSecId;
	}

	public void setmSecId(String mSecId) {
		this.mSecId = mSecId;
	}
	public long getSubRecordTime(){
		return mSubRecordTime;
	}
	public void setmSubRecordTime(long recordTime){
		this.mSubRecordTime = recordTime;
	}
	public double getmPercent() {
		return mPercent;
	}
	public void setmPercent(double mPercent) {
		this.mPercent = mPercent;
	}
	public double getmTotalPercent() {
		return mTotalPercent;
	}
	public void setmTotalPercent(double mTotalPercent) {
		this.mTotalPercent = mTotalPercent;
	}
	public int getmUnReadCount() {
		return mUnReadCount;
	}
	public void setmUnReadCount(int mUnReadCount) {
		this.mUnReadCount = mUnReadCount;
	}
	public long getProgressTime() {
		return mProgressTime;
	}
	public void setProgressTime(long mProgressTime) {
		this.mProgressTime = mProgressTime;
	}
	/**
	 * Each id flag is true only for a non-null, non-empty id.
	 */
	public boolean isBookBaoYue() {
		return mBookBaoYueId != null && mBookBaoYueId.length() > 0;
	}
	
	public boolean isBookBaoYueFree() {
		return mBookBaoYueFreeId != null && mBookBaoYueFreeId.length() > 0;
	}
	
	public boolean isBookFreeRead(){
		return mBookFreeReadId != null && mBookFreeReadId.length() > 0;
	}

	public int getBookType() {
		return mBookType;
	}

	public void setBookType(int bookType) {
		mBookType = bookType;
	}

	public int getIsRecommendBook() {
		return mIsRecommendBook;
	}

	public void setIsRecommendBook(int isRecommendBook) {
		mIsRecommendBook = isRecommendBook;
	}

	/**
	 * Gets the book state.
	 * 
	 * @return the book state
	 */
	public int getBookState() {
		return mBookState;
	}

	public void setBookState(int state) {
		mBookState = state;
	}

	public void setBookSecState(int state) {
		mBookSecState = state;
	}

	public int getBookSecState() {
		return mBookSecState;
	}

	public void setAutoBuy(boolean isAutoBuy) {
		if (isAutoBuy) {
			mBookSecState |= BOOK_SEC_STATE_AUTO_BUY;
		} else {
			mBookSecState &= ~BOOK_SEC_STATE_AUTO_BUY;
		}
	}

	public boolean isAutoBuy() {
		return (mBookSecState & BOOK_SEC_STATE_AUTO_BUY) != 0;
	}

	public boolean isBookFollow() {
		return (mBookSecState & BOOK_SEC_STATE_FOLLOW) != 0;
	}

	public void setBookFollow(boolean isFollow) {
		if (isFollow) {
			mBookSecState |= BOOK_SEC_STATE_FOLLOW;
		} else {
			mBookSecState &= ~BOOK_SEC_STATE_FOLLOW;
		}
	}

	public boolean isBookOpenComment() {
		return (mBookSecState & BOOK_SEC_STATE_OPEN_COMMENT) != 0;
	}

	public void setBookOpenComment(boolean isOpenComment) {
		if (isOpenComment) {
			mBookSecState |= BOOK_SEC_STATE_OPEN_COMMENT;
		} else {
			mBookSecState &= ~BOOK_SEC_STATE_OPEN_COMMENT;
		}
	}

	public void setBookTopicLinkText(String text) {
		mBookTopicLinkText = text;
	}

	public String getBookTopicLinkText() {
		return mBookTopicLinkText;
	}

	public static final int BOOK_STATE_VIP = 0xf;
	public static final int BOOK_STATE_INTEGRITY = 0xf0;
	public static final int BOOK_STATE_PAYMENT = 0x100;
	public static final int BOOK_STATE_RECOMMAND = 0x200;
	public static final int BOOK_STATE_NEED_UNZIP = 0x400;
	public static final int BOOK_STATE_NEED_UPDATE = 0x800;
	public static final int BOOK_STATE_NEED_DOWN = 0x1000;
	public static final int BOOK_STATE_NOT_SUPPORT = 0x2000;
	public static final int BOOK_STATE_NEW_SUPPORT = 0x4000;
	public static final int BOOK_STATE_LIMITED_FREE = 0x8000;
	public static final int BOOK_STATE_HAVE_SALES = 0x10000;
	public static final int BOOK_STATE_IS_UPLOAD = 0x20000;
	public static final int BOOK_STATE_IS_DELETE = 0x80000;
	public static final int BOOK_STATE_IS_PERFECT = 0x40000;
	public static final int BOOK_STATE_IS_ORIGINAL = 0x100000;
	public static final int BOOK_STATE_HAVE_SHARE = 0x200000;
	public static final int BOOK_STATE_IS_HANDSEL = 0x400000;

	public static final int BOOK_SEC_STATE_AUTO_BUY = 1;
	public static final int BOOK_SEC_STATE_FOLLOW = 2;
	public static final int BOOK_SEC_STATE_OPEN_COMMENT = 4;

	/**
	 * 获取button状态
	 * 
	 * @return button状态
	 */
	public short getBookStatus() {
		// Returns a numeric status code. 16 is the start value and is kept when the not-support
		// flag is set; the new-support flag gives 32 before anything else is checked.
		int bookStatus = 16;
		if (isNewSupport()) {
			bookStatus = 32;
		} else if (!isNotSupport()) {
			boolean isSupport = false;
			if (isLocalBook()) {
				// Local books are checked by mime as extension. An unknown type returns 32 if it
				// is in the configured list, otherwise 16, and skips the download checks below.
				MimeType mime = MimeType.fromExtension(mBookMime);
				if (mime != null && ProtocolUrls.isKnownMimeType(mime.toString())) {
					isSupport = true;
				}
				if (!isSupport) {
					if (mime != null && ProtocolUrls.matchesConfiguredMime(mime.toString(), null)) {
						bookStatus = 32;
					}
					return (short) bookStatus;
				}
			} else {
				// Remote books without a mime return 128 right away.
				if (DensityUtil.isEmpty(getBookMime())){
					return (short) 128;
				}
			}
			// Unsubscribed books give 1. A local SD book gives 1 when the hash of its file equals
			// its id and 256 when it does not.
			if (!isSubscribed()) {
				bookStatus = 1;
			} else if(isLocalSDCardBook()){
				String bookId = TocCache.fileHash(this.getBookPath());
				if(!this.getId().equals(bookId))
					bookStatus = 256;
				else
					bookStatus = 1;
			} else {
				// Subscribed remote books read the stored BookLayout record for the current user;
				// no record gives 128.
				BookLayout book = BookDao.findBookRecord(ShareTextHelper.getContext(), ServiceFacade.getInstance()
						.getUserName(), getId());
				if (book != null) {
					// Ratio mapping: -1 gives 4, -855 gives 512, 1..99 gives 64, -99..-2 gives
					// 1024, and 100 with no pending download gives 2 if an update is pending, else
					// 1. Anything else, such as 100 with NEED_DOWN set, gives 8. Example: ratio 45
					// gives 64.
					if (book.ratio == -1) {
						bookStatus = 4;
					} else if (book.ratio == -855) {
						bookStatus = 512;
					} else if (book.ratio > 0 && book.ratio < 100) {
						bookStatus = 64;
					} else if (book.ratio > -100 && book.ratio < -1) {
						bookStatus = 1024;
					} else if (book.ratio == 100
							&& (mBookState & BOOK_STATE_NEED_DOWN) == 0) {
						bookStatus = (mBookState & BOOK_STATE_NEED_UPDATE) != 0 ? 2 : 1;
					} else {
						bookStatus = 8;
					}
				} else {
					bookStatus = 128;
				}
			}
		}
		return (short)bookStatus;
	}

	/**
	 * 获取图书下载状态
	 * @return
	 */
	public short getBookStatusAndCheckBookFile(){
		// Statuses 1 and 2 become 8 when neither the book file nor the hash folder exists on disk.
		short status = getBookStatus();
		if ((status == 1 || status == 2) && isSubscribed()) {
			if (!new File(getBookPath()).exists()
					&& !new File(CacheManager.getBookHashDir(getId()))
							.exists()) {
				return (short) 8;
			}
		}
		return status;
	}
	
	/**
	 * 清楚下载状态
	 */
	public void unsetBookDownloadState() {
		// Clears both download flags together.
		mBookState &= ~(BOOK_STATE_NEED_UPDATE | BOOK_STATE_NEED_DOWN);
	}

	public int getBookVip() {
		return mBookState & BOOK_STATE_VIP;
	}

	public void setBookVip(int vip) {
		// ORs the masked value, so it can add vip bits but never clear ones already set.
		mBookState |= vip & BOOK_STATE_VIP;
	}

	public boolean isVip() {
		return getBookVip() != 0;
	}

	public boolean isPayment() {
		return (mBookState & BOOK_STATE_PAYMENT) != 0;
	}

	public void setPayment(boolean isPayment) {
		if (isPayment) {
			mBookState |= BOOK_STATE_PAYMENT;
		} else {
			mBookState &= ~BOOK_STATE_PAYMENT;
		}
	}

	public int getBookIntegrity() {
		// Integrity is bits 4-7 shifted down; setIncomplete(false) makes it 15.
		return (mBookState & BOOK_STATE_INTEGRITY) >> 4;
	}

	public boolean isIntegrity() {
		// Only the value 3 counts as not integral.
		return getBookIntegrity() != 3;
	}

	/**
	 * Checks if is serialise.
	 * 
	 * @return true, if is serialise
	 */
	public boolean isSerialize() {
		// Serialised when integrity is 3 or vip is 1.
		return getBookIntegrity() == 3 || getBookVip() == 1;
	}

	public boolean isIncomplete() {
		return getBookIntegrity() == 0;
	}

	public void setIncomplete(boolean incomplete) {
		if (incomplete) {
			// true clears all four integrity bits (value 0); false sets all four (value 15).
			mBookState &= ~BOOK_STATE_INTEGRITY;
		} else {
			mBookState |= BOOK_STATE_INTEGRITY;
		}
	}

	public boolean isRecommand() {
		return (mBookState & BOOK_STATE_RECOMMAND) != 0;
	}

	/**
	 * Checks if is need unzip.
	 * 
	 * @return true, if is need unzip
	 */
	public boolean isNeedUnzip() {
		return (mBookState & BOOK_STATE_NEED_UNZIP) != 0;
	}

	/**
	 * Checks if is book need update.
	 * 
	 * @return true, if is book need update
	 */
	public boolean isBookNeedUpdate() {
		return (mBookState & BOOK_STATE_NEED_UPDATE) != 0;
	}

	/**
	 * Checks if is book need auto download.
	 * 
	 * @return true, if is book need auto download
	 */
	public boolean isBookNeedAutoDownload() {
		// Auto-download needs a non-Baidu mime, vip other than 2, and either serialised state or
		// integrity 2.
		return !isBookBaidu() && getBookVip() != 2
				&& (isSerialize() || getBookIntegrity() == 2);
	}

	/**
	 * Checks if is not support.
	 * 
	 * @return true, if is not support
	 */
	public boolean isNotSupport() {
		return (mBookState & BOOK_STATE_NOT_SUPPORT) != 0;
	}

	public boolean isNewSupport() {
		return (mBookState & BOOK_STATE_NEW_SUPPORT) != 0;
	}

	public boolean hasBookShare() {
		return (mBookState & BOOK_STATE_HAVE_SHARE) != 0;
	}

	public void setBookShare(boolean state) {
		if (state) {
			mBookState |= BOOK_STATE_HAVE_SHARE;
		} else {
			mBookState &= ~BOOK_STATE_HAVE_SHARE;
		}
	}

	public boolean isBookHandsel() {
		return (mBookState & BOOK_STATE_IS_HANDSEL) != 0;
	}

	public void setBookHandsel(boolean state) {
		if (state) {
			mBookState |= BOOK_STATE_IS_HANDSEL;
		} else {
			mBookState &= ~BOOK_STATE_IS_HANDSEL;
		}
	}

	public long getBookShareBegin() {
		return mBookShareBegin;
	}

	public long getBookShareEnd() {
		return mBookShareEnd;
	}

	public boolean hasBookReduce() {
		return (mBookState & BOOK_STATE_LIMITED_FREE) != 0;
	}

	public void setBookReduce(boolean state) {
		if (state) {
			mBookState |= BOOK_STATE_LIMITED_FREE;
		} else {
			mBookState &= ~BOOK_STATE_LIMITED_FREE;
		}
	}

	public long getBookReduceBegin() {
		return mBookLimitedFreeBegin;
	}

	public long getBookReduceEnd() {
		return mBookLimitedFreeEnd;
	}

	public boolean hasBookSales() {
		return (mBookState & BOOK_STATE_HAVE_SALES) != 0;
	}

	/**
	 * Checks if is book upload.
	 * 
	 * @return true, if is book upload
	 */
	public boolean isBookUpload() {
		return (mBookState & BOOK_STATE_IS_UPLOAD) != 0;
	}

	public void setBookUpload() {
		mBookState |= BOOK_STATE_IS_UPLOAD;
	}

	/**
	 * Checks if is book is perfect.
	 * 
	 * @return true, if is book is perfect
	 */
	public boolean isBookPerfect() {
		return (mBookState & BOOK_STATE_IS_PERFECT) != 0;
	}

	public void setBookPerfect(boolean isPerfect) {
		if (isPerfect) {
			mBookState |= BOOK_STATE_IS_PERFECT;
		} else {
			mBookState &= ~BOOK_STATE_IS_PERFECT;
		}
	}

	public boolean isBookOriginal() {
		return (mBookState & BOOK_STATE_IS_ORIGINAL) != 0;
	}

	public void setBookOriginal() {
		mBookState |= BOOK_STATE_IS_ORIGINAL;
	}

	public boolean isBookDeleted() {
		return (mBookState & BOOK_STATE_IS_DELETE) != 0;
	}

	public void setBookDeleted() {
		mBookState |= BOOK_STATE_IS_DELETE;
	}

	public long getBookSalesBegin() {
		return mBookSalesBegin;
	}

	public long getBookSalesEnd() {
		return mBookSalesEnd;
	}

	/**
	 * Gets the page2 url.
	 * 
	 * @return the page2 url
	 */
	public String getPage2Url() {
		return mPage2Url;
	}

	/**
	 * Sets the page2 url.
	 * 
	 * @param url
	 *            the new page2 url
	 */
	public void setPage2Url(String url) {
		this.mPage2Url = url;
	}

	/**
	 * Checks if is full info.
	 * 
	 * @return true, if is full info
	 */
	public boolean isFullInfo() {
		return isFullInfo;
	}

	/**
	 * Checks if is subscribeable.
	 * 
	 * @return true, if is subscribeable
	 */
	public boolean isSubscribeable() {
		return mIsSubscribeable;
	}

	public void setSubscribeable(boolean isSubscribeable) {
		this.mIsSubscribeable = isSubscribeable;
	}

	/**
	 * Gets the link_ comment.
	 * 
	 * @return the link_ comment
	 */
	public String getLink_Comment() {
		return mCommentHref;
	}

	/**
	 * Gets the link_ comment_ new.
	 * 
	 * @return the link_ comment_ new
	 */
	public String getLink_CommentNew() {
		return mCommentNewHref;
	}

	/**
	 * Gets the access_ href.
	 * 
	 * @return the access_ href
	 */
	public String getAccess_Href() {
		return mAccessHref;
	}

	public String getAccess_HrefNew() {
		return mAccessNewHref;
	}

	/**
	 * Gets the rank_ href.
	 * 
	 * @return the rank_ href
	 */
	public String getRank_Href() {
		return mRankHref;
	}

	/**
	 * Gets the link_ related.
	 * 
	 * @return the link_ related
	 */
	public String getLink_Related() {
		return mRelatedHref;
	}

	/**
	 * Gets the link_ book buy hard copy.
	 * 
	 * @return the link_ book buy hard copy
	 */
	public String getLink_BookBuyHardCopy() {
		return mBookBuyHardCopyHref;
	}

	/**
	 * Gets the link_ book detail.
	 * 
	 * @return the link_ book detail
	 */
	public String getLink_BookDetail() {
		return mBookDetailHref;
	}

	/**
	 * Gets the author_ profile.
	 * 
	 * @return the author_ profile
	 */
	public String getAuthorProfile() {
		return mAuthorProfile;
	}

	/**
	 * Gets the book_ publicher.
	 * 
	 * @return the book_ publicher
	 */
	public String getBookPublisher() {
		return mBookPublicher;
	}

	/**
	 * Gets the book_ size.
	 * 
	 * @return the book_ size
	 */
	public long getBookSize() {
		if (mBookSize == 0 && isLocalSDCardBook()) {
			String path = getBookPath();
			if (path != null) {
				File file = new File(path);
				mBookSize = file.length();
			}
		}
		return mBookSize;
	}

	public void setBookSize(long size) {
		this.mBookSize = size;
	}

	public int getBookPrice() {
		return mBookPrice;
	}

	public void setBookPrice(int price) {
		mBookPrice = price;
	}

	public int getBookNPrice() {
		return mBookNPrice;
	}

	public void setBookNPrice(int price) {
		mBookNPrice = price;
	}

	public int getBookWPrice() {
		return mBookWPrice;
	}

	public int getBookNWPrice() {
		return mBookNWPrice;
	}

	public String getBookPayDesc() {
		return mBookPayDesc;
	}

	public String getBookRecomContent() {
		return mBookRecomContent;
	}

	public boolean isBookBought() {
		return mIsBookBought;
	}

	public int getBookCategoryCount() {
		return mBookCategoryCount;
	}

	/**
	 * 获取图书状态描述
	 * @return
	 */
	public String getBookStatusDes() {
		// Returns null for uploaded and local books. Otherwise the text depends first on original,
		// then vip 2 (price, sale or free period), then vip 1, and falls back to the free string.
		String bookStatus = null;
		if (!isBookUpload() && !isLocalBook()) {
			Context context = ShareTextHelper.getContext();
			if (isBookOriginal()) {
				bookStatus = (getBookIntegrity() == 3) ? context
						.getString(R.string.mall_book_serialise) : context
						.getString(R.string.mall_book_finish);
			} else if (getBookVip() == 2) {
				if (hasBookReduce()) {
					bookStatus = context
							.getString(R.string.info_book_in_process_of_free);
				} else if (hasBookSales()) {
					// Sale price prints the new price in units. Example: 1990 gives "19.90".
					float val = getBookNPrice() / 100f;
					bookStatus = context.getString(
							R.string.info_book_yuan_word,
							String.format("%.2f", val));
				} else {
					// Uses the new price when positive, else the base price; when both are 0 no
					// text is set and null is returned.
					int bookPrice = (getBookNPrice() > 0) ? getBookNPrice()
							: getBookPrice();
					if (bookPrice > 0) {
						float val = bookPrice / 100f;
						bookStatus = context.getString(
								R.string.info_book_yuan_word,
								String.format("%.2f", val));
					}
				}
			} else if (getBookVip() == 1) {
				bookStatus = (getBookIntegrity() == 3) ? context
						.getString(R.string.mall_book_serialise) : context
						.getString(R.string.mall_book_finish);
			} else {
				bookStatus = context.getString(R.string.info_book_free_str);
			}
		}
		return bookStatus;
	}
	
	/**
	 * Mirrors the branch order of getBookStatusDes. It returns true only in the branches that show
	 * a serial label or a price.
	 */
	public boolean getBookStatusDescIsSerialiseOrPrice(){
		boolean is = true;
		if (!isBookUpload() && !isLocalBook()) {
			if (isBookOriginal()) {
				if (getBookIntegrity() != 3) {
					is = false;
				}
			} else if (getBookVip() == 2) {
				if (hasBookReduce()) {
					is = false;
				}
			} else if (getBookVip() == 1) {
				if (getBookIntegrity() != 3) {
					is = false;
				}
			} else {
				is = false;
			}
		} else {
			is = false;
		}
		
		return is;
	}
	
	/**
	 * 获取原始图书价格
	 */
	public String getBookOriginalPriceDes(){
		String price = null;
		// The original price is shown only for remote, non-original books in a free or sale period
		// with a positive base price.
		if (!isBookUpload() && !isLocalBook() && !isBookOriginal() && (hasBookReduce()|| hasBookSales()) && (getBookPrice() > 0)) {
			float val = getBookPrice() / 100f;
			Context context = ShareTextHelper.getContext();
			price = context.getString(
					R.string.info_book_yuan_word,
					String.format("%.2f", val));
		} 
		return price;
	}

	/**
	 * Gets the pinyin.
	 * 
	 * @return the pinyin
	 */
	public String getPinyin() {
		// Pinyin is computed once from the title and cached; a later setTitle does not recompute
		// it.
		if (mTitle != null && mPinyin == null) {
			Context context = ShareTextHelper.getContext();
			mPinyin = TextMatcher.getInstance().getPinyin(context, mTitle);
		}
		return mPinyin;
	}

	/**
	 * Gets the book category.
	 * 
	 * @return the book category
	 */
	public String getBookCategory() {
		return mBookCategory;
	}

	/**
	 * Sets the book category.
	 * 
	 * @param category
	 *            the category
	 */
	public void setBookCategory(String category, String href, int action,
			String stag) {
		mBookCategory = category;
		mBookCategoryUrl = href;
		mBookCategoryAction = action;
		mBookCategorySTag = stag;
	}

	/**
	 * Gets the book category.
	 * 
	 * @return the book category
	 */
	public SubCenterCategory getBookSubCenterCategory() {
		// The empty string fills the fourth SubCenterCategory argument.
		return new SubCenterCategory(mBookCategory, mBookCategoryUrl,
				mBookCategoryAction, "", mBookCategorySTag);
	}

	/** The m module name. */
	private String mModuleName;

	/**
	 * Gets the module name.
	 * 
	 * @return the module name
	 */
	public String getModuleName() {
		return mModuleName;
	}

	/**
	 * Sets the module name.
	 * 
	 * @param moduleName
	 *            the new module name
	 */
	public void setModuleName(String moduleName) {
		this.mModuleName = moduleName;
	}

	/** The m module id. */
	private String mModuleId;

	/**
	 * Gets the module id.
	 * 
	 * @return the module id
	 */
	public String getModuleId() {
		return mModuleId;
	}

	/**
	 * Sets the module id.
	 * 
	 * @param moduleId
	 *            the new module id
	 */
	public void setModuleId(String moduleId) {
		this.mModuleId = moduleId;
	}

	/**
	 * Gets the module position.
	 * 
	 * @return the module position
	 */
	public int getModulePosition() {
		// Returns the stored zero-based position plus one, so a stored 0 reads as 1.
		return mModulePosition + 1;
	}

	/**
	 * Sets the module position.
	 * 
	 * @param modulePosition
	 *            the new module position
	 */
	public void setModulePosition(int modulePosition) {
		this.mModulePosition = modulePosition;
	}

	/**
	 * Gets the internal position.
	 * 
	 * @return the internal position
	 */
	public int getInternalPosition() {
		return mInternalPosition;
	}

	/**
	 * Sets the internal position.
	 * 
	 * @param internalPosition
	 *            the new internal position
	 */
	public void setInternalPosition(int internalPosition) {
		this.mInternalPosition = internalPosition;
	}

	/**
	 * Gets the DA show.
	 * 
	 * @return the DA show
	 */
	public DAEvent getDaShow() {
		return mDaShow;
	}

	/**
	 * Sets the DA show.
	 * 
	 * @param mDaShow
	 *            the new DA show
	 */
	public void setDaShow(DAEvent mDaShow) {
		this.mDaShow = mDaShow;
	}

	/**
	 * Gets the m DA click.
	 * 
	 * @return the m DA click
	 */
	public DAEvent getDaClick() {
		// Parses mBookDaClickString on first use and caches the event. Invalid JSON is printed and
		// null is returned, and the next call tries again.
		if (mDaClick != null) {
			return mDaClick;
		} else {
			if (!TextUtils.isEmpty(mBookDaClickString)) {
				try {
					JSONObject json = new JSONObject(mBookDaClickString);
					mDaClick = new DAEvent(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return mDaClick;
		}
	}

	/**
	 * Sets the DA click.
	 * 
	 * @param mDaClick
	 *            the new DA click
	 */
	public void setDaClick(DAEvent mDaClick) {
		this.mDaClick = mDaClick;
	}

	public String getSTag() {
		return mSTag;
	}

	public void setSTag(String tag) {
		mSTag = tag;
	}

	public String getBookAuthorizer() {
		return mBookAuthorizer;
	}

	public String getBookKeyName() {
		return mBookKeyName;
	}

	public String getBookMime() {
		return mBookMime;
	}

	public void setBookMime(String mime) {
		mBookMime = mime;
	}

	public String getBookSubMime() {
		// A null sub mime becomes "application/epub+zip" unless the book is not supported or
		// local.
		return (mBookSubMime!=null || isNotSupport() || isLocalBook()) ? mBookSubMime : "application/epub+zip";
	}

	public void setBookSubMime(String subMime) {
		mBookSubMime = subMime;
	}

	public int getBookLiveStyle() {
		return mBookLiveStyle;
	}

	public void setBookLiveStyle(int bookLiveStyle) {
		mBookLiveStyle = bookLiveStyle;
	}

	public long getBookUpdated() {
		return mBookUpdated;
	}

	public String getBookLatestSection() {
		return mBookLatestSection;
	}

	public int getBookAllNeedBuy() {
		return mBookAllNeedBuy;
	}

	public int getBookNewPoints() {
		return mBookNewPoint;
	}

	public void setBookNewPoints(int newPoint) {
		mBookNewPoint = newPoint;
	}

	public long getBookDownloadTimes() {
		return mBookDownloadTimes;
	}

	public void setBookDownloadTimes(long downloadTimes) {
		mBookDownloadTimes = downloadTimes;
	}

	public String getBookSharer() {
		return mBookSharer;
	}

	public void setBookSharer(String sharer) {
		mBookSharer = sharer;
	}

	public String getBookSharerUserId() {
		return mBookSharerUserId;
	}

	public void setBookSharerUserId(String sharerUserId) {
		mBookSharerUserId = sharerUserId;
	}

	/**
	 * 我的图书是否为自己上传
	 * 
	 * @return 是否为上传图书
	 */
	public boolean isMyBookUpload() {
		// True when the current display name equals the sharer user id.
		return ServiceFacade.getInstance().getDisplayName()
				.equals(getBookSharerUserId());
	}

	public boolean isBookPrivacy() {
		// True when the privacy value is 0.
		return mBookPrivacy == 0;
	}

	public boolean isBaoyue() {
		// Monthly items are marked by the large type string only.
		return "monthly".equals(mBookLargeType);
	}

	public String getBookPriceString() {
		return mBookPriceString;
	}

	public String getLink_BookPreview() {
		return mLinkBookPreview;
	}

	public String getLink_BookPayInfo() {
		return mLinkBookPayInfo;
	}

	public String getBookPreviewMime() {
		return mBookPreviewMime;
	}

	public String getBookTheme() {
		return mTheme;
	}

	public void setBookTheme(String theme) {
		mTheme = theme;
	}

	/**
	 * 获取本地或者网络图片
	 * 
	 * @return 图像地址
	 */
	public String getSourceCoverImage() {
		String url;
		// Local SD books use the cache cover file named by id; remote covers are encoded by the
		// same book/non-book rule as getOldImageUrl.
		if (isLocalSDCardBook()) {
			url = getLocalCoverPath();
		} else {
			url = getLink_Conver();
			url = isBookStatus() ? ImageUrls.encodeUrlSafe(url) : ImageUrls.encryptHex(url);
		}
		return url;
	}

	/**
	 * 获取网络缩略图
	 * 
	 * @return 网络缩略图
	 */
	public String getSourceListCoverImage() {
		String url;
		if (isLocalSDCardBook()) {
			url = getLocalCoverPath();
		} else {
			url = getLink_ConverThumbnail();
			if (url == null || !url.startsWith("file://")) {
				url = isBookStatus() ? ImageUrls.encodeUrlSafe(url)
						: url;
			}
		}
		return url;
	}

	/**
	 * 获取网络缩略图
	 * 
	 * @return 网络缩略图
	 */
	public String getBookListCoverImage() {
		String url;
		if (isLocalSDCardBook()) {
			url = getLocalCoverPath();
		} else {
			url = getLink_ConverThumbnail();
			// Unlike getSourceListCoverImage, every non-file thumbnail is encoded whatever the
			// entry type.
			if (url == null || !url.startsWith("file://")) {
				url = ImageUrls.encodeUrlSafe(url);
			}
		}
		return url;
	}

	/**
	 * 获取本地缓存图片
	 * 
	 * @return 缓存地址
	 */
	public String getLocalCoverPath() {
		// Cover path is the cover directory plus the id, with no extension.
		return CacheManager.getCoverDir() + getId();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Booleans travel as one byte each, 1 for true and 0 for false.
	 */
	private boolean readBoolean(Parcel parcel) {
		return parcel.readByte() != 0;
	}

	private void writeBoolean(Parcel parcel, boolean val) {
		parcel.writeByte((byte) (val ? 1 : 0));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Write order is the read order of the Parcel constructor; keep both in step field by
		// field.
		parcel.writeInt(_ID);
		parcel.writeString(mId);
		parcel.writeString(mTitle);
		parcel.writeString(mContent);
		parcel.writeString(mCategory);

		parcel.writeString(mLinkConver);
		parcel.writeString(mLinkConverThumbnail);
		parcel.writeInt(mLinkConverState);

		parcel.writeString(mEntryStyle);
		parcel.writeInt(mEntryState);

		parcel.writeString(mCustomType);
		parcel.writeString(mCustomId);
		parcel.writeString(mCustomDesc);
		parcel.writeString(mCustomHref);

		parcel.writeString(mLinkAlernate);

		parcel.writeFloat(mRank);
		parcel.writeInt(mSubCount);
		parcel.writeInt(mAccessTimes);
		parcel.writeInt(mAccessGenTieTimes);
		parcel.writeString(mSummary);

		parcel.writeString(mUpdateFreq);
		parcel.writeString(mLatestAid);

		parcel.writeLong(mUpdated);
		writeBoolean(parcel, mIsSubscribed);
		writeBoolean(parcel, mNeedUpdate);

		parcel.writeInt(mSeq);
		writeBoolean(parcel, mOffline);
		parcel.writeInt(mOfflineLevel);
		parcel.writeString(mOldImage);

		parcel.writeLong(mRefreshTime);
		parcel.writeString(mSlogan);
		parcel.writeInt(mBookType);

		parcel.writeString(mAR);

		parcel.writeString(mPage2Url);

		// The same isBookOrMagazine test guards this block on both sides, and mEntryState was
		// written above so the reader can evaluate it first.
		if (isBookOrMagazine()) {
			parcel.writeString(mBookAuthor);
			parcel.writeInt(mBookState);
			parcel.writeInt(mBookSecState);

			parcel.writeString(mBookTranslator);
			parcel.writeString(mBookBuyHardCopyHref);
			parcel.writeString(mBookPayDesc);
		}
		parcel.writeString(mBookMime);
		parcel.writeString(mBookSubMime);
		parcel.writeString(mLocalBookPath);
		parcel.writeString(mLocalBookDetail);

		parcel.writeString(mLinkPreview);
		parcel.writeInt(mState);
		parcel.writeInt(mNewOrOfflineArticleCount);

		parcel.writeString(mOfflineSubInfo);

		writeBoolean(parcel, isFullInfo);
		writeBoolean(parcel, mIsSubscribeable);

		parcel.writeString(mCommentHref);
		parcel.writeString(mCommentNewHref);

		parcel.writeString(mAccessHref);
		parcel.writeString(mAccessNewHref);
		parcel.writeString(mRankHref);
		parcel.writeString(mRelatedHref);

		// Second guarded block; non-book entries write the special-topic root id in its place.
		if (isBookOrMagazine()) {
			parcel.writeString(mBookDetailHref);
			parcel.writeString(mAuthorProfile);
			parcel.writeString(mBookPublicher);
			parcel.writeLong(mBookSize);
			parcel.writeInt(mBookPrice);
			parcel.writeInt(mBookNPrice);
			parcel.writeInt(mBookWPrice);
			parcel.writeInt(mBookNWPrice);
			parcel.writeString(mBookCategory);
			parcel.writeString(mBookAuthorizer);
			parcel.writeString(mBookKeyName);
			parcel.writeLong(mBookUpdated);
			parcel.writeString(mBookLatestSection);
			parcel.writeInt(mBookAllNeedBuy);
			parcel.writeString(mLinkBookPreview);
			parcel.writeString(mLinkBookPayInfo);
			parcel.writeString(mBookPreviewMime);
			parcel.writeString(mBookBaoYueId);
			parcel.writeInt(mBookLiveStyle);
			parcel.writeString(mBookBaoYueFreeId);
			parcel.writeString(mBookFreeReadId);
			parcel.writeString(mBookDaClickString);
			parcel.writeString(mTheme);
		} else {
			parcel.writeString(mSpecialTopicRootSubID);
		}
		parcel.writeInt(mModulePosition);
		parcel.writeInt(mInternalPosition);

		// writeParcelable writes a null marker when an event is null, and readParcelable returns
		// null for it.
		parcel.writeParcelable(mDaClick, flags);
		parcel.writeParcelable(mDaShow, flags);

		parcel.writeString(mSpecialEntryId);
		parcel.writeInt(mSpecialType);
		parcel.writeString(mSubClicks);
		parcel.writeString(mSubClicksCount);
	}

	/**
	 * Parcel creator that rebuilds objects through the Parcel constructor.
	 */
	public static final Creator<Subscribe> CREATOR = new Creator<Subscribe>() {

		@Override
		public Subscribe createFromParcel(final Parcel parcel) {
			return new Subscribe(parcel);
		}

		@Override
		public Subscribe[] newArray(int size) {
			return new Subscribe[size];
		}
	};

	@Override
	public int hashCode() {
		// Hash by id to match equals; objects without an id fall back to identity.
		if (getId() != null) {
			return getId().hashCode();
		} else {
			return super.hashCode();
		}
	}

	@Override
	public boolean equals(Object o) {
		boolean equals;
		// Two objects with the same non-null id are equal whatever their other fields. A null id
		// falls back to identity.
		if (o != null && o instanceof Subscribe) {
			equals = (mId != null) ? mId.equals(((Subscribe) o).getId()) : super.equals(o);
		} else {
			equals = super.equals(o);
		}
		return equals;
	}

	public Subscribe convertShelfData() {
		// Fixed order value for converted shelf items.
		mOrder = -10000;
		
		// Copies reading progress from the stored BookLayout record when one exists; the layout's
		// scale, spacing, startPage and marginLeft fields hold percent, total percent, read count
		// and integrity.
		BookLayout layout = BookDao.findBookRecord(
				ShareTextHelper.getContext(), ServiceFacade
						.getInstance().getUserName(), this.mId);
		if (layout != null) {
			mPercent = layout.scale;
			mTotalPercent = layout.spacing;
			mReadCount = layout.startPage;
			mIntegrity = layout.marginLeft;
		}
		
		// Corner priority: monthly 0, then free-read 1, then incomplete 2, then a monthly id
		// without a free period 3. If none applies the corner is left unchanged.
		if("monthly".equals(mBookLargeType)){
			mCorner = 0;
		}else if(isBookFreeRead()){
			mCorner = 1;			
		}else if(isIncomplete()){
			mCorner = 2;
		}else if(!hasBookReduce() && !isIncomplete() && !TextUtils.isEmpty(getBookBaoYueId())){
			mCorner = 3;
		}
		
		// The shelf update times are seeded from mUpdated.
		mUpdateTime = mUpdated;
		mLocalUpdateTime = mUpdated;
		return this;
	}
	
	public Subscribe convertOldShelfData(){
		// Reverse mapping for the old shelf: thumbnail comes from the cover and mUpdated from the
		// shelf update time.
		setLink_ConverThumbnail(mLinkConver);
		setUpdated(mUpdateTime);
		return this;
	}
	
	public void mergeOldShelfBookData(Subscribe oldBook){
		if(oldBook!=null){
			// Cover fields, type, mime, state, paths and ids come from the old record, overwriting
			// what this object had. A null oldBook changes nothing.
			mLinkConver = mLinkConverThumbnail = oldBook.getLink_ConverThumbnail();
			mLinkConverState = oldBook.getLink_ConverState();
			mBookType =oldBook.getBookType();
			mBookMime = oldBook.getBookMime();
			mBookSubMime = oldBook.getBookSubMime();
			mBookState = oldBook.getBookState();
			mSeq = oldBook.getSeq();
			mCustomType = oldBook.getCustomization_TypeString();
			// Uses the getters, so an SD card book brings its local path as href, and
			// getBookSubMime may supply the epub default.
			mCustomHref = oldBook.getCustomization_SubHref();
			mLocalBookPath = oldBook.getBookPath();
			mEntryState = oldBook.getEntryState();
			mBookAuthor = oldBook.getBookAuthor();
			mSubType =oldBook.getSubType();
			mBookSecState = oldBook.getBookSecState();
			mBookBaoYueId = oldBook.getBookBaoYueId();
			mBookLiveStyle =oldBook.getBookLiveStyle();
			mBookBaoYueFreeId = oldBook.getBookBaoYueFreeId();
			mAccessTimes = oldBook.getAccessTimes();
			mRefreshTime = oldBook.getRefreshTime();
			mBookFreeReadId = oldBook.getBookFreeReadId();
			mTheme = oldBook.getBookTheme();
			mSubClicksCount = oldBook.getSubscribe_ClicksCount();
			mAccount = oldBook.getAccount();
			switch (mEntryState) {
			case ENTRY_STATUS_BOOK:
				mEntryStyle = "" + ENTRY_STATUS_BOOK;
				break;
			case ENTRY_STATUS_MAGAZINE:
				mEntryStyle = "" + ENTRY_STATUS_MAGAZINE;
			}
			// Local books get small type -1 after the merge.
			if(isLocalBook()){
				mBookSmallType = -1;
			}
			// Merged shelf books always count as subscribed and subscribeable.
			mIsSubscribed = true;
			mIsSubscribeable = true;			
		}
			
	}
}
