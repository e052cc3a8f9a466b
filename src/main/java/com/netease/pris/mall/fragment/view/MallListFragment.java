/*
 * Shows a paged list of store entries loaded from a feed URL, with an optional header for a topic,
 * and lets the user subscribe to entries and share the topic. onActivityCreated reads arguments or
 * saved state, builds the BookstoreListAdapter and queues the first request through
 * PrisTaskManager. protocolListener keeps only responses whose id equals pendingRequestId, stores
 * nextUrl and loads a Cursor for url into the adapter. Reaching the end of the list calls
 * loadNextPage. Share actions set shareType and pendingShareId, and the result callbacks report
 * only ids matching pendingShareId. Subscribe taps record task ids in pendingAddIds, which the
 * detail callbacks use to pick their toasts and refresh rows.
 */
package com.netease.pris.mall.fragment.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.b.subscribe.ToastUtils;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.base.MblogManager;
import com.netease.service.mblog.base.LoginListener;
import com.netease.service.mblog.base.MblogPostResult;
import com.netease.service.mblog.base.WeiboError;
import com.netease.framework.SkinManager;
import com.netease.framework.ui.adapter.CursorCallback;
import com.netease.framework.ui.adapter.CursorLoadTask;
import com.netease.framework.ui.adapter.ViewHolder;
import com.netease.juvpris.R;
import com.netease.xml.AtomElement;
import com.netease.cache.CacheEntry;
import com.netease.net.cache.CacheManager;
import com.netease.image.ImageLoader;
import com.netease.pris.ResultHandler;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.PRISActivityWBSetting;
import com.netease.pris.activity.PRISForwardActivity;
import com.netease.pris.activity.SubsSourceActivity;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.activity.view.SharePanel;
import com.netease.pris.activity.view.ShareMenuListener;
import com.netease.pris.app.PrisApp;
import com.netease.pris.apshare.AlipayShareHelper;
import com.netease.pris.apshare.ShareEntryActivity;
import com.netease.pris.apshare.ShareResultListener;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.AtomFeed;
import com.netease.pris.atom.LinkType;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.atom.data.TopicEntry;
import com.netease.pris.cache.CursorUtils;
import com.netease.pris.fragments.BaseFragment;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.image.BitmapUtils;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.ResourceUtils;
import com.netease.pris.image.ShareTextBuilder;
import com.netease.pris.mall.view.BookItemCell;
import com.netease.pris.mall.view.BookTopicCell;
import com.netease.pris.mall.view.BookTopicViewItem;
import com.netease.pris.mall.view.InfoCategoryCell;
import com.netease.pris.mall.view.InfoSubCell;
import com.netease.pris.mall.view.SubscribeActionListener;
import com.netease.pris.mall.view.activity.BookCategoryDetailActivity;
import com.netease.pris.mall.view.activity.MallCommonListActivity;
import com.netease.pris.mall.view.adapter.ItemTag;
import com.netease.pris.mall.view.adapter2.BookstoreListAdapter;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.qqshare.QQShare;
import com.netease.pris.qqshare.QQShareCallback;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.template.ImageUrls;
import com.netease.pris.wxapi.WXEntryActivity;
import com.netease.pris.wxapi.WXSendCallback;
import com.netease.pris.wxapi.WXShareHelper;
import com.netease.pris.ydnote.ShareHelper;
import com.netease.pris.yxapi.ShareCallback;
import com.netease.pris.yxapi.YXEntryActivity;
import com.netease.pris.yxapi.YXMessageHelper;

import java.util.LinkedList;

/**
 * One onClick serves the empty view, the header's expand toggle, topic items and the list cells
 * that the adapter forwards.
 */
public class MallListFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Argument keys, written by newInstance and read in onActivityCreated. EXTRA_CUSTOM_TYPE also
     * serves as the saved-state key for listType.
     */
    private static final String EXTRA_TITLE = "extra_title";

    private static final String EXTRA_URL = "extra_url";

    private static final String EXTRA_TYPE = "extra_type";

    private static final String EXTRA_NEADHEAD = "extra_neadhead";

    private static final String EXTRA_CUSTOM_TYPE = "extra_custom_type";

    /**
     * Saved-state keys, written in onSaveInstanceState and read back in onActivityCreated when the
     * fragment is recreated.
     */
    private static final String SAVE_URL = "save_url";

    private static final String SAVE_NEXT_URL = "save_next_url";

    private static final String SAVE_TYPE = "save_type";

    private static final String SAVE_PROMPT = "save_prompt";

    private static final String SAVE_TITLE = "save_title";

    private static final String SAVE_NEED = "save_need";

    private static final String SAVE_TOPIC_LINK = "save_topic_link";
    
    private static final String SAVE_TOPIC_ID = "save_topic_id";
    
    private static final String SAVE_TOPIC_COVER = "save_topic_cover";

    /**
     * First-page feed URL. CursorLoadTask always loads rows under this URL, and every next-page
     * request passes it as its second URL.
     */
    String url;

    /**
     * Next-page link from the last response. It is null or empty when no further page exists, and
     * then loadNextPage does nothing and swapCursor gets false as its third argument.
     */
    String nextUrl;

    /**
     * Page currently being requested. A successful response clears it. After an error it is kept,
     * and onScrollStateChanged moves it back into nextUrl so the page can be retried.
     */
    String loadingPageUrl;

    String title;

    /**
     * Feed subtitle, used as the header description and restored into topicSummary after
     * recreation.
     */
    String prompt;

    /**
     * Display type passed to the adapter. onClick checks it: 1 opens a category detail and 4 binds
     * an account cell.
     */
    int type;

    boolean needHeader;

    BookstoreListAdapter listAdapter;

    ListView listView;

    View emptyView, waitingView;

    Context context;

    /**
     * -1 means no list request is outstanding. Only one page request is in flight at a time, and
     * responses carrying another id are ignored.
     */
    int pendingRequestId = -1;

    /**
     * Ids of subscribe tasks queued from this list that have not yet finished. The detail
     * callbacks use them to tell their own tasks from others, so toasts appear only for taps made
     * here.
     */
    LinkedList<Integer> pendingAddIds = new LinkedList<Integer>();
    
    /**
     * Feed source kind. It is passed with every page request and stored as its ordinal in
     * arguments and saved state.
     */
    BlogSource listType;
    
    /**
     * updateTopicInfo fills the topic fields from the first page. A non-empty topicId turns on the
     * share button and the adapter's special-topic mode.
     */
    String topicLink;
    
    String topicId;
    
    String topicSummary;
    
    String coverUrl;
    
    private View shareButton;
    
    private TextView descView;
    
    /**
     * Built lazily by getShareMenuIds.
     */
    LinkedList<Integer> shareMenuIds;
    
    SharePanel popupMenu;
    
    /**
     * Code of the share target chosen most recently. The result callbacks and reportTopicShare
     * read it later, so a result is logged under whichever target was chosen last.
     */
    int shareType;
    
    /**
     * Id returned by the last share helper that hands one back. Callbacks act only when their id
     * equals it. The QQShare and shareToEvernote paths leave it unchanged.
     */
    String pendingShareId;
    
    /**
     * Most handlers set shareType first so that logShare and later callbacks use that code. The
     * shareToMicroBlogType handlers go through shareTo, which leaves the field unchanged. Empty
     * handlers make those menu entries do nothing.
     */
    ShareMenuListener shareMenuListener = new ShareMenuListener()
    {
        
        @Override
        public void shareToYixinFavorite()
        {
            shareType = 29;
            // The returned id is matched later in yiXinListener. The last argument is 2 here, and
            // 1 and 0 in the next two Yixin handlers.
            pendingShareId = YXMessageHelper.shareArticle(PrisApp.getInstance().getYixinApi(), topicLink, title, topicSummary,
                    getShareBitmap(), false, 2);
            // Logged with third argument 1 when the share starts. reportTopicShare logs again with
            // 1 on success, and the failure paths mostly log 0.
            ActionTracker.logShare(topicId, WeiboAccount.getSourceShareCode(shareType), 1, 6);
        }
        
        @Override
        public void shareToWeb()
        {
        }
        
        @Override
        public void shareToYixinTimeline()
        {
            shareType = 28;
            pendingShareId = YXMessageHelper.shareArticle(PrisApp.getInstance().getYixinApi(), topicLink, title, topicSummary,
                    getShareBitmap(), false, 1);
            ActionTracker.logShare(topicId, WeiboAccount.getSourceShareCode(shareType), 1, 6);
        }
        
        @Override
        public void shareToYixin()
        {
            shareType = 27;
            pendingShareId = YXMessageHelper.shareArticle(PrisApp.getInstance().getYixinApi(), topicLink, title, topicSummary,
                    getShareBitmap(), false, 0);
            ActionTracker.logShare(topicId, WeiboAccount.getSourceShareCode(shareType), 1, 6);
        }
        
        @Override
        public void showMoreShareTargets()
        {
        }
        
        @Override
        public void shareToQq()
        {
            shareType = 14;
            // QQShare returns no id, so shareCallback takes every result without checking
            // pendingShareId. This call differs from shareToQzone only in its code and the
            // boolean, false here and true there.
            QQShare.shareLinkWithCallback(getActivity(), topicLink,
                    ImageUrls.encodeUrlSafe(coverUrl), title, topicSummary,
                    false,
                    shareCallback);
            ActionTracker.logShare(topicId, WeiboAccount.getSourceShareCode(shareType), 1, 6);
        }
        
        @Override
        public void shareToMicroBlogType6()
        {
            // Opens the forward screen with code 6. The shareType field keeps its previous value.
            shareTo(6);
        }
        
        @Override
        public void shareToWeixinTimeline()
        {
            shareType = 16;
            pendingShareId = WXShareHelper.shareWebpage(PrisApp.getInstance().getWxApi(), topicLink,
                    title, topicSummary, getShareBitmap(), false, true);
            ActionTracker.logShare(topicId, WeiboAccount.getSourceShareCode(shareType), 1, 6);
        }
        
        @Override
        public void shareToMicroBlogType7()
        {
            shareTo(7);
        }
        
        @Override
        public void copyShareLink()
        {
        }
        
        @Override
        public void shareByEmail()
        {
        }
        
        @Override
        public void shareToEvernote()
        {
            shareType = 24;
            // The shared text is the builder's topic text for this code, then a space, then
            // topicLink.
            String text = ShareTextBuilder
                    .getTopicShareText(title,
                            shareType)
                    + " " + topicLink;
            ShareHelper.shareText(context,
                    title,
                    text);
            ActionTracker.logShare(topicId, WeiboAccount.getSourceShareCode(shareType), 1, 6);
        }
        
        @Override
        public void shareToMicroBlogType1()
        {
            shareTo(1);
        }
        
        @Override
        public void shareToQzone()
        {
            
            shareType = 8;
            QQShare.shareLinkWithCallback(getActivity(),
                    topicLink, ImageUrls.encodeUrlSafe(coverUrl),
                    title,
                    topicSummary, true,
                    shareCallback);
            ActionTracker.logShare(topicId, WeiboAccount.getSourceShareCode(shareType), 1, 6);
        }
        
        @Override
        public void shareToMicroBlogType5()
        {
            shareTo(5);
        }
        
        @Override
        public void shareToMicroBlogType3()
        {
            shareTo(3);
            // Among the shareTo handlers, only those for codes 3 and 2 log a share here.
            ActionTracker.logShare(topicId, WeiboAccount.getSourceShareCode(3), 1, 6);
        }
        
        @Override
        public void shareBySms()
        {
        }
        
        @Override
        public void shareToMicroBlogType4()
        {
            shareTo(4);
        }
        
        @Override
        public void shareToMicroBlogType2()
        {
            shareTo(2);
            ActionTracker.logShare(topicId, WeiboAccount.getSourceShareCode(2), 1, 6);
        }
        
        @Override
        public void shareToWeixin()
        {
            shareType = 15;
            // Same call as shareToWeixinTimeline except that the last flag is false.
            pendingShareId = WXShareHelper.shareWebpage(PrisApp.getInstance().getWxApi(), topicLink,
                    title, topicSummary, getShareBitmap(), false, false);
            ActionTracker.logShare(topicId, WeiboAccount.getSourceShareCode(shareType), 1, 6);
        }
        
        @Override
        public void shareToAlipay()
        {
            
            shareType = 32;
            pendingShareId = AlipayShareHelper.sendWebPage(PrisApp.getInstance().getAlipayApi(), topicLink,
                    title, topicSummary, getShareBitmap(), false, false);
            ActionTracker.logShare(topicId, WeiboAccount.getSourceShareCode(shareType), 1, 6);
            
        }
        
        @Override
        public void shareToFriendFeed()
        {
        }
        
        @Override
        public void shareToFriendMessage()
        {
        }
    };
    
    /**
     * Used by both QQShare paths. Success posts the topic comment and logs through
     * reportTopicShare. Failure logs with third argument 0.
     */
    QQShareCallback shareCallback = new QQShareCallback()
    {
        
        @Override
        public void onSuccess()
        {
            reportTopicShare();
        }
        
        @Override
        public void onFailure(String arg0)
        {
            ActionTracker.logShare(
                    topicId,
                    WeiboAccount.getSourceShareCode(shareType), 0,
                    6);
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
    {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount)
        {
            // True when the last row, headers included, is on screen. For example, first 10 plus 5
            // visible equals 15 total. totalItemCount > 0 skips an empty list. loadNextPage drops
            // calls while a request is pending, so repeated onScroll calls queue at most one
            // request.
            if (view != null && firstVisibleItem + visibleItemCount == totalItemCount
                    && totalItemCount > 0)
            {
                if (listAdapter != null)
                {
                    loadNextPage();
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            if (view != null)
            {
                if (listAdapter != null)
                {
                    // A page that failed is asked for again once the user scrolls, not by the
                    // relayout that follows the failure; a list whose end shows asks at once.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                            && loadingPageUrl != null && pendingRequestId == -1)
                    {
                        nextUrl = loadingPageUrl;
                        loadingPageUrl = null;
                        // The list view's count includes header views, so this checks whether the
                        // very last row is visible.
                        if (view.getLastVisiblePosition() == view.getCount() - 1)
                        {
                            loadNextPage();
                        }
                    }
                    // List positions count header views but listAdapter.getCount does not. For
                    // example, with one header and 20 rows the last position is 20, which matches.
                    if (view.getLastVisiblePosition() == listAdapter.getCount())
                    {
                        loadNextPage();
                    }
                    if (listAdapter != null)
                    {
                        // Every state other than idle, fling included, counts as scrolling for the
                        // adapter.
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                        {
                            listAdapter.setScrollingState(false, view);
                        }
                        else
                        {
                            listAdapter.setScrollingState(true, view);
                        }
                    }
                }
            }
        }

    };
    
    /**
     * Only onLoginResult acts. For a result of type 5 it requeries and redraws when the code is 1,
     * 3, -1, -2 or -3, and leaves the list alone for any other code.
     */
    private LoginListener loginListener = new LoginListener()
    {
        
        @Override
        public void onLoginError(int token, int errorCode, WeiboError arg2)
        {
            
        }
        
        @Override
        public void onPostResult(int token, int statusCode, MblogPostResult arg2)
        {
            
        }
        
        @Override
        public void onLoginResult(int requestId, int statusCode, LoginResult result)
        {
            if (result != null && result.getResultType() == 5)
            {
                int code = result.getType();
                if(result.getType()!= -2 && result.getType()!= -3)
                {
                    if (code == 1 || code == 3 || code == -1)
                    {
                        if (listAdapter != null)
                        {
                            Cursor c = listAdapter.getCursor();
                            // A closed cursor cannot be requeried. notifyDataSetChanged runs
                            // either way so that bound rows redraw.
                            if (c != null && !c.isClosed())
                            {
                                c.requery();
                            }
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
                else
                {
                    if (listAdapter != null)
                    {
                        Cursor c = listAdapter.getCursor();
                        if (c != null && !c.isClosed())
                        {
                            c.requery();
                        }
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        
        @Override
        public void onPostError(int arg0, int arg1, WeiboError arg2)
        {
        
        }
        
        @Override
        public void onQueryResult(int arg0, int arg1, MblogPostResult arg2)
        {
        
        }
        
        @Override
        public void onQueryError(int arg0, int arg1, WeiboError arg2)
        {
        
        }
        
    };

    /**
     * Registered in onCreate. Results whose id differs from pendingShareId are ignored, so only
     * this fragment's last share is reported.
     */
    private WXSendCallback weChatListener = new WXSendCallback()
    {

        @Override
        public void onSendSuccess(String s)
        {
            if (pendingShareId != null && pendingShareId.equals(s))
            {
                reportTopicShare();
            }
        }

        @Override
        public void onSendFailed(String s, String reason)
        {
            if (pendingShareId != null && pendingShareId.equals(s))
            {
                ActionTracker.logShare(topicId,
                        WeiboAccount.getSourceShareCode(shareType),
                        0,
                        6);
            }
        }
    };

    private ShareResultListener apShareListener = new ShareResultListener()
    {

        @Override
        public void onSuccess(String pendingShareId)
        {
            if (MallListFragment.this.pendingShareId != null
                    && MallListFragment.this.pendingShareId.equals(pendingShareId))
            {
                reportTopicShare();
            }
        }

        @Override
        public void onFailure(String pendingShareId, String errorCode)
        {
            if (MallListFragment.this.pendingShareId != null
                    && MallListFragment.this.pendingShareId.equals(pendingShareId))
            {
                ActionTracker.logShare(topicId,
                        WeiboAccount.getSourceShareCode(shareType),
                        0,
                        6);
            }
        }
    };
    
    private ShareCallback yiXinListener = new ShareCallback()
    {
        
        @Override
        public void onSuccess(String pendingShareId)
        {
            if (MallListFragment.this.pendingShareId != null
                    && MallListFragment.this.pendingShareId.equals(pendingShareId))
            {
                reportTopicShare();
            }
        }
        
        @Override
        public void onError(String pendingShareId, String s)
        {
            if (MallListFragment.this.pendingShareId != null
                    && MallListFragment.this.pendingShareId.equals(pendingShareId))
            {
                ActionTracker.logShare(topicId,
                        WeiboAccount.getSourceShareCode(shareType),
                        1,
                        6);
            }
        }
    };

    /**
     * Added to PrisTaskManager in onCreateView. It serves both list page requests, matched by
     * pendingRequestId, and subscribe detail tasks, matched by pendingAddIds.
     */
    ResultHandler protocolListener = new ResultHandler()
    {

        @Override
        public void notifyFeedPage(final int requestId, final FeedResponse response, final boolean isMoreTask)
        {
            if (pendingRequestId == requestId)
            {
                // Clearing both fields first lets loadNextPage queue another page once nextUrl is
                // set below, even when the cursor load is still running.
                pendingRequestId = -1;
                loadingPageUrl = null;

                // With no feed, nextUrl is not updated and the empty view appears only when the
                // adapter has no rows.
                if (response == null || response.feed == null)
                {
                    if (listAdapter == null || listAdapter.getCount() == 0)
                    {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        emptyView.setVisibility(View.GONE);
                    }
                    return;
                }
                AtomElement element = response.feed.getZhuantiElement();
                // Topic info is taken only from a first-page response (isMoreTask false), so later
                // pages cannot overwrite it.
                if (!isMoreTask && element != null)
                {
                    updateTopicInfo(response.feed, element);
                }
                nextUrl = response.feed.getLinkHref(LinkType.EPageNext);
                // Rows are reloaded under url rather than the page URL, so the adapter receives
                // every row stored for this list.
                CursorLoadTask.start(null, url, new CursorCallback()
                {

                    @Override
                    public void onCursorLoaded(Cursor c)
                    {
                        if (listAdapter != null && listView != null)
                        {
                            // The third swapCursor argument is true while another page exists. An
                            // empty nextUrl passes false.
                            if (TextUtils.isEmpty(nextUrl))
                            {
                                listAdapter.swapCursor(c, false, false);
                            }
                            else
                            {
                                listAdapter.swapCursor(c, false, true);
                            }
                            // Only the first page adds a header and sets the adapter; later pages
                            // only swap the cursor. updateTopicInfo may have set topicId and
                            // coverUrl by now, so this header can differ from the one initListView
                            // tried.
                            if (!isMoreTask)
                            {
                                if (response != null && response.feed != null)
                                {
                                    prompt = response.feed.getSubtitleText();
                                    if (TextUtils.isEmpty(title))
                                    {
                                        title = response.feed.getTitleText();
                                        if (!TextUtils.isEmpty(title))
                                        {
                                            // Runs only when no title was passed in and the feed
                                            // supplies one.
                                            postEvent(12, title);
                                        }
                                    }
                                }
                                View v = createHeaderView(title, prompt, coverUrl);
                                if (v != null)
                                {
                                    listView.addHeaderView(v);
                                }
                                // Headers are added before setAdapter, the order older ListView
                                // versions require.
                                listView.setAdapter(listAdapter);
                                waitingView.setVisibility(View.GONE);
                                if (emptyView.getVisibility() == View.VISIBLE)
                                {
                                    emptyView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void notifyFeedPageError(int requestId, int type, String url, boolean isHead)
        {
            // A stale id is ignored. loadingPageUrl is left set so that the next touch scroll can
            // retry the same page.
            if (pendingRequestId == requestId)
            {
                pendingRequestId = -1;
                if (isHead)
                {
                    // Pairs with the onListAttached call in loadNextPage.
                    listAdapter.onListDetached(listView);
                }
                ToastUtils.showToast(context, R.string.loading_data_fail);
                // A failed first page still attaches the adapter and hides the spinner. The empty
                // view shows only when there are no rows.
                listView.setAdapter(listAdapter);
                waitingView.setVisibility(View.GONE);
                if (listAdapter == null || listAdapter.getCount() == 0)
                {
                    emptyView.setVisibility(View.VISIBLE);
                }
                else
                {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void notifyFeedDetailMissing(int error, int tasktype, String id)
        {
            // For a task from this list, the row is reset: the waiting and added markers are
            // hidden and the view tagged with the bare id is shown again, so the user can tap add
            // once more.
            if (pendingAddIds.contains(error) && id != null)
            {
                setWaitingVisibility(id, false);
                setAddedVisibility(id, false);
                setItemVisibility(id, true);
            }

        }

        @Override
        public void notifyFeedDetailError(int error, int tasktype, String url)
        {
            // remove(Integer) removes by value; a plain int would call remove(int index). It
            // returns true only for a pending id, so the failure toast shows once per tap.
            if (pendingAddIds.remove(Integer.valueOf(error)))
            {
                ToastUtils.showBottomToast(context, ResourceUtils.getStringId(context, "mall_add_fail"), 0);
            }
        }

        @Override
        public void notifyFeedDetail(int error, FeedResponse response)
        {
            if (response == null)
            {
                // A null response still clears the task id, so the list cannot keep ids that will
                // never resolve.
                pendingAddIds.remove(Integer.valueOf(error));
            }
            else if (response.entries.size() > 0)
            {
                AtomEntry entry = response.entries.getFirst();
                if (pendingAddIds.contains(Integer.valueOf(error)))
                {
                    // Success toast only for this list's own tasks. The text depends on whether
                    // the first entry is book-like.
                    ToastUtils.showBottomToast(context, entry.isBookLike()
                            ? ResourceUtils.getStringId(context,"mall_add_ok_book")
                            : ResourceUtils.getStringId(context,"mall_add_ok"), 0);
                }
                String key = entry.getEntryId();
                ItemTag item = new ItemTag();
                item.itemId = key;

                pendingAddIds.remove(Integer.valueOf(error));
                if (listAdapter != null)
                {
                    Cursor c = listAdapter.getCursor();
                    if (c != null && !c.isClosed())
                    {
                        // Requeries only when the response belongs to this list's url. The redraw
                        // happens either way.
                        if (CursorUtils.isSameFeed(response, url))
                        {
                            c.requery();
                        }
                    }
                    listAdapter.notifyDataSetChanged();
                }
            }
            else if (response.errors.size() > 0)
            {
                // Toasts the first error's reason only for a pending task, then takes the failing
                // entry's id from that error's description and resets its row as
                // notifyFeedDetailMissing does.
                if (pendingAddIds.remove(Integer.valueOf(error)))
                {
                    ToastUtils.showTopToast(context,
                            response.errors.getFirst().getReasonCode(), 0);
                }
                String key = response.errors.getFirst().getDesc();
                setWaitingVisibility(key, false);
                setAddedVisibility(key, false);
                setItemVisibility(key, true);
            }
        }
    };

    /**
     * A null customType is stored as BlogSource.Normal. The enum travels as its ordinal, so
     * reordering BlogSource changes how stored arguments decode.
     */
    public static MallListFragment newInstance(String title, String url, int type, boolean needHead, BlogSource customType)
    {
        MallListFragment f = new MallListFragment();
        Bundle data = new Bundle();
        data.putString(EXTRA_TITLE, title);
        data.putString(EXTRA_URL, url);
        data.putInt(EXTRA_TYPE, type);
        data.putBoolean(EXTRA_NEADHEAD, needHead);
        data.putInt(EXTRA_CUSTOM_TYPE, (customType == null)?BlogSource.Normal.ordinal():customType.ordinal());
        f.setArguments(data);
        return f;
    }
    
    /**
     * The share listeners are registered once per fragment and removed in onDestroy. The login
     * and task listeners are added in onCreateView and removed in onDestroyView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        WXEntryActivity.registerCallback(weChatListener);
        YXEntryActivity.addListener(yiXinListener);
        ShareEntryActivity.addListener(apShareListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.mall_list_layout, container, false);
        MblogManager mm = MblogManager.getInstance();
        mm.addLoginListener(loginListener);
        // protocolListener is added before onActivityCreated queues the first request, so its
        // response reaches this fragment.
        PrisTaskManager.getInstance().addListener(protocolListener);
        emptyView = v.findViewById(R.id.no_datas);
        emptyView.setOnClickListener(this);
        waitingView = v.findViewById(R.id.waiting);
        listView = (ListView) v.findViewById(R.id.malllist);
        return v;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        WXEntryActivity.unregisterCallback(weChatListener);
        YXEntryActivity.removeListener(yiXinListener);
        ShareEntryActivity.removeListener(apShareListener);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        popupMenu = new SharePanel(context);
        // A fresh start reads the arguments. A recreated fragment reads saved state, topic fields
        // included.
        if (savedInstanceState == null)
        {
            title = getArguments().getString(EXTRA_TITLE);
            type = getArguments().getInt(EXTRA_TYPE, 0);
            needHeader = getArguments().getBoolean(EXTRA_NEADHEAD,false);
        }
        else
        {
            type = savedInstanceState.getInt(SAVE_TYPE,0);
            prompt = savedInstanceState.getString(SAVE_PROMPT);
            title = savedInstanceState.getString(SAVE_TITLE);
            needHeader = savedInstanceState.getBoolean(SAVE_NEED, false);
            // topicSummary is not saved separately. prompt holds the feed subtitle, the same text
            // updateTopicInfo puts into topicSummary.
            topicSummary = prompt;
            topicLink = savedInstanceState.getString(SAVE_TOPIC_LINK);
            topicId = savedInstanceState.getString(SAVE_TOPIC_ID);
            coverUrl = savedInstanceState.getString(SAVE_TOPIC_COVER);
        }
        // Runs before the adapter exists, so createHeaderView skips its setSpecialTopic call
        // there; the check below covers it instead.
        initListView();
        // Starts without a cursor. Rows arrive through swapCursor once a CursorLoadTask finishes.
        listAdapter = new BookstoreListAdapter(context, 1,
                null, false);
        listAdapter.setDisplayType(type);
        if (!TextUtils.isEmpty(topicId))
        {
            listAdapter.setSpecialTopic(true);
        }
        listAdapter.setClickListener(this);
        listAdapter.setViewClickListener(new SubscribeActionListener()
        {

            @Override
            public void onSubscribeClick(View v, Subscribe sub)
            {
                int id = v.getId();
                if (id == R.id.sub_addsubs)
                {
                    if (sub == null)
                    {
                        return;
                    }
                    // The add button is hidden at once. The queued task id is kept so the detail
                    // callbacks can find this tap.
                    v.setVisibility(View.GONE);
                        int taskId = PrisTaskManager.getInstance().queueSubscribeWithFlag(sub, 15);
                        pendingAddIds.add(taskId);
                }

            }

            @Override
            public void onSubscribeMenu(Subscribe sub)
            {

            }

            @Override
            public void onSubscribeRemove(Subscribe sub)
            {

            }
        });
        if (savedInstanceState == null)
        {
            url = getArguments().getString(EXTRA_URL);
            listType = BlogSource.values()[getArguments().getInt(EXTRA_CUSTOM_TYPE)];
            // First page request. Its id must match in notifyFeedPage or notifyFeedPageError.
            pendingRequestId = PrisTaskManager.getInstance().queueTaskWithOptions(url,listType);
        }
        else
        {
            url = savedInstanceState.getString(SAVE_URL);
            listType = BlogSource.values()[savedInstanceState.getInt(EXTRA_CUSTOM_TYPE)];
            nextUrl = savedInstanceState.getString(SAVE_NEXT_URL);
            // After recreation no request is queued. Rows already stored for url are shown, and
            // paging resumes from the saved nextUrl.
            CursorLoadTask.start(null, url, new CursorCallback()
            {

                @Override
                public void onCursorLoaded(Cursor c)
                {
                    if (listAdapter != null && listView != null)
                    {
                        if (TextUtils.isEmpty(nextUrl))
                        {
                            listAdapter.swapCursor(c, false, false);
                        }
                        else
                        {
                            listAdapter.swapCursor(c, false, true);
                        }
                        listView.setAdapter(listAdapter);
                        waitingView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putString(SAVE_URL, url);
        // Uses EXTRA_CUSTOM_TYPE as the key, which matches the read in onActivityCreated.
        outState.putInt(EXTRA_CUSTOM_TYPE, listType.ordinal());
        outState.putString(SAVE_NEXT_URL, nextUrl);
        outState.putInt(SAVE_TYPE, type);
        outState.putString(SAVE_PROMPT, prompt);
        outState.putString(SAVE_TITLE, title);
        outState.putBoolean(SAVE_NEED, needHeader);
        outState.putString(SAVE_TOPIC_LINK, topicLink);
        outState.putString(SAVE_TOPIC_ID, topicId);
        outState.putString(SAVE_TOPIC_COVER, coverUrl);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume()
    {
        // Redraws bound rows on every resume. listAdapter is null before onActivityCreated and
        // after onDestroyView.
        if (listAdapter != null)
        {
            listAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onDestroyView()
    {

        // The listeners are removed here and added again when the view is recreated. From here on
        // listAdapter and context are null, so callbacks guard against a null adapter.
        MblogManager mm = MblogManager.getInstance();
        mm.removeLoginListener(loginListener);

        PrisTaskManager.getInstance().removeListener(protocolListener);

        // The list drops its adapter before the adapter is released and its listeners cleared.
        listView.setAdapter(null);

        if (listAdapter != null)
        {
            listAdapter.release();
            listAdapter.setClickListener((View.OnClickListener) null);
            listAdapter.setViewClickListener((SubscribeActionListener) null);
            listAdapter = null;
        }
        context = null;
        if (popupMenu != null) {
            // The panel is built again in onActivityCreated, so it is unregistered and dropped
            // here.
            popupMenu.unregister();
            popupMenu = null;
        }
        super.onDestroyView();
    }

    /**
     * On a fresh start, prompt, coverUrl and topicId are still null, so createHeaderView returns
     * null here. After recreation the restored values can produce a header.
     */
    private void initListView()
    {
        listView.setOnScrollListener(scrollListener);
        View v = createHeaderView(title, prompt, coverUrl);
        if (v != null)
        {
            listView.addHeaderView(v);
        }
    }
    
    @Override
    public void markFinished()
    {
        // Applies the skin's share background again once the shareButton exists.
        super.markFinished();
        if (shareButton != null) {
            shareButton.setBackgroundDrawable(SkinManager.getInstance(context).getSkinDrawable(
                    R.drawable.but_topbar_share_bg));
        }
    }
    
    /**
     * Reads id, subtitle, cover and link from the topic element. When the element has no href, the
     * link is built from topicId.
     */
    private void updateTopicInfo(AtomFeed feed,AtomElement element)
    {
        if (element != null)
        {
            topicId = feed.getIdText();
            topicSummary = feed.getSubtitleText();
            coverUrl = element.getAttribute("cover");
            topicLink = element.getAttribute("href");
            if (TextUtils.isEmpty(topicLink))
            {
                topicLink = "http://books.example/book/subject/" + topicId;
            }
        }
    }
    
    /**
     * Built once and then reused. The ids are handed to fillPages in this order.
     */
    final LinkedList<Integer> getShareMenuIds()
    {
        if (shareMenuIds == null)
        {
            shareMenuIds = new LinkedList<Integer>();
            shareMenuIds.add(Integer.valueOf(9));
            shareMenuIds.add(Integer.valueOf(15));
            shareMenuIds.add(Integer.valueOf(12));
            shareMenuIds.add(Integer.valueOf(13));
            shareMenuIds.add(Integer.valueOf(14));
            shareMenuIds.add(Integer.valueOf(5));
            shareMenuIds.add(Integer.valueOf(8));
        }
        return shareMenuIds;
    }
    
    /**
     * The shareType parameter shadows the field, so the field keeps its value. The forward screen
     * gets the text, topic id, link and encoded cover URL, with an empty last argument.
     */
    private void shareTo(int shareType)
    {
        String text = ShareTextBuilder.getTopicShareText(title, shareType);
        getShareBitmap();
        PRISForwardActivity.startShareSpecialTopic(getActivity(), shareType, text, topicId,
                topicLink, ImageUrls.encodeUrlSafe(coverUrl), "");
    }
    
    /**
     * Checks ImageLoader's memory cache under the low-quality local key, then the CacheManager
     * entry under the AuthEncoder form of that key. Returns null when neither holds a usable
     * bitmap.
     */
    final Bitmap getShareBitmap()
    {
        Bitmap bitmap = null;
        String key = ImageLoader.toLocalLowQuality(ImageUrls.encodeUrlSafe(coverUrl));
        bitmap = ImageLoader.getInstance().getCachedBitmap(key, 2);
        if (bitmap == null)
        {
            // find bitmap from local cache
            CacheEntry entry = CacheManager.getEntry(AuthEncoder.encode(key), false);
            if (entry != null && entry.isValid())
            {
                bitmap = BitmapUtils.centerCropBitmap(entry.getBitmap(), -1, -1);
            }
        }
        return bitmap;
    }
    
    /**
     * Called from every share success path. It posts a topic comment request with the current
     * shareType, then logs with third argument 1.
     */
    final void reportTopicShare()
    {
        SocialTaskManager.postTopicCommentRequest(new TopicEntry(topicId), null,
                shareType, "");
        ActionTracker.logShare(topicId, WeiboAccount.getSourceShareCode(shareType), 1, 6);
    }

    final void loadNextPage()
    {
        // Queues a page only when nextUrl is non-empty and no request is pending. Moving the URL
        // into loadingPageUrl and nulling nextUrl makes further calls do nothing until a response
        // or a retry restores it. listAdapter must be non-null; the scroll listener checks this
        // first.
        if (!TextUtils.isEmpty(nextUrl) && pendingRequestId == -1)
        {
            listAdapter.onListAttached(listView);
            pendingRequestId = PrisTaskManager.getInstance().queueTaskWithOptionsPair(nextUrl,url,listType);
            loadingPageUrl = nextUrl;
            nextUrl = null;
        }
    }

    /**
     * Finds the row child tagged with an ItemTag whose itemId is id plus "wait". findViewWithTag
     * compares tags with equals, so ItemTag's equality decides the match. Rows scrolled off screen
     * are not found and stay as they are.
     */
    private void setWaitingVisibility(String id, final boolean visible)
    {
        ItemTag item = new ItemTag();
        item.itemId = id + "wait";
        final View v = listView.findViewWithTag(item);
        if (v != null)
        {
            v.post(new Runnable()
            {

                @Override
                public void run()
                {
                    // The show branch runs only when the view is not already shown; hiding always
                    // applies. The change is posted to the view, so it runs on its next UI pass.
                    if (visible && !v.isShown())
                    {
                        v.setVisibility(View.VISIBLE);
                    }
                    else if (!visible)
                    {
                        v.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Same as setWaitingVisibility but matches the bare id, which tags the row's add control.
     */
    final void setItemVisibility(String tag, final boolean visible)
    {
        ItemTag item = new ItemTag();
        item.itemId = tag;
        final View v = listView.findViewWithTag(item);
        if (v != null)
        {
            v.post(new Runnable()
            {

                @Override
                public void run()
                {
                    if (visible && !v.isShown())
                    {
                        v.setVisibility(View.VISIBLE);
                    }
                    else if (!visible)
                    {
                        v.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Same lookup with the suffix "added".
     */
    final void setAddedVisibility(String id, final boolean visible)
    {
        ItemTag item = new ItemTag();
        item.itemId = id + "added";
        final View v = listView.findViewWithTag(item);
        if (v != null)
        {
            v.post(new Runnable()
            {

                @Override
                public void run()
                {
                    if (visible && !v.isShown())
                    {
                        v.setVisibility(View.VISIBLE);
                    }
                    else if (!visible)
                    {
                        v.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v)
    {
        Subscribe sub;
        switch (v.getId())
        {
            case R.id.topic_desp_explore:
                // The tag holds the expanded state, and createHeaderView sets it to false. When
                // true, the text collapses to 3 lines; when false, it opens to 100.
                boolean explore = (Boolean) v.getTag();
                if (explore)
                {
                    v.setTag(Boolean.valueOf(false));
                    descView.setMaxLines(3);
                    ((TextView)v).setText(R.string.book_topic_head_explore);
                    ((TextView)v).setCompoundDrawablesWithIntrinsicBounds(null, null,
                            SkinManager.getInstance(getActivity()).getSkinDrawable(R.drawable.special_ic_down), null);
                }
                else
                {
                    v.setTag(Boolean.valueOf(true));
                    descView.setMaxLines(100);
                    ((TextView)v).setText(R.string.book_topic_head_collect);
                    ((TextView)v).setCompoundDrawablesWithIntrinsicBounds(null, null,
                            SkinManager.getInstance(getActivity()).getSkinDrawable(R.drawable.special_ic_up), null);
                }
                break;
            // Retry from the empty view queues the first page again and shows the spinner.
            case R.id.no_datas:
                emptyView.setVisibility(View.GONE);
                waitingView.setVisibility(View.VISIBLE);
                pendingRequestId = PrisTaskManager.getInstance().queueTaskWithOptions(url,listType);
                break;
            case R.id.click_container:
                BookTopicViewItem item = (BookTopicViewItem) v.getTag();
                sub = item.getSubscribe();
                // Without a preview link the item opens a list screen for its alternate link. With
                // one, it opens a browser on the preview.
                if (TextUtils.isEmpty(sub.getLink_SubPreview()))
                {
                    MallCommonListActivity.start(context,
                            sub.getTitle(),
                            sub.getLink_Alernate(),true);
                }
                else
                {
                    BrowserActivity.startForUrl(context, sub.getLink_SubPreview(),
                            100,
                            40);
                }
                break;
            default:
                if (v instanceof BookItemCell)
                {
                    BookItemCell cell = (BookItemCell) v;
                    ViewHolder holder = (ViewHolder) cell.getTag();
                    sub = (Subscribe) holder.tag;
                    // The local title below shadows the field, so the fragment's title stays as it
                    // is. Type 1 opens a category detail only when both link and title are
                    // non-empty.
                    switch (type){
                        case 1:
                            String link = sub.getLink_Alernate();
                            String title = sub.getTitle();
                            if (!TextUtils.isEmpty(link) && !TextUtils.isEmpty(title))
                            {
                                BookCategoryDetailActivity.start(context,link,title,null);
                            }
                            break;
                        default:
                            SubscribeNavigator.openSubsInfo(context, sub);
                            break;
                    }
                    
                }
                else if (v instanceof InfoSubCell)
                {
                    InfoSubCell cell = (InfoSubCell) v;
                    ViewHolder holder = (ViewHolder) cell.getTag();
                    sub = (Subscribe) holder.tag;
                    // With type 4, tapping an InfoSubCell calls bindOrUnbind for its customization
                    // type instead of opening the source.
                    if (type == 4)
                    {
                        PRISActivityWBSetting.bindOrUnbind(context, sub.getCustomizationType(), false);
                    }
                    else
                    {
                        SubsSourceActivity.open(context, sub);
                    }
                }
                else if (v instanceof InfoCategoryCell)
                {
                    InfoCategoryCell cell = (InfoCategoryCell) v;
                    ViewHolder holder = (ViewHolder) cell.getTag();
                    sub = (Subscribe) holder.tag;
                    MallCommonListActivity.start(getActivity(), sub.getTitle(), sub.getLink_Alernate(),false);
                }
                else if (v instanceof BookTopicCell)
                {
                    BookTopicCell cell = (BookTopicCell) v;
                    ViewHolder holder = (ViewHolder) cell.getTag();
                    sub = (Subscribe) holder.tag;
                    MallCommonListActivity.start(getActivity(),sub.getTitle(),sub.getLink_Alernate(),true);
                }
                break;
        }
    }

    /**
     * Builds one of two headers. With needHeader, title and desp set and no icon, it makes a plain
     * BookTopicCell. Otherwise it wires the share button when topicId is set, and builds a cover
     * header when title and icon are present. Returns null when neither header applies.
     */
    final View createHeaderView(String title, String desp, String iconUrl)
    {
        View headerView = null;
        if (needHeader && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(desp) && TextUtils.isEmpty(iconUrl))
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            BookTopicCell topicItem = (BookTopicCell) inflater.inflate(
                    R.layout.book_topic_cell, null);
            headerView = topicItem;
            topicItem.bind(null, title, desp, false);
            topicItem.setImageVisiable(false);
            topicItem.setBackgroundResource(R.drawable.tile_zhuanti_head_bg);
            topicItem.setTitleMaxLines(Integer.MAX_VALUE);
            topicItem.setPromptMaxLines(Integer.MAX_VALUE);
        }
        else
        {
            if (!TextUtils.isEmpty(topicId))
            {
                if (listAdapter != null)
                {
                    listAdapter.setSpecialTopic(true);
                }
                // Looked up on the host activity, so its layout must contain add_content and
                // common_container.
                shareButton = (TextView) getActivity().findViewById(R.id.add_content);
                shareButton.setVisibility(View.VISIBLE);
                shareButton.setBackgroundDrawable(SkinManager.getInstance(context).getSkinDrawable(
                        R.drawable.but_topbar_share_bg));
                shareButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        popupMenu.fillPages(getShareMenuIds());
                        popupMenu.setActionListener(shareMenuListener);
                        View anchor = getActivity().findViewById(R.id.common_container);
                        popupMenu.showAt(anchor, anchor.getWidth(), anchor.getHeight(),
                                0);
                    }
                });
            }
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(iconUrl))
            {
                headerView = LayoutInflater.from(context).inflate(R.layout.book_topic_head, null);

                int width = DeviceUtils.getScreenSize(context)[0];
                // Keeps a 500:1536 height-to-width ratio. For example, a width of 1080 gives
                // 1080*500/1536 = 351 after integer division.
                int height = width * 500 / 1536;
                UrlImageView iconView = (UrlImageView) headerView.findViewById(R.id.topic_cover);
                ViewGroup.LayoutParams ps = iconView.getLayoutParams();
                ps.height = height;
                iconView.setProperty(2, -1, -1, 1, 0);
                iconView.setIconUrl(ImageUrls.encodeUrlSafe(iconUrl));
                
                descView = (TextView) headerView.findViewById(R.id.topic_desp);
                descView.setText(desp);
                if (!TextUtils.isEmpty(desp))
                {
                    int threthold = 3;
                    // Measures desp at the text's width, the screen less 32dp, to count lines
                    // before layout. More than 3 lines shows the expand toggle.
                    StaticLayout layout = new StaticLayout(desp, descView.getPaint(), width - DensityUtil.dpToPx(context, 32.0F), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                    if (layout.getLineCount() > threthold)
                    {
                        View v = headerView.findViewById(R.id.topic_desp_explore);
                        v.setVisibility(View.VISIBLE);
                        v.setTag(Boolean.valueOf(false));
                        // The toggle starts collapsed, with its tag false, and its clicks go to
                        // this fragment's onClick.
                        v.setOnClickListener(this);
                    }       
                }
                else
                {
                    // With no description, the whole description container is hidden.
                    headerView.findViewById(R.id.topic_desp_container).setVisibility(View.GONE);
                }
            }
        }
        return headerView;
    }
}
