/*
 * Runs the reader for one PDF book. It opens the document through PDFCore, asks for a password
 * when one is needed, and shows the pages in one of three content views chosen by viewMode: a
 * vertical ComicListView (0), a reflowed ReflowView (1) or a page-flipping PageFlipView (2). The
 * user's BookLayout record for the book supplies the start page, view mode, font level and crop
 * spec, and saveReadingProgress writes them back. A toolbar overlay holds panels for navigation,
 * brightness, book settings, search, cropping, sharing and syncing, and each panel toggle closes
 * the other panels first. Listeners registered with task managers and share entry activities in
 * onCreate are removed again in onDestroy.
 */
package com.netease.pris.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.MediaColumns;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.netease.Log.Logger;
import com.netease.b.subscribe.ToastUtils;
import com.netease.comic.view.ComicListView;
import com.netease.comic.zoom.GestureCallback;
import com.netease.comic.zoom.OnCompleteListener;
import com.netease.cache.CacheEntry;
import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.net.cache.CacheManager;
import com.netease.image.BitmapUtils;
import com.netease.juvpris.R;
import com.netease.k2pdfopt.ReflowSettings;
import com.netease.k2pdfopt.ReflowView;
import com.netease.k2pdfopt.TestReflowOnNative;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.adapter.BookBuyListener;
import com.netease.pris.activity.adapter.PdfBuyListener;
import com.netease.pris.activity.adapter.PdfGridAdapter;
import com.netease.pris.activity.adapter.PdfPagesAdapter;
import com.netease.pris.activity.dialog.LoadingDialog;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.activity.view.AnimationOverlayView;
import com.netease.pris.activity.view.BatteryView;
import com.netease.pris.activity.view.BookShortcutCreator;
import com.netease.pris.activity.view.EasyEyeController;
import com.netease.pris.activity.view.EasyEyePrompt;
import com.netease.pris.activity.view.GetGoldView;
import com.netease.pris.activity.view.OnTouchDownListener;
import com.netease.pris.activity.view.OnTurnPageLimitListener;
import com.netease.pris.activity.view.PDFOutlineView;
import com.netease.pris.activity.view.PageFlipView;
import com.netease.pris.activity.view.PdfTailorView;
import com.netease.pris.activity.view.ReadRelativeLayout;
import com.netease.pris.activity.view.ReadTimeTracker;
import com.netease.pris.activity.view.ShareMenuListener;
import com.netease.pris.activity.view.SharePanel;
import com.netease.pris.activity.view.TextInputListener;
import com.netease.pris.app.PrisApp;
import com.netease.pris.apshare.AlipayShareHelper;
import com.netease.pris.apshare.ShareEntryActivity;
import com.netease.pris.apshare.ShareResultListener;
import com.netease.pris.atom.data.ReadBookDuration;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.formats.pdf.OutlineItem;
import com.netease.pris.book.formats.pdf.PdfAsyncTask;
import com.netease.pris.book.formats.pdf.PdfOutlineHolder;
import com.netease.pris.book.manager.PDFCore;
import com.netease.pris.book.model.BookDownloadInfo;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.Note;
import com.netease.pris.cache.BookDao;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.image.ShareTextBuilder;
import com.netease.pris.msgcenter.MsgCenterManager;
import com.netease.pris.msgcenter.MsgIdListener;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.qqshare.QQShare;
import com.netease.pris.qqshare.QQShareCallback;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.storage.plugin.PluginLoader;
import com.netease.pris.wxapi.WXEntryActivity;
import com.netease.pris.wxapi.WXSendCallback;
import com.netease.pris.wxapi.WXShareHelper;
import com.netease.pris.yxapi.ShareCallback;
import com.netease.pris.yxapi.YXEntryActivity;
import com.netease.pris.yxapi.YXMessageHelper;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class PDFActivity extends BaseActivity implements OnTurnPageLimitListener, OnTouchDownListener, MsgIdListener {

	/**
	 * Crop values built from pageScaleSpec by parsePageScales; an empty array means no cropping.
	 * The field is static, so it is shared by every instance and replaced on each parse.
	 * showTailorPanel passes it to PdfTailorView.
	 */
	public static float[] pageScales;
	LinkedList<Integer> shareMenuItems;
	SharePanel shareMenu;
	View downloadView;
	Dialog downloadDialog;
	ReadRelativeLayout rootLayout;
	RelativeLayout contentLayout;
	PageFlipView pagerView;
	ReflowView reflowView;
	PDFOutlineView outlineView;
	ComicListView listView;
	View pageTimeBar;
	ViewSwitcher searchSwitcher;
	private boolean searchVisible;
	ImageView searchExitButton;
	ImageView searchBackButton;
	ImageView searchForwardButton;
	EditText searchEdit;
	ImageView searchCloseButton;
	private View brightnessPanel;
	private View bookSettingPanel;
	private View pageTurnPanel;
	Button wordSizeSmallerButton;
	Button wordSizeBiggerButton;
	SeekBar bookBrightnessSeekBar;
	SeekBar pdfBrightnessSeekBar;
	ImageView pdfDarkenView;
	ImageView pdfLightenView;
	Button bookBrightnessSystemButton;
	Button pdfBrightnessSystemButton;
	View moreLayout;
	View detailLayout;
	TextView detailText;
	View tailorLayout; // 剪裁
	private View tailorLine;
	View shareLayout; // 分享
	private View shareLine;
	GetGoldView goldView;
	View toolbarView;
	boolean toolbarShown;
	EditText passwordEdit;
	private LinearLayout navigationLayout;
	private LinearLayout pdfMoreLayout;
	LinearLayout bottomBar;
	private View bottomSetLayout;
	private RelativeLayout bottomSearchBar;
	SeekBar pageSlider;
	ImageView prePageView;
	ImageView nextPageView;
	TextView pageNumberText;
	ImageView backButton;
	private TextView titleText;
	View brightnessButton; // 亮度
	ImageView markYesView;
	ImageView markNoView;
	View reflowButton;
	View setButton;
	View rotateButton;
	View pageButton;
	View tocButton;
	private ImageView dotImage;
	private ImageView tailorRightArrow;
	private ImageView tailorDot;
	MessageDialog skipPageDialog;
	BookLayout currentLayout;
	Dialog pendingDialog;
	/**
	 * Start page and totalLength copied from the book record in onCreate, or 0 and 0L for a book
	 * that has never been opened.
	 */
	BookLayout savedLayout;
	/**
	 * Set together with markPage by onPageMarkLoaded. When the catalog update task succeeds,
	 * bookUpdateListener jumps to markPage, and resetPageMark then clears both fields.
	 */
	boolean hasPageMark;
	int markPage;
	LoadingDialog loadingDialog;
	MessageDialog operateDialog;
	MessageDialog addShelfDialog;
	MessageDialog buyDialog;
	/**
	 * Comma-separated crop spec. initReader loads it from the record's label, the crop panel
	 * replaces it, and saveReadingProgress writes it back to label.
	 */
	String pageScaleSpec;
	View searchLayout; // 搜索
	private View easyEyeChooseLayout;
	private ImageView easyEyeChooseImage;
	private ProgressBar downloadProgress;
	private Button installEasyEyeButton;
	private View createShortcutLine;
	View createShortcutLayout;
	SurfaceView surfaceView;
	ViewStub guideStub;
	RelativeLayout overlayLayout;
	PdfGridAdapter pageAdapter;
	View tempBar;
	TextView addBookshelfText;
	TextView synchronizeText;
	private PdfTailorView tailorView;
	private PdfAsyncTask<Void, Integer, SharedPageState> searchTask;
	private AlertDialog.Builder passwordDialogBuilder;
	Subscribe subscribe;
	MimeType mimeType;
	MimeType subMimeType;
	String extType;
	int bookFlag;
	private BroadcastReceiver batteryReceiver;
	private IntentFilter batteryFilter;
	/**
	 * Battery level as a fraction from 0 to 1, set by the battery broadcast and drawn in list
	 * mode's page-time bar.
	 */
	float batteryPercent;
	private long resumeTime;
	/**
	 * Sums foreground time across pause and resume cycles. onDestroy reports it in whole seconds,
	 * and exitReader adds the current stretch to it for the five-minute shelf prompt.
	 */
	private long readDuration;
	String sourceTag;
	int shareChannel;
	EasyEyePrompt easyEyeHelper;
	EasyEyeController easyEyeChooser;
	ReadTimeTracker statsCollector;
	int scrollThreshold;
	AnimationOverlayView bookmarkGuideView;
	boolean imageChecked;
	boolean copyrightChecked;
	ImageView publicCheckBox;
	ImageView copyrightCheckBox;
	private final int maxWidth = 4;
	PDFCore pdfCore = null;
	private TestReflowOnNative reflowNative = null;
	/**
	 * True while the window follows the system brightness. applyBrightnessSetting and
	 * refreshBrightnessTheme reload it from PRISActivityBookSetting.
	 */
	boolean systemBrightness = true;
	HighlightMode turnMode = HighlightMode.DEFAULT;
	/**
	 * Main-thread handler for delayed UI work; onDestroy removes all of its callbacks and
	 * messages.
	 */
	final Handler mainHandler = new Handler();
	boolean finishing = false;
	private boolean volumeKeysTurnPage = false;
	/**
	 * Page remembered by shareBookToBrowser before it leaves for login or the browser.
	 */
	int pageBeforeLogin = 0;
	int bookmarkPage = -1;
	/**
	 * Id of the pending cloud-info download, or -1 when none is pending; socialListener resets it
	 * when that task reports.
	 */
	int cloudInfoTaskId = -1;
	boolean paused = false;
	boolean refreshOnResume = false;
	/**
	 * keepScreenOn mirrors the user setting, while screenOnApplied tracks whether
	 * FLAG_KEEP_SCREEN_ON is set on the window right now.
	 */
	boolean keepScreenOn = false;
	boolean screenOnApplied = false;
	/**
	 * Reflow font level, read from the record's count field and saved back there. The font-size
	 * methods keep it within -4..7, and it starts at 3 when no record exists.
	 */
	private int fontLevel = 3;
	/**
	 * catalogId and shelfId hold the ids returned by PrisTaskManager, so bookUpdateListener can
	 * match completions to them; -1 means no task of that kind is pending.
	 */
	int catalogId = -1;
	int shelfId = -1;
	boolean turnPageEnabled = false;
	int browseFrom = 0;
	boolean tocUpdated = false;
	/**
	 * Set by toggleOrientation just before it requests a new orientation. As a result,
	 * onConfigurationChanged swaps content views only for rotations started from the rotate
	 * button.
	 */
	private boolean orientationChanging = false;
	/**
	 * Selects which of listView (0), reflowView (1) or pagerView (2) is live. Most page methods
	 * use the matching view without a null check, so this value must stay in step with
	 * contentLayout.
	 */
	int viewMode = 0;
	int tabType = 0;
	/**
	 * Limits downloadBookCloudInfo to one request per activity, because nothing resets this flag.
	 */
	private boolean cloudInfoRequested = false;
	boolean readChecked = false;
	final int animationDelay = 650;
	private int pageCount = 0;

	/**
	 * Passed to BrowserActivity. It answers false to every fallback and true to every URL load,
	 * whatever the error code.
	 */
	UrlCallback browserCallback = new UrlCallback() {
		public boolean onFallback(int errorCode, String url) {
			return false;
		}

		public boolean onUrlLoading(int errorCode, String url) {
			return true;
		}
	};

	/**
	 * Buy callback for the pager's adapter; adapterListener below is the same for the list
	 * adapter. Both route to shareBookToBrowser.
	 */
	BookBuyListener pageListener = new BookBuyListener() {
		@Override
		public void onBuyClick() {
			shareBookToBrowser();
		}
	};

	PdfBuyListener adapterListener = new PdfBuyListener() {
		@Override
		public void onBuyClick() {
			shareBookToBrowser();
		}
	};

	/**
	 * Shared by both brightness bars so they always show the same value. setProgress calls made by
	 * code arrive with fromUser false and only mirror the value. A drag by the user also switches
	 * to custom brightness, and saves and applies the value.
	 */
	SeekBar.OnSeekBarChangeListener brightnessListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			pdfBrightnessSeekBar.setProgress(progress);
			bookBrightnessSeekBar.setProgress(progress);
			if (fromUser) {
				applyCustomBrightness();
				saveBrightness(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	/**
	 * Receives PrisTaskManager results for every task but acts only on ids that match shelfId or
	 * catalogId. It resets the matched id to -1, so any later report for that task is ignored.
	 */
	ResultHandler bookUpdateListener = new ResultHandler() {

		@Override
		public void notifyCompleted(int id) {
			onTaskFinished(id, true);
		}

		@Override
		public void notifyFailed(int id) {
			onTaskFinished(id, false);
		}

		// For the shelf task, closes the loading dialog and, on success, hides the add-to-shelf
		// text. For the catalog task, closes the progress dialog and jumps to the remembered page
		// only on success; the page mark is cleared either way.
		public void onTaskFinished(int taskId, boolean success) {
			if (taskId == shelfId) {
				shelfId = -1;
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				if (success) {
					setAddBookshelfVisible(false);
				}
			} else if (taskId == catalogId) {
				catalogId = -1;
				dismissCatalogDialog();
				if (success && hasPageMark) {
					goToPage(markPage);
				}
				resetPageMark();
			}
		}

		@Override
		public void notifyProgress(int taskId, int progress) {
			if (taskId == catalogId) {
				updateCatalogProgress(progress);
			}
		}
	};

	/**
	 * In list mode, keeps the page-time bar's page label on the first visible item while the user
	 * scrolls.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (pageTimeBar != null) {
				updatePageNumber(firstVisibleItem);
			}
		}
	};

	/**
	 * In list mode, a completed comic-list action closes the toolbar if it is open.
	 */
	OnCompleteListener comicActionListener = new OnCompleteListener() {
		@Override
		public void onComplete() {
			if (toolbarShown) {
				hideToolbar();
			}
		}
	};

	/**
	 * List-mode tap zones: a centre tap toggles the toolbar, an end-zone tap closes it, and a
	 * start-zone tap does nothing.
	 */
	GestureCallback comicListener = new GestureCallback() {
		@Override
		public void onStartZoneTapped() {
		}

		@Override
		public void onCenterTapped() {
			toggleToolbar();
		}

		@Override
		public void onEndZoneTapped() {
			if (toolbarShown) {
				hideToolbar();
			}
		}
	};

	/**
	 * ReflowView reports through this handler. Any message refreshes the bookmark icon for the
	 * current reflow page and shows the reflow first-time guide if it is still pending.
	 */
	private Handler reflowHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (reflowView != null) {
				updateBookmarkIcon(reflowView.getCurrentIndex());
			}
			showFirstTimeGuide(false);
		}
	};

	/**
	 * Switches back to system brightness and saves that choice. It then restyles both bars as
	 * disabled and lets the window follow the system level.
	 */
	View.OnClickListener systemBrightnessListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			systemBrightness = true;
			PRISActivityBookSetting.setSystemLight(PDFActivity.this, systemBrightness);
			refreshBrightnessTheme();
			applyBrightnessSetting();
		}
	};

	/**
	 * One dispatcher, keyed on view id, for clicks on toolbar buttons and panel items.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// The search buttons step through hits: -1 searches backward from the last hit and 1
			// searches forward (see startSearch).
			case R.id.pdf_search_back:
				startSearch(-1);
				break;
			case R.id.pdf_search_forward:
				startSearch(1);
				break;
			case R.id.pdf_search_close:
				cancelSearch();
				hideSearchBar();
				break;
			case R.id.pdf_search_exit:
				cancelSearch();
				hideSearchBar();
				hideToolbar();
				break;
			case R.id.add_bookshelf:
				addToShelf();
				break;
			case R.id.back_btn:
				exitReader();
				break;
			case R.id.toc_btn:
				hideToolbar();
				outlineView.setVisibility(View.VISIBLE);
				break;
			// The reflow button toggles. In reflow mode it restores the list or the pager,
			// depending on orientation; in any other mode it enters reflow.
			case R.id.reflow_btn:
				if (viewMode == 1) {
					restoreFromReflow();
				} else {
					switchToReflowMode();
				}
				break;
			case R.id.page_btn:
				toggleNavigationBar();
				break;
			case R.id.set_btn:
				toggleBookSetting();
				break;
			case R.id.rotate_btn:
				toggleOrientation();
				break;
			// On the first page a tap shows the first-page toast instead of moving. On the last
			// position, onNextLimit chooses between a toast and the recommendation screen.
			// getPageCount may count one position past the document's pages.
			case R.id.pre_page:
				if (getCurrentPage() > 0) {
					goToPage(getCurrentPage() - 1);
				} else {
					onPrevLimit();
				}
				break;
			case R.id.next_page:
				if (getCurrentPage() < getPageCount() - 1) {
					goToPage(getCurrentPage() + 1);
				} else {
					onNextLimit();
				}
				break;
			case R.id.button_word_size_smaller:
				increaseFontSize();
				break;
			case R.id.button_word_size_bigger:
				decreaseFontSize();
				break;
			case R.id.brightness_btn:
				toggleBrightnessPanel();
				break;
			case R.id.pdf_darken:
			// Each tap moves custom brightness by 15 points, clamped to 0..100; for example, 95
			// lightened gives 110, clamped to 100. Both bars are updated, custom mode is switched
			// on, and the value is saved and applied to the window.
			case R.id.pdf_lighten: {
				int light = PRISActivityBookSetting.getHighLight(PDFActivity.this);
				light += view.getId() == R.id.pdf_darken ? -15 : 15;
				if (light > 100) {
					light = 100;
				} else if (light < 0) {
					light = 0;
				}
				pdfBrightnessSeekBar.setProgress(light);
				bookBrightnessSeekBar.setProgress(light);
				applyCustomBrightness();
				saveBrightness(light);
				break;
			}
			case R.id.imageView_synchronize:
				showSyncPopup();
				break;
			case R.id.linearLayout_more:
				toggleMorePanel();
				break;
			case R.id.relativeLayout_share:
				hideToolbar();
				showSharePanel();
				break;
			case R.id.relativeLayout_search:
				hideAllPanels();
				onSearchRequested();
				break;
			case R.id.relativeLayout_detail:
				hideAllPanels();
				BrowserActivity.startWithSubscribe(PDFActivity.this, subscribe, null, browseFrom, browserCallback,
						false);
				break;
			// Opening the crop panel clears the new-feature preference, so updateTailorDot hides
			// the red dots from then on.
			case R.id.relativeLayout_tailor:
				hideAllPanels();
				AppPrefs.setNeedShowPdfTailor(false);
				updateTailorDot();
				showTailorPanel();
				break;
			case R.id.relativeLayout_create_shortcut:
				hideToolbar();
				new BookShortcutCreator(subscribe).createShortcut();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Every successful share, from any of the four channel callbacks, is reported through
	 * reportShare; failures are ignored.
	 */
	WXSendCallback wxListener = new WXSendCallback() {
		@Override
		public void onSendSuccess(String transaction) {
			reportShare();
		}

		@Override
		public void onSendFailed(String transaction, String reason) {
		}
	};

	ShareResultListener shareListener = new ShareResultListener() {
		@Override
		public void onSuccess(String transaction) {
			reportShare();
		}

		@Override
		public void onFailure(String transaction, String errorMessage) {
		}
	};

	ShareCallback yxListener = new ShareCallback() {
		@Override
		public void onSuccess(String action) {
			reportShare();
		}

		@Override
		public void onError(String action, String error) {
		}
	};

	private QQShareCallback qqListener = new QQShareCallback() {
		@Override
		public void onSuccess() {
			reportShare();
		}

		@Override
		public void onFailure(String errorMessage) {
		}
	};

	/**
	 * Stores the chosen channel before forwarding, so that reportShare, called later by a share
	 * callback, reports that same channel.
	 */
	ShareMenuListener shareMenuListener = new ForwardShareListener() {
		@Override
		public void onForward(int type) {
			shareChannel = type;
			forwardTo(type);
		}
	};

	/**
	 * A long press steps brightness once by 15, clamped to 0..100; for example, 10 darkened gives
	 * -5, clamped to 0. Only the bars change here. The new value waits in the view's tag until
	 * touchListener saves it when the finger lifts.
	 */
	View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			int dx = (v.getId() == R.id.pdf_darken) ? -15 : 15;
			systemBrightness = false;
			int oldLight = PRISActivityBookSetting.getHighLight(PDFActivity.this);
			int newLight = oldLight + dx;
			if (newLight > 100) {
				newLight = 100;
			} else if (newLight < 0) {
				newLight = 0;
			}
			if (newLight != oldLight) {
				pdfBrightnessSeekBar.setProgress(newLight);
				bookBrightnessSeekBar.setProgress(newLight);
			}
			v.setTag(Integer.valueOf(newLight));
			return true;
		}
	};

	/**
	 * On finger-up, saves a brightness value that longClickListener left in the view's tag, and
	 * clears the tag so the value is saved only once. Returning false lets the view handle the
	 * event as well.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				Integer light = (Integer) v.getTag();
				if (light != null) {
					v.setTag(null);
					saveBrightness(light.intValue());
				}
			}
			return false;
		}
	};

	/**
	 * Forwards each message's arg1 as catalog download progress.
	 */
	Handler catalogHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			updateCatalogProgress(message.arg1);
		}
	};

	/**
	 * Watches the book upload started by startSynchronize. startSynchronize registers it with
	 * SocialTaskManager, and onDestroy removes it.
	 */
	ProcessListener offlineListener = new ProcessListener() {
		@Override
		public int onStatusChanged(int status, Object data) {
			// statuses 2 to 5 are errors and 7 the end of the work; the text arrives as a String
			if (data instanceof String) {
				if (status >= 2 && status <= 5) {
					onErrorArrived(data);
				} else if (status == 7) {
					onMessageArrived(data);
				}
			}
			return 0;
		}

		public void onMessageArrived(Object msg) {
			showToastMessage(msg);
		}

		public void onErrorArrived(Object error) {
			// The sync button hidden by startSynchronize becomes visible again after an error. The
			// change goes through runOnUiThread, as the toast helpers' changes do.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					synchronizeText.setVisibility(View.VISIBLE);
				}
			});
			showErrorMessage(error);
		}
	};

	SocialResponseHandler socialListener = new SocialResponseHandler() {
		@Override
		public void onBookCloudInfoDownloaded(int taskId, Object data) {
			if (taskId == cloudInfoTaskId) {
				cloudInfoTaskId = -1;
			}
		}
	};

	/**
	 * Registered with PrisTaskManager in onCreate. It handles statuses like offlineListener but
	 * leaves the sync button alone on errors.
	 */
	ProcessListener offlineSyncListener = new ProcessListener() {
		@Override
		public int onStatusChanged(int status, Object data) {
			// statuses 2 to 5 are errors and 7 the end of the work; the text arrives as a String
			if (data instanceof String) {
				if (status >= 2 && status <= 5) {
					onErrorArrived(data);
				} else if (status == 7) {
					onMessageArrived(data);
				}
			}
			return 0;
		}

		public void onMessageArrived(Object msg) {
			showToastMessage(msg);
		}

		public void onErrorArrived(Object error) {
			showErrorMessage(error);
		}
	};

	/**
	 * Runs 600000 ms (ten minutes) after applyWindowSettings or after the last touch, and clears
	 * FLAG_KEEP_SCREEN_ON so the screen may sleep. onTouchDown reschedules it and sets the flag
	 * again.
	 */
	Runnable hideFullscreenTask = new Runnable() {
		@Override
		public void run() {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			getWindow().setAttributes(params);
			screenOnApplied = false;
		}
	};

	private TextInputListener tailorListener = new TextInputListener() {
		@Override
		public void onTextConfirmed(String scaleSpec) {
			// The new crop spec is applied at once and saved in the record's label on the next
			// save; the panel closes on the onCancelled that follows.
			pageScaleSpec = scaleSpec;
			// pageScales is rebuilt before the pager redraws; the list and reflow views are not
			// refreshed here.
			parsePageScales();
			if (pagerView != null) {
				pagerView.refreshViews();
			}
		}

		@Override
		public void onCancelled() {
			hideTailorPanel();
		}
	};

	/**
	 * Returns the opened document, or null when the PDFCore constructor throws for any reason;
	 * callers show the open-failed dialog on null. On success, the shared outline holder is
	 * cleared so an earlier book's outline is not reused.
	 */
	private PDFCore openDocument(String path) {
		Logger.e("PDFActivity", "Trying to open " + path);
		Log.d("TAG", "boopath:" + path);
		PDFCore docTemp;
		try {
			docTemp = new PDFCore(path);
			PdfOutlineHolder.setInstance(null);
		} catch (Exception e) {
			Logger.d("PDFActivity", "open file failed : " + e.getMessage());
			docTemp = null;
		}
		return docTemp;
	}

	/**
	 * The VIEW action matters, because onCreate opens the document only for that action.
	 */
	public static void launch(Context context, Intent intent) {
		intent.setClass(context, PDFActivity.class);
		intent.setAction("android.intent.action.VIEW");
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info("PDFActivity", "onCreate");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		findViewById(R.id.base_header).setVisibility(View.GONE);
		volumeKeysTurnPage = PRISActivitySetting.isColumnKeyEnabled((Context) this);
		PrisTaskManager.getInstance().addListener(bookUpdateListener);
		SocialTaskManager.getInstance().registerObserver(socialListener);
		PrisTaskManager.getInstance().addOfflineCallback(offlineSyncListener);
		WXEntryActivity.registerCallback(wxListener);
		YXEntryActivity.addListener(yxListener);
		ShareEntryActivity.addListener(shareListener);
		MsgCenterManager.getInstance().setListener(this);
		// A recreated activity restores the book from its saved state; a fresh one reads the same
		// four keys from the launching intent.
		if (savedInstanceState != null) {
			subscribe = savedInstanceState.getParcelable("extra_subscribe");
			mimeType = savedInstanceState.getParcelable("mimetype");
			subMimeType = savedInstanceState.getParcelable("submimetype");
			extType = savedInstanceState.getString("exttype");
		} else {
			subscribe = getIntent().getParcelableExtra("extra_subscribe");
			mimeType = getIntent().getParcelableExtra("mimetype");
			subMimeType = getIntent().getParcelableExtra("submimetype");
			extType = getIntent().getStringExtra("exttype");
		}
		// The BookSession singleton is filled here, before anything below reads the book path, id
		// or mime types from it.
		BookSession.applySubscribe(subscribe);
		BookSession.getInstance().setMimeType(mimeType);
		BookSession.getInstance().setFallbackMimeType(subMimeType);
		BookSession.getInstance().setLanguage(extType);
		applyWindowSettings();

		passwordDialogBuilder = new AlertDialog.Builder(this);
		if (pdfCore != null) {
			pdfCore.onDestroy();
			pdfCore = null;
		}
		Intent intent = getIntent();
		initBatteryReceiver();
		if ("android.intent.action.VIEW".equals(intent.getAction())) {
			Uri uri = intent.getData();
			if (uri != null && uri.toString().startsWith("content://media/external/file")) {
				Cursor cursor = getContentResolver().query(uri, new String[] {
					MediaColumns.DATA
				}, null, null, null);
				if (cursor.moveToFirst()) {
					Uri.parse(cursor.getString(0));
				}
			}
			// With no book path, the method returns here, before both the failed-open dialog and
			// the building of any view.
			if (BookSession.getInstance().getBookPath() == null) {
				return;
			}
			pdfCore = openDocument(BookSession.getInstance().getBookPath());
			SharedPageState.setInstance(null);
		}
		// pdfCore is null here when opening failed or the intent action was not VIEW. The dialog
		// finishes the activity when the user confirms it.
		if (pdfCore == null) {
			showOpenFailedDialog();
			return;
		}
		BookLayout layout = BookDao.findBookRecord(this, ServiceFacade.getInstance()
				.getUserName(), BookSession.getInstance().getBookId());
		savedLayout = new BookLayout();
		if (layout == null) { // 该书籍未进行过阅读，从头开始
			savedLayout.startPage = 0;
			savedLayout.totalLength = 0L;
		} else {
			savedLayout.startPage = layout.startPage;
			savedLayout.totalLength = layout.totalLength;
			// fontLevel comes from the record's count field, where saveReadingProgress stores it.
			fontLevel = layout.count;
		}
		// For a protected document, a saved password is recovered with BookDao.decrypt from the
		// record's title and author fields plus the book id. The dialog appears only when that
		// password is missing or fails, and setup stops here until the dialog's OK handler repeats
		// the remaining steps.
		if (pdfCore.needsPassword()) {
			String decryedSavedPassword = "";
			if (layout != null && layout.title != null && layout.title.length() > 0 && layout.author != null
					&& layout.author.length() > 0) {
				decryedSavedPassword = BookDao.decrypt(layout.title,
						BookSession.getInstance().getBookId(), layout.author);
			}
			if (decryedSavedPassword == null || decryedSavedPassword.length() == 0
					|| !pdfCore.authenticatePassword(decryedSavedPassword)) {
				showPasswordDialog(savedInstanceState, true);
				return;
			}
		}

		// A document with no pages is treated as a failed open.
		if (pdfCore.countPages() <= 0) {
			showOpenFailedDialog();
			return;
		}
		// The outline is stored in the shared PdfOutlineHolder instance that openDocument cleared.
		if (pdfCore.hasOutline()) {
			OutlineItem outlines[] = pdfCore.getOutline();
			PdfOutlineHolder.getInstance().outlines = outlines;
		}
		// initReader sets the content view, so outlineView can only be looked up after it has run.
		initReader(savedInstanceState);
		outlineView = (PDFOutlineView) findViewById(R.id.pdf_toc_view);
		outlineView.setSubscribe(subscribe);
		outlineView.setActivity(this);
		showLandGuide();
		downloadBookCloudInfo();
	}

	/**
	 * Shows the landscape guide once per install: the preference is cleared before inflating, and
	 * a tap on any of the guide's five regions hides it.
	 */
	final void showLandGuide() {
		if (AppPrefs.isFirstPdfLandGuide()) {
			AppPrefs.setFirstPdfLandGuide(false);
			ViewStub landGuide = (ViewStub) toolbarView.findViewById(R.id.first_guide_land);
			final View inflateView = landGuide.inflate();
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					inflateView.setVisibility(View.GONE);
				}
			};
			inflateView.findViewById(R.id.land_guide_bg).setOnClickListener(onClickListener);
			inflateView.findViewById(R.id.land_guide_tool).setOnClickListener(onClickListener);
			inflateView.findViewById(R.id.land_guide_top).setOnClickListener(onClickListener);
			inflateView.findViewById(R.id.land_guide_left).setOnClickListener(onClickListener);
			inflateView.findViewById(R.id.land_guide_right).setOnClickListener(onClickListener);
		}
	}

	/**
	 * reflowHandler passes false, and onConfigurationChanged passes true after a rotation into
	 * pager mode; each case has its own once-only preference. The toolbar bars are made visible
	 * without animation, and the guide is added 100 ms later.
	 */
	private void showFirstTimeGuide(boolean bModuleChanged) {
		if (!bModuleChanged && AppPrefs.isFirstPdfReflow()
				|| bModuleChanged && AppPrefs.isFirstPdfVerticalReflow()) {
			if (bModuleChanged) {
				AppPrefs.setFirstPdfVerticalReflow(false);
			} else {
				AppPrefs.setFirstPdfReflow(false);
			}
			toolbarShown = true;
			searchSwitcher.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
			// the guide is laid out against the bottom bar, so it has to be visible first
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showBookmarkGuide();
				}
			}, 100);
		}
	}

	/**
	 * Requests cloud reading info only for logged-in users with sync enabled, and only for
	 * non-local books where isSingleChapter is true. It does this at most once per activity. The
	 * task id is kept so socialListener can recognise the reply.
	 */
	public void downloadBookCloudInfo() {
		if (ServiceFacade.getInstance().isGuest()
				|| !PRISActivitySetting.isSynchronous(this)) {
			return;
		}
		if (subscribe.isLocalBook() || !BookSession.getInstance().isSingleChapter()) {
			return;
		}
		if (cloudInfoRequested)
			return;
		cloudInfoRequested = true;
		cloudInfoTaskId = SocialTaskManager.downloadBookCloudInfoRequest(
				subscribe.getId(),
				null,
				null,
				BookSession.getInstance().getBookPath(),
				subscribe.isBookPerfect(),
				BookSession.getInstance().getMimeType(),
				BookSession.getInstance().getFallbackMimeType(),
				BookSession.getInstance().getLanguage());
	}

	/**
	 * Only rotations started by toggleOrientation swap the content view. List mode becomes the
	 * pager and shows the vertical guide, the pager becomes the list, and reflow stays but
	 * re-reads display metrics and redraws after a one-second delay. The flag is then cleared, so
	 * other configuration changes leave the views alone.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (!orientationChanging) {
			super.onConfigurationChanged(newConfig);
		} else {
			super.onConfigurationChanged(newConfig);
			if (viewMode == 0) {
				switchToPagerMode();
				showFirstTimeGuide(true);
			} else if (viewMode == 2) {
				switchToListMode();
			} else if (viewMode == 1) {
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateDisplayMetrics();
						reflowView.refreshPage();
					}
				}, 1000);
			}
			orientationChanging = false;
		}
	}

	/**
	 * Uses the page mark held in BookSession's user data (see onPageMarkLoaded).
	 */
	public void applySessionPageMark() {
		onPageMarkLoaded(BookSession.getInstance().getUserData());
	}

	/**
	 * needsBuy takes priority over index; an index of -1 means there is no page to open.
	 */
	public void openPageOrBuy(boolean needsBuy, int index) {
		if (needsBuy) {
			showBuyDialog();
		} else if (index != -1) {
			goToPage(index);
		}
	}

	/**
	 * The gold view and toolbar are closed first. An intent of type tocFinish is ignored and not
	 * stored. Type unprocessed starts the catalog update with the session's page mark. Otherwise,
	 * needBuy opens the buy dialog, or the page extra moves to that page when it is not -1.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.info("PDFActivity", "onNewIntent");
		hideGoldView();
		if (toolbarShown) {
			hideToolbar();
		}
		tabType = intent.getIntExtra("tabtype", 0);
		String type = intent.getStringExtra("type");
		if (type == null || !type.equalsIgnoreCase("tocFinish")) {
			setIntent(intent);
			if (type != null && type.equalsIgnoreCase("unprocessed")) {
				onPageMarkLoaded(BookSession.getInstance().getUserData());
			} else if (intent.getBooleanExtra("needBuy", false)) {
				showBuyDialog();
			} else {
				int index = intent.getIntExtra("page", -1);
				if (index != -1) {
					goToPage(index);
				}
			}
		}
	}

	/**
	 * Reopens the session's book from scratch. The old document is closed before the new one
	 * opens, search highlights are cleared, and the password, page-count and outline checks from
	 * onCreate are repeated. The content view for the current viewMode is then rebuilt at the
	 * record's saved page, while the existing toolbar views are reused.
	 */
	final void reloadDocument() {
		BookSession.applySubscribe(subscribe);
		if (pdfCore != null) {
			pdfCore.onDestroy();
			pdfCore = null;
		}
		pdfCore = openDocument(BookSession.getInstance().getBookPath());
		SharedPageState.setInstance(null);
		if (pdfCore == null) {
			showOpenFailedDialog();
			return;
		}
		BookLayout layout = null;
		if (pdfCore.needsPassword()) {
			String decryedSavedPassword = "";
			layout = BookDao.findBookRecord(this, ServiceFacade
					.getInstance().getUserName(), BookSession.getInstance()
					.getBookId());
			if (layout != null && layout.title != null
					&& layout.title.length() > 0 && layout.author != null
					&& layout.author.length() > 0) {
				decryedSavedPassword = BookDao.decrypt(
						layout.title,
						BookSession.getInstance().getBookId(), layout.author);
			}
			if (decryedSavedPassword == null || decryedSavedPassword.length() == 0
					|| !pdfCore.authenticatePassword(decryedSavedPassword)) {
				showPasswordDialog(null, true);
				return;
			}
		}

		if (pdfCore.countPages() <= 0) {
			showOpenFailedDialog();
			return;
		}
		if (pdfCore.hasOutline()) {
			OutlineItem outlines[] = pdfCore.getOutline();
			PdfOutlineHolder.getInstance().outlines = outlines;
		}
		layout = BookDao.findBookRecord(this, ServiceFacade.getInstance()
				.getUserName(), BookSession.getInstance().getBookId());
		// The saved page applies only when text is non-empty. saveReadingProgress always writes
		// the start page into text, so a record without text starts at page 0.
		int initPage = 0;
		if (layout != null && layout.text != null && layout.text.length() > 0) {
			initPage = layout.startPage;
		}
		contentLayout.removeAllViews();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		if (viewMode == 0) {
			listView = createListView();
			contentLayout.addView(listView, params);
			listView.setSelection(initPage);
			addPageTimeBar();
			updatePageNumber(initPage);
		} else if (viewMode == 2) {
			pagerView = createPagerView();
			contentLayout.addView(pagerView, params);
			pagerView.setDisplayedViewIndex(initPage);
		} else if (viewMode == 1) {
			reflowView = createReflowView();
			reflowView.setCurrentIndex(initPage);
			contentLayout.addView(reflowView, params);
		}
		downloadBookCloudInfo();
	}

	/**
	 * Custom brightness is applied only when systemBrightness is false and a level is stored, and
	 * the keep-screen-on flag follows the user setting. The window attributes are written only if
	 * one of these changed, and only then is hideFullscreenTask armed for ten minutes.
	 */
	private void applyWindowSettings() {
		boolean changed = true;
		boolean brightnessChanged = false;
		WindowManager.LayoutParams params = getWindow().getAttributes();
		if (!systemBrightness) {
			int highlight = PRISActivityBookSetting.getHighLight(this);
			if (highlight != -1) {
				// Maps a level of 0..100 onto 25..255 out of 255; for example, 60 gives (138 + 25)
				// / 255, about 0.64.
				params.screenBrightness = (highlight / 100f * 230f + 25f) / 255f;
				brightnessChanged = true;
			}
		}

		keepScreenOn = PRISActivitySetting.isLightnessAdjustEnabled(this);
		if (keepScreenOn) {
			params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			screenOnApplied = true;
		} else {
			changed = brightnessChanged;
		}
		if (changed) {
			getWindow().setAttributes(params);
			mainHandler.postDelayed(hideFullscreenTask, 600000/*ms*/);
		}
	}

	/**
	 * The dialog cannot be cancelled, so the only way out is OK, which finishes the activity.
	 */
	final void showOpenFailedDialog() {
		MessageDialog dialog = new MessageDialog(this, -1, R.string.main_shortcut_title,
				R.string.pdf_open_failed, R.string.bt_ok, -1, false, new MessageDialogListener() {
					@Override
					public void onResult(int which, int requestCode, boolean isChecked) {
						finish();
					}
				});
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Builds a new dialog and password field on each call. A wrong password calls this method
	 * again with first set to false, which shows the retry title. A correct password runs the same
	 * steps as the end of onCreate. Cancel finishes the activity, and the dialog cannot be
	 * dismissed any other way.
	 */
	public void showPasswordDialog(final Bundle savedInstanceState, boolean first) {
		passwordEdit = new EditText(this);
		passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordEdit.setTransformationMethod(new PasswordTransformationMethod());

		AlertDialog alert = passwordDialogBuilder.create();
		alert.setTitle(first ? R.string.pdf_enter_password : R.string.pdf_enter_password_again);
		alert.setView(passwordEdit);
		alert.setCancelable(false);
		alert.setButton(DialogInterface.BUTTON_POSITIVE,
				getResources().getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String password = passwordEdit.getText().toString();
						if (!pdfCore.authenticatePassword(password)) {
							showPasswordDialog(savedInstanceState, false);
							return;
						}
						if (pdfCore.countPages() <= 0) {
							showOpenFailedDialog();
							return;
						}
						if (pdfCore.hasOutline()) {
							OutlineItem[] olItems = pdfCore.getOutline();
							PdfOutlineHolder.getInstance().outlines = olItems;
						}
						initReader(savedInstanceState);
						outlineView = (PDFOutlineView) findViewById(R.id.pdf_toc_view);
						outlineView.setSubscribe(subscribe);
						outlineView.setActivity(PDFActivity.this);
						showLandGuide();
						downloadBookCloudInfo();
					}
				});

		alert.setButton(DialogInterface.BUTTON_NEGATIVE,
				getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		alert.show();
	}

	/**
	 * Builds the whole reading UI for the open document. It takes the view mode, start page and
	 * crop spec from the book record, creates and wires the toolbar, adds the content view for
	 * viewMode inside a root layout with the toolbar above it, and sets that root layout as the
	 * content view. Finally, it schedules the easy-eye check.
	 */
	public void initReader(Bundle savedInstanceState) {
		BookLayout layout = BookDao.findBookRecord(this, ServiceFacade
				.getInstance().getUserName(), BookSession.getInstance().getBookId());
		int initPage = 0;
		if (layout != null && layout.text != null && layout.text.length() > 0) {
			initPage = layout.startPage;
		}

		// Record mode 3 means reflow in landscape (written by saveReadingProgress); it maps to
		// viewMode 1 with the orientation forced below.
		boolean landscapeReflow = false;
		if (layout != null) {
			if (layout.mode == 0) {
				viewMode = 0;
			} else if (layout.mode == 1) {
				viewMode = 1;
			} else if (layout.mode == 2) {
				viewMode = 2;
			} else if (layout.mode == 3) {
				viewMode = 1;
				landscapeReflow = true;
			}
		} else {
			viewMode = 0;
		}
		if (layout != null) {
			pageScaleSpec = layout.label;
		}
		// A null or empty label becomes an empty spec, so parsePageScales never splits null.
		if (TextUtils.isEmpty(pageScaleSpec)) {
			pageScaleSpec = "";
		}
		parsePageScales();

		shareMenu = new SharePanel(this);
		initToolbarViews();
		bindListeners();

		contentLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// A temporary SurfaceView fills the content area and is removed 100 ms later, before the
		// real content view stays alone.
		surfaceView = new SurfaceView(this);
		contentLayout.addView(surfaceView, params);

		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				contentLayout.removeView(surfaceView);
			}
		}, 100);

		// List mode is always shown in landscape, and the rotate label is set to match the
		// orientation in force.
		if (viewMode == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			TextView tv = (TextView) rotateButton.findViewById(R.id.tv_rotate);
			tv.setText(R.string.bookitem_setpro);
			listView = createListView();
			listView.setSelection(initPage);
			contentLayout.addView(listView, params);
			addPageTimeBar();
			updatePageNumber(initPage);
		} else if (viewMode == 2) {
			TextView tv = (TextView) rotateButton.findViewById(R.id.tv_rotate);
			tv.setText(R.string.bookitem_setland);
			pagerView = createPagerView();
			contentLayout.addView(pagerView, params);
			pagerView.setDisplayedViewIndex(initPage);
		} else if (viewMode == 1) {
			if (landscapeReflow) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				TextView tv = (TextView) rotateButton.findViewById(R.id.tv_rotate);
				tv.setText(R.string.bookitem_setpro);
			} else {
				TextView tv = (TextView) rotateButton.findViewById(R.id.tv_rotate);
				tv.setText(R.string.bookitem_setland);
			}
			reflowView = createReflowView();
			reflowView.setCurrentIndex(initPage);
			contentLayout.addView(reflowView, params);
		}
		updateReflowButtons(viewMode);

		setCreateShortcutVisible(subscribe.isSubscribed());
		updateTailorDot();

		// updateTailorDot may have shown the red dot on the more button. That dot only marks the
		// crop feature, which exists only in pager mode, so it is hidden again for list and
		// reflow.
		if (viewMode == 0 || viewMode == 1)
			dotImage.setVisibility(View.GONE);

		// toolbarView is added after contentLayout, so it draws above the pages and receives
		// touches first where it has views.
		rootLayout = new ReadRelativeLayout(this);
		rootLayout.setOnActionListener(this);

		rootLayout.addView(contentLayout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		rootLayout.addView(toolbarView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		if (PRISActivitySetting.isNightMode((Context) this)) {
			rootLayout.setBackgroundResource(R.color.book_main_background_black);
		} else {
			rootLayout.setBackgroundResource(R.color.book_main_background);
		}
		setContentView(rootLayout);

		easyEyeHelper = new EasyEyePrompt(this, mainHandler,
				(ViewStub) findViewById(R.id.viewStub_easyeye_view));
		easyEyeHelper.scheduleCheck();
	}

	public void setCreateShortcutVisible(boolean tip) {
		if (tip) {
			createShortcutLayout.setVisibility(View.VISIBLE);
			createShortcutLine.setVisibility(View.VISIBLE);
		} else {
			createShortcutLayout.setVisibility(View.GONE);
			createShortcutLine.setVisibility(View.GONE);
		}
	}

	/**
	 * Both dots show while the crop feature has never been opened; after that, the arrow replaces
	 * the dot in the menu row.
	 */
	public void updateTailorDot() {
		if (AppPrefs.isNeedShowPdfTailor()) {
			dotImage.setVisibility(View.VISIBLE);
			tailorDot.setVisibility(View.VISIBLE);
			tailorRightArrow.setVisibility(View.GONE);
		} else {
			dotImage.setVisibility(View.GONE);
			tailorDot.setVisibility(View.GONE);
			tailorRightArrow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reflow mode shows the settings button (font size and page turn) instead of brightness, and
	 * relabels the reflow button for leaving reflow. The crop item appears only in pager mode 2.
	 */
	private void updateReflowButtons(int mode) {
		if (mode == 0 || mode == 2) {
			TextView tv = (TextView) reflowButton.findViewById(R.id.tv_reflow);
			tv.setText(R.string.pdf_reflow);
			setButton.setVisibility(View.GONE);
			brightnessButton.setVisibility(View.VISIBLE);
		} else if (mode == 1) {
			TextView tv = (TextView) reflowButton.findViewById(R.id.tv_reflow);
			tv.setText(R.string.quit_pdf_reflow);
			setButton.setVisibility(View.VISIBLE);
			brightnessButton.setVisibility(View.GONE);
		}
		if (mode == 2) {
			tailorLayout.setVisibility(View.VISIBLE);
			tailorLine.setVisibility(View.VISIBLE);
		} else if (mode == 0 || mode == 1) {
			tailorLayout.setVisibility(View.GONE);
			tailorLine.setVisibility(View.GONE);
		}
	}

	/**
	 * The flip view's limit callbacks and the adapter's buy callback both come back to this
	 * activity. The adapter's flag is true for a VIP-2 book that is not paid, the same case in
	 * which getPageCount adds one position.
	 */
	private PageFlipView createPagerView() {
		pagerView = new PageFlipView(this) {
		};
		pagerView.setOnTurnPageLimitListener(this);
		pagerView.setBackgroundColor(0xffffffff);
		if (subscribe.getBookVip() == 2 && !subscribe.isPayment()) {
			pagerView.setAdapter(new PdfPagesAdapter(this, pdfCore, true, BookSession.getInstance().getBookUrl(),
					pageListener));
		} else {
			pagerView.setAdapter(new PdfPagesAdapter(this, pdfCore, false, BookSession.getInstance().getBookUrl(),
					pageListener));
		}
		return pagerView;
	}

	/**
	 * Remembers the page, then sends guests to login first with request code 101; onActivityResult
	 * opens the browser after a successful login. Logged-in users go straight to the book's
	 * browser page.
	 */
	final void shareBookToBrowser() {
		pageBeforeLogin = getCurrentPage();
		if (ServiceFacade.getInstance().isGuest()) {
			LoginCollectionActivity.startForResultChecked(this, 5, 101);
		} else {
			BrowserActivity.startWithSubscribe(this, subscribe, null, browseFrom, browserCallback, true);
		}
	}

	/**
	 * Only OK results act. Code 102 starts the upload sync. Code 101 follows a login started by
	 * shareBookToBrowser: it marks the book as not subscribed, shows the add-to-shelf text, hides
	 * the shortcut item, and opens the browser. Code 103 enters reflow.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 102:
			if (resultCode == RESULT_OK) {
				startSynchronize();
			}
			break;
		case 101:
			if (resultCode == RESULT_OK) {
				subscribe.setSubscribed(false);
				BookSession.getInstance().setSingleChapter(false);
				setAddBookshelfVisible(true);
				setCreateShortcutVisible(false);
				BrowserActivity.startWithSubscribe(this, subscribe, null, browseFrom, browserCallback, true);
			}
			break;
		case 103:
			if (resultCode == RESULT_OK) {
				switchToReflowMode();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The shelfId guard means repeated taps queue only one task. The blocking dialog stays up
	 * until bookUpdateListener sees that task finish.
	 */
	final void addToShelf() {
		if (shelfId == -1) {
			shelfId = PrisTaskManager.getInstance().queueSubscribeRemoval(subscribe);
			loadingDialog = LoadingDialog.createBlackLoadingDialog(this, true);
			loadingDialog.setMessage(getString(R.string.adding_bookshelf));
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		}
	}

	final void hideAllPanels() {
		hideBookSetting();
		hideBrightnessPanel();
		hideNavigationBar();
		hideMorePanel();
	}

	/**
	 * Like the other three toggles, this first closes the other panels, so at most one of the four
	 * is open after it runs.
	 */
	final void toggleBookSetting() {
		if (navigationLayout.getVisibility() == View.VISIBLE) {
			navigationLayout.setVisibility(View.GONE);
		}
		if (pdfMoreLayout.getVisibility() == View.VISIBLE) {
			pdfMoreLayout.setVisibility(View.GONE);
		}
		if (brightnessPanel.getVisibility() == View.VISIBLE) {
			brightnessPanel.setVisibility(View.GONE);
		}
		if (bookSettingPanel.getVisibility() == View.VISIBLE) {
			bookSettingPanel.setVisibility(View.GONE);
		} else {
			bookSettingPanel.setVisibility(View.VISIBLE);
		}
	}

	final void toggleBrightnessPanel() {
		if (navigationLayout.getVisibility() == View.VISIBLE) {
			navigationLayout.setVisibility(View.GONE);
		}
		if (pdfMoreLayout.getVisibility() == View.VISIBLE) {
			pdfMoreLayout.setVisibility(View.GONE);
		}
		if (bookSettingPanel.getVisibility() == View.VISIBLE) {
			bookSettingPanel.setVisibility(View.GONE);
		}
		if (brightnessPanel.getVisibility() == View.VISIBLE) {
			brightnessPanel.setVisibility(View.GONE);
		} else {
			brightnessPanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opening navigation refreshes the page label and the slider. The slider maximum is
	 * getPageCount() - 1, so with 30 positions it runs from 0 to 29.
	 */
	final void toggleNavigationBar() {
		if (brightnessPanel.getVisibility() == View.VISIBLE) {
			brightnessPanel.setVisibility(View.GONE);
		}
		if (pdfMoreLayout.getVisibility() == View.VISIBLE) {
			pdfMoreLayout.setVisibility(View.GONE);
		}
		if (bookSettingPanel.getVisibility() == View.VISIBLE) {
			bookSettingPanel.setVisibility(View.GONE);
		}
		if (navigationLayout.getVisibility() == View.VISIBLE) {
			navigationLayout.setVisibility(View.GONE);
		} else {
			navigationLayout.setVisibility(View.VISIBLE);
			int currentPage = getCurrentPage();
			updatePageText(currentPage);
			pageSlider.setMax(getPageCount() - 1);
			pageSlider.setProgress(currentPage);
		}
	}

	final void toggleMorePanel() {
		if (brightnessPanel.getVisibility() == View.VISIBLE) {
			brightnessPanel.setVisibility(View.GONE);
		}
		if (navigationLayout.getVisibility() == View.VISIBLE) {
			navigationLayout.setVisibility(View.GONE);
		}
		if (bookSettingPanel.getVisibility() == View.VISIBLE) {
			bookSettingPanel.setVisibility(View.GONE);
		}
		if (pdfMoreLayout.getVisibility() == View.VISIBLE) {
			pdfMoreLayout.setVisibility(View.GONE);
		} else {
			pdfMoreLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Besides storing the book identity, this also saves reading progress into the book record.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (subscribe != null) {
			outState.putParcelable("extra_subscribe", subscribe);
			outState.putParcelable("mimetype", mimeType);
			outState.putParcelable("submimetype", subMimeType);
			outState.putString("exttype", extType);
		}
		saveReadingProgress();
	}

	/**
	 * Stops the reading-time tracker, cancels any running search, saves progress locally, uploads
	 * it when sync applies, and stops battery updates. Foreground time since onResume is then
	 * added to readDuration.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Logger.info("PDFActivity", "onPause");
		if (statsCollector != null)
			statsCollector.stopTracking();
		paused = true;
		cancelSearch();
		saveReadingProgress();
		uploadReadingRecord();
		if (batteryReceiver != null) {
			unregisterReceiver(batteryReceiver);
		}
		ServiceFacade.getInstance().sendCategorySubscribe(subscribe);
		readDuration += (System.currentTimeMillis() - resumeTime);
	}

	/**
	 * A reading-time tracker is created only for logged-in users and is reused after that. The
	 * battery receiver registered here is unregistered in onPause, and resumeTime restarts the
	 * foreground clock.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (statsCollector == null && !ServiceFacade.getInstance().isGuest()) {
			statsCollector = new ReadTimeTracker();
			statsCollector.startTracking();
		} else if (statsCollector != null)
			statsCollector.startTracking();
		paused = false;
		if (refreshOnResume) {
			refreshOnResume = false;
			showProgressDialog();
		}
		if (batteryReceiver != null && batteryFilter != null) {
			registerReceiver(batteryReceiver, batteryFilter);
		}
		resumeTime = System.currentTimeMillis();
	}

	/**
	 * Logs the last saved reading fraction as a percentage; for example, spacing 0.25 gives 25.
	 * For non-local books, when ServiceFacade.isReadBookEnabled() is false, it queues readDuration
	 * in whole seconds. The listeners added in onCreate and startSynchronize are removed, pending
	 * handler work is dropped, and the document is closed unless exitReader already closed it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (reflowNative != null) {
			reflowNative = null;
		}
		if (subscribe != null) {
			BookLayout bookLayout = BookDao.findBookRecord(this, ServiceFacade
					.getInstance().getUserName(), subscribe.getId());
			if (bookLayout != null) {
				ActionTracker.logEvent(4137, subscribe.getId(), (int) (bookLayout.spacing * 100.0F));
			}
			if (!subscribe.isLocalBook() && !ServiceFacade.isReadBookEnabled()) {
				ReadBookDuration bookDuration = new ReadBookDuration(subscribe.getId(), readDuration / 1000L);
				PrisTaskManager.getInstance().queueReadDuration(bookDuration);
			}
		}
		Logger.info("PDFActivity", "onDestroy");
		PrisTaskManager.getInstance().removeListener(bookUpdateListener);
		MsgCenterManager.getInstance().notifyCounts(this);
		SocialTaskManager.getInstance().unregisterObserver(socialListener);
		SocialTaskManager.getInstance().removeDownloadListener(offlineListener);
		PrisTaskManager.getInstance().removeOfflineCallback(offlineSyncListener);
		WXEntryActivity.unregisterCallback(wxListener);
		YXEntryActivity.removeListener(yxListener);
		ShareEntryActivity.removeListener(shareListener);
		mainHandler.removeCallbacksAndMessages(null);
		if (pdfCore != null) {
			pdfCore.onDestroy();
			pdfCore = null;
		}
		if (easyEyeHelper != null) {
			easyEyeHelper.release();
			easyEyeHelper = null;
		}
		if (easyEyeChooser != null) {
			easyEyeChooser.onDestroy();
			easyEyeChooser = null;
		}
		if (statsCollector != null) {
			statsCollector.unregisterPrompt();
			statsCollector = null;
		}
		if (shareMenu != null) {
			shareMenu.unregister();
		}
	}

	/**
	 * Runs under the same conditions as downloadBookCloudInfo, except that it has no once-only
	 * flag. Any exception is printed and swallowed, so onPause carries on.
	 */
	private void uploadReadingRecord() {
		try {
			if (!ServiceFacade.getInstance().isGuest()
					&& PRISActivitySetting.isSynchronous(this)
					&& !subscribe.isLocalBook() && BookSession.getInstance().isSingleChapter()) {
				SocialTaskManager.uploadBookCloudInfoRequest(
						subscribe.getId(),
						null,
						BookSession.getInstance().getBookPath(),
						subscribe.isBookPerfect(),
						BookSession.getInstance().getMimeType(),
						BookSession.getInstance().getFallbackMimeType(),
						BookSession.getInstance().getLanguage());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the reader's position into the user's book record, inserting the record on the first
	 * save. Nothing is saved until a content view exists, or while isSingleChapter is false.
	 */
	private void saveReadingProgress() {
		// pageCount is taken from the open document here. exitReader copies it before closing
		// the document, so saves after that still have it. Without either it stays 0 and no
		// progress is saved.
		if (pdfCore != null) {
			pageCount = pdfCore.countPages();
		}
		if (pageCount <= 0 || (listView == null && pagerView == null && reflowView == null))
			return;
		if (!BookSession.getInstance().isSingleChapter()) {
			return;
		}
		String userId = ServiceFacade.getInstance().getUserName();
		String bookId = BookSession.getInstance().getBookId();

		BookLayout layout = BookDao.findBookRecord(this, userId, bookId);
		boolean needAddRecord = false;
		if (layout == null) {
			layout = new BookLayout();
			layout.endOffset = 0L;
			needAddRecord = true;
		}

		int pageCount = this.pageCount;
		// The position is clamped to the last document page, because the list and pager can sit on
		// the extra position past it; for example, 30 pages with position 30 saves 29.
		int currentPage = getCurrentPage();
		if (currentPage >= pageCount) {
			currentPage = pageCount - 1;
		}
		layout.startPage = currentPage;
		layout.text = String.valueOf(layout.startPage);
		layout.endPage = 0;
		layout.pageIndex = 0;
		// totalLength holds the time of this save, in milliseconds.
		layout.totalLength = System.currentTimeMillis();
		// scale is the fraction read so far; for example, page index 9 of 40 gives 10 / 40 = 0.25.
		// spacing repeats this value, and onDestroy logs it.
		layout.scale = (float) (currentPage + 1) / pageCount;

		layout.spacing = layout.scale;
		layout.label = pageScaleSpec;
		// Reflow saves mode 3 in landscape and 1 in portrait, so initReader can restore the
		// orientation. Any other orientation keeps the mode the record already had.
		if (viewMode == 0) {
			layout.mode = 0;
		} else if (viewMode == 2) {
			layout.mode = 2;
		} else if (viewMode == 1) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				layout.mode = 3;
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				layout.mode = 1;
			}
		}
		// count stores fontLevel, which onCreate reads back from the same field.
		layout.count = fontLevel;
		if (needAddRecord) {
			BookDao.insertBookRecord(this, userId, bookId, layout);
		} else {
			BookDao.updateBookRecord(this, userId, bookId, layout, true);
		}
	}

	/**
	 * When volume keys turn pages, the key-up events of both volume keys are consumed here; every
	 * other key goes to the default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (volumeKeysTurnPage) return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (volumeKeysTurnPage) return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void hideBookSetting() {
		if (bookSettingPanel.getVisibility() == View.VISIBLE) {
			bookSettingPanel.setVisibility(View.GONE);
		}
	}

	/**
	 * Besides hiding the panel, this clears the brightness button's background.
	 */
	final void hideBrightnessPanel() {
		if (brightnessPanel.getVisibility() == View.VISIBLE) {
			brightnessPanel.setVisibility(View.GONE);
			brightnessButton.setBackgroundDrawable(null);
		}
	}

	private void hideNavigationBar() {
		if (navigationLayout.getVisibility() == View.VISIBLE) {
			navigationLayout.setVisibility(View.GONE);
		}
	}

	private void hideMorePanel() {
		if (pdfMoreLayout.getVisibility() == View.VISIBLE) {
			pdfMoreLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks BookDao whether a bookmark exists at this page index, passing the index both as text
	 * and as a number, then shows the filled or empty mark icon to match.
	 */
	private void updateBookmarkIcon(int index) {
		if (BookDao.hasBookmarkInRange(this, ServiceFacade.getInstance().getUserName(),
				BookSession.getInstance().getBookId(), String.valueOf(index), index, 0, 0, 0, 0)) {
			markYesView.setVisibility(View.VISIBLE);
			markNoView.setVisibility(View.GONE);
		} else {
			markYesView.setVisibility(View.GONE);
			markNoView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does nothing without a document or when the toolbar is already shown. It closes all panels,
	 * then three 200 ms slides bring in the top switcher from above, tempBar from the parent's
	 * right edge, and the bottom bar from below; each view becomes visible as its slide starts.
	 * The page index is read once, so the label, slider and bookmark icon agree.
	 */
	public void showToolbar() {
		if (pdfCore == null || toolbarShown) {
			return;
		}
		toolbarShown = true;
		final int curIndex = getCurrentPage();
		if (searchVisible) {
			searchEdit.requestFocus();
			showKeyboard();
		}
		hideAllPanels();

		Animation searchAnim = new TranslateAnimation(0f, 0f, -searchSwitcher.getHeight(), 0f);
		searchAnim.setDuration(200);
		searchAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				searchSwitcher.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		searchSwitcher.startAnimation(searchAnim);

		Animation backBottomAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
		backBottomAnim.setDuration(200);
		backBottomAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				tempBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		tempBar.startAnimation(backBottomAnim);

		Animation bottomAnim = new TranslateAnimation(0f, 0f, bottomBar.getHeight(), 0f);
		bottomAnim.setDuration(200);
		bottomAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (navigationLayout.getVisibility() == View.VISIBLE) {
					updatePageText(curIndex);
					pageSlider.setMax(getPageCount() - 1);
					pageSlider.setProgress(curIndex);
				}
				bottomBar.setVisibility(View.VISIBLE);
				updateBookmarkIcon(curIndex);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		bottomBar.startAnimation(bottomAnim);
	}

	/**
	 * Reverses showToolbar. Each bar is set GONE only when its slide ends, so it stays drawn while
	 * moving out. toolbarShown flips at once, so a second call made during the animation returns
	 * early.
	 */
	public void hideToolbar() {
		if (!toolbarShown) return;
		toolbarShown = false;
		hideKeyboard();
		Animation topAnim = new TranslateAnimation(0f, 0f, 0f, -searchSwitcher.getHeight());
		topAnim.setDuration(200);
		topAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				searchSwitcher.setVisibility(View.GONE);
			}
		});
		searchSwitcher.startAnimation(topAnim);

		Animation topBottomAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_PARENT, 0f);
		topBottomAnim.setDuration(200);
		topBottomAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				tempBar.setVisibility(View.GONE);
			}
		});
		tempBar.startAnimation(topBottomAnim);

		Animation bottomAnim = new TranslateAnimation(0f, 0f, 0f, bottomBar.getHeight());
		bottomAnim.setDuration(200);
		bottomAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bottomBar.setVisibility(View.GONE);
			}
		});
		bottomBar.startAnimation(bottomAnim);
	}

	/**
	 * Swaps the bottom settings row for the search row and focuses the search field with the
	 * keyboard up; it acts only when search is not already visible.
	 */
	void showSearchBar() {
		if (!searchVisible) {
			searchVisible = true;
			searchEdit.requestFocus();
			showKeyboard();
			bottomSetLayout.setVisibility(View.GONE);
			bottomSearchBar.setVisibility(View.VISIBLE);
		}
	}

	void hideSearchBar() {
		// searchVisible only becomes true through onSearchRequested in viewMode 2, where pagerView
		// exists. Clearing SharedPageState removes the hit highlights before the pager redraws.
		if (searchVisible) {
			searchVisible = false;
			hideKeyboard();
			bottomSetLayout.setVisibility(View.VISIBLE);
			bottomSearchBar.setVisibility(View.GONE);
			SharedPageState.setInstance(null);
			pagerView.refreshViews();
		}
	}

	/**
	 * The page label is 1-based over getPageCount(); for example, index 4 with 30 positions shows
	 * 5/30.
	 */
	void updatePageText(int i) {
		if (pdfCore == null) return;
		pageNumberText.setText(String.format("%d/%d", i + 1, getPageCount()));
	}

	/**
	 * Inflates the toolbar and keeps references to its views, looking many of them up inside their
	 * own panels. The toolbar starts shown, with its three bars visible and no animation.
	 */
	void initToolbarViews() {
		toolbarView = getLayoutInflater().inflate(R.layout.pdf_toolbar, null);
		navigationLayout = (LinearLayout) toolbarView.findViewById(R.id.navigation);
		pdfMoreLayout = (LinearLayout) toolbarView.findViewById(R.id.pdf_more);
		bottomBar = (LinearLayout) toolbarView.findViewById(R.id.bottomBar);
		bottomSetLayout = toolbarView.findViewById(R.id.relativeLayout_bottom_set);
		bottomSearchBar = (RelativeLayout) toolbarView.findViewById(R.id.bottom_search_bar);
		pageSlider = (SeekBar) toolbarView.findViewById(R.id.pageSlider);
		prePageView = (ImageView) toolbarView.findViewById(R.id.pre_page);
		nextPageView = (ImageView) toolbarView.findViewById(R.id.next_page);
		pageNumberText = (TextView) toolbarView.findViewById(R.id.pageNumber);
		detailLayout = toolbarView.findViewById(R.id.relativeLayout_detail);
		detailText = (TextView) toolbarView.findViewById(R.id.textView_detail);
		tailorLayout = toolbarView.findViewById(R.id.relativeLayout_tailor);
		tailorLine = toolbarView.findViewById(R.id.view_tailor_line);
		tailorRightArrow = (ImageView) toolbarView.findViewById(R.id.imageView_tailor_right_arrow);
		tailorDot = (ImageView) toolbarView.findViewById(R.id.imageView_tailor_dot);

		shareLayout = toolbarView.findViewById(R.id.relativeLayout_share);
		shareLine = toolbarView.findViewById(R.id.sub_menu_line_share);
		searchLayout = toolbarView.findViewById(R.id.relativeLayout_search);
		easyEyeChooseLayout = toolbarView.findViewById(R.id.relativeLayout_easyeye_choose);
		easyEyeChooseImage = (ImageView) toolbarView.findViewById(R.id.sub_menu_easyeye_choose_img);
		downloadProgress = (ProgressBar) pdfMoreLayout.findViewById(R.id.progressBar_downloading);
		installEasyEyeButton = (Button) pdfMoreLayout.findViewById(R.id.button_install_easyeye);

		tocButton = toolbarView.findViewById(R.id.toc_btn);
		reflowButton = toolbarView.findViewById(R.id.reflow_btn);
		rotateButton = toolbarView.findViewById(R.id.rotate_btn);
		setButton = toolbarView.findViewById(R.id.set_btn);
		pageButton = toolbarView.findViewById(R.id.page_btn);
		backButton = (ImageView) toolbarView.findViewById(R.id.back_btn);
		tempBar = toolbarView.findViewById(R.id.book_tmp_bar);
		addBookshelfText = (TextView) toolbarView.findViewById(R.id.add_bookshelf);
		addBookshelfText.setVisibility(View.GONE);
		synchronizeText = (TextView) toolbarView.findViewById(R.id.imageView_synchronize);
		createShortcutLine = toolbarView.findViewById(R.id.sub_menu_view_line_create_shortcut);
		createShortcutLayout = toolbarView.findViewById(R.id.relativeLayout_create_shortcut);

		brightnessButton = toolbarView.findViewById(R.id.brightness_btn);
		titleText = (TextView) toolbarView.findViewById(R.id.pdf_title_txt);
		markYesView = (ImageView) toolbarView.findViewById(R.id.mark_yes_iv);
		markNoView = (ImageView) toolbarView.findViewById(R.id.mark_no_iv);
		searchSwitcher = (ViewSwitcher) toolbarView.findViewById(R.id.switcher);
		searchExitButton = (ImageView) toolbarView.findViewById(R.id.pdf_search_exit);
		searchBackButton = (ImageView) toolbarView.findViewById(R.id.pdf_search_back);
		searchForwardButton = (ImageView) toolbarView.findViewById(R.id.pdf_search_forward);
		searchEdit = (EditText) toolbarView.findViewById(R.id.pdf_search_edit);
		searchCloseButton = (ImageView) toolbarView.findViewById(R.id.pdf_search_close);

		bookSettingPanel = toolbarView.findViewById(R.id.book_setting);
		brightnessPanel = toolbarView.findViewById(R.id.pdf_brightness_setting);
		moreLayout = toolbarView.findViewById(R.id.linearLayout_more);
		dotImage = (ImageView) toolbarView.findViewById(R.id.imageView_dot);
		wordSizeSmallerButton = (Button) bookSettingPanel.findViewById(R.id.button_word_size_smaller);
		wordSizeBiggerButton = (Button) bookSettingPanel.findViewById(R.id.button_word_size_bigger);
		pageTurnPanel = bookSettingPanel.findViewById(R.id.pageTurn_setting);
		bookBrightnessSeekBar = (SeekBar) bookSettingPanel.findViewById(R.id.book_brightness_seekbar);
		bookBrightnessSystemButton = (Button) bookSettingPanel.findViewById(R.id.book_brightness_system);
		pdfBrightnessSeekBar = (SeekBar) brightnessPanel.findViewById(R.id.pdf_brightness_seekbar);
		pdfBrightnessSystemButton = (Button) brightnessPanel.findViewById(R.id.pdf_brightness_system);
		pdfDarkenView = (ImageView) brightnessPanel.findViewById(R.id.pdf_darken);
		pdfLightenView = (ImageView) brightnessPanel.findViewById(R.id.pdf_lighten);
		toolbarShown = true;
		setTitleText(subscribe.getTitle());
		searchSwitcher.setVisibility(View.VISIBLE);
		tempBar.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Titles longer than 12 characters keep their first 11 characters plus an ellipsis; for
	 * example, a 15-character title becomes 14 characters. Empty or null titles leave the label
	 * unchanged.
	 */
	public void setTitleText(String title) {
		if (!TextUtils.isEmpty(title)) {
			if (title.length() > 12) {
				title = title.substring(0, 11) + "...";
			}
			if (titleText.getText() != title) {
				titleText.setText(title);
			}
		}
	}

	/**
	 * Wires every toolbar control and sets the first state of the share, sync, shelf and detail
	 * items from the book's flags. Brightness is set up before the bars get their listener, so the
	 * setProgress calls made during setup do not trigger saving.
	 */
	private void bindListeners() {
		pageSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The page moves only when the drag ends; during the drag, only the label follows
				// the thumb.
				goToPage(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					updatePageText(progress);
				}
			}
		});
		pageSlider.setOnTouchListener(touchListener);
		prePageView.setOnClickListener(clickListener);
		nextPageView.setOnClickListener(clickListener);
		reflowButton.setOnClickListener(clickListener);
		pageButton.setOnClickListener(clickListener);
		setButton.setOnClickListener(clickListener);
		rotateButton.setOnClickListener(clickListener);
		tailorLayout.setOnClickListener(clickListener);
		// Sharing is offered unless the book is a local SD-card book, or an uploaded book that is
		// also private.
		if (!subscribe.isLocalSDCardBook()
				&& (!subscribe.isBookUpload() || !subscribe.isBookPrivacy())) {
			shareLine.setVisibility(View.VISIBLE);
			shareLayout.setVisibility(View.VISIBLE);
			shareLayout.setOnClickListener(clickListener);
		} else {
			shareLine.setVisibility(View.GONE);
			shareLayout.setVisibility(View.GONE);
		}
		searchLayout.setOnClickListener(clickListener);
		detailLayout.setOnClickListener(clickListener);
		easyEyeChooser = new EasyEyeController(this, easyEyeChooseLayout, easyEyeChooseImage,
				null, downloadProgress, installEasyEyeButton, false);
		wordSizeSmallerButton.setOnClickListener(clickListener);
		wordSizeBiggerButton.setOnClickListener(clickListener);

		// The search step buttons stay disabled until the field has text. The keyboard action and
		// the search key search forward only while they are enabled.
		searchBackButton.setEnabled(false);
		searchForwardButton.setEnabled(false);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				boolean enabled = s.length() > 0;
				searchBackButton.setEnabled(enabled);
				searchForwardButton.setEnabled(enabled);
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (searchForwardButton.isEnabled()) {
					startSearch(1);
				}
				return true;
			}
		});
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
						&& event.getAction() == KeyEvent.ACTION_UP) {
					if (searchForwardButton.isEnabled()) {
						startSearch(1);
					}
					return true;
				}
				return false;
			}
		});

		bindPageTurnButtons(pageTurnPanel);

		searchBackButton.setOnClickListener(clickListener);
		searchForwardButton.setOnClickListener(clickListener);
		searchCloseButton.setOnClickListener(clickListener);
		searchExitButton.setOnClickListener(clickListener);
		addBookshelfText.setOnClickListener(clickListener);
		if (BookSession.getInstance().isSingleChapter()) {
		}
		if (!BookSession.getInstance().isSingleChapter()) {
			addBookshelfText.setVisibility(View.VISIBLE);
		}
		backButton.setOnClickListener(clickListener);
		brightnessButton.setOnClickListener(clickListener);

		initBrightness();
		applyBrightnessSetting();

		int highLight = PRISActivityBookSetting.getHighLight(this);
		pdfBrightnessSeekBar.setMax(100);
		pdfBrightnessSeekBar.setProgress(highLight);
		pdfBrightnessSeekBar.setOnSeekBarChangeListener(brightnessListener);

		bookBrightnessSeekBar.setMax(100);
		bookBrightnessSeekBar.setProgress(highLight);
		bookBrightnessSeekBar.setOnSeekBarChangeListener(brightnessListener);

		bookBrightnessSystemButton.setOnClickListener(systemBrightnessListener);
		pdfBrightnessSystemButton.setOnClickListener(systemBrightnessListener);

		pdfDarkenView.setOnClickListener(clickListener);
		pdfDarkenView.setOnLongClickListener(longClickListener);
		pdfDarkenView.setOnTouchListener(touchListener);
		pdfLightenView.setOnClickListener(clickListener);
		pdfLightenView.setOnLongClickListener(longClickListener);
		pdfLightenView.setOnTouchListener(touchListener);

		synchronizeText.setOnClickListener(clickListener);
		markYesView.setOnClickListener(clickListener);
		markNoView.setOnClickListener(clickListener);

		moreLayout.setOnClickListener(clickListener);

		// The sync button shows when BookSession reports loading and no shelf item is pending for
		// the book, and either the first-upload preference is set or the book is within the upload
		// size limit. Showing it also requests the cloud capacity.
		if (BookSession.getInstance().isLoading() && !BookDao.isShelfItemPending(
				BookSession.getInstance().getBookId())) {
			if (AppPrefs.isFirstBookUploadSize() || subscribe.getBookSize() <=
					SynchronizeLocalBookToCloudActivity.maxBookSize) {
				synchronizeText.setVisibility(View.VISIBLE);
				SocialTaskManager.getCapacityRequest();
			} else {
				synchronizeText.setVisibility(View.GONE);
			}
		} else {
			synchronizeText.setVisibility(View.GONE);
		}

		tocButton.setOnClickListener(clickListener);

		if (subscribe.isLocalSDCardBook()) {
			detailText.setText(R.string.bookitem_detail);
		} else {
			detailText.setText(R.string.bookitem_comment);
		}
		createShortcutLayout.setOnClickListener(clickListener);
	}

	/**
	 * Restyles both bars and both system buttons to match the stored system-light flag, using the
	 * selected colour and a disabled bar in system mode. The old bounds are carried over to each
	 * replacement drawable.
	 */
	final void refreshBrightnessTheme() {
		systemBrightness = PRISActivityBookSetting.isSystemLight(this);
		Rect rect = pdfBrightnessSeekBar.getProgressDrawable().getBounds();
		if (systemBrightness) {
			pdfBrightnessSystemButton.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_select_color_black));
			pdfBrightnessSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.book_setting_brightness_seek_bar_disable_black));
		} else {
			pdfBrightnessSystemButton.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
			pdfBrightnessSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.book_setting_brightness_seek_bar_black));
		}
		pdfBrightnessSeekBar.getProgressDrawable().setBounds(rect);

		rect = bookBrightnessSeekBar.getProgressDrawable().getBounds();
		if (systemBrightness) {
			bookBrightnessSystemButton.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_select_color_black));
			bookBrightnessSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.book_setting_brightness_seek_bar_disable_black));
		} else {
			bookBrightnessSystemButton.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
			bookBrightnessSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.book_setting_brightness_seek_bar_black));
		}
		bookBrightnessSeekBar.getProgressDrawable().setBounds(rect);
	}

	/**
	 * Saves the level and applies it to the window at once, using the same 25..255 mapping as
	 * applyWindowSettings.
	 */
	void saveBrightness(int progress) {
		PRISActivityBookSetting.setHighLight(this, progress);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// maps 0..100 onto a window brightness of 25..255
		params.screenBrightness = (progress / 100f * 230f + 25f) / 255f;
		getWindow().setAttributes(params);
	}

	/**
	 * Switches to custom brightness, saves that choice, and restyles both bars as enabled. It does
	 * not change the window brightness itself, so callers follow it with saveBrightness.
	 */
	final void applyCustomBrightness() {
		systemBrightness = false;
		PRISActivityBookSetting.setSystemLight(this, systemBrightness);
		Rect rect = pdfBrightnessSeekBar.getProgressDrawable().getBounds();
		pdfBrightnessSystemButton.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
		pdfBrightnessSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.book_setting_brightness_seek_bar_black));
		pdfBrightnessSeekBar.getProgressDrawable().setBounds(rect);

		rect = bookBrightnessSeekBar.getProgressDrawable().getBounds();
		bookBrightnessSystemButton.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
		bookBrightnessSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.book_setting_brightness_seek_bar_black));
		bookBrightnessSeekBar.getProgressDrawable().setBounds(rect);
	}

	/**
	 * Runs only when no level is stored yet. With automatic system brightness it uses 60;
	 * otherwise it reverses the 25..255 mapping. For example, a system value of 140 gives (140 -
	 * 25) * 100 / 230 = 50, and values under 25 give 0. The finally block stores the result even
	 * when the setting lookup fails, which leaves 60.
	 */
	private void initBrightness() {
		int defaultBrightness = 60;
		int highLight = PRISActivityBookSetting.getHighLight(this);
		if (highLight == -1) {
			try {
				try {
					int mode = Settings.System.getInt(getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS_MODE);
					if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
						defaultBrightness = 60;
					} else {
						int midLight = Settings.System.getInt(getContentResolver(),
								Settings.System.SCREEN_BRIGHTNESS) - 25;
						if (midLight < 0) {
							defaultBrightness = 0;
						} else {
							defaultBrightness = (int) (midLight * 100 / 230.0F);
						}
					}
				} catch (SettingNotFoundException e1) {
					e1.printStackTrace();
				}
			} finally {
				pdfBrightnessSeekBar.setProgress(defaultBrightness);
				bookBrightnessSeekBar.setProgress(defaultBrightness);
				PRISActivityBookSetting.setHighLight(this, defaultBrightness);
			}
		}
	}

	/**
	 * A screenBrightness of -1 makes the window follow the system level. Otherwise the stored
	 * level, or 60 if none is stored, is shown on both bars and applied.
	 */
	final void applyBrightnessSetting() {
		systemBrightness = PRISActivityBookSetting.isSystemLight(this);
		if (systemBrightness) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.screenBrightness = -1;
			getWindow().setAttributes(params);
		} else {
			int highLight = PRISActivityBookSetting.getHighLight(this);
			if (highLight == -1) {
				highLight = 60;
			}
			pdfBrightnessSeekBar.setProgress(highLight);
			bookBrightnessSeekBar.setProgress(highLight);

			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.screenBrightness = (highLight / 100f * 230f + 25f) / 255f;
			getWindow().setAttributes(params);
		}
	}

	/**
	 * Highlights the button for the stored page-turn mode (0, 2 or 3; any other value highlights
	 * none). It then installs a click handler that saves the new mode and runs this method again
	 * to update the highlight. Any id other than the none and translation buttons maps to mode 3.
	 */
	private void bindPageTurnButtons(final View pageTurnPanel) {
		Button button = null;
		switch (PRISActivityBookSetting.getTurnPageMode(this)) {
		case 0:
			button = (Button) pageTurnPanel.findViewById(R.id.book_page_turn_none);
			button.setBackgroundDrawable(SkinManager.getInstance(this)
					.getSkinDrawable(R.drawable.book_catalog_top_right_press_black));
			break;
		case 2:
			button = (Button) pageTurnPanel.findViewById(R.id.book_page_turn_translation);
			button.setBackgroundDrawable(SkinManager.getInstance(this)
					.getSkinDrawable(R.drawable.book_catalog_top_middle_press_black));
			break;
		case 3:
			button = (Button) pageTurnPanel.findViewById(R.id.book_page_turn_simulation);
			button.setBackgroundDrawable(SkinManager.getInstance(this)
					.getSkinDrawable(R.drawable.book_catalog_top_left_press_black));
			break;
		default:
			break;
		}
		if (button != null) {
			button.setTextColor(SkinManager.getInstance(this)
					.getSkinColor(R.color.book_sub_menu_turn_page_selected_txt_black));
		}
		View.OnClickListener pageTurnListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int pageTurnMode;
				switch (view.getId()) {
				case R.id.book_page_turn_none:
					pageTurnMode = 0;
					break;
				case R.id.book_page_turn_translation:
					pageTurnMode = 2;
					break;
				default:
					pageTurnMode = 3;
					break;
				}
				PRISActivityBookSetting.setTurnPageMode(PDFActivity.this, pageTurnMode);
				bindPageTurnButtons(pageTurnPanel);
			}
		};
		((Button) pageTurnPanel.findViewById(R.id.book_page_turn_simulation)).setOnClickListener(pageTurnListener);
		((Button) pageTurnPanel.findViewById(R.id.book_page_turn_translation)).setOnClickListener(pageTurnListener);
		((Button) pageTurnPanel.findViewById(R.id.book_page_turn_none)).setOnClickListener(pageTurnListener);
	}

	void showKeyboard() {
		showSoftInput(searchEdit);
	}

	void hideKeyboard() {
		hideSoftInput(searchEdit);
	}

	/**
	 * Cancels with interruption and forgets the task; the cancelled task's onCancelled closes its
	 * progress dialog.
	 */
	void cancelSearch() {
		if (searchTask != null) {
			searchTask.cancel(true);
			searchTask = null;
		}
	}

	/**
	 * In list and pager modes, a VIP-2 book that is not paid has one position more than the
	 * document; for example, 30 pages give 31. Reflow always uses the document's own count.
	 * Returns 0 when no document is open.
	 */
	final int getPageCount() {
		if (pdfCore == null) {
			return 0;
		}
		if (viewMode == 0 || viewMode == 2) {
			if (subscribe.getBookVip() == 2 && !subscribe.isPayment()) {
				return pdfCore.countPages() + 1;
			} else {
				return pdfCore.countPages();
			}
		}
		return pdfCore.countPages();
	}

	/**
	 * Scans pages one at a time on a background task, from startIndex in the given direction,
	 * until a page has hits or the scan passes either end. With no earlier result it starts on the
	 * displayed page; after a hit it starts next to it, so a hit on page 12 searched backward
	 * starts at 11. A found result becomes the shared SharedPageState, and the pager jumps to it
	 * and redraws; pagerView is used directly.
	 */
	void startSearch(final int direction) {
		hideKeyboard();
		if (pdfCore == null) return;
		cancelSearch();
		final int startIndex = SharedPageState.getInstance() == null ? pagerView.getDisplayedViewIndex()
				: SharedPageState.getInstance().index + direction;
		final CancellableProgressDialog progressDialog = new CancellableProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在搜索...");
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelSearch();
			}
		});
		// Progress runs over document page indexes, so the bar shows which page is being searched.
		progressDialog.setMax(pdfCore.countPages());
		searchTask = new PdfAsyncTask<Void, Integer, SharedPageState>() {

			@Override
			protected void onPreExecute() {
				progressDialog.show();
			}

			@Override
			protected SharedPageState doInBackground(Void... params) {
				// The query is read inside the task. A search with an empty field cannot start,
				// because the step buttons and the keyboard action are disabled while it is empty.
				String query = searchEdit.getText().toString();
				int index = startIndex;
				while (index >= 0 && index < pdfCore.countPages()) {
					if (isCancelled()) {
						return null;
					}
					publishProgress(index);
					RectF[] hits = pdfCore.searchPage(index, query);
					if (hits != null && hits.length > 0) {
						return new SharedPageState(query, index, hits);
					}
					index += direction;
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				progressDialog.setProgress(values[0]);
			}

			@Override
			protected void onPostExecute(SharedPageState result) {
				progressDialog.dismiss();
				if (result != null) {
					SharedPageState.setInstance(result);
					pagerView.setDisplayedViewIndex(result.index);
					pagerView.refreshViews();
				}
				searchTask = null;
			}

			@Override
			protected void onCancelled() {
				progressDialog.dismiss();
			}
		};
		searchTask.execute(new Void[0]);
	}

	/**
	 * Only pager mode searches: there the request toggles the toolbar together with its search
	 * bar. List and reflow modes show a toast instead.
	 */
	@Override
	public boolean onSearchRequested() {
		if (viewMode == 2) {
			hideGoldView();
			if (toolbarShown && searchVisible) {
				hideToolbar();
			} else {
				showToolbar();
				showSearchBar();
			}
		} else if (viewMode == 0 || viewMode == 1) {
			ToastUtils.showToast(this, R.string.book_pdf_search_in_normal_mode);
		}
		return super.onSearchRequested();
	}

	/**
	 * The menu key toggles the toolbar without the search bar. A shown toolbar without search is
	 * hidden; otherwise the toolbar is shown and the search bar closed.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		hideGoldView();
		if (toolbarShown && !searchVisible) {
			hideToolbar();
		} else {
			showToolbar();
			hideSearchBar();
		}
		return super.onPrepareOptionsMenu(menu);
	}

	public void setAddBookshelfVisible(boolean visible) {
		if (visible) {
			addBookshelfText.setVisibility(View.VISIBLE);
		} else {
			addBookshelfText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPrevLimit() {
		ToastUtils.showToast(this, R.string.book_reach_first_page);
	}

	/**
	 * At the end of the book, loading or free books show the finished toast and an unpaid VIP-2
	 * book shows the end-of-free-reading toast. Anything else opens the recommendation screen.
	 */
	@Override
	public void onNextLimit() {
		if (BookSession.getInstance().isLoading() || BookSession.getInstance().isFree()) {
			ToastUtils.showToast(this, R.string.book_finish_reading);
			return;
		}
		if (subscribe.getBookVip() == 2 && !subscribe.isPayment()) {
			ToastUtils.showToast(this, R.string.book_finish_freereading);
			return;
		}
		BookRecommendActivity.launch(this, subscribe, false);
	}

	/**
	 * The gold view is created once, centred over the reader and hidden. Each message id updates
	 * it, and it is made visible through the handler while it is hidden and bookmarkGuideView is
	 * null.
	 */
	@Override
	public void onMessageId(String msgId) {
		if (goldView == null) {
			goldView = new GetGoldView(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			goldView.setVisibility(View.GONE);
			rootLayout.addView(goldView, params);
		}
		goldView.setMessageId(msgId);
		if (bookmarkGuideView == null && goldView.getVisibility() != View.VISIBLE) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					goldView.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	public void hideGoldView() {
		if (goldView != null && goldView.getVisibility() == View.VISIBLE) {
			goldView.dismiss();
		}
	}

	/**
	 * Covers the reader with a tinted layer holding the guide image, and a tap anywhere on the
	 * layer removes it. The image sits one twelfth of the screen width from the left (1080 px
	 * gives 90) and ends 5 dp above the height of bottomSetLayout, measured from the bottom of the
	 * screen.
	 */
	final void showBookmarkGuide() {
		int informX = ScreenUtils.getScreenWidth(this) / 6 / 2;
		int informY = ScreenUtils.getScreenHeight(this) - bottomSetLayout.getHeight();
		Bitmap informTuBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.textbook_guide);
		final RelativeLayout layout = new RelativeLayout(this);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rootLayout.removeView(layout);
			}
		});
		layout.setBackgroundColor(getResources().getColor(R.color.book_book_mark_guide_background));
		ImageView guideImage = new ImageView(this);
		guideImage.setId(1);
		guideImage.setImageBitmap(informTuBitmap);
		RelativeLayout.LayoutParams guideLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		guideLayoutParams.leftMargin = informX;
		guideLayoutParams.topMargin = informY - informTuBitmap.getHeight() - DensityUtil.dip2px(this, 5.0F);
		layout.addView(guideImage, guideLayoutParams);
		rootLayout.addView(layout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	final void showSyncPopup() {
		final PopupWindow popupWindow = new PopupWindow(this);
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.synchronize_book_popup_window, null, false);
		popupWindow.setContentView(layout);
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.imageView_public:
					imageChecked = !imageChecked;
					publicCheckBox.setImageResource(imageChecked
							? R.drawable.book_text_uploading_pop_checkbox_select
							: R.drawable.book_text_uploading_pop_checkbox_unselect);
					break;
				case R.id.imageView_pris_copyright_statement:
					copyrightChecked = !copyrightChecked;
					copyrightCheckBox.setImageResource(copyrightChecked
							? R.drawable.book_text_uploading_pop_checkbox_select
							: R.drawable.book_text_uploading_pop_checkbox_unselect);
					break;
				case R.id.button_synchronize_book:
					popupWindow.dismiss();
					startSynchronize();
					break;
				default:
					break;
				}
			}
		};
		publicCheckBox = (ImageView) layout.findViewById(R.id.imageView_public);
		publicCheckBox.setImageResource(R.drawable.book_text_uploading_pop_checkbox_select);
		publicCheckBox.setOnClickListener(onClickListener);
		imageChecked = true;
		copyrightCheckBox = (ImageView) layout.findViewById(R.id.imageView_pris_copyright_statement);
		copyrightCheckBox.setImageResource(R.drawable.book_text_uploading_pop_checkbox_select);
		copyrightCheckBox.setOnClickListener(onClickListener);
		copyrightChecked = true;
		((TextView) layout.findViewById(R.id.textView_pris_copyright_statement)).setOnClickListener(onClickListener);
		((Button) layout.findViewById(R.id.button_synchronize_book)).setOnClickListener(onClickListener);
		int width = getResources().getDimensionPixelSize(R.dimen.book_synchronize_popop_window_width);
		popupWindow.setWidth(width);
		popupWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		// Shifting the popup left by dx places the point that lies arrow-width in from its right
		// edge over the centre of synchronizeText; for example, width 600, arrow 40 and anchor 80
		// give dx 520.
		int dx = width
				- getResources().getDimensionPixelSize(R.dimen.book_synchronize_popop_window_arrows_right_width)
				- synchronizeText.getWidth() / 2;
		popupWindow.showAsDropDown(synchronizeText, -dx, 0);
	}

	/**
	 * Hides the sync button, queues the book upload with the public flag, and registers
	 * offlineListener, which shows the button again on errors.
	 */
	final void startSynchronize() {
		synchronizeText.setVisibility(View.GONE);
		BookDownloadInfo downloadInfo = BookDownloadInfo.fromSubscribe(subscribe);
		downloadInfo.setEnabled(imageChecked);
		SocialTaskManager.getInstance().addDownloadListener(offlineListener);
		SocialTaskManager.addBookRequest(downloadInfo);
		ToastUtils.showToast(this, R.string.book_read_start_synchronize_book);
	}

	/**
	 * Display metrics go into ReflowSettings before the view loads the book. One native reflow
	 * helper is created per activity and shared by every reflow view built here; onDestroy only
	 * drops the reference to it.
	 */
	private ReflowView createReflowView() {
		updateDisplayMetrics();
		reflowView = new ReflowView(this);
		reflowView.setFontLevel(fontLevel);
		reflowView.setPDFActivity(this);
		reflowView.setHandlerListener(reflowHandler);
		if (reflowNative == null) {
			reflowNative = new TestReflowOnNative();
		}
		reflowView.loadBook(pdfCore, reflowNative, BookSession.getInstance().getBookId(),
				BookSession.getInstance().getBookPath());
		reflowView.setMix(false);
		return reflowView;
	}

	/**
	 * The adapter flag follows the same unpaid VIP-2 rule as the pager. scrollThreshold is 70% of
	 * the screen height; for example, 1920 px gives 1344.
	 */
	private ComicListView createListView() {
		listView = new ComicListView(this);
		listView.setVerticalScrollBarEnabled(false);
		if (subscribe.getBookVip() == 2 && !subscribe.isPayment()) {
			pageAdapter = new PdfGridAdapter(this, pdfCore, true, adapterListener, BookSession.getInstance().getBookUrl());
		} else {
			pageAdapter = new PdfGridAdapter(this, pdfCore, false, adapterListener, BookSession.getInstance().getBookUrl());
		}
		listView.setAdapter(pageAdapter);
		listView.setDividerHeight(0);
		listView.setDivider(null);
		listView.setCacheColorHint(getResources().getColor(R.color.translucent));
		listView.setSelector(getResources().getDrawable(R.color.translucent));
		listView.setComicListener(comicListener);
		listView.setComicListActionListener(comicActionListener);
		listView.setOnScrollListener(scrollListener);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		scrollThreshold = (int) (metrics.heightPixels * 0.7F);
		return listView;
	}

	/**
	 * Pins the page, time and battery bar to the bottom right of contentLayout at a fixed height,
	 * and fills it in at once.
	 */
	private void addPageTimeBar() {
		pageTimeBar = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.pdf_page_time_battery, null);
		int height = getResources().getDimensionPixelSize(R.dimen.pdf_page_time_battery_height);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, height);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		contentLayout.addView(pageTimeBar, params);
		updatePageTimeBar();
	}

	/**
	 * Shows the 1-based first visible page, the current time as HH:mm, and the last battery
	 * fraction.
	 */
	final void updatePageTimeBar() {
		TextView pageText = (TextView) pageTimeBar.findViewById(R.id.textView_page);
		TextView timeText = (TextView) pageTimeBar.findViewById(R.id.textView_time);
		BatteryView batteryView = (BatteryView) pageTimeBar.findViewById(R.id.batteryView);
		StringBuffer buffer = new StringBuffer();
		buffer.append(listView.getFirstVisiblePosition() + 1).append("/").append(getPageCount());
		pageText.setText(buffer.toString());
		timeText.setText(new SimpleDateFormat("HH:mm").format(new Date()));
		batteryView.setBatteryPercentage(batteryPercent);
	}

	/**
	 * pageTimeBar must exist. Only the list-mode code paths add it, and scrollListener checks for
	 * it before calling.
	 */
	void updatePageNumber(int index) {
		TextView pageText = (TextView) pageTimeBar.findViewById(R.id.textView_page);
		StringBuffer buffer = new StringBuffer();
		buffer.append(index + 1).append("/").append(getPageCount());
		pageText.setText(buffer.toString());
	}

	final void updateBatteryView() {
		((BatteryView) pageTimeBar.findViewById(R.id.batteryView)).setBatteryPercentage(batteryPercent);
	}

	/**
	 * The ReflowSettings fields are static, so every reflow view reads the latest screen size and
	 * density.
	 */
	final void updateDisplayMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ReflowSettings.reflowWidth = metrics.widthPixels;
		ReflowSettings.reflowHeight = metrics.heightPixels;
		ReflowSettings.reflowDpi = metrics.densityDpi;
	}

	/**
	 * Keeps the list's first visible position as the pager page. The old list's adapter and
	 * listeners are cleared so it no longer calls back, and the crop dot shows while that feature
	 * is still new.
	 */
	private void switchToPagerMode() {
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		contentLayout.removeView(listView);
		contentLayout.removeView(pageTimeBar);
		listView.setAdapter(null);
		listView.setComicListener(null);
		listView.setComicListActionListener(null);
		listView.setOnScrollListener(null);
		pageAdapter = null;
		pagerView = createPagerView();
		pagerView.setDisplayedViewIndex(firstVisiblePosition);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		contentLayout.addView(pagerView, params);
		updateReflowButtons(2);
		if (AppPrefs.isNeedShowPdfTailor()) {
			dotImage.setVisibility(View.VISIBLE);
		} else {
			dotImage.setVisibility(View.GONE);
		}
		viewMode = 2;
	}

	/**
	 * Moves the pager's page into a new list view with its page-time bar; list mode never shows
	 * the crop dot.
	 */
	private void switchToListMode() {
		int displayedViewIndex = pagerView.getDisplayedViewIndex();
		contentLayout.removeView(pagerView);
		pagerView = null;
		listView = createListView();
		listView.setSelection(displayedViewIndex);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		contentLayout.addView(listView, params);
		addPageTimeBar();
		updatePageNumber(displayedViewIndex);
		updateReflowButtons(0);
		dotImage.setVisibility(View.GONE);
		viewMode = 0;
	}

	/**
	 * The current orientation decides the target: landscape returns to the list view with its
	 * page-time bar, portrait returns to the pager.
	 */
	final void restoreFromReflow() {
		int currentIndex = reflowView.getCurrentIndex();
		contentLayout.removeView(reflowView);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			listView = createListView();
			listView.setSelection(currentIndex);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			contentLayout.addView(listView, params);
			addPageTimeBar();
			updatePageNumber(currentIndex);
			updateReflowButtons(0);
			viewMode = 0;
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			pagerView = createPagerView();
			pagerView.setDisplayedViewIndex(currentIndex);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			contentLayout.addView(pagerView, params);
			updateReflowButtons(2);
			if (AppPrefs.isNeedShowPdfTailor()) {
				dotImage.setVisibility(View.VISIBLE);
			} else {
				dotImage.setVisibility(View.GONE);
			}
			viewMode = 2;
		}
	}

	/**
	 * Takes the page from the live list or pager and clamps it to the last document page; for
	 * example, the extra unpaid position 30 in a 30-page book becomes 29. A new reflow view is
	 * then installed at that page.
	 */
	final void switchToReflowMode() {
		int index = 0;
		if (viewMode == 0) {
			index = listView.getFirstVisiblePosition();
			contentLayout.removeView(listView);
			contentLayout.removeView(pageTimeBar);
			listView.setAdapter(null);
			listView.setComicListener(null);
			listView.setComicListActionListener(null);
			listView.setOnScrollListener(null);
			pageAdapter = null;
		} else if (viewMode == 2) {
			index = pagerView.getDisplayedViewIndex();
			contentLayout.removeView(pagerView);
			pagerView = null;
		}
		reflowView = createReflowView();
		int countPages = pdfCore.countPages();
		int current = index >= countPages ? countPages - 1 : index;
		reflowView.setCurrentIndex(current);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		contentLayout.addView(reflowView, params);
		updateReflowButtons(1);
		dotImage.setVisibility(View.GONE);
		viewMode = 1;
	}

	/**
	 * Posts a share record for the book and logs a successful share under the channel stored in
	 * shareChannel.
	 */
	final void reportShare() {
		SocialTaskManager.postSubscribeCommentRequest(subscribe, null, shareChannel, "BookBody");
		ActionTracker.logShareResult(subscribe.getId(), WeiboAccount.getSourceName(shareChannel), 1);
	}

	/**
	 * Fills the share panel with the cached channel list and shows it over the whole root layout.
	 */
	final void showSharePanel() {
		shareMenu.fillPages(getShareMenuItems());
		shareMenu.setActionListener(shareMenuListener);
		shareMenu.showAt(rootLayout, rootLayout.getWidth(), rootLayout.getHeight(), 0);
	}

	/**
	 * The list is built on first use and cached. Two more entries are added only when
	 * SocialTaskManager.canShareSubscribe is false.
	 */
	private LinkedList<Integer> getShareMenuItems() {
		if (shareMenuItems == null) {
			shareMenuItems = new LinkedList<>();
			shareMenuItems.add(Integer.valueOf(9));
			shareMenuItems.add(Integer.valueOf(15));
			shareMenuItems.add(Integer.valueOf(12));
			shareMenuItems.add(Integer.valueOf(13));
			shareMenuItems.add(Integer.valueOf(14));
			if (!SocialTaskManager.canShareSubscribe(subscribe)) {
				shareMenuItems.add(new Integer(5));
				shareMenuItems.add(new Integer(8));
			}
		}
		return shareMenuItems;
	}

	/**
	 * Books where both isBookStatus and isBookUpload are true are logged with kind 4; all others
	 * are logged with kind 1 plus an original-book flag.
	 */
	private void reportForward(int type) {
		if (subscribe.isBookStatus() && subscribe.isBookUpload()) {
			ActionTracker.logShare(subscribe.getId(), WeiboAccount.getSourceName(type), 1, 4, "BookBody");
		} else {
			ActionTracker.logShare(subscribe.getId(), WeiboAccount.getSourceName(type), 1, 1, "BookBody",
					subscribe.isBookOriginal() ? 1 : 0);
		}
	}

	/**
	 * Builds share text for the channel. The cover comes from the source cover for books with
	 * isBookStatus, from the list cover for type 8, and is null otherwise. Does nothing when
	 * subscribe is null.
	 */
	final void forwardTo(int type) {
		if (subscribe != null) {
			String coverUrl = null;
			String text = ShareTextBuilder.build(subscribe, type);
			if (subscribe.isBookStatus()) {
				coverUrl = subscribe.getSourceCoverImage();
			} else if (type == 8) {
				coverUrl = subscribe.getSourceListCoverImage();
			}
			PRISForwardActivity.startShareSourceSimple(this, text, coverUrl, type, subscribe, "BookBody");
			reportForward(type);
		}
	}

	/**
	 * Uses the cached list cover, or the app's share icon with hasCover set to false. For CMRead
	 * books the plugin reformats the summary, falling back to the raw summary on null. Platforms
	 * 0, 1 and 4 return their helper's result; platform 2 shares through QQ and reports via
	 * qqListener. Unknown platforms and exceptions return null.
	 */
	public String shareToPlatform(boolean toTimeline, Subscribe subscribe, int platform, int scene) {
		Bitmap bitmap = loadCoverBitmap(subscribe.getSourceListCoverImage());
		boolean hasCover = true;
		if (bitmap == null) {
			hasCover = false;
			bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_share_yuedu)).getBitmap();
		}
		try {
			String summary = subscribe.getSummary();
			if (subscribe.isBookCMRead()) {
				summary = PluginLoader.getInstance(this).formatSummary(summary);
				if (summary == null) {
					summary = subscribe.getSummary();
				}
			}
			switch (platform) {
			case 0:
				return WXShareHelper.shareSubscribe(PrisApp.getInstance().getWxApi(), subscribe, summary, bitmap, hasCover,
						toTimeline);
			case 1:
				return YXMessageHelper.shareBook(PrisApp.getInstance().getYixinApi(), subscribe, summary, bitmap, hasCover,
						scene);
			case 2:
				QQShare.share(this, subscribe, summary, toTimeline, qqListener);
				return null;
			case 4:
				return AlipayShareHelper.share(PrisApp.getInstance().getAlipayApi(), subscribe, summary, bitmap,
						hasCover, toTimeline);
			default:
				break;
			}
		} catch (Exception e) {
			Logger.exception(e);
		}
		return null;
	}

	/**
	 * Looks up the URL's encoded key in the cache and decodes the cached file sampled to about 128
	 * by 128. Returns null for an empty URL or a missing entry.
	 */
	private Bitmap loadCoverBitmap(String url) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(url)) {
			CacheEntry entry = CacheManager.getEntry(AuthEncoder.encode(url), false);
			if (entry != null && entry.exists()) {
				bitmap = BitmapUtils.decodeSampledFile(entry.getFilePath(), 128, 128);
			}
		}
		return bitmap;
	}

	/**
	 * Raises fontLevel by one, stopping at 7 with a toast. While the reflow view is on its last
	 * page the change is refused with a loading toast. Metrics are refreshed before the page is
	 * laid out again.
	 */
	final void increaseFontSize() {
		if (fontLevel == 7) {
			ToastUtils.showToast(this, R.string.book_font_size_already_smallest);
		} else if (reflowView.isLastPage()) {
			ToastUtils.showToast(this, R.string.loading);
		} else {
			fontLevel++;
			updateDisplayMetrics();
			reflowView.setFontLevel(fontLevel);
			reflowView.refreshPage();
		}
	}

	/**
	 * Lowers fontLevel by one, stopping at -4, with the same last-page refusal and relayout as
	 * increaseFontSize.
	 */
	final void decreaseFontSize() {
		if (fontLevel == -4) {
			ToastUtils.showToast(this, R.string.book_font_size_already_biggest);
		} else if (reflowView.isLastPage()) {
			ToastUtils.showToast(this, R.string.loading);
		} else {
			fontLevel--;
			updateDisplayMetrics();
			reflowView.setFontLevel(fontLevel);
			reflowView.refreshPage();
		}
	}

	/**
	 * Reads the page from the view that matches viewMode, with no null checks, so that view must
	 * exist; any other mode gives 0.
	 */
	final int getCurrentPage() {
		if (viewMode == 0) {
			return listView.getFirstVisiblePosition();
		} else if (viewMode == 2) {
			return pagerView.getDisplayedViewIndex();
		} else if (viewMode == 1) {
			return reflowView.getCurrentIndex();
		}
		return 0;
	}

	/**
	 * Can be called from any thread, since the toast is posted to the UI thread. The argument must
	 * be a String, or the cast fails.
	 */
	void showToastMessage(Object txt) {
		final String buf = (String) txt;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(PDFActivity.this, buf, Toast.LENGTH_SHORT).show();
			}
		});
	}

	void showErrorMessage(Object txt) {
		final String buf = (String) txt;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(PDFActivity.this, buf, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Sets orientationChanging before the request, so onConfigurationChanged swaps views, and
	 * updates the rotate label. Neither branch runs when the orientation is undefined.
	 */
	final void toggleOrientation() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientationChanging = true;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			TextView tv = (TextView) rotateButton.findViewById(R.id.tv_rotate);
			tv.setText(R.string.bookitem_setland);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			orientationChanging = true;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			TextView tv = (TextView) rotateButton.findViewById(R.id.tv_rotate);
			tv.setText(R.string.bookitem_setpro);
		}
	}

	/**
	 * Shown from onResume when refreshOnResume was set, with only one dialog open at a time. The
	 * positive button (-1) jumps to currentLayout.startPage.
	 */
	final void showProgressDialog() {
		if (skipPageDialog == null || !skipPageDialog.isShowing()) {
			skipPageDialog = MessageDialog.createWithTitle(this, -1, R.string.main_shortcut_title,
					buildProgressMessage(), -1, R.string.book_progress_skip_immediately,
					R.string.book_progress_cancel, new MessageDialogListener() {
						@Override
						public void onResult(int which, int requestCode, boolean isChecked) {
							if (which == -1) {
								goToPage(currentLayout.startPage);
							}
						}
					});
			skipPageDialog.setCanceledOnTouchOutside(false);
			skipPageDialog.show();
		}
	}

	/**
	 * The message shows the 1-based page; for example, startPage 9 appears as 10.
	 */
	private String buildProgressMessage() {
		return getString(R.string.book_progress_change_need_skip_page,
				String.valueOf(currentLayout.startPage + 1));
	}

	/**
	 * Takes the page from a BookLayout's startPage or a Note's chapterIndex, and ignores null and
	 * other types. It then starts one catalog update with its progress dialog, unless one is
	 * already pending; bookUpdateListener jumps to the page when the update succeeds.
	 */
	public void onPageMarkLoaded(Object result) {
		if (result != null) {
			if (result instanceof BookLayout) {
				markPage = ((BookLayout) result).startPage;
			} else if (result instanceof Note) {
				markPage = ((Note) result).chapterIndex;
			} else {
				return;
			}
			hasPageMark = true;
			if (catalogId == -1) {
				catalogId = PrisTaskManager.getInstance().queueSubscribeUpdate(subscribe);
				showCatalogUpdateDialog();
			}
		}
	}

	final void resetPageMark() {
		hasPageMark = false;
		markPage = 0;
	}

	/**
	 * The view and dialog are built once and reused. The dialog's only button abandons the wait:
	 * clearing catalogId makes bookUpdateListener ignore the task's later result.
	 */
	final void showCatalogUpdateDialog() {
		if (downloadView == null) {
			downloadView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.book_downloading, null);
		}
		if (downloadDialog == null) {
			String message = getResources().getString(R.string.book_toc_update_catalog);
			downloadDialog = new AlertDialog.Builder(this).setView(downloadView).setMessage(message)
					.setPositiveButton(R.string.common_negative_btn_text, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							catalogId = -1;
							resetPageMark();
							dismissCatalogDialog();
						}
					}).create();
			downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			downloadDialog.setCancelable(false);
		}
		downloadDialog.show();
	}

	/**
	 * Acts only while the dialog is showing. The bar is hidden at 0 or below and visible above 0.
	 */
	final void updateCatalogProgress(int value) {
		if (downloadDialog != null && downloadDialog.isShowing() && downloadView != null) {
			ProgressBar progress = (ProgressBar) downloadView.findViewById(R.id.download_process_bar);
			if (value > 0) {
				progress.setVisibility(View.VISIBLE);
			} else {
				progress.setVisibility(View.INVISIBLE);
			}
			progress.setProgress(value);
		}
	}

	/**
	 * Resets the progress before closing, so a reused dialog opens with a hidden bar.
	 */
	final void dismissCatalogDialog() {
		if (downloadDialog != null && downloadDialog.isShowing()) {
			updateCatalogProgress(0);
			downloadDialog.dismiss();
		}
	}

	public boolean isToolbarShown() {
		return toolbarShown;
	}

	public void toggleToolbar() {
		if (toolbarShown) {
			hideToolbar();
		} else {
			showToolbar();
		}
	}

	/**
	 * Any viewMode other than 0 or 2 is treated as reflow.
	 */
	public final void goToPage(int index) {
		if (viewMode == 0) {
			listView.setSelection(index);
		} else if (viewMode == 2) {
			pagerView.setDisplayedViewIndex(index);
		} else {
			reflowView.setCurrentPage(index);
		}
	}

	/**
	 * -1 is the positive button; buying goes through shareBookToBrowser, which requires login for
	 * guests.
	 */
	public void showBuyDialog() {
		if (buyDialog == null || !buyDialog.isShowing()) {
			buyDialog = MessageDialog.createWithCallback(this, -1, R.string.main_shortcut_title,
					R.string.book_special_page_need_buy, -1,
					R.string.str_buy, R.string.cancel, new MessageDialogListener() {
						@Override
						public void onResult(int which, int requestCode, boolean isChecked) {
							if (which == -1) {
								shareBookToBrowser();
							}
						}
					});
			buyDialog.show();
		}
	}

	/**
	 * Returns true when isSingleChapter is true; otherwise it offers the add-to-shelf dialog and
	 * returns false.
	 */
	public boolean checkBookshelf() {
		boolean hasSubscribed;
		if (!BookSession.getInstance().isSingleChapter()) {
			showAddBookshelfDialog();
			hasSubscribed = false;
		} else {
			hasSubscribed = true;
		}
		return hasSubscribed;
	}

	public void showAddBookshelfDialog() {
		if (operateDialog == null || !operateDialog.isShowing()) {
			operateDialog = MessageDialog.createWithCallback(this, -1, R.string.main_shortcut_title,
					R.string.operate_after_adding_bookshelf, -1, R.string.add_bookshelf,
					R.string.cancel, new MessageDialogListener() {
						@Override
						public void onResult(int which, int requestCode, boolean isChecked) {
							if (which == -1) {
								addToShelf();
							}
						}
					});
			operateDialog.show();
		}
	}

	/**
	 * Shown by exitReader. Only the positive choice acts, so declining leaves the reader open.
	 */
	public void showAddBookshelfPrompt() {
		if (addShelfDialog == null || !addShelfDialog.isShowing()) {
			addShelfDialog = MessageDialog.createWithCallback(this, -1, R.string.main_shortcut_title,
					R.string.wheter_add_bookshelf, -1, R.string.add_bookshelf, R.string.do_not_add_bookshelf,
					new MessageDialogListener() {
						@Override
						public void onResult(int which, int requestCode, boolean isChecked) {
							if (which == -1) {
								addToShelf();
							}
						}
					});
			addShelfDialog.setCanceledOnTouchOutside(false);
			addShelfDialog.show();
		}
	}

	/**
	 * When isSingleChapter is false and total reading time passes 300000 ms, the shelf prompt is
	 * shown instead of closing; for example, 240000 saved plus 90000 since resume gives 330000.
	 * Otherwise the document is closed, and the activity finishes, releasing the reflow view first
	 * in reflow mode.
	 */
	final void exitReader() {
		if (!BookSession.getInstance().isSingleChapter()
				&& System.currentTimeMillis() - resumeTime + readDuration > 300000L) {
			showAddBookshelfPrompt();
		} else {
			finishing = true;
			if (pdfCore != null) {
				pageCount = pdfCore.countPages();
				pdfCore.onDestroy();
				pdfCore = null;
			}
			if (viewMode == 0 || viewMode == 2) {
				finish();
			} else if (viewMode == 1) {
				reflowView.release();
				finish();
			}
		}
	}

	/**
	 * Each touch restarts the ten-minute keep-awake timer and puts FLAG_KEEP_SCREEN_ON back if the
	 * timer had cleared it. Nothing happens when the setting is off.
	 */
	@Override
	public void onTouchDown() {
		if (keepScreenOn) {
			mainHandler.removeCallbacks(hideFullscreenTask);
			mainHandler.postDelayed(hideFullscreenTask, 600000/*ms*/);
			if (!screenOnApplied) {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
				getWindow().setAttributes(params);
				screenOnApplied = true;
			}
		}
	}

	// the spec is a comma separated list of crop values; a single entry means no cropping
	final void parsePageScales() {
		// Each entry must parse as a float, or NumberFormatException propagates; for example,
		// "0.1,0.05,0.9,0.95" gives four values.
		String[] split = pageScaleSpec.split(",");
		if (split.length == 1) {
			pageScales = new float[0];
		} else {
			pageScales = new float[split.length];
			for (int i = 0; i < split.length; i++) {
				pageScales[i] = Float.parseFloat(split[i]);
			}
		}
	}

	/**
	 * Stores the battery level as a fraction of scale (45 of 100 gives 0.45), and a zero scale
	 * gives 0. Only list mode redraws the battery icon. Registration is left to onResume.
	 */
	private void initBatteryReceiver() {
		batteryReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				batteryPercent = scale == 0 ? 0 : level / (float) scale;
				if (viewMode == 0 && pageTimeBar != null) {
					updateBatteryView();
				}
			}
		};
		batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	}

	/**
	 * Overlays a crop editor for the current page, seeded with the current crop values, and slides
	 * it in from the right over 300 ms. Results come back through tailorListener.
	 */
	final void showTailorPanel() {
		tailorView = new PdfTailorView(this, pdfCore, getCurrentPage(), pageScales);
		tailorView.setOnTailorListener(tailorListener);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayout.addView(tailorView, params);
		int width = rootLayout.getWidth();
		TranslateAnimation animation = new TranslateAnimation(width, 0, 0, 0);
		animation.setDuration(300);
		tailorView.startAnimation(animation);
	}

	/**
	 * Detaches the listener first, so no callback reaches the activity once closing has started. A
	 * second call does nothing, because tailorView is then null.
	 */
	final void hideTailorPanel() {
		if (tailorView != null) {
			tailorView.setOnTailorListener(null);
			int width = rootLayout.getWidth();
			TranslateAnimation animation = new TranslateAnimation(0, width, 0, 0);
			animation.setDuration(300);
			tailorView.startAnimation(animation);
			rootLayout.removeView(tailorView);
			tailorView = null;
		}
	}
}
