/*
 * Shows a full-screen, two-tab screen with a PDF book's outline (from PdfOutlineHolder) and the
 * user's bookmarks (queried through BookDao), and sends the chosen page back to the reader.
 * onCreate reads the intent extras, loads both arrays, applies skin colours and drawables, and
 * checks the starting tab. onCheckedChanged, the radio group's listener, decides which list or
 * empty view is visible and builds each adapter the first time its tab is shown. A row tap goes
 * through onItemClick to returnWithPage, which resolves the reader plugin from the subscribe's
 * mime types, dispatches an intent and finishes. A social observer, registered in onCreate and
 * unregistered in onDestroy, reloads bookmarks when cloud data for the open book arrives.
 */
package com.netease.pris.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.FinishListener;
import com.netease.pris.activity.view.FlingRelativeLayout;
import com.netease.pris.activity.view.NeteaseRadioButton;
import com.netease.pris.activity.view.NeteaseRadioGroup;
import com.netease.pris.activity.view.RadioGroupListener;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.formats.pdf.OutlineItem;
import com.netease.pris.book.formats.pdf.PdfOutlineHolder;
import com.netease.pris.book.manager.BookSources;
import com.netease.pris.book.manager.PluginManager;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.Note;
import com.netease.pris.cache.BookDao;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.service.task.ServiceFacade;

@SuppressLint("NewApi")
public class PDFOutlineActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,RadioGroupListener{
	Context context;
	OutlineItem[] outlineItems;
	Note[] bookmarks;
	ListView tocList;
	ListView markList;
	View noTocView;
	View noMarkView;
	/**
	 * Index of the outline row to scroll to when the screen opens; -1 means no row is scrolled to.
	 */
	int selectedIndex=-1;
	Subscribe subscribe;
	
	private NeteaseRadioButton tocTab;
	private NeteaseRadioButton markTab;
	
	private TextView noTocText;
	private TextView noMarkText;
	private TextView noMarkDescText;
	private ImageView noMarkImage;
	
	private View decorView;
	
	/**
	 * 0 means the outline tab and 1 the bookmark tab. It is written into every intent sent back,
	 * so the reader can reopen the same tab later.
	 */
	private int tabType = 0;
	
	
	/**
	 * Ignores any event whose param is not a String equal to the open book's id. The list is
	 * rebuilt only if markList already has an adapter. Before the bookmark tab has been shown, the
	 * new array is only stored, and onCheckedChanged picks it up later.
	 */
	SocialResponseHandler socialListener=new SocialResponseHandler(){
		@Override
		public void onBookCloudInfoDownloaded(int nMessage, Object param) {
			if (param==null||!(param instanceof String)||!BookSession.getInstance().getBookId().equals((String) param))
			{
				return;
			}
			if (markList!=null)
			{
				bookmarks=BookDao.queryBookmarks(context, ServiceFacade.getInstance().getUserName(), BookSession.getInstance().getBookId());
				BaseAdapter adapter=(BaseAdapter)markList.getAdapter();
				if (adapter != null) {
					// A new adapter is set instead of calling notifyDataSetChanged, because the
					// bookmarks field now points to a new array that the old adapter does not
					// hold.
					markList.setAdapter(new PdfOutlineAdapter(PDFOutlineActivity.this, getLayoutInflater(), bookmarks));
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		decorView=getWindow().getDecorView();
		findViewById(R.id.base_header).setVisibility(View.GONE);
		// Defaults to -1 when the caller passes no page. No outline entry with page -1 or higher
		// can then be found, so no row is scrolled to.
		int currentPage = getIntent().getIntExtra("currentpage", -1);
		boolean isPayPage = getIntent().getBooleanExtra("isPayPage", false);
		subscribe = getIntent().getParcelableExtra("extra_subscribe");
		tabType = getIntent().getIntExtra("tabtype", 0);
		// Must stay paired with the unregister call in onDestroy, or the observer keeps holding
		// this activity after it is gone.
		SocialTaskManager.getInstance().registerObserver(socialListener);
		outlineItems=PdfOutlineHolder.getInstance().outlines;
		bookmarks=BookDao.queryBookmarks(this, ServiceFacade.getInstance().getUserName(), BookSession.getInstance().getBookId());
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.pdf_outline);
		NeteaseRadioGroup group = (NeteaseRadioGroup) findViewById(R.id.radioGroup);
		group.setOnCheckedChangeListener(this);
		tocList=(ListView) findViewById(R.id.list_toc);
		tocList.setOnItemClickListener(this);
		tocList.setSelector(SkinManager.getInstance(context).getSkinDrawable(R.drawable.list_background_selector_toc));
		tocList.setDivider(SkinManager.getInstance(context).getSkinDrawable(R.drawable.mulu_line));
		markList=(ListView) findViewById(R.id.list_mark);
		markList.setOnItemClickListener(this);
		markList.setSelector(SkinManager.getInstance(context).getSkinDrawable(R.drawable.list_background_selector_toc));
		markList.setDivider(SkinManager.getInstance(context).getSkinDrawable(R.drawable.mulu_line));
		
		noTocView = findViewById(R.id.no_toc);
		noMarkView = findViewById(R.id.no_mark);
		
		noTocView = findViewById(R.id.no_toc);
		noMarkView = findViewById(R.id.no_mark);
		
		noTocText = (TextView) findViewById(R.id.text_no_toc);
		noTocText.setTextColor(SkinManager.getInstance(context).getSkinColor(R.color.book_toc_no_content_text_color));
		
		noMarkImage = (ImageView) findViewById(R.id.no_mark_img);
		noMarkImage.setImageDrawable(SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_catalog_bookmark_empty));
		
		noMarkDescText = (TextView) findViewById(R.id.text_no_mark_desc);
		noMarkDescText.setTextColor(SkinManager.getInstance(context).getSkinColor(R.color.book_toc_no_content_text_color));
		
		noMarkText = (TextView) findViewById(R.id.text_no_mark);
		noMarkText.setTextColor(SkinManager.getInstance(context).getSkinColor(R.color.book_toc_no_content_text_color));
		
		tocTab = (NeteaseRadioButton) findViewById(R.id.pdf_toc);
		tocTab.setTextColor(SkinManager.getInstance(context).getSkinColor(R.color.book_toc_title_color));
		tocTab.setBackgroundDrawable(SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_tab_btn_left_bg));
		markTab = (NeteaseRadioButton) findViewById(R.id.pdf_mark);
		markTab.setTextColor(SkinManager.getInstance(context).getSkinColor(R.color.book_toc_title_color));
		markTab.setBackgroundDrawable(SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_tab_btn_right_bg));
		
		// Selects the tab from the incoming tabtype extra, so visibility and adapters follow the
		// caller's choice.
		group.checkById(tabToButtonId(tabType));
		// On a pay page, no outline row is scrolled to, whatever currentPage says.
		if (isPayPage)
		{
			selectedIndex = -1;
		}else
		{	
			// The null check is needed because findOutlineIndexForPage reads outlineItems.length
			// directly.
			if (outlineItems!=null)
				selectedIndex=findOutlineIndexForPage(currentPage);
		}
		//高亮停靠当前的位置
		if (selectedIndex!=-1)
			tocList.setSelection(selectedIndex);
		FlingRelativeLayout flingRelativeLayout = (FlingRelativeLayout) findViewById(R.id.main_layout);
		flingRelativeLayout.setLeftDirectionListener(new FinishListener() {
			
			@Override
			public void onFinish() {
				finish();
				overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_left_out);
			}
		});
	}
	
	/**
	 * Maps 1 to the bookmark button. Every other value, including unknown ones, falls back to the
	 * outline button.
	 */
	private int tabToButtonId(int tabType)
	{
		int id = R.id.pdf_toc;
		switch (tabType) 
		{
			case 1:
			{
				id = R.id.pdf_mark;
			}break;
		}
		return id;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// On KitKat and later, the layout is laid out under the status and navigation bars and
		// both are hidden. Older versions from Ice Cream Sandwich on get fullscreen plus
		// low-profile flags. This runs on each resume, so the bars are hidden again after they
		// have been shown.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | 0x00001000);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}
	
	@Override
	protected void onDestroy() {
		SocialTaskManager.getInstance().unregisterObserver(socialListener);
		super.onDestroy();
	}
	/**
	 * Returns the index of the last outline entry whose page is not after the given page, keeping
	 * the first entry of each run of equal pages. It assumes pages ascend and stops at an entry
	 * with page -1. For example, pages [1,1,5,9] and page 6 give index 2: index 0 sets page 1,
	 * index 1 is skipped as the same page, index 2 sets page 5, and page 9 is greater than 6, so
	 * the loop breaks. An empty array, or a page before the first entry, gives -1.
	 */
	private int findOutlineIndexForPage(int page)
	{
		int loadPage=-1;
		int outlineIndex=-1;
		for (int i=0;i<outlineItems.length;i++)
		{
			OutlineItem item = outlineItems[i];
			if(item.page == -1){
				break;
			}
			if (loadPage!=item.page)
			{
				if (page<item.page)
					break;
				loadPage=item.page;
				outlineIndex=i;
			}
		}
		return outlineIndex;
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		default:
			break;
		}
	}
	
	/**
	 * Sends the reader an intent of type "tocFinish" with only the tab type, so it reopens without
	 * a page jump. The mime type and source are resolved the same way as in returnWithPage.
	 */
	private void returnToReader()
	{
		Intent intent = new Intent();
		MimeType mimeType = MimeType.parse(subscribe.getBookMime());
		MimeType subType = MimeType.parse(subscribe.getBookSubMime());
		String sourceType = BookSources.SOURCE_SUBSCRIBE;
		// A magazine replaces the main mime type. A local book then replaces both mime types and
		// the source, so the local check wins when both apply.
		if (subscribe.isMagazine())
		{
			mimeType = MimeType.MAGAZINE;
		}
		if (subscribe.isLocalBook())
		{
			sourceType = BookSources.SOURCE_LOCAL;
			mimeType = MimeType.toLocal(subscribe.getBookMime());
			subType = MimeType.toLocal(subscribe.getBookSubMime());
		}
		
		intent.putExtra("tabtype", tabType);
		intent.putExtra("type", "tocFinish");
		PluginManager.getInstance().dispatch(this, mimeType, subType, sourceType, intent);
		finish();
		this.overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_left_out);
	}
	
	/**
	 * Resets both tab labels to the normal colour, then highlights the checked one and records
	 * tabType. Exactly one of the four views (outline list, no-outline view, bookmark list,
	 * no-bookmark view) is left visible. A list adapter is created on first display and only
	 * refreshed afterwards.
	 */
	@Override
	public void onCheckedChanged(NeteaseRadioGroup group, int checkedId) {
		tocTab.setTextColor(SkinManager.getInstance(context).getSkinColor(R.color.book_toc_title_color));
		markTab.setTextColor(SkinManager.getInstance(context).getSkinColor(R.color.book_toc_title_color));
		if(checkedId == R.id.pdf_toc){
			tocTab.setTextColor(SkinManager.getInstance(context).getSkinColor(R.color.book_sub_menu_turn_page_selected_txt));
			tabType = 0;
			if (outlineItems!=null&&outlineItems.length>0)
			{
				tocList.setVisibility(View.VISIBLE);
				noTocView.setVisibility(View.GONE);
				markList.setVisibility(View.GONE);
				noMarkView.setVisibility(View.GONE);
				BaseAdapter listAdapter =(BaseAdapter) tocList.getAdapter();
				if (listAdapter==null)
				{
					PDFOutlineAdapter adapter=new PDFOutlineAdapter(this, getLayoutInflater(),outlineItems);
					tocList.setAdapter(adapter);
				}else{
					listAdapter.notifyDataSetChanged();
				}
			}else{
				tocList.setVisibility(View.GONE);
				noTocView.setVisibility(View.VISIBLE);
				markList.setVisibility(View.GONE);
				noMarkView.setVisibility(View.GONE);
			}
		}else if(checkedId == R.id.pdf_mark){
			markTab.setTextColor(SkinManager.getInstance(context).getSkinColor(R.color.book_sub_menu_turn_page_selected_txt));
			tabType = 1;
			if (bookmarks!=null&&bookmarks.length>0)
			{
				tocList.setVisibility(View.GONE);
				noTocView.setVisibility(View.GONE);
				markList.setVisibility(View.VISIBLE);
				noMarkView.setVisibility(View.GONE);
				BaseAdapter listAdapter =(BaseAdapter) markList.getAdapter();
				if (listAdapter==null)
				{
					PdfOutlineAdapter adapter=new PdfOutlineAdapter(this, getLayoutInflater(),bookmarks);
					markList.setAdapter(adapter);
				}else{
					listAdapter.notifyDataSetChanged();
				}
			}else{
				tocList.setVisibility(View.GONE);
				noTocView.setVisibility(View.GONE);
				markList.setVisibility(View.GONE);
				noMarkView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (tocList==parent)
		{
			// The position indexes the field arrays directly, because each adapter was built from
			// those same arrays.
			OutlineItem item=outlineItems[position];
			returnWithPage(item);
		}else if (markList==parent)
		{
			Note bookmark=bookmarks[position];
			// An "unprocessed" bookmark goes through a shelf dialog with a
			// PDFOutlineActionListener instead of returning at once.
			if ("unprocessed".equals(bookmark.style))
			{
				BookShelfHelper.showShelfDialog(context, 27, new PDFOutlineActionListener(this, bookmark));
			}else{
				returnWithPage(bookmark);
			}
		}
	}
	
	/**
	 * Builds the result intent from either an OutlineItem or a Note. A null argument does nothing,
	 * and the activity stays open.
	 */
	void returnWithPage(Object data)
	{
		if (data != null)
		{
			Intent intent=new Intent();
			if (data instanceof OutlineItem)
			{
				OutlineItem item = (OutlineItem) data;
				// A VIP entry ("1") on a subscription that is not paid sends needBuy instead of a
				// page, so the reader can ask for a purchase rather than jump.
				if (item.isVip != null && item.isVip.equals("1") && !subscribe.isPayment())
				{
					intent.putExtra("needBuy", true);
				}else
				{
					intent.putExtra("page", item.page);
				}
			}else if (data instanceof Note)
			{
				Note bookmark = (Note) data;
				// For a bookmark, its chapterIndex is sent as the page number.
				intent.putExtra("page", bookmark.chapterIndex);
				if ("unprocessed".equals(bookmark.style))
				{
					// The note itself is passed to the reader through BookSession user data, and
					// the "unprocessed" type tells the reader to look for it there.
					BookSession.getInstance().setUserData(bookmark);
					intent.putExtra("type", "unprocessed");
				}
			}
			intent.putExtra("tabtype", tabType);
			MimeType mimeType = MimeType.parse(subscribe.getBookMime());
			MimeType subType = MimeType.parse(subscribe.getBookSubMime());
			String sourceType = BookSources.SOURCE_SUBSCRIBE;
			if (subscribe.isMagazine())
			{
				mimeType = MimeType.MAGAZINE;
			}
			if (subscribe.isLocalBook())
			{
				sourceType = BookSources.SOURCE_LOCAL;
				mimeType = MimeType.toLocal(subscribe.getBookMime());
				subType = MimeType.toLocal(subscribe.getBookSubMime());
			}
			PluginManager.getInstance().dispatch(this, mimeType, subType, sourceType, intent);
			// Records this subscription as the last opened one before the activity closes.
			DataCenter.addLastSubscribe(subscribe);
			finish();
			this.overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_left_out);
		}
	}

	/**
	 * Uses the title of the first outline entry whose page equals the bookmark's chapterIndex. If
	 * there is no match, or the outline is missing, it falls back to the book URL. For example, a
	 * bookmark at index 5 with an outline entry at page 5 titled "Intro" returns "Intro".
	 */
	String getTextFromPage(Note bookmark) {
		String title = "";
		
		if (outlineItems != null) {
			for (int i = 0; i < outlineItems.length; i++) {
				OutlineItem item = outlineItems[i];
				if (item.page == bookmark.chapterIndex) {
					title += item.title;
					break;
				}
			}
		}
		if (TextUtils.isEmpty(title)) {
			title += BookSession.getInstance().getBookUrl();
		}
		
		return title;
	}
	
}
