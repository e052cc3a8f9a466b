/*
 * Gathers the app's analytics calls behind static methods, so screens report events without
 * calling the two statistics libraries themselves. initStatis sets up the session. It registers
 * with EventStatisManager using the cached version and channel strings and the device id, opens
 * statistics, tags DATracker with the same device id, reports the current identity and opens
 * campaign tracking. resumeStatis, flush and uploadAndClose hand session control straight to
 * EventStatisManager. Every other track method except trackPoint builds a key, plus optional type
 * and parameter strings, and passes them to one of two private helpers, which forward to DATracker
 * only when its instance is non-null. The only shared state is a pair of lazily filled static
 * caches for channel and version.
 */
package com.netease.pris.stat;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.eventstatis.EventStatisManager;
import com.netease.mobidroid.DATracker;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.ScreenUtils;
import com.netease.service.task.ServiceFacade;

/**
 * All members are static and the class keeps no instance state, so callers reach everything
 * through the class name; the only fields are the two string caches further down.
 */
public class EventTracker {

    /**
     * Takes an Activity because registerSTWithAppKey and openStatis receive it. The device id read
     * first is used twice, as the registration token and as DATracker's custom id, so both
     * libraries get the same identifier for this device.
     */
    public static void initStatis(Activity activity){
        String token = ScreenUtils.getDeviceId(activity);
        // getAppVersion and getChannel fill their caches on this first use, so registration
        // receives "1.0" and an empty channel when the device lookups return nothing. Debug output
        // is switched off right after this registration.
        EventStatisManager.registerDAWithAppKey("YOUR_DA_APP_KEY", getAppVersion(activity), getChannel(activity), token);
        EventStatisManager.setSDaDebug(false);
        // The second registration is guarded on its own: an exception from it is printed and
        // dropped, and initialisation still goes on to open statistics, set the custom id and
        // report the user.
        try{
            EventStatisManager.registerSTWithAppKey(activity, "pris", "YOUR_ST_APP_KEY");
        }catch(Exception e){
            e.printStackTrace();
        }
        // Opening comes after both registration calls in this method; moving it above them would
        // open statistics before any app key has been passed in.
        EventStatisManager.openStatis(activity);
        // Reuses the device id obtained at the top of this method rather than reading it again, so
        // the custom id always matches the registration token.
        DATracker.getInstance().setCustomId(token);
        // Reports the identity right after statistics are opened; loginUser is public and can also
        // be called again on its own to resend it.
        loginUser(activity);
        // Campaign tracking is opened last, after the user has been reported.
        EventStatisManager.openCampaign();
    }
    
    /**
     * Sends one string of the form "(first,second)" built from ServiceFacade's current state: a
     * guest gets the device id and -1, and a signed-in user gets the display name and login type
     * code. Example: display name "reader" with login type code 3 gives "(reader,3)"; a guest with
     * device id "abc" gives "(abc,-1)".
     */
    public static void loginUser(Context context){
        if(ServiceFacade.getInstance().isGuest()){ 
            // With no account, the device id fills the name slot and -1 the login type slot, so
            // guests produce the same two-part format as signed-in users.
            EventStatisManager.loginUser("(" + ScreenUtils.getDeviceId(context) + ",-1)");
        }else{
            // Parts are joined by string concatenation, so a null display name is sent as the text
            // "null"; ServiceFacade.getInstance() is looked up separately for each part.
            EventStatisManager.loginUser("(" + ServiceFacade.getInstance().getDisplayName() + "," + ServiceFacade.getInstance().getLoginTypeCode() + ")");
        }        
    }
    
    /**
     * Passes straight through to EventStatisManager.resumeStatis, with no local state or checks.
     */
    public static void resumeStatis(){
        EventStatisManager.resumeStatis();
    }
    
    /** Uploads the events held so far, keeping the session open. */
    public static void flush(){
        // Same upload call as uploadAndClose, but closeStatis is not called afterwards.
        EventStatisManager.uploadStatis();
    }

    public static void trackBookInfoShow() {
        trackPlainEvent( "book_info_show" );
    }

    public static void trackBookNameClick() {
        trackPlainEvent( "book_name_click" );
    }

    /**
     * The title is only prefixed, so a null title is sent as "book_null"; the parameter slot is
     * left null.
     */
    public static void trackFreeReadOpen( String bookTitle ) {
        trackEventWithParams( "book_free_read_open", "book_" + bookTitle, null );
    }

    /**
     * Uploads first and closes second, so uploadStatis is called while statistics are still open;
     * swapping the two calls would request the upload after closeStatis.
     */
    public static void uploadAndClose(){
        EventStatisManager.uploadStatis();
        EventStatisManager.closeStatis();
    }
    
    /**
     * Sends an event that has only a key. When DATracker.getInstance() returns null the event is
     * dropped without an error, so a call made before the tracker exists loses the event instead
     * of failing in the caller.
     */
    private static void trackPlainEvent( String key ) {
        if (DATracker.getInstance() != null)
            DATracker.getInstance().trackEvent( key );
    }
    
    /**
     * Shared path for events with extra data: key, type and param are forwarded in that order to
     * DATracker.trackEvent, and either of the last two may be null. As in trackPlainEvent, a null
     * tracker instance means the event is silently skipped.
     */
    private static void trackEventWithParams( String key, String type, String param ) {
        if(DATracker.getInstance() != null)
            DATracker.getInstance().trackEvent( key, type, param );
    }
    
    /**
     * 按统计点编号上报
     * @param pointNo  统计点编号
     * @param kvRelations 动态参数数组
     */
    public static void trackPoint(String pointNo, String... kvRelations ){
        // Unlike the other track methods, this goes through EventStatisManager, not DATracker, and
        // has no null check of its own; a call with no kvRelations passes an empty array.
        EventStatisManager.trackWithPointNo(pointNo, kvRelations);
    }
    
    /**
     * Process-wide caches read by getChannel and getAppVersion; once a field holds a non-null
     * value, later calls return it without asking DensityUtil again.
     */
    private static String channelId = null;
    private static String appVersion = null;
    
    /**
     * Looks the channel up only while the cache is null. A null or empty result is stored as "",
     * and since "" is not null the field is non-null after the first call, so later calls skip the
     * lookup; for example, a first lookup returning null makes this and later calls return "".
     */
    static String getChannel(Context context){
        if(channelId == null){
            channelId = DensityUtil.getChannel(context);
        }
        if(TextUtils.isEmpty(channelId)){
            channelId = "";
        }
        return channelId;
    }
    
    /**
     * Same caching pattern as getChannel but with "1.0" as the fallback: a version name of null or
     * "" is replaced by "1.0" and kept, so after the first call the field is non-null and later
     * calls skip getVersionName.
     */
    static String getAppVersion(Context context){
        if(appVersion == null){
            appVersion = DensityUtil.getVersionName(context);
        }
        if(TextUtils.isEmpty(appVersion)){
            appVersion =  "1.0";
        }
        return appVersion;
    }

    public static void sendInBackground(final Context context, final String channel) {
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }

    // -------------------底栏点击---------------------------
    public static void trackBottomClick( boolean isSecond ) {
        // The boolean picks the type label: true sends "bm_1", false sends "bm_0"; the parameter
        // slot stays null.
        trackEventWithParams( "bottom_click_self", isSecond ? "bm_1" : "bm_0", null );
    }

    // -------------------中部工具栏---------------------------
    public static void trackCenterBarClick( String type, String section ) {
        // Both values get the same "c_" prefix: type "share" with section "top" sends "c_share"
        // and "c_top".
        trackEventWithParams( "center_bar_click", "c_" + type, "c_" + section );
    }

    // -------------------书城模块---------------------------
    public static void trackBookCenterModule( String module, String subModule, int modulePos, int bookPos, String name ) {
        // Builds the key from both module names and the type from two positions. Example: module
        // "rank", subModule "hot", modulePos 2, bookPos 5 and name "X" send key
        // "bookcenter_module_rank_hot", type "bc_m2_5" and param "bc_X". Null names are formatted
        // as "null", and unlike the banner variants the positions are not capped.
        try {
            // Any Exception thrown while formatting or tracking is caught and discarded, so a
            // reporting failure does not reach the screen that called this.
            trackEventWithParams( String.format( "bookcenter_module_%s_%s", module, subModule ), String.format( "bc_m%d_%d", modulePos, bookPos ), "bc_" + name );
        }catch (Exception ex){

        }
    }

    // -------------------书城banner---------------------------
    public static void trackBookCenterBanner( String subModule, int pos, String name ) {
        try {
            // Positions above 10 are all reported as 10: pos 12 sends "bc_10" and pos 3 sends
            // "bc_3". Values below 0 are not adjusted, so -1 sends "bc_-1". Exceptions are
            // swallowed as in trackBookCenterModule.
            trackEventWithParams( String.format( "bookcenter_module_%s", subModule ), pos > 10 ? String.format( "bc_%d", 10 ) : String.format( "bc_%d", pos ), "bc_" + name );
        }catch (Exception ex){

        }
    }

    // -------------------书城搜索入口---------------------------
    public static void trackBookSearchClick() {
        trackPlainEvent( "bookcenter_search_click" );
    }

    // -------------------资源中心焦点图---------------------------
    public static void trackSourceCenterJpClick( int pos, String name ) {
        // No cap here, unlike the banner methods: pos 15 is sent as "sc_15"; both values take the
        // "sc_" prefix.
        trackEventWithParams( "sourcecenter_banner_jp_click", "sc_" + pos, "sc_" + name );
    }

    // -------------------资源中心模块---------------------------
    public static void trackSourceCenterModule( String module, String subModule, int pos, String name ) {
        try {
            // Caps pos at 10 like the book-center banner, with module and subModule forming the
            // key. Example: "hot" and "list" with pos 4 and name "Y" send "sourcecenter_hot_list",
            // "sc_4" and "sc_Y". Failures are swallowed.
            trackEventWithParams( String.format( "sourcecenter_%s_%s", module, subModule ), pos > 10 ? String.format( "sc_%d", 10 ) : String.format( "sc_%d", pos ), "sc_" + name );
        }catch (Exception ex) {

        }
    }

    // -------------------资源中心banner---------------------------
    public static void trackSourceCenterBanner( String module, int pos, String name ) {
        try {
            // One-part variant of trackSourceCenterModule: only module goes into the key, pos is
            // capped at 10 and any Exception is dropped.
            trackEventWithParams( String.format( "sourcecenter_%s", module ), pos > 10 ? String.format( "sc_%d", 10 ) : String.format( "sc_%d", pos ), "sc_" + name );
        }catch (Exception ex) {

        }
    }

    // -------------------资源中心搜索入口---------------------------
    public static void trackSourceSearchClick() {
        trackPlainEvent( "sourcecenter_search_click" );
    }

    // -------------------包月入口---------------------------
    public static void trackBaoyueEnter( String bookTitle, String way) {
        // The type carries the entry route and the param the title, both with the "by_" prefix.
        trackEventWithParams( "baoyue_enter", "by_" + way, "by_" + bookTitle );
    }

    // -------------------开通包月---------------------------
    public static void trackBaoyueOpen( String bookTitle, String way ) {
        // Same value layout as trackBaoyueEnter under a different key.
        trackEventWithParams( "baoyue_open_click", "by_" + way, "by_" + bookTitle );
    }

    // -------------------包月排序点击---------------------------
    public static void trackBaoyueSort( String sortName, String bookTitle, String way ) {
        // The sort name is appended to the key itself, so each sort option becomes its own event
        // key; for example, "hot" gives "baoyue_sort_hot".
        trackEventWithParams( "baoyue_sort_" + sortName, "by_" + way, "by_" + bookTitle );
    }

    // -------------------包月书籍点击---------------------------
    public static void trackBaoyueItemClick( String way, String bookTitle ) {
        // Arguments come as way then title, the reverse of the other baoyue methods, but the sent
        // layout is the same: type "by_" plus way, param "by_" plus title.
        trackEventWithParams( "baoyue_item_click", "by_" + way, "by_" + bookTitle );
    }

    // -------------------搜索---------------------------
    public static void trackSearch( String key ) {
        // The search text itself becomes the type, prefixed "sh_", with no trimming or length
        // limit applied here.
        trackEventWithParams( "search", "sh_" + key, null );
    }

    // -------------------搜索热词---------------------------
    public static void trackSearchWordClick( String key, String section ) {
        // An empty or null section sends a null param instead of a bare "sh_": section "" gives
        // null, and section "hot" gives "sh_hot".
        trackEventWithParams( "search_word_click", "sh_" + key, TextUtils.isEmpty( section ) ? null : "sh_" + section );
    }

    // -------------------热词换一批---------------------------
    public static void trackSearchWordRefresh( String section ) {
        // The section goes in the type slot here, not in the parameter slot as in
        // trackSearchWordClick.
        trackEventWithParams( "search_word_refresh", "sh_" + section, null );
    }

    // -------------------点击加载剩余---------------------------
    public static void trackSearchLoadMore( String section ) {
        trackEventWithParams( "search_load_more", "sh_" + section, null );
    }

    // -------------------搜索结果项点击---------------------------
    public static void trackSearchItemClick( String searchWords, int pos ) {
        // Positions above 10 are capped: pos 15 sends param "sh_10", and pos 4 sends "sh_4".
        trackEventWithParams( "search_item_click", "sh_" + searchWords, "sh_" + (pos > 10 ? 10 : pos) );
    }

    // -------------------本地书籍展现---------------------------
    public static void trackSearchItemLocalbookShow() {
        trackPlainEvent( "search_item_localbook_show" );
    }

    // -------------------话题帖项展现---------------------------
    public static void trackSearchResultTopicShow() {
        trackPlainEvent( "search_result_topic_show" );
    }

    // -------------------话题帖点击---------------------------
    public static void trackSearchResultTopicClick( String searchWords ) {
        // The type is null and only the search words are sent, in the parameter slot.
        trackEventWithParams( "search_result_topic_click", null, "sh_" + searchWords );
    }

    // -------------------智能搜索项显示---------------------------
    public static void trackSearchSmartItemShow() {
        trackPlainEvent( "search_smart_item_show" );
    }

    // -------------------智能搜索项点击---------------------------
    public static void trackSearchSmartItemClick() {
        trackPlainEvent( "search_smart_item_click" );
    }

    // -------------------广告banner点击---------------------------
    public static void trackSearchAdBannerClick() {
        trackPlainEvent( "search_ad_banner_click" );
    }

    // -------------------进入搜索---------------------------
    public static void trackSearchEnter() {
        trackPlainEvent( "search_enter" );
    }

    // -------------------搜索书籍---------------------------
    public static void trackSearchBookEnter() {
        trackPlainEvent( "search_book_enter" );
    }

    // -------------------搜索资源---------------------------
    public static void trackSearchSourceEnter() {
        trackPlainEvent( "search_source_enter" );
    }

    // -------------------搜索文章---------------------------
    public static void trackSearchArticleEnter() {
        trackPlainEvent( "search_aritcle_enter" );
    }

    // -------------------搜索 查询点击---------------------------
    public static void trackQueryClick() {
        // The search toolbar methods from here through trackSearchCountClick all send the fixed
        // type "search"; where a value is passed, it goes into param without a prefix.
        trackEventWithParams( "query_click", "search", null );
    }

    // -------------------搜索 书籍点击---------------------------
    public static void trackSearchBookClick() {
        trackEventWithParams( "searchbook_click", "search", null );
    }

    // -------------------搜索 订阅点击---------------------------
    public static void trackSearchMsClick() {
        trackEventWithParams( "searchms_click", "search", null );
    }

    // -------------------搜索 文章点击---------------------------
    public static void trackSearchArticleClick() {
        trackEventWithParams( "searcharticle_click", "search", null );
    }

    // -------------------搜索 排序点击---------------------------
    public static void trackSearchOrderClick( String orderType ) {
        // orderType is sent as given, without any prefix.
        trackEventWithParams( "searchorder_click", "search", orderType );
    }

    // -------------------搜索 频道点击---------------------------
    public static void trackSearchChannelClick( String sign ) {
        trackEventWithParams( "searchchannel_click", "search", sign );
    }

    // -------------------搜索 筛选按钮点击---------------------------
    public static void trackSearchFilterClick() {
        trackEventWithParams( "searchfilter_click", "search", null );
    }

    // -------------------搜索筛选--状态点击---------------------------
    public static void trackSearchStatusClick( String key ) {
        trackEventWithParams( "searchstatus_click", "search", key );
    }

    // -------------------搜索筛选--付费点击---------------------------
    public static void trackSearchPaymentClick( String key ) {
        trackEventWithParams( "searchpayment_click", "search", key );
    }

    // -------------------搜索筛选--字数点击---------------------------
    public static void trackSearchCountClick( String key ) {
        trackEventWithParams( "searchcount_click", "search", key );
    }

    // -------------------广告资源中心焦点图展示/点击---------------------------
    public static void trackAdSourceCenterJp( int pos, String adKey, boolean isClick ) {
        // isClick decides the key suffix, so show and click are separate events. Example: pos 2,
        // adKey "k" and isClick true send "ad_sourcecenter_jp_click", "ad_2" and "ad_k".
        trackEventWithParams( "ad_sourcecenter_jp_" + (isClick ? "click" : "show"), "ad_" + pos, "ad_" + adKey );
    }

    // -------------------广告书城文本广告展示/点击---------------------------
    public static void trackAdCenterText( String adKey, boolean isClick ) {
        // Text ads carry no position, so the type slot is null and only the prefixed ad key is
        // sent.
        trackEventWithParams( "ad_center_text_" + (isClick ? "click" : "show"), null, "ad_" + adKey );
    }

    // -------------------广告书城banner展示/点击---------------------------
    public static void trackAdCenterBanner( int pos, String adKey, boolean isClick ) {
        // Same click and show split as trackAdSourceCenterJp, with the banner position in the
        // type.
        trackEventWithParams( "ad_center_banner_" + (isClick ? "click" : "show"), "ad_" + pos, "ad_" + adKey );

    }

    // -------------------广告书籍文本广告展示/点击--------------------------
    public static void trackAdBookText( String adKey, boolean isClick ) {
        trackEventWithParams( "ad_book_text_" + (isClick ? "click" : "show"), null, "ad_" + adKey );
    }

    // -------------------广告资源列表文本展示/点击---------------------------
    public static void trackAdSourceListText( int pos, String adKey, boolean isClick ) {
        // The list position is sent as "ad_" plus the number, with no cap.
        trackEventWithParams( "ad_source_list_text_" + (isClick ? "click" : "show"), "ad_" + pos, "ad_" + adKey );
    }

    // -------------------广告资源文章展示/点击---------------------------
    public static void trackAdArticle( String adKey, boolean isClick ) {
        trackEventWithParams( "ad_article_" + (isClick ? "click" : "show"), null, "ad_" + adKey );
    }

    // -------------------广告收藏(s)展示/点击--------------------------
    public static void trackAdBookmarkS( String adKey, boolean isClick ) {
        // The s and b bookmark variants differ only in their keys; both leave the type null.
        trackEventWithParams( "ad_bookmark_s_" + (isClick ? "click" : "show"), null, "ad_" + adKey );
    }

    // -------------------广告收藏(b)展示/点击--------------------------
    public static void trackAdBookmarkB( String adKey, boolean isClick ) {
        trackEventWithParams( "ad_bookmark_b_" + (isClick ? "click" : "show"), null, "ad_" + adKey );
    }

    // -------------------离线资源---------------------------
    public static void trackOffEnter() {
        // Offline-resource events carry only a key, with no type or param.
        trackPlainEvent( "off_enter" );
    }

    public static void trackOffDownload() {
        trackPlainEvent( "off_download" );
    }

    public static void trackOffSourceEnter() {
        trackPlainEvent( "off_source_enter" );
    }

    public static void trackOffArticleClick() {
        trackPlainEvent( "off_artlcle_click" );
    }

    public static void trackOffDelete() {
        trackPlainEvent( "off_delete" );
    }

    public static void trackOffSetting() {
        trackPlainEvent( "off_setting" );
    }

    // -------------------个人中心---------------------------
    public static void trackBackClick() {
        // The account-page click methods below send the fixed type "Account" with a null param,
        // while the self_* methods mixed among them send bare keys with no type.
        trackEventWithParams( "back_click", "Account", null );
    }

    public static void trackSelfInfoClick() {
        trackEventWithParams( "self_info_click", "Account", null );
    }

    public static void trackReadingTasteClick() {
        trackEventWithParams( "reading_taste_click", "Account", null );
    }

    public static void trackRegClick() {
        trackEventWithParams( "reg_click", "Account", null );
    }

    public static void trackReadAllClick() {
        trackEventWithParams( "read_all_click", "Account", null );
    }

    public static void trackSlotClick() {
        trackEventWithParams( "slot_click", "Account", null );
    }

    public static void trackBalanceClick() {
        trackEventWithParams( "balance_click", "Account", null );
    }

    public static void trackRechargeClick() {
        trackEventWithParams( "recharge_click", "Account", null );
    }

    public static void trackPointsClick() {
        trackEventWithParams( "points_click", "Account", null );
    }

    public static void trackPointsExchangeClick() {
        trackEventWithParams( "points_exchange_click", "Account", null );
    }

    public static void trackHistoryClick() {
        trackEventWithParams( "history_click", "Account", null );
    }

    public static void trackLuckyMoneyClick() {
        trackEventWithParams( "lucky_money_click", "Account", null );
    }

    public static void trackLuckyMoneyExchangeClick() {
        trackEventWithParams( "lucky_money_exchange_click", "Account", null );
    }

    public static void trackLightNightClick() {
        trackEventWithParams( "light_night_click", "Account", null );
    }

    public static void trackFeedbackClick() {
        trackEventWithParams( "feedback_click", "Account", null );
    }

    public static void trackNotesClick() {
        trackEventWithParams( "notes_click", "Account", null );
    }

    public static void trackMyBooksClick() {
        trackEventWithParams( "my_books_click", "Account", null );
    }

    public static void trackMessageClick() {
        trackEventWithParams( "message_click", "Account", null );
    }

    /**
     * Bare key with no "Account" type, unlike the click methods around it.
     */
    public static void trackSelfPrivateMessageShow() {
        trackPlainEvent( "self_private_message_show" );
    }

    public static void trackSelfCommentShow() {
        trackPlainEvent( "self_comment_show" );
    }

    public static void trackSelfMessageShow() {
        trackPlainEvent( "self_message_show" );
    }

    public static void trackSelfMessageItemClick() {
        trackPlainEvent( "self_message_item_click" );
    }

    public static void trackRssFavoriteClick() {
        trackEventWithParams( "RSS_favorite_click", "Account", null );
    }

    public static void trackSelfFavoriteItemClick() {
        trackPlainEvent( "self_favorite_item_click" );
    }

    public static void trackReadingCircleClick() {
        trackEventWithParams( "reading_circle_click", "Account", null );
    }

    public static void trackSelfCicleItemClick() {
        trackPlainEvent( "self_cicle_item_click" );
    }

    public static void trackSelfCicleCommentSend() {
        trackPlainEvent( "self_cicle_comment_send" );
    }

    public static void trackSelfAddFriendClick() {
        trackPlainEvent( "self_add_friend_click" );
    }

    public static void trackSelfHotBookShow() {
        trackPlainEvent( "self_hot_book_show" );
    }

    public static void trackSelfHotBookItemClick() {
        trackPlainEvent( "self_hot_book_item_click" );
    }

    public static void trackSelfHotArticleShow() {
        trackPlainEvent( "self_hot_article_show" );
    }

    public static void trackSelfHotArticleItemClick() {
        trackPlainEvent( "self_hot_article_item_click" );
    }

    public static void trackHotActivityClick() {
        trackEventWithParams( "hot_activity_click", "Account", null );
    }

    public static void trackSelfAppRecommendClick() {
        trackEventWithParams( "self_app_recommend_click", "Account", null );
    }

    public static void trackSettingsClick() {
        // The key string is sent exactly as written.
        trackEventWithParams( "Seetings_click", "Account", null );
    }

    // -------------------书籍动态---------------------------
    public static void trackBdBookEnter() {
        trackPlainEvent( "bd_book_enter" );
    }

    public static void trackBdBookButtonClick( String buttonName, boolean isAll ) {
        // isAll chooses between two literal labels for the param, and buttonName gets the
        // "bd_book_" prefix. Example: buttonName "read" with isAll true sends type "bd_book_read"
        // and param "bd_book_type_全本".
        trackEventWithParams( "bd_book_button_click", "bd_book_" + buttonName, "bd_book_type_" + (isAll ? "全本" : "连载") );
    }

    public static void trackBdBookButtonClickBook( String buttonName ,String bookid) {
        // Shares the key with trackBdBookButtonClick and trackBdBookLimitedReadClick but sends
        // buttonName with no prefix and the book id in the param, so the three produce different
        // type formats under one key.
        trackEventWithParams( "bd_book_button_click", buttonName , "book_" + bookid);
    }

    public static void trackBdBookClickAuthor( String authorName ) {
        // The author name is prefixed "bd_book_a_" and sent in the type slot.
        trackEventWithParams( "bd_book_click_author", "bd_book_a_" + authorName, null );
    }

    public static void trackBdBookClickAuthorize() {
        trackPlainEvent( "bd_book_click_authorize" );
    }

    public static void trackBdBookClickRelative( int pos, String bookName ) {
        // The position goes in the type and the name in the param; neither is capped or checked.
        trackEventWithParams( "bd_book_click_relative", "bd_book_b_" + pos, "bd_book_" + bookName );
    }

    public static void trackBdBookClickNormalComment() {
        trackPlainEvent( "bd_book_click_normal_comment" );
    }

    public static void trackBdBookSendComment() {
        trackPlainEvent( "bd_book_send_comment" );
    }

    public static void trackBdBookForward( String sectionName ) {
        // The section name is appended to "bd_book_f_" as given.
        trackEventWithParams( "bd_book_forward", "bd_book_f_" + sectionName, null );
    }

    public static void trackBdBookTopic( boolean isClick, String topicName ) {
        // isClick picks the key suffix, and the topic name goes in the type.
        trackEventWithParams( "bd_book_topic_" + (isClick ? "click" : "show"), "bd_book_t_" + topicName, null );
    }

    public static void trackBdBookShareClick() {
        trackPlainEvent( "bd_book_share_click" );
    }

    // -------------------资源动态---------------------------
    public static void trackSdSourceEnter() {
        trackPlainEvent( "sd_source_enter" );
    }

    // -------------------资源动态按钮点击---------------------------
    public static void trackSdSourceButtonClick( String keyName ) {
        trackEventWithParams( "sd_source_button_click", "sd_" + keyName, null );
    }

    // -------------------资源动态评论按钮点击---------------------------
    public static void trackSdSourceCommentClick( int pos ) {
        // Only the position is sent, in the param slot; the type is null.
        trackEventWithParams( "sd_source_comment_click", null, "sd_" + pos );
    }

    public static void trackSdSourceSendComment() {
        trackPlainEvent( "sd_source_send_comment" );
    }

    public static void trackSdSourceClickRelative( int pos, String name ) {
        // Mirrors trackBdBookClickRelative with "sd_source_" prefixes in place of "bd_book_".
        trackEventWithParams( "sd_source_click_relative", "sd_source_b_" + pos, "sd_source_" + name );
    }

    public static void trackSdSourceShareClick() {
        trackPlainEvent( "sd_source_share_click" );
    }

    // -------------------我的书籍---------------------------
    public static void trackMbGroupDelete() {
        trackPlainEvent( "mb_group_delete" );
    }

    public static void trackMbDelete() {
        trackPlainEvent( "mb_delete" );
    }

    // -------------------我的订阅---------------------------
    public static void trackMsGroupDelete() {
        trackPlainEvent( "ms_group_delete" );
    }

    public static void trackMsDelete() {
        trackPlainEvent( "ms_delete" );
    }

    // -------------------笔记---------------------------
    public static void trackBookNotePageClick() {
        trackPlainEvent( "book_note_page_click" );
    }

    public static void trackBookNoteItemClick() {
        trackPlainEvent( "book_note_item_click" );
    }

    public static void trackBookExportNote( String mode ) {
        // mode is appended to "book_e_" as given.
        trackEventWithParams( "book_export_note", "book_e_" + mode, null );
    }

    // -------------------整本/章节购买---------------------------
    public static void trackBookBuy( boolean payAll ) {
        // payAll picks the label appended to "book_buy_"; the type is null.
        trackEventWithParams( "book_buy", null, "book_buy_" + (payAll ? "整本" : "连载") );
    }

    public static void trackBookBuyChapter( boolean isPre ) {
        // isPre picks between the same two labels used by trackBookBuy, appended to
        // "book_buy_chapter_".
        trackEventWithParams( "book_buy_chapter", null, "book_buy_chapter_" + (isPre ? "整本" : "连载") );
    }

    public static void trackBookNoteAdd() {
        trackPlainEvent( "book_note_add" );
    }

    public static void trackBookLineAdd() {
        trackPlainEvent( "book_line_add" );
    }

    // -------------------文章推荐---------------------------
    public static void trackSlEnter() {
        trackPlainEvent( "sl_enter" );
    }

    public static void trackSlRefresh() {
        trackPlainEvent( "sl_refresh" );
    }

    public static void trackSlLoadMore() {
        trackPlainEvent( "sl_loadmore" );
    }

    public static void trackSlItemClick() {
        trackPlainEvent( "sl_i_click" );
    }

    // -------------------文章阅读页---------------------------
    public static void trackArdEnter() {
        trackPlainEvent( "ard_enter" );
    }

    public static void trackArdCommentClick() {
        trackPlainEvent( "ard_comment_click" );
    }

    public static void trackArdFavoriteClick() {
        trackPlainEvent( "ard_favorite_click" );
    }

    public static void trackArdForwardClick() {
        trackPlainEvent( "ard_forword_click" );
    }

    /**
     * Turns a font size index into a label: 0 to 3 map to four labels, and any other value, such
     * as 5 or -1, falls through to default and gets the same label as 1. Example: 2 sends
     * "ard_f_大".
     */
    public static void trackArdFontSize( int fontSize ) {
        // Every branch, default included, assigns arg, so it is never null when the event is sent.
        String arg = null;
        switch (fontSize) {
            case 0:
                arg = "小";
                break;
            case 1:
                arg = "中";
                break;
            case 2:
                arg = "大";
                break;
            case 3:
                arg = "极大";
                break;
            // Out-of-range sizes reuse the index-1 label instead of failing.
            default:
                arg = "中";
                break;
        }

        trackEventWithParams( "ard_font_size", "ard_f_" + arg, null );
    }

    // 夜间模式
    public static void trackArdNightMode() {
        trackPlainEvent( "ard_night_mode" );
    }

    // 护眼模式
    public static void trackArdEyeMode() {
        trackPlainEvent( "ard_eye_mode" );
    }

    public static void trackArdGprsMode( String gprs ) {
        // gprs is appended to "ard_g_" unchanged.
        trackEventWithParams( "ard_gprs_mode", "ard_g_" + gprs, null );
    }

    public static void trackArdErrorCollect() {
        trackPlainEvent( "ard_error_collect" );
    }

    public static void trackArdReport() {
        trackPlainEvent( "ard_report" );
    }

    public static void trackArdViewOrigin() {
        trackPlainEvent( "ard_view_origin" );
    }

    public static void trackArdInLikeClick() {
        trackPlainEvent( "ard_in_like_click" );
    }

    public static void trackArdInShareWeixin() {
        trackPlainEvent( "ard_in_share_weixin" );
    }

    public static void trackArdInShareWeixinCircle() {
        trackPlainEvent( "ard_in_share_weixin_circle" );
    }

    public static void trackArdInRelateClick() {
        trackPlainEvent( "ard_in_relate_click" );
    }

    public static void trackArdButtomSourceClick() {
        trackPlainEvent( "ard_buttom_source_click" );
    }

    public static void trackArdButtomSourceAdd() {
        trackPlainEvent( "ard_buttom_source_add" );
    }

    // -------------------批注页---------------------------
    public static void trackNoteItemRefresh() {
        trackPlainEvent( "note_item_refresh" );
    }

    public static void trackNoteBookItemClick() {
        trackPlainEvent( "note_book_item_click" );
    }

    public static void trackNoteButtonClick( boolean isRead ) {
        // isRead chooses between two literal labels after "note_t_".
        trackEventWithParams( "note_button_click", "note_t_" + (isRead ? "阅读" : "下载"), null );
    }

    public static void trackNoteShareClick() {
        trackPlainEvent( "note_share_click" );
    }

    public static void trackNoteDeleteClick() {
        trackPlainEvent( "note_delete_click" );
    }

    public static void trackNoteEnterClick() {
        trackPlainEvent( "note_enter_click" );
    }

    public static void trackNoteOutputClick() {
        trackPlainEvent( "note_output_click" );
    }

    // -------------------评论(图书)---------------------------
    public static void trackBookFloatingCommentClick() {
        trackPlainEvent( "book_floating_comment_click" );
    }

    public static void trackBookCommentSendClick() {
        trackPlainEvent( "book_comment_send_click" );
    }

    public static void trackBookCommentClick() {
        trackPlainEvent( "book_comment_click" );
    }

    public static void trackBookNoteCommentClick() {
        trackPlainEvent( "book_note_comment_click" );
    }

    public static void trackBookChapterEndshowClick( String bookTitle, int chapterId ) {
        // chapterId is an int and is sent in decimal; for example, book "A" with chapter 12 sends
        // "book_A" and "chapter_12".
        trackEventWithParams( "book_chapter_endshow_click", "book_" + bookTitle, "chapter_" + chapterId );
    }

    public static void trackBookChapterEndshow( String bookTitle, int chapterId ) {
        // Same values as trackBookChapterEndshowClick under the show key.
        trackEventWithParams( "book_chapter_endshow", "book_" + bookTitle, "chapter_" + chapterId );
    }

    public static void trackBookBuyChapterMass() {
        trackPlainEvent( "book_buy_chapter_mass" );
    }

    // -------------------文章阅读页手势---------------------------
    public static void trackArdGestureSwipeLeftNext() {
        trackPlainEvent( "ard_gesture_swipe_left_next" );
    }

    public static void trackArdGestureSwipeRightPrevious() {
        trackPlainEvent( "ard_gesture_swipe_right_previous" );
    }

    public static void trackArdGestureSwipeRightReturn() {
        trackPlainEvent( "ard_gesture_swipe_right_return" );
    }

    // -------------------用户信息---------------------------
    public static void trackUserAvatarClick( boolean isMaster ) {
        // Three methods share the key "user_avatar_click", and the type tells them apart:
        // "ard_master" or "ard_normal" here, "bd_book_master" or "bd_book_normal" below, and
        // "masterlist" in trackMasterlistUserAvatarClick.
        trackEventWithParams( "user_avatar_click", isMaster ? "ard_master" : "ard_normal", null );
    }

    public static void trackUserAvatarBdClick( boolean isMaster ) {
        trackEventWithParams( "user_avatar_click", isMaster ? "bd_book_master" : "bd_book_normal", null );
    }

    // -------------------文中讨论话题---------------------------
    public static void trackBookChapterTopicListShow( String bookTitle, int chapterId ) {
        trackEventWithParams( "bookchapter_topic_list_show", "book_" + bookTitle, "chapter_" + chapterId );
    }

    public static void trackTopicCreateClick() {
        trackPlainEvent( "topic_create_click" );
    }

    public static void trackTopicCreateSubmitClick() {
        trackPlainEvent( "topic_create_submit_click" );
    }

    public static void trackTopicDiscussCommentClick() {
        trackPlainEvent( "topic_discuss_comment_click" );
    }

    public static void trackTopicDiscussLikeClick() {
        trackPlainEvent( "topic_discuss_like_click" );
    }

    // -------------------大神投稿---------------------------
    public static void trackSelfMasterIconClick() {
        trackPlainEvent( "self_master_icon_click" );
    }

    public static void trackSelfMasterMineShow() {
        trackPlainEvent( "self_master_mine_show" );
    }

    public static void trackSelfMasterOthersShow() {
        trackPlainEvent( "self_master_others_show" );
    }

    // ------------------圈子切换---------------------------
    public static void trackSelfCircleSwitch() {
        // Sends the fixed type "tab" and the fixed param "masterlist".
        trackEventWithParams( "self_circle_switch", "tab", "masterlist" );
    }

    // ------------------大神榜单---------------------------
    public static void trackMasterlistFaqClick() {
        trackPlainEvent( "masterlist_faq_click" );
    }

    public static void trackMasterlistUserAvatarClick( String uid ) {
        // uid goes into the param as "userid_" plus uid.
        trackEventWithParams( "user_avatar_click", "masterlist", "userid_" + uid );
    }

    public static void trackCommentLikeClick( String commentid ) {
        trackEventWithParams( "comment_like_click", "masterlist", "commentid_" + commentid );
    }

    public static void trackMasterlistSourceBookClick( String sourceid ) {
        // The three masterlist source methods share one key. The type names the source kind, and
        // the id prefix differs: "book_", "ms_" or "ardid_". Example: id "7" through the article
        // variant sends type "ard" and param "ardid_7".
        trackEventWithParams( "masterlist_source_click", "book", "book_" + sourceid );
    }

    public static void trackMasterlistSourceMsClick( String sourceid ) {
        trackEventWithParams( "masterlist_source_click", "ms", "ms_" + sourceid );
    }

    public static void trackMasterlistSourceArdClick( String sourceid ) {
        trackEventWithParams( "masterlist_source_click", "ard", "ardid_" + sourceid );
    }

    public static void trackCommentUsernameClick( String uid ) {
        trackEventWithParams( "comment_username_click", "masterlist", "userid_" + uid );
    }

    // ------------------开屏广告---------------------------
    public static void trackLaunchMainClick( String adid ) {
        // Sends type "Navi" and "url_" plus the ad id.
        trackEventWithParams( "lauch_main_click", "Navi", "url_" + adid );
    }

    public static void trackLaunchSkipClick( int type, String adid ) {
        // Same type and param layout as trackLaunchMainClick; only the key differs.
        trackEventWithParams( "lauch_skip_click", "Navi", "url_" + adid );
    }

    public static void trackLaunchImageShareClick( String adid ) {
        // The type is null; the ad id goes in the param with the "image_" prefix.
        trackEventWithParams( "launch_image_share_click", null, "image_" + adid );
    }

    // ------------------阅读器点击开关音乐播放---------------------------
    public static void trackMusicClick( boolean open ) {
        // open picks between two type labels, and the param stays null.
        trackEventWithParams( "music_click", open ? "music_click_open" : "music_click_close", null );
    }

    // ------------------分享免费---------------------------
    public static void trackSharefreeBookClick( String bookId ) {
        trackEventWithParams( "sharefree_book_click", null, "book_" + bookId );
    }

    public static void trackShareChannelClick( String channel, String bookId ) {
        // channel is sent as given in the type slot.
        trackEventWithParams( "share_channel_click", channel, "book_" + bookId );
    }

    /** The platform a book is shared to, counted apart from the book. */
    public static void trackSharePlatform( String platform ) {
        // The param is left null, so only the platform name is sent.
        trackEventWithParams( "share_platform_click", platform, null );
    }

    public static void trackToastShow( String toast ) {
        // The toast text is sent without a prefix as the param, under the fixed type
        // "bd_book_sharefree".
        trackEventWithParams( "toast_show", "bd_book_sharefree", toast );
    }

    public static void trackBdBookSharefreeEntranceClick( String bookId ) {
        trackEventWithParams( "bd_book_sharefreeentrance_click", null, "book_" + bookId );
    }

    // ------------------包月---------------------------
    public static void trackBdBookMonthEntranceClick( String bookId ) {
        trackEventWithParams( "bd_book_month_entrance_click", null, "book_" + bookId );
    }

    public static void trackBdBookLimitedReadClick( String bookId ) {
        // Reuses the button-click key with a literal type label and the prefixed book id.
        trackEventWithParams( "bd_book_button_click", "限时畅读", "book_" + bookId );
    }

    // ------------------阅读器书末按钮点击---------------------------
    public static void trackEndEnterCenterClick() {
        // The book-end button events below send the fixed type "book" and no param.
        trackEventWithParams( "end_enter-center_click", "book", null );
    }

    public static void trackEndBookshelfClick() {
        trackEventWithParams( "end_bookshelf_click", "book", null );
    }

    public static void trackEndGiftClick() {
        trackEventWithParams( "end_gift_click", "book", null );
    }

    public static void trackEndAuthorBookClick() {
        trackEventWithParams( "end_authorbook_click", "book", null );
    }

    public static void trackEndGuessInterestClick() {
        trackEventWithParams( "end_guessinterest_click", "book", null );
    }

    public static void trackEndGuessInterestShow() {
        trackEventWithParams( "end_guessinterest_show", "book", null );
    }

    public static void trackBookEndCommentClick( String bookId ) {
        // Comment and share at book end put the book id in the param and leave the type null.
        trackEventWithParams( "book_end_comment_click", null, "book_" + bookId );
    }

    public static void trackBookEndShareClick( String bookId ) {
        trackEventWithParams( "book_end_share_click", null, "book_" + bookId );
    }

    // ------------------反馈增加图片按钮---------------------------
    public static void trackFeedbackAddPicClick() {
        trackPlainEvent( "feedback_addpic_click" );
    }

    // ------------------drop-down---------------------------
    public static void trackDropDownAddClick() {
        // Keys are passed to the tracker as written, hyphens included.
        trackPlainEvent( "drop-down_add_click" );
    }

    public static void trackDropDownDeleteClick() {
        trackPlainEvent( "drop-down_delete_click" );
    }

    // ------------------书籍文本链接展示和点击---------------------------
    public static void trackBookTextLinksShow() {
        // The key contains a space and is sent as written.
        trackPlainEvent( "book_text links_show" );
    }

    public static void trackBookTextLinksClick() {
        trackPlainEvent( "book_text links_click" );
    }

    // ------------------我的订阅---------------------------
    public static void trackMsSearchClick() {
        // The two subscription search entries use the type "Navi", and the rest of this group uses
        // "ms".
        trackEventWithParams( "ms_search_click", "Navi", null );
    }

    public static void trackMsAddSearchClick() {
        trackEventWithParams( "ms_add_search_click", "Navi", null );
    }

    public static void trackAddMoreClick() {
        trackEventWithParams( "addmore_click", "ms", null );
    }

    public static void trackSourceClick() {
        trackEventWithParams( "source_click", "ms", null );
    }

    public static void trackGroupClick() {
        trackEventWithParams( "group_click", "ms", null );
    }

    public static void trackAddClick() {
        trackEventWithParams( "add_click", "ms", null );
    }

    public static void trackManageClick() {
        trackEventWithParams( "manage_click", "ms", null );
    }

    public static void trackOffEnterClick() {
        trackEventWithParams( "off_enter_click", "ms", null );
    }

    // ------------------订阅推荐---------------------------
    public static void trackRecommendClick() {
        // Recommendation events use the type "ms_sc". Some keys here, such as "cancel_click" and
        // "recommend_click", also appear with other types in the manage and group sections, and
        // only the type keeps them apart.
        trackEventWithParams( "recommend_click", "ms_sc", null );
    }

    public static void trackClickCategoryClick() {
        trackEventWithParams( "clickcategory_click", "ms_sc", null );
    }

    public static void trackMiniCategoryClick() {
        trackEventWithParams( "minicategory_click", "ms_sc", null );
    }

    public static void trackRecommendDetailClick() {
        trackEventWithParams( "recommend_detail_click", "ms_sc", null );
    }

    public static void trackCategoryDetailClick() {
        trackEventWithParams( "category_detail_click", "ms_sc", null );
    }

    public static void trackRecommendAddClick() {
        trackEventWithParams( "recommend_add_click", "ms_sc", null );
    }

    public static void trackCategoryAddClick() {
        trackEventWithParams( "category_add_click", "ms_sc", null );
    }

    public static void trackDetailAddClick() {
        trackEventWithParams( "detail_add_click", "ms_sc", null );
    }

    public static void trackCancelClick() {
        trackEventWithParams( "cancel_click", "ms_sc", null );
    }

    public static void trackDetailCancelClick() {
        trackEventWithParams( "detail_cancel_click", "ms_sc", null );
    }

    // ------------------管理---------------------------
    public static void trackSelectClick() {
        // Subscription management events use the type "ms_manage".
        trackEventWithParams( "select_click", "ms_manage", null );
    }

    public static void trackMoveGroupMove() {
        trackEventWithParams( "movegroup_move", "ms_manage", null );
    }

    public static void trackMoveMove() {
        trackEventWithParams( "move_move", "ms_manage", null );
    }

    public static void trackRenameClick() {
        trackEventWithParams( "rename_click", "ms_manage", null );
    }

    public static void trackManageCancelClick() {
        // Same key as trackCancelClick; the type "ms_manage" separates it from the "ms_sc" event.
        trackEventWithParams( "cancel_click", "ms_manage", null );
    }

    public static void trackManageGroupClick() {
        trackEventWithParams( "group_click", "ms_manage", null );
    }

    // ------------------分组---------------------------
    public static void trackAllClick() {
        // Subscription group events use the type "ms_group".
        trackEventWithParams( "all_click", "ms_group", null );
    }

    public static void trackGroupRecommendClick() {
        // Same key as trackRecommendClick, separated by type.
        trackEventWithParams( "recommend_click", "ms_group", null );
    }

    public static void trackOthersClick() {
        trackEventWithParams( "others_click", "ms_group", null );
    }

    public static void trackNewClick() {
        trackEventWithParams( "new_click", "ms_group", null );
    }

    public static void trackCloseClick() {
        trackEventWithParams( "close_click", "ms_group", null );
    }

    public static void trackPopupClick() {
        trackEventWithParams( "popup_click", "ms_group", null );
    }

    // ------------------通用事件---------------------------
    public static void trackEventRaw( String event, String value, String field ) {
        // Gives callers the shared helper for any key, type and param not covered by a named
        // method; the null tracker check still applies.
        trackEventWithParams( event, value, field );
    }

    // -------------------收益---------------------------
    public static void trackIncomeBookClick() {
        // Income events use the fixed type "income" and no param.
        trackEventWithParams( "incomebook_click", "income", null );
    }

    public static void trackMenuBuyClick() {
        trackEventWithParams( "menubuy_click", "income", null );
    }

    public static void trackBuyMultiplePagesClick() {
        trackEventWithParams( "buymultiplepages_click", "income", null );
    }

    public static void trackAutoBuyCancelClick() {
        trackEventWithParams( "autobuycancle_click", "income", null );
    }

    public static void trackBuySingleClick() {
        trackEventWithParams( "buysingle_click", "income", null );
    }

    // ------------------阅读器书末作者点击---------------------------
    public static void trackEndAuthorClick() {
        // The reader's book-end and toolbar events from here to the my-books section use the type
        // "book".
        trackEventWithParams( "end_author_click", "book", null );
    }

    // ---------------------drop-off关闭按钮---------------------------
    public static void trackCloseDropOff() {
        trackEventWithParams( "close_drop_off", "book", null );
    }

    // ---------------------一键下一章按钮点击---------------------------
    public static void trackSettingMoreAllNextClick() {
        trackEventWithParams( "setting_more_all_next_click", "book", null );
    }

    // ------------------我的书籍点击---------------------------
    public static void trackMbFilterClick() {
        // My-books events use the type "mb". Several keys, such as "addmore_click", "manage_click"
        // and "group_click", repeat ones used by the subscription pages and differ only by type.
        trackEventWithParams( "filter_click", "mb", null );
    }

    public static void trackMbSearchClick() {
        trackEventWithParams( "search_click", "mb", null );
    }

    public static void trackMbAddMoreClick() {
        trackEventWithParams( "addmore_click", "mb", null );
    }

    public static void trackImportLocalClick() {
        trackEventWithParams( "import_local_click", "mb", null );
    }

    public static void trackWifiImportClick() {
        trackEventWithParams( "WiFi_import_click", "mb", null );
    }

    public static void trackMbManageClick() {
        trackEventWithParams( "manage_click", "mb", null );
    }

    public static void trackListModelClick() {
        trackEventWithParams( "list_model_click", "mb", null );
    }

    public static void trackCoverModelClick() {
        trackEventWithParams( "cover_model_click", "mb", null );
    }

    public static void trackLinkClick() {
        trackEventWithParams( "link_click", "mb", null );
    }

    public static void trackLinkCloseClick() {
        trackEventWithParams( "link_close_click", "mb", null );
    }

    public static void trackFattenClick() {
        trackEventWithParams( "fatten_click", "mb", null );
    }

    public static void trackFattenButtonClick() {
        trackEventWithParams( "fatten_button_click", "mb", null );
    }

    public static void trackStickClick() {
        trackEventWithParams( "stick_click", "mb", null );
    }

    public static void trackMbBookClick() {
        trackEventWithParams( "book_click", "mb", null );
    }

    public static void trackMbGroupClick() {
        trackEventWithParams( "group_click", "mb", null );
    }

    public static void trackGroupChooseClick() {
        trackEventWithParams( "group_choose_click", "mb", null );
    }

    public static void trackChooseLocalClick() {
        trackEventWithParams( "choose_local_click", "mb", null );
    }

    public static void trackChooseBaoyueClick() {
        trackEventWithParams( "choose_baoyue_click", "mb", null );
    }

    // ------------------我的书籍分组点击---------------------------
    public static void trackAddFattenClick() {
        // Group actions on my books use the type "mb_group"; "rename_click" also appears under
        // "ms_manage".
        trackEventWithParams( "add_fatten_click", "mb_group", null );
    }

    public static void trackRemoveFattenClick() {
        trackEventWithParams( "remove_fatten_click", "mb_group", null );
    }

    public static void trackAddStickClick() {
        trackEventWithParams( "add_stick_click", "mb_group", null );
    }

    public static void trackRemoveStickClick() {
        trackEventWithParams( "remove_stick_click", "mb_group", null );
    }

    public static void trackChooseGroupClick() {
        trackEventWithParams( "choose_group_click", "mb_group", null );
    }

    public static void trackRemoveGroupClick() {
        trackEventWithParams( "remove_group_click", "mb_group", null );
    }

    public static void trackNewGroupClick() {
        trackEventWithParams( "new_group_click", "mb_group", null );
    }

    public static void trackCloseGroupClick() {
        trackEventWithParams( "close_group_click", "mb_group", null );
    }

    public static void trackMbRenameClick() {
        trackEventWithParams( "rename_click", "mb_group", null );
    }

    /**
     * These detail and download events go back to the type "mb".
     */
    public static void trackDetailBaoyueClick() {
        trackEventWithParams( "detail_baoyue_click", "mb", null );
    }

    public static void trackDetailBookClick() {
        trackEventWithParams( "detail_book_click", "mb", null );
    }

    public static void trackDownloadClick() {
        trackEventWithParams( "download_click", "mb", null );
    }

    public static void trackDeleteBookClick() {
        // Manage-mode deletions use the type "mb_manage".
        trackEventWithParams( "delete_book_click", "mb_manage", null );
    }

    public static void trackDeleteGroupClick() {
        trackEventWithParams( "delete_group_click", "mb_manage", null );
    }

    public static void trackDeleteGroupBookClick() {
        // The key contains "&" and is sent as written.
        trackEventWithParams( "delete_group&book_click", "mb_manage", null );
    }

    public static void trackMbManageSelectClick() {
        // Same keys as the subscription manage events, separated by the "mb_manage" type.
        trackEventWithParams( "select_click", "mb_manage", null );
    }

    public static void trackMbManageGroupClick() {
        trackEventWithParams( "group_click", "mb_manage", null );
    }

    public static void trackCloseGroupListClick() {
        trackEventWithParams( "close_group_list_click", "mb", null );
    }

    public static void trackFattenSettingClick() {
        trackEventWithParams( "fatten_setting_click", "mb", null );
    }

    public static void trackWifiAutoDownloadClick() {
        // The key contains a space and is sent as written.
        trackEventWithParams( "WiFi_auto download_click", "mb", null );
    }

    public static void trackChapterRemindClick() {
        trackEventWithParams( "chapter_remind_click", "mb", null );
    }

    public static void trackBookFattenClick() {
        trackEventWithParams( "book_fatten_click", "mb", null );
    }

    // 广告
    public static void trackAdShow() {
        // Ad show and click here send the "Account" type and no ad key, unlike the ad_* methods
        // above that carry one.
        trackEventWithParams( "ad_show", "Account", null);
    }

    public static void trackAdClick() {
        trackEventWithParams( "ad_click", "Account", null);
    }
}
