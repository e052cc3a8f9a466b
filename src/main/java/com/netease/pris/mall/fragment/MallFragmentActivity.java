/*
 * Shows a paged store screen whose tabs are categories fetched from PrisTaskManager. onCreate
 * registers categoryListener and requests book categories when extra_type is 1, or news categories
 * otherwise. When the matching reply arrives, type-4 categories are kept aside for search and the
 * rest become pages through showCategories, which builds the adapter, wires the tab indicator and
 * picks the starting page. currentPageIndex tracks the visible page for getPageName and the
 * onPageEnd/onPageStart pair. A drag on the first page that moves nothing closes the activity.
 */
package com.netease.pris.mall.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.ResultHandler;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.activity.SearchActivity;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.fragments.BaseFragment;
import com.netease.pris.fragments.BaseFragmentActivity;
import com.netease.pris.fragments.widgets.PrisPageView;
import com.netease.pris.fragments.widgets.TabPageIndicator;
import com.netease.pris.mall.fragment.view.BoutiqueFragment;
import com.netease.pris.mall.fragment.view.InfoCategoryFragment;
import com.netease.pris.mall.fragment.view.InfoCustomFragment;
import com.netease.pris.mall.fragment.view.SubCategoryTopicFragment;
import com.netease.pris.mall.view.adapter.CategoryPagerAdapter;
import com.netease.pris.stat.EventTracker;
import com.netease.settings.AppPrefs;

import java.util.ArrayList;

public class MallFragmentActivity extends BaseFragmentActivity {
	PrisPageView viewPager;
	private TabPageIndicator tabIndicator;
	CategoryPagerAdapter pagerAdapter;
	private FragmentManager fragmentManager;
	int type;
	String parentId;
	View waitView;
	TextView searchButton;
	ArrayList<SubCenterCategory> categories = new ArrayList<SubCenterCategory>();
	SubCenterCategory specialCategory;
	/**
	 * Id of the pending category request; replies carrying any other id are ignored.
	 */
	int requestId = -1;
	/**
	 * Pixels scrolled since the last drag began; zero at idle means the drag did not move the
	 * pager.
	 */
	int scrollOffset = 0;
	/**
	 * Index of the last type-9 category with isHaveNew. It stays -1 until categories load, which
	 * keeps onResume from touching the tab tip.
	 */
	private int specialTabIndex = -1;
	int currentPageIndex=-1;
	
	ResultHandler categoryListener = new ResultHandler()
	{
		@Override
		public void notifySubCategories(int starReqId, SubCenterCategory[] resCates, boolean fromDB)
		{
			// Only the reply to this activity's own request is handled. The listener unregisters
			// itself after the first non-null result, so the categories list is filled once and
			// later deliveries are not appended.
			if(requestId == starReqId)
			{
				if(resCates != null)
				{
					waitView.setVisibility(View.GONE);
					for(int i=0 ; i < resCates.length ; i++)
					{
						// A type-4 category gets no tab. If several arrive, the last one is kept.
						// Its presence reveals the search button, which passes it to
						// SearchActivity.
						if(resCates[i].getType() == 4)
						{
							specialCategory = resCates[i];
						}
						else
						{
							categories.add(resCates[i]);
						}
					}
					showCategories(categories, parentId);
					if(specialCategory != null)
					{
						searchButton.setVisibility(View.VISIBLE);
					}
					PrisTaskManager.getInstance().removeListener(this);
				}
			}
		};
		@Override
		public void notifySubCategoriesError(int reqId, int code, String msg, boolean fromDB)
		{
			if(reqId == requestId)
			{
				waitView.setVisibility(View.GONE);
			}
		}
	};
	
	public static void start(Context context)
	{
		Intent intent = new Intent(context,MallFragmentActivity.class);
		intent.putExtra("extra_type",0);
		context.startActivity(intent);
	}
	
	@Override
	public String getPageName()
	{
		String pageName = null;
		// Returns null until a page is selected, for type-1 screens, and for fragment classes not
		// listed here.
		if(pagerAdapter != null && currentPageIndex != -1)
		{
			Fragment fragment = pagerAdapter.getFragment(currentPageIndex);
			if(fragment != null)
			{
				if(type == 0)
				{
					if(fragment instanceof BoutiqueFragment)
					{
						pageName = "SourceCenter_Selected";
					}
					else if(fragment instanceof InfoCategoryFragment)
					{
						pageName = "SourceCenter_Categorized";
					}
					else if(fragment instanceof InfoCustomFragment)
					{
						pageName = "SourceCenter_AutoSub";
					}
					else if(fragment instanceof SubCategoryTopicFragment)
					{
						pageName = "SourceCenter_Special";
					}
				}
			}
		}
		return pageName;
	}
	
	@Override
	public void onTriggered()
	{
		applyTheme(true);
		super.onTriggered();
		if(pagerAdapter != null)
		{
			int size = pagerAdapter.getCount();
			for(int i=0; i < size; i++)
			{
				Fragment fragment = pagerAdapter.getFragment(i);
				if(fragment != null)
				{
					if(fragment instanceof BaseFragment)
					{
						((BaseFragment)fragment).markFinished();
					}
				}
			}
		}
	}
	

	@Override
	protected void onRefreshed() {
		super.onRefreshed();
		
		if(searchButton != null){
			searchButton.setBackgroundDrawable(SkinManager.getInstance(this).getSkinDrawable(R.drawable.topbar_icon_search_selector));
		}
		
		if(tabIndicator != null){
			tabIndicator.onTriggered();
		}
		if (getBaseFrameLayout()!= null){
			getBaseFrameLayout().setBackgroundColor(SkinManager.getInstance(this).getSkinColor(R.color.main_background));
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme(true);
        setContentView(R.layout.mall_content_layout);
        // A missing extra_type defaults to 0, the same value start() passes.
        type = getIntent().getIntExtra("extra_type",0);
        parentId = getIntent().getStringExtra("extra_p_id");
        searchButton = (TextView)findViewById(R.id.add_content);
		searchButton.setBackgroundDrawable(SkinManager.getInstance(this).getSkinDrawable(R.drawable.topbar_icon_search_selector));
        searchButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				if(type == 0)
				{
					EventTracker.trackSourceSearchClick();
				}
				else if(type == 1)
				{
					EventTracker.trackBookSearchClick();
				}
				SearchActivity.startWithCategory(MallFragmentActivity.this, specialCategory);
			}
		});
        // The listener is registered, and initViews finds the wait view and pager, before the
        // request is sent, so the reply callback has everything it uses.
        PrisTaskManager.getInstance().addListener(categoryListener);
        fragmentManager = getSupportFragmentManager();
        initViews();
        if(type == 1)
        {
        	setTitle(R.string.mall_left_title_for_bookstore_text);
        	requestId = PrisTaskManager.getInstance().requestBookCategories();
        }
        else
        {
        	setTitle(R.string.mall_left_title_for_infostore_text);
        	requestId = PrisTaskManager.getInstance().requestNewsCategories();
        }
	}
    
    private void initViews()
    {
    	viewPager = (PrisPageView)findViewById(R.id.mall_viewpager);
    	tabIndicator = (TabPageIndicator)findViewById(R.id.page_indicator);
    	waitView = findViewById(R.id.pris_wait);
	}	

	@Override
	protected void onResume()
	{
		super.onResume();
		// Refreshes the tip on the flagged tab from the preference on each resume; skipped until
		// showCategories has found such a tab.
		if(specialTabIndex >= 0)
        {
			tabIndicator.setTabTipFlag(specialTabIndex, AppPrefs.isCustomTipClicked());
        }
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(tabIndicator != null)
		{
			tabIndicator.setOnPageChangeListener(null);
		}
		// Removed again here because the listener stays registered when no non-null reply ever
		// arrived.
		PrisTaskManager.getInstance().removeListener(categoryListener);
	}
	  
    final void showCategories(ArrayList<SubCenterCategory> categories, String id)
    {
    	ArrayList<String> titles = new ArrayList<String>();
    	int indx = 0;
    	int pageIndx = 0;
    	// pageIndx becomes the last category whose non-empty id occurs as a substring of id. For
    	// id "12,34" and category ids "56", "34", it is 1. With no match or an empty id, the first
    	// page is used.
    	for(SubCenterCategory cate : categories)
    	{
    		titles.add(cate.getDisplayTitle());
    		if(id != null && id.length() > 0)
    		{
    			if(cate.getId() != null && cate.getId().length() > 0)
    			{
    				if(id.indexOf(cate.getId()) != -1)
    				{
    					pageIndx = indx;
    				}
    			}
    		}
    		if(cate.getType() == 9 && cate.isHaveNew())
    		{
    			specialTabIndex = indx;
    		}
    		indx++;
    	}
    	pagerAdapter = new CategoryPagerAdapter(fragmentManager,categories, id, type);
        pagerAdapter.setTitles(titles);
        // Keeps up to five pages on each side of the current one alive instead of recreating their
        // fragments.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(pagerAdapter);
		tabIndicator.setTabIndicatorType(1);
        int normalColorId = R.color.search_nav_text_color;
        // Converts 14 dp to pixels and truncates: 28 at density 2.0, 21 at 1.5.
        int textSize=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
        		14, this.getResources().getDisplayMetrics()) ;
        tabIndicator.setTabTextStyle(normalColorId,textSize);
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state)
			{
				// Reaching idle with no accumulated offset while on page 0 means the drag did not
				// move the pager, which closes the activity. Each new drag resets the counter.
				if(scrollOffset == 0 && state == ViewPager.SCROLL_STATE_IDLE)
				{
					if(viewPager.getCurrentItem() == 0)
					{
						finish();
					}
				}
				else if(state == ViewPager.SCROLL_STATE_DRAGGING)
				{
					scrollOffset = 0;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				scrollOffset += positionOffsetPixels;
			}

			@Override
			public void onPageSelected(int position)
			{
				if(pagerAdapter != null)
				{
					// onPageEnd runs while currentPageIndex, which getPageName reads, still holds
					// the previous page; onPageStart runs after it holds the new one.
					onPageEnd();
					currentPageIndex = position;
					onPageStart();
					Fragment fragment = pagerAdapter.getFragment(position);
					if(fragment != null)
					{
						if(fragment instanceof BaseFragment)
						{
							((BaseFragment)fragment).tryResume();
						}
					}
				}
			}});
        // Set before the pager is attached so getPageName already resolves the starting page;
        // setCurrentItem is skipped when the list is empty.
        currentPageIndex = pageIndx;
        tabIndicator.setViewPager(viewPager);
        if(categories.size() > 0 && pageIndx < categories.size())
        {
        	viewPager.setCurrentItem(pageIndx);
        }
        //加载后是否显示小点
        if(AppPrefs.isCustomTipClicked() && specialTabIndex >= 0)
        {
        	tabIndicator.setTabTipFlag(specialTabIndex, true);
        }
        onPageStart();
    }
}
