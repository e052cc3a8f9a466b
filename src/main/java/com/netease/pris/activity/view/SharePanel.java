/*
 * Builds and shows a paged popup of share targets identified by integer item ids. fillPages loads
 * the user's saved order into allItems, works out which ids to hide from the caller's set and from
 * device checks, splits the visible ids into up to three pages, and builds one grid per page.
 * showAt must come after it, since it wraps the contentView built there in a PopupWindow. Tapping
 * a grid item moves its id to the front of allItems, dismisses the popup and calls the matching
 * ShareMenuListener method. On dismiss the order is saved to AppPrefs and every item list is
 * cleared, ready for the next fillPages.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.netease.framework.ui.widget.AdvDotIndicator;
import com.netease.juvpris.R;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.MBlogBindActivity;
import com.netease.pris.activity.adapter.ShareItemAdapter;
import com.netease.pris.app.PrisApp;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;
import com.netease.social.activity.SocialEventDispatcher;
import com.netease.social.activity.SocialEventListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

public class SharePanel {
    private PrisViewPager viewPager;
    Context context;
    /**
     * Capacity of the first two pages; the third page takes every remaining visible id, however
     * many there are.
     */
    private final int pageSize = 8;
    /**
     * Working order of all known ids: loadItemOrder loads it, item clicks reorder it and
     * saveItemOrder writes it back.
     */
    LinkedList<Integer> allItems = new LinkedList<Integer>();
    SharePanelListener panelListener;
    View maskView;
    private View contentView;
    /**
     * Every known share id in its default display order; a saved order loses any id outside this
     * set.
     */
    private static final LinkedHashSet<Integer> defaultShareIds;
    /**
     * Static, so the '#'-joined default order is built once and shared by all panels.
     */
    private static String cachedIdString = null;
    /**
     * The page lists are filled by fillPages but cleared only when the popup is dismissed, not at
     * the start of fillPages.
     */
    LinkedList<Integer> firstPageItems = new LinkedList<Integer>();
    LinkedList<Integer> secondPageItems = new LinkedList<Integer>();
    LinkedList<Integer> thirdPageItems = new LinkedList<Integer>();
    PopupWindow popupWindow;
    /**
     * Set true by any item click and passed to onPanelDismissed.
     */
    boolean selectionChanged = false;
    AdvDotIndicator dotIndicator;
    private GridView mainGrid;
    private GridView secondGrid;
    private GridView thirdGrid;
    private SharePagerAdapter sharePagerAdapter;
    ShareMenuListener actionListener;
    boolean translucent;
    /**
     * Shared by all three grids. A click moves the id to the front, marks the change, dismisses
     * the popup (which saves the new order through the dismiss listener), and then dispatches on
     * the clicked view's id.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // the adapter stores the share item id under this tag key
            Integer item = (Integer) view
                    .getTag(2130706432);
            // remove(Object) drops the existing copy, so the id appears once, now at the head; for
            // example, the order [2,3,11] and a click on 11 give [11,2,3].
            allItems.remove(item);
            allItems.addFirst(item);
            selectionChanged = true;
            // dismiss() runs the dismiss listener, so the reordered list is saved before the share
            // action below runs.
            popupWindow.dismiss();
            if (actionListener != null) {
                // Each view id maps to one ShareMenuListener method. Both 1862270989 and
                // 1862270990 go to shareToEvernote, and an unmatched id does nothing.
                switch (view.getId()) {
                    case 1862270976:
                        actionListener.shareToWeixinTimeline();
                        break;
                    case 1862270977:
                        actionListener.shareToWeixin();
                        break;
                    case 1862270978:
                        actionListener.shareToYixin();
                        break;
                    case 1862270979:
                        actionListener.shareToYixinTimeline();
                        break;
                    case 1862270980:
                        // When getLoginAnyState(n) returns null for an account type, the bind
                        // screen for that type opens instead of the share. loginListener can
                        // finish the share once the dispatcher reports that type.
                        if (WeiboAccountStore.getLoginAnyState(3) == null) {
                            MBlogBindActivity.start(context, 3);
                        } else {
                           actionListener.shareToMicroBlogType3();
                        }
                        break;
                    case 1862270981:
                        // Guests are sent to the login screen instead of the friend share.
                        if (ServiceFacade.getInstance().isGuest()) {
                            LoginCollectionActivity.start(context, 5);
                        } else {
                            actionListener.shareToFriendMessage();
                        }
                        break;
                    case 1862270982:
                        actionListener.shareToQq();
                        break;
                    case 1862270983:
                        actionListener.shareToQzone();
                        break;
                    case 1862270984:
                        if (ServiceFacade.getInstance().isGuest()) {
                            LoginCollectionActivity.start(context, 5);
                        } else {
                            actionListener.shareToFriendFeed();
                        }
                        break;
                    case 1862270985:
                        actionListener.shareBySms();
                        break;
                    case 1862270986:
                        if (WeiboAccountStore.getLoginAnyState(2) == null) {
                            MBlogBindActivity.start(context, 2);
                        } else {
                            actionListener.shareToMicroBlogType2();
                        }
                        break;
                    case 1862270987:
                        actionListener.shareToYixinFavorite();
                        break;
                    case 1862270988:
                        actionListener.shareByEmail();
                        break;
                    case 1862270989:
                    case 1862270990:
                        actionListener.shareToEvernote();
                        break;
                    case 1862270991:
                        actionListener.copyShareLink();
                        break;
                    case 1862270992:
                        if (WeiboAccountStore.getLoginAnyState(1) == null) {
                            MBlogBindActivity.start(context, 1);
                        } else {
                            actionListener.shareToMicroBlogType1();
                        }
                        break;
                    case 1862270993:
                        if (WeiboAccountStore.getLoginAnyState(5) == null) {
                            MBlogBindActivity.start(context, 5);
                        } else {
                            actionListener.shareToMicroBlogType5();
                        }
                        break;
                    case 1862270994:
                        if (WeiboAccountStore.getLoginAnyState(7) == null) {
                            MBlogBindActivity.start(context, 7);
                        } else {
                            actionListener.shareToMicroBlogType7();
                        }
                        break;
                    case 1862270995:
                        if (WeiboAccountStore.getLoginAnyState(4) == null) {
                            MBlogBindActivity.start(context, 4);
                        } else {
                            actionListener.shareToMicroBlogType4();
                        }
                        break;
                    case 1862270996:
                        if (WeiboAccountStore.getLoginAnyState(6) == null) {
                            MBlogBindActivity.start(context, 6);
                        } else {
                            actionListener.shareToMicroBlogType6();
                        }
                        break;
                    case 1862270997:
                        actionListener.showMoreShareTargets();
                        break;
                    case 1862270998:
                        actionListener.shareToWeb();
                        break;
                    case 1862270999:
                        actionListener.shareToAlipay();
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Maps dispatcher event types 1 to 7 onto shareToMicroBlogType1 to 7, the methods the bind
     * branches above skip when no account is found. Other types are ignored, and so is any event
     * while actionListener is null.
     */
    SocialEventListener loginListener = new SocialEventListener() {

        @Override
        public void onEvent(int type) {
            if (actionListener != null) {
                switch (type) {
                    case 1:
                        actionListener.shareToMicroBlogType1();
                        break;
                    case 2:
                        actionListener.shareToMicroBlogType2();
                        break;
                    case 3:
                        actionListener.shareToMicroBlogType3();
                        break;
                    case 4:
                        actionListener.shareToMicroBlogType4();
                        break;
                    case 5:
                        actionListener.shareToMicroBlogType5();
                        break;
                    case 6:
                        actionListener.shareToMicroBlogType6();
                        break;
                    case 7:
                        actionListener.shareToMicroBlogType7();
                        break;
                    default:
                        break;
                }
            }
        }
    };


    /**
     * Registers loginListener with the shared dispatcher; pair each panel with a later unregister
     * call, which removes it.
     */
    public SharePanel(Context context) {
        this.context = context;
        SocialEventDispatcher.getInstance().addListener(loginListener);
    }

    /**
     * Joins defaultShareIds with '#' in set order, giving for example "2#3#11#...#21", and caches
     * the result in the static field.
     */
    private String buildIdString() {
        if (cachedIdString == null) {
            StringBuilder sb = new StringBuilder();
            Iterator<Integer> iterator = defaultShareIds.iterator();
            while (iterator.hasNext()) {
                sb.append(iterator.next()).append("#");
            }
            // Removes the trailing '#' appended after the last id; the static block fills
            // defaultShareIds with 18 ids, so there is always one to remove.
            sb.deleteCharAt(sb.length() - 1);
            cachedIdString = sb.toString();
        }
        return cachedIdString;
    }

    public void setTranslucent() {
        this.translucent = true;
    }

    /**
     * 填充分享列表的内容
     * <p>
     * 一页8个item分页显示
     * <p>
     * 另外有一些隐藏条件的item，会根据不同的状况自动隐藏，节省视觉空间
     * </p>
     */
    public void fillPages(Collection<Integer> hiddenCondition) {
        // With these defaults the given ids are hidden and the network check is off, so item 22 is
        // always hidden.
        fillPages(hiddenCondition, true);
    }

    public void fillPages(Collection<Integer> hiddenCondition, boolean clearPrevious) {
        // Leaves the network check off, so item 22 is hidden whichever mode is used.
        fillPages(hiddenCondition, clearPrevious, false);
    }

    /**
     * hiddenCondition must be modifiable, because this method adds device-based ids to it and,
     * when clearPrevious is false, rewrites it first. When clearPrevious is true its ids are the
     * ones hidden; when false they are the ids to keep, and everything else in allItems is hidden.
     */
    public void fillPages(Collection<Integer> hiddenCondition, boolean clearPrevious, boolean checkNetState) {
        loadItemOrder();
        if (!clearPrevious) {
            // Inverts the caller's collection in place. For example, with allItems [2,3,11] and
            // input {3}, hiddenCondition becomes {2,11}; input ids not in allItems simply vanish.
            HashSet<Integer> temp = new HashSet<Integer>();
            temp.addAll(hiddenCondition);
            hiddenCondition.clear();
            Iterator<Integer> iterator = allItems.iterator();
            while (iterator.hasNext()) {
                Integer next = iterator.next();
                if (!temp.contains(next)) {
                    hiddenCondition.add(next);
                }
            }
        }
        // Each failed capability check below hides the ids tied to it. An id added twice is
        // harmless, since the collection is only queried with contains.
        boolean isWx = PrisApp.getInstance().isWeixinInstalled();
        if (!isWx) {
            hiddenCondition.add(1);
            if (!PrisApp.getInstance().isWxSupported()) {
                hiddenCondition.add(0);
            }
        }
        if (!PrisApp.getInstance().isAlipaySupported()) {
            hiddenCondition.add(23);
        }
        if (!PrisApp.getInstance().isYixinSupported()) {
            hiddenCondition.add(3);
            hiddenCondition.add(2);
            hiddenCondition.add(11);
        }
        if (!PrisApp.getInstance().isPackageInstalled("com.evernote")) {
            hiddenCondition.add(13);
        }
        if (!PrisApp.getInstance().isPackageInstalled("com.evernote.world")) {
            hiddenCondition.add(14);
        }
        if (!PrisApp.getInstance().isPackageInstalled("com.tencent.mobileqq")) {
            hiddenCondition.add(6);
            hiddenCondition.add(7);
        }
        // Item 22 is shown only when the caller asked for the network check and a network is
        // available.
        if (!checkNetState || !ScreenUtils.isNetworkAvailable(context)) {
            hiddenCondition.add(22);
        }

        // Item 15 is shown only while Wi-Fi is available.
        if (!ScreenUtils.isWifiAvailable(context)) {
            hiddenCondition.add(15);
        }
        // limit counts the hidden ids skipped before the first page fills, so the second page can
        // start right after the last id taken. For example, with the default order and hidden
        // {1,23}, the loop takes 2,3,11,4,0, skips 1 and 23 (limit 2), takes 12,22,5 and stops at
        // index 9.
        int limit = 0;
        for (int i = 0; i < allItems.size(); i++) {
            if (hiddenCondition.contains(allItems.get(i))) {
                limit++;
            } else {
                firstPageItems.add(allItems.get(i));
                if (firstPageItems.size() == pageSize) {
                    break;
                }
            }
        }
        int limit2 = 0;
        // Starts at limit + pageSize, the index after the last id taken for page one: 2 + 8 = 10
        // in the example, which gives 13,8,7,6,10,9,15,21. If page one never filled, this start is
        // past the end and the page stays empty.
        for (int i = limit + pageSize; i < allItems.size(); i++) {
            if (hiddenCondition.contains(allItems.get(i))) {
                limit2++;
            } else {
                secondPageItems.add(allItems.get(i));
                if (secondPageItems.size() == pageSize) {
                    break;
                }
            }
        }
        // Skips the visible ids of both pages and the hidden ids of page two. In the example 2 +
        // 16 + 0 = 18, which equals the list size, so page three is empty; with 18 known ids this
        // page can hold at most 2.
        for (int i = limit + 2 * pageSize + limit2; i < allItems.size(); i++) {
            if (!hiddenCondition.contains(allItems.get(i))) {
                thirdPageItems.add(allItems.get(i));
            }
        }
        // The views are rebuilt on every fill, replacing the previous contentView.
        buildViews();
    }

    /**
     * Inflates the panel and adds a dot indicator only when there is more than one page. It then
     * creates one GridView per page with the shared click listener and padding, and the grids
     * become the pages of a SharePagerAdapter.
     */
    private void buildViews() {
        contentView = LayoutInflater.from(context).inflate(R.layout.share_lists_view, null);
        if (translucent) {
            contentView.setBackgroundResource(R.color.translucent);
            contentView.findViewById(R.id.distance).setBackgroundResource(
                    R.color.book_share_grid_color);
        }
        viewPager = (PrisViewPager) contentView.findViewById(R.id.viewpager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (dotIndicator != null) {
                    dotIndicator.setCurrentItem(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The indicator is looked up and made visible only when a second page exists; it then
        // shows 3 dots if a third page exists, otherwise 2.
        if (secondPageItems.size() > 0) {
            dotIndicator = (AdvDotIndicator) contentView.findViewById(R.id.indicator);
            dotIndicator.setVisibility(View.VISIBLE);
            dotIndicator.setItemResources(R.layout.head_advertisment_item, R.drawable.advindicator_dots);
            if (thirdPageItems.size() > 0) {
                dotIndicator.setTotalItems(3);
            } else {
                dotIndicator.setTotalItems(2);
            }
            dotIndicator.setCurrentItem(0);
        }
        // A tap on the content view itself dismisses the popup and then reports onPanelClosed. The
        // dismiss listener runs inside dismiss(), so onPanelDismissed is reported first.
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    EventTracker.trackPoint("", new String[0]);
                }
                if (panelListener != null) {
                    panelListener.onPanelClosed();
                }
            }
        });
        mainGrid = (GridView) LayoutInflater.from(context).inflate(
                R.layout.share_lists_grid_item, null);
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // The padding is 3.75% of the screen width, so 1080 px gives 40 px. The pager is made 2 *
        // padding taller so the padded grids keep their content height.
        int padding = (int) (ScreenUtils.getScreenWidth(context) * 0.0375f);
        params.height = params.height + 2 * padding;
        viewPager.setLayoutParams(params);
        mainGrid.setPadding(padding, padding, padding, padding);
        ShareItemAdapter adapter = new ShareItemAdapter(context, firstPageItems);
        if (translucent) {
            mainGrid.setBackgroundResource(R.color.book_share_grid_color);
            adapter.setStyle(R.drawable.share_grid_book_selector,
                    R.color.book_search_keyword_hint_textcolor);
        }
        mainGrid.setAdapter(adapter);
        mainGrid.setOnItemClickListener(itemClickListener);

        List<View> gridList = new ArrayList<View>();
        gridList.add(mainGrid);
        // The first grid is added even if every id is hidden; the later grids are added only when
        // their page has ids.
        if (secondPageItems.size() > 0) {
            secondGrid = (GridView) LayoutInflater.from(context).inflate(
                    R.layout.share_lists_grid_item, null);
            ShareItemAdapter secondAd = new ShareItemAdapter(context, secondPageItems);
            if (translucent) {
                secondGrid.setBackgroundResource(R.color.book_share_grid_color);
                secondAd.setStyle(R.drawable.share_grid_book_selector,
                        R.color.book_search_keyword_hint_textcolor);
            }
            secondGrid.setAdapter(secondAd);
            secondGrid.setOnItemClickListener(itemClickListener);
            secondGrid.setPadding(padding, padding, padding, padding);
            gridList.add(secondGrid);
        }
        if (thirdPageItems.size() > 0) {
            thirdGrid = (GridView) LayoutInflater.from(context).inflate(R.layout.share_lists_grid_item, null);
            ShareItemAdapter thirdAd = new ShareItemAdapter(context, thirdPageItems);
            if (translucent) {
                thirdGrid.setBackgroundResource(R.color.book_share_grid_color);
                thirdAd.setStyle(R.drawable.share_grid_book_selector, R.color.book_search_keyword_hint_textcolor);
            }
            thirdGrid.setPadding(padding, padding, padding, padding);
            thirdGrid.setAdapter(thirdAd);
            thirdGrid.setOnItemClickListener(itemClickListener);
            gridList.add(thirdGrid);
        }
        sharePagerAdapter = new SharePagerAdapter(this, context, gridList);
        // With at most three pages, a limit of 2 keeps every page attached once it is created, so
        // the pager never removes a page.
        viewPager.setOffscreenPageLimit(2);// 预加载
        viewPager.setAdapter(sharePagerAdapter);
    }

    public void setPanelListener(SharePanelListener listener) {
        this.panelListener = listener;
    }

    /**
     * Requires an earlier fillPages, which builds contentView. The popup is width by height -
     * yOffset, pinned to the bottom-left of the anchor's window and raised by yOffset; for
     * example, height 800 and yOffset 100 give a 700 px panel whose bottom sits 100 px above the
     * window bottom.
     */
    public void showAt(final View anchor, int width, int height, int yOffset) {
        popupWindow = new PopupWindow(contentView, width, height - yOffset);
        // A background drawable together with setFocusable(true) lets outside touches and the back
        // key dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // The order is saved before allItems is cleared. Saving after the clear would
                // store an empty string, which loadItemOrder treats as no saved order.
                saveItemOrder();
                // Clearing every list here lets the next fillPages start from empty pages.
                allItems.clear();
                firstPageItems.clear();
                secondPageItems.clear();
                thirdPageItems.clear();
                if (panelListener != null) {
                    panelListener.onPanelDismissed(selectionChanged);
                }
                // Removes the mask that showAt added, using the same FrameLayout test that decided
                // whether a mask was added.
                View rootView = anchor.getRootView();
                if (rootView != null && rootView instanceof FrameLayout) {
                    ((FrameLayout) anchor.getRootView()).removeView(maskView);
                }
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimationPopup);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, 0,
                yOffset);
        // When the window root is a FrameLayout, a full-size translucent black view is added over
        // it and faded in over 300 ms as a dimming mask. Otherwise the panel's own background is
        // darkened instead.
        View rootView = anchor.getRootView();
        if (rootView != null && rootView instanceof FrameLayout) {
            FrameLayout rootViewGroup = (FrameLayout) anchor.getRootView();
            maskView = new View(context);
            rootViewGroup.addView(maskView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            maskView.setBackgroundColor(0x99000000);
            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(300);
            maskView.startAnimation(animation);
        } else {
            contentView.setBackgroundColor(0x99000000);
        }
    }

    /**
     * Returns false until showAt has created the popup.
     */
    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    /**
     * 加载分享项排序
     * <p/>
     */
    private void loadItemOrder() {
        // Uses the saved '#'-separated order, or the default order when the saved value is empty.
        String indexStr = AppPrefs.getShareIndex();
        String indexes = TextUtils.isEmpty(indexStr) ? buildIdString() : indexStr;
        // String.split drops trailing empty strings, so the trailing '#' written by saveItemOrder
        // yields no empty element. A non-numeric element would make Integer.valueOf throw
        // NumberFormatException.
        String[] split = indexes.split("#");
        allItems.clear();
        HashSet<Integer> temp = new HashSet<Integer>();
        // Keeps saved ids that are still in defaultShareIds and drops unknown ones; for example,
        // saved "5#2#99#" gives [5,2], and 99 is discarded.
        for (int i = 0; i < split.length; i++) {
            Integer id = Integer.valueOf(split[i]);
            // item 21 is never taken from the saved order, so it is always appended last
            if (defaultShareIds.contains(id) && id != 21) {
                allItems.add(Integer.valueOf(id));
                temp.add(Integer.valueOf(id));
            }
        }
        // Appends every default id not kept above, in default order, so ids missing from the saved
        // string, and id 21, land at the end. In the example the list continues with
        // 3,11,4,0,1,23,12,22,13,8,7,6,10,9,15,21.
        Iterator<Integer> iterator = defaultShareIds.iterator();
        while (iterator.hasNext()) {
            Integer item = iterator.next();
            if (!temp.contains(item)) {
                allItems.add(item);
            }
        }
        temp.clear();
    }

    /**
     * 保存分享项排序
     * <p/>
     */
    final void saveItemOrder() {
        // Writes every id followed by '#', so [11,2,3] becomes "11#2#3#"; loadItemOrder accepts
        // the trailing separator.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < allItems.size(); i++) {
            sb.append(allItems.get(i)).append("#");
        }
        AppPrefs.setShareIndex(sb.toString());
    }

    static {
        // The insertion order of this LinkedHashSet is the default display order used by
        // buildIdString and loadItemOrder.
        defaultShareIds = new LinkedHashSet<Integer>();
        defaultShareIds.add(2);
        defaultShareIds.add(3);
        defaultShareIds.add(11);
        defaultShareIds.add(4);
        defaultShareIds.add(0);
        defaultShareIds.add(1);

        defaultShareIds.add(23);
        defaultShareIds.add(12);
        defaultShareIds.add(22);
        defaultShareIds.add(5);
        defaultShareIds.add(13);
        defaultShareIds.add(8);
        defaultShareIds.add(7);
        defaultShareIds.add(6);
        defaultShareIds.add(10);
        defaultShareIds.add(9);

        defaultShareIds.add(15);
        defaultShareIds.add(21);
    }


    /**
     * Item clicks still reorder and dismiss while no listener is set, but no share method is
     * called and login events are ignored.
     */
    public void setActionListener(ShareMenuListener listener) {
        actionListener = listener;
    }

    /**
     * Stops login events from reaching this panel and drops the listener, so later clicks trigger
     * no share.
     */
    public void unregister() {
        SocialEventDispatcher.getInstance().removeListener(loginListener);
        actionListener = null;
    }
}
