/*
 * Resolves service endpoint addresses and a few user settings through static methods. Each URL
 * getter calls getCached, which first runs ensureLoaded to fill the shared static cache from
 * config rows of type -1. The getter then falls back on a built-in default when the key is missing
 * or empty. saveServiceUrls takes links from a server response, puts their resolved addresses into
 * the same cache, and writes them to the config table with type -1 so that ensureLoaded finds them
 * on a later start. getSetting reads from one of two key-value stores, chosen by useAltPrefs.
 */
package com.netease.pris.config;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.netease.Log.Logger;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.app.AppConfig;
import com.netease.pris.atom.Link;
import com.netease.pris.cache.AccountStore;
import com.netease.pris.protocol.UrlConstants;
import com.netease.pris.provider.Config;
import com.netease.pris.provider.PrisDatabaseHelper;
import com.netease.settings.SettingsProvider;
import com.netease.settings.SharedPrefsStore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

/**
 *	获取各个URL,统一从该接口获取
 */
@Deprecated
public class PrisConfig {
	/**
	 * Chooses the store getSetting reads. When true it reads SharedPrefsStore, otherwise
	 * SettingsProvider. Nothing shown here changes it.
	 */
	static boolean useAltPrefs = false;

	/**
	 * Group name used both for getSetting lookups and as the group_name column of every row
	 * bindConfigRow writes.
	 */
	private static String prefsName = "con_user";
	
	/**
	 * Whitelist of config names. ensureLoaded and saveServiceUrls put only names in this set into
	 * the cache, so any other rel coming from the server or the database is never returned by a
	 * getter.
	 */
	static final HashSet<String> configKeys = new HashSet<String>();
	static {
		// login url
		configKeys.add("pris_login");
		configKeys.add("pris_coverImage");
		configKeys.add("pris_shortUrl");
		// user url
		configKeys.add("pris_userGet");
		configKeys.add("pris_userModifyInfo");
		configKeys.add("pris_userModifyIcon");
		// subscribe url
		configKeys.add("pris_subList");
		configKeys.add("pris_subRecommend");
		configKeys.add("pris_subGet");
		configKeys.add("pris_subAdd");
		configKeys.add("pris_subDel");
		configKeys.add("pris_subGetSummary");
		configKeys.add("pris_subRefresh");
		// illegal url
		configKeys.add("pris_illegalReport");
		// information get url
		configKeys.add("pris_infoGet");
		// content collect url
		configKeys.add("pris_favoriteAdd");
		configKeys.add("pris_favoriteDel");
		configKeys.add("pris_favoriteGet");
		// statistics report url 
		configKeys.add("pris_statisticsReport");
		configKeys.add("pris_SaveSubSequence");
		//自定义字体下载
		configKeys.add("pris_font");
		//搜索引擎
		configKeys.add("pris_searchEngine");
		//错误报告
		configKeys.add("pris_errReport");
		configKeys.add("pris_youdaoReaderAuth");
		//加入购物车
		configKeys.add("pris_addBookToCart");
		configKeys.add("pris_book");
		
		configKeys.add("pris_bookCapability");
		//sns sync
		configKeys.add("pris_snsSync");
		configKeys.add("pris_subNodeList");
		configKeys.add("pris_recharge");
		configKeys.add("pris_bookBuy");
		configKeys.add("pris_sectionBuy");
		configKeys.add("pris_upgrade");
		configKeys.add("pris_activities");
		configKeys.add("pris_point");
		configKeys.add("pris_baoyueBuy");
		configKeys.add("pris_master_info");
		configKeys.add("pris_master_level");
		configKeys.add("pris_carnival");
		configKeys.add("pris_qiandao");
		configKeys.add("pris_hongbao");
		configKeys.add("pris_hongbao_exchange");
	}


	/**
	 * Name-to-URL map shared by all getters. ensureLoaded locks on it while loading, and a load
	 * runs only while the map is empty.
	 */
	static HashMap<String,String> cache = new HashMap<String, String>();
	/**
	 * Set once the query returns a cursor, so an empty result is not queried again. It stays false
	 * if the query returns null, which lets the next getter call retry.
	 */
	private static boolean loaded = false;

	public static String getServerBase() {
		return AccountStore.getAccountName();
	}

	public static String getServerBackup() {
		return AccountStore.getDecodedName();
	}

	public static String getServerAlternate() {
		return AccountStore.getNickname();
	}

	public static String getServerSecondary() {
		return AccountStore.getPassword();
	}

	/**
	 * Like every getter below, returns the cached value when it is non-empty and a fixed default
	 * otherwise. A cached value may be absolute because saveServiceUrls prefixes relative hrefs
	 * with a base, while several defaults are relative paths.
	 */
	public static String getLoginUrl() {
		String val = getCached("pris_login");
		if(TextUtils.isEmpty(val)) {
			val = "/user/login.atom";
		}
		return val;
	}
	
	public static String getShortUrl() {
		String val = getCached("pris_shortUrl");
		if(TextUtils.isEmpty(val)) {
			val = "/shortUrl.atom";
		}
		return val;
	}

	public static String getUserGetUrl() {
		String val = getCached("pris_userGet");
		if(TextUtils.isEmpty(val)) {
			val = "/user/get.atom";
		}
		return val;
	}

	public static String getRecommendUrl() {
		String val = getCached("pris_subRecommend");
		if(TextUtils.isEmpty(val)) {
			val = "/recommend.atom";
		}
		return val;
	}
	public static String getAddSubUrl() {
		String val = getCached("pris_subAdd");
		if(TextUtils.isEmpty(val)) {
			val = "/addsub.atom";
		}
		return val;
	}

	public static String getDelSubUrl() {
		String val = getCached("pris_subDel");
		if(TextUtils.isEmpty(val)) {
			val = "/delsub.atom";
		}
		return val;
	}

	public static String getSubSummaryUrl() {
		String val = getCached("pris_subGetSummary");
		if(TextUtils.isEmpty(val)) {
			val = "/user/subsummary.atom";
		}
		return val;
	}
	
	public static String getSubRefreshUrl() {
		String val = getCached("pris_subRefresh");
		if(TextUtils.isEmpty(val)) {
			val = "/getsub.atom";
		}
		return val;
	}

	public static String getIllegalReportUrl() {
		String val = getCached("pris_illegalReport");
		if(TextUtils.isEmpty(val)) {
			val = "/ilg.atom";
		}
		return val;
	}
	
	public static String getFavoriteAddUrl() {
		String val = getCached("pris_favoriteAdd");
		if(TextUtils.isEmpty(val)) {
			val = "/addfavor.atom";
		}
		return val;
	}

	public static String getFavoriteDelUrl() {
		String val = getCached("pris_favoriteDel");
		if(TextUtils.isEmpty(val)) {
			val = "/delfavor.atom";
		}
		return val;
	}

	public static String getFavoriteGetUrl() {
		String val = getCached("pris_favoriteGet");
		if(TextUtils.isEmpty(val)) {
			val = "/myfavor.atom";
		}
		return val;
	}

	public static String getStatisticsReportUrl() {
		String val = getCached("pris_statisticsReport");
		if(TextUtils.isEmpty(val)) {
			val = "/statistics/report.atom";
		}
		return val;
	}
	//自定义字体下载
	public static String getFontUrl() {
		String val = getCached("pris_font");
		if(TextUtils.isEmpty(val)) {
			val = "/fonts.atom";
		}
		return val;
	}
	
	/**
	 * The default is a template whose {searchTerms} placeholder is returned unreplaced.
	 */
	public static String getSearchEngineUrl() {
		String val = getCached("pris_searchEngine");
		if(TextUtils.isEmpty(val)) {
			val = "/html/search.atom?search={searchTerms}";
		}
		return val;
	}

	public static String getErrReportUrl() {
		String val = getCached("pris_errReport");
		if(TextUtils.isEmpty(val)) {
			val = "/reportError.atom";
		}
		return val;
	}
	
	public static String getYoudaoAuthUrl() {
		String val = getCached("pris_youdaoReaderAuth");
		if(TextUtils.isEmpty(val)) {
			val = "/customNode/youdaoverify.atom";
		}
		return val;
	}
	
	public static String getAddBookToCartUrl() {
		String val = getCached("pris_addBookToCart");
		if(TextUtils.isEmpty(val)) {
			val = "https://ebook.example/book/addToCart.atom";
		}
		return val;
	}
	
	public static String getBookUrl() {
		String val = getCached("pris_book");
		if(TextUtils.isEmpty(val)) {
			val = "https://ebook.example/books";
		}
		return val;
	}

	/**
	 * This getter and the next two fall back on UrlConstants fields instead of literals.
	 */
	public static String getQiandaoUrl(){
		String val = getCached("pris_qiandao");
		if (TextUtils.isEmpty(val)) {
			val = UrlConstants.DAILY_SIGN_URL;
		}
		return val;
	}

	public static String getHongbaoUrl(){
		String val = getCached("pris_hongbao");
		if (TextUtils.isEmpty(val)) {
			val = UrlConstants.HONGBAO_URL;
		}
		return val;
	}

	public static String getHongbaoExchangeUrl(){
		String val = getCached("pris_hongbao_exchange");
		if (TextUtils.isEmpty(val)) {
			val = UrlConstants.EXCHANGE_URL;
		}
		return val;
	}

	
	public static String getBookCapabilityUrl(){
		String val = getCached("pris_bookCapability");
		if(TextUtils.isEmpty(val)){
			val = "/getClientCapability.atom";
		}
		return val;
	}
	
	public static String getSnsSyncUrl(){
		String val = getCached("pris_snsSync");
		if(TextUtils.isEmpty(val)){
			val = "/token.atom";
		}
		return val;
	}
	
	public static String getSubNodeListUrl(){
		String val = getCached("pris_subNodeList");
		if(TextUtils.isEmpty(val)){
			val = "/content/Node.atom";
		}
		return val;		
	}

	public static String getRechargeUrl(){
		String val = getCached("pris_recharge");
		if(TextUtils.isEmpty(val)){
			val = "http://m.bookstore.example/recharge/form.do?platform=1&internal=true";
		}
		return val;		
	}

	public static String getBookBuyUrl(){
		String val = getCached("pris_bookBuy");
		if(TextUtils.isEmpty(val)){
			val = "http://m.bookstore.example/trade/build/book.do?platform=1&internal=true";
		}
		return val;		
	}
	
	public static String getSectionBuyUrl(){
		String val = getCached("pris_sectionBuy");
		if(TextUtils.isEmpty(val)){
			val = "http://m.bookstore.example/trade/build/article.do?platform=1&internal=true";
		}
		return val;		
	}
	
	public static String getBaoyueBuyUrl(){
		String val = getCached("pris_baoyueBuy");
		if(TextUtils.isEmpty(val)){
			val = "http://m.bookstore.example/baoyue/preview.do?internal=true";
		}
		return val;		
	}
	
	public static String getUpgradeUrl(){
		String val = getCached("pris_upgrade");
		if(TextUtils.isEmpty(val)){
			val = "http://upgrade.example/au/m/update.xml";
		}
		return val;		
	}
	
	public static String getActivitiesUrl(){
		String val = getCached("pris_activities");
		if(TextUtils.isEmpty(val)){
			val = "http://m.bookstore.example/special/002163EC/activebannner.html";
		}
		return val;		
		
	}
	
	public static String getPointUrl(){
		String val = getCached("pris_point");
		if(TextUtils.isEmpty(val)){
			val = "http://m.bookstore.example/mall.do?internal=true";
		}
		return val;		
	}
	
	public static String getCarnivalUrl() {
		String val = getCached("pris_carnival");
		if(TextUtils.isEmpty(val)){
			val = "http://m.bookstore.example/tiger/yuedu_carnival.do?internal=true&amp;platform=3";
		}
		return val;		
	}

	public static String getMasterLevelUrl() {
		String val = getCached("pris_master_level");
		if(TextUtils.isEmpty(val)){
			val = "http://m.bookstore.example/grant/masterLevel.do?internal=true&amp;platform=3";
		}
		return val;		
	}

	public static String getMasterInfoUrl() {
		String val = getCached("pris_master_info");
		if(TextUtils.isEmpty(val)){
			val = "http://m.bookstore.example/grant/masterInfo.do?internal=true&amp;platform=3";
		}
		return val;		
	}

	/**
	 * Returns null for names that were neither loaded nor saved, which every getter treats the
	 * same as an empty value.
	 */
	private static String getCached(String name) {
		ensureLoaded();
		return cache.get(name);
	}

	// 从数据库加载预置的服务地址（type = -1），只加载一次
	public static boolean ensureLoaded() {
		// Holding the cache lock means concurrent first calls query the database only once,
		// because a later caller finds the cache filled or loaded set.
		synchronized(cache) {
			// Either condition stops a reload: a non-empty cache, for example one filled by
			// saveServiceUrls, or an earlier query that returned a cursor, even if no row matched.
			if(cache.size() == 0 && !loaded) {
				Context context = ShareTextHelper.getContext();
				// Selects name and value of config rows with type -1, the type bindConfigRow
				// writes, so column 0 is the name and column 1 the value.
				Cursor cursor = context.getContentResolver().query(
						Config.CONTENT_URI, new String[]{"name", "value"}, "type = -1", null, null);
				if(cursor != null) {
					try {
						if(cursor.moveToFirst()) {
							do {
								String name = cursor.getString(0);
								if(configKeys.contains(name)) {
									cache.put(name,cursor.getString(1));
								}
							} while(cursor.moveToNext());
						}
						cursor.close();
					} catch (Exception e) {
					}
					// Reached even when reading rows threw, since the catch swallows the
					// exception. Rows read before the failure stay cached.
					loaded = true;
				}
			}
		}
		// Returns true whether or not anything was loaded.
		return true;
	}

	/**
	 * Returns at once when context is null or links is empty. For example, with baseUrl set, a
	 * pris_font link whose href is a relative path is cached as baseUrl followed by that path,
	 * while its database row keeps the href as received.
	 */
	public static void saveServiceUrls(Context context, LinkedList<Link> links, String baseUrl) {
		if(context == null || links.size() <= 0) {
			return;
		}

		//先加载已保存的地址，否则写入缓存后将不再从数据库加载
		ensureLoaded();

		// The cache is updated before the database write, so getters see the new addresses even if
		// the transaction below fails.
		for(Link link: links) {
			String name = link.getRel();
			String url = link.getHref();
			// URLUtil.isNetworkUrl is true only for http and https addresses. Anything else, such
			// as a relative path, gets baseUrl prepended when a baseUrl is given and is left
			// unchanged otherwise.
			if(!URLUtil.isNetworkUrl(url) && !TextUtils.isEmpty(baseUrl)) {
				//not a network url, need append with base url
				url = baseUrl + url;
			}
			if(configKeys.contains(name)) {
				cache.put(name, url);
			}
		}

		long start = System.currentTimeMillis();

		PrisDatabaseHelper helper = PrisDatabaseHelper.getInstance(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		SQLiteStatement stmt = null;
		db.beginTransaction();
		try {
			int count = links.size();
			StringBuilder sb = new StringBuilder();
			// INSERT OR REPLACE makes a row that breaks a uniqueness constraint replace the old
			// row instead of aborting. One compiled statement is rebound and run for each link
			// inside a single transaction.
			sb.append(" INSERT OR REPLACE INTO ").append("config")
			.append("(").append("group_name").append(",").append("name").append(",")
			.append("value").append(",").append("type").append(")")
			.append(" VALUES ").append("(?,?,?,?);");
			stmt = db.compileStatement(sb.toString());

			// Unlike the cache loop, this loop writes every link, including rels outside
			// configKeys and hrefs without the base prefix.
			for(int i = 0; i < count; i++) {
				Link link = links.get(i);
				bindConfigRow(db, link, stmt);
			}
			// Only reached when no exception escaped. bindConfigRow catches its own errors, so one
			// failed row does not roll back the others.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// endTransaction commits when the transaction was marked successful and rolls back
		// otherwise. The statement is closed only after the transaction ends.
		db.endTransaction();
		if(stmt != null) {
			stmt.close();
		}

		// Elapsed milliseconds of the cache update and database write, logged only when
		// AppConfig.DEBUG is set.
		long sdQuery = System.currentTimeMillis() - start;
		if(AppConfig.DEBUG)
			Logger.e("PRISConfig", "save Service URL time is: " + sdQuery);

	}

	/**
	 * Does nothing when any argument is null. Otherwise binds one row and runs the statement:
	 * group_name from prefsName, name from rel, value from href (NULL when absent), and type -1.
	 * Exceptions are printed and swallowed.
	 */
	public static void bindConfigRow(SQLiteDatabase db, Link link, SQLiteStatement stmt) {
		if (db==null || link==null || stmt==null) {
			return;
		}
		
		try {
			stmt.bindString(1, prefsName);
			if (link.getRel() != null) {
				stmt.bindString(2, link.getRel());
			} else {
				stmt.bindNull(2);
			}
			
			if (link.getHref() != null) {
				stmt.bindString(3, link.getHref());
			} else {
				stmt.bindNull(3);
			}
			
			// Type -1 is the value ensureLoaded queries, which makes this row visible to the next
			// load.
			stmt.bindLong(4, -1L);
			stmt.execute();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks up the setting under the prefsName group in whichever store useAltPrefs selects,
	 * passing defaultValue on to that store.
	 */
	public static String getSetting(String setting, String defaultValue) {
		if(useAltPrefs) {
			return SharedPrefsStore.getInstance().getString(prefsName, setting, defaultValue);
		} else {
			return SettingsProvider.getInstance().getValue(prefsName, setting, defaultValue);
		}
	}

	public static String getSoftwareVersion() {
		return getSetting("software_version", null);
	}

	/**
	 * A missing value yields the default "true", so the user counts as logging in for the first
	 * time. Boolean.parseBoolean treats any stored text other than "true" (in any case) as false.
	 */
	public static boolean isFirstLogin() {
		return Boolean.parseBoolean(getSetting("first_login", Boolean.toString(true)));
	}

	/**
	 * Uses the same parsing as isFirstLogin, so notifications count as on until the setting holds
	 * some other value.
	 */
	public static boolean isNotificationOn()
	{
		return Boolean.parseBoolean(getSetting("notification_option", Boolean.toString(true)));
	}

}
