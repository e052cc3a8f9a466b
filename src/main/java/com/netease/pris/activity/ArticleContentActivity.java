/*
 * Pages through articles in a ViewPager in one of two modes. In the first, a single Article from
 * the intent is the only page. In the second, a subscription's article rows are loaded into a
 * cursor that the pager adapter reads, and onCreate starts an ArticleCursorLoadTask for this.
 * applyArticleData hands a cursor to the adapter and selects the starting page. Each page change
 * runs onArticleSelected, which turns the cursor row into mArticle and starts an
 * ArticleCursorReloadTask on the last page. The menu, comment, correction, report and share
 * methods all act on whatever mArticle currently holds.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.pris.fragments.BaseFragmentActivity;
import com.netease.juvpris.R;
import com.netease.net.cache.CacheManager;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.adapter.ArticlePagerAdapter;
import com.netease.pris.activity.view.ArticleContentFragment;
import com.netease.pris.activity.view.model.ActionGroup;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.service.task.ServiceFacade;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads articles page by page: one article, or the articles of a subscription (from the article
 * cache) starting at the one tapped. The bar below holds the comment entry, the favourite and the
 * menu with font size, night mode, picture mode, "view original", correction and report.
 */
public class ArticleContentActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Intent keys shared by the two start methods and onCreate. When EXTRA_ARTICLE is present it
     * selects single-article mode, and the other keys are not read.
     */
    static final String EXTRA_ARTICLE = "extra_article";
    static final String EXTRA_NEXT_URL = "extra_next_url";
    static final String EXTRA_INDEX = "extra_index";
    static final String EXTRA_SUBSCRIBE = "extra_subscribe";
    static final String EXTRA_TEMPLATE = "extra_template";
    static final String EXTRA_ARTICLE_ID = "extra_article_id";
    static final String EXTRA_LAST_ARTICLE_ID = "extra_last_article_id";
    static final String EXTRA_LAST_ARTICLE_POS = "extra_last_article_pos";

    /** The statistics name pages are logged under. */
    static final String STATIC_NAME = "Article";

    /** Menu closing callback. */
    interface MenuCallback {
        void onMenuClosed();
    }

    Context mContext;
    /**
     * Created with the activity on the main thread, so runnables posted here run on the UI thread.
     * onDestroy drops everything still queued.
     */
    final Handler mHandler = new Handler();
    Subscribe mSubscribe;
    Article mArticle;
    AtomEntry mArticleEntry;

    RelativeLayout mRootLayout;
    View mContentView;
    View mCommentBar;
    View mMoreButton;
    TextView mReplyCountView;
    PopupWindow mMenuPopup;
    View mMenuMaskView;
    MenuCallback mMenuCallback;
    View mSmallFont;
    View mMiddleFont;
    View mBigFont;
    View mLargeFont;
    CheckBox mNightModeCheck;
    View mPicModeItem;
    boolean mIsNightMode;
    int mTextScale;
    /**
     * Scale as it stood before the menu last opened. onCreate sets it, and showMenu sets it again
     * each time the menu is shown.
     */
    int mOriginalTextScale;

    ViewPager pager;
    ArticlePagerAdapter pagerAdapter;
    /**
     * Article rows read by position: pager page p shows row p + offset. onDestroy closes it if
     * still open.
     */
    Cursor cursor;
    Cursor cachedCursor;
    ArticleCursorReloadTask mLoadTask;
    /**
     * True from the moment onArticleSelected starts a reload until
     * ArticleCursorReloadTask.onCursorLoaded clears it. This keeps repeated visits to the last
     * page from starting a second reload while one is pending.
     */
    boolean mLoading;

    String currentArticleId;
    int currentIndex;
    String sourceId = STATIC_NAME;
    String sourceName;
    String sourceTitle;
    boolean isRead;
    /**
     * Cursor row that pager page 0 shows. For example, with offset 20, page 3 reads row 23, and
     * cursor index 25 maps to page 5.
     */
    int offset;
    int pageIndex;
    int lastArticlePos;

    /**
     * Ids returned by sendArticleStatusRequest, one per correction or report sent.
     */
    final List<Integer> mRequestIds = new ArrayList<Integer>();
    String mNextUrl;
    int mReplyCount;
    boolean mIsMember;

    String mShareAppId;
    boolean mShareSucceeded;
    int mPromptRequestId = -1;
    String mLastSpeechBookInfo;

    /**
     * Both handlers are registered in onCreate and removed in onDestroy, so the task manager
     * singletons stop calling into a finished activity.
     */
    final ResultHandler mResultHandler = new ArticleContentActivity$5(this);
    final SocialResponseHandler mSocialHandler = new ArticleContentActivity$4(this);

    public static void start(Context context, Article article) {
        Intent intent = new Intent(context, ArticleContentActivity.class);
        intent.putExtra(EXTRA_ARTICLE, article);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK. Activity contexts start it in their own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the cached articles of a subscription at the given position. */
    public static void start(Activity activity, String nextUrl, int index, Subscribe subscribe,
            String template, String articleId, String lastArticleId, int lastArticlePos) {
        // Takes an Activity, so no new-task flag is needed. onCreate reads lastArticlePos with -1
        // as the default when the extra is missing.
        Intent intent = new Intent(activity, ArticleContentActivity.class);
        intent.putExtra(EXTRA_NEXT_URL, nextUrl);
        intent.putExtra(EXTRA_INDEX, index);
        intent.putExtra(EXTRA_SUBSCRIBE, subscribe);
        intent.putExtra(EXTRA_TEMPLATE, template);
        intent.putExtra(EXTRA_ARTICLE_ID, articleId);
        intent.putExtra(EXTRA_LAST_ARTICLE_ID, lastArticleId);
        intent.putExtra(EXTRA_LAST_ARTICLE_POS, lastArticlePos);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideHeader();
        mContext = this;
        setContentView(R.layout.article_content_activity);
        mRootLayout = (RelativeLayout) findViewById(R.id.article_content_root);
        mContentView = mRootLayout;
        mCommentBar = findViewById(R.id.article_content_bar);
        mMoreButton = findViewById(R.id.article_content_more);
        mReplyCountView = (TextView) findViewById(R.id.article_content_reply_count);
        mMoreButton.setOnClickListener(this);
        findViewById(R.id.article_content_back).setOnClickListener(this);
        findViewById(R.id.article_content_comment).setOnClickListener(this);
        findViewById(R.id.article_content_favorite).setOnClickListener(this);
        pager = (ViewPager) findViewById(R.id.article_content_pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onArticleSelected(position);
            }
        });
        pagerAdapter = new ArticlePagerAdapter(getSupportFragmentManager());

        // The stored size level is turned into a scale. The original scale starts equal to it, so
        // nothing counts as changed until the menu alters mTextScale.
        mIsNightMode = PRISActivitySetting.isNightMode(this);
        mTextScale = PRISActivitySetting.getTextScale(PRISActivitySetting.getTextSizeLevel(this));
        mOriginalTextScale = mTextScale;
        // The menu check box does not exist yet, so applyNightMode falls back to the stored
        // night-mode setting here.
        applyNightMode(mContentView);

        // Registered before any request is sent, so results from requests made on this screen
        // reach these handlers.
        PrisTaskManager.getInstance().addListener(mResultHandler);
        SocialTaskManager.getInstance().registerObserver(mSocialHandler);

        Intent intent = getIntent();
        mArticle = intent.getParcelableExtra(EXTRA_ARTICLE);
        mSubscribe = intent.getParcelableExtra(EXTRA_SUBSCRIBE);
        if (mArticle != null) {
            // A single article: no cursor, one page.
            mArticleEntry = mArticle.generateATOMEntry();
            // pageIndex is still its default of 0 at this point; only the cursor path ever sets
            // other values.
            pagerAdapter.setArticle(mArticle, false, false, pageIndex);
            pager.setAdapter(pagerAdapter);
        } else {
            mNextUrl = intent.getStringExtra(EXTRA_NEXT_URL);
            currentIndex = intent.getIntExtra(EXTRA_INDEX, 0);
            currentArticleId = intent.getStringExtra(EXTRA_ARTICLE_ID);
            sourceName = intent.getStringExtra(EXTRA_TEMPLATE);
            sourceTitle = intent.getStringExtra(EXTRA_LAST_ARTICLE_ID);
            // Kept in a field rather than passed along, because applyArticleData hands the field
            // itself to the adapter.
            lastArticlePos = intent.getIntExtra(EXTRA_LAST_ARTICLE_POS, -1);
            // With no subscription, 0 is passed as the entry status. This is the same value
            // ArticleCursorReloadTask tests to choose between the favourites query and the
            // subscription query.
            new ArticleCursorLoadTask(this, mSubscribe != null ? mSubscribe.getEntryStatus_Format() : 0)
                    .execute();
        }
    }

    @Override
    protected void onDestroy() {
        PrisTaskManager.getInstance().removeListener(mResultHandler);
        SocialTaskManager.getInstance().unregisterObserver(mSocialHandler);
        if (mMenuPopup != null) {
            mMenuPopup.dismiss();
        }
        // Passing null removes every pending runnable and message, including those posted by
        // forwardComment.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // The isClosed check means a cursor that something else already closed is not closed a
        // second time.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * 8192 is the entry status that ArticleCursorReloadTask treats as the favourites list. Without
     * a subscription the answer is false.
     */
    boolean isFavorite() {
        return mSubscribe != null && mSubscribe.getEntryStatus_Format() == 8192;
    }

    /** Puts the cursor into the pager and shows the article at index. */
    void applyArticleData(int index, Cursor cursor, Subscribe subscribe, String sourceId,
            String sourceName, boolean isFavorite, boolean isRead, String sourceTitle, int offset,
            int pageIndex) {
        // The adapter gets the lastArticlePos field read in onCreate, not a parameter of this
        // method.
        pagerAdapter.setData(cursor, subscribe, sourceId, sourceName, isFavorite, isRead, sourceTitle,
                lastArticlePos, offset, pageIndex);
        pager.setAdapter(pagerAdapter);
        // index is a cursor row. Subtracting offset gives the pager page, clamped at 0. For
        // example, with offset 20, index 25 gives page 5 and index 12 gives page 0.
        int page = Math.max(0, index - offset);
        pager.setCurrentItem(page, false);
        // Called directly so the starting article and reply count are set up without depending on
        // a page-change callback from setCurrentItem.
        onArticleSelected(page);
    }

    private void onArticleSelected(int page) {
        // Row page + offset is read only when the cursor is open and moveToPosition succeeds.
        // Otherwise the previous mArticle and currentIndex stay in place.
        if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(page + offset)) {
            mArticle = new Article(cursor);
            mArticleEntry = mArticle.generateATOMEntry();
            currentArticleId = mArticle.getId();
            currentIndex = page + offset;
        }
        // A count of 0 or below shows an empty label instead of a number.
        mReplyCountView.setText(mReplyCount > 0 ? String.valueOf(mReplyCount) : "");
        // At the last page, a reload shows any articles that arrived since.
        if (cursor != null && page + 1 >= pagerAdapter.getCount() && !mLoading) {
            mLoading = true;
            mLoadTask = new ArticleCursorReloadTask(this);
            mLoadTask.executeTask();
        }
    }

    // ------------------------------------------------------------------ menu

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.article_content_back) {
            finish();
        } else if (id == R.id.article_content_more) {
            if (mMenuPopup != null && mMenuPopup.isShowing()) {
                mMenuPopup.dismiss();
            } else {
                showMenu();
            }
        } else if (id == R.id.article_content_comment) {
            if (mArticle != null) {
                // 12288 is the request code that onActivityResult matches to send the written
                // comment.
                WriteCommentActivity.startComment(this, mSubscribe, mArticle.getId(), null, 12288);
            }
        } else if (id == R.id.article_content_favorite) {
            // the page shown stars its article (or, when starred, removes it)
            EventBus.getDefault().post(new ActionGroup());
        }
    }

    private void showMenu() {
        // The menu view is inflated again on every opening, so the font, night-mode and
        // picture-mode fields always point at the latest popup's views.
        View menu = LayoutInflater.from(this).inflate(R.layout.article_content_menu, null);
        View.OnClickListener listener = new ArticleContentActivity$8(this);
        mSmallFont = menu.findViewById(R.id.small_font);
        mMiddleFont = menu.findViewById(R.id.middle_font);
        mBigFont = menu.findViewById(R.id.big_font);
        mLargeFont = menu.findViewById(R.id.largr_font);
        mNightModeCheck = (CheckBox) menu.findViewById(R.id.menu_nightmode_check);
        mPicModeItem = menu.findViewById(R.id.menu_pic_mode);
        // All eleven items share one listener, which tells them apart by view id.
        int[] ids = new int[] {R.id.small_font, R.id.middle_font, R.id.big_font, R.id.largr_font,
                R.id.menu_nightmode, R.id.menu_easyeye, R.id.view_report, R.id.view_correction,
                R.id.menu_pic_mode, R.id.view_original, R.id.menu_more_container};
        for (int i : ids) {
            menu.findViewById(i).setOnClickListener(listener);
        }
        // Small font maps to LEVEL_3, middle to LEVEL_2, big to LEVEL_1 and large to LEVEL_0. Only
        // the item whose scale equals mTextScale is marked selected.
        mSmallFont.setSelected(mTextScale == PRISActivitySetting.getTextScale(TextSizeLevel.TEXT_SIZE_LEVEL_3));
        mMiddleFont.setSelected(mTextScale == PRISActivitySetting.getTextScale(TextSizeLevel.TEXT_SIZE_LEVEL_2));
        mBigFont.setSelected(mTextScale == PRISActivitySetting.getTextScale(TextSizeLevel.TEXT_SIZE_LEVEL_1));
        mLargeFont.setSelected(mTextScale == PRISActivitySetting.getTextScale(TextSizeLevel.TEXT_SIZE_LEVEL_0));
        // Read from settings again, so the check box reflects changes saved since onCreate.
        mIsNightMode = PRISActivitySetting.isNightMode(this);
        mNightModeCheck.setChecked(mIsNightMode);
        // Snapshot of the scale before any change made in this menu session.
        mOriginalTextScale = mTextScale;
        ((TextView) mPicModeItem.findViewById(R.id.text_pic_mode_desc))
                .setText(DialogHelper.getPicDownloadModeLabel(this));

        // A dim mask lies over the page while the menu shows.
        mMenuMaskView = new View(this);
        // Semi-transparent black (alpha 0x66) laid over the whole window.
        mMenuMaskView.setBackgroundColor(0x66000000);
        View rootView = mRootLayout.getRootView();
        // The mask is added only when the window root is a FrameLayout. Otherwise the popup still
        // shows, just without the dim layer.
        if (rootView instanceof FrameLayout) {
            ((FrameLayout) rootView).addView(mMenuMaskView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Full width and content height. The last argument makes the popup focusable, so it takes
        // key events such as back.
        mMenuPopup = new PopupWindow(menu, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mMenuPopup.setOutsideTouchable(true);
        mMenuPopup.setOnDismissListener(new ArticleContentActivity$7(this));
        // The more button stays selected while the popup is open.
        mMoreButton.setSelected(true);
        mMenuPopup.showAsDropDown(mCommentBar);
    }

    void changeTextScale(int textScale) {
        // Only the stored value changes here; refreshPages rebuilds the pages so they pick it up.
        mTextScale = textScale;
        refreshPages();
    }

    void turnOnNightMode(boolean save) {
        // With save false only the colours change and the stored setting is left alone; the same
        // holds in turnOffNightMode.
        if (save) {
            PRISActivitySetting.setNightMode(this, true);
        }
        applyNightMode(mContentView);
    }

    void turnOffNightMode(boolean save) {
        if (save) {
            PRISActivitySetting.setNightMode(this, false);
        }
        applyNightMode(mContentView);
    }

    void applyNightMode(View view) {
        // Once the menu has been opened, its check box state decides the colours. Before that, the
        // stored setting decides.
        boolean night = mNightModeCheck != null ? mNightModeCheck.isChecked() : PRISActivitySetting.isNightMode(this);
        view.setBackgroundColor(night ? 0xff1e1e1e : 0xffffffff);
        mCommentBar.setBackgroundDrawable(getResources().getDrawable(
                night ? R.drawable.zixun_gengtie_bg_black : R.drawable.zixun_gengtie_bg));
    }

    /** The pages are rebuilt so they take the new text size or picture mode. */
    private void refreshPages() {
        // Rebuilds the web view of every ArticleContentFragment the fragment manager holds, not
        // only the visible page.
        for (android.support.v4.app.Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof ArticleContentFragment) {
                ((ArticleContentFragment) f).recreateWebView();
            }
        }
    }

    void onPicModeChanged() {
        refreshPages();
    }

    void showPicModeDialog(Context context, DialogInterface.OnClickListener listener) {
        DialogHelper.showPicDownloadModePicker(context, listener);
    }

    /** Opens the article's original web page in the browser. */
    void viewOriginal() {
        // Nothing opens when there is no article or it has no alternate link.
        if (mArticle != null && mArticle.getLink_Alernate() != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mArticle.getLink_Alernate())));
        }
    }

    void submitCorrection(String reason) {
        if (mArticle != null) {
            // The returned request id is kept in mRequestIds. submitReport does the same with the
            // kind "report".
            mRequestIds.add(ServiceFacade.getInstance().sendArticleStatusRequest(null, mArticle,
                    "correction", reason));
        }
    }

    void submitReport(String reason) {
        if (mArticle != null) {
            mRequestIds.add(ServiceFacade.getInstance().sendArticleStatusRequest(null, mArticle,
                    "report", reason));
        }
    }

    // ------------------------------------------------------------------ share

    void onShareCompleted() {
        mShareSucceeded = true;
        mShareAppId = null;
    }

    /** Saves a picture of the article to the cache folder; returns its path, or null. */
    String saveImage(Bitmap bitmap) {
        // The current time in milliseconds makes each saved file name distinct from earlier ones.
        File file = new File(CacheManager.getBookDir(), "share_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            // Creates the parent folder first, because FileOutputStream fails if it does not
            // exist.
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            // Written as JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the caller gets null, and shareImage turns that into a failure toast.
            return null;
        } finally {
            // The stream is closed on every path, and any error from close itself is ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** Watermarks the picture off the main thread, then shares it through the chosen entry. */
    void shareBitmap(Bitmap bitmap, int position) {
        // A panel-themed dialog is shown before the worker thread starts, so it is on screen while
        // the picture is prepared.
        Dialog dialog = new Dialog(this, android.R.style.Theme_Panel);
        dialog.show();
        new ArticleContentActivity$6(this, bitmap, dialog, position).start();
    }

    void shareImage(String path, int position) {
        // A null path means saveImage failed.
        if (path == null) {
            ToastUtils.showToast(this, R.string.loading_data_fail);
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        // The picture is passed as a file Uri in EXTRA_STREAM, and the system chooser opens with
        // no title.
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        startActivity(Intent.createChooser(share, null));
    }

    /** Forwards a comment with the article's share text. */
    void forwardComment(String comment, int type) {
        // Runs the forwarding on the main thread through mHandler. If the activity is destroyed
        // before it runs, onDestroy removes it.
        mHandler.post(new ArticleContentActivity$9(this, comment, type));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 12288 with RESULT_OK, result data and a current article leads to a
        // comment post, using the text and id extras returned by WriteCommentActivity.
        if (requestCode == 12288 && resultCode == RESULT_OK && data != null && mArticle != null) {
            SocialTaskManager.postArticleCommentRequest(mSubscribe, mArticle,
                    data.getStringExtra(WriteCommentActivity.EXTRA_COMMENT_TEXT), 0,
                    data.getStringExtra(WriteCommentActivity.EXTRA_COMMENT_ID));
        }
    }
}
