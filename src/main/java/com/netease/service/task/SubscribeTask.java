/*
 * Loads a page of subscriptions or books for one blog source and writes the rows to display into a
 * cache under cacheKey. A factory picks a task id from the source. execute clears the cache for
 * subscription ids, builds the search request (attaching a stored account login for the two
 * microblog sources) and delivers it. With search enabled on task 1100, loadSearchItems also
 * caches the user's own matching items under a header and records counts that both message
 * handlers add to the response. onResponseParsed either stores articles in a temporary store or
 * turns entries, recommendations and suggestions into Subscribe rows for the cache.
 */
package com.netease.service.task;

import android.util.SparseArray;

import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.PrisRequest;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.EntryType;
import com.netease.pris.atom.AtomFeed;
import com.netease.pris.atom.MblogRequestNode;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.CursorUtils;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.cache.TmpArticleStore;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.service.mblog.base.LoginResult;
import com.netease.util.UrlEncoder;

import java.util.LinkedList;
import java.util.List;

public class SubscribeTask extends ProtocolRequest {
    String userName;
    String userToken;
    String sourceId;
    String baseUrl;
    /**
     * Set by loadSearchItems once any search item is found. After that, both handlers add a
     * placeholder "local" entry and the local counts to the response.
     */
    boolean hasLocalItems;
    BaseRequest request;
    String cacheKey;
    /**
     * Holds maxEntries from the factories and is passed to createSearchRequest right after page;
     * page holds the page number.
     */
    int pageIndex;
    int page = 1;
    DataCategory category;
    boolean searchEnabled;
    /**
     * Account logins of the current user keyed by account type. updateAccountStatus reads them on
     * first need and reuses them for later items.
     */
    private SparseArray<LoginResult> loginResults = null;
    String keyword;

    protected SubscribeTask(String userName, String userToken, String baseUrl, String sourceId, int pageIndex, int taskId) {
        super(taskId);
        this.userName = userName;
        this.userToken = userToken;
        this.sourceId = sourceId;
        this.baseUrl = baseUrl;
        this.page = pageIndex;
    }

    public static SubscribeTask createSubscribeTask(String userName, String userToken, String cacheKey, String baseUrl,
                                                    int pageIndex, BlogSource source, boolean searchEnabled,
                                                    DataCategory category, int maxEntries, String keyWord) {
        // task id depends on the blog source
        int taskId = 1100;
        // Sina maps to 1101 and NetEase to 1102, which execute pairs with account types 3 and 1.
        // Sources not listed keep 1100, the only id for which loadSearchItems does any work.
        if (source == BlogSource.SinaMblog) {
            taskId = 1101;
        } else if (source == BlogSource.NetEaseMblog) {
            taskId = 1102;
        } else if (source == BlogSource.QQZone) {
            taskId = 1104;
        } else if (source == BlogSource.RSS) {
            taskId = 1103;
        } else if (source == BlogSource.WeiXinPublic) {
            taskId = 1105;
        }

        SubscribeTask t = new SubscribeTask(userName, userToken, cacheKey, baseUrl, pageIndex, taskId);
        t.cacheKey = cacheKey;
        t.pageIndex = maxEntries;
        t.category = category;
        t.searchEnabled = searchEnabled;
        t.keyword = keyWord;

        return t;
    }

    public static SubscribeTask createBookTask(String userName, String userToken, String cacheKey, String baseUrl,
                                               String sourceId, int pageIndex, BlogSource source, boolean searchEnabled,
                                               DataCategory category, int maxEntries) {
        // task id depends on the blog source
        int taskId = 1106;
        // Book tasks use 1106 to 1111 in the same source order, and any other source keeps 1106.
        // execute does not clear their cache.
        if (source == BlogSource.SinaMblog) {
            taskId = 1107;
        } else if (source == BlogSource.NetEaseMblog) {
            taskId = 1108;
        } else if (source == BlogSource.QQZone) {
            taskId = 1110;
        } else if (source == BlogSource.RSS) {
            taskId = 1109;
        } else if (source == BlogSource.WeiXinPublic) {
            taskId = 1111;
        }

        SubscribeTask t = new SubscribeTask(userName, userToken, baseUrl, sourceId, pageIndex, taskId);
        t.cacheKey = cacheKey;
        t.pageIndex = maxEntries;
        t.category = category;
        t.searchEnabled = searchEnabled;
        return t;
    }

    @Override
    public void onResponseParsed(FeedResponse resp) {
        if (resp == null) {
            return;
        }
        // Article pages go to the temporary article store under the placeholder subscription "-6".
        // Only task 1100 deletes the earlier ones first; other ids add to them.
        if (category != null && category == DataCategory.Article) {
            switch (getTaskId()) {
                case 1100:
                    TmpArticleStore.deleteArticlesBySubId(ShareTextHelper.getContext(), "-6");
                    break;
                default:
                    break;
            }

            Subscribe sub = new Subscribe("-6");
            List<AtomEntry> atomEntryList = resp.entries;
            LinkedList<Article> articleList = TmpArticleStore.toArticles(atomEntryList, sub);
            for (AtomEntry atomEntry : atomEntryList) {
                atomEntry.reset();
            }
            TmpArticleStore.insertArticles(ShareTextHelper.getContext(), articleList, false);
        } else {
            List<AtomEntry> list = new LinkedList<AtomEntry>();
            List<AtomEntry> sublist = resp.entries;
            // Self-customized entries are removed in place, both from resp.entries and from the
            // feed's own entries, before the two lists are merged.
            removeHidden(sublist);
            list.addAll(sublist);
            List<AtomEntry> adlist = null;
            if (resp.feed != null) {
                adlist = resp.feed.getEntries();
                if (adlist != null) {
                    removeHidden(adlist);
                    list.addAll(adlist);
                }
            }

            // Refreshes the subscribed state on the regular and suggested entries together, before
            // any Subscribe rows are built from them.
            SubscribeDbManager.refreshSubscribedState(ShareTextHelper.getContext(), userName, list);
            List<Subscribe> entries = new LinkedList<Subscribe>();

            // The cache order is recommended entries, then the main list, then suggestions.
            if (resp.feed != null && resp.feed.getRecommendedEntries() != null) {
                List<AtomEntry> recentUpdatedBooks = resp.feed.getRecommendedEntries();
                List<Subscribe> recent = new LinkedList<Subscribe>();
                for (AtomEntry atomEntry : recentUpdatedBooks) {
                    recent.add(new Subscribe(atomEntry));
                }
                entries.addAll(recent);
            }

            if (sublist != null) {
                List<Subscribe> countList = new LinkedList<Subscribe>();

                for (AtomEntry atomEntry : sublist) {
                    Subscribe subscribe = new Subscribe(atomEntry);
                    // On Book pages, sub-category rows get entry state 8. On Subscribe pages the
                    // alternate link is rebuilt from the id; for example, a news entry with id 42
                    // and ar x gets "/news/source/index2.atom?id=42&ar=x".
                    if (category == DataCategory.Book && subscribe.isSubCategory()) {
                        subscribe.setEntryState(8);
                    } else if (category == DataCategory.Subscribe) {
                        StringBuilder alternate = new StringBuilder();
                        if (subscribe.getEntryStatus_Type() == EntryType.EVideo) {
                            alternate.append("/video/source/index.atom?id=");
                        } else {
                            alternate.append("/news/source/index2.atom?id=");
                        }
                        alternate.append(UrlEncoder.encode(subscribe.getId()));
                        if (subscribe.getAR() != null) {
                            alternate.append("&ar=").append(UrlEncoder.encode(subscribe.getAR()));
                        }
                        subscribe.setLink_Alernate(alternate.toString());
                    }
                    countList.add(subscribe);
                }

                // With search on, rows already subscribed are dropped and a section header is put
                // on top. A Baoyue page gets no header because subtitleFor returns null.
                if (searchEnabled) {
                    removeSubscribed(countList);
                    addHeader(countList, subtitleFor(category));
                }
                entries.addAll(countList);
            }

            if (adlist != null && adlist.size() > 0) {
                List<Subscribe> tempAd = new LinkedList<Subscribe>();
                for (AtomEntry atomEntry : adlist) {
                    Subscribe subscribe = new Subscribe(atomEntry);
                    subscribe.setSuggestion(true);
                    tempAd.add(subscribe);
                }
                // Suggestions the user already follows are removed and the total count is lowered
                // to match: a total of 10 with 3 removed becomes 7.
                int subcount = removeSubscribed(tempAd);
                addCount(resp, -subcount);
                addHeader(tempAd, tipFor(category));
                entries.addAll(tempAd);
            }

            // Saved under cacheKey, the same key loadSearchItems uses for the user's own items.
            CursorUtils.saveCache(cacheKey, entries);
        }
    }

    /**
     * Header for the user's own items: one title for Book, another for every other category.
     */
    private static String titleFor(DataCategory category) {
        String title;
        switch (category) {
            case Book:
                title = "\u6211\u7684\u4e66\u7c4d";
                break;
            default:
                title = "\u6211\u7684\u8ba2\u9605";
                break;
        }
        return title;
    }

    /**
     * Returns null only for Baoyue, which tells addHeader to add nothing.
     */
    private static String subtitleFor(DataCategory category) {
        String title = null;
        switch (category) {
            case Subscribe:
                title = "\u8ba2\u9605\u4e2d\u5fc3";
                break;
            case Baoyue:
                break;
            case Book:
            default:
                title = "\u4e66\u57ce";
                break;
        }
        return title;
    }

    /**
     * Returns the same tip text for every category; the argument is not read.
     */
    private static String tipFor(DataCategory category) {
        return "\u731c\u60a8\u4e5f\u559c\u6b22";
    }

    /**
     * Inserts a label row at index 0 whose id is the text's hashCode as a string. Null text or an
     * empty list leaves the list unchanged.
     */
    private static void addHeader(List<Subscribe> countList, String text) {
        if (text != null && countList.size() > 0) {
            Subscribe s = new Subscribe(String.valueOf(text.hashCode()), text);
            s.setLabel(true);
            countList.add(0, s);
        }
    }

    /**
     * Walks a copy so the original list can change during the loop, and returns how many
     * subscribed rows were removed. Null or empty input returns 0.
     */
    private int removeSubscribed(List<Subscribe> tempAd) {
        int ret = 0;
        if (tempAd != null && tempAd.size() > 0) {
            List<Subscribe> templist = new LinkedList<Subscribe>();
            templist.addAll(tempAd);
            for (Subscribe subscribe : templist) {
                if (subscribe.isSubscribed()) {
                    tempAd.remove(subscribe);
                    ret++;
                }
            }
        }

        return ret;
    }

    /**
     * Uses the same copy-then-remove pattern to drop entries that both have a customization and
     * are self-customized.
     */
    private void removeHidden(List<AtomEntry> list) {
        if (list != null && list.size() > 0) {
            List<AtomEntry> templist = new LinkedList<AtomEntry>();
            templist.addAll(list);
            for (AtomEntry atomEntry : templist) {
                if (atomEntry.hasCustomization() && atomEntry.isSelfCustomized()) {
                    list.remove(atomEntry);
                }
            }
        }
    }

    @Override
    protected void onBackgroundMessage(int what, Object result) {
        if (sourceId != null && sourceId.length() > 0) {
            if (result != null && result instanceof FeedResponse) {
                ((FeedResponse) result).setAuthor(sourceId);
            }
        }

        loadSearchItems();

        // When local items exist, an empty page gets a placeholder entry with id "local", the
        // local count is added to the total results, and the page count is set to the number of
        // search items.
        if (hasLocalItems && result != null && result instanceof FeedResponse) {
            FeedResponse resp = (FeedResponse) result;
            if (resp.entries.size() == 0) {
                AtomEntry entry = new AtomEntry();
                entry.setEntryId("local");
                resp.entries.add(entry);
            }
            addCount(resp, localCount);
            resp.setPageCountUnchecked(searchCount);
        }
        super.onBackgroundMessage(what, result);
    }

    /**
     * searchLoaded lets loadSearchItems do its work once per task, however often it is called.
     * searchCount is the number of items found; localCount counts those not of Normal
     * customization plus local books.
     */
    boolean searchLoaded;
    int searchCount;
    int localCount;

    @Override
    protected void onMessage(int what, Object result) {
        loadSearchItems();

        // When local items exist, any message ends in success with a response holding only the
        // placeholder entry and the local counts. Otherwise the base class handles the message.
        if (hasLocalItems) {
            FeedResponse response = new FeedResponse();
            AtomEntry e = new AtomEntry();
            e.setEntryId("local");
            response.entries.add(e);
            addCount(response, localCount);
            response.setPageCountUnchecked(searchCount);
            notifySuccess(0, response);
        } else {
            super.onMessage(what, result);
        }
    }

    /**
     * Creates an empty AtomFeed when none exists. count may be negative when suggestions were
     * removed.
     */
    private void addCount(FeedResponse resp, int count) {
        if (resp.feed == null) {
            resp.feed = new AtomFeed();
        }
        // Adds count to the feed's total results: 20 plus a localCount of 3 gives 23.
        long totalresult = resp.feed.getTotalResults();
        totalresult += count;
        resp.feed.setTotalResults(totalresult);
    }

    @Override
    public void execute() {
        // A missing category defaults to Subscribe, which affects the cache layout and the link
        // rebuilding in onResponseParsed.
        if (category == null) {
            category = DataCategory.Subscribe;
        }
        switch (getTaskId()) {
            case 1100:
            case 1101:
            case 1102:
            case 1103:
            case 1104:
            case 1105:
                // Only the subscription ids 1100 to 1105 clear the cache before loading; book ids
                // keep what is already there.
                CursorUtils.clearCache(cacheKey);
                break;
            default:
                break;
        }

        PrisRequest searchRequest;
        switch (getTaskId()) {
            case 1100:
            case 1103:
            case 1104:
            case 1105:
            case 1106:
            case 1109:
            case 1110:
            case 1111:
                // Ids that do not depend on a microblog account get a request with no account
                // node.
                searchRequest = ProtocolRequestFactory.createSearchRequest(baseUrl, sourceId, null, page, userName, userToken,
                        pageIndex, keyword);
                break;
            case 1101:
            case 1107: {
                // Ids 1101 and 1107 need the stored login of account type 3, and 1102 and 1108
                // that of type 1. Without it the task fails with code 501 and ends before any
                // request is sent.
                LoginResult result = WeiboAccountStore.getLoginForType(ShareTextHelper.getContext(), userName,
                        3);
                if (result == null) {
                    notifyFailure(501, null);
                    finish();
                    return;
                }

                searchRequest = ProtocolRequestFactory.createSearchRequest(baseUrl, sourceId,
                        new MblogRequestNode(result),
                        page, userName, userToken, pageIndex, keyword);
                break;
            }
            case 1102:
            case 1108: {
                LoginResult result = WeiboAccountStore.getLoginForType(ShareTextHelper.getContext(), userName,
                        1);
                if (result == null) {
                    notifyFailure(501, null);
                    finish();
                    return;
                }

                searchRequest = ProtocolRequestFactory.createSearchRequest(baseUrl, sourceId,
                        new MblogRequestNode(result),
                        page, userName, userToken, pageIndex, keyword);

                break;
            }
            default:
                searchRequest = null;
                break;
        }

        // Any id outside the listed ones produces no request, and the task fails with code 0.
        if (searchRequest == null) {
            notifyFailure(0, null);
            finish();
        } else {
            request = searchRequest;
            deliver(request);
            // Local search items are loaded after the request is delivered. The handlers call
            // loadSearchItems again, but searchLoaded keeps the work from repeating.
            loadSearchItems();
        }
    }

    private void updateAccountStatus(Subscribe subcribe) {
        // Maps the customization to an account type: NetEase 1, Sina 3, YoudaoNote -1. A result of
        // 0 means no account, and the row is left as it is.
        int accoutType = 0;
        switch (subcribe.getCustomizationType()) {
            case NetEaseMblog:
                accoutType = 1;
                break;
            case SinaMblog:
                accoutType = 3;
                break;
            case YoudaoNote:
                accoutType = -1;
                break;
            default:
                break;
        }

        if (accoutType != 0) {
            if (loginResults == null) {
                loginResults = WeiboAccountStore.getLoginsSparse(ServiceFacade.getInstance().getUserName());
            }

            if (loginResults != null) {
                LoginResult result = loginResults.get(accoutType);
                if (result != null) {
                    // A stored login marks the row bound when valid and invalid otherwise. With no
                    // login for that type the row is unchanged.
                    if (result.isValid()) {
                        subcribe.updateAccountBind();
                    } else {
                        subcribe.updateAccountInvalid();
                    }
                }
            }
        }
    }

    /**
     * Synchronized so that, when called at the same time, only one caller sees searchLoaded as
     * false.
     */
    private synchronized void loadSearchItems() {
        if (!searchEnabled || searchLoaded) {
            return;
        }

        if (getTaskId() != 1100) {
            return;
        }
        // searchLoaded is set before fetching, so an empty result is not fetched again.
        searchLoaded = true;
        List<IGroupable> searchList = DataCenter.getSearchItems(sourceId, category);
        if (searchList == null || searchList.size() <= 0) {
            return;
        }
        searchCount = searchList.size();
        List<Subscribe> list = new LinkedList<Subscribe>();
        for (IGroupable groupable : searchList) {
            Subscribe subscribe = groupable.getSubscribe();
            list.add(subscribe);
            // Every item counts toward searchCount. localCount takes only non-Normal
            // customizations (whose account state is refreshed) and local books: two microblog
            // items, one local book and two normal sources give searchCount 5 and localCount 3.
            if (subscribe.getCustomizationType() != BlogSource.Normal) {
                localCount++;
                updateAccountStatus(subscribe);
            } else if (subscribe.isLocalBook()) {
                localCount++;
            }
        }

        // hasLocalItems is set whenever any search item exists, even if localCount stayed 0.
        hasLocalItems = true;
        addHeader(list, titleFor(category));

        CursorUtils.saveCache(cacheKey, list);
    }
}
