/*
 * Lets the user pick local books, upload them to cloud storage and follow the upload until it
 * ends. onCreate chooses a screen state (success, no network, an upload already running, or book
 * selection), and each show...State method sets the header icons and the four content layouts. The
 * selection screen loads local books, asks for cloud capacity and keeps selectedCount,
 * selectableCount, allSelected and sizeExceeded in step as books are toggled; onCapacity later
 * applies the server's per-book limit and recounts them. startSynchronize hands the chosen books
 * to SocialTaskManager, whose response handler and progress listener, registered in onCreate and
 * removed in onDestroy, drive the progress title, row refreshes and the result or error dialogs.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.adapter.BookGridAdapter;
import com.netease.pris.activity.adapter.BookListAdapter;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.activity.view.BookShortcutCreator;
import com.netease.pris.activity.view.CheckedListener;
import com.netease.pris.activity.view.SynchronizeBookProgressItem;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookDownloadInfo;
import com.netease.pris.cache.BookDao;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.BookCapacity;
import com.netease.service.task.ServiceFacade;

import java.util.LinkedList;
import java.util.List;

/**
 * 同步图书至云端界面UI
 */
public class SynchronizeLocalBookToCloudActivity extends BaseActivity
		implements View.OnClickListener,CheckedListener {
	
	Button backButton;
	Button cancelButton;
	Button synchronizeButton;

	ImageView agreeImage;
	ImageView selectImage;
	ImageView publicImage;

    //单本图书默认最大上传大小
	public static long DEFAULT_CAPACITY = 50 * 1024 * 1024L;
	/**
	 * Static, so a limit stored by onCapacity stays in effect for later instances in the same
	 * process. Every filter compares with <=, so a book exactly at the limit qualifies; the
	 * default 50 * 1024 * 1024 is 52,428,800 bytes, and the L suffix makes the product a long.
	 */
	public static long maxBookSize = DEFAULT_CAPACITY;
	//可选择同步的本地图书数量
	int selectableCount = 0;
	/**
	 * Number of selectable books currently selected; when it equals selectableCount the select-all
	 * icon shows its checked form.
	 */
	int selectedCount = 0;
	//是否已获取到云端容量
	boolean capacityLoaded = false;
	//已选图书大小是否超过剩余可用容量
	boolean sizeExceeded = true;
	//标记是否所有图书都被选择
	boolean allSelected;
	//是否同意版权声明
	boolean agreed;
    //剩余容量
	long leftSize = 0;
	
	/**
	 * Also serves as the progress readout: showSyncingState and onBookProgress write the
	 * synchronizing text, with a percentage, into it.
	 */
	TextView titleText;
	TextView synchronizeResultText;
	TextView chooseSizeText;
	TextView leftSizeText;

	View helpView;

	/**
	 * A new instance is built on every showPublicPopup call; the help overlay and the
	 * public/private rows dismiss whichever one was shown last.
	 */
	PopupWindow publicPopupWindow;
    //本地图书内容
	LinkedList<BookDownloadInfo> localBooks;
	//待上传图书
	LinkedList<BookDownloadInfo> uploadBooks;
    //要同步图书的ListView
	ListView localBookListView;
	
	/**
	 * Each show...State method makes exactly one of these four content layouts visible. The
	 * progress callbacks and onCapacity also read haveLocalBooksLayout's visibility as a state
	 * flag.
	 */
	LinearLayout haveLocalBooksLayout;
	LinearLayout noLocalBooksLayout;
	LinearLayout noNetLayout;
	LinearLayout synchronizeSuccessLayout;
	/**
	 * Shown by showSelectState and hidden by showSyncingState; the other states leave it as it is.
	 * onCapacity treats it as visible together with the list layout to mean the selection screen.
	 */
	LinearLayout bottomLayout;
	
	/**
	 * Kept so that a repeated failure can dismiss a dialog still on screen before building a new
	 * one; each is reset to null when its button leads back to the selection list.
	 */
	MessageDialog spaceDialog;
	MessageDialog retryDialog;
	/**
	 * The grid adapter serves the syncing view and the list adapter the selection view, which
	 * reports toggles through CheckedListener; both are swapped into the same localBookListView
	 * with setAdapter.
	 */
	BookGridAdapter uploadBookAdapter;
	BookListAdapter localBookAdapter;
	
	/**
	 * Radio images inside the popup, recreated with it; they mark the adapter's edit mode as
	 * public or private.
	 */
	ImageView publicChooseImage;
	ImageView privacyChooseImage;
	
	/**
	 * Starts without extras, so onCreate goes on to the network and upload checks.
	 */
	public static void start(Context context){
		context.startActivity(new Intent(context, SynchronizeLocalBookToCloudActivity.class));
	}
	
	// 在新任务中启动，且不显示在最近任务列表中
	public static Intent makeClearTopIntent(Context context) {
		Intent intent = new Intent(context,
				SynchronizeLocalBookToCloudActivity.class);
		// FLAG_ACTIVITY_NEW_TASK allows starting this screen from a context that is not an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		return intent;
	}

	/**
	 * onCreate reads these two extras and goes straight to the success layout with bookCount in
	 * the message, without loading any books.
	 */
	public static Intent makeSuccessIntent(Context context,int bookCount){
		Intent intent = new Intent(context, SynchronizeLocalBookToCloudActivity.class);
		intent.putExtra("show_success", true);
		intent.putExtra("success_count", bookCount);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// The base header container is emptied so that only this layout's own title and back icon
		// are shown.
		applyTheme(true);
		FrameLayout baseHeaderContainer = (FrameLayout)findViewById(R.id.base_header_container);
		baseHeaderContainer.removeAllViews();
		setContentView(R.layout.synchronize_local_book_to_cloud);
		
		titleText = (TextView)findViewById(R.id.textView_title);
		
		haveLocalBooksLayout = (LinearLayout)findViewById(R.id.linearLayout_have_local_books);
		noLocalBooksLayout = (LinearLayout)findViewById(R.id.linearLayout_none_local_books);
		noNetLayout = (LinearLayout)findViewById(R.id.linearLayout_no_net);
		// The no-network panel is clickable; onClick reloads the books only if a connection is now
		// present.
		noNetLayout.setOnClickListener(this);
		synchronizeSuccessLayout = (LinearLayout)findViewById(R.id.linearLayout_synchronize_success);
		
		//返回按键
		((ImageView)findViewById(R.id.imageView1)).setOnClickListener(this);
    	
    	//取消
		cancelButton = (Button)findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(this);;
		
		//公开
		publicImage = (ImageView)findViewById(R.id.imageView_public);
		publicImage.setOnClickListener(this);
		
		//全选
		selectImage = (ImageView)findViewById(R.id.imageView_select);
		selectImage.setOnClickListener(this);
		
		//底部
		bottomLayout = (LinearLayout)findViewById(R.id.linearLayout_bottom);
		
		//当前已选择大小
		chooseSizeText = (TextView)findViewById(R.id.textView_choose_size);
		chooseSizeText.setOnClickListener(this);
		
		//剩余大小
		leftSizeText = (TextView)findViewById(R.id.textView_left_size);
		leftSizeText.setOnClickListener(this);
		
		((TextView)findViewById(R.id.textView_already_choose_size)).setOnClickListener(this);
		
		//同意条款
		((TextView)findViewById(R.id.textView_agree)).setOnClickListener(this);
		agreeImage = (ImageView)findViewById(R.id.imageView_agree);
		agreeImage.setOnClickListener(this);
		// Agreement starts checked, so startSynchronize passes its first guard unless the user
		// unticks it. onClick flips the flag and the image together, so they must start in step.
		agreed = true;
		agreeImage.setImageResource(R.drawable.btn_select_agree_press);
		
		//条款声明
		((TextView)findViewById(R.id.textView_pris_copyright_statement)).setOnClickListener(this);
		
		//同步
		synchronizeButton = (Button)findViewById(R.id.button_synchronize_book);
		synchronizeButton.setOnClickListener(this);;
		
		//同步完成
		synchronizeResultText = (TextView)findViewById(R.id.textView_synchronize_result);
		
		//立即阅读
		((Button)findViewById(R.id.button_read)).setOnClickListener(this);
		
		helpView = findViewById(R.id.view_help);
		// Returning true consumes every touch on the help view, and an open popup is dismissed on
		// any touch.
		helpView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(publicPopupWindow!=null){
					publicPopupWindow.dismiss();
				}
				return true;
			}
		});
		
		backButton = (Button)findViewById(R.id.button_back_to_add_local_book);
		backButton.setOnClickListener(this);;
		
		localBookListView = (ListView)findViewById(R.id.listView_local_book);
		
		// These registrations are paired with the removals in onDestroy.
		SocialTaskManager.getInstance().registerObserver(socialListener);
        SocialTaskManager.getInstance().addDownloadListener(offlineListener);
		
		// If reading the extras throws, finish() is called, but onCreate still runs on below with
		// the defaults false and 0.
		boolean showSuccess = false;
		int successCount = 0;
		try{
			Intent intent = getIntent();
			if(intent!=null){
				showSuccess = intent.getBooleanExtra("show_success", false);
				successCount = intent.getIntExtra("success_count",0);
			}
		}catch(Exception e){
			finish();
		}
		// Checks in order: a success intent wins; otherwise a missing connection shows the no-net
		// panel; otherwise an upload already running shows the syncing grid instead of the
		// selection list.
		if(showSuccess){
			showSuccessState();
			synchronizeResultText.setText(getString(R.string.synchronize_finish_prompt1 , successCount));
		}else{
			if(DeviceUtils.isConnected(this)){
				if(SocialTaskManager.isBookUploading()){
					showSynchronizedBooks();
				}else{
					showLocalBooks();
				}
			}else{
				showNoNetState();
			}
		}
		
	}
	
	/**
	 * Fills the upload list from BookDao's shelf items, since this instance has no selection of
	 * its own. The grid then receives row refreshes through markBookSynced as progress events
	 * arrive.
	 */
	private void showSynchronizedBooks(){
		uploadBooks = new LinkedList<BookDownloadInfo>();
		List<BookDownloadInfo> syncedBooks = BookDao.getShelfItems();
		uploadBooks.addAll(syncedBooks);
		uploadBookAdapter = new BookGridAdapter(SynchronizeLocalBookToCloudActivity.this);
		uploadBookAdapter.setBooks(uploadBooks);
		localBookListView.setAdapter(uploadBookAdapter);
		showSyncingState();
	}
	
	/**
	 * Loads local books and preselects every one whose size is at most maxBookSize, counting them
	 * into selectableCount; larger books keep the flag they were loaded with. Example: sizes 10
	 * MB, 60 MB and 50 MB against the 50 MB default give selectableCount 2 and selectedCount 2.
	 * The capacity request is sent before this loop, and its reply is handled in onCapacity, which
	 * recounts against the server's limit.
	 */
	final void showLocalBooks(){
		localBooks = SubscribeDbManager.findAllLocalBooks();
		
		// An empty result shows the no-local-books panel and sends no capacity request.
		if(localBooks.size()==0){
			showNoLocalBooksState();
		}else{
			showSelectState();
			SocialTaskManager.getCapacityRequest();
			
			for(int i=0;i<localBooks.size();i++){
				BookDownloadInfo anInfo = localBooks.get(i);
				if(anInfo.size<=maxBookSize){
					anInfo.selected = true;
					selectableCount++;
				}
			}
			// Every selectable book was just selected, so the select-all icon starts in its
			// checked form.
			setAllSelected(true);
			selectedCount = selectableCount;
			// The adapter is reused across reloads (cancel, dialog buttons, no-net retry) and is
			// only given the fresh list.
			if(localBookAdapter==null){
				localBookAdapter = new BookListAdapter(SynchronizeLocalBookToCloudActivity.this,SynchronizeLocalBookToCloudActivity.this);
			}
			localBookAdapter.setBooks(localBooks);
			localBookListView.setAdapter(localBookAdapter);
			refreshSizeText();
		}
		
	}
	
	/**
	 * Sums the sizes of all selected books and sets sizeExceeded when the sum is greater than
	 * leftSize. leftSize stays 0 until onCapacity fills it, so any non-empty selection counts as
	 * exceeded until then; startSynchronize ignores the flag while capacityLoaded is false.
	 * Example: 30 MB plus 15 MB selected with 40 MB left gives 45 > 40, so the flag is true; a sum
	 * equal to leftSize passes.
	 */
	final void refreshSizeText(){
		long chooseSize = 0L;
		for(int i=0;i<localBooks.size();i++){
			BookDownloadInfo anInfo = localBooks.get(i);
			if(anInfo.selected){
				chooseSize+=anInfo.size;
			}
		}
		if(chooseSize>leftSize){
			sizeExceeded = true;
		}else{
			sizeExceeded = false;
		}
    	// The two text views together read as the chosen size, a slash, then the remaining size.
    	chooseSizeText.setText(DensityUtil.formatSize(chooseSize)+"/");
    	leftSizeText.setText(DensityUtil.formatSize(leftSize));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id)
		{
		case R.id.imageView1:
			finish();
			break;
		case R.id.imageView_public:
			showPublicPopup();
			break;
		case R.id.textView_pris_copyright_statement:
		case R.id.textView_choose_size:
		case R.id.textView_left_size:
			// These three views open browser page type 31; the difference link below opens type
			// 30.
			BrowserActivity.startForType(this, 31, null);
			break;
		case R.id.button_synchronize_book:
			startSynchronize();
			break;
		// The public choice turns on the adapter's edit mode and enables every in-limit book; the
		// private choice does the reverse. Neither touches books above maxBookSize.
		case R.id.linearLayout_public:
			localBookAdapter.setEditMode(true);
			enableBooksWithinLimit();
			publicPopupWindow.dismiss();
			break;
		case R.id.linearLayout_privacy:
			localBookAdapter.setEditMode(false);
			disableBooksWithinLimit();
			publicPopupWindow.dismiss();
			break;
		case R.id.textView_difference:
			BrowserActivity.startForType(this, 30, null);
			break;
		// After the pending requests are handed to SocialTaskManager, the selection list is
		// rebuilt from the database, which also sends a new capacity request.
		case R.id.button_cancel:
			cancelSynchronize();
			showLocalBooks();
			break;
		// Select-all only touches books within maxBookSize, so selectedCount is set to 0 or to
		// selectableCount to match. refreshSizeText then recomputes the total from the flags.
		case R.id.imageView_select:
			if(allSelected){
				setAllSelected(false);
				deselectBooksWithinLimit();
				selectedCount = 0;
			}else{
				setAllSelected(true);
				selectBooksWithinLimit();
				selectedCount = selectableCount;
			}
			refreshSizeText();
			break;
		// The already-chosen-size label shares the agreement toggle, so tapping it flips agreed
		// just as the checkbox does.
		case R.id.textView_already_choose_size:
		case R.id.imageView_agree:
		case R.id.textView_agree:
			agreed = !agreed;
			if(agreed){
				agreeImage.setImageResource(R.drawable.btn_select_agree_press);
			}else{
				agreeImage.setImageResource(R.drawable.btn_select_agree_normal);
			}
			break;
		case R.id.button_back_to_add_local_book:
			finish();
			break;
		// Does nothing while the device is still offline.
		case R.id.linearLayout_no_net:
			if(DeviceUtils.isConnected(this)){
				showLocalBooks();
				SocialTaskManager.getCapacityRequest();
			}
			break;
		// Sets MainGridActivity.hasPendingBook before navigating back to the main grid.
		case R.id.button_read:
			MainGridActivity.hasPendingBook = true;
			SubscribeNavigator.clearToMainGrid();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Guards run in order: agreement, then free space (only once capacity is known), then an
	 * upload already running; the first guard that fails shows its toast and returns. If all pass,
	 * the selected books are copied into a new list, shown in the grid adapter and sent with
	 * addBooksRequest. uploadBooks is emptied here and left empty, so the first onBookAdded event
	 * fills it from BookDao.
	 */
	private void startSynchronize(){
		if (!agreed) {
			ToastUtils.showToast(this,
					R.string.please_agree_pris_copyright_statement);
			return;
		}
		//capacityLoaded 默认为false,也就是需要呼叫获取总容量, 定义sizeExceeded表示是否超过容量.
		if (capacityLoaded && sizeExceeded) {
			ToastUtils.showToast(this, R.string.cloud_space_lack);
			return;
		}
		if (SocialTaskManager.isBookUploading()) {
			ToastUtils.showToast(this,
					R.string.cancel_last_synchronize_and_try_later);
			return;
		}
		if(uploadBooks==null){
			uploadBooks = new LinkedList<BookDownloadInfo>();
		}else{
			while(uploadBooks.size()>0){
				uploadBooks.removeFirst();
			}
		}
		LinkedList<BookDownloadInfo> waitingBooks = new LinkedList<BookDownloadInfo>();
		for(int i=0;i<localBooks.size();i++){
			BookDownloadInfo anInfo = localBooks.get(i);
			if(anInfo.selected){
				waitingBooks.add(anInfo);
			}
		}
		// With nothing selected the screen stays in the selection state and only a toast appears.
		if(waitingBooks.size()==0){
			ToastUtils.showToast(this, R.string.please_choose_upload_book);
		}else{
			if(uploadBookAdapter==null){
				uploadBookAdapter = new BookGridAdapter(SynchronizeLocalBookToCloudActivity.this);
			}
			uploadBookAdapter.setBooks(waitingBooks);
			localBookListView.setAdapter(uploadBookAdapter);
			showSyncingState();
			SocialTaskManager.addBooksRequest(waitingBooks);
		}
	}
	
	/**
	 * Cancelling is left entirely to SocialTaskManager.syncPendingRequests; the caller then
	 * rebuilds the selection list.
	 */
	private void cancelSynchronize(){
		SocialTaskManager.syncPendingRequests();
	}

    /**
     * Selects each in-limit book that is not yet selected and sets its enabled flag from the
     * adapter's edit mode, so newly selected books follow the current public/private choice. Books
     * that were already selected keep their enabled state.
     */
    public void selectBooksWithinLimit() {
        for(int i=0;i<localBooks.size();i++){
            BookDownloadInfo anInfo = localBooks.get(i);
            if(anInfo.size<=maxBookSize){
                if(!anInfo.selected){
                    anInfo.selected = true;
                    anInfo.setEnabled(localBookAdapter.isEditMode());
                }
            }
        }
        localBookAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the selection only for in-limit books; oversize books are skipped.
     */
    public void deselectBooksWithinLimit() {
        for(int i=0;i<localBooks.size();i++){
            BookDownloadInfo anInfo = localBooks.get(i);
            if(anInfo.size<=maxBookSize){
                anInfo.selected = false;
            }
        }
        localBookAdapter.notifyDataSetChanged();
    }

    /**
     * Enabled flags change only for books within maxBookSize, and the adapter is then told to
     * redraw; disableBooksWithinLimit mirrors this.
     */
    public void enableBooksWithinLimit() {
        for(int i=0;i<localBooks.size();i++){
            BookDownloadInfo anInfo = localBooks.get(i);
            if(anInfo.size<=maxBookSize){
                anInfo.setEnabled(true);
            }
        }
        localBookAdapter.notifyDataSetChanged();
    }

    public void disableBooksWithinLimit() {
        for(int i=0;i<localBooks.size();i++){
            BookDownloadInfo anInfo = localBooks.get(i);
            if(anInfo.size<=maxBookSize){
                anInfo.setEnabled(false);
            }
        }
        localBookAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a new popup each time and checks the radio image for the adapter's edit mode, where
     * edit mode means public. The BitmapDrawable background together with setFocusable(true) lets
     * an outside touch or Back dismiss it. The x offset publicImage.getWidth() - width aligns the
     * popup's right edge with the icon; for example, a 48 px icon and a 200 px popup give -152.
     */
    private void showPublicPopup(){
		publicPopupWindow = new PopupWindow(this);
		int width = getResources().getDimensionPixelSize(R.dimen.local_synchronize_book_popup_window_width);
		publicPopupWindow.setWidth(width);
		publicPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.synchronize_book_public_popup_window, null);
		publicPopupWindow.setContentView(layout);
		
		publicChooseImage = (ImageView)layout.findViewById(R.id.imageView_public_choose);
		privacyChooseImage = (ImageView)layout.findViewById(R.id.imageView_privacy_choose);
		((LinearLayout)layout.findViewById(R.id.linearLayout_public)).setOnClickListener(this);
		((LinearLayout)layout.findViewById(R.id.linearLayout_privacy)).setOnClickListener(this);
		((TextView)layout.findViewById(R.id.textView_difference)).setOnClickListener(this);
		
		// Needs localBookAdapter, which exists once showLocalBooks has listed at least one book;
		// the public icon is visible only in that state.
		if(localBookAdapter.isEditMode()){
			publicChooseImage.setImageDrawable(SkinManager.getInstance(this).getSkinDrawable(R.drawable.common_radio_btn_checked));
			privacyChooseImage.setImageDrawable(SkinManager.getInstance(this).getSkinDrawable(R.drawable.common_radio_btn_unchecked));
		}else{
			publicChooseImage.setImageDrawable(SkinManager.getInstance(this).getSkinDrawable(R.drawable.common_radio_btn_unchecked));
			privacyChooseImage.setImageDrawable(SkinManager.getInstance(this).getSkinDrawable(R.drawable.common_radio_btn_checked));
		}
		
		publicPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		publicPopupWindow.setFocusable(true);
		int padding = publicImage.getWidth()-width;
		publicPopupWindow.showAsDropDown(publicImage, padding, 0);
	}
	
	private void showSelectState(){
		titleText.setText(R.string.synchronize_phone_to_cloud);
		
		selectImage.setVisibility(View.VISIBLE);
		publicImage.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.VISIBLE);
		
		haveLocalBooksLayout.setVisibility(View.VISIBLE);
		noLocalBooksLayout.setVisibility(View.GONE);
		noNetLayout.setVisibility(View.GONE);
		synchronizeSuccessLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Hides the selection controls and bottom bar but keeps the list visible and shows cancel.
	 * Every progress callback checks for this pair, cancel and list both visible, before touching
	 * rows.
	 */
	private void showSyncingState(){
		titleText.setText(getString(R.string.synchronizing_percent) + "...");
		
		selectImage.setVisibility(View.GONE);
		publicImage.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.GONE);
		
		haveLocalBooksLayout.setVisibility(View.VISIBLE);
		noLocalBooksLayout.setVisibility(View.GONE);
		noNetLayout.setVisibility(View.GONE);
		synchronizeSuccessLayout.setVisibility(View.GONE);
	}
	
	private void showNoLocalBooksState(){
		titleText.setText(R.string.synchronize_phone_to_cloud);
		
		selectImage.setVisibility(View.GONE);
		publicImage.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		
		haveLocalBooksLayout.setVisibility(View.GONE);
		noLocalBooksLayout.setVisibility(View.VISIBLE);
		noNetLayout.setVisibility(View.GONE);
		synchronizeSuccessLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Tapping the visible no-net panel is the way back to the list, through onClick.
	 */
	private void showNoNetState(){
		titleText.setText(R.string.synchronize_phone_to_cloud);
		
		selectImage.setVisibility(View.GONE);
		publicImage.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		haveLocalBooksLayout.setVisibility(View.GONE);
		noLocalBooksLayout.setVisibility(View.GONE);
		noNetLayout.setVisibility(View.VISIBLE);
		synchronizeSuccessLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Also reached straight from onCreate for a success intent; the caller sets the result text.
	 */
	final void showSuccessState(){
		titleText.setText(R.string.synchronize_phone_to_cloud);
		
		selectImage.setVisibility(View.GONE);
		publicImage.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		haveLocalBooksLayout.setVisibility(View.GONE);
		noLocalBooksLayout.setVisibility(View.GONE);
		noNetLayout.setVisibility(View.GONE);
		synchronizeSuccessLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * upToNow is the number parsed from the failure message and is formatted into the out-of-space
	 * text. OK returns to the selection list, which reloads the books and the capacity.
	 */
	private void showOutOfSpaceDialog(int upToNow){
		spaceDialog = MessageDialog.createWithTitle(this, -1, 
				R.string.main_shortcut_title, getString(R.string.out_of_free_space_in_cloud_and_you_can_clear_up,upToNow)
				, -1, R.string.bt_ok, -1, new MessageDialogListener() {
					
					@Override
					public void onResult(int result, int choice, boolean isChecked) {
						if (result == DialogInterface.BUTTON_POSITIVE) {
							spaceDialog = null;
							showLocalBooks();
						}
					}
				});
		spaceDialog.show();
	}
	
	/**
	 * Empties uploadBooks in place and asks for all books to be added again. The syncing screen
	 * stays as it is, so the next onBookAdded refills uploadBooks from the shelf.
	 */
	final void clearUploadBooks(){
		if(uploadBooks==null){
			uploadBooks = new LinkedList<BookDownloadInfo>();
		}else{
			while(uploadBooks.size()>0){
				uploadBooks.removeFirst();
			}
		}
		SocialTaskManager.addAllBooksRequest();
	}
	
	/**
	 * Retry keeps the syncing screen and resubmits through clearUploadBooks. The cancel choice
	 * drops the dialog reference and rebuilds the selection list.
	 */
	final void showRetryDialog(){
		retryDialog = MessageDialog.createWithCallback(this, -1, 
				R.string.main_shortcut_title, R.string.net_fail_and_try_again_later
				, -1, R.string.subs_retry, R.string.cancel_synchronize,new MessageDialogListener() {
					
					@Override
					public void onResult(int result, int choice, boolean isChecked) {
						if (result == DialogInterface.BUTTON_POSITIVE) {
							clearUploadBooks();
						} else if (result == DialogInterface.BUTTON_NEGATIVE) {
							retryDialog = null;
							showLocalBooks();
						}
					}
				});
		retryDialog.show();
	}


	@Override
	public void onBookSelectionChanged(boolean selected) {
		if (selected) {
			selectedCount++;
		} else {
			selectedCount--;
		}
		if (selectedCount == selectableCount) {
			setAllSelected(true);
		} else {
			setAllSelected(false);
		}
		refreshSizeText();
	}
	
	/**
	 * Keeps the allSelected flag and the skin icon in step; onClick reads the flag to decide which
	 * way the next select-all tap goes.
	 */
	private void setAllSelected(boolean selected){
	  	allSelected = selected;
	  	if(allSelected){
	  		selectImage.setImageDrawable(SkinManager.getInstance(this).getSkinDrawable(R.drawable.book_btn_icon_selectall));
	  	}else{
	  		selectImage.setImageDrawable(SkinManager.getInstance(this).getSkinDrawable(R.drawable.book_btn_icon_select_normal));
	  	}
	}
	
	SocialResponseHandler socialListener = new SocialResponseHandler(){

		@Override
		public void onBooksUploaded(int tag, Object object) {
			String resultInfo = (String) object;
			String[] s = resultInfo.split("\\|");
			int success = Integer.parseInt(s[0]);
			int fail = Integer.parseInt(s[1]);
			showSuccessState();
			if(success!=0&&fail==0){
				synchronizeResultText.setText(getString(R.string.synchronize_finish_prompt1 , success));
			}else if(success!=0&&fail!=0){
				synchronizeResultText.setText(getString(R.string.synchronize_finish_prompt2 , String.valueOf(success) , String.valueOf(fail)));
			}else if(success==0&&fail!=0){
				synchronizeResultText.setText(getString(R.string.synchronize_finish_prompt3 , fail));
			}else if(success==0&&fail==0){
				synchronizeResultText.setText(getString(R.string.synchronize_finish_prompt2 , String.valueOf(success) , String.valueOf(fail)));
			}
			SocialTaskManager.removePendingRequest(tag);
		}

		@Override
		public void onUploadFailed(int tag, int errorCode, String message) {
			switch (errorCode) {
			case 1101:
				// 云端空间不足
				if (spaceDialog != null && spaceDialog.isShowing()) {
					spaceDialog.dismiss();
				}
				showOutOfSpaceDialog(Integer.parseInt(message));
				break;
			case 10002:
				// 网络错误
				if (retryDialog != null && retryDialog.isShowing()) {
					retryDialog.dismiss();
				}
				showRetryDialog();
				break;
			default:
				break;
			}
			SocialTaskManager.removePendingRequest(tag);
		}

        @Override
        public void onCapacity(int requestId,BookCapacity bookCapacity) {
            capacityLoaded = true;
            leftSize = bookCapacity.getLeftSize();
            maxBookSize = bookCapacity.getLimitSize();
            if(bottomLayout.getVisibility()==View.VISIBLE&&haveLocalBooksLayout.getVisibility()==View.VISIBLE){
                selectableCount = selectedCount = 0;
                for(int i=0;i<localBooks.size();i++){
                    BookDownloadInfo anInfo = localBooks.get(i);
                    if(anInfo.size<=maxBookSize){
                        selectableCount++;
                    }else{
                        anInfo.selected = false;
                    }
                    if(anInfo.selected){
                        selectedCount++;
                    }
                }
                if(selectedCount==selectableCount){
                    setAllSelected(true);
                }else{
                    setAllSelected(false);
                }
                localBookAdapter.notifyDataSetChanged();
                refreshSizeText();
            }
        }

        // A failed request leaves capacityLoaded false, so startSynchronize skips its space check.
        @Override
        public void onCapacityFailed(int requestId, int errorCode, String message) {
        }
    };
    
    /**
     * Sends process codes 2, 9, 1 and 7 to the error, added, progress and synced handlers; any
     * other code is ignored, and 0 is returned in every case.
     */
    ProcessListener offlineListener = new ProcessListener(){

		@Override
		public int onStatusChanged(int process, Object param) {
			switch (process) {
			case 2:
				SynchronizeLocalBookToCloudActivity.this.onBookError(param);
				break;
			case 9:
				SynchronizeLocalBookToCloudActivity.this.onBookAdded(param);
				break;
			case 1:
				SynchronizeLocalBookToCloudActivity.this.onBookProgress(param);
				break;
			case 7:
				SynchronizeLocalBookToCloudActivity.this.onBookSynced(param);
				break;
			}
			return 0;
		}
    	
    };
    
    /**
     * The param is a "|"-separated string whose first field is the book id, and the work is posted
     * with runOnUiThread before any view is touched. On the first event while uploadBooks is
     * empty, the list is filled from shelf items and given to the grid adapter.
     */
    private void onBookAdded(Object param){
	  	final String message = (String)param;
	  	runOnUiThread(new Runnable(){

			@Override
			public void run() {
				if(cancelButton.getVisibility()==View.VISIBLE&&haveLocalBooksLayout.getVisibility()==View.VISIBLE){
					String[] s = message.split("\\|");
					String bookId = s[0];
					if(uploadBooks.size()==0){
						List<BookDownloadInfo> syncedBooks = BookDao.getShelfItems();
						uploadBooks.addAll(syncedBooks);
						uploadBookAdapter.setBooks(uploadBooks);
						uploadBookAdapter.notifyDataSetChanged();
					}
					markBookSynced(bookId);
				}
			}
	  		
	  	});
	  	
	  }
	  
	  /**
	   * Uses field 0 as the book id and field 3 as the percent; for example, "id|a|b|42" sets the
	   * title to the synchronizing text followed by "42%...".
	   */
	  private void onBookProgress(Object param){
	  	final String message = (String)param;
	  	runOnUiThread(new Runnable(){

			@Override
			public void run() {
				if(cancelButton.getVisibility()==View.VISIBLE&&haveLocalBooksLayout.getVisibility()==View.VISIBLE){
					String[] s = message.split("\\|");
					String bookId = s[0];
					String percent = s[3];
					titleText.setText(getString(R.string.synchronizing_percent) + percent + "%...");
					markBookSynced(bookId);
				}
			}
	  		
	  	});
	  }
	  
	  /**
	   * The last "|" field is taken as a cloud URL. For each uploaded book with the matching id
	   * that has a home-screen shortcut under its title, that shortcut is removed and rebuilt from
	   * the Subscribe record found for the current user with that URL and type 8.
	   */
	  private void onBookSynced(Object param){
	  	final String message = (String)param;
	  	runOnUiThread(new Runnable(){

			@Override
			public void run() {
				if(cancelButton.getVisibility()==View.VISIBLE&&haveLocalBooksLayout.getVisibility()==View.VISIBLE){
					String[] s = message.split("\\|");
					String bookId = s[0];
					markBookSynced(bookId);
					for(BookDownloadInfo anInfo:uploadBooks){
						if(anInfo.bookId.equals(bookId)){
							String cloudUrl = s[s.length-1];
							String title = anInfo.title;
							if(BookShortcutCreator.hasShortcut(SynchronizeLocalBookToCloudActivity.this, title)){
								BookShortcutCreator.removeShortcut(SynchronizeLocalBookToCloudActivity.this, title, bookId,true);
								Subscribe syncedBook = new Subscribe(cloudUrl,8);
								Subscribe subscribe = SubscribeDbManager.findSubscribe(SynchronizeLocalBookToCloudActivity.this, ServiceFacade.getInstance().getUserName(), syncedBook);
								new BookShortcutCreator(subscribe).createShortcut();
							}
						}
					}
				}
			}
	  	});
	  }
	  
	  /**
	   * A failure only refreshes the matching row; the row's own refreshState decides how it
	   * looks.
	   */
	  private void onBookError(Object param){
	  	final String message = (String)param;
	  	runOnUiThread(new Runnable(){

			@Override
			public void run() {
				if(cancelButton.getVisibility()==View.VISIBLE&&haveLocalBooksLayout.getVisibility()==View.VISIBLE){
					String[] s = message.split("\\|");
					String bookId = s[0];
					markBookSynced(bookId);
				}
			}
	  		
	  	});
	  }
	  
	  /**
	   * Scans only the rows currently attached to the ListView, so a book scrolled out of view is
	   * not refreshed here. Each child is cast to SynchronizeBookProgressItem, and the scan stops
	   * at the first row whose id matches.
	   */
	  private void markBookSynced(String bookId){
		  for(int j=0;j<localBookListView.getChildCount();j++){
	  			SynchronizeBookProgressItem anItem = (SynchronizeBookProgressItem)localBookListView.getChildAt(j);
	  			if(anItem.getBookId().equals(bookId)){
	  				anItem.refreshState();
	  				break;
	  			}
	  		}
	  }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SocialTaskManager.getInstance().unregisterObserver(socialListener);
		SocialTaskManager.getInstance().removeDownloadListener(offlineListener);
	}

}
