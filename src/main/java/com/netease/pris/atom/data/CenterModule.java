/*
 * Turns one module object from a channel or category page's JSON into a view model. The
 * constructor reads the shared header fields and the optional "more" and "refresh" links. It then
 * switches on the module type to fill the categories list, the books list or a single
 * SubCenterCategory. Banner and chain modules also merge ad items from AdProvider into categories.
 * Every built item gets tracking keys from getEventId and the other event helpers, which read
 * channelNode, categoryNode and name, so those are assigned before the switch runs. After
 * construction the only setter is setBookCenterCategory.
 */
package com.netease.pris.atom.data;

import com.netease.ad.document.AdItem;
import com.netease.pris.a.AdProvider;
import com.netease.pris.atom.SubCenterCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CenterModule {

    /**
     * Module type codes as they arrive in the JSON "module" field; the constructor's switch and
     * every event-id helper branch on these values.
     */
    public static final int MODULE_TWO_BANNERS = 1;
    public static final int MODULE_BANNERS = 10;
    public static final int MODULE_CHAIN = 16;
    public static final int MODULE_MULTI_BOOKS_MATRIX = 37;
    public static final int MODULE_MULTI_BOOKS_LINEAR = 36;
    public static final int MODULE_MULTI_BOOKS_LINEAR_ONE_THREE = 38;
    public static final int MODULE_MULTI_BOOKS_LINEAR_SALE = 39;
    public static final int MODULE_MONTHLY_SUBSCRIPTION_SERVICE = 35;
    public static final int MODULE_CATEGORY = 30;
    public static final int MODULE_ROUNDED_USER_HEAD_PORTRAIT = 32;
    public static final int MODULE_SINGLE_BOOK_LIST = 40;
    public static final int MODULE_SPECIAL_SINGLE_COVER = 41;
    public static final int MODULE_SPECIAL_MULTI_COVER = 42;
    public static final int MODULE_CUSTOM_READ_GENE = 43;
    public static final int MODULE_RANKING_BOOKS_LINEAR = 33;
    public static final int MODULE_RANKING_BOOKS_MATRIX = 34;
    public static final int MODULE_SPECIAL_WIDE_COVER = 44;

    private final int module;
    private final String name;
    private final String icon;
    private final int p_action;
    /**
     * Not final because a "sTag" key inside the "more" block replaces the top-level value.
     */
    private String stag;
    /**
     * Never read from JSON; it stays null until a caller uses setBookCenterCategory.
     */
    private String bookCenterCategory;
    private final int position;
    private final String p_id;

    /**
     * Set only for the special-cover and read-gene modules; getSubCenterCategory returns it as is
     * when present instead of building a new item.
     */
    private SubCenterCategory mSubCategory;
    /**
     * Filled by parseBookList for the book-list modules and the multi-cover special; null for all
     * other modules.
     */
    private List<Subscribe> books;
    /**
     * Item list built from "labels", "banners", "chain", "list" or "baoyue" depending on the
     * module; null when none of the matching arrays is present.
     */
    private List<SubCenterCategory> categories;

    private String url = null;
    private String moreName = null;
    private DAEvent mMoreDaClickEvent;
    private String refreshUrl = null;
    private String refreshName = null;
    private DAEvent mRefreshDaClickEvent;

    /**
     * Channel and category this module belongs to; the JSON-driven steps and the event helpers
     * read their ids, names and positions.
     */
    private CenterNode channelNode;
    private CenterNode categoryNode;

    /**
     * Contains every module code declared above, so membership tells a caller whether this class
     * knows how to build a module of that type.
     */
    public static final Set<Integer> SUPPORMODULES = new HashSet<Integer>();

    static {
        SUPPORMODULES.add(MODULE_BANNERS);
        SUPPORMODULES.add(MODULE_TWO_BANNERS);
        SUPPORMODULES.add(MODULE_CHAIN);
        SUPPORMODULES.add(MODULE_MULTI_BOOKS_MATRIX);
        SUPPORMODULES.add(MODULE_MULTI_BOOKS_LINEAR);
        SUPPORMODULES.add(MODULE_MULTI_BOOKS_LINEAR_ONE_THREE);
        SUPPORMODULES.add(MODULE_MULTI_BOOKS_LINEAR_SALE);
        SUPPORMODULES.add(MODULE_MONTHLY_SUBSCRIPTION_SERVICE);
        SUPPORMODULES.add(MODULE_CATEGORY);
        SUPPORMODULES.add(MODULE_ROUNDED_USER_HEAD_PORTRAIT);
        SUPPORMODULES.add(MODULE_SINGLE_BOOK_LIST);
        SUPPORMODULES.add(MODULE_SPECIAL_SINGLE_COVER);
        SUPPORMODULES.add(MODULE_SPECIAL_MULTI_COVER);
        SUPPORMODULES.add(MODULE_CUSTOM_READ_GENE);
        SUPPORMODULES.add(MODULE_RANKING_BOOKS_LINEAR);
        SUPPORMODULES.add(MODULE_RANKING_BOOKS_MATRIX);
        SUPPORMODULES.add(MODULE_SPECIAL_WIDE_COVER);
    }

    /**
     * position is the module's index on its page and is copied into every child item as that
     * item's module position.
     */
    public CenterModule(CenterNode channel, CenterNode category, JSONObject json, int position) {
        channelNode = channel;
        categoryNode = category;
        module = json.optInt("module");
        name = json.optString("name");
        p_action = json.optInt("p_action");
        stag = json.optString("sTag");
        p_id = json.optString("p_id");
        icon = json.optString("icon");

        // The "more" block supplies the link label, target and click event that
        // getSubCenterCategory uses. Its "sTag" wins whenever the key exists, even if the value is
        // empty.
        JSONObject more = json.optJSONObject("more");
        if (more != null) {
            moreName = more.optString("name");
            url = more.optString("url");
            if (more.has("sTag")) {
                stag = more.optString("sTag");
            }
            JSONObject moreEvent = more.optJSONObject("daClick");
            if (moreEvent != null) {
                mMoreDaClickEvent = new DAEvent(moreEvent);
            }
        }
        // Refresh link data is only exposed through its getters; nothing else in this class reads
        // it.
        JSONObject refresh = json.optJSONObject("refresh");
        if (refresh != null) {
            refreshName = refresh.optString("name");
            refreshUrl = refresh.optString("url");
            JSONObject refreshEvent = refresh.optJSONObject("daClick");
            if (refreshEvent != null) {
                mRefreshDaClickEvent = new DAEvent(refreshEvent);
            }
        }
        // Must be assigned before the label loop and the switch, since both pass this.position to
        // each child they create.
        this.position = position;
        String id = String.valueOf(module);
        // Any module may carry "labels"; each becomes an item whose internal position is offset by
        // ten, so index 0 gets 11. Cases below that build their own list replace this one
        // entirely.
        JSONArray labels = json.optJSONArray("labels");
        if (labels != null) {
            categories = new ArrayList<SubCenterCategory>();
            for (int i = 0, count = labels.length(); i < count; i++) {
                SubCenterCategory item = new SubCenterCategory(labels.optJSONObject(i), id, name,
                        this.position, 10 + i + 1);
                categories.add(item);
            }
        }

        // Each case that builds a list assigns a new one to categories, so at most one source of
        // items survives.
        switch (module) {
        case MODULE_TWO_BANNERS:
        case MODULE_BANNERS:
            // channelNode is dereferenced here without a null check, so banner modules need a
            // channel. Items get 1-based internal positions, while the tracking key carries the
            // 0-based index.
            JSONArray banners = json.optJSONArray("banners");
            if (banners != null) {
                categories = new ArrayList<SubCenterCategory>();
                for (int i = 0, count = banners.length(); i < count; i++) {
                    SubCenterCategory item = new SubCenterCategory(banners.optJSONObject(i), id,
                            name, this.position, i + 1);
                    item.setActionKeys(getEventId(module), item.getId(),
                            String.valueOf(channelNode.getPosition()), channelNode.getName(),
                            String.valueOf(i), item.getUrl());
                    categories.add(item);

                }
                // Ads are merged only into the multi-banner type and only when both nodes are
                // known; the fixed argument 47 is passed to the ad cache as given.
                if (module == MODULE_BANNERS && channel != null && category != null) {
                    List<AdItem> adItems = AdProvider.getAdCache(channel.getId(), category.getId(),
                            47);
                    if (adItems != null && adItems.size() > 0) {
                        // Sorting by numeric location in ascending order makes each insertion land
                        // at its final index. With 3 banners and ads at locations 2 and 4, the
                        // first goes to index 1 (size becomes 4), then the second to index 3,
                        // matching both locations. An unparseable location compares as 0.
                        Collections.sort(adItems, new Comparator<AdItem>() {

                            @Override
                            public int compare(AdItem lhs, AdItem rhs) {
                                int l = 0;
                                int r = 0;
                                try {
                                    l = Integer.parseInt(lhs.getLocation());
                                    r = Integer.parseInt(rhs.getLocation());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return (l > r) ? 1 : -1;
                            }
                        });
                        // Only the first ad seen for a location is kept; later ads with the same
                        // location are skipped.
                        Map<Integer, String> adMap = new HashMap<Integer, String>();
                        for (AdItem ad : adItems) {
                            if (ad == null) {
                                continue;
                            }
                            // A location that fails to parse stays 0, which neither branch below
                            // accepts, so that ad is dropped and blocks any later unparseable one.
                            int location = 0;
                            try {
                                location = Integer.parseInt(ad.getLocation());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (adMap.containsKey(location)) {
                                continue;
                            } else {
                                adMap.put(location, ad.getId());
                            }
                            // Locations 1 to size insert before the item currently in that slot,
                            // and size+1 appends. Anything larger, or zero and below, is ignored.
                            if (location > 0 && location <= categories.size()) {
                                categories.add(location - 1, new SubCenterCategory(ad));
                            } else if (location == categories.size() + 1) {
                                categories.add(new SubCenterCategory(ad));
                            }
                        }
                    }
                }
            }
            break;
        case MODULE_CHAIN:
            // Chain items are rebuilt only from a non-empty "chain" array; otherwise the list
            // built from "labels", if any, stays.
            JSONArray chain = json.optJSONArray("chain");
            if (chain != null && chain.length() > 0) {
                categories = new ArrayList<SubCenterCategory>();
                for (int i = 0, count = chain.length(); i < count; i++) {
                    SubCenterCategory item = new SubCenterCategory(chain.optJSONObject(i), id,
                            name, this.position, i + 1);
                    // As with banners, channelNode is used unchecked, so chain modules need a
                    // channel.
                    item.setActionKeys(getEventId(module), item.getId(),
                            String.valueOf(channelNode.getPosition()), channelNode.getName(),
                            item.getUrl());
                    categories.add(item);
                }
            }
            // If a chain ad (fixed argument 48) exists and the list is empty, it becomes a
            // one-element list holding only the ad. Otherwise the ad is attached to the first item
            // unless that item reports isAboveAd. With no ad, a list whose first item is an ad is
            // emptied completely.
            if (channel != null && category != null) {
                AdItem ad = AdProvider
                        .getAdItem(channel.getId(), category.getId(), 48);
                if (ad != null) {
                    if (categories == null || categories.size() == 0) {
                        categories = new LinkedList<SubCenterCategory>();
                        categories.add(new SubCenterCategory(ad));
                    } else if (!categories.get(0).isAboveAd()) {
                        categories.get(0).setAdItem(ad);
                    }
                } else if(categories!=null && categories.size()>0){
                    SubCenterCategory firstCategory = categories.get(0);
                    if(firstCategory.isAd()){
                        categories.clear();
                    }
                }
            }
            break;
        case MODULE_CATEGORY:
            // Labels are parsed again with plain 1-based positions, replacing the offset-by-ten
            // items built above. An empty or missing array leaves the earlier list in place.
            labels = json.optJSONArray("labels");
            if (labels != null && labels.length() > 0) {
                categories = new ArrayList<SubCenterCategory>();
                for (int i = 0, count = labels.length(); i < count; i++) {
                    SubCenterCategory label = new SubCenterCategory(labels.optJSONObject(i), id,
                            name, this.position, i + 1);
                    // Topic and tracking keys are set only when there is a channel. getEventId for
                    // this type reads categoryNode's name, so categoryNode must be non-null here
                    // too.
                    if (channel != null) {
                        label.setTopic(channel.getId());

                        label.setActionKeys(getEventId(module),
                                String.valueOf(channelNode.getPosition()), channelNode.getName(),
                                label.getDisplayTitle(), String.valueOf(i));
                    }
                    categories.add(label);
                }
            }
            break;
        case MODULE_ROUNDED_USER_HEAD_PORTRAIT:
            // Head-portrait items come from "list"; channelNode is again used without a check.
            JSONArray list = json.optJSONArray("list");
            if (list != null) {
                categories = new ArrayList<SubCenterCategory>();
                for (int i = 0, count = list.length(); i < count; i++) {
                    SubCenterCategory label = new SubCenterCategory(list.optJSONObject(i), id, name,
                            this.position, i + 1);
                    label.setActionKeys(getEventId(module),
                            String.valueOf(channelNode.getPosition()), channelNode.getName(),
                            String.valueOf(i), label.getDisplayTitle());
                    categories.add(label);
                }
            }
            break;
        case MODULE_MONTHLY_SUBSCRIPTION_SERVICE:
            // Monthly items all get internal position 0 and the same fixed trailing tracking key.
            labels = json.optJSONArray("baoyue");
            if (labels != null) {
                categories = new ArrayList<SubCenterCategory>();
                for (int i = 0, count = labels.length(); i < count; i++) {
                    SubCenterCategory label = new SubCenterCategory(labels.optJSONObject(i), id,
                            name, this.position, 0);
                    label.setActionKeys(getEventId(module), label.getId(), "zhuanqu");
                    categories.add(label);
                }
            }
            break;
        case MODULE_MULTI_BOOKS_LINEAR:
        case MODULE_MULTI_BOOKS_MATRIX:
        case MODULE_MULTI_BOOKS_LINEAR_ONE_THREE:
        case MODULE_MULTI_BOOKS_LINEAR_SALE:
        case MODULE_SINGLE_BOOK_LIST:
        case MODULE_RANKING_BOOKS_LINEAR:
        case MODULE_RANKING_BOOKS_MATRIX:
            // These modules fill books instead of categories, using the module JSON itself as the
            // source of "list".
            parseBookList(json,module);
            break;
        case MODULE_SPECIAL_SINGLE_COVER:
        case MODULE_SPECIAL_WIDE_COVER:
            // Both cover types wrap the single "special" object. Their tracking keys use a fixed
            // event id, because getEventId has no case for them and would return "".
            JSONObject special = json.optJSONObject("special");
            mSubCategory = new SubCenterCategory(special, id, name, this.position, 0);
            if (channel != null) {
                mSubCategory.setActionKeys("a6-1", String.valueOf(channelNode.getPosition()),
                        channelNode.getName(), mSubCategory.getDisplayTitle(), mSubCategory.getUrl());
            }
            break;
        case MODULE_SPECIAL_MULTI_COVER:
            // Same as the single cover, but parseBookList also reads "list" from inside the
            // special object rather than from the module JSON.
            special = json.optJSONObject("special");
            mSubCategory = new SubCenterCategory(special, id, name, this.position, 0);
            if (channel != null) {
                mSubCategory.setActionKeys("a6-1", String.valueOf(channelNode.getPosition()),
                        channelNode.getName(), mSubCategory.getDisplayTitle(), mSubCategory.getUrl());
            }
            parseBookList(special,module);
            break;
        case MODULE_CUSTOM_READ_GENE:
            // The gene object is kept in mSubCategory; with a channel, it also receives the
            // channel id as its parent id.
            special = json.optJSONObject("gene");
            mSubCategory = new SubCenterCategory(special, id, name, this.position, 0);
            if (channel != null) {
                mSubCategory.setActionKeys(getEventId(module),
                        String.valueOf(channelNode.getPosition()), channelNode.getName());
                mSubCategory.setPId(channelNode.getId());
            }
            break;
        }
    }

    public int getModule() {
        return module;
    }

    public String getName() {
        return name;
    }

    public String getMoreName() {
        return moreName;
    }

    public String getUrl() {
        return url;
    }

    public DAEvent getMoreDaClickEvent() {
        return mMoreDaClickEvent;
    }

    public String getRefreshName() {
        return refreshName;
    }

    public String getRefreshUrl() {
        return refreshUrl;
    }

    public DAEvent getRefreshDaClickEvent() {
        return mRefreshDaClickEvent;
    }

    public String getPid() {
        return p_id;
    }

    public String getIcon() {
        return icon;
    }

    public int getAction() {
        return p_action;
    }

    public String getStag() {
        return stag;
    }

    public String getBookCenterCategory() {
        return bookCenterCategory;
    }

    public void setBookCenterCategory(String category) {
        this.bookCenterCategory = category;
    }

    public int getPosition() {
        return position;
    }

    public List<Subscribe> getBooks() {
        return books;
    }

    public List<SubCenterCategory> getCategories() {
        return categories;
    }

    /**
     * Returns the stored special item when present. Otherwise it builds a new item on every call
     * from the module name, "more" url, action, id and stag, tagged with the more-link event id
     * and parameters. The module code goes to setModuleName and the display name to setModuleId.
     */
    public SubCenterCategory getSubCenterCategory() {
        SubCenterCategory category = null;
        if (mSubCategory != null) {
            category = mSubCategory;
        } else {
            category = new SubCenterCategory(this.name, this.url, this.p_action, this.p_id,
                    this.stag);
            category.setModuleName(String.valueOf(module));
            category.setModuleId(name);
            category.setModulePosition(position);
            category.setDaClick(mMoreDaClickEvent);
            category.setActionKeys(getMoreEventId(module), getMoreEventParams(module));
        }
        return category;
    }

    /**
     * Always replaces books with a fresh list, even when "list" is absent, so book modules never
     * end up with null books. setInternalPosition must run before setEventParams, because
     * getEventParams reads the position back; the third entry gets 3.
     */
    private void parseBookList(JSONObject json,int module) {
        String id = String.valueOf(module);
        books = new ArrayList<Subscribe>();
        JSONArray list = json.optJSONArray("list");
        if (list != null) {
            for (int j = 0, n = list.length(); j < n; j++) {
                Subscribe subscribe = new Subscribe(list.optJSONObject(j), 2);
                subscribe.setModuleId(id);
                subscribe.setModuleName(name);
                subscribe.setModulePosition(position);
                subscribe.setInternalPosition(j + 1);
                subscribe.setEventParams(getEventId(module),
                        getEventParams(module, subscribe));
                books.add(subscribe);
            }
        }
    }

    /**
     * Maps a module code to its tracking event id; codes without a case yield "". For the category
     * type the id depends on whether categoryNode's name equals the literal in the comparison.
     */
    private String getEventId(int module) {
        String eventId = "";
        switch (module) {
        case MODULE_BANNERS:
            eventId = "a1-5";
            break;
        case MODULE_TWO_BANNERS:
            eventId = "a1-10";
            break;
        case MODULE_CHAIN:
            eventId = "a1-6";
            break;
        case MODULE_MULTI_BOOKS_LINEAR:
            eventId = "a1-7";
            break;
        case MODULE_MONTHLY_SUBSCRIPTION_SERVICE:
            eventId = "a3-2";
            break;
        case MODULE_CATEGORY:
            eventId = "分类".equals(categoryNode.getName()) ? "a5-1" : "a1-11";
            break;
        case MODULE_RANKING_BOOKS_LINEAR:
            eventId = "a4-1";
            break;
        case MODULE_ROUNDED_USER_HEAD_PORTRAIT:
            eventId = "a1-12";
            break;
        case MODULE_MULTI_BOOKS_LINEAR_SALE:
            eventId = "a3-1";
            break;
        case MODULE_SINGLE_BOOK_LIST:
            eventId = "a2-2";
            break;
        case MODULE_CUSTOM_READ_GENE:
            eventId = "a2-1";
            break;
        case MODULE_RANKING_BOOKS_MATRIX:
            eventId = "a4-3";
            break;
        }
        return eventId;
    }

    /**
     * Builds the tracking parameters for each book: null without a channel, and an empty array for
     * types without a case. The linear and ranking-linear types send id, channel position, channel
     * name, module name and 1-based book position, and the sale variant appends an empty string.
     * The single list sends only the first three; ranking-matrix sends id, a fixed literal and the
     * module name.
     */
    private String[] getEventParams(int module, Subscribe subscribe) {
        String[] params;
        if (channelNode == null) {
            params = null;
        } else {
            switch (module) {
            case MODULE_MULTI_BOOKS_LINEAR:
                params = new String[] {
                        subscribe.getId(), String.valueOf(channelNode.getPosition()),
                        channelNode.getName(), name, String.valueOf(subscribe.getInternalPosition())
                };
                break;
            case MODULE_MULTI_BOOKS_LINEAR_SALE:
                params = new String[] {
                        subscribe.getId(), String.valueOf(channelNode.getPosition()),
                        channelNode.getName(), name, String.valueOf(subscribe.getInternalPosition()), ""
                };
                break;
                case MODULE_SINGLE_BOOK_LIST:
                    params = new String[] {
                            subscribe.getId(), String.valueOf(channelNode.getPosition()),
                            channelNode.getName()
                    };
                    break;
            case MODULE_RANKING_BOOKS_LINEAR:
                params = new String[] {
                        subscribe.getId(), String.valueOf(channelNode.getPosition()),
                        channelNode.getName(), name, String.valueOf(subscribe.getInternalPosition())
                };
                break;
                case MODULE_RANKING_BOOKS_MATRIX:
                    params = new String[] {
                            subscribe.getId(), "出版",
                            name
                    };
                    break;
            default:
                params = new String[] {};
            }
        }
        return params;
    }

    /**
     * Event id for the "more" link, used by getSubCenterCategory; only three module types have
     * one, and others get "".
     */
    private String getMoreEventId(int module) {
        String eventId = "";
        switch (module) {
        case MODULE_MULTI_BOOKS_LINEAR:
            eventId = "a1-8";
            break;
            case MODULE_RANKING_BOOKS_LINEAR:
                eventId = "a4-2";
                break;
            case MODULE_RANKING_BOOKS_MATRIX:
                eventId = "a4-4";
                break;
        }
        return eventId;
    }

    /**
     * Parameters paired with getMoreEventId. The two linear types get channel position, channel
     * name and module name when a channel exists; ranking-matrix gets only the name; everything
     * else gets an empty array.
     */
    private String[] getMoreEventParams(int module) {
        String[] params;
        switch (module) {
        case MODULE_MULTI_BOOKS_LINEAR:
        case MODULE_RANKING_BOOKS_LINEAR:
            if (channelNode != null) {
                params = new String[] {
                        String.valueOf(channelNode.getPosition()), channelNode.getName(), name
                };
            } else {
                params = new String[] {};
            }
            break;
        case MODULE_RANKING_BOOKS_MATRIX:
            params = new String[] {name};
            break;
        default:
            params = new String[] {};
        }
        return params;
    }

    /**
     * Event id for the refresh link; only the linear multi-book type has one. Unlike the private
     * helpers, it is public and takes the module code from the caller.
     */
    public String getRefreshEventId(int module) {
        String eventId = "";
        switch (module) {
        case MODULE_MULTI_BOOKS_LINEAR:
            eventId = "a1-9";
            break;
        }
        return eventId;
    }

}
