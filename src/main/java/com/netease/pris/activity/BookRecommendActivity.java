/*
 * Shows an end-of-book screen for the Subscribe handed in by the launch helpers, with a comment
 * entry, sharing, a reward panel and a list of recommended books. onCreate reads the Subscribe,
 * registers the social and share callbacks, shows the loading view and sends a book-share detail
 * request whose id it keeps in commentCount. socialListener matches replies against that id to
 * fill the adapter and to switch between content and failure views. Other response types update
 * the comment count, the book count and the reward panel. Successful third-party shares call
 * trackTrailer, and onDestroy undoes each registration made in onCreate.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.Log.Logger;
import com.netease.cache.CacheEntry;
import com.netease.framework.BaseActivity;
import com.netease.image.BitmapUtils;
import com.netease.juvpris.R;
import com.netease.library.ui.reward.BookRewardActivity;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.activity.view.CustomFrameLayout;
import com.netease.pris.activity.view.OnTocActionListener;
import com.netease.pris.activity.view.ShareMenuListener;
import com.netease.pris.activity.view.SharePanel;
import com.netease.pris.app.PrisApp;
import com.netease.pris.apshare.AlipayShareHelper;
import com.netease.pris.apshare.ShareEntryActivity;
import com.netease.pris.apshare.ShareResultListener;
import com.netease.pris.atom.data.BookShare;
import com.netease.pris.atom.data.BookShareGuess;
import com.netease.pris.atom.data.BookShareReward;
import com.netease.pris.atom.data.BookShareRewardUserItem;
import com.netease.pris.atom.data.Direction;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.image.ShareTextBuilder;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.qqshare.QQShare;
import com.netease.pris.social.SocialResponseEvent;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.pris.wxapi.WXEntryActivity;
import com.netease.pris.wxapi.WXSendCallback;
import com.netease.pris.wxapi.WXShareHelper;
import com.netease.pris.yxapi.ShareCallback;
import com.netease.pris.yxapi.YXEntryActivity;
import com.netease.pris.yxapi.YXMessageHelper;
import com.netease.service.task.ServiceFacade;
import com.netease.net.cache.CacheManager;

import java.util.LinkedList;
import java.util.List;

/**
 * 阅读结束书评弹窗
 */
public class BookRecommendActivity extends BaseActivity implements View.OnClickListener {

	/** Keys of the two recommendation sections: the guessed books, then the second list. */
	static final String FIRST_SECTION = "first_section";
	static final String SECOND_SECTION = "second_section";

	/**
	 * Set to this in onCreate before initViews, which uses it for inflation; the reward list
	 * adapter also inflates from its application context.
	 */
	Context context = null;
	Subscribe subscribe;
	/**
	 * Read from the intent before initViews runs, because initViews uses it to pick which fling
	 * direction closes the screen.
	 */
	private boolean isComic = false;

	private View listContainer;
	private View loadingView;
	/**
	 * Null until showFailure first inflates the ViewStub; showLoading and showContent hide it only
	 * once it exists.
	 */
	View failView = null;

	private ImageView finishImage;
	private TextView tipText;
	TextView commentCountText;
	Button shareButton;

	/**
	 * Passed as the channel to postSubscribeCommentRequest and WeiboAccount.getSourceName in
	 * trackTrailer.
	 */
	int sourceType;
	/**
	 * loadBookCount sends no request while this is empty.
	 */
	String bookId;
	/**
	 * Latest share detail from onBookShare; when getHandsel() is true its web url is added to the
	 * share text and the share click is tracked as a gift.
	 */
	BookShare bookShare;
	/**
	 * Holds the id of the pending share-detail request rather than a count. -1 means no request is
	 * pending, and loadCommentCount sends a new one only in that state. Replies carrying any other
	 * requestId are ignored by onBookShare and onBookShareFailed.
	 */
	int commentCount = -1;
	/**
	 * Request id of the guess request, with the same -1 guard as commentCount.
	 */
	int bookCount = -1;

	BookRecommendAdapter adapter;
	/**
	 * Page direction from the last share detail; the bookstore click broadcasts its ids when both
	 * are non-empty.
	 */
	Direction direction;
	/**
	 * Cleared by trackFirstView so the guess-interest show event is sent only once per instance.
	 */
	private boolean firstShow = true;

	static String guessYouLikeType = "BookGuessYouLike";
	static String authorOtherBooksType = "AuthorOtherBooks";

	String author;

	/**
	 * Task group id taken in onCreate and handed to PrisTaskManager.cancelTaskGroup in onDestroy.
	 */
	private int userId;

	private SharePanel shareHelper;

	/**
	 * Built lazily by getShareTypes and cleared in onDestroy.
	 */
	private LinkedList<Integer> shareTypes;

	/**
	 * Logs an action event with the book id before building the intent, so subscribe must not be
	 * null. The Subscribe travels as a parcelable extra under the same key that onCreate and
	 * onSaveInstanceState use.
	 */
	public static void launch(Context context, Subscribe subscribe,
			boolean needShowComment) {
		ActionTracker.logEvent(4208, subscribe.getId());
		Intent intent = new Intent(context, BookRecommendActivity.class);
		intent.putExtra("comment", needShowComment);
		intent.putExtra("extra_subscribe", subscribe);
		context.startActivity(intent);
	}

	/**
	 * Same as launch, but it is started for a result; the back button sets RESULT_OK before
	 * finishing.
	 */
	public static void launchForResult(Activity context, Subscribe subscribe,
			boolean needShowComment, int requestCode) {
		ActionTracker.logEvent(4208, subscribe.getId());
		Intent intent = new Intent(context, BookRecommendActivity.class);
		intent.putExtra("comment", needShowComment);
		intent.putExtra("extra_subscribe", subscribe);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Also passes extra_is_comic, so the screen closes on a left fling with a slide-left animation
	 * instead of a right fling.
	 */
	public static void launchComic(Context context, Subscribe subscribe,
			boolean needShowComment, boolean isComic) {
		ActionTracker.logEvent(4208, subscribe.getId());
		Intent intent = new Intent(context, BookRecommendActivity.class);
		intent.putExtra("comment", needShowComment);
		intent.putExtra("extra_subscribe", subscribe);
		intent.putExtra("extra_is_comic", isComic);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fullscreen is requested before setContentView so the layout is laid out without the
		// status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		context = this;
		userId = ServiceFacade.getPendingTaskCount();

		// All observers are registered before loadCommentCount sends the request at the end of
		// onCreate, so its reply can reach socialListener.
		SocialTaskManager.getInstance().registerObserver(socialListener);
		WXEntryActivity.registerCallback(wxListener);
		YXEntryActivity.addListener(yxListener);
		ShareEntryActivity.addListener(apShareListener);
		hideHeader();
		setContentView(R.layout.book_recommend);

		// A saved Subscribe takes priority over the intent extra, while isComic always comes from
		// the intent.
		if (savedInstanceState != null) {
			subscribe = savedInstanceState
					.getParcelable("extra_subscribe");
		} else {
			subscribe = getIntent().getParcelableExtra(
					"extra_subscribe");
		}
		isComic = getIntent().getBooleanExtra("extra_is_comic", false);

		// initViews must run first because the header views finishImage and tipText are only found
		// there.
		initViews();
		// The header image and tip depend on whether the book is complete, and the image also
		// depends on night mode.
		if (!subscribe.isIntegrity()) {
			finishImage
					.setImageResource(PRISActivitySetting
							.isNightMode(this) ? R.drawable.bg_write_ing_black
							: R.drawable.bg_write_ing);
			tipText.setText(R.string.book_recommend_comment_unfinish_tip);
		} else {
			finishImage
					.setImageResource(PRISActivitySetting
							.isNightMode(this) ? R.drawable.bg_write_up_black
							: R.drawable.bg_write_up);
			tipText.setText(R.string.book_recommend_comment_finish_tip);
		}

		shareHelper = new SharePanel(this);

		// The list stays hidden until onBookShare calls showContent, or onBookShareFailed calls
		// showFailure.
		showLoading();

		loadCommentCount(subscribe);
	}

	/**
	 * Finds the list, loading and header views, wires the click listeners, installs the
	 * fling-to-close listener and attaches the adapter.
	 */
	private void initViews() {
		listContainer = findViewById(R.id.br_listview);
		loadingView = findViewById(R.id.layout_loading);
		CustomFrameLayout frameLayout = (CustomFrameLayout) findViewById(R.id.frameLayout_main);
		if (isComic) {
			frameLayout.setOnFlingLeftListener(new OnTocActionListener() {

				@Override
				public void onAction() {
					finish();
					overridePendingTransition(R.anim.base_stay_orig,
							R.anim.base_slide_left_out);
				}
			});
		} else {
			frameLayout
					.setOnFlingRightListener(new OnTocActionListener() {

						@Override
						public void onAction() {
							finish();
						}
					});
		}
		ListView recommendListView = (ListView) findViewById(R.id.br_listview);

		View backButton = findViewById(R.id.br_back);

		TextView bookshelfButton = (TextView) findViewById(R.id.br_bookshelf);

		backButton.setOnClickListener(this);
		bookshelfButton.setOnClickListener(this);

		// The header is inflated without a parent and added as the list's header row, so its views
		// scroll with the recommendations.
		View recommendHeader = LayoutInflater.from(context).inflate(
				R.layout.bookrecommend_header_title, null);
		finishImage = (ImageView) recommendHeader
				.findViewById(R.id.imageView_book_finish);
		tipText = (TextView) recommendHeader
				.findViewById(R.id.br_textView_book_author);
		commentCountText = (TextView) recommendHeader
				.findViewById(R.id.br_comment_count);
		recommendHeader.findViewById(R.id.layout_comment).setOnClickListener(
				this);
		shareButton = (Button) recommendHeader.findViewById(R.id.br_share);
		shareButton.setOnClickListener(this);

		BitmapDrawable lineDrawable;
		if (PRISActivitySetting.isNightMode(this)) {
			lineDrawable = (BitmapDrawable) getResources().getDrawable(
					R.drawable.book_tuijian_line_black);
		} else {
			lineDrawable = (BitmapDrawable) getResources().getDrawable(
					R.drawable.book_tuijian_line);
		}
		// getDrawable can return null, so the tile mode is set only on a drawable that is present.
		if (lineDrawable != null) {
			lineDrawable.setTileModeX(Shader.TileMode.REPEAT);
		}

		// addHeaderView is called before setAdapter, which older ListView versions require.
		recommendListView.addHeaderView(recommendHeader);

		adapter = new BookRecommendAdapter(this, context);
		recommendListView.setAdapter(adapter);
		recommendListView.setOnScrollListener(scrollListener);
		recommendListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The id is used as the adapter index. The header row reports id -1
						// through the wrapping header adapter, so the range check drops header
						// clicks as well as stale ids.
						if (id < 0 || id >= adapter.getCount()) {
							return;
						}
						Subscribe item = (Subscribe) adapter
								.getItem((int) id);
						if (item != null) {
							if (item.isGuessLikeStatus()) {
								EventTracker.trackEndGuessInterestClick();
							}
							SubsInfoActivity.start(BookRecommendActivity.this, item);
						}
					}
				});
	}

	/**
	 * While the list moves, the adapter is flagged as scrolling. When the list goes idle the flag
	 * is cleared and notifyDataSetChanged rebinds the visible rows.
	 */
	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (adapter != null) {
					adapter.setScroling(false);
					adapter.notifyDataSetChanged();
				}
			} else {
				if (adapter != null) {
					adapter.setScroling(true);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * showLoading, showContent and showFailure make exactly one of the list, loading and failure
	 * views visible.
	 */
	public void showLoading() {
		listContainer.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		if (null != failView)
			failView.setVisibility(View.GONE);
	}

	public void showContent() {
		listContainer.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		if (null != failView)
			failView.setVisibility(View.GONE);
	}

	public void showFailure() {
		listContainer.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		// On the first failure the stub is inflated, and its listener stores failView and wires
		// the buttons. The right button opens settings and the left one closes with a slide-bottom
		// animation. Later failures only make the existing view visible again.
		if (null == failView) {
			ViewStub viewStub = (ViewStub) findViewById(R.id.layout_fail);
			viewStub.setOnInflateListener(new ViewStub.OnInflateListener() {

				@Override
				public void onInflate(ViewStub stub, View inflated) {
					failView = inflated;
					failView.findViewById(R.id.layout_right_button)
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									startActivity(new Intent(
											BookRecommendActivity.this,
											PRISActivitySetting.class));
								}
							});
					failView.findViewById(R.id.layout_left_button)
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									finish();
									overridePendingTransition(
											R.anim.base_stay_orig,
											R.anim.base_slide_bottom_out);
								}
							});
				}
			});
			viewStub.inflate();
		} else {
			failView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreate can restore the same book after the activity is recreated.
		outState.putParcelable("extra_subscribe", subscribe);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		SocialTaskManager.getInstance().unregisterObserver(socialListener);
		// Cancels tasks in the group id captured in onCreate.
		PrisTaskManager.getInstance().cancelTaskGroup(userId);
		WXEntryActivity.unregisterCallback(wxListener);
		YXEntryActivity.removeListener(yxListener);
		ShareEntryActivity.removeListener(apShareListener);
		shareHelper.unregister();
		// Dropping the listener and the channel list releases what the share panel was given.
		shareListener = null;
		if (shareTypes != null) {
			shareTypes.clear();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 100 is the request code passed to BookRewardActivity. On success commentCount is reset
		// to -1 so that loadCommentCount sends a fresh share-detail request, and the reward panel
		// can update from the reply.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			commentCount = -1;
			loadCommentCount(subscribe);
		}
	}

	// 分享弹窗
	private ShareMenuListener shareListener = new ForwardShareListener() {

		@Override
		public void onForward(int type) {
			// Each channel picked in the share panel is passed on to forwardShare as its type.
			forwardShare(type);
		}
	};

	/**
	 * Receives replies for every social request, so each branch filters by request id or response
	 * type.
	 */
	private final SocialResponseHandler socialListener = new SocialResponseHandler() {
		@Override
		public void onBookShare(int requestId, BookShare share, BookShareGuess guess, BookShareGuess other,
				String next, Direction pageDirection, BookShareReward reward) {
			// The book's share detail carries the two recommendation lists; a reload after a
			// share keeps the rows already shown.
			if (requestId == commentCount) {
				bookShare = share;
				direction = pageDirection;
				if (adapter.getCount() == 0) {
					adapter.setGuessData(guess, other);
				}
				showContent();
			}
			// The base handler is still called for every reply, matched or not.
			super.onBookShare(requestId, share, guess, other, next, pageDirection, reward);
		}

		@Override
		public void onBookShareFailed(int requestId, int code, String info) {
			// The failure view is shown only when no rows exist yet, so a failed reload leaves the
			// rows already shown on screen.
			if (requestId == commentCount && adapter.getCount() == 0) {
				showFailure();
			}
			super.onBookShareFailed(requestId, code, info);
		}

		@Override
		public void handleSocialResponse(SocialResponseEvent response) {
			// For a media list, its size becomes the header count text and the adapter's comment
			// count. A null payload changes nothing.
			if (response.getType() == SocialResponseEvent.TYPE_MEDIA) {
				final List<?> mediaList = (List<?>) response.getPayload();
				if (mediaList == null) {
					return;
				}
				commentCountText.setText(formatCommentCount(mediaList.size()));
				commentCountText.setVisibility(View.VISIBLE);
				if (null != adapter) {
					adapter.setCommentCount(mediaList.size());
				}
			} else if (response.getType() == SocialResponseEvent.TYPE_MEDIA_BY_ID) {
				if (response.isSuccess()) {
					int count = ((Integer) response.getPayload()).intValue();
					if (null != adapter) {
						adapter.setBookCount(count);
					}
				}
			} else if (response.getType() == SocialResponseEvent.TYPE_SUBSCRIBE_COMMENT) {
				// After a successful comment response the share detail is requested again.
				// onBookShare then refreshes bookShare and direction but keeps the rows, because
				// the adapter is no longer empty.
				if (response.isSuccess() && subscribe != null) {
					commentCount = -1;
					loadCommentCount(subscribe);
				}
			} else if (response.getType() == SocialResponseEvent.TYPE_BOOK_SHARE_REWARD) {
				if (response.isSuccess() && response.getPayload() != null) {
					BookShareReward reward = (BookShareReward) response
							.getPayload();
					showReward(reward);
				} else {
					// A failed or empty reward response hides the whole reward panel.
					findViewById(R.id.layout_reward).setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * WeChat, Yixin and Alipay share callbacks all funnel success into trackTrailer, and their
	 * failures are ignored.
	 */
	private final WXSendCallback wxListener = new WXSendCallback() {
		@Override
		public void onSendSuccess(String transaction) {
			trackTrailer();
		}

		@Override
		public void onSendFailed(String transaction, String reason) {
		}
	};

	private final ShareResultListener apShareListener = new ShareResultListener() {
		@Override
		public void onSuccess(String transaction) {
			trackTrailer();
		}

		@Override
		public void onFailure(String transaction, String errorMessage) {
		}
	};

	private final ShareCallback yxListener = new ShareCallback() {
		@Override
		public void onSuccess(String action) {
			trackTrailer();
		}

		@Override
		public void onError(String action, String error) {
		}
	};

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Guests are sent to login first; others open the reward page with request code 100, which
		// onActivityResult watches.
		case R.id.layout_reward:
			if (ServiceFacade.getInstance().isGuest()) {
				LoginCollectionActivity.startForResult(this, -1, -1);
			} else {
				BookRewardActivity.start(this, subscribe.getId(), 100);
			}
			if (subscribe != null) {
				EventTracker.trackPoint("", new String[] {});
			}
			break;
		case R.id.br_bookstore:
			EventTracker.trackEndEnterCenterClick();
			if (subscribe != null) {
				EventTracker.trackPoint("", new String[] {});
			}
			MainGridActivity.startMainGridWithTab(this, 0);
			// The page ids are broadcast only when direction exists and both ids are non-empty, so
			// that the receiving side can jump to that page.
			if (direction != null && !TextUtils.isEmpty(direction.getPId())
					&& !TextUtils.isEmpty(direction.getSubPId())) {
				intent = new Intent();
				intent.putExtra("", direction.getPId());
				intent.putExtra("subp_id", direction.getSubPId());
				intent.setAction("com.netease.pris.activity.BookRecommendActivity");
				sendBroadcast(intent);
			}
			break;
		case R.id.br_back:
			// RESULT_OK lets a caller that used launchForResult know the screen was closed through
			// the back button.
			setResult(RESULT_OK);
			if (subscribe != null) {
				EventTracker.trackPoint("", new String[] {});
			}
			finish();
			break;
		case R.id.br_bookshelf:
			EventTracker.trackEndBookshelfClick();
			if (subscribe != null) {
				EventTracker.trackPoint("", new String[] {});
			}
			MainGridActivity.startMainGridWithTab(this, 1);
			break;
		case R.id.br_share:
			ActionTracker.logEvent(4210, subscribe.getId());
			EventTracker.trackPoint("", new String[] {});

			// The click is tracked as a gift when the share detail marks the book as handsel, and
			// otherwise as a plain share.
			if (bookShare != null && bookShare.getHandsel()) {
				EventTracker.trackEndGiftClick();
			} else {
				EventTracker.trackBookEndShareClick(subscribe.getTitle());
			}

			// The panel is refilled with the cached channel list on every open and shown over the
			// full size of the content root view.
			shareHelper.fillPages(getShareTypes());
			shareHelper.setActionListener(shareListener);
			shareHelper.showAt(getContentRootView(), getContentRootView().getWidth(), getContentRootView().getHeight(), 0);
			break;
		case R.id.layout_comment:
			EventTracker.trackBookEndCommentClick(subscribe.getTitle());
			EventTracker.trackPoint("", new String[] {});
			// Local SD card books open the plain info page, and other books open it with options.
			if (subscribe.isLocalSDCardBook()) {
				SubsInfoActivity.start(this, subscribe);
			} else {
				SubsInfoActivity.startWithOptions(this, subscribe, false, true,
						false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Counts above 9999 are replaced by a fixed string resource. For example, 12000 gives that
	 * resource text and 42 gives "42", because the empty prefix turns the int into a String.
	 */
	private String formatCommentCount(int count) {
		String countStr = "";
		if (count > 9999) {
			return getString(R.string.book_recommend_comment_count);
		} else {
			return countStr + count;
		}
	}

	/**
	 * Takes an Object and casts it to Subscribe. It stores the id returned for the share-detail
	 * request, and does nothing while a request is already pending.
	 */
	private void loadCommentCount(Object subscribeObject) {
		if (commentCount == -1) {
			commentCount = SocialTaskManager
					.getBookShareDetailRequest(((Subscribe) subscribeObject).getId());
		}
	}

	/**
	 * Sends the guess request only once and only when bookId is set.
	 */
	final void loadBookCount() {
		if (bookCount == -1 && !TextUtils.isEmpty(bookId)) {
			bookCount = SocialTaskManager.getBookShareGuessRequest(bookId);
		}
	}

	private void showReward(BookShareReward bookShareReward) {
		// A non-empty guide text replaces the finish image and tip with the guide; an empty guide
		// restores them.
		if (TextUtils.isEmpty(bookShareReward.getGuide())) {
			finishImage.setVisibility(View.VISIBLE);
			tipText.setVisibility(View.VISIBLE);
			findViewById(R.id.tv_reward_guide).setVisibility(View.GONE);
		} else {
			finishImage.setVisibility(View.GONE);
			tipText.setVisibility(View.GONE);
			findViewById(R.id.tv_reward_guide).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_reward_guide))
					.setText(bookShareReward.getGuide());
		}
		findViewById(R.id.layout_reward).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_reward).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_reward_desc))
				.setText(subscribe.isIntegrity() ? R.string.book_recommend_reward_finish
						: R.string.book_recommend_reward_unfinish);

		// The total is shown only when positive. For example, a total of 3 fills the count format
		// string with "3", while 0 hides the view.
		long count = bookShareReward.getTotal();
		findViewById(R.id.tv_reward_count).setVisibility(
				count > 0 ? View.VISIBLE : View.GONE);
		if (count > 0) {
			((TextView) findViewById(R.id.tv_reward_count)).setText(getString(
					R.string.book_recommend_reward_count, String.valueOf(count)));
		}

		// The list is raw, so each element is cast to BookShareRewardUserItem when bound. An empty
		// or null list leaves the RecyclerView without a new adapter.
		final List list = bookShareReward.getList();
		if (list != null && list.size() > 0) {
			RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_reward);
			recyclerView.setLayoutManager(new LinearLayoutManager(context,
					LinearLayoutManager.HORIZONTAL, false));
			recyclerView.setAdapter(new RecyclerView.Adapter() {
				@Override
				public RecyclerView.ViewHolder onCreateViewHolder(
						ViewGroup parent, int viewType) {
					return new ItemViewHolder(
							LayoutInflater.from(
									context.getApplicationContext()).inflate(
									R.layout.view_book_recommend_user_rewark,
									parent, false));
				}

				@Override
				public void onBindViewHolder(RecyclerView.ViewHolder holder,
						int position) {
					BookShareRewardUserItem book = (BookShareRewardUserItem) list.get(position);
					((ItemViewHolder) holder).bindData(book);
				}

				@Override
				public int getItemCount() {
					return list.size();
				}
			});
		}
	}

	/**
	 * Wraps one reward user row. bindData clears and hides the description when the item or its
	 * text is empty, so a recycled row shows no old text.
	 */
	static class ItemViewHolder extends RecyclerView.ViewHolder {

		public ItemViewHolder(View itemView) {
			super(itemView);
		}

		public void bindData(BookShareRewardUserItem userItem) {
			TextView rewardDesc = (TextView) itemView
					.findViewById(R.id.tv_reward_desc);
			if (userItem != null && !TextUtils.isEmpty(userItem.getDesc())) {
				rewardDesc.setText(userItem.getDesc());
				rewardDesc.setVisibility(View.VISIBLE);
			} else {
				rewardDesc.setText("");
				rewardDesc.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sends the guess-interest show event on the first call only.
	 */
	final void trackFirstView() {
		if (firstShow) {
			EventTracker.trackEndGuessInterestShow();
			firstShow = false;
		}
	}

	/**
	 * Built on the first call with five base channels, plus thirteen more when the book is a
	 * handsel book, giving eighteen. The list is then cached, so a later change in handsel status
	 * does not rebuild it.
	 */
	private LinkedList<Integer> getShareTypes() {
		if (shareTypes == null) {
			shareTypes = new LinkedList<Integer>();
			shareTypes.add(9);
			shareTypes.add(15);
			shareTypes.add(12);
			shareTypes.add(13);
			shareTypes.add(14);
			// 赠书时追加更多分享渠道
			if (subscribe.isBookHandsel()) {
				shareTypes.add(5);
				shareTypes.add(8);
				shareTypes.add(21);
				shareTypes.add(7);
				shareTypes.add(6);
				shareTypes.add(11);
				shareTypes.add(16);
				shareTypes.add(17);
				shareTypes.add(18);
				shareTypes.add(19);
				shareTypes.add(20);
				shareTypes.add(22);
				shareTypes.add(23);
			}
		}
		return shareTypes;
	}

	/**
	 * 分享到微信、易信、支付宝等平台
	 */
	private String shareToPlatform(boolean shareOnSite,
			Subscribe currentSubscribe, int platform, int imagePlatForm) {
		String transaction = null;
		// Uses the cached cover when one exists. Otherwise it falls back to the app share icon and
		// sets hasImage to false, so the helpers know no real cover is attached.
		Bitmap coverBitmap = loadCoverBitmap(currentSubscribe
				.getSourceListCoverImage());
		boolean hasImage = true;
		if (coverBitmap == null) {
			Resources res = context.getResources();
			BitmapDrawable bitmapTemp = null;
			assert res.getDrawable(R.drawable.ic_share_yuedu) != null;
			bitmapTemp = (BitmapDrawable) res
					.getDrawable(R.drawable.ic_share_yuedu);
			if (bitmapTemp != null) {
				coverBitmap = bitmapTemp.getBitmap();
			}
			hasImage = false;
		}
		String text = ShareTextBuilder.build(subscribe, platform);
		String webUrl = "";
		boolean isHandsel = false;
		// For handsel shares the web url from bookShare is passed on; otherwise webUrl stays empty
		// and isHandsel false.
		if (bookShare != null && bookShare.getHandsel()) {
			isHandsel = true;
			webUrl += bookShare.getWebUrl();
		}
		try {

			// Platform 0 goes to WeChat, 1 to Yixin and 4 to Alipay, each returning the helper's
			// transaction. Platform 2 goes to QQ and any other value returns null, as does any
			// exception, which is logged.
			switch (platform) {
			case 0:
				return WXShareHelper.shareSubscribe(PrisApp.getInstance()
						.getWxApi(), currentSubscribe, text, coverBitmap,
						hasImage, shareOnSite, isHandsel, webUrl);
			case 1:
				return YXMessageHelper.shareBook(PrisApp.getInstance()
						.getYixinApi(), currentSubscribe, text, coverBitmap,
						hasImage, imagePlatForm, isHandsel, webUrl);
			case 2:
				QQShare.share(this, currentSubscribe, text, shareOnSite,
						currentSubscribe, "");
				return transaction;
			case 4:
				return AlipayShareHelper.share(PrisApp.getInstance()
						.getAlipayApi(), currentSubscribe, text, coverBitmap,
						hasImage, shareOnSite);
			default:
				return transaction;
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		return transaction;
	}

	/**
	 * 获取缓存的bitmap
	 */
	private Bitmap loadCoverBitmap(String url) {
		Bitmap coverBitmap = null;
		// An empty url returns null. Otherwise the url is encoded into a cache key, and only a
		// valid cache entry is decoded, sampled for a 128 by 128 target.
		if (!TextUtils.isEmpty(url)) {
			String key = AuthEncoder.encode(url);
			CacheEntry cacheEntry = CacheManager.getEntry(key, false);
			if (cacheEntry != null && cacheEntry.isValid()) {
				coverBitmap = BitmapUtils.decodeSampledFile(
						cacheEntry.getFilePath(), 128, 128);
			}
		}
		return coverBitmap;
	}

	private void forwardShare(int sourceType) {
		if (subscribe == null) {
			return;
		}
		// Handsel books get the web url appended to the text. A cover image url is sent only for
		// book-status items.
		String text = ShareTextBuilder.build(subscribe, sourceType);
		if (bookShare != null && bookShare.getHandsel()) {
			text += bookShare.getWebUrl();
		}
		String imageUrl = null;
		if (subscribe.isBookStatus()) {
			imageUrl = subscribe.getSourceCoverImage();
		}
		PRISForwardActivity.startShareSourceFromBookRecommend(context, text, imageUrl,
				sourceType, subscribe, "Interface_BookTrailer");
	}

	final void trackTrailer() {
		// Does nothing without a book; otherwise it posts a comment request for the share and then
		// logs the share result.
		if (subscribe == null) {
			return;
		}
		SocialTaskManager.postSubscribeCommentRequest(subscribe, null,
				sourceType, "Interface_BookTrailer");
		// The result category passed is 4 for uploaded books, 1 for other book-status items and 0
		// for the rest.
		if (subscribe.isBookStatus() && subscribe.isBookUpload()) {
			ActionTracker.logShareResult(subscribe.getId(),
					WeiboAccount.getSourceName(sourceType),
					4);
		} else {
			ActionTracker.logShareResult(subscribe.getId(),
					WeiboAccount.getSourceName(sourceType),
					subscribe.isBookStatus() ? 1 : 0);
		}
	}

}
