/*
 * Lets the user edit a share message and post it to one microblog account chosen by weiboType,
 * optionally with a picture and a short link. The static start methods pack the content into an
 * Intent. onCreate maps its action to forwardType and fields. initViews then loads or generates
 * the picture, while requestForward asks PrisTaskManager for the share link. Both results arrive
 * later through listeners that write shared fields such as shareUrl, imagePath, imageReady and
 * imageOk. Sending runs through onClick, sendForward and sendToWeibo, and blogListener logs the
 * outcome, posts follow-up comment requests and finishes the screen.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.Log.Logger;
import com.netease.b.subscribe.ToastUtils;
import com.netease.net.cache.CacheManager;
import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.image.BitmapUtils;
import com.netease.image.ImageCallback;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.activity.view.AttachmentImageView;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.CoverEntry;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.atom.data.TopicEntry;
import com.netease.pris.book.manager.SpecialPageRenderer;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.protocol.ProtocolUrls;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppUserFriends;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.service.mblog.base.LoginCallback;
import com.netease.service.mblog.base.WeiboError;
import com.netease.service.mblog.oauth.QqService;
import com.netease.service.mblog.sina.MBlogAccountManager;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;
import com.netease.social.activity.GuysPickActivity;
import com.netease.social.utils.SocialBindUtils;

import java.util.ArrayList;

/**
 * Lets the user edit a share text and send it to a microblog account.
 */
public class PRISForwardActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private final static String TAG = "PRISForwardActivity";
    /**
     * Intent actions set by the static start methods. onCreate chooses forwardType from the action
     * it receives, and it finishes at once on an empty action or on any action not listed here.
     */
    private static final String ACTION_COMMENT_FORWARD = "action_comment_forward";
    private static final String ACTION_ICON_FORWARD = "action_icon_forward";
    private static final String ACTION_SHARE_FROM_BOOK_TEXT = "action_share_from_book_text";
    private static final String ACTION_SHARE_SOURCE = "action_share_source";
    private static final String ACTION_SHARE_LOCALIMAGE = "action_share_localimage";
    private static final String ACTION_SHARE_COVER = "action_share_cover";
    private static final String ACTION_SHARE_SPECIALTOPIC = "share_special_topic";
    private static final String ACTION_SHARE_BAOYUE = "action_share_baoyue";
    /**
     * Intent extra keys written by the start methods and read back in onCreate. EXTRA_FROM is read
     * for every accepted action; the others are read only in the action branches that use them.
     */
    private static final String EXTRA_ARTICLE_TITLE = "extra_article_title";
    private static final String EXTRA_ARTICLE_URL = "extra_article_url";
    private static final String EXTRA_ICON_TITLE = "extra_icon_title";
    private static final String EXTRA_ICON_URL = "extra_icon_url";
    private static final String EXTRA_SHOW_TYPE = "extra_show_type";
    private static final String EXTRA_SUBSCRIBE = "extra_subscribe";
    private static final String EXTRA_ARTICLE = "extra_article";
    private static final String EXTRA_FROM = "extra_from";
    private static final String EXTRA_SHARE_TO_SINA_WEIBO_WITH_IMAGE = "extra_share_to_sina_weibo_with_image_url";
    private static final String EXTRA_SHARE_BOOK_ARTICLE = "";
    private static final String EXTRA_SHARE_BOOK_CHAPTER_NAME = "extra_share_book_chapter_name";
    private static final String EXTRA_SHARE_BOOK_SELECTED_TEXT = "extra_share_book_selected_text";
    private static final String EXTRA_SHARE_BOOK_SELECTED_ARTICLE_ID = "extra_share_book_selected_article_id";
    private static final String EXTRA_SHARE_BOOK_READ = "extra_share_book_read";
    private static final String EXTRA_UID = "extra_uid";
    private static final String EXTRA_TOPIC_ID = "extra_topic_id";
    private static final String EXTRA_COPY = "extra_copy";
    private static final String EXTRA_FROM_BOOK_RECOMMEND = "extra_from_book_recommend";
    private static final String EXTRA_SHARE_COVER_SUMMARY = "extra_share_cover_summary";
    private static final String EXTRA_COVER_ENTRY_ID = "cover_entry_id";
    /**
     * Values of forwardType, one per action. requestForward, sendToWeibo and
     * blogListener.onSuccess branch on them to choose the link request, the attached picture and
     * the follow-up comment call.
     */
    private static final int FORWARD_PRIS = 0;
    private static final int FORWARD_ICON = 1;
    private static final int FORWARD_SHAREFORWARD = 2;
    private static final int FORWARD_LOCALIMAGE = 3;
    private static final int FORWARD_COMMEND = 4;
    private static final int FORWARD_TOPIC = 5;
    private static final int FORWARD_BAOYUE = 6;
    private static final int FORWARD_BOOK_TEXT = 7;
	/**
	 * Longest message that keeps the counter out of its error state. afterTextChanged subtracts
	 * the current length from it to get the characters left.
	 */
	private static final int MAX_INPUT_TEXT_LENGTH = 119;
	/**
	 * Mask that drops the alpha byte of a skin color, so the color can be printed as a six-digit
	 * hex value. For example 0xFF336699 becomes 0x336699, which prints as #336699.
	 */
	private static final int COLOR_MAX = 0x00ffffff;
	//send button state
	private final static int COUNTER_STATE_NORMAL = 0;
	/**
	 * overflowState holds one of these two values, and only COUNTER_STATE_ERROR makes onClick
	 * refuse to send.
	 */
	private final static int COUNTER_STATE_ERROR = 1;
	//use for broadcast
	String otherUrl = null;
	/**
	 * Link that sendToWeibo appends to the message after a space. notifyTextPair fills it only for
	 * pairs not taken from cache, and sendToWeibo sets a fixed value for FORWARD_COMMEND.
	 */
	String shareUrl = null;
	/**
	 * Part of the message before its first "//", set by sendForward. blogListener.onSuccess passes
	 * it as the comment in its follow-up requests. When the text has no "//", or has one only at
	 * the very start, it keeps its earlier value.
	 */
	String commentText = null;
	/**
	 * Text that is actually sent: the edit box content, minus a leading "//" when there is one.
	 */
	private String contentText = null;
	private String contentTextCopy = null;
	/**
	 * Id of the keyed task that sendToWeibo queues for a long post. notifyMessage,
	 * notifyMessageError, notifyFinished and notifyFinishedError act only on replies carrying this
	 * id.
	 */
	int commentId = -1;
	/**
	 * Id of the link request made by requestForward. notifyTextPair compares it against incoming
	 * ids, so pairs meant for other requests are ignored.
	 */
	int requestId = -1;
	/**
	 * Not read or written by any method in this class.
	 */
	private boolean isLongText = false;
	/**
	 * True when the share needs a generated book picture. onClick then refuses to send while the
	 * picture is pending or after it has failed, and sendToWeibo attaches imagePath directly.
	 */
	boolean hasImage = false;
	/**
	 * Message text plus link, kept while the long-post task runs. notifyMessage sends it together
	 * with the content that the task returns.
	 */
	String pendingText = "";
	//add opened article title
	private String articleTitle;
	//title text num
	private TextView headTextNum;
	//intent request string
	private String articleUrl;
	/**
	 * Address of the picture to preview or attach. For FORWARD_BOOK_TEXT, onTextShareUrl replaces
	 * it with the address of the generated picture, and getLocalPath later turns it into a cached
	 * file path.
	 */
	String iconUrl;
	Subscribe subscribe;
	Article article;
	//the kind of content being shared
	int forwardType;
	//where the share was started from
	String fromSource;
	//target microblog type
	int weiboType=-1;
	private EditText inputEditText;
    private TextView counterView;
    String coverId;
    String topicId;
	private ImageView atButton;
	/**
	 * Id of the shared item: an article, subscription or topic id, or the uid extra, depending on
	 * the action. It keys the link and long-post tasks and the saved draft, and it may stay null,
	 * for example for local books.
	 */
	String ownerId;
	/**
	 * Set only in blogListener.onSuccess. While it is false, onDestroy stores the unsent text as a
	 * draft.
	 */
	boolean posted = false;
	private String copyText;
	/**
	 * Read from the intent only when weiboType is 3. When it is true, initViews shows no preview,
	 * and sendToWeibo either queues the long-post task or sends the text without a picture.
	 */
	private boolean shareWithImage = false;
	/**
	 * When true, sendForward sends the text as typed and skips the "//" split.
	 */
	private boolean fromBookRecommend = false;
	
	/**
	 * Created lazily by getProgressDialog, shown by sendForward, and dismissed by blogListener and
	 * notifyMessageError.
	 */
	ProgressDialog progressDialog;
    /**
     * Local file of the picture to attach. The image callbacks set it to the cached download or to
     * the saved share file, and sendToWeibo reads it when it builds the post.
     */
    String imagePath;
    /**
     * Handed to ImageLoader.loadImage. Both callbacks keep a bitmap only when its url equals this
     * builder's text, and onDestroy empties the builder so that later deliveries no longer match.
     */
    StringBuilder imageUrlBuilder;
    String bookChapterName;
    String bookSelectedText;
    private String bookSelectedArticleId;
    private String hintText;
    /**
     * COUNTER_STATE_ERROR once the text is longer than MAX_INPUT_TEXT_LENGTH, otherwise
     * COUNTER_STATE_NORMAL. afterTextChanged updates it.
     */
    private int overflowState;
    /**
     * Counter colors read once from the skin in onCreate. The first is used while more than ten
     * characters remain, and the second for the last ten.
     */
    private int textEnoughColor;
    private int textAleftColor;
	private String coverSummary;
	/**
	 * Set from the intent for share-source and book-text actions. For share-source it makes
	 * requestForward shorten a built book link, and a successful post records a toast event.
	 */
	boolean bookRead;
	
	View progressPanel;
	ImageView bookInfoImage;
	/**
	 * Cursor position saved when the @ picker opens. onActivityResult inserts the chosen names
	 * there and moves the cursor past them.
	 */
	private int atCursorPosition;
	
	View imageContainer;
	AttachmentImageView attachmentImage;
	private CheckBox longWeiboCheckBox;
	/**
	 * Starts true and is cleared once the generated picture has been saved or has failed. While
	 * both it and hasImage are true, onClick shows the still-creating hint instead of sending.
	 */
	boolean imageReady = true;
	/**
	 * Cleared by showCreateImageFailed. When hasImage is set, a false value blocks sending with
	 * the failure toast.
	 */
	private boolean imageOk = true;
	/**
	 * Id of the pending generated-picture request, or -1 when none is pending. requestSocialId
	 * starts a new request only at -1, and both socialListener callbacks reset it.
	 */
	int socialId = -1;
	
	//social request listener
    private final SocialResponseHandler socialListener = new SocialResponseHandler() {

        @Override
        public void onTextShareUrl(int requestId, String url) {
            // Replies to other requests are ignored. Resetting socialId allows requestSocialId to
            // issue a new request later.
            if (socialId == requestId) {
                socialId = -1;
                // An empty address counts as failure. The picture can no longer be made, so the
                // send guard changes from the still-creating hint to the failure hint.
                if(TextUtils.isEmpty(url)) {
                    socialId = -1;
                    imageReady = false;
                    showCreateImageFailed();
                } else {
                    // A new builder is handed to the loader, and imageCallback compares delivered
                    // urls against it.
                    imageUrlBuilder = new StringBuilder();
                    // iconUrl now names the generated picture. onBitmapLoaded resolves it to its
                    // cached local file through getLocalPath.
                    iconUrl = url;
                    // The generated image is loaded through imageCallback, which saves it as it
                    // is. Loads started in initViews use imageLoadListener, which draws the
                    // book cover instead.
                    ImageLoader.getInstance().loadImage(imageUrlBuilder, 
                            ImageLoader.withSkipMemoryFlag(0, true),
                            iconUrl, imageCallback, 4, 0);
                }
            }
        }

        @Override
        public void onTextShareFailed(int requestId, int what, String requestString) {
            // A failed generated-picture request has the same effect as an empty address: the
            // request slot is freed and the failure hint is shown.
            if (socialId == requestId) {
                socialId = -1;
                imageReady = false;
                showCreateImageFailed();
            }
        }
	};

    /**
     * Handles the preview loads started in initViews. For a book-article share, the loaded bitmap
     * becomes the cover inside a rendered book page; otherwise it is shown as the attachment. A
     * null bitmap counts as failure only when hasImage is set.
     */
    private ImageCallback imageLoadListener = new ImageCallback() {

        @Override
        public boolean checkRequest(String url, int style) {
            // Accepts every url and style, so the match against the current request is made in
            // onBitmapLoaded.
            return true;
        }

        @Override
        public void onBitmapLoaded(String url, final Bitmap imageBitmap) {
            // Deliveries for an earlier request, or any delivery after onDestroy emptied the
            // builder, fail this match and are dropped.
            if (imageUrlBuilder.toString().equals(url)) {
                if (imageBitmap != null) {
                    // The cached download path is kept, so a plain attachment can be sent from it
                    // without saving the bitmap again.
                    imagePath = ImageLoader.getInstance().getLocalPath(iconUrl);
                    if (hasImage) {
                        findViewById(R.id.bookInfoImageContainer).setVisibility(
                                View.VISIBLE);
                        createBookCover(imageBitmap);
                    } else {
                        attachmentImage.setImageBitmap(imageBitmap);
                        imageContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (hasImage) {
                        imageReady = false;
                        showCreateImageFailed();
                    }
                }
            }
        }
    };
	
    /**
     * Both files sit in the cache root. createBookCover and createCoverImage write the finished
     * picture to shareImagePath, which then becomes imagePath for the post.
     */
    final String shareImagePath = CacheManager.getRootDir() + "bookShareToWeibo.jpg";
    final String coverSharePath = CacheManager.getRootDir() + "CoverShareToWeibo.jpg";

    /**
     * Same flow as imageLoadListener, used for the picture generated through socialListener. A
     * loaded bitmap is saved unchanged by createCoverImage instead of being drawn onto a book
     * page.
     */
    final ImageCallback imageCallback = new ImageCallback() {

        @Override
        public boolean checkRequest(String url, int style) {
            return true;
        }

        @Override
        public void onBitmapLoaded(String url, final Bitmap imageBitmap) {
            if (imageUrlBuilder.toString().equals(url)) {
                if (imageBitmap != null) {
                    imagePath = ImageLoader.getInstance().getLocalPath(iconUrl);
                    if (hasImage) {
                        findViewById(R.id.bookInfoImageContainer).setVisibility(
                                View.VISIBLE);
                        createCoverImage(imageBitmap);
                    } else {
                        attachmentImage.setImageBitmap(imageBitmap);
                        imageContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (hasImage) {
                        imageReady = false;
                        showCreateImageFailed();
                    }
                }
            }
        }
    };

    /**
     * Receives PrisTaskManager results. The link and long-post handlers compare the id against
     * requestId or commentId, while the two comment handlers show a toast for any id.
     */
    private ResultHandler forwardListener = new ResultHandler() {

        @Override
        public void notifyCommentResponse(int commentId, FeedResponse mResponse) {
            ToastUtils.showToast(PRISForwardActivity.this, getString(R.string.launch_comment_successfully_text));
        }
        
        @Override
        public void notifyCommentResponseError(int commentId, int what, String errorString) {
            String errorText = getErrorText(what);
            // Codes that getErrorText does not map fall back to the generic comment-failure text.
            errorText = errorText == null ? getString(R.string.launch_comment_failture_text) : errorText;
            ToastUtils.showToast(PRISForwardActivity.this, errorText);
        }
        
        @Override
        public void notifyTextPair(int id, final String url1, final String url2, final boolean fromCache) {
            if (requestId == id) { //get baoyue url info here.
            	Log.e(TAG, "baoyue info otherUrl: " + url2 + " error: " + fromCache);
                // Cached pairs are ignored, so only a freshly fetched pair replaces otherUrl and
                // shareUrl. Until a pair arrives, sendToWeibo sends the text without a link.
                if (!fromCache) {
                	otherUrl = url1;
                    shareUrl = url2;
				}
            }
        }
        
		@Override
        public void notifyMessage(int id, final String content) {
            // This is the reply to the keyed task queued in sendToWeibo. content is what the
            // task produced, and pendingText is the text the user wrote plus the link.
            if (commentId == id) {
                MBlogAccountManager.getInstance().send(pendingText, content, null, null, blogListener);
            }
        }

        @Override
        public void notifyMessageError(int id, int what, String message) {
            // The long-post task failed, so nothing is posted. The dialog closes and an alert
            // appears, but the screen stays open, so the user can edit and try again.
            if (commentId == id) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                MessageDialog.showAlert(PRISForwardActivity.this, R.string.main_shortcut_title,
                        R.string.forward_generate_long_weibo_failed,
                        R.string.forward_generate_long_weibo_failed_btn_text);
            }
        } 

        @Override
        public void notifyFinished(int id) {
            if (id == commentId) {
                // A finished keyed task counts as a successful post, which reuses blogListener's
                // logging, follow-up requests and finish.
                blogListener.onSuccess(id, 0, null);
            }
        }

        @Override
        public void notifyFinishedError(int id, int what, String message) {
            if (id == commentId) {
                WeiboError error = null;
                // Maps task error codes to a WeiboError. 501 and 502 keep the server message with
                // type 3, and 10002, 10003 and 10009 get the no-network text. Any other code
                // passes a null error, so onError shows the short failure toast and skips the
                // rebind checks.
                switch (what) {
                case 501:
                case 502:
                    error = new WeiboError(3, what, null, message);
                    break;
                case 10002:
                case 10003:
                case 10009:
                    error = new WeiboError(-1, -1, null, getString(R.string.error_ui_without_net));
                    break;
                default:
                    break;
                }
                blogListener.onError(id, 0, error);
            }
        }
        
    };

    /**
     * Final outcome of a post, reported by MBlogAccountManager, by QqService, or by the
     * forwardListener long-post handlers. Success and failure both dismiss the progress dialog.
     * Only success sets posted, clears the stored draft and returns RESULT_OK.
     */
    LoginCallback blogListener = new LoginCallback() {

        @Override
        public void onSuccess(int taskId, int requestId, Object data) {
            ToastUtils.showToast(PrisApp.getInstance(), getString(R.string.weibo_comment_successfully_text, getWeiboName(weiboType)));
            Logger.debug("onBlogSend+++++++++", "mWeiboType: " + weiboType);
            posted = true;
            // Clears any draft that onDestroy stored for an unsent message.
            AppPrefs.setRetweetFailSave(null);
            if (bookRead) {
                EventTracker.trackToastShow(getString(R.string.forward_success));
            }
            // Baoyue shares post their own comment request here, and the logging and follow-up
            // branches below still run for them.
            if (forwardType == FORWARD_BAOYUE) {
                SocialTaskManager.postBookCommentRequest(topicId, null, weiboType, "Baoyue");
                ActionTracker.logShareResult(topicId, WeiboAccount.getSourceName(weiboType), 7);
            }
            // Exactly one of these branches logs the share, chosen in this order: article,
            // subscription, ownerId, coverId.
            if (article != null) {
                ActionTracker.logShareResult(article.getId(), WeiboAccount.getSourceName(weiboType), 2);
                String weiboCode = WeiboAccount.getSourceShareCode(weiboType);
                if (!TextUtils.isEmpty(weiboCode)) {
                    EventTracker.trackPoint("z-23", "", "s", "2", "1", article.getId(), "newsId", "", weiboCode);
                }
            } else if (subscribe != null) {
                // Uploaded books log type 4, other books log 1, and non-book subscriptions log 0.
                if (subscribe.isBookStatus() && subscribe.isBookUpload()) {
                    ActionTracker.logShareResult(subscribe.getId(),
                            WeiboAccount.getSourceName(weiboType),
                            4);
                } else {
                    ActionTracker.logShareResult(subscribe.getId(),
                            WeiboAccount.getSourceName(weiboType),
                            subscribe.isBookStatus() ? 1 : 0);
                }
                String weiboCode = WeiboAccount.getSourceShareCode(weiboType);
                if (!TextUtils.isEmpty(weiboCode)) {
                    EventTracker.trackPoint("z-23", subscribe.getId(), "s", subscribe.isBookStatus() ? "1" : "0", "1", "", "feedId", "", weiboCode);
                }
            } else if(ownerId!=null){
                ActionTracker.logShare(ownerId,
                        WeiboAccount.getSourceName(weiboType),
                        1,
                        5,
                        fromSource);
                String weiboCode = WeiboAccount.getSourceShareCode(weiboType);
                if (!TextUtils.isEmpty(weiboCode)) {
                    EventTracker.trackPoint("z-23", "", "s", "5", "1", ownerId, "newsId", "", weiboCode);
                }

            } else if (coverId != null) {
                ActionTracker.logShareResult(coverId, WeiboAccount.getSourceName(weiboType), 3, 0);
                String weiboCode = WeiboAccount.getSourceShareCode(weiboType);
                if (!TextUtils.isEmpty(weiboCode)) {
                    EventTracker.trackPoint("z-23", "", "s", "3", "1", coverId, "coverId", "", weiboCode);
                }
            }
            // Follow-up comment request. With a subscription, icon and local-image shares send
            // none, FORWARD_PRIS with an article sends an article comment, and every other type
            // sends a subscription comment. Without a subscription, FORWARD_PRIS with an article,
            // FORWARD_COMMEND and FORWARD_TOPIC each send their own request.
            if (subscribe != null) {
                if (forwardType == FORWARD_PRIS && article != null) {
                    SocialTaskManager.postArticleCommentRequest(subscribe, article,
                            commentText, weiboType, fromSource);
                } else if (forwardType == FORWARD_LOCALIMAGE
                        || forwardType == FORWARD_ICON) {

                } else {
                    SocialTaskManager.postSubscribeCommentRequest(subscribe,
                            commentText, weiboType, fromSource);
                }
            } else {
                if (forwardType == FORWARD_PRIS && article != null) {
                    SocialTaskManager.postArticleCommentRequest(null, article,
                            commentText, weiboType, fromSource);
                }
                if (forwardType == FORWARD_COMMEND) {
                    CoverEntry entry = new CoverEntry();
                    entry.setId(coverId);
                    SocialTaskManager.postCoverCommentRequest(entry, null,
                            weiboType, fromSource);
                }
                if (forwardType == FORWARD_TOPIC) {
                    SocialTaskManager.postTopicCommentRequest(new TopicEntry(
                            topicId), null, weiboType, fromSource);
                }
            }
            // The lazy getter never returns null, so this check also works when no dialog has been
            // created yet.
            if (getProgressDialog().isShowing()) {
                getProgressDialog().dismiss();
            }
            // Callers that used a ForResult starter learn of the successful post through
            // RESULT_OK. A failed post never sets a result here.
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onError(int taskId, int requestId, WeiboError error) {
            Logger.debug("onBlogSendError+++++++", "mWeiboType: " + weiboType);
            // The error detail is appended to the toast only when present. The null error passed
            // for unmapped task codes gives the short text.
            if (error != null && error.errorDetail != null) {
                ToastUtils.showToast(PrisApp.getInstance(), getString(R.string.weibo_comment_fail_text, getWeiboName(weiboType)) + ":" + error.errorDetail);
            } else {
                ToastUtils.showToast(PrisApp.getInstance(), getString(R.string.weibo_comment_fail_text, getWeiboName(weiboType)));
            }
            // Failure logging mirrors the success branches, in the same order, with 0 as the
            // result argument. Uploaded books log type 4; other books log 1 plus an originality
            // flag.
            if (article != null) {
                ActionTracker.logShare(article.getId(),
                        WeiboAccount.getSourceName(weiboType),
                        0,
                        2,
                        fromSource);
            } else if (subscribe != null) {
                if (subscribe.isBookStatus()) {
                    if (subscribe.isBookUpload()) {
                        ActionTracker.logShare(subscribe.getId(),
                                WeiboAccount.getSourceName(weiboType),
                                0,
                                4,
                                fromSource);
                    } else {
                        ActionTracker.logShare(subscribe.getId(),
                                WeiboAccount.getSourceName(weiboType),
                                0,
                                1,
                                fromSource, subscribe.isBookOriginal() ? 1 : 0);
                    }
                } else {
                    ActionTracker.logShare(subscribe.getId(),
                            WeiboAccount.getSourceName(weiboType),
                            0,
                            0,
                            fromSource);
                }
            } else if (ownerId != null) {
                ActionTracker.logShare(ownerId,
                        WeiboAccount.getSourceName(weiboType),
                        0,
                        5,
                        fromSource);
            }

            if (getProgressDialog().isShowing()) {
                getProgressDialog().dismiss();
            }
            // With no stored login for this weiboType, the user is sent to bind an account and
            // this screen closes. Otherwise a type 3 or type 2 error that needs rebinding shows
            // the bound-account dialog, but only when the login type code equals the value paired
            // with that error type.
            if (WeiboAccountStore.getLoginAnyState(weiboType) == null) {
                MBlogBindActivity.start(PRISForwardActivity.this, weiboType);
                finish();
            } else if (error != null) {
                if (error.type == 3) {
                    if (error.needsRebind() && ServiceFacade.getInstance().getLoginTypeCode() == 2) {
                        final String weiboTypeName = SocialBindUtils.getWeiboTypeName(PRISForwardActivity.this, 3);
                        final String message = getString(R.string.already_bound_account_has_invalid_format_text, weiboTypeName, error.getMessage());
                        SocialBindUtils.showBoundAccountDialog(PRISForwardActivity.this, R.string.main_shortcut_title, message, 3);
                    }
                } else if (error.type == 2) {
                    if (error.needsRebind() && ServiceFacade.getInstance().getLoginTypeCode() == 3) {
                        final String weiboTypeName = SocialBindUtils.getWeiboTypeName(PRISForwardActivity.this, 2);
                        final String message = getString(R.string.already_bound_account_has_invalid_format_text, weiboTypeName, error.getMessage());
                        SocialBindUtils.showBoundAccountDialog(PRISForwardActivity.this, R.string.main_shortcut_title, message, 2);
                    }
                }
            }
        }
    };

    /**
     * Request code whose reply onActivityResult handles as the @ picker result.
     */
    private static final int REQUEST_PICK_AT = 0x1000;
    /**
     * atFriends is passed into the picker and replaced by the list it returns. selectedFriends
     * holds the names to insert into the text.
     */
    private ArrayList<AppUserFriends> atFriends = new ArrayList<AppUserFriends>();
    private ArrayList<AppUserFriends> selectedFriends = new ArrayList<AppUserFriends>();

    /**
     * Comment-forward flow for an article and its subscription. The show type is fixed at 3, so
     * onCreate reads the share-with-image flag that is set here.
     */
    public static void startCommentForwardWithImage(final Context context, String title, String url,
    		Subscribe subscribeEntry, Article articleEntry, String fromSource) {
    	Intent intent = new Intent(context, PRISForwardActivity.class);
        intent.setAction(ACTION_COMMENT_FORWARD);
        intent.putExtra(EXTRA_ARTICLE_TITLE, title);
        intent.putExtra(EXTRA_ARTICLE_URL, url);
        intent.putExtra(EXTRA_SHOW_TYPE, 3);
        intent.putExtra(EXTRA_SUBSCRIBE, subscribeEntry);
        intent.putExtra(EXTRA_ARTICLE, articleEntry);
        intent.putExtra(EXTRA_FROM, fromSource);
        intent.putExtra(EXTRA_SHARE_TO_SINA_WEIBO_WITH_IMAGE, true);
        context.startActivity(intent);
    }
    
    /**
     * Share-source flow that also sets the book-article flag. onCreate therefore reads the chapter
     * name and selected text, and the preview loaded from url is drawn into a generated book page.
     */
    public static void startShareSource(final Context context, int type, final String title, final String url,
            Subscribe subscribeItem2, String bookChapterName, String bookSelectedText, String fromSource) {
        Intent intent = new Intent(context, PRISForwardActivity.class);
        intent.setAction(ACTION_SHARE_SOURCE);
        intent.putExtra(EXTRA_ARTICLE_TITLE, title);
        intent.putExtra(EXTRA_ICON_URL, url);
        intent.putExtra(EXTRA_SHOW_TYPE, type);
        intent.putExtra(EXTRA_SUBSCRIBE, subscribeItem2);
        intent.putExtra(EXTRA_SHARE_BOOK_ARTICLE, true);
        intent.putExtra(EXTRA_SHARE_BOOK_CHAPTER_NAME, bookChapterName);
        intent.putExtra(EXTRA_SHARE_BOOK_SELECTED_TEXT, bookSelectedText);
        intent.putExtra(EXTRA_FROM, fromSource);
        context.startActivity(intent);
    }

    /**
     * Book-text flow. onCreate reads the selected text and article id, and initViews asks the
     * social service to create the share picture from them. The subscription must not be null,
     * because initViews reads its id directly.
     */
    public static void startShareFromBookText(final Context context, int type, final String title,
            Subscribe subscribe, String text, String articleId, String fromSource) {
    	Intent intent = new Intent(context, PRISForwardActivity.class);
        intent.setAction(ACTION_SHARE_FROM_BOOK_TEXT);
        intent.putExtra(EXTRA_ARTICLE_TITLE, title);
        intent.putExtra(EXTRA_SHOW_TYPE, type);
        intent.putExtra(EXTRA_SUBSCRIBE, subscribe);
        intent.putExtra(EXTRA_SHARE_BOOK_ARTICLE, true);
        intent.putExtra(EXTRA_SHARE_BOOK_SELECTED_TEXT, text);
        intent.putExtra(EXTRA_SHARE_BOOK_SELECTED_ARTICLE_ID, articleId);
        intent.putExtra(EXTRA_FROM, fromSource);
        context.startActivity(intent);
    }

    /**
     * Comment-forward without a subscription or article. onCreate takes ownerId from uid, since no
     * topic id is passed.
     */
    public static void startCommentForwardWithUid(final Context context, int type, String shareId, final String title,
            final String imageUrl, final String url, String uid, String fromSource) {
        Intent intent = new Intent(context, PRISForwardActivity.class);
        intent.setAction(ACTION_COMMENT_FORWARD);
        intent.putExtra(EXTRA_ARTICLE_TITLE, title);
        intent.putExtra(EXTRA_ICON_URL, imageUrl);
        intent.putExtra(EXTRA_ARTICLE_URL, url);
        intent.putExtra(EXTRA_SHOW_TYPE, type);
        intent.putExtra(EXTRA_UID, uid);
        intent.putExtra(EXTRA_FROM, fromSource);
        context.startActivity(intent);
    }

    /**
     * Result variant of the comment-forward flow. The image flag is true only when topicId is
     * non-empty, and onCreate then uses topicId as ownerId when no article or subscription is
     * present.
     */
    public static void startCommentForwardForResult(final Activity context, int requestCode, int type, String shareId,
            String title, final String imageUrl, String url, String uid, String topicId, String fromSource) {
        Intent intent = new Intent(context, PRISForwardActivity.class);
        intent.setAction(ACTION_COMMENT_FORWARD);
        intent.putExtra(EXTRA_ARTICLE_TITLE, title);
        intent.putExtra(EXTRA_ICON_URL, imageUrl);
        intent.putExtra(EXTRA_ARTICLE_URL, url);
        intent.putExtra(EXTRA_SHOW_TYPE, type);
        intent.putExtra(EXTRA_UID, uid);
        intent.putExtra(EXTRA_TOPIC_ID, topicId);
        intent.putExtra(EXTRA_SHARE_TO_SINA_WEIBO_WITH_IMAGE, !TextUtils.isEmpty(topicId));
        intent.putExtra(EXTRA_FROM, fromSource);
        context.startActivityForResult(intent, requestCode);
    }

	/**
	 * Share-source flow with only a title, picture url, show type and subscription. The picture is
	 * previewed through imageLoadListener.
	 */
	public static void startShareSourceSimple(final Context context, final String title, final String url, int type,
	        Subscribe subscribeItem, String fromSource) {
        Intent intent = new Intent(context, PRISForwardActivity.class);
        intent.setAction(ACTION_SHARE_SOURCE);
        intent.putExtra(EXTRA_ARTICLE_TITLE, title);
        intent.putExtra(EXTRA_ICON_URL, url);
        intent.putExtra(EXTRA_SHOW_TYPE, type);
        intent.putExtra(EXTRA_SUBSCRIBE, subscribeItem);
        intent.putExtra(EXTRA_FROM, fromSource);
        context.startActivity(intent);
    }

    /**
     * Like startShareSourceSimple, but marked as coming from a book recommendation, so sendForward
     * leaves the "//" part of the text untouched.
     */
    public static void startShareSourceFromBookRecommend(final Context context, final String title, final String url, int type,
            Subscribe subscribeItem, String fromSource) {
        Intent intent = new Intent(context, PRISForwardActivity.class);
        intent.setAction(ACTION_SHARE_SOURCE);
        intent.putExtra(EXTRA_ARTICLE_TITLE, title);
        intent.putExtra(EXTRA_ICON_URL, url);
        intent.putExtra(EXTRA_SHOW_TYPE, type);
        intent.putExtra(EXTRA_SUBSCRIBE, subscribeItem);
        intent.putExtra(EXTRA_FROM, fromSource);
        intent.putExtra(EXTRA_FROM_BOOK_RECOMMEND, true);
        context.startActivity(intent);
    }

    /**
     * Share-source flow that returns a result. When bookRead is true, requestForward shortens a
     * link built from the subscription, and a successful post also records the success toast
     * event.
     */
    public static void startShareSourceForResult(final Activity context, int requestCode, final String title, final String url, int type,
	        Subscribe subscribeItem, boolean bookRead, String fromSource) {
        Intent intent = new Intent(context, PRISForwardActivity.class);
        intent.setAction(ACTION_SHARE_SOURCE);
        intent.putExtra(EXTRA_ARTICLE_TITLE, title);
        intent.putExtra(EXTRA_ICON_URL, url);
        intent.putExtra(EXTRA_SHOW_TYPE, type);
        intent.putExtra(EXTRA_SUBSCRIBE, subscribeItem);
        intent.putExtra(EXTRA_SHARE_BOOK_READ, bookRead);
        intent.putExtra(EXTRA_FROM, fromSource);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Share-source flow that also passes a copy text extra, which onCreate stores in copyText.
     */
    public static void startShareSourceCopy(final Context context, final String title, final String url, int type,
            Subscribe subscribeItem, String copy, String from) {
        Intent intent = new Intent(context, PRISForwardActivity.class);
        intent.setAction(ACTION_SHARE_SOURCE);
        intent.putExtra(EXTRA_ARTICLE_TITLE, title);
        intent.putExtra(EXTRA_ICON_URL, url);
        intent.putExtra(EXTRA_SHOW_TYPE, type);
        intent.putExtra(EXTRA_SUBSCRIBE, subscribeItem);
        intent.putExtra(EXTRA_COPY, copy);
        intent.putExtra(EXTRA_FROM, from);
        context.startActivity(intent);
    }

    /**
     * Local-image flow. initViews decodes the cached file of url as the attachment preview.
     */
    public static void startShareLocalImage(final Context context, final String title, final String url, int type,
            Subscribe subscribeItem, String fromSource) {
        Intent intent = new Intent(context, PRISForwardActivity.class);
        intent.setAction(ACTION_SHARE_LOCALIMAGE);
        intent.putExtra(EXTRA_ARTICLE_TITLE, title);
        intent.putExtra(EXTRA_ICON_URL, url);
        intent.putExtra(EXTRA_SHOW_TYPE, type);
        intent.putExtra(EXTRA_SUBSCRIBE, subscribeItem);
        intent.putExtra(EXTRA_FROM, fromSource);
        context.startActivity(intent);
    }

    /**
     * Comment-forward flow that carries an article, a subscription and a picture url together.
     */
    public static void startCommentForwardCopy(final Context context, final String title, String url, final String imageUrl, int type,
            Subscribe subscribeItem, Article article, String copy, String from) {
        Intent intent = new Intent(context, PRISForwardActivity.class);
        intent.setAction(ACTION_COMMENT_FORWARD);
        intent.putExtra(EXTRA_ARTICLE_TITLE, title);
        intent.putExtra(EXTRA_ARTICLE_URL, url);
        intent.putExtra(EXTRA_ICON_URL, imageUrl);
        intent.putExtra(EXTRA_SHOW_TYPE, type);
        intent.putExtra(EXTRA_SUBSCRIBE, subscribeItem);
        intent.putExtra(EXTRA_ARTICLE, article);
        intent.putExtra(EXTRA_COPY, copy);
        intent.putExtra(EXTRA_FROM, from);
        context.startActivity(intent);
    }

	/**
	 * Icon-forward flow. The picture is previewed from its cached file, and ownerId comes from the
	 * article or else the subscription.
	 */
	public static void startIconForward(Article article, final Context context, final String title, final String imageUrl, String url, int type,
	        Subscribe subscribeItem, String fromSource) {
        Intent intent = new Intent(context, PRISForwardActivity.class);
        intent.setAction(ACTION_ICON_FORWARD);
        intent.putExtra(EXTRA_ICON_TITLE, title);
        intent.putExtra(EXTRA_ICON_URL, imageUrl);
        intent.putExtra(EXTRA_ARTICLE_URL, url);
        intent.putExtra(EXTRA_SHOW_TYPE, type);
        intent.putExtra(EXTRA_SUBSCRIBE, subscribeItem);
        intent.putExtra(EXTRA_ARTICLE, article);
        intent.putExtra(EXTRA_FROM, fromSource);
        context.startActivity(intent);
    }
	
	/**
	 * Cover flow. initViews shows the cached cover picture, and sendToWeibo always attaches
	 * imagePath and uses a fixed link.
	 */
	public static void startShareCover(final Context context, final String title, final String url, int type, final String summary, final String coverEntryId, String from) {
        Intent intent = new Intent(context, PRISForwardActivity.class);
        intent.setAction(ACTION_SHARE_COVER);
        intent.putExtra(EXTRA_ICON_TITLE, title);
        intent.putExtra(EXTRA_ICON_URL, url);
        intent.putExtra(EXTRA_SHOW_TYPE, type);
        intent.putExtra(EXTRA_SHARE_COVER_SUMMARY, summary);
        intent.putExtra(EXTRA_COVER_ENTRY_ID, coverEntryId);
        intent.putExtra(EXTRA_FROM, from);
        context.startActivity(intent);
    }

	/**
	 * Special-topic flow. For type 3, onCreate uses topicId as ownerId and reads the image flag
	 * set here.
	 */
	public static void startShareSpecialTopic(final Context context, int type, String title, String topicId, String shareUrl,
	        String iconUrl, String fromSource) {
        Intent intent = new Intent(context, PRISForwardActivity.class);
        intent.setAction(ACTION_SHARE_SPECIALTOPIC);
        intent.putExtra(EXTRA_SHOW_TYPE, type);
        intent.putExtra(EXTRA_ICON_TITLE, title);
        intent.putExtra(EXTRA_TOPIC_ID, topicId);
        intent.putExtra(EXTRA_ICON_URL, iconUrl);
        intent.putExtra(EXTRA_ARTICLE_URL, shareUrl);
        intent.putExtra(EXTRA_SHARE_TO_SINA_WEIBO_WITH_IMAGE, true);
        intent.putExtra(EXTRA_FROM, fromSource);
        context.startActivity(intent);
    }

    /**
     * Baoyue flow. No EXTRA_FROM is written, so fromSource stays null for these shares.
     */
    public static void startShareBaoyue(final Context context, int type, String topicId, String title, String iconUrl) {
        Intent intent = new Intent(context, PRISForwardActivity.class);
        intent.setAction(ACTION_SHARE_BAOYUE);
        intent.putExtra(EXTRA_SHOW_TYPE, type);
        intent.putExtra(EXTRA_TOPIC_ID, topicId);
        intent.putExtra(EXTRA_ICON_TITLE, title);
        intent.putExtra(EXTRA_ICON_URL, iconUrl);
        context.startActivity(intent);
    }

    /**
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_forward_new);
        Intent intent = getIntent();
        String action = intent.getAction();
        // Each branch sets forwardType, the starting text built from the title, and its own
        // type-specific fields. An empty or unknown action finishes before any view is set up or
        // any listener is registered.
        if (TextUtils.isEmpty(action)) {
            //err back
            finish();
            return;
        } else if (action.equals(ACTION_COMMENT_FORWARD)) {
            forwardType = FORWARD_PRIS;
            articleTitle = intent.getStringExtra(EXTRA_ARTICLE_TITLE);
            articleUrl = intent.getStringExtra(EXTRA_ARTICLE_URL);
            // A null title is formatted as an empty one, so hintText is always set, and the
            // counter is filled as soon as initViews puts it into the box.
            String title = articleTitle == null? "" : articleTitle;
            hintText = getString(R.string.web_format_text, title);
            iconUrl = intent.getStringExtra(EXTRA_ICON_URL);
            weiboType = intent.getIntExtra(EXTRA_SHOW_TYPE, 0);
            subscribe = intent.getParcelableExtra(EXTRA_SUBSCRIBE);
            article = intent.getParcelableExtra(EXTRA_ARTICLE);
            copyText = intent.getStringExtra(EXTRA_COPY);
            ownerId = intent.getStringExtra(EXTRA_UID);
            topicId = intent.getStringExtra(EXTRA_TOPIC_ID);
            // The image flags are read only for type 3, so for every other type they stay false.
            if (weiboType == 3) {
                shareWithImage = intent.getBooleanExtra(EXTRA_SHARE_TO_SINA_WEIBO_WITH_IMAGE, false);
                hasImage = intent.getBooleanExtra(EXTRA_SHARE_BOOK_ARTICLE, false);
            }
            // ownerId falls back in order: the article id, then the subscription id, then topicId,
            // and otherwise the uid extra read above.
            if (article != null) {
                ownerId = article.getId();
            } else if (subscribe != null) {
                ownerId = subscribe.getId();
            } else if (!TextUtils.isEmpty(topicId)) {
                ownerId = topicId;
            }
        } else if (action.equals(ACTION_ICON_FORWARD)) {
            forwardType = FORWARD_ICON;
            articleTitle = intent.getStringExtra(EXTRA_ICON_TITLE);
            iconUrl = intent.getStringExtra(EXTRA_ICON_URL);
            String title = articleTitle == null? "" : articleTitle;
            hintText = getString(R.string.web_format_text, title);
            articleUrl = intent.getStringExtra(EXTRA_ARTICLE_URL);
            weiboType = intent.getIntExtra(EXTRA_SHOW_TYPE, 0);
            subscribe = intent.getParcelableExtra(EXTRA_SUBSCRIBE);
            article = intent.getParcelableExtra(EXTRA_ARTICLE);
            if (article != null) {
                ownerId = article.getId();
            } else if (subscribe != null) {
                ownerId = subscribe.getId();
            }
        } else if (action.equals(ACTION_SHARE_FROM_BOOK_TEXT)) {
            forwardType = FORWARD_BOOK_TEXT;
            articleTitle = intent.getStringExtra(EXTRA_ARTICLE_TITLE);
            String title = articleTitle == null? "" : articleTitle;
            hintText = getString(R.string.web_format_text, title);
            weiboType = intent.getIntExtra(EXTRA_SHOW_TYPE, 0);
            subscribe = intent.getParcelableExtra(EXTRA_SUBSCRIBE);
            bookRead = intent.getBooleanExtra(EXTRA_SHARE_BOOK_READ, false);
            copyText = intent.getStringExtra(EXTRA_COPY);
            fromBookRecommend = intent.getBooleanExtra(EXTRA_FROM_BOOK_RECOMMEND, false);
            // Local books leave ownerId unset.
            if (subscribe != null && !subscribe.isLocalBook()) {
                ownerId = subscribe.getId();
            }
            // Only with the book-article flag are the selected text and article id read; otherwise
            // bookSelectedText stays null.
            hasImage = intent.getBooleanExtra(EXTRA_SHARE_BOOK_ARTICLE, false);
            if (hasImage) {
                bookSelectedText = intent.getStringExtra(EXTRA_SHARE_BOOK_SELECTED_TEXT);
                bookSelectedArticleId = intent.getStringExtra(EXTRA_SHARE_BOOK_SELECTED_ARTICLE_ID);
            }
        } else if (action.equals(ACTION_SHARE_SOURCE)) {
            forwardType = FORWARD_SHAREFORWARD;
            articleTitle = intent.getStringExtra(EXTRA_ARTICLE_TITLE);
            iconUrl = intent.getStringExtra(EXTRA_ICON_URL);
            String title = articleTitle == null? "" : articleTitle;
            hintText = getString(R.string.web_format_text, title);
            weiboType = intent.getIntExtra(EXTRA_SHOW_TYPE, 0);
            subscribe = intent.getParcelableExtra(EXTRA_SUBSCRIBE);
            bookRead = intent.getBooleanExtra(EXTRA_SHARE_BOOK_READ, false);
            copyText = intent.getStringExtra(EXTRA_COPY);
            fromBookRecommend = intent.getBooleanExtra(EXTRA_FROM_BOOK_RECOMMEND, false);
            if (subscribe != null && !subscribe.isLocalBook()) {
                ownerId = subscribe.getId();
            }
            // The book-article flag switches this share to a generated book page that uses the
            // chapter name and selected text.
            hasImage = intent.getBooleanExtra(EXTRA_SHARE_BOOK_ARTICLE, false);
            if (hasImage) {
                bookChapterName = intent.getStringExtra(EXTRA_SHARE_BOOK_CHAPTER_NAME);
                bookSelectedText = intent.getStringExtra(EXTRA_SHARE_BOOK_SELECTED_TEXT);
            }
        } else if (action.equals(ACTION_SHARE_LOCALIMAGE)) {
            forwardType = FORWARD_LOCALIMAGE;
            articleTitle = intent.getStringExtra(EXTRA_ARTICLE_TITLE);
            iconUrl = intent.getStringExtra(EXTRA_ICON_URL);
            String title = articleTitle == null? "" : articleTitle;
            hintText = getString(R.string.web_format_text, title);
            weiboType = intent.getIntExtra(EXTRA_SHOW_TYPE, 0);
            subscribe = intent.getParcelableExtra(EXTRA_SUBSCRIBE);
            if (subscribe != null && !subscribe.isLocalBook()) {
                ownerId = subscribe.getId();
            }
        } else if (action.equals(ACTION_SHARE_COVER)) {
        	forwardType = FORWARD_COMMEND;
            articleTitle = intent.getStringExtra(EXTRA_ICON_TITLE);
            iconUrl = intent.getStringExtra(EXTRA_ICON_URL);
            String title = articleTitle == null? "" : articleTitle;
            hintText = getString(R.string.web_format_text, title);
            weiboType = intent.getIntExtra(EXTRA_SHOW_TYPE, 0);
            coverSummary = intent.getStringExtra(EXTRA_SHARE_COVER_SUMMARY);
            coverId = intent.getStringExtra(EXTRA_COVER_ENTRY_ID);
        } else if (action.equals(ACTION_SHARE_SPECIALTOPIC)) {
        	forwardType = FORWARD_TOPIC;
            articleTitle = intent.getStringExtra(EXTRA_ICON_TITLE);
            String title = articleTitle == null? "" : articleTitle;
            hintText = getString(R.string.web_format_text, title);
            weiboType = intent.getIntExtra(EXTRA_SHOW_TYPE, 0);
        	iconUrl = intent.getStringExtra(EXTRA_ICON_URL);
            topicId = intent.getStringExtra(EXTRA_TOPIC_ID);
            articleUrl = intent.getStringExtra(EXTRA_ARTICLE_URL);
            // For the special topic, ownerId and the image flag are set only when weiboType is 3.
            if (weiboType == 3) {
                ownerId = topicId;
                shareWithImage = intent.getBooleanExtra(EXTRA_SHARE_TO_SINA_WEIBO_WITH_IMAGE, false);
            }
        } else if (action.equals(ACTION_SHARE_BAOYUE)) {
            forwardType = FORWARD_BAOYUE;
            articleTitle = intent.getStringExtra(EXTRA_ICON_TITLE);
            String title = articleTitle == null? "" : articleTitle;
            hintText = getString(R.string.web_format_text, title);
            weiboType = intent.getIntExtra(EXTRA_SHOW_TYPE, 0);
            iconUrl = intent.getStringExtra(EXTRA_ICON_URL);
            topicId = intent.getStringExtra(EXTRA_TOPIC_ID);
        } else {
            finish();
            return;
        }
        // Steps shared by all accepted actions: the source tag, a normal counter state and the two
        // counter colors, which afterTextChanged needs as soon as initViews sets the text.
        fromSource = intent.getStringExtra(EXTRA_FROM);
        overflowState = COUNTER_STATE_NORMAL;
        textEnoughColor = SkinManager.getInstance(this).getSkinColor(R.color.text_enough_format_text_color);
        textAleftColor = SkinManager.getInstance(this).getSkinColor(R.color.text_aleft_format_text_color);
        // Views are set up before the listeners are registered, because the image callbacks write
        // to attachmentImage, imageContainer and the progress panel.
        initViews();
        SocialTaskManager.getInstance().registerObserver(socialListener);
        PrisTaskManager.getInstance().addListener(forwardListener);
        requestForward(); //get article link config
    }

    @Override
    protected void onDestroy() {
        // An unsent message is stored as ownerId, a '#', then the text. A null ownerId is written
        // as the text null by string concatenation.
        if (!posted && inputEditText != null) {
            AppPrefs.setRetweetFailSave(ownerId + "#" + inputEditText.getText().toString());
        }
        // The long-post choice is remembered only when its switch was actually shown.
        if (longWeiboCheckBox != null && longWeiboCheckBox.getVisibility() == View.VISIBLE) {
            AppPrefs.setSendLongWeiboCheck(longWeiboCheckBox.isChecked());
        }
        if (imageUrlBuilder != null) imageUrlBuilder.setLength(0);
        if (attachmentImage != null) {
            attachmentImage.setImageBitmap(null);
            attachmentImage.clearCallbacks();
        }
        if (inputEditText != null) {
            inputEditText.removeTextChangedListener(this);
        }
        // Unregistering stops later task replies from reaching this closed screen. The listener
        // fields are dropped afterwards.
        PrisTaskManager.getInstance().removeListener(forwardListener);
        SocialTaskManager.getInstance().unregisterObserver(socialListener);
        forwardListener = null;
        imageLoadListener = null;
        blogListener = null;
        if (selectedFriends != null) {
            selectedFriends.clear();
            selectedFriends = null;
        }
        if (progressDialog != null) {
            progressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

	
	private void initViews() {
		atButton = (ImageView) findViewById(R.id.at);
		// The @ button appears only for types 2 and 3, so onClick can receive R.id.at only for
		// those types.
		if (weiboType == 3 || weiboType == 2) {
        atButton.setVisibility(View.VISIBLE);
		atButton.setOnClickListener(this);
        }
		progressPanel = findViewById(R.id.progressPanel);
        bookInfoImage = (ImageView) findViewById(R.id.bookInfoImage);
        imageContainer = findViewById(R.id.image_container);
		attachmentImage = (AttachmentImageView) findViewById(R.id.attachment);
		headTextNum= (TextView) findViewById(R.id.head_text_num);
		
		final int rightPadding = getResources().getDimensionPixelSize(R.dimen.head_right_btn_paddingrightleft);
		headTextNum.setPadding(rightPadding, 0, rightPadding, 0);
		
		final int rightPadding2 = getResources().getDimensionPixelSize(R.dimen.forward_head_button_padding_right);
        ((LinearLayout) findViewById(R.id.head_linear_button)).setPadding(0, 0, rightPadding2, 0);
		
		headTextNum.setVisibility(View.VISIBLE);
		headTextNum.setTextSize(14);
		headTextNum.setText(R.string.forward_activity_title_text);
		
		setTitle(getWeiboName(weiboType));
		setHeadButtonVisibility(View.GONE);
        //text counter
        counterView = (TextView) findViewById(R.id.text_num_counter);
        //load the attachment image
        if ((forwardType == FORWARD_ICON || forwardType == FORWARD_LOCALIMAGE)&& iconUrl != null) {
        	imagePath = ImageLoader.getInstance().getLocalPath(iconUrl);
        	final int width = getResources()
                    .getDimensionPixelSize(R.dimen.forward_display_image_width_size);
        	final int height = getResources()
                    .getDimensionPixelSize(R.dimen.forward_display_image_height_size);
    		if (imagePath != null) {
    			new Thread(new Runnable() {
					
					@Override
					public void run() {
						final Bitmap bitmap = com.netease.pris.image.BitmapUtils
                                .decodeScaledFile(imagePath, width, height);
						if (bitmap != null) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									attachmentImage.setImageBitmap(bitmap);
									imageContainer.setVisibility(View.VISIBLE);
								}
							});
						}
					}
				}).start();
            }
    		
        	
        } else if(forwardType == FORWARD_BOOK_TEXT) {
            // Starts the generated share-picture request. Its address comes back in
            // socialListener.onTextShareUrl, which loads it through imageCallback.
            requestSocialId(subscribe.getId(), bookSelectedArticleId, bookSelectedText);
        } else if (shareWithImage) {
            imageContainer.setVisibility(View.GONE);
            if (AppPrefs.isOtherVweiboDisable()) {
                View layout = findViewById(R.id.shareLongWeiboSwitcherPanel);
                layout.setOnClickListener(this);
                longWeiboCheckBox = (CheckBox) layout.findViewById(R.id.cbLongWeibo);
                longWeiboCheckBox.setChecked(AppPrefs.isSendLongWeiboCheck());
                layout.setVisibility(View.VISIBLE);
            }
        } else if (forwardType == FORWARD_COMMEND) {
            imageContainer.setVisibility(View.GONE);
            showBookCover();
        } else if(forwardType != FORWARD_ICON && forwardType != FORWARD_LOCALIMAGE
                && !TextUtils.isEmpty(iconUrl)) {
            imageUrlBuilder = new StringBuilder();
            ImageLoader.getInstance().loadImage(imageUrlBuilder,
                    ImageLoader.withSkipMemoryFlag(0, true),
                    iconUrl, imageLoadListener, 4, 0);
                }
		inputEditText = (EditText) findViewById(R.id.ui_forward_input);
        // The watcher is added before setText, so setting the starting text already runs
        // afterTextChanged and fills the counter.
        inputEditText.addTextChangedListener(this);
		if (!TextUtils.isEmpty(hintText)) {
			inputEditText.setText(hintText);
        }
        inputEditText.setSelected(true);
        // The cursor starts at the beginning, so the user's words go in front of the prefilled
        // title text.
        inputEditText.setSelection(0);
        headTextNum.setOnClickListener(this);
	}

	/**
	 * Shows the cover for FORWARD_COMMEND from the cached file of iconUrl, decoding it at full
	 * size on a worker thread. An exception or out-of-memory error leaves the bitmap null, and
	 * then nothing on screen changes.
	 */
	private void showBookCover() {
	    final ImageView imageView = (ImageView) findViewById(R.id.bookInfoImage);
	    imagePath = ImageLoader.getInstance().getLocalPath(iconUrl);
        if (imagePath != null) {
            new Thread(new Runnable() {
				
				@Override
				public void run() {
				    Bitmap bitmap = null;
				    try {
				        bitmap = BitmapFactory.decodeFile(imagePath);
				    } catch (Exception e) {
				        System.gc();
				    } catch (OutOfMemoryError e) {
				        System.gc();
				    }
					if (bitmap != null) {
                        final Bitmap fBitmap = bitmap;
						runOnUiThread(new Runnable() {
						    @Override
							public void run() {
						        if (fBitmap != null) {
						            findViewById(R.id.bookInfoImageContainer).setVisibility(View.VISIBLE);
						            if (ScreenUtils.isLargeScreen()) {
						                try {
		                                    // On large screens the picture spans the screen width
		                                    // minus padding and border on both sides, with its
		                                    // height scaled to keep the aspect ratio. For example,
		                                    // 1080 - (24 + 3) * 2 = 1026, and a 600x400 picture
		                                    // gets 400 * 1026 / 600 = 684.
		                                    final int deviceWidth = DeviceUtils.getScreenSize(PRISForwardActivity.this)[0];
		                                    final int width =  deviceWidth
		                                            - (getResources().getDimensionPixelSize(R.dimen.forward_layout_padding) 
		                                                    + getResources().getDimensionPixelSize(R.dimen.forward_input_border_width)) * 2;
		                                    final int height = fBitmap.getHeight() * width / fBitmap.getWidth();
		                                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
		                                    params.width = width;
		                                    params.height = height;
                                        } catch (Exception e) {
                                        }
		                            }
            	                    imageView.setImageBitmap(fBitmap);
            	                    progressPanel.setVisibility(View.GONE);
            	                }
							}
                        });
					}
				}
            }).start();
        }
    }

	@Override
	public void afterTextChanged(Editable s) {
		// For example, 100 characters leave 19 and use the enough color; 112 leave 7 and use the
		// last-ten color; 130 are 11 over and set the error state.
		int len =s.length();
		if ((MAX_INPUT_TEXT_LENGTH - len) > 10) {
			overflowState = COUNTER_STATE_NORMAL;
			// The alpha byte is masked off before formatting, so the HTML color is always six hex
			// digits.
			String colorString = String.format("#%06x", textEnoughColor & COLOR_MAX);
	        final String message = getString(
	                R.string.text_enough_format_text,
	                colorString, MAX_INPUT_TEXT_LENGTH - len);
	        counterView.setText(Html.fromHtml(message));
        } else if (((MAX_INPUT_TEXT_LENGTH - len) >= 0) && ((MAX_INPUT_TEXT_LENGTH - len) <= 10)) {
			overflowState = COUNTER_STATE_NORMAL;
			String colorString = String.format("#%06x", textAleftColor & COLOR_MAX);
	        final String message = getString(
                    R.string.text_aleft_format_text,
                    colorString, MAX_INPUT_TEXT_LENGTH - len);
			counterView.setText(Html.fromHtml(message));
		} else if ((MAX_INPUT_TEXT_LENGTH - len) < 0) {
		    // Only this branch sets the error state; typing back under the limit clears it through
		    // the branches above.
		    overflowState = COUNTER_STATE_ERROR;
		    final String message = getString(
                    R.string.text_error_format_text,
                    len - MAX_INPUT_TEXT_LENGTH);
			counterView.setText(Html.fromHtml(message));
		}
	}

    @Override 
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.at:
            // The cursor position is saved now, because the picker replaces this screen and its
            // result comes back later in onActivityResult.
            atCursorPosition = inputEditText.getSelectionStart();
            GuysPickActivity.startWeiboPick(this, atFriends, weiboType, fromSource);
            break;
        case R.id.head_text_num:
            // Checks run in order: length over the limit, empty or blank text, generated picture
            // still pending, generated picture failed. Only when all pass does sending start.
            if (overflowState == COUNTER_STATE_ERROR) {
                ToastUtils.showToast(this, R.string.forward_activity_send_text_overflow);
                break;
            }
            if (TextUtils.isEmpty(inputEditText.getEditableText().toString().trim())) {
                ToastUtils.showToast(this, R.string.forward_activity_send_text_empty);
                break;
            }
            if (hasImage && imageReady) {
                ToastUtils.showToast(this, R.string.forward_creating_image_hint);
                break;
            }
            if (hasImage && !imageOk) {
                ToastUtils.showToast(this, R.string.forward_create_image_failed);
                break;
            }
            sendForward();
            break;
        case R.id.shareLongWeiboSwitcherPanel:
            if (longWeiboCheckBox != null) {
                longWeiboCheckBox.setChecked(!longWeiboCheckBox.isChecked());
            }
            break;
        default:
            break;
        }
    }
    
    private void sendForward() {
        contentText = inputEditText.getText().toString();
        contentTextCopy = contentText;
        // For example, "Great read//@bob: wow" has "//" at index 10, so commentText becomes "Great
        // read" while the whole text is sent. "//hi" is sent as "hi" and leaves commentText
        // unchanged.
        int index = contentText.indexOf("//");
        if (!fromBookRecommend) {
            if (index == 0) {
                contentText = contentText.substring(2);
            } else if (index > 0) {
                commentText = contentText.substring(0, index);
            }
        }
        // The dialog stays up until blogListener or notifyMessageError dismisses it.
        getProgressDialog().show();
        sendToWeibo();
    }
    
    private void sendToWeibo() {
        // This local copy shadows the field and starts null, so a picture is attached only when a
        // branch below picks one.
        String imagePath = null;
        if (forwardType == FORWARD_ICON) {
            // Icon shares attach the stored file only when the attachment overlay is visible.
            if (attachmentImage.isOverlayVisible()) {
                imagePath = this.imagePath;
            } 
        }
        // For the other types, generated pictures and covers always use imagePath. A visible
        // attachment box uses imagePath only while the overlay is visible, and it fills the field
        // from the cache when it is still null.
        if (forwardType == FORWARD_PRIS || forwardType == FORWARD_SHAREFORWARD
                || forwardType == FORWARD_LOCALIMAGE || forwardType == FORWARD_COMMEND
                || forwardType == FORWARD_COMMEND || forwardType == FORWARD_TOPIC
                || forwardType == FORWARD_BAOYUE || forwardType == FORWARD_BOOK_TEXT) {
            boolean shareToEmeitter = imageContainer.getVisibility() == View.VISIBLE;
        	if (hasImage || forwardType == FORWARD_COMMEND) {
        	    imagePath = this.imagePath;
            } else if (shareToEmeitter) {
                if (attachmentImage.isOverlayVisible()) {
                    if (this.imagePath == null) {
                        this.imagePath = ImageLoader.getInstance().getLocalPath(iconUrl);
                    }
                    imagePath = this.imagePath;
                }
            }
        }
        if (forwardType == FORWARD_COMMEND) {
            // Cover shares always get this fixed link instead of one from notifyTextPair.
            shareUrl = "http://reader.example";
        }
        String content;
        // For example, contentText "Nice" with shareUrl L gives "Nice L". With no link yet, the
        // text is sent alone.
        if (!TextUtils.isEmpty(shareUrl)) {
            content = contentText + " " + shareUrl;
        } else {
            content = contentText;
        }
        if (weiboType == 3) {
            // With the long-post switch shown and checked, the content goes to a keyed task and
            // posting continues in forwardListener.notifyMessage. Otherwise the picture is dropped
            // and only the text is sent.
            if (shareWithImage) {
                if (longWeiboCheckBox != null && longWeiboCheckBox.getVisibility() == View.VISIBLE
                        && longWeiboCheckBox.isChecked()) {
                    pendingText = content;
                    commentId = PrisTaskManager.getInstance().queueKeyedTask(ownerId, content);
                    return;
                } else {
                    imagePath = null;
                }
            }
            MBlogAccountManager.getInstance()
                    .send(null, content, imagePath, null, blogListener);     
        } else if (weiboType == 2) {
            // For type 2 the picture path and content go to QqService. Any weiboType other than 2
            // or 3 sends nothing from here.
            QqService.getInstance()
                    .requestWithParams(null, imagePath, content, null, null, blogListener);
        }
    }

    /**
     * Creates the dialog on first use. onDestroy clears the field, so any later call creates a new
     * dialog.
     */
    final ProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.progress_dlg_message_text));
		}
		return progressDialog;
	}

    /**
     * Maps weiboType to a name string resource, used for the screen title and for the success and
     * failure toasts.
     */
    private String getWeiboName(int weiboType) {
        int nameId = 0;
        switch (weiboType) {
            case 1:
                nameId = R.string.weibo_type_netease_name_text;
                break;
            case 2:
                nameId = R.string.weibo_type_tencent_name_text;
                break;
            case 3:
                nameId = R.string.weibo_type_sina_name_text;
                break;
            case 4:
                nameId = R.string.weibo_type_sohu_name_text;
                break;
            case 7:
                nameId = R.string.weibo_type_kaixin_name_text;
                break;
            case 5:
                nameId = R.string.weibo_type_renren_name_text;
                break;
            case 6:
                nameId = R.string.weibo_type_douban_name_text;
                break;
            default:
                break;
        }
        return getString(nameId);
    }

    /**
     * Returns null for any code not listed, which lets notifyCommentResponseError fall back to its
     * generic text.
     */
    private String getErrorText(int errorCode) {
    	String errorSting = null;
    	switch (errorCode) {
		case 10002:
		case 10009:
			errorSting = getString(R.string.error_ui_without_net_text);
			break;
    	case 10003:
			errorSting = getString(R.string.error_ui_timeout_net_text);
	    	break;
		case 10007:
		case 10008:
			errorSting = getString(R.string.program_exception_text);
			break;
    	case 10006:
			errorSting = getString(R.string.error_ui_anonumous_text);
    		break;
		default:
			break;
		}
    	return errorSting;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PICK_AT:
                if (resultCode == RESULT_OK && data != null) {
                    // The picker's returned lists replace the stored ones, so reopening it starts
                    // from the last selection.
                    atFriends = data.getParcelableArrayListExtra("data");
                    selectedFriends = data.getParcelableArrayListExtra("data_select");
                    if (selectedFriends != null && selectedFriends.size() > 0) {
                        // Every selected friend becomes "@name " at the saved cursor. For example,
                        // "hello" with the cursor at 5 and friends Ann and Bo becomes "hello@Ann
                        // @Bo ", and the cursor moves to 5 + 9 = 14.
                        StringBuilder sb = new StringBuilder();
                        for (AppUserFriends friend : selectedFriends) {
                            sb.append("@");
                            sb.append(friend.getScreenName());
                            sb.append(" ");
                        }
                        StringBuilder builder = new StringBuilder(inputEditText.getText().toString());
                        builder.insert(atCursorPosition, sb.toString());
                        inputEditText.setText(builder.toString());
                        atCursorPosition += sb.toString().length();
                        inputEditText.setSelection(atCursorPosition);
                    }
                }
                break;

            default:
                break;
        }
    }
    
    private void requestForward() {
        // shareTencent is true only for type 1; every other type sets shareSina instead. Both
        // flags are passed unchanged to whichever request is made.
        boolean shareTencent = false;
        boolean shareSina = false;
        // get current bind account type
        if (weiboType == 1) {
            shareTencent = true;
        } else {
            shareSina = true;
        }
        if (forwardType == FORWARD_PRIS || forwardType == FORWARD_ICON || forwardType == FORWARD_TOPIC) {
        	// Plain articles ask for their share link by ownerId. Otherwise a non-empty articleUrl
        	// is shortened. If neither applies, no request is made and requestId stays -1.
        	if (article != null && !article.isCustomization() &&
        	        (subscribe == null || subscribe.getCustomizationType() == BlogSource.Normal)) {//request the article's share url
					requestId = PrisTaskManager.getInstance()
					        .queueIntTask(ownerId, weiboType, shareTencent, shareSina);	
			} else if (!TextUtils.isEmpty(articleUrl)) {//turn a mobile link into the desktop one
				// The mobile host in the link is replaced with the plain host before shortening.
				articleUrl = articleUrl.replaceAll("m.reader.example", "reader.example");
				requestId = PrisTaskManager.getInstance()
				        .requestShortUrl(articleUrl, weiboType, shareTencent, shareSina);
			}
        } else if ((forwardType == FORWARD_SHAREFORWARD || forwardType == FORWARD_LOCALIMAGE)
                && TextUtils.isEmpty(otherUrl)) {
            // Book reads shorten a link built from the subscription. Other share-source and
            // local-image shares queue a task by ownerId. Both run only while otherUrl is still
            // empty.
            if (forwardType == FORWARD_SHAREFORWARD && bookRead) {
                String url = ProtocolUrls.buildBookShareUrl(subscribe);
                requestId = PrisTaskManager.getInstance()
                        .requestShortUrl(url, weiboType, shareTencent, shareSina);
            } else {
				requestId = PrisTaskManager
						.getInstance()
						.cancelIntTask(ownerId, weiboType,
								shareTencent, shareSina);
			}
		} else if (forwardType == FORWARD_BAOYUE) {//get baoyue otherUrl/shareUrl
			Log.e(TAG, "baoyue info mSpecialTopicId: " + topicId);
            requestId = PrisTaskManager.getInstance().getIntTaskStatus(topicId,
                    weiboType, shareTencent, shareSina);
        } else if (forwardType == FORWARD_BOOK_TEXT) {
        	// Book-text shares shorten the subscription link. The generated picture is requested
        	// separately, in initViews.
        	String url = ProtocolUrls.buildSubscribeUrl(subscribe);
        	requestId = PrisTaskManager.getInstance()
        	        .requestShortUrl(url, weiboType, shareTencent, shareSina);
        }
    }

    @Override
    public void finish() {
        // Every exit path runs through finish, so the keyboard is hidden whichever way the screen
        // closes.
        if (inputEditText != null) {
            hideSoftInput(inputEditText);
        }
        super.finish();
    }

    /**
     * Renders a book page from the subscription's title and author, the chapter name, the selected
     * text and the loaded cover. The work runs on a worker thread, and the result is saved as a
     * JPEG to shareImagePath. The view is updated on the UI thread, and imagePath points at the
     * saved file only after the save succeeds. The subscription must not be null.
     */
    private void createBookCover(final Bitmap orig) {
        new Thread() {
            @Override
            public void run() {
                final Bitmap bitmap = SpecialPageRenderer.createShareBitmap(
                        PRISForwardActivity.this, subscribe.getTitle(), bookChapterName,
                        subscribe.getBookAuthor(), bookSelectedText, orig);
                // The loaded cover is recycled once it has been drawn into the new page and must
                // not be used afterwards.
                orig.recycle();
                if (bitmap != null) {
                    if (BitmapUtils.saveBitmap(bitmap,
                            shareImagePath, Bitmap.CompressFormat.JPEG, PRISForwardActivity.this)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ScreenUtils.isLargeScreen()) {
                                    try {
                                        final int deviceWidth = DeviceUtils.getScreenSize(PRISForwardActivity.this)[0];
                                        final int width =  deviceWidth
                                                - (getResources().getDimensionPixelSize(R.dimen.forward_layout_padding) 
                                                        + getResources().getDimensionPixelSize(R.dimen.forward_input_border_width)) * 2;
                                        final int height = bitmap.getHeight() * width / bitmap.getWidth();
                                        ViewGroup.LayoutParams params = bookInfoImage.getLayoutParams();
                                        params.width = width;
                                        params.height = height;
                                    } catch (Exception e) {
                                    }
                                }
                                bookInfoImage.setImageBitmap(bitmap);
                                imagePath = shareImagePath;
                                if (progressPanel.getVisibility() == View.VISIBLE) {
                                    progressPanel.setVisibility(View.GONE);
                                }
                            }
                        });
                        // imageReady is cleared on every path, including after a failed render or
                        // save, so the send guard moves from the pending hint to either sending or
                        // the failure hint.
                        imageReady = false;
                    } else {
                        // When the save fails, the failure hint is shown and the rendered page is
                        // released, since it will never be displayed.
                        finishWithoutImage();
                        bitmap.recycle();
                    }
                } else {
                    finishWithoutImage();
                }
                imageReady = false;
            }
            
            void finishWithoutImage() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCreateImageFailed();
                    }
                });
            }
            
        }.start();
    }

    /**
     * Marks the picture as failed, hides the progress panel and shows the failure hint. Afterwards
     * onClick refuses to send while hasImage is set.
     */
    final void showCreateImageFailed() {
        imageOk = false;
        if (progressPanel.getVisibility() == View.VISIBLE) {
            progressPanel.setVisibility(View.GONE);
        }
        findViewById(R.id.tvCreateImageFailHint).setVisibility(
                View.VISIBLE);
    }

    private void requestSocialId(String bookId, String articleId, String selectedText) {
        // Only one generated-picture request is in flight at a time; socialListener resets
        // socialId to -1 when the reply arrives.
        if (socialId == -1) {
            socialId = SocialTaskManager.textShareRequest(bookId, articleId, selectedText);
        }
    }

    /**
     * Saves the loaded generated picture unchanged to shareImagePath on a worker thread, then
     * shows it and points imagePath at the saved file. Unlike createBookCover, it keeps the bitmap
     * because that bitmap is the one displayed, and it recycles it only when saving fails.
     */
    private void createCoverImage(final Bitmap orig) {
        new Thread() {
            @Override
            public void run() {
                final Bitmap bitmap = orig;
                if (bitmap != null) {
                    if (BitmapUtils.saveBitmap(bitmap,
                            shareImagePath, Bitmap.CompressFormat.JPEG, PRISForwardActivity.this)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ScreenUtils.isLargeScreen()) {
                                    try {
                                        final int deviceWidth = DeviceUtils.getScreenSize(PRISForwardActivity.this)[0];
                                        final int width =  deviceWidth
                                                - (getResources().getDimensionPixelSize(R.dimen.forward_layout_padding) 
                                                        + getResources().getDimensionPixelSize(R.dimen.forward_input_border_width)) * 2;
                                        final int height = bitmap.getHeight() * width / bitmap.getWidth();
                                        ViewGroup.LayoutParams params = bookInfoImage.getLayoutParams();
                                        params.width = width;
                                        params.height = height;
                                    } catch (Exception e) {
                                    }
                                }
                                bookInfoImage.setImageBitmap(bitmap);
                                imagePath = shareImagePath;
                                if (progressPanel.getVisibility() == View.VISIBLE) {
                                    progressPanel.setVisibility(View.GONE);
                                }
                            }
                        });
                        imageReady = false;
                    } else {
                        finishWithoutImage();
                        bitmap.recycle();
                    }
                } else {
                    finishWithoutImage();
                }
                // As in createBookCover, the pending flag is cleared whether saving succeeded or
                // failed.
                imageReady = false;
            }
            
            void finishWithoutImage() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCreateImageFailed();
                    }
                });
            }
            
        }.start();
    }

}
