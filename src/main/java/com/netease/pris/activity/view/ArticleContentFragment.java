/*
 * Shows one article in a WebView inside a fragment whose root is a FrameLayout built in
 * onCreateView, with the article and subscription taken from arguments written by newInstance or
 * from saved state. addContentItem queues a fetch task, inflates the item layout, builds the
 * WebView and shows the loading state; loadArticle later renders HTML from ArticleTemplate into
 * that WebView or shows a tips page. EventBus events drive praise, comments, font size, night
 * mode, picture mode and copy actions, many of them only while canShowContent reports the fragment
 * visible and not paused, and the page is driven by "javascript:" URLs. Image regions reported by
 * the page are parsed into lists and loaded in batches for the visible range. onDestroy cancels
 * image tasks, unregisters every listener and destroys the WebView.
 */
package com.netease.pris.activity.view;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.netease.Log.Logger;
import com.netease.ad.document.AdItem;
import com.netease.ad.util.AdUtil;
import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.SkinManager;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.a.AdActionHandler;
import com.netease.pris.a.AdProvider;
import com.netease.pris.activity.BrowserActivity;
import com.netease.social.activity.SocialCommentActivity;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.WriteCommentActivity;
import com.netease.pris.activity.view.WebViews.WebViewAdapter;
import com.netease.pris.activity.view.WebViews.WebViewFactory;
import com.netease.pris.activity.view.model.ActionGroup;
import com.netease.pris.activity.view.model.ActionItem;
import com.netease.pris.activity.view.model.Banner;
import com.netease.pris.activity.view.model.Category;
import com.netease.pris.activity.view.model.CaptionBean;
import com.netease.pris.activity.view.model.Comment;
import com.netease.pris.activity.view.model.Footer;
import com.netease.pris.activity.view.model.ArticlePraisedEvent;
import com.netease.pris.activity.view.model.IndexBean;
import com.netease.pris.activity.view.model.ItemState;
import com.netease.pris.activity.view.model.KeyBean;
import com.netease.pris.activity.view.model.LabelBean;
import com.netease.pris.activity.view.model.LevelBean;
import com.netease.pris.activity.view.model.Notice;
import com.netease.pris.activity.view.model.PositionState;
import com.netease.pris.activity.view.model.Profile;
import com.netease.pris.activity.view.model.ReaderContext;
import com.netease.pris.activity.view.model.SelectionBean;
import com.netease.pris.activity.view.model.Setting;
import com.netease.pris.activity.view.model.SummaryBean;
import com.netease.pris.activity.view.model.TextInfo;
import com.netease.pris.activity.view.model.Tag;
import com.netease.pris.activity.view.model.Toolbar;
import com.netease.pris.activity.view.model.VisibilityBean;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.LinkType;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Article.ArticleType;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.ReadHistoryStore;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.IntentUtils;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.image.WirelessType;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.protocol.ProtocolUrls;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.pris.template.ArticleHtml;
import com.netease.pris.template.ArticleTemplate;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;
import com.netease.util.UrlEncoder;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a single article in a web view and reacts to reader events.
 */
public class ArticleContentFragment extends Fragment {

	/**
	 * Static, so shared by every instance; recordViewStart increments it and, once it reaches
	 * maxViewCount (10), every later view start posts a Footer event because nothing in this class
	 * lowers it again.
	 */
	private static int viewCount = 0;

	private final int maxViewCount = 10;

	Context context;

	Article article;

	Subscribe subscribe;

	AtomEntry item;

	String staticName;

	private boolean isSkip;

	boolean hasRelative;

	/**
	 * Image regions not yet requested: parseImagePositions fills it and loadVisibleImages removes
	 * each region as soon as it is put into a batch, so a region is requested at most once per
	 * parse.
	 */
	List<PageRegion> imageItems;

	/**
	 * Regions whose name does not start with "img", kept in page order; scrollToImage indexes into
	 * this list by position.
	 */
	private List<PageRegion> lazyImageItems;

	private String templateParam;

	FrameLayout webContainer;

	LayoutInflater inflater;

	/**
	 * Ids of tasks queued through PrisTaskManager by this fragment, kept alongside articleListener
	 * which is registered with the same manager.
	 */
	LinkedList<Integer> pendingIds = new LinkedList<Integer>();

	/**
	 * Ids of requests sent through SocialTaskManager (praise, dispraise, comment posts).
	 */
	LinkedList<Integer> pendingCommentIds = new LinkedList<Integer>();

	List<ImageLoadTask> asyncTasks;

	List<ImageBatchTask> imageLoaders;

	private final String imageType = "img";

	ImageView waitingImage;

	View progressBar;

	/**
	 * Copied from lastArticlePos only when this fragment's article is the one identified by
	 * lastArticleId.
	 */
	int pendingScrollPos;

	int unusedCounter = 0;

	/**
	 * A value of 1 makes onEvent(Category) send a dispraise request; any other value sends a
	 * praise request.
	 */
	int commentType = 0;

	/**
	 * Set on the first Category event so each fragment instance sends at most one praise or
	 * dispraise request.
	 */
	boolean commentRequested;

	/**
	 * Published as the position of a PositionState event by postContentState.
	 */
	int pageMode = 0;

	String extraText;

	boolean isLoadedFlag = false;

	/**
	 * Chooses removeArticleTask over queueArticle in onEvent(ActionGroup) and is published as the
	 * active flag of PositionState.
	 */
	boolean editMode = false;

	private boolean lazyInit = false;

	/**
	 * Cached ad for the current article; loadExternalAd fetches only while it is null and
	 * clearExternalAd resets it when a different article starts loading.
	 */
	AdItem externalAd;

	/**
	 * Returns the related-article list that showRelatedArticles fills and findArticleById
	 * searches.
	 */
	private List<Article> getArticleList() {
		return articleList;
	}

	/**
	 * True once addContentItem has built the content for a non-null article, so later visibility
	 * changes or Banner events do not inflate the layout a second time.
	 */
	private boolean contentLoaded = false;

	/**
	 * Its tag holds the id of the article last sent to the WebView; loadArticle compares against
	 * it to tell a reload from a new article.
	 */
	private FrameLayout rootLayout = null;

	Handler handler = new Handler();

	private String lastArticleId;

	private int lastArticlePos;

	private int transGroupId;

	boolean pendingFlag;

	String sourceUrl;

	String browserUrl;

	WebViewAdapter webView;

	private View downloadView;

	private Dialog downloadDialog;

	/**
	 * Starts true so a fragment that is never given a visibility hint still counts as visible.
	 */
	private boolean userVisible = true;

	private boolean paused = false;

	private String fontFamily;

	/**
	 * Set each time the fragment becomes visible; the hide branch of setUserVisibleHint subtracts
	 * it from the current time to get the visible duration.
	 */
	private long userVisibleStartTime;

	/**
	 * Start of the timed view recorded by recordViewStart; recordViewEnd does nothing while it is
	 * still 0.
	 */
	private long viewStartTime;

	/**
	 * Pixels per density unit, used by loadArticle to turn the WebView size in pixels into the
	 * units passed to the template.
	 */
	private float density;

	/**
	 * The Bundle keys written here must match those read in onCreate and written in
	 * onSaveInstanceState, or the fields silently fall back to their defaults.
	 */
	static public ArticleContentFragment newInstance(Article article,
			Subscribe subsInfo, String staticName, String templateParam,
			boolean isSkip, boolean hasRelative, String lastArticleId,
			int lastArticlePos, int transGoupId, boolean needLazyInit) {

		ArticleContentFragment articleContent = new ArticleContentFragment();

		Bundle args = new Bundle();
		args.putParcelable("extra_article", article);
		args.putParcelable("extra_subsinfo", subsInfo);
		args.putString("extra_static_name", staticName);
		args.putString("extra_template_param", templateParam);
		args.putBoolean("extra_is_skip", isSkip);
		args.putBoolean("extra_has_relative", hasRelative);
		args.putString("extra_last_article_id", lastArticleId);
		args.putInt("extra_last_article_pos", lastArticlePos);
		args.putInt("extra_trans_group_id", transGoupId);
		args.putBoolean("extra_need_lazy_init", needLazyInit);

		articleContent.setArguments(args);

		return articleContent;
	}

	/**
	 * Created once per fragment and attached to both the first WebView and any WebView built by
	 * recreateWebView.
	 */
	WebViewClient webViewClient = new ArticleWebViewClient(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state wins over the original arguments; onSaveInstanceState writes no lazy-init
		// key, so after a restore lazyInit reads false and the content is built eagerly in
		// onCreateView.
		if (null != savedInstanceState) {

			article = savedInstanceState.getParcelable("extra_article");
			subscribe = savedInstanceState.getParcelable("extra_subsinfo");
			staticName = savedInstanceState.getString("extra_static_name");
			templateParam = savedInstanceState
					.getString("extra_template_param");
			// Missing keys give true for isSkip and hasRelative and -1 for lastArticlePos.
			isSkip = savedInstanceState.getBoolean("extra_is_skip", true);
			hasRelative = savedInstanceState.getBoolean("extra_has_relative",
					true);

			lastArticleId = savedInstanceState.getString(
					"extra_last_article_id");

			lastArticlePos = savedInstanceState.getInt("extra_last_article_pos",
					-1);
			
			transGroupId = savedInstanceState.getInt("extra_trans_group_id");
			
			lazyInit = savedInstanceState.getBoolean("extra_need_lazy_init");

		} else {
			Bundle arguments = getArguments();

			if (null != arguments) {

				article = arguments.getParcelable("extra_article");
				subscribe = arguments.getParcelable("extra_subsinfo");
				staticName = arguments.getString("extra_static_name");
				templateParam = arguments.getString("extra_template_param");
				isSkip = arguments.getBoolean("extra_is_skip", true);
				hasRelative = arguments.getBoolean("extra_has_relative", true);

				lastArticleId = arguments.getString(
						"extra_last_article_id");

				lastArticlePos = arguments.getInt("extra_last_article_pos", -1);

				transGroupId = arguments.getInt("extra_trans_group_id");
				
				lazyInit = arguments.getBoolean("extra_need_lazy_init");

			}
		}

		// These three lists are wrapped as synchronized lists, while lazyImageItems stays a plain
		// LinkedList.
		asyncTasks = Collections
				.synchronizedList(new LinkedList<ImageLoadTask>());

		imageLoaders = Collections
				.synchronizedList(new LinkedList<ImageBatchTask>());
		imageItems = Collections
				.synchronizedList(new LinkedList<PageRegion>());

		lazyImageItems = new LinkedList<PageRegion>();

	}

	@Override
	public View onCreateView(LayoutInflater inflate, ViewGroup parent,
			Bundle savedInstanceState) {

		// context is the host activity and is assigned here, so it is null before the view is
		// created.
		context = getActivity();

		density = DeviceUtils.getDensity(context);

		inflater = inflate != null ? inflate : LayoutInflater.from(context);

		// The check keeps the fragment from registering twice, which EventBus rejects with an
		// exception.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		SocialTaskManager.getInstance().registerObserver(socialListener);

		PrisTaskManager.getInstance().addListener(articleListener);

		PrisTaskManager.getInstance().addOfflineCallback(offlineListener);

		rootLayout = new FrameLayout(context);

		// With lazy init the content is built later, when setUserVisibleHint(true) or a Banner
		// event finds contentLoaded still false.
		if (!lazyInit) {
			addContentItem();
		}

		if (userVisible) {
			recordArticleView(article);
		}

		// History is saved only when the fragment is visible at creation; otherwise
		// setUserVisibleHint(true) saves it.
		if (userVisible && article != null) {
			ReadHistoryStore.save(subscribe, article);
		}

		return rootLayout;
	}

	/**
	 * On hide, reports how long the article was visible: shown at 1000 ms and hidden at 4500 ms
	 * gives usedTime 3500, sent as the string "3500". On show, saves read history, republishes the
	 * ReaderContext, builds lazy content, and starts timed-view tracking; on hide, recordViewEnd
	 * closes the timed view.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		userVisible = isVisibleToUser;

		if (isVisibleToUser) {
			userVisibleStartTime = System.currentTimeMillis();
		} else {
			// userVisibleStartTime is 0 until the first show, so a hide before any show reports
			// nothing.
			if (article != null && subscribe != null
					&& userVisibleStartTime > 0) {
				long usedTime = System.currentTimeMillis()
						- userVisibleStartTime;

				String module = "";
				ArticleType type = article.getArticleType();

				if (type == ArticleType.HOT) {
					module = "";
				} else if (type == ArticleType.Recommend) {
					module = "";
				} else if (type == ArticleType.LOCAL) {
					module = "";
				}

				EventTracker.trackPoint("", "", "", "",
						article.getId(), "", module, String.valueOf(usedTime));
			}

		}

		if (isVisibleToUser) {

			if (article != null) {
				ReadHistoryStore.save(subscribe, article);
			}

			if (item != null) {

				ReaderContext evt = new ReaderContext();

				evt.setWebView(webView);
				evt.setDataSource(item);
				evt.setArticle(article);
				evt.setSubscribe(subscribe);

				EventBus.getDefault().post(evt);
			}

			// A pager may set the hint before onCreateView, when rootLayout is still null, so
			// content is built only once the container exists.
			if (!contentLoaded && getContainer() != null)
				addContentItem();

			recordArticleView(article);

			postContentState();

			recordViewStart();
		} else {
			recordViewEnd();
		}
		// The superclass is told last, after all fields and events reflect the new visibility.
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * paused is cleared before canShowContent is consulted, so a visible fragment restarts its
	 * timed view on resume.
	 */
	@Override
	public void onResume() {
		paused = false;

		if (canShowContent()) {
			recordViewStart();
		}
		super.onResume();
	}

	@Override
	public void onPause() {

		// recordViewEnd runs before paused is set, because canShowContent returns false once
		// paused is true.
		if (canShowContent()) {
			recordViewEnd();
		}
		paused = true;
		super.onPause();
	}

	/**
	 * Queues the article fetch and stores its task id, picks up the saved scroll position,
	 * inflates the item layout into the root and sets up the WebView. The order matters:
	 * initWebView finds web_container inside the inflated layout, and showLoading uses
	 * webContainer, waitingImage and progressBar that initWebView assigns. Synchronized because
	 * several callers (onCreateView, setUserVisibleHint, onEvent(Banner)) may trigger it.
	 */
	private synchronized void addContentItem() {

		if (null != article) {

			contentLoaded = true;

			final int taskId = PrisTaskManager.getInstance()
					.queueArticleRangeFlagged(article,
							isSpecialSubscribe(subscribe),
							4,
							getTransGroupId());
			pendingIds.add(taskId);

			if (null != article && !TextUtils.isEmpty(lastArticleId)
					&& lastArticleId.equals(article.getId())) {
				pendingScrollPos = lastArticlePos;
			}

			View view = inflater.inflate(
					R.layout.article_content_item, null, false);
			getContainer().addView(view);

			this.initWebView();

			showLoading();

		}

	}

	/**
	 * A null subscription counts as special; otherwise guess-like, ranking-list and headline
	 * subscriptions do, and the result is passed as a flag to queueArticleRangeFlagged.
	 */
	public boolean isSpecialSubscribe(Subscribe sub) {

		if (sub == null) {
			return true;
		}

		if (sub.isGuessLikeStatus() || sub.isRankingListStatus()|| sub.isHeadline()) {
			return true;
		}
		
		return false;
	}

	final int getTransGroupId() {

		return transGroupId;
	}

	/**
	 * When shown, republishes the current WebView, entry, article and subscription as a
	 * ReaderContext; independently of visibility, it builds lazy content once the container
	 * exists.
	 */
	public void onEvent(final Banner event) {

		if (canShowContent()) {
			ReaderContext evt = new ReaderContext();

			evt.setWebView(webView);
			evt.setDataSource(item);
			evt.setArticle(article);
			evt.setSubscribe(subscribe);

			EventBus.getDefault().post(evt);

			if (null != subscribe && null != article) {

				EventTracker.trackPoint("", new String[] {});
			}
		}

		if (getContainer() != null && !contentLoaded) {
			addContentItem();
		}

	}

	/**
	 * article is dereferenced, so this handler relies on the article being set while the fragment
	 * is shown.
	 */
	public void onEvent(final Category event) {

		if (canShowContent()) {
			if (!commentRequested) {
				commentRequested = true;
				int taskId;
				if (commentType == 1) {
					taskId = SocialTaskManager.dispraiseRequest(
							article.getId(), 0);
				} else {
					taskId = SocialTaskManager.praiseRequest(
							article.getId(), 0);
				}
				pendingCommentIds.add(taskId);
			}
		}

	}

	/**
	 * Queues or removes the article depending on editMode and keeps the returned task id.
	 */
	public void onEvent(final ActionGroup event) {

		if (canShowContent()) {
			int taskId;
			if (editMode) {
				taskId = PrisTaskManager.getInstance().removeArticleTask(
						article);
			} else {

				taskId = PrisTaskManager.getInstance()
						.queueArticle(article);

			}
			pendingIds.add(taskId);
		}

	}

	public void onEvent(final ActionItem event) {
		if (canShowContent()) {
			openComments();
		}
	}

	public void onEvent(final Setting event) {
		changePicMode(PRISActivitySetting.isTextMode(context),
				PRISActivitySetting.isPicDownloadModeNew(context));
	}

	/**
	 * Translates the event level through mapFontLevel before calling the page: level 1 becomes
	 * "javascript:pris.updateFontLevel('5')".
	 */
	public void onEvent(final LevelBean event) {

		if (webView != null) {
			int mode = mapFontLevel(event.getLevel());
			String url = "javascript:pris.updateFontLevel('" + mode + "')";
			webView.loadUrl(url);
		}

	}

	/**
	 * Runs for every registered fragment with a WebView, visible or not, so all loaded pages
	 * switch mode together.
	 */
	public void onEvent(final VisibilityBean event) {
		if (webView != null) {
			if (event.getVisible()) {
				webView.loadUrl("javascript:nightMode()");
			} else {
				webView.loadUrl("javascript:nightMode2Normal()");
			}
		}
	}

	public void onEvent(final Toolbar event) {
		if (canShowContent()) {
			openAlternate();
		}
	}

	public void onEvent(final KeyBean event) {
		if (canShowContent()) {
			PrisTaskManager.getInstance().queueArticleStrings(
					article, event.getKey(), null);
		}
	}

	public void onEvent(final LabelBean event) {
		if (canShowContent()) {
			captureScreenshot(event.getLabel());
		}
	}

	public void onEvent(final Tag event) {
		if (canShowContent()) {
			openCommentEditor(null);
		}
	}

	/**
	 * Every registered fragment receives the event, so only the visible one whose entry id equals
	 * the event title posts the comment. Entries with a new-comment link post through
	 * PrisTaskManager; the others post through SocialTaskManager.
	 */
	public void onEvent(final TextInfo event) {
		if (!userVisible) {
			return;
		}

		if (null == item
				|| null == event
				|| null == item.getEntryId()
				|| !item.getEntryId().equals(event.getTitle())) {

			return;
		}

		if (!TextUtils.isEmpty(item
				.getLinkHref(LinkType.ECommentNew))) {

			String commentsUrl = item.getNewCommentUrl();

			// An entry that has a new-comment link but no usable comment URL only gets a toast and
			// posts nothing.
			if (TextUtils.isEmpty(commentsUrl)) {
				ToastUtils.showToast(context,
						R.string.comment_invalid_toast);
				return;
			}

			int taskId = PrisTaskManager.getInstance()
					.queueCommentTask(commentsUrl, event.getSubtitle(),
							event.getSummary(), null, true);
			pendingIds.add(taskId);

		} else {

			if (null != article) {

				int taskId = SocialTaskManager.postCommentOrReplyRequest(
						article.getId(), 0, event.getSubtitle(),
						event.getSummary(), null);
				pendingCommentIds.add(taskId);

			}
		}

	}

	/**
	 * Matches on the event text the same way as the TextInfo handler, then scrolls to the lazy
	 * image at the given index and asks the page to recheck images when the event is enabled.
	 */
	public void onEvent(final ItemState event) {

		if (!userVisible) {
			return;
		}

		if (null == item
				|| null == event
				|| null == item.getEntryId()
				|| !item.getEntryId().equals(event.getText())) {

			return;
		}

		scrollToImage(event.getCount());

		if (event.isEnabled() && webView != null) {

			String js = "javascript:pris.reCheckWebImage()";
			webView.loadUrl(js);
		}

	}

	/**
	 * Publishes editMode and pageMode only while the fragment is shown, so hidden pages do not
	 * overwrite the visible page's state.
	 */
	final void postContentState() {
		if (canShowContent()) {
			PositionState evt = new PositionState();
			evt.setActive(editMode);
			evt.setPosition(pageMode);
			EventBus.getDefault().post(evt);
		}
	}

	/**
	 * clearContent calls this with null, which posts a null summary only while the fragment is
	 * shown.
	 */
	private void postArticleIdEvent(String articleId) {
		if (canShowContent()) {
			SummaryBean evt = new SummaryBean();
			evt.setSummary(articleId);
			EventBus.getDefault().post(evt);
		}
	}

	void postTextEvent(String text) {
		CaptionBean evt = new CaptionBean();
		evt.setCaption(text);
		EventBus.getDefault().post(evt);

	}

	final void postArticlePraisedEvent() {
		ArticlePraisedEvent evt = new ArticlePraisedEvent();
		EventBus.getDefault().post(evt);
	}

	final void postNoticeEvent() {
		Notice evt = new Notice();
		EventBus.getDefault().post(evt);

	}

	void postBooleanEvent(boolean state) {
		SelectionBean evt = new SelectionBean();
		evt.setSelected(state);
		EventBus.getDefault().post(evt);
	}

	private void postFooterEvent() {
		Footer evt = new Footer();
		EventBus.getDefault().post(evt);
	}

	final void postProfileEvent() {

		Profile evt = new Profile();
		EventBus.getDefault().post(evt);

	}

	final void postCommentEvent() {

		Comment evt = new Comment();
		EventBus.getDefault().post(evt);

	}

	private void postIndexEvent(int index) {
		IndexBean evt = new IndexBean();
		evt.setIndex(index);
		EventBus.getDefault().post(evt);
	}

	private FrameLayout getContainer() {
		return rootLayout;
	}

	/**
	 * Content counts as shown only when the user can see the fragment and it is not paused.
	 */
	final boolean canShowContent() {

		return userVisible && !paused;

	}

	/**
	 * Builds the WebView into web_container: below API 14 it is created with the application
	 * context instead of the activity. JavaScript is enabled because every page command in this
	 * class is sent as a "javascript:" URL. The copy-menu listener is attached only below API 16.
	 */
	private void initWebView() {
		webContainer = (FrameLayout) getContainer().findViewById(
				R.id.web_container);

		if (WebViewFactory.isSDK14Above()) {
			webView = WebViewFactory.newWebView(context);
		} else {
			webView = WebViewFactory.newWebView(PrisApp
					.getInstance());
		}
		webView.setFontContext(context);

		webView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));

		webView.setBackgroundColor(SkinManager.getInstance(context)
				.getSkinColor(R.color.zixun_fresh_item_bg_color));

		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		webContainer = (FrameLayout) getContainer().findViewById(
				R.id.web_container);
		webContainer.addView(webView);

		if (!WebViewFactory.isSDK16Above()) {
			webView.setOnCreateMenuListener(new CopyMenuBuilder(this));
		}

		webView.setOnScrollChangedCallback(new ScrollChangedListener(this));

		waitingImage = ((ImageView) getContainer().findViewById(
				R.id.waiting_default_image));

		progressBar = getContainer().findViewById(R.id.progressBar);

		final WebSettings ws = webView.getSettings();
		if (ws != null) {
			ws.setJavaScriptEnabled(true);
			ws.setPluginState(WebSettings.PluginState.ON);
		}
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(webViewClient);

		WebViewAdapter.setSoftwareLayer(webView);

	}

	/**
	 * Each view is null-checked, so this can be called before initWebView or after onDestroy.
	 */
	public void showContent() {

		if (webContainer != null) {
			webContainer.setVisibility(View.VISIBLE);
		}
		if (waitingImage != null) {
			waitingImage.setVisibility(View.GONE);
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears sourceUrl and dereferences the views without checks, so it must run after
	 * initWebView.
	 */
	public void showLoading() {

		sourceUrl = null;

		webContainer.setVisibility(View.GONE);
		waitingImage.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}

	public void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	public void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Chooses the new-comment editor when the entry has a new-comment link and the classic one
	 * otherwise, passing request code 12288; article must be non-null because its id is read
	 * directly.
	 */
	public void openCommentEditor(AppUserCommentInfo target) {

		final boolean newComment = item != null
				&& !TextUtils.isEmpty(item
						.getLinkHref(LinkType.ECommentNew));

		if (newComment) {

			WriteCommentActivity.startNewComment(getActivity(),
					subscribe, this.article.getId(), target,
					12288);

		} else {

			WriteCommentActivity.startComment(getActivity(),
					subscribe, this.article.getId(), target,
					12288);
		}

		getActivity().overridePendingTransition(R.anim.fade_in_anim,
				R.anim.fade_out_anim);

	}

	/**
	 * Off Wi-Fi, pending image tasks are cancelled first. The mode string is NOPIC in text mode,
	 * otherwise SMARTPIC when picture download mode is on, otherwise BIGPIC: textMode false and
	 * downPicMode true sends pris.changePicMode("SMARTPIC","").
	 */
	private void changePicMode(boolean textMode, boolean downPicMode) {

		String bidFilter = "";

		final WirelessType type = DeviceUtils.getWirelessType(context);
		if (WirelessType.EWirelessWIFI != type) {
			cancelPendingTasks();
			bidFilter = "";
		}

		if (webView != null) {
			final String mode = textMode ? "NOPIC" : (downPicMode ? "SMARTPIC"
					: "BIGPIC");
			webView.loadUrl("javascript:pris.changePicMode("
					+ "\"" + mode + "\"," + "\"" + bidFilter + "\")");
		}
	}

	/**
	 * Logs and opens the entry's alternate link when it has one; any exception from opening is
	 * printed and ignored. article is dereferenced for logging whenever the URL is non-empty.
	 */
	final void openAlternate() {

		String url = null;
		if (null != item)
			url = item.getLinkHref(LinkType.EAlernate);

		if (!TextUtils.isEmpty(url)) {
			ActionTracker.logEvent(4115,
					article.getId(), url);
			try {
				IntentUtils.openUrl(context, url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Without a new-comment link the page is asked for its comment position; with one, a Subscribe
	 * is built from the entry and its id opens the social comment screen. The local subscribe
	 * hides the field.
	 */
	final void openComments() {

		if (item == null)
			return;

		if (TextUtils.isEmpty(item
				.getLinkHref(LinkType.ECommentNew))) {
			if (webView != null) {
				webView.loadUrl("javascript:pris.getCommentPosition()");
			}
		} else {

			Subscribe subscribe = new Subscribe(item);

			SocialCommentActivity.start(context, subscribe.getId(), 0, 0);
		}

	}

	/**
	 * Shows a transparent, undimmed, centered progress dialog, then takes the WebView's drawing
	 * cache (destroyed first so the bitmap reflects the current page) and hands the bitmap, dialog
	 * and output path to a CorrectionImageSaver thread.
	 */
	private void captureScreenshot(String outputPath) {

		final Dialog alert = new Dialog(getActivity(), android.R.style.Theme_Panel);

		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		final ViewGroup.LayoutParams params = alert.getWindow()
				.getAttributes();

		((WindowManager.LayoutParams) params).width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		((WindowManager.LayoutParams) params).gravity = Gravity.CENTER;
		((WindowManager.LayoutParams) params).dimAmount = 0;
		alert.getWindow().setAttributes(
				(android.view.WindowManager.LayoutParams) params);

		alert.setContentView(R.layout.progressbar_for_shot_layout);

		alert.show();

		webView.destroyDrawingCache();
		webView.setDrawingCacheEnabled(true);
		final Bitmap bmp = webView.getDrawingCache();

		CorrectionImageSaver saver = new CorrectionImageSaver(this, bmp,
				alert, outputPath);

		saver.start();
	}

	/**
	 * Four cases: a null article or entry clears content and shows the tips page; an entry whose
	 * id differs from the article id only clears; an article already tagged on the container is
	 * treated as a reload (report ad, show content, reapply picture mode, queue extras); any other
	 * article is rendered from the template.
	 */
	void loadArticle(AtomEntry entry, Article article) {
		String curArticleId = (String) getContainer().getTag();

		if (null == article || null == entry) {

			clearContent();

			showTipsPage(this.webView);
			return;
		}

		if (!entry.getEntryId().equals(article.getId())) {
			clearContent();
			return;
		}

		// The container tag is set before rendering starts, so a second load for the same article
		// takes this branch instead of rebuilding the page.
		if (article.getId().equals(curArticleId)) {

			reportExternalAd();

			showContent();
			if (null != item) {
				changePicMode(PRISActivitySetting.isTextMode(context),
						PRISActivitySetting.isPicDownloadModeNew(context));

				String extraUrl = item.getLinkHref(LinkType.EPRISExtra);
				if (null != extraUrl) {

					final int taskId = PrisTaskManager.getInstance()
							.queueFlaggedPair(extraUrl, item.getEntryId(),
									hasRelative);

					pendingIds.add(taskId);

				}
			}
		} else {

			clearExternalAd();

			getContainer().setTag(article.getId());

			// On SDK version 8 a fresh WebView is built for every new article.
			if (PrisDeviceInfo.getSdkVersion() == 8) {
				recreateWebView();
			}

			WebViewAdapter browser = this.webView;
			int targetLevel = PRISActivitySetting.toTextSizeIndex(PRISActivitySetting.getTextSizeLevel(context));

			final WirelessType type = DeviceUtils.getWirelessType(context);
			boolean offlineMode = subscribe.isFromOffline();

			// picMode follows the same priority as changePicMode: 2 for text mode, 1 for picture
			// download mode, otherwise 0.
			int picMode = 0;
			if (PRISActivitySetting.isTextMode(context)) {
				picMode = 2;
			} else if (PRISActivitySetting.isPicDownloadModeNew(context)) {
				picMode = 1;
			} else {
				picMode = 0;
			}

			final boolean textMode = PRISActivitySetting.isTextMode(context);

			// Before layout the WebView reports 0, so it is measured against the container (width
			// at most, height exact) and the measured size is used; the result is divided by
			// density, e.g. 1080 px at density 3.0 gives 360.
			int width = browser.getWidth();
			if (width == 0) {
				if (browser.getMeasuredWidth() == 0) {
					browser.measure(
							View.MeasureSpec.makeMeasureSpec(getContainer()
									.getWidth(), View.MeasureSpec.AT_MOST),
							View.MeasureSpec.makeMeasureSpec(getContainer()
									.getHeight(), View.MeasureSpec.EXACTLY));
				}
				width = browser.getMeasuredWidth();
			}

			int height = browser.getHeight();
			if (height == 0) {
				if (browser.getMeasuredHeight() == 0) {
					browser.measure(
							View.MeasureSpec.makeMeasureSpec(getContainer()
									.getWidth(), View.MeasureSpec.AT_MOST),
							View.MeasureSpec.makeMeasureSpec(getContainer()
									.getHeight(), View.MeasureSpec.EXACTLY));
				}
				height = browser.getMeasuredHeight();
			}

			// font family
			if (fontFamily == null) {
				fontFamily = buildFontFamily();
			}

			// Logged-in users pass their display name to the template; guests pass "-1".
			String uid = "";
			if (!ServiceFacade.getInstance().isGuest()) {
				uid = ServiceFacade.getInstance().getDisplayName();
			} else {
				uid = "-1";
			}

			// Later checks override earlier ones: 1 for a new-comment link, 2 for a customized
			// article, 3 for the BlogSource type checked below, otherwise 0.
			int artType = 0;
			if (null != item
					&& !TextUtils.isEmpty(item
							.getLinkHref(LinkType.ECommentNew))) {
				artType = 1;
			}

			if (this.article != null && this.article.isCustomization()) {
				artType = 2;
			}

			if (null != subscribe
					&& subscribe.getCustomizationType() == BlogSource.YoudaoNote) {
				artType = 3;
			}

			ArticleHtml articlehtml = ArticleTemplate.buildArticleHtml(
					article.getId(), article.getTemplate(),
					templateParam, item, 0, (int) (width / density),
					(int) (height / density), textMode, mapFontLevel(targetLevel),
					PRISActivitySetting.isOfflineMode(context),
					0,
					1,
					fontFamily, subscribe.isDailyBest(),
					offlineMode, picMode, type, uid, artType);

			// Image tasks from the previous article are cancelled and the summary cleared before
			// the new HTML is loaded.
			cancelPendingTasks();

			clearContent();

			if (null != articlehtml) {

				String baseUrl = articlehtml.getBaseUrl();

				// The first load passes a null history URL; if that throws, the same HTML is
				// loaded again with "about:blank" as the history URL, with the asset folder as
				// base URL whenever the template supplies none.
				try {
					browser.loadDataWithBaseURL(
							baseUrl == null ? "file:///android_asset/"
									: baseUrl, articlehtml.getHtml(),
							"text/html", "UTF-8", null);
				} catch (Exception c) {
					browser.loadDataWithBaseURL(
							baseUrl == null ? "file:///android_asset/"
									: baseUrl, articlehtml.getHtml(),
							"text/html", "UTF-8", "about:blank");
				}
			} else {
				Logger.d("ArticleContentItem", "article is null");
				showTipsPage(browser);
				browser.requestLayout();

			}

		}
	}

	/**
	 * The night tips page is chosen when isOfflineMode is true, the normal page otherwise.
	 */
	void showTipsPage(WebView browser) {
		if (PRISActivitySetting.isOfflineMode(context)) {
			browser.loadUrl("file:///android_asset/tipshtml/tips_night.html");
		} else {
			browser.loadUrl("file:///android_asset/tipshtml/tips.html");
		}
	}

	/**
	 * Maps the setting index to the page's font level: 0 gives 6, 1 gives 5, 2 gives 4, 3 gives 2,
	 * and any other value falls back to 4.
	 */
	private int mapFontLevel(int targetLevel) {

		int level = 4;
		switch (targetLevel) {
		case 0:
			level = 6;
			break;
		case 1:
			level = 5;
			break;
		case 2:
			level = 4;
			break;
		case 3:
			level = 2;
			break;
		default:
			break;
		}

		return level;
	}

	/**
	 * Produces "font_family: " followed by the JSON array text and a comma, e.g. font_family:
	 * ["a","b"], and an empty string when the template has no font list.
	 */
	private static String buildFontFamily() {
		StringBuilder fontBuilder = new StringBuilder();
		String fontList = "";

		JSONArray array = ArticleTemplate.getFontFamilies();
		if (array != null) {
			fontList = array.toString();
			fontBuilder.append("font_family: ");
			fontBuilder.append(fontList);
			fontBuilder.append(",");

		}

		return fontBuilder.toString();
	}

	/**
	 * Sent only for a non-null article, together with the current subscription.
	 */
	private void recordArticleView(Article article) {
		if (article != null) {
			ServiceFacade.getInstance().sendArticleSubscribe(article,
					subscribe);
		}
	}

	final void copySelection() {
		webView.doCopySelection();
	}

	/**
	 * Each copy variant first copies the selection, then hands its follow-up task to the WebView
	 * to run after the copy.
	 */
	final void copySelectionAsNote() {
		final CopyTextClipboardTask task = new CopyTextClipboardTask(this);

		webView.doCopySelection();
		webView.doCopyRunnable(task);
	}

	final void copySelectionAsQuote() {
		final CopyTextBrowserTask task = new CopyTextBrowserTask(this);

		webView.doCopySelection();
		webView.doCopyRunnable(task);
	}

	final void copySelectionAsText() {
		final CopyTextTranslateTask task = new CopyTextTranslateTask(this);

		webView.doCopySelection();
		webView.doCopyRunnable(task);
	}

	/**
	 * Same as openProtocolLinkAlt except for the engine value passed to the URL builder; a null
	 * URL opens nothing.
	 */
	void openProtocolLink(String word) {

		String url = ProtocolUrls.buildSearchUrlWithEngine(word, 4);

		if (null != url) {

			IntentUtils.openUrl(context, url);
		}
	}

	final void openProtocolLinkAlt(String word) {

		String url = ProtocolUrls.buildSearchUrlWithEngine(word, 2);

		if (null != url) {
			IntentUtils.openUrl(context, url);
		}
	}

	final void copySelectionAsLink() {
		BaikeMenuTask task = new BaikeMenuTask(this);

		webView.doCopySelection();
		webView.doCopyRunnable(task);
	}

	/**
	 * Writes the same keys that onCreate reads back on restore.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		outState.putParcelable("extra_article", article);
		outState.putParcelable("extra_subsinfo", subscribe);
		outState.putString("extra_static_name", staticName);
		outState.putString("extra_template_param", templateParam);
		outState.putBoolean("extra_is_skip", isSkip);
		outState.putBoolean("extra_has_relative", hasRelative);

		outState.putString("extra_last_article_id", lastArticleId);
		outState.putInt("extra_last_article_pos", lastArticlePos);
		
		outState.putInt("extra_trans_group_id", transGroupId);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Clears the state flags, cancels image tasks, unregisters from EventBus and both task
	 * managers, detaches and destroys the WebView, releases views and pending handler callbacks,
	 * and releases the entry; after this, fields such as webView, handler and rootLayout are null.
	 */
	@Override
	public void onDestroy() {
		paused = false;
		contentLoaded = false;
		lazyInit = false;

		this.cancelPendingTasks();

		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		SocialTaskManager.getInstance().unregisterObserver(socialListener);

		PrisTaskManager.getInstance().removeListener(articleListener);

		PrisTaskManager.getInstance().removeOfflineCallback(offlineListener);

		if (null != webView) {

			if (null != webContainer) {
				webContainer.removeView(webView);
				webContainer.removeAllViews();
				webContainer = null;
			}

			webView.setVisibility(View.GONE);
			webView.removeAllViews();
			webView.destroy();

			webView = null;
		}

		if (waitingImage != null) {
			waitingImage.setImageDrawable(null);
			waitingImage = null;
		}

		if (rootLayout != null) {
			rootLayout.removeAllViews();
			rootLayout = null;
		}

		if (null != handler) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		article = null;
		subscribe = null;
		if (null != item) {
			item.release();
			item = null;
		}

		super.onDestroy();
	}

	/**
	 * Shows the action prompt only when DensityUtil.shouldPrompt accepts the stored favorite
	 * count.
	 */
	final void showRatingPrompt() {

		final int favCount = AppPrefs.getAnonymousFavoriteCount();

		if (DensityUtil.shouldPrompt(favCount, 20,
				20)) {
			DialogHelper.showActionPrompt(context, 1);
		}
	}

	/**
	 * Request code 256 triggers handleBonusResult and 512 triggers openBrowserUrl, each only on
	 * RESULT_OK; other codes and results are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 256:
			if (resultCode == Activity.RESULT_OK) {
				handleBonusResult();
			}
			break;
		case 512:
			if (resultCode == Activity.RESULT_OK) {
				openBrowserUrl();
			}
			break;
		default:
			break;
		}

	}

	// Returns the text after "sourceid=", or everything from startIndex when the parameter is absent.
	static String extractSourceId(String sourceUrl, int startIndex) {
		// Example: "web:getbonusclick?sourceid=abc" from index 18 gives "abc", and
		// "web:getbonusclick?xyz" gives "xyz"; a startIndex past the end of the string makes
		// substring throw.
		String result = null;
		final String param = "sourceid=";
		int pos = sourceUrl.indexOf(param, startIndex);
		if (pos >= startIndex) {
			result = sourceUrl.substring(pos + param.length());
		} else {
			result = sourceUrl.substring(startIndex);
		}

		return result;
	}

	ResultHandler articleListener = new ArticleRequestCallback(this);

	/**
	 * Skips the 17-character prefix and one separator (start index 18) to pull the source id out
	 * of sourceUrl, then shows progress and requests the book, keeping the task id.
	 */
	public void handleBonusResult() {

		if (!TextUtils.isEmpty(sourceUrl)) {
			String sourceString = extractSourceId(sourceUrl,
					"web:getbonusclick".length() + 1);

			if (sourceString != null) {
				showProgress();
				int pendingId = PrisTaskManager.getInstance()
						.requestBookByUrl(sourceString);
				pendingIds.add(pendingId);
			}
		}

	}

	/**
	 * Decodes browserUrl before opening it in the browser screen with type 6; an empty URL does
	 * nothing.
	 */
	public void openBrowserUrl() {

		if (!TextUtils.isEmpty(browserUrl)) {
			BrowserActivity.startForType(context,
					6,
					Uri.decode(browserUrl));
		}

	}

	/**
	 * Iterates over a copy of each list so tasks removing themselves during cancellation do not
	 * disturb the loop, cancels each task and its requests, then empties the list.
	 */
	public void cancelPendingTasks() {
		if (asyncTasks != null && asyncTasks.size() > 0) {

			final LinkedList<ImageLoadTask> tempList = new LinkedList<ImageLoadTask>(
					asyncTasks);

			for (ImageLoadTask tk : tempList) {

				tk.cancel(true);
				tk.cancelRequests();
			}

			asyncTasks.clear();
		}

		if (imageLoaders != null && imageLoaders.size() > 0) {

			final List<ImageBatchTask> tempList = new CopyOnWriteArrayList<ImageBatchTask>(
					imageLoaders);

			for (ImageBatchTask tk : tempList) {
				tk.cancel(true);
				tk.cancelRequests();
			}

			imageLoaders.clear();
		}
	}

	/**
	 * Requires webContainer and webView to exist. The replacement WebView differs from
	 * initWebView's: DOM storage is on, the background uses the night default color, and the
	 * alternative copy-menu builder is attached below API 16.
	 */
	public void recreateWebView() {

		this.cancelPendingTasks();
		webContainer.removeView(webView);

		webView.setVisibility(View.GONE);
		webView.removeAllViews();
		webView.destroy();

		if (WebViewFactory.isSDK14Above()) {
			webView = WebViewFactory.newWebView(context);
		} else {
			webView = WebViewFactory.newWebView(PrisApp
					.getInstance());
		}
		webView.setFontContext(context);
		webView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));

		webView.setBackgroundColor(SkinManager.getInstance(context)
				.getSkinColor(R.color.support_night_background_default));

		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		webContainer.addView(webView);

		final WebSettings ws = webView.getSettings();
		if (ws != null) {
			ws.setJavaScriptEnabled(true);
			ws.setDomStorageEnabled(true);
			ws.setPluginState(WebSettings.PluginState.ON);
		}
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(webViewClient);

		if (!WebViewFactory.isSDK16Above()) {
			webView.setOnCreateMenuListener(new CopyMenuBuilderAlt(this));
		}
	}

	/**
	 * Example: status 1 with 3 perfects sends "javascript:pris.updatePerfectStatus(1, 3)".
	 */
	public void updatePerfectStatus(int status, final int perfectCount) {

		if (webView != null) {
			final String event = "javascript:pris.updatePerfectStatus("
					+ status + ", " + perfectCount + ")";
			webView.loadUrl(event);
		}
	}

	/**
	 * Starts a timed view: stores the start time, bumps the shared view counter, picks the
	 * subscription id (empty for favorites, "headline_1" for headlines, else the subscription id),
	 * logs the timed event and reports the current ad.
	 */
	private void recordViewStart() {
		if (null == article)
			return;

		viewStartTime = System.currentTimeMillis();

		viewCount++;
		if (viewCount >= maxViewCount) {
			postFooterEvent();
		}

		String subId = null;
		Article article = this.article;
		if (subscribe != null) {
			if (subscribe.isFavoriteStatus()) {
				subId = "";
			} else if (subscribe.isHeadline()) {
				subId = "headline_1";
			} else {
				subId = subscribe.getId();
			}
		}

		if (null != article) {

			ActionTracker.logTimedEvent(4105, subId,
					article.getId(), article.getArticleTypeValue(),
					article.getArticleFlag(), 0);

		}

		reportExternalAd();
	}

	/**
	 * Closes the timed view with the elapsed milliseconds; favorite subscriptions return without
	 * logging, and headline articles or subscriptions report "headline_1".
	 */
	private void recordViewEnd() {
		if (0 != viewStartTime && null != article) {
			String subId = null;
			if (subscribe != null) {
				if (subscribe.isFavoriteSubscribe()) {
					return;
				}

				if (subscribe.isFromHeadline() || article.isFromHeadline()) {
					subId = "headline_1";
				} else if (subscribe.isSpecialTopic()) {
					subId = subscribe.getSpecialTopicRootSubID();
				} else {
					subId = subscribe.getId();
				}
			}
			ActionTracker.logTimedEvent(4109, subId,
					article.getId(), article.getArticleTypeValue(),
					article.getArticleFlag(),
					System.currentTimeMillis() - viewStartTime);
		}
	}

	/**
	 * Runs only while no ad is cached: a non-favorite subscription supplies the ad directly;
	 * otherwise a Subscribe built from the entry's source id is used and also prefetched. The ad
	 * is sent to the page as URL-encoded JSON and reported at once only when screen is true.
	 */
	public void loadExternalAd(boolean screen) {
		if (externalAd == null) {

			if (null != subscribe && !subscribe.isFavoriteStatus()) {
				externalAd = AdProvider.getSubscribeAdItem(
						subscribe,
						35);
			} else if (item != null) {

				Subscribe other = new Subscribe(item.getSourceId());
				externalAd = AdProvider.getSubscribeAdItem(
						other,
						35);

				AdProvider.prefetchSubscribe(
						other,
						35);

			}

			if (webView != null && externalAd != null) {
				String encode = UrlEncoder.encode(AdUtil
						.toJson(externalAd));
				String url = "javascript:pris.addExternalAd(\"" + encode
						+ "\")";
				webView.loadUrl(url);
				if (screen) {
					AdActionHandler.reportAdItem(externalAd);
					EventTracker.trackAdArticle(
							externalAd.getMainTitle(), false);
				}
			}
		}
	}

	/**
	 * Replaces the related-article list only when the new list is non-empty; each text argument is
	 * URL-encoded and an empty or null one is sent as "".
	 */
	public void showRelatedArticles(List<AtomEntry> relatedArticleList,
			String recommendText, String curArticleUrl, String curArticleId) {

		if (null != relatedArticleList && relatedArticleList.size() > 0) {

			articleList.clear();
			for (AtomEntry atomEntry : relatedArticleList) {
				articleList.add(new Article(atomEntry));
			}
		}

		String text = "";
		if (!TextUtils.isEmpty(recommendText)) {
			text = UrlEncoder.encode(recommendText);
		}

		String url = "";
		if (!TextUtils.isEmpty(curArticleUrl)) {
			url = UrlEncoder.encode(curArticleUrl);
		}

		String id = "";
		if (!TextUtils.isEmpty(curArticleId)) {
			id = UrlEncoder.encode(curArticleId);
		}

		if (webView != null) {
			String js = "javascript:pris.showRelatedArticle(\""
					+ text
					+ "\","
					+ "\""
					+ url
					+ "\","
					+ "\"" + id + "\")";
			webView.loadUrl(js);
		}

	}

	private List<Article> articleList = new LinkedList<Article>();

	ProcessListener offlineListener = new OfflineProgressListener(
			this);

	/**
	 * URL-decodes the argument, parses it as JSON, reads one string field and returns the first
	 * related article with that id; malformed JSON or no match returns null.
	 */
	final Article findArticleById(String encodedArticleId) {

		String str = URLDecoder.decode(encodedArticleId);

		try {

			JSONObject jobj = new JSONObject(str);

			String serverId = jobj.optString("");

			List<Article> list = getArticleList();

			if (null != list) {
				for (Article art : list) {
					if (art.getId().equals(serverId)) {
						return art;
					}
				}
			}

		} catch (JSONException e) {
		}

		return null;
	}

	/**
	 * The view and dialog are created once and reused; the dialog cannot be cancelled by back or
	 * outside touches, so only its button, handled by DownloadCancelListener, closes it.
	 */
	final void showDownloadDialog() {

		if (null == downloadView) {
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			downloadView = inflater.inflate(
					R.layout.book_downloading, null);
		}

		String title = getResources().getString(
				R.string.book_toc_update_catalog);

		if (downloadDialog == null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());

			downloadDialog = builder
					.setView(downloadView)
					.setMessage(title)
					.setPositiveButton(
							R.string.common_negative_btn_text,
							new DownloadCancelListener(this)).create();

			downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			downloadDialog.setCancelable(false);
		}
		downloadDialog.show();
	}

	/**
	 * Resets the progress to 0, which also hides the bar, before dismissing.
	 */
	final void dismissDownloadDialog() {

		if (null != downloadDialog && downloadDialog.isShowing()) {

			updateDownloadProgress(0);

			downloadDialog.dismiss();
		}
	}

	/**
	 * A progress of 0 or below hides the bar while still setting the value.
	 */
	void updateDownloadProgress(int progress) {
		if (null != downloadView) {
			ProgressBar pbar = (ProgressBar) downloadView
					.findViewById(R.id.download_process_bar);

			if (progress > 0) {
				pbar.setVisibility(View.VISIBLE);
			} else {
				pbar.setVisibility(View.INVISIBLE);
			}

			pbar.setProgress(progress);
		}
	}

	public void reportExternalAd() {
		if (externalAd != null) {
			AdActionHandler.reportAdItem(externalAd);
			EventTracker.trackAdArticle(externalAd.getMainTitle(),
					false);
		}
	}

	public void clearExternalAd() {
		externalAd = null;
	}

	/**
	 * Rebuilds both region lists from the "imagePositions" parameter, a JSON array of region
	 * objects, numbering regions by their array index; with three entries named "img0", "x1" and
	 * "img2", all three go into imageItems and only "x1" into lazyImageItems. Malformed JSON
	 * leaves both lists empty.
	 */
	public void parseImagePositions(String imagePositions) {

		if (null == imageItems || null == lazyImageItems) {
			return;
		}

		imageItems.clear();
		lazyImageItems.clear();

		Map<String, String> map = DensityUtil.parseParams(imagePositions);

		String jsonStr = map.get("imagePositions");

		if (!TextUtils.isEmpty(jsonStr)) {
			JSONArray container = null;
			try {
				container = new JSONArray(jsonStr);
			} catch (JSONException e) {
			}

			if (null != container) {
				int len = container.length();
				if (len > 0) {
					JSONObject item = null;
					PageRegion pr = null;
					int i = 0;
					for (i = 0; i < len; i++) {
						item = container.optJSONObject(i);
						pr = new PageRegion(this, item);
						pr.pageNo = i;
						if (!pr.name.startsWith(imageType)) {
							lazyImageItems.add(pr);
						}
						imageItems.add(pr);
					}
				}
			}
		}
	}

	/**
	 * Converts the scroll offset into page units by dividing by the WebView scale: top 600 with
	 * height 1000 at scale 2.0 gives low 300 and high 800. For batches already running, requests
	 * whose region lies outside that range are passed to resumeRequest.
	 */
	void loadVisibleImages(int top) {
		if (webView == null) {
			return;
		}

		if (null == imageItems || imageItems.size() == 0) {
			return;
		}

		final int low = (int) (top / webView.getScale());
		final int high = (int) ((webView.getHeight() + top) / webView
				.getScale());

		final List<ImageBatchTask> ltasks = new CopyOnWriteArrayList<ImageBatchTask>(
				imageLoaders);
		for (ImageBatchTask task : ltasks) {

			Set<Map.Entry<Integer, PageRegion>> requests = task.getRequests()
					.entrySet();
			for (Map.Entry<Integer, PageRegion> req : requests) {

				Integer id = req.getKey();

				PageRegion imageRegion = req.getValue();

				int realTop = imageRegion.top;

				realTop = imageRegion.top;

				// A region's bottom field is used as its height, so its bottom edge is top plus
				// bottom.
				final int realBottom = imageRegion.bottom + realTop;

				if ((realTop <= high && realBottom >= low)) {
					// still inside the visible range
				} else {
					ImageLoader.getInstance().resumeRequest(id);
				}
			}
		}

		final List<PageRegion> ltmpImgs = new CopyOnWriteArrayList<PageRegion>(
				imageItems);

		final List<PageRegion> ltarget = new LinkedList<PageRegion>();

		// A region is picked when its top or bottom edge lies in the range or when it spans the
		// whole range.
		for (PageRegion img : ltmpImgs) {
			final int realOffset = img.top;
			final int realBottom = img.top + img.bottom;

			if ((realOffset >= low && realOffset <= high)
					|| (realBottom >= low && realBottom <= high)) {
				ltarget.add(img);
			} else if (realOffset <= low && realBottom >= high) {
				ltarget.add(img);
			}
		}

		// Picked regions go into a new batch and are removed from imageItems so later scrolls do
		// not request them again.
		if (ltarget.size() > 0) {
			ImageBatchTask task = new ImageBatchTask(this, ltarget);
			imageLoaders.add(task);

			task.start(true);

			imageItems.removeAll(ltarget);
		}
	}

	/**
	 * Scrolls so the chosen lazy image sits vertically centered: a 1920 px container at density 3
	 * is 640 units, an image 200 units tall gives an offset of 220, so an image at top 1000 with
	 * scale 3 scrolls to 2340. Out-of-range indexes and a negative result leave the scroll
	 * unchanged.
	 */
	public void scrollToImage(int position) {
		if (lazyImageItems == null) {
			return;
		}

		if (position <= -1) {
			return;
		}

		if (position >= lazyImageItems.size()) {
			return;
		}

		int vpHeight = webContainer.getHeight();

		float hhhh = (vpHeight / ScreenUtils.getScreenDensity(context) - lazyImageItems
				.get(position).bottom) / 2.0F;

		int top = (int) ((lazyImageItems.get(position).top - hhhh) * webView
				.getScale());

		if (top >= 0) {
			webView.scrollTo(0, top);
		}

	}

	/**
	 * Clearing only posts a null article-id summary; the WebView itself is left as it is.
	 */
	public void clearContent() {
		postArticleIdEvent(null);
	}

	/**
	 * Created at field initialization and registered with SocialTaskManager in onCreateView,
	 * unregistered in onDestroy.
	 */
	SocialResponseHandler socialListener = new CommentResultCallback(
			this);

}
