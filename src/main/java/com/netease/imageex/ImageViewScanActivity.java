/*
 * Shows the images of one article at a time in a full-screen pager, with steps to neighbouring
 * articles and actions to save, share and forward the current image. onCreate reads the subscribe,
 * article index, image index and next-page URL from the saved state or the launching intent. A
 * background thread then queues a type-900 request, either for an article passed in or for the row
 * at articleIndex of a cursor over stored articles. requestListener accepts only ids recorded in
 * pendingRequests, keeps the response in articleResult and posts message 6, and the handler builds
 * the pager from the first entry's image categories. Dragging past the first or last image calls
 * showPrevious or showNext, which load a neighbouring cursor row or request another page through
 * nextUrl. finish hands the indices and the next URL back to the caller.
 */
package com.netease.imageex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.Log.Logger;
import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.cache.CacheEntry;
import com.netease.framework.BitmapParcelable;
import com.netease.framework.SkinManager;
import com.netease.image.ImageLoader;

import com.netease.image.video.ImageSource;
import com.netease.image.video.ImageSourceList;
import com.netease.image.video.LocalImageSource;
import com.netease.image.video.NetImageSource;
import com.netease.image.video.UriImageSourceList;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.PRISActivityWBSetting;
import com.netease.pris.activity.PRISForwardActivity;
import com.netease.pris.activity.dialog.ListDialog;
import com.netease.pris.activity.dialog.ListDialogListener;
import com.netease.pris.activity.view.ShareMenuListener;
import com.netease.pris.activity.view.SharePanel;
import com.netease.pris.app.PrisApp;
import com.netease.pris.apshare.AlipayShareHelper;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.ImageCategoryElement;
import com.netease.pris.atom.LinkType;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.TmpArticleStore;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.qqshare.QQShare;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.util.BitmapUtils;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.ShareTextBuilder;
import com.netease.pris.wxapi.WXShareHelper;
import com.netease.pris.yxapi.YXMessageHelper;
import com.netease.service.task.ServiceFacade;
import com.netease.net.cache.CacheManager;

import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity for displaying large images in a pager.
 */
public class ImageViewScanActivity extends FragmentActivity implements View.OnClickListener {
    /** Duration of the fade animations. */
    public static int animationDuration = 200;

    public static int hideDelay = 1000;
    private final String TAG = ImageViewScanActivity.class.getSimpleName();

    /**
     * Set by the pager's touch listener from the direction of the last drag: true when the finger
     * ended right of where the move began, false when it ended left. onPageScrollStateChanged
     * reads it at the edge images to choose between showPrevious and showNext.
     */
    boolean swipedRight = false;
    /**
     * Filled from DeviceUtils.hasMultiTouchApi in initViews; when it is false the zoom buttons are
     * made visible and routed through onClick.
     */
    private boolean supportsMp = true;
    /**
     * Starts from the show_text_value preference (default true), is flipped by toggleText, and
     * showPosition applies it to every page whose source has a description.
     */
    private boolean showText = true;

    /** true if the pager is navigating forward. */
    private boolean navigatingForward = true;

    /** The context. */
    Context context;

    /** list of pending requests. */
    LinkedList<Integer> pendingRequests;

    /** true if currently loading a set of articles. */
    boolean isBusy = false;

    /** true if currently loading additional articles. */
    boolean loadingMore = false;

    /** The cursor for ranges of articles. */
    Cursor cursor;

    /** The subscribe. */
    Subscribe subscribe;

    /** The article index. */
    int articleIndex;

    /** the current image index for the view pager. */
    int imageIndex;

    /** The subscribe. */
    Subscribe currentSubscribe;

    /** The article. */
    Article article;

    /**
     * Latest response accepted by notifyTaskResponse. Its first entry supplies the pager's images,
     * the source title for share text, the alternate link for forwarding and the subscribe built
     * in saveToYoudaoNote; releaseResources releases it.
     */
    FeedResponse articleResult;

    /** Starting position of the image. */
    int startPosition;

    /** The article format. */
    int entryFormat;

    /** The load more url. */
    String nextUrl;

    /** The from source. */
    String fromSource;

    /** Thread that loads the article. */
    private Thread loadThread;

    /** The Constant hideTextIcon for hiding description text. */
    private final int hideTextIcon = R.drawable.image_view_hide_text;

    /** The Constant showTextIcon for showing description text. */
    private final int showTextIcon = R.drawable.image_view_show_text;

    /** Id used to stop the image requests. */
    public int cacheWidth;
    /** Task id used for the article requests. */
    public int imageWidth;
    /** Animation of fade in. */
    Animation fadeInAnimation = null;
    /** Animation of fade out. */
    private Animation fadeOutAnimation = null;
    /** Listen to animation operation. */
    private Animation.AnimationListener animationListener = null;
    /**
     * True while either fade animation runs, through the shared listener, and also set by
     * scheduleFinish; toggleText returns at once while it is true.
     */
    boolean animating = false;
    /** Enable or not enable volume up/down key. */
    private boolean volumeKeysEnabled = false;

    /** Pager adapter for the images. */
    private PagerAdapter pagerAdapter;

    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate; the local-image fields
     * and the article use the same extra names as the launching intent, so both restore paths read
     * alike.
     */
    private final String articleIndexKey = "article_index";
    private final String imagePositionKey = "image_position";
    private final String loadMoreUrlKey = "load_more_url";
    private final String subsourceInfoKey = "subsource_info";

    /** True if currently showing multiple images, otherwise false. */
    boolean hasMultipleImages = false;

    /** Handler for load messages and delayed actions. */
    private Handler handler = new Handler() {
        // Runs on the main thread. Only message 6, posted by notifyTaskResponse after
        // articleResult is set, does any work; message 7 from notifyTaskError and any other value
        // reach the default branch.
        @Override
        public void handleMessage(Message msg) {
            Logger.log("ImageViewScanActiivity", "msg.what is: " + msg.what);
            switch (msg.what) {
                // article loaded
                case 6:
                    if (articleResult != null) {
                        // With entry format 512, the only format for which prepareTransition shows
                        // its one-second popup, the pager is built 400 ms later; every other
                        // format builds it at once. startPosition was set by the load thread or by
                        // loadArticle when the request was queued.
                        if (entryFormat == 512) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadImages(articleResult.entries.getFirst(), startPosition);
                                }
                            }, 400);
                        } else {
                            loadImages(articleResult.entries.getFirst(), startPosition);
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    };

    /** Handle requests for articles. */
    ResultHandler requestListener = new ResultHandler() {
        /*
         * After the requested articles are downloaded display them on the screen.
         */
        @Override
        public void notifyTaskResponse(int requestId, FeedResponse response) {
            // Responses without an entry list are ignored, and so is any id that is not in
            // pendingRequests, which holds only ids queued by doRequest or saveToYoudaoNote.
            if (response == null || response.entries == null) {
                return;
            }

            if (pendingRequests.contains(requestId) == false) {
                return;
            }

            // check for ALBUMVIEW to get the subscribe
            if (subscribe == null || subscribe.isFromFlow()) {
                if (response != null && response.entries != null && response.entries.size() > 0) {
                    AtomEntry entry = response.entries.getFirst();
                    // A null first entry returns before the id is removed, so the id stays pending
                    // and no pager is built.
                    if (entry == null) {
                        return;
                    }

                    if (subscribe == null) {
                        subscribe = new Subscribe(entry.getSourceId(), entry.getSourceTitle());
                        currentSubscribe = subscribe;
                    } else {
                        currentSubscribe = new Subscribe(entry.getSourceId(), entry.getSourceTitle());
                    }
                }
            }

            // The id is removed only here, after every early return. The result is then handed to
            // the main-thread handler through message 6, because this callback does not touch
            // views itself.
            pendingRequests.remove((Integer) requestId);
            articleResult = response;

            sendMessage(6, false, null);
            isBusy = false;

        }

        @Override
        public void notifyTaskError(int requestId, int errorCode, String caller) {
            Logger.log("iMAGEVIEWSCANACTIVITY", "Onarticle! errorerrorCode: " + errorCode);
            // The spinner is hidden for any error. The error dialog, message 7 and the isBusy
            // reset happen only when the failed id was one this activity queued.
            loadingProgress.setVisibility(View.GONE);

            if (pendingRequests.remove((Integer) requestId)) {
                DialogHelper.showError(context, errorCode);
                sendMessage(7, false, null);

                isBusy = false;
            }
        }

        @Override
        public void notifyAtomResult(int requestId, FeedResponse response, boolean refreshCache) {
            // showNext sets loadingMore before it queues its type-903 request, and this callback
            // clears it. advanceArticle first requeries the cursor and steps to the next row if
            // one now exists. Then nextUrl takes the page's next link, but a missing link or one
            // equal to the URL just requested leaves it null, which showNext treats as the end of
            // the list. For example, if a page links to itself, nextUrl becomes null and the same
            // page is not requested again.
            if (pendingRequests.remove((Integer) requestId)) {
                advanceArticle(response);
                String prevUrl = nextUrl;
                nextUrl = null;
                loadingMore = false;
                if (response.feed != null) {
                    String url = response.feed.getLinkHref(LinkType.EPageNext);
                    if (TextUtils.isEmpty(url) == false
                            && url.equals(prevUrl) == false) {
                        nextUrl = url;
                    }
                }
            }
        }

        @Override
        public void notifyAtomResultError(int requestId, int errorCode, String id, boolean flag) {
            // Clears loadingMore so a later showNext can try the same nextUrl again, which this
            // branch leaves unchanged, and shows the error.
            if (pendingRequests.remove((Integer) requestId)) {
                loadingMore = false;
                DialogHelper.showError(context, errorCode);
            }
        }

        @Override
        public void notifyLoginState(int requestId, boolean flag) {
            // Reports the task queued by saveToYoudaoNote: flag true shows the
            // article_fovarite_ydnote_error_toast string, false shows
            // article_fovarite_ydnote_ok_toast. The id is removed either way.
            if (pendingRequests.remove((Integer) requestId)) {
                if (flag) {
                    ToastUtils.showToast(ImageViewScanActivity.this,
                            R.string.article_fovarite_ydnote_error_toast);
                } else {
                    ToastUtils.showToast(ImageViewScanActivity.this,
                            R.string.article_fovarite_ydnote_ok_toast);
                }

            }
        }
    };

    /** Id of the last queued request. */
    private int requestId;

    /**
     * The path given at start. nextUrl starts from it and tracks later pages, which showNext
     * requests when the cursor runs out.
     */
    private String loadMoreUrl;

    /** View pager for displaying images. */
    public ViewPagerFixed viewPager;

    /** The display cursor text, such as (1 of N) */
    private TextView seqText;

    /** The description text associated with the current image. */
    private TextView descriptionText;

    /** The zoom-out button. */
    private ImageView zoomOutButton;

    /** The zoom-in button. */
    private ImageView zoomInButton;

    /** Button to save the image to the users media folder. */
    private ImageView saveButton;

    /** The description layout. */
    private View descriptionLayout;

    /** Button to open the share menu. */
    private ImageView forwardButton;

    /** Button to display the image description text. */
    private ImageView showTextButton;

    /** The loading progress bar. */
    ProgressBar loadingProgress;

    /** Shadow view displayed while transitioning between articles. */
    View shadowView;

    /** Share menu. */
    SharePanel shareMenu;
    /**
     * Built lazily by getMenuIds and cleared in onDestroy.
     */
    private LinkedList<Integer> menuIds;

    /** The adapter for the image paths. */
    ImageSourceList imageAdapter;

    /** The main view containing the action icons: such as zoom and text mode. */
    View actionPanel;

    /**
     * Start activity from a path.
     * @param context the context
     * @param path the path
     * @param index the index
     * @param position the position
     * @param source the source
     * @param fromSource the from source
     */
    public static void startFromPath(Context context, String path, int index, int position,
            Subscribe source, String fromSource) {
        // Both starters use action_ealbum, which onCreate requires, and request code 4096, so the
        // caller receives the extras that finish sets. The path becomes loadMoreUrl and nextUrl.
        // index is read back as the image index and position as the article index. Nothing starts
        // unless context is an Activity, since startActivityForResult and
        // overridePendingTransition belong to Activity.
        Intent intent = new Intent(context, ImageViewScanActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("action_ealbum");
        intent.putExtra("extra_path", path);
        intent.putExtra("extra_index", index);
        intent.putExtra("extra_position", position);
        intent.putExtra("subsource_info", source);
        intent.putExtra("extra_from", fromSource);
        if (context != null && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 4096);
            ((Activity) context).overridePendingTransition(R.anim.image_view_scan_activity_zoom_enter,
                    R.anim.image_view_scan_activity_zoom_enter_bg);
        }
    }

    /**
     * Start activity from an article.
     * @param context the context
     * @param article the article
     * @param subscribe the subscribe
     * @param pos the pos
     * @param fromSource the from source
     */
    public static void startFromArticle(Context context, Article article, Subscribe subscribe,
            int pos, String fromSource) {
        // Passes the article itself and no path. The load thread therefore requests this article
        // directly, no cursor is opened, nextUrl stays null and articleIndex stays 0. pos is read
        // back as the image index.
        Intent intent = new Intent(context, ImageViewScanActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("action_ealbum");
        intent.putExtra("extra_index", pos);
        intent.putExtra("extra_article", article);
        intent.putExtra("subsource_info", subscribe);
        intent.putExtra("extra_from", fromSource);
        if (context != null && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 4096);
            ((Activity) context).overridePendingTransition(R.anim.image_view_scan_activity_zoom_enter,
                    R.anim.image_view_scan_activity_zoom_enter_bg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Key presses the activity does not handle are tried as menu shortcuts.
        setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
        // The title bar must be removed before setContentView, because window features cannot be
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.big_image_activity);
        context = ImageViewScanActivity.this;
        // Read once per creation; onKeyUp consumes volume keys while it is true.
        volumeKeysEnabled = PRISActivitySetting.isColumnKeyEnabled(context);

        FrameLayout mainView = (FrameLayout) findViewById(android.R.id.content);
        mainView.setBackgroundColor(Color.BLACK);

        viewPager = (ViewPagerFixed) findViewById(R.id.watch_pic_pager);

        // initViews posts the delayed fade-in to handler, which exists already because it is
        // created by a field initializer.
        initViews();
        pendingRequests = new LinkedList<Integer>();
        // The listener is registered before the load thread can queue anything, so the first
        // response has a receiver; onDestroy removes it.
        PrisTaskManager.getInstance().addListener(requestListener);
        // Placeholder format until the subscribe is read below, where getEntryStatus_Format
        // replaces it.
        entryFormat = 256;

        int imagePosition;
        // On recreation the bundle wins over the intent. loadMoreUrl and nextUrl both resume from
        // the saved nextUrl, so a restored screen continues from the last page reached rather than
        // from the original path.
        if (savedInstanceState != null) {
            Logger.log(TAG, "savedInstanceState != null");
            subscribe = savedInstanceState.getParcelable(subsourceInfoKey);
            articleIndex = savedInstanceState.getInt(articleIndexKey);
            loadMoreUrl = savedInstanceState.getString(loadMoreUrlKey);
            nextUrl = loadMoreUrl;
            imagePosition = savedInstanceState.getInt(imagePositionKey);
            article = savedInstanceState.getParcelable("extra_article");
            // Local-image mode: the bitmap travels wrapped in a BitmapParcelable, and when isLocal
            // is true prepareLocal runs instead of the load thread.
            isLocal = savedInstanceState.getBoolean("extra_is_forlocal", false);
            localImagePath = savedInstanceState.getString("extra_loaclimage_path");
            BitmapParcelable bmp = savedInstanceState.getParcelable("extra_loaclbitmap");
            if (bmp != null) {
                localBitmap = bmp.getBitmap();
            }
            fromSource = savedInstanceState.getString("extra_from");
        } else {
            Intent intent = getIntent();
            fromSource = intent.getStringExtra("extra_from");
            String action = intent.getAction();
            // Any other action finishes the activity, and the return keeps the rest of onCreate
            // from running on a finishing activity.
            if (!"action_ealbum".equals(action)) {
                Logger.log(TAG, "action error!");
                finish();
                return;
            }
            this.subscribe = ((Subscribe) intent.getParcelableExtra("subsource_info"));
            // extra_index is the image index and extra_position the article index, matching how
            // startFromPath and startFromArticle fill them.
            imagePosition = intent.getIntExtra("extra_index", 0);
            this.articleIndex = intent.getIntExtra("extra_position", 0);
            this.loadMoreUrl = intent.getStringExtra("extra_path");
            this.nextUrl = this.loadMoreUrl;

            isLocal = intent.getBooleanExtra("extra_is_forlocal", false);
            localImagePath = intent.getStringExtra("extra_loaclimage_path");

            article = intent.getParcelableExtra("extra_article");
            BitmapParcelable bmp = intent.getParcelableExtra("extra_loaclbitmap");
            if (bmp != null) {
                localBitmap = bmp.getBitmap();
            }
        }

        // Nothing can be loaded or labelled without a subscribe, so the activity closes before any
        // request is queued.
        if (null == subscribe) {
            finish();
            return;
        }
        // Negative image positions are clamped, for example -3 becomes 0. The variable is final so
        // the load thread can capture it.
        final int clampedIndex = imagePosition < 0 ? 0 : imagePosition;

        /* Initialize the activity. */
        currentSubscribe = subscribe;
        // Only format 512 lets showPrevious and showNext move between articles, shows the
        // transition popup and delays pager setup by 400 ms.
        entryFormat = subscribe.getEntryStatus_Format();
        // The value is passed to queueArticleRange and to cancelTaskGroup in onDestroy.
        imageWidth = ServiceFacade.getPendingTaskCount();

        /**
         * Load article in a new thread.
         */
        loadThread = new Thread() {
            @Override
            public void run() {
                // Runs off the main thread. A given article is requested directly. Otherwise the
                // stored non-ad articles of the subscribe are queried and the row at articleIndex
                // is loaded. A missing cursor or an index outside it (for example 5 with 3 rows)
                // queues nothing and the pager stays empty. startPosition is set right after
                // queuing, and the handler reads it when message 6 arrives.
                if (article != null) {
                    doRequest(900, article, null, null);
                    startPosition = clampedIndex;
                } else {
                    cursor = TmpArticleStore
                            .queryArticlesForSubscribeNonAd(ShareTextHelper.getContext(),
                                    subscribe);
                    if (cursor == null || articleIndex >= cursor.getCount() ||
                            articleIndex < 0) {} else {
                        loadArticle(cursor, articleIndex, clampedIndex, true);
                    }
                }
            }
        };

        // In local mode the load thread is never started, so no article request is queued for this
        // screen.
        if (isLocal) {
            prepareLocal();
        } else {
            loadThread.start();
        }

        // Created once. Each tap on the forward button fills it and shows it, and onDestroy
        // unregisters it.
        shareMenu = new SharePanel(this);
    }

    // -- Save/Restore activity state methods

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("extra_article", article);
        outState.putInt(articleIndexKey, articleIndex);
        // seqText's tag is the pager position stored by showPosition. It is null until the first
        // page is shown, hence the fallback to 0.
        Integer position = (Integer) seqText.getTag();

        outState.putInt(imagePositionKey, position == null ? 0 : position);
        // nextUrl, not loadMoreUrl, is saved, so the page reached so far survives recreation.
        outState.putString(loadMoreUrlKey, nextUrl);
        outState.putParcelable(subsourceInfoKey, this.subscribe);

        outState.putBoolean("extra_is_forlocal", isLocal);
        outState.putString("extra_loaclimage_path", localImagePath);
        // The bitmap is written only when present; onCreate checks the parcelable for null before
        // unwrapping it.
        if (localBitmap != null) {
            outState.putParcelable("extra_loaclbitmap", new BitmapParcelable(localBitmap));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-runs the stored-article query on each return to the screen. The cursor is set by the
        // load thread, so it may still be null.
        if (cursor != null) {
            cursor.requery();
        }
    }

    @Override
    public void finish() {
        // Every close path ends here, including the long downward swipe, a tap on an image and an
        // early exit from onCreate. The caller gets the article index, the image index and the
        // next-page URL as extras under request 4096.
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putInt("position", articleIndex);
        extras.putInt("picposition", imageIndex);

        extras.putString("nexturl", nextUrl);
        intent.putExtras(extras);

        setResult(Activity.RESULT_OK, intent);

        super.finish();
        // The exit animation is applied after super.finish, which is when the platform accepts an
        // override for the closing transition.
        overridePendingTransition(0, R.anim.image_view_scan_activity_zoom_exit);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume keys are consumed when they are enabled in the settings.
        if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
            if (volumeKeysEnabled) {
                return true;
            }
        } else if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
            if (volumeKeysEnabled) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Y coordinate at the last ACTION_DOWN, compared by dispatchTouchEvent at ACTION_UP.
     */
    private float touchStartY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Sees every touch before any child view does and always passes the event on. Only a
        // downward distance counts: 100 dp is 200 px at density 2, so a release 250 px below the
        // press closes the screen, while upward or shorter moves do nothing.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A long downward swipe closes the activity.
                if (ev.getY() - touchStartY > DensityUtil.dipToPx(this, 100.0F)) {
                    finish();
                }

                break;
            default:

                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Load article into the view adapter
     * @param cursor Cursor to get old article
     * @param index index of the article to load
     * @param startPosition0 Index of the first image to display
     * @param goNext not used
     */
    private void loadArticle(Cursor cursor, int index, int startPosition0, boolean goNext) {
        // The cursor row is read only when the cursor is open and the index is in range; otherwise
        // article keeps its previous value and that article is requested again. Navigation passes
        // -1, which becomes startPosition 0. setupPager then uses 0 when moving forward and the
        // last image when moving back.
        if (cursor != null && !cursor.isClosed() && index >= 0 && index < cursor.getCount()) {
            article = readArticle(cursor, index);

        }
        if (article != null) {
            doRequest(900, article, null, null);
            if (startPosition0 >= 0) {
                startPosition = startPosition0;
            } else {
                startPosition = 0;
            }
        }
    }

    /** Clear the handler. */
    private void clearHandler() {
        // Drops every queued message and posted runnable (fade-in, delayed pager setup, popup
        // dismissal, finish and menu) and then the handler itself. scheduleFinish and cancelFinish
        // check for null afterwards.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /** Release resources. */
    private void releaseResources() {
        // Drops references held by the activity. The progress bar reference is cleared only when
        // the bar is showing, and articleResult is released before it is set to null.
        if (null != pagerAdapter) {
            pagerAdapter = null;
        }
        if (loadingProgress.isShown()) {
            loadingProgress.setVisibility(View.GONE);
            loadingProgress = null;
        }
        if (articleResult != null) {
            articleResult.release();
            articleResult = null;
        }
        if (loadMoreUrl != null) {
            loadMoreUrl = null;
        }

        if (nextUrl != null) {
            nextUrl = null;
        }
        if (fadeOutAnimation != null) {
            fadeOutAnimation = null;
        }
        if (fadeInAnimation != null) {
            fadeInAnimation = null;
        }
        if (articleResult != null) {
            articleResult = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown order: interrupt the load thread, remove the listener from the task manager
        // before resetting and dropping it, forget pending ids, cancel task group imageWidth and
        // image requests cacheWidth, then clear the handler before releasing data, the cursor and
        // the share panel.
        if (loadThread != null) {
            loadThread.interrupt();
            loadThread = null;
        }
        PrisTaskManager.getInstance().removeListener(requestListener);
        if (null != requestListener) {
            requestListener.reset();
            requestListener = null;
        }
        if (null != pendingRequests) {
            pendingRequests.clear();
        }
        PrisTaskManager.getInstance().cancelTaskGroup(imageWidth);
        ImageLoader.getInstance().stopRequest(cacheWidth);

        clearHandler();
        releaseResources();

        ToastUtils.cancelToasts();
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        if (shareMenu != null) {
            shareMenu.unregister();
            shareMenu = null;
        }
        shareListener = null;
        if (menuIds != null) {
            menuIds.clear();
        }

        super.onDestroy();
    }

    /**
     * Read an article from the cursor.
     * @param cursor the cursor
     * @return the article
     */
    private Article readArticle(Cursor cursor, int index) {
        // Moves the cursor to index and builds an Article from that row. Any exception is printed
        // and swallowed and null is returned, so every caller checks for null.
        Article article = null;

        try {
            cursor.moveToPosition(index);
            article = new Article(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return article;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 1 is requested by menuRunnable after a long press. ListDialog shows the list itself;
        // item 0 sets the wallpaper and any other item does nothing. The return value is whatever
        // the superclass builds for the id.
        switch (id) {
            case 1:
                ListDialog.showWithItems(this, R.string.image_menu_dialog_title,
                        R.array.image_menus, new ListDialogListener() {
                            @Override
                            public void onItemSelected(int itemIndex) {
                                switch (itemIndex) {
                                    case 0:
                                        setAsWallpaper();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                break;
            default:
                break;
        }

        return super.onCreateDialog(id);
    }

    final void setAsWallpaper() {
        // Decodes the current image's cached file at full size; when no bitmap results, nothing
        // happens. A failed setWallpaper is printed and dropped.
        Bitmap bitmap = BitmapFactory.decodeFile(getCurrentImagePath());
        if (null != bitmap) {
            try {
                setWallpaper(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get the path to the current image.
     * @return the current image path
     */
    private String getCurrentImagePath() {
        // Maps the current page's URL to a file in the cache. It first looks up the key for the
        // full URL. On a miss, if the URL contains ?param, it looks up the URL cut before that
        // text in the offline store; for example img/a.jpg?param=1 falls back to img/a.jpg. The
        // result is null when neither lookup finds an entry or no pager has been built.
        String sourcePath = null;
        if (null != imageAdapter) {
            String url = imageAdapter.getSource(imageIndex).getUri().toString();

            CacheEntry entry = CacheManager.getEntry(AuthEncoder.encode(url), false);
            if (null == entry) {
                int index = url.indexOf("?param");
                if (index >= 0) {
                    url = url.substring(0, index);
                    entry = CacheManager.getOfflineEntry(AuthEncoder.encode(url));
                }
            }
            if (null != entry) {
                sourcePath = entry.getFilePath();
            }
        }
        return sourcePath;
    }

    /**
     * Save image to a location determined by the system.
     */
    private void saveImage() {
        // Copies the cached file rather than fetching it again, so only images already in the
        // cache can be saved; without one a toast explains this.
        String sourcePath = getCurrentImagePath();
        if (null == sourcePath) {
            ToastUtils.showToast(this, R.string.cannot_be_save_image);
            return;
        }

        // Name the copy after the current time in milliseconds.
        String desPath = PrisApp.getInstance().getImageCacheDir() + System.currentTimeMillis();
        String type;

        String url = imageAdapter.getSource(imageIndex).getUri().toString();
        if (url.contains(".gif")) {
            type = desPath.concat(".gif");
        } else {
            type = desPath.concat(".jpg");
        }

        File destFile = new File(type);
        boolean saved = com.netease.image.BitmapUtils.copyFileAndScan(destFile, new File(sourcePath), context);
        if (saved) {
            ToastUtils.showToast(this, getString(R.string.image_already_save_to_format_text, type));
        } else {
            ToastUtils.showToast(this, R.string.image_to_be_saved_error_text);
        }
    }

    /**
     * Get the share text for the current article.
     * @return the share text
     */
    private String getShareText() {
        // With no cursor (started from an article) the article field is used. With a cursor, the
        // row at articleIndex is read again, so the text follows article navigation. The first
        // response entry's source title is passed along when present. The result is an empty
        // string when neither case applies or the row cannot be read.
        String shareText = "";
        if (cursor == null && article != null) {
            String localName = null;
            if (articleResult != null && articleResult.entries.getFirst() != null) {
                localName = articleResult.entries.getFirst().getSourceTitle();
            }
            shareText = ShareTextBuilder.build(article, currentSubscribe, localName);
        } else if (cursor != null && articleIndex >= 0 && articleIndex < cursor.getCount()) {
            Article article = readArticle(cursor, articleIndex);
            String localName = null;
            if (null != articleResult && articleResult.entries.getFirst() != null) {
                localName = articleResult.entries.getFirst().getSourceTitle();
            }
            if (null != article) {
                shareText = ShareTextBuilder.build(article, currentSubscribe, localName);

            }

        }
        return shareText;
    }

    /**
     * Bounds the bitmap by the display's width and height in pixels before it is written out for
     * sharing.
     */
    private Bitmap scaleToScreen(Bitmap bm) {
        return BitmapUtils.scaleDownBitmap(bm, getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);

    }

    /**
     * Forward the image.
     * @param shareType the share type
     */
    private void forwardImage(int shareType) {
        if (isLocal && localBitmap != null) {
            String filepath2 = CacheManager.getSdBookDir() + "cs_currentpage";
            Bitmap bm = scaleToScreen(localBitmap);
            if (bm != null) {
                if (com.netease.image.BitmapUtils
                        .saveBitmap(bm, filepath2, Bitmap.CompressFormat.JPEG, ImageViewScanActivity.this)) {
                    String emailText = ShareTextBuilder.build(currentSubscribe);
                    PRISForwardActivity.startShareSourceSimple(ImageViewScanActivity.this,
                            emailText, "file://" + filepath2, shareType, currentSubscribe,
                            fromSource);

                }
            }
        } else {
            if (imageAdapter == null) {
                ToastUtils.showToast(this, R.string.app_error_can_not_be_foward_text);
                return;
            }
            // Only a NetImageSource page can be forwarded; its URL, not a cached file, is what is
            // sent.
            ImageSource imagePath = imageAdapter.getSource(imageIndex);

            if (imagePath != null && imagePath instanceof ImageSource) {
                String sourcePath = null;
                if (imagePath instanceof NetImageSource) {
                    sourcePath = ((NetImageSource) imagePath).getUri().toString();
                } else {
                    ToastUtils.showToast(this, R.string.local_image_can_not_be_support_forwarding);
                    return;
                }

                // The article is re-read from the cursor so the share text and article id match
                // the article now shown; orgUrl is the first entry's alternate link when there is
                // one.
                if (cursor != null && articleIndex >= 0 && articleIndex < cursor.getCount()) {
                    article = readArticle(cursor, articleIndex);
                }
                String orgUrl = null;

                if (articleResult != null && articleResult.entries != null
                        && articleResult.entries.getFirst() != null) {
                    AtomEntry atemEntry = articleResult.entries.getFirst();
                    orgUrl = atemEntry.getLinkHref(LinkType.EAlernate);
                }

                // Without an article nothing is forwarded and no message is shown.
                if (null != article) {
                    PRISForwardActivity.startIconForward(article, this, getShareText(), sourcePath,
                            orgUrl, shareType, currentSubscribe, fromSource);

                }

            } else {
                ToastUtils.showToast(this, R.string.app_error_can_not_be_foward_text);
            }
        }

    }

    /**
     * Kept as fields so scheduleFinish and cancelFinish can remove an instance already queued
     * before posting one: a tap queues a finish, and a long press replaces any queued finish with
     * the image menu.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
    private Runnable menuRunnable = new Runnable() {
        @Override
        public void run() {
            /* Show the image menu. */
            showDialog(1);
        }
    };

    /** Initialize views. */
    private void initViews() {
        // Views are looked up and wired here before any data arrives; the pager's adapter is
        // attached later by setupPager.
        supportsMp = DeviceUtils.hasMultiTouchApi();

        actionPanel = findViewById(R.id.action_icon_panel);
        loadingProgress = (ProgressBar) findViewById(R.id.waiting_parse_progressbar);
        loadingProgress.setVisibility(View.GONE);
        zoomOutButton = (ImageView) findViewById(R.id.img_zoom_control_out);
        zoomInButton = (ImageView) findViewById(R.id.img_zoom_control_in);
        showTextButton = (ImageView) findViewById(R.id.show_text);

        descriptionLayout = findViewById(R.id.description_bg_layout);
        descriptionText = (TextView) findViewById(R.id.img_item_text);
        descriptionText.setMovementMethod(new ScrollingMovementMethod());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        showText = preferences.getBoolean("show_text_value", true);

        // The button's tag holds the icon it now shows: the hide icon while text is visible, the
        // show icon while text is hidden. toggleText decides the state from this tag, so tag and
        // showText must change together.
        showTextButton.setImageDrawable(SkinManager.getInstance(this).getSkinDrawable(
                showText ? hideTextIcon : showTextIcon));
        showTextButton.setTag(showText ? hideTextIcon : showTextIcon);
        seqText = (TextView) findViewById(R.id.img_item_seq);

        // One listener serves both fades, so animating is true while either of them runs.
        animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }
        };
        // Both fades last animationDuration milliseconds, 200 unless the static field is changed
        // first.
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(animationDuration);
        fadeOutAnimation.setAnimationListener(animationListener);

        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(animationDuration);
        fadeInAnimation.setAnimationListener(animationListener);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.getBoolean("show_controls_value", true);

        // The panel starts hidden and fades in 300 ms later, only if nothing has made it visible
        // in the meantime.
        actionPanel.setVisibility(View.GONE);
        /* We show the icons after a slight delay after the main view. */

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (actionPanel.getVisibility() != View.VISIBLE) {
                    actionPanel.startAnimation(fadeInAnimation);
                    actionPanel.setVisibility(View.VISIBLE);
                }
            }
        }, 300);
        Logger.log("ImageViewScanAction", "mSupportMp is: " + supportsMp);
        // Zoom buttons appear only on devices without the multi-touch API.
        if (!supportsMp) {
            zoomInButton.setVisibility(View.VISIBLE);
            zoomOutButton.setVisibility(View.VISIBLE);
            zoomOutButton.setOnClickListener(this);
            zoomInButton.setOnClickListener(this);
        } else {
            zoomInButton.setVisibility(View.GONE);
            zoomOutButton.setVisibility(View.GONE);
        }

        showTextButton.setOnClickListener(this);
        saveButton = (ImageView) findViewById(R.id.save);
        saveButton.setOnClickListener(this);

        forwardButton = (ImageView) findViewById(R.id.forward);
        forwardButton.setOnClickListener(this);
        zoomInButton.setEnabled(false);
        zoomOutButton.setEnabled(false);

        // The layout's shadow view is tinted from the skin colour. It is a local variable, and the
        // shadowView field is set only by showTransitionPopup.
        View shadowView = findViewById(R.id.view_shadow);
        shadowView.setBackgroundColor(SkinManager.getInstance(context).getSkinColor(
                R.color.book_image_shadow_color));

    }

    /**
     * Determines whether or not the controls for actions and descriptions are visible or not
     * @return true if the controls are visible, false if not.
     */
    public boolean isControlsVisible() {
        // Becomes true once the delayed fade-in from initViews has run.
        return actionPanel.getVisibility() == View.VISIBLE;
    }

    /** Toggle visibility of the text description. */
    public void toggleText() {
        if (animating) {
            return;
        }

        // The current mode is read from the button tag. For example, while text is visible the tag
        // is hideTextIcon, so hideTextMode is true; the icon becomes showTextIcon, the description
        // is hidden and showText becomes false.
        boolean hideTextMode = ((Integer) showTextButton.getTag()).intValue() == hideTextIcon;
        int newIcon = !hideTextMode ? hideTextIcon : showTextIcon;

        showTextButton.setImageDrawable(SkinManager.getInstance(this).getSkinDrawable(newIcon));

        showTextButton.setTag(newIcon);
        showDescription(!hideTextMode);
        showText = !hideTextMode;
    }

    /**
     * Shows the description text. If there is no text the text view is not changed.
     * @param visible true if visible, false if not.
     */
    private void showDescription(boolean visible) {
        // Text comes from the pager's current item through getText. A null text leaves the
        // previous text in place, and scrollTo resets a view that scrolls through
        // ScrollingMovementMethod.
        if (visible) {
            descriptionLayout.setVisibility(View.VISIBLE);
            if (imageAdapter != null) {
                CharSequence description = imageAdapter.getSource(viewPager.getCurrentItem()).getText();
                if (null != description) {
                    descriptionText.setText(description);
                    descriptionText.scrollTo(0, 0);
                }
            }
        } else {
            descriptionLayout.setVisibility(View.GONE);
        }

    }

    /**
     * On click image next.
     * @param v the v
     */
    public void onClickImageNext(View v) {
        // ViewPager clamps the index, so on the last image this call leaves the page unchanged,
        // and onClickImagePre likewise on the first.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    /**
     * On click image pre.
     * @param v the v
     */
    public void onClickImagePre(View v) {
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }

    /* Zoom-in: not supported. */
    public void onClickZoomIn(View v) {
    }

    /* Zoom-out: not supported. */
    public void onClickZoomOut(View v) {
    }

    /**
     * Send a message.
     * @param msgWhat the msg what
     * @param delayed send message with a delay
     * @param obj the object
     */
    void sendMessage(int msgWhat, boolean delayed, Object obj) {
        // Message.obtain takes a message from the platform pool. A delayed send waits 3 s, and
        // both callers in this class send at once.
        Message msg = Message.obtain();
        msg.what = msgWhat;
        msg.obj = obj;
        if (delayed) {
            handler.sendMessageDelayed(msg, 3 * 1000);
        } else {
            handler.sendMessage(msg);
        }
    }

    public void resetView() {
    }

    /**
     * Load a set of images for display in the image view.
     * @param entry the atom entry
     * @param initialPosition the initial position of the image in the view pager
     */
    private void loadImages(AtomEntry entry, int initialPosition) {

        // Builds three parallel lists from the entry's image categories and skips any category
        // whose decoded link is empty, so indices stay aligned across the lists. For example,
        // three categories with an empty second link give two pages. An entry without image
        // categories leaves the pager as it was.
        if (entry != null && entry.hasImageCategories()) {
            List<Uri> imageSrcs = new ArrayList<Uri>();
            List<String> imageTxts = new ArrayList<String>();
            List<Uri> thumbnails = new ArrayList<Uri>();
            String decodedLink = null;

            String link = null;
            ImageCategoryElement[] imageCategories = entry.getImageCategoryArray();
            if (imageCategories != null) {
                for (int i = 0; i < imageCategories.length; i++) {
                    decodedLink = imageCategories[i].getDecodedLink();
                    if (!TextUtils.isEmpty(decodedLink)) {
                        imageSrcs.add(Uri.parse(decodedLink));

                        imageTxts.add(imageCategories[i].getExifText());

                        link = imageCategories[i].getLocalizedLink();
                        thumbnails.add(Uri.parse(link));

                    }
                }

                // The pending task count at this point becomes the id that onDestroy passes to
                // ImageLoader.stopRequest.
                cacheWidth = ServiceFacade.getPendingTaskCount();

                // behavior for image position
                int position = 0;
                // A non-negative start wins. Otherwise forward navigation starts at image 0 and
                // backward navigation at the last image, for example 5 when there are 6 images.
                if (initialPosition >= 0) {
                    position = initialPosition;
                } else if (navigatingForward) {
                    position = 0;
                } else {
                    position = imageSrcs.size() - 1;
                }
                setupPager(imageSrcs, imageTxts, thumbnails, position, true);
                onCurrentChanged(articleIndex);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // For the forward button, the share panel is filled with the ids from getMenuIds, given
        // shareListener and shown over the pager at the pager's size on every tap.
        switch (v.getId()) {
            case R.id.img_zoom_control_out:
                onClickZoomOut(v);
                break;
            case R.id.img_zoom_control_in:
                onClickZoomIn(v);
                break;
            case R.id.save:
                saveImage();
                break;
            case R.id.forward:

                shareMenu.fillPages(getMenuIds());
                shareMenu.setActionListener(shareListener);
                shareMenu.showAt(viewPager, viewPager.getWidth(), viewPager.getHeight(), 0);
                break;
            case R.id.show_text:
                toggleText();
                break;
            default:
                break;
        }
    }

    /**
     * Add a request with the given information.
     * @param type the request type
     * @param param1 the article, subscribe or string argument
     * @param param2 the first string argument
     * @param param3 the second string argument
     */
    private void doRequest(int type, Object param1, String param2, String param3) {
        // Each branch stores the task manager's id in requestId, and the shared tail adds it to
        // pendingRequests so that requestListener accepts the result. An unknown type returns
        // before anything is added. Type 900 is queued from the load thread as well as from the
        // main thread, and it carries imageWidth as the group that onDestroy cancels.
        switch (type) {
            case 501:
                requestId = PrisTaskManager.getInstance().queueArticle((Article) param1);
                break;
            case 502:
                requestId = PrisTaskManager.getInstance().removeArticleTask((Article) param1);
                break;
            case 800:
                requestId = PrisTaskManager.getInstance().removePairTask(param2, param3);
                break;
            case 801:
                requestId = PrisTaskManager.getInstance().queueTripleTask((String) param1, param2,
                        param3);
                break;
            case 900:
                requestId = PrisTaskManager.getInstance().queueArticleRange((Article) param1,
                        260, imageWidth);
                break;
            case 903:
                requestId = PrisTaskManager.getInstance().queueKeyedSubscribe(param2,
                        (Subscribe) param1);
                break;
            default:
                return;
        }

        pendingRequests.add(new Integer(requestId));

    }

    /**
     * Setup pager view with this information.
     * @param paths the list of paths for each image in the pager
     * @param texts the list of descriptions for each image in the pager
     * @param thumbnails the list of paths for thumbnails of each image in the pager
     * @param startPosition the starting position in the pager adapter
     * @param animation flag passed to the image source list
     */
    private void setupPager(final List<Uri> paths, List<String> texts,
            List<Uri> thumbnails, int startPosition,
            boolean animation) {
        // Null lists return before the pager, the adapter or the spinner is touched.
        if (paths == null || texts == null) {
            return;
        }

        if (startPosition < 0) {
            startPosition = 0;
        }
        hasMultipleImages = (paths.size() > 1);

        // A new source list is built for each article. getCount and getItem below read the
        // imageAdapter field, so they always follow the newest list.
        imageAdapter = new UriImageSourceList(paths, texts, thumbnails, animation);
        // The adapter creates a fresh BigImageFragment for each requested position and keeps only
        // saved state for pages that leave the window.
        pagerAdapter = new FragmentStatePagerAdapter(this.getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return imageAdapter.getCount();
            }

            @Override
            public Fragment getItem(int position) {
                BigImageFragment fragment = new BigImageFragment();
                fragment.setPosition(position);
                fragment.setImageUri(imageAdapter.getSource(position));
                // A long press cancels any queued finish and posts the image menu; returning false
                // lets the fragment's own handling continue. A tap closes the screen through
                // scheduleFinish.
                fragment.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {

                        cancelFinish();
                        return false;
                    }
                });
                fragment.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                    @Override
                    public void onViewTap(View view, float x, float y) {
                        scheduleFinish();

                    }
                });

                return fragment;
            }

        };

        viewPager.setAdapter(pagerAdapter);

        // Article navigation happens only on the first or last image: a change straight from
        // dragging to idle there means the drag moved no page. For example, on image 0 of 5 such a
        // drag to the right calls showPrevious, and on image 4 a drag to the left calls showNext.
        // A drag that settles onto another page passes through settling, so reaching an edge image
        // by swiping does not change article.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int previousState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                if (imageIndex != 0
                        && imageIndex != imageAdapter.getCount() - 1) {
                    return;
                }
                if (arg0 == ViewPager.SCROLL_STATE_IDLE
                        && previousState == ViewPager.SCROLL_STATE_DRAGGING) {
                    if (swipedRight && imageIndex == 0) {
                        showPrevious();
                    } else if (!swipedRight
                            && imageIndex == imageAdapter.getCount() - 1) {
                        showNext();
                    }
                }
                previousState = arg0;
            }
        });

        // downX is taken from the first MOVE of a gesture and reset on UP. An UP at the same x
        // leaves swipedRight as it was. Returning false leaves the event to the pager as well.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            private float downX = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (downX == -1) {
                            downX = event.getX();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        float upX = event.getX();

                        if (downX < upX) {
                            // previous
                            swipedRight = true;
                        } else if (downX > upX) {
                            // next
                            swipedRight = false;
                        }
                        downX = -1;
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Forward navigation honours startPosition, while backward navigation opens the last
        // image, so stepping back from an article lands on the final page of the one before it.
        // showPosition is called directly so the counter and description are set for the start
        // page without waiting for onPageSelected.
        int position = 0;
        if (navigatingForward) {
            position = startPosition;
        } else {
            position = imageAdapter.getCount() - 1;
        }

        viewPager.setCurrentItem(position, true);
        showPosition(position);

        // The spinner is hidden only once pages exist.
        loadingProgress.setVisibility(View.GONE);
    }

    /** Load the image data of a local image. */
    private void prepareLocal() {
    }

    /**
     * Move to the next article after more articles were loaded.
     * @param feedResponse the feed response
     */
    private void advanceArticle(FeedResponse feedResponse) {
        // Runs after a load-more result. The cursor is requeried so rows added since the last
        // query are counted, and the popup for the next row is shown if that row exists. If a row
        // now exists after articleIndex, it becomes current and is loaded from its first image. If
        // the new page added no rows, articleIndex stays and nothing else changes.
        if (null == feedResponse) {
            return;
        }
        if (feedResponse.entries == null || null == cursor || cursor.isClosed()) {
            return;
        }

        cursor.requery();
        prepareTransition(false);

        int availIndex = articleIndex + 1;
        // The article is loaded, now advance indices and display it
        if (availIndex < cursor.getCount() && availIndex >= 0) {
            articleIndex = availIndex;

            loadArticle(cursor, articleIndex, -1, false);
        }

    }

    /**
     * Called after the images of an article were loaded.
     * @param nextIndex the article index
     */
    private void onCurrentChanged(int nextIndex) {

    }

    /**
     * Prepare the article transition.
     * @param wrapLeft true if moving to the prior article.
     */
    private void prepareTransition(boolean wrapLeft) {
        // The popup is shown only for format 512 with a cursor, and only when the neighbouring row
        // exists and can be read. For example, articleIndex 2 with wrapLeft true reads row 1 and
        // shows its title.
        int index = wrapLeft ? articleIndex - 1 : articleIndex + 1;
        if (entryFormat != 512 || null == cursor || index < 0
                || index >= cursor.getCount()) {
            return;
        }
        Article articleB = readArticle(cursor, index);
        if (null == articleB) {
            return;
        }

        showTransitionPopup(wrapLeft, viewPager, articleB.getTitle());
    }

    /**
     * Start the transition popup animation.
     * @param wrapLeft true if moving to the previous article
     * @param button the anchor view
     * @param title the title displayed in the popup
     */
    private void showTransitionPopup(boolean wrapLeft, final View button, String title) {
        // Shows a full-screen focusable popup with the neighbour's title that slides in from the
        // side matching the direction, and adds a dimming view over the root view. The handler
        // dismisses the popup after one second, and its dismiss listener removes the dimming view.
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View popUpContent = inflater.inflate(R.layout.big_image_trans, null);

        TextView textTitle;
        textTitle = (TextView) popUpContent.findViewById(R.id.title);
        textTitle.setText(title);
        final PopupWindow popUp = new PopupWindow(popUpContent, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        popUp.setBackgroundDrawable(new BitmapDrawable());
        popUp.setFocusable(true);
        popUp.update();

        popUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                // The dimming view is removed from the root view, the same place it was added.
                View parent = button.getRootView();

                if (parent != null && parent instanceof FrameLayout) {
                    ((FrameLayout) button.getRootView()).removeView(shadowView);
                }

            }
        });

        if (wrapLeft) {
            popUp.setAnimationStyle(R.style.AnimationLeftToRight);
        } else {
            popUp.setAnimationStyle(R.style.AnimationRightToLeft);

        }

        popUp.showAtLocation(button, Gravity.NO_GRAVITY, 0, 0);

        if (button.getRootView() != null) {
            // The cast requires the root view to be a FrameLayout. The added view is black at
            // alpha 0x99 (153 of 255) and fades in over 300 ms.
            FrameLayout parent = (FrameLayout) button.getRootView();
            shadowView = new View(context);
            parent.addView(shadowView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            shadowView.setBackgroundColor(0x99000000);

            Animation showShadow = new AlphaAnimation(0.0f, 1.0f);
            showShadow.setDuration(300);
            shadowView.startAnimation(showShadow);
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                popUp.dismiss();

            }
        };
        // One second of display, which covers the 400 ms delay that handleMessage adds before
        // building the pager for format 512.
        handler.postDelayed(runnable, 1000);

    }

    /**
     * Set the text of the top description section as well whether or not to show the text.
     * @param index the image index
     */
    public void showPosition(int index) {
        // Called for each selected page and once from setupPager. Returns early until both
        // adapters exist.
        resetView();
        if (null == pagerAdapter) {
            return;
        }
        if (null == imageAdapter) {
            return;
        }
        ImageSource imageSource = imageAdapter.getSource(index);

        // A page with a non-empty description shows the text toggle and applies showText; a page
        // without one hides both the toggle and the text area.
        if (null != imageSource && !TextUtils.isEmpty(imageSource.getDescription())) {
            descriptionLayout.setVisibility(View.VISIBLE);
            showTextButton.setVisibility(View.VISIBLE);
            showDescription(showText);
        } else {
            showTextButton.setVisibility(View.GONE);
            descriptionLayout.setVisibility(View.GONE);
        }

        // imageIndex is what save, share and forward act on, and finish reports it.
        imageIndex = index;
        // The counter is HTML: the 1-based index in white, then the slash and total in
        // half-transparent white. For example, index 2 of 7 reads 3/7.
        String seqTextContent = "<font color='#FFFFFF'>" + (index + 1) +
                "</font><font color='#80FFFFFF'>" +
                "/" + pagerAdapter.getCount() + "</font>";
        Spanned seqTextSpan = Html.fromHtml(seqTextContent);

        if (seqTextSpan != null) {
            seqText.setText(seqTextSpan);
            seqText.setTag(index);
        }

        // Every page view is logged with event 4197 and the page index when an article is known.
        if (article != null) {
            ActionTracker.logEvent(4197, article.getId(), "Article", index);
        }
    }

    /**
     * Show the previous article in the list of articles.
     */
    public void showPrevious() {
        // navigatingForward is set before the early returns, so the next pager setup still treats
        // the move as backward. Only format 512 moves between articles; any other format shows the
        // article_first_toast string.
        navigatingForward = false;

        if (isBusy) {
            return;
        }

        if (entryFormat != 512) {
            ToastUtils.showToast(context, R.string.article_first_toast);
            return;
        }

        // articleIndex is decremented after the load is queued. The request is answered later, so
        // the index already names the new article when its images arrive; for example, index 3
        // loads row 2 and becomes 2. Row 0 has no predecessor, so nothing happens there.
        int availIndex = articleIndex - 1;
        if (null != cursor && availIndex >= 0 && availIndex < cursor.getCount()) {
            prepareTransition(true);
            loadArticle(cursor, availIndex, -1, false);

            articleIndex--;
        }
    }

    /**
     * Show the next article in the list of articles. At the end of the list more articles are
     * requested if there is a URL for them, otherwise a toast is shown.
     */
    public void showNext() {
        // navigatingForward is set before the early returns, so the next pager setup starts at the
        // first image. Any format other than 512 shows the article_last_toast string.
        navigatingForward = true;
        if (isBusy) {
            return;
        }
        // A load-more request is already in flight. notifyAtomResult or notifyAtomResultError clears the
        // flag.
        if (loadingMore) {
            return;
        }

        if (entryFormat != 512) {
            ToastUtils.showToast(context, R.string.article_last_toast);
            return;
        }

        int availIndex = articleIndex + 1;

        // With no cursor, as when started from an article, nothing happens here.
        if (null != cursor && availIndex >= 0) {
            if (availIndex >= cursor.getCount()) {
                if (loadingMore) {
                    return;
                }
                // At the end of the cursor, a null nextUrl means there are no further pages.
                // Otherwise one more page is requested.
                if (null == nextUrl) {
                    ToastUtils.showToast(context, R.string.article_last_toast);
                } else {
                    // The cursor has no more articles, load more articles and
                    // return
                    loadingMore = true;
                    // The page is requested with the original subscribe and the current nextUrl;
                    // notifyAtomResult then advances to the first new row. The toast is centred
                    // and shifted vertically by the image_view_description_toast_pos dimension.
                    doRequest(903, subscribe, nextUrl, null);
                    int offset = getResources().getDimensionPixelSize(
                            R.dimen.image_view_description_toast_pos);

                    ToastUtils.showToastWithOffset(context, R.string.image_loading_more, 0,
                            Gravity.CENTER, 0, offset);
                }
            } else {
                // The same order as showPrevious applies: popup, queued load, then articleIndex
                // moves to the row just requested.
                prepareTransition(false);
                loadArticle(cursor, availIndex, -1, false);
                articleIndex++;
            }
        }

    }

    /**
     * Post a finish event. Any prior event is canceled.
     * @return true, if finish scheduled
     */
    public boolean scheduleFinish() {
        // Removes any queued menu or finish and posts a fresh finish, so a tap closes the screen
        // on the next pass of the main loop. animating is set so toggleText ignores taps while the
        // screen closes. The result is false once onDestroy has cleared the handler.
        if (handler == null) {
            return false;
        }
        handler.removeCallbacks(menuRunnable);
        handler.removeCallbacks(finishRunnable);
        handler.post(finishRunnable);

        animating = true;
        return true;
    }

    /** Cancel a pending finish and show the image menu. */
    public void cancelFinish() {
        // Removes any queued finish or menu before posting the menu, which opens dialog 1 with the
        // wallpaper option.
        if (handler != null) {
            handler.removeCallbacks(finishRunnable);
            handler.removeCallbacks(menuRunnable);
            handler.post(menuRunnable);
        }
    }

    /**
     * Maps each share-panel target to a route. Direct image shares go through shareImage with a
     * target code (0, 1, 2 or 4), a text flag and an extra flag. The numbered micro-blog targets
     * go through forwardImage with their type. The web target saves through saveToYoudaoNote, and
     * the more-targets entry opens the system chooser. Several routes log the share with the
     * article id when an article is known.
     */
    ShareMenuListener shareListener = new ShareMenuListener() {

        @Override
        public void copyShareLink() {
        }

        @Override
        public void shareToWeb() {
            saveToYoudaoNote();
        }

        @Override
        public void shareToAlipay() {
            // Target code 4, without text.
            shareImage(false, 4, 0);
            if (null != article) {
                ActionTracker.logShare(article.getId(), WeiboAccount.getSourceName(32), 1, 2,
                        fromSource);
            }
        }

        @Override
        public void shareToWeixin() {
            // Target code 0 without text; the timeline variant below passes withText true.
            shareImage(false, 0, 0);
            if (null != article) {
                ActionTracker.logShare(article.getId(), WeiboAccount.getSourceName(15), 1, 2,
                        fromSource);
            }
        }

        @Override
        public void shareToMicroBlogType2() {
            forwardImage(2);
        }

        @Override
        public void shareToMicroBlogType4() {
            forwardImage(4);
        }

        @Override
        public void shareByEmail() {
        }

        @Override
        public void shareToMicroBlogType3() {
            forwardImage(3);
        }

        @Override
        public void shareToMicroBlogType5() {
            forwardImage(5);
        }

        @Override
        public void shareToQzone() {
            // The same target code 2 as shareToQq below, but with withText true.
            shareImage(true, 2, 0);
        }

        @Override
        public void shareToMicroBlogType1() {
            forwardImage(1);
        }

        @Override
        public void showMoreShareTargets() {
            shareWithChooser();
            if (null != article) {
                ActionTracker.logShare(article.getId(), WeiboAccount.getSourceName(24), 1, 2,
                        fromSource);
            }
        }

        @Override
        public void shareBySms() {
        }

        @Override
        public void shareToFriendFeed() {
        }

        @Override
        public void shareToMicroBlogType7() {
            forwardImage(7);
        }

        @Override
        public void shareToWeixinTimeline() {
            shareImage(true, 0, 0);
            if (null != article) {
                ActionTracker.logShare(article.getId(), WeiboAccount.getSourceName(16), 1, 2,
                        fromSource);
            }
        }

        @Override
        public void shareToMicroBlogType6() {
            forwardImage(6);
        }

        @Override
        public void shareToFriendMessage() {
        }

        @Override
        public void shareToYixin() {
            shareImage(false, 1, 0);
            if (null != article) {
                ActionTracker.logShare(article.getId(), WeiboAccount.getSourceName(27), 1, 2,
                        fromSource);
            }
        }

        @Override
        public void shareToYixinTimeline() {
            // Target code 1 with flag 1; the plain variant passes flag 0 and the favourite variant
            // flag 2.
            shareImage(true, 1, 1);
            if (null != article) {
                ActionTracker.logShare(article.getId(), WeiboAccount.getSourceName(28), 1, 2,
                        fromSource);
            }
        }

        @Override
        public void shareToEvernote() {
            ImageViewScanActivity.this.shareToEvernote();
        }

        @Override
        public void shareToYixinFavorite() {
            shareImage(true, 1, 2);
            if (null != article) {
                ActionTracker.logShare(article.getId(), WeiboAccount.getSourceName(29), 1, 2,
                        fromSource);
            }
        }

        @Override
        public void shareToQq() {
            shareImage(false, 2, 0);
        }
    };

    /**
     * Local-image mode state, read in onCreate and written in onSaveInstanceState. When isLocal is
     * true, forwardImage shares localBitmap, and LocalImageSource pages are accepted by
     * saveToYoudaoNote and getCurrentImageUrl.
     */
    private boolean isLocal;
    private String localImagePath;
    private Bitmap localBitmap;

    /**
     * Builds a send intent with the share text and the captured JPEG when one was written. A
     * leading // is stripped from the text, so //Title becomes Title. The intent is aimed at the
     * first package if PrisApp reports it installed and at the second one otherwise.
     */
    final void shareToEvernote() {

        String shareText = getShareText();
        String capturePath = saveCaptureFile();
        if (shareText.indexOf("//") == 0) {
            shareText = shareText.substring("//".length());
        }
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/*");
        if (PrisApp.getInstance().isPackageInstalled("com.evernote")) {
            intent.setPackage("com.evernote");
        } else {
            intent.setPackage("com.evernote.world");
        }
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setAction("com.google.android.gm.action.AUTO_SEND");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareText);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);

        if (capturePath != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(capturePath)));
            intent.putExtra("image", capturePath);
        }

        startActivity(intent);
    }

    /**
     * Network pages send their URL. Local pages are sent only in local mode; anything else gets a
     * toast and no task.
     */
    final void saveToYoudaoNote() {
        String shareText = getShareText();
        if (imageAdapter == null) {
            ToastUtils.showToast(this, R.string.app_error_can_not_be_foward_text);
            return;
        }

        ImageSource imagePath = imageAdapter.getSource(imageIndex);

        if (imagePath != null && imagePath instanceof ImageSource) {
            String sourcePath = null;
            if (imagePath instanceof NetImageSource) {
                sourcePath = ((NetImageSource) imagePath).getUri().toString();
            } else if (imagePath instanceof LocalImageSource) {
                if (isLocal) {
                    sourcePath = ((LocalImageSource) imagePath).getUri().toString();
                } else {
                    ToastUtils.showToast(this, R.string.local_image_can_not_be_support_forwarding);
                    return;
                }

            } else {
                ToastUtils.showToast(this, R.string.local_image_can_not_be_support_forwarding);
                return;
            }
            // When bindAccount returns false, a task is queued with a subscribe built from the
            // first response entry. This relies on articleResult holding a response, which is the
            // case whenever imageAdapter exists, since both come from the same load.
            if (!PRISActivityWBSetting.bindAccount(this, BlogSource.YoudaoNote)) {
                if (shareText.indexOf("//") == 0) {
                    shareText = shareText.substring("//".length());
                }

                AtomEntry atemEntry = articleResult.entries.getFirst();
                Subscribe subscribe = new Subscribe(atemEntry.getSourceId(),
                        atemEntry.getSourceTitle());
                if (null != article) {
                    requestId = PrisTaskManager.getInstance().queueSubscribeArticleTask(
                            currentSubscribe, article, subscribe, sourcePath, fromSource);
                    // The id is added to pendingRequests so that notifyLoginState (success or error)
                    // handles its result.
                    pendingRequests.add(new Integer(requestId));
                }

            }
        } else {
            ToastUtils.showToast(this, R.string.app_error_can_not_be_foward_text);
        }

    }

    /**
     * Uses the same text and capture as shareToEvernote, but offers them to every app that accepts
     * an image send, through a chooser titled with subs_item_share. The sms_body extra carries the
     * text for messaging apps.
     */
    final void shareWithChooser() {
        String shareText = getShareText();
        String capturePath = saveCaptureFile();
        if (shareText.indexOf("//") == 0) {
            shareText = shareText.substring("//".length());
        }
        String title = getString(R.string.subs_item_share);
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/*");

        String emailSubject;
        String emailBody;

        intent.putExtra("sms_body", shareText);

        emailSubject = shareText;
        emailBody = shareText;

        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        intent.putExtra(Intent.EXTRA_TEXT, emailBody);
        if (capturePath != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(capturePath)));
            intent.putExtra("image", capturePath);
        }

        startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Re-encodes the current cached image as JPEG into one fixed capture.jpg under the cache root,
     * overwriting the previous capture. Returns null when there is no cached file, the decode
     * yields no bitmap or the save fails.
     */
    private String saveCaptureFile() {
        String capturePath = null;
        Bitmap bitmap = BitmapFactory.decodeFile(getCurrentImagePath());
        if (null != bitmap) {
            String filepath2 = CacheManager.getRootDir() + "capture.jpg";
            if (!com.netease.image.BitmapUtils.saveBitmap(bitmap, filepath2, Bitmap.CompressFormat.JPEG,
                    ImageViewScanActivity.this)) {
            } else {
                capturePath = filepath2;
            }
        }
        return capturePath;
    }

    /**
     * Unlike getCurrentImagePath, this returns the page's source URI rather than a cache file.
     * Network pages always get one, local pages only in local mode, and otherwise the result is
     * null.
     */
    private String getCurrentImageUrl() {
        String sourcePath = null;
        if (imageAdapter != null) {
            ImageSource imagePath = imageAdapter.getSource(imageIndex);

            if (imagePath != null && imagePath instanceof ImageSource) {
                if (imagePath instanceof NetImageSource) {
                    sourcePath = ((NetImageSource) imagePath).getUri().toString();
                } else if (imagePath instanceof LocalImageSource) {
                    if (isLocal) {
                        sourcePath = ((LocalImageSource) imagePath).getUri().toString();
                    }
                }
            }
        }
        return sourcePath;
    }

    /**
     * Share the current image.
     * @param withText flag passed to the share helper
     * @param share 0: Weixin, 1: Yixin, 2: QQ, 4: Alipay
     * @param flag share flag for Yixin
     */
    private void shareImage(boolean withText, int share, int flag) {
        // Requires an article, a bitmap decoded from the cached file and a non-empty URL; any miss
        // returns without a message.
        Bitmap bitmap = BitmapFactory.decodeFile(getCurrentImagePath());
        String url = getCurrentImageUrl();
        if (null == article || null == bitmap || TextUtils.isEmpty(url)) {
            return;
        }

        // The cache entry must also exist under the full URL and pass isValid. Each helper gets
        // the article title and the cached file path, and their exceptions are printed and
        // dropped. Target codes without a case, such as 3, do nothing.
        CacheEntry entry = CacheManager.getEntry(AuthEncoder.encode(url), false);
        if (entry == null || entry.isValid() == false) {
            return;
        }
        switch (share) {
            case 0:
                try {
                    WXShareHelper.shareImage(PrisApp.getInstance().getWxApi(),
                            article.getTitle(), entry.getFilePath(), url, bitmap, withText);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    YXMessageHelper.shareImage(PrisApp.getInstance().getYixinApi(),
                            article.getTitle(), entry.getFilePath(), url, bitmap, flag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    QQShare.shareImageToQQ(this, article.getTitle(), entry.getFilePath(), withText,
                            currentSubscribe, fromSource);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    AlipayShareHelper.shareImage(PrisApp.getInstance().getAlipayApi(),
                            article.getTitle(), entry.getFilePath(), url, bitmap, withText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * @return the menu ids of the share panel
     */
    private LinkedList<Integer> getMenuIds() {
        // Built once and reused for every tap on the forward button; SharePanel.fillPages decides
        // what these four ids show.
        if (menuIds == null) {
            menuIds = new LinkedList<Integer>();
            menuIds.add(Integer.valueOf(5));
            menuIds.add(Integer.valueOf(8));
            menuIds.add(Integer.valueOf(9));
            menuIds.add(Integer.valueOf(15));

        }
        return menuIds;
    }

}
