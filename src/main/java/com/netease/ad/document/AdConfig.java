/*
 * Holds the ad SDK's process-wide settings in static fields and keeps some of them as strings in
 * the private SharedPreferences file "ntesaddata" through readConfig and setConfig. init must run
 * with a Context first so that density, city, province, URS and channel are loaded. Calls that
 * pass a null Context fall back to the AdManager instance's context. getCollectIDs puts app,
 * device and location fields into a JSON object, and SecretJson turns it into post data.
 * checkSendCollectIDs sends the collect variant when no successful send is recorded or the last
 * one is too old, and only a successful response records a new send time.
 */
package com.netease.ad.document;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.provider.Settings;

import com.netease.ad.AdManager;
import com.netease.ad.net.FBHttpRequester;
import com.netease.ad.net.IAdResponseListener;
import com.netease.ad.net.SecretJson;
import com.netease.ad.response.AdResponse;
import com.netease.ad.tool.AppLog;
import com.netease.ad.tool.DeviceInfo;
import com.netease.ad.tool.Tools;
import com.netease.ad.tool.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdConfig.
 */
public class AdConfig {

	/**
	 * Payload variants that getCollectIDs understands; each adds a different set of fields on top
	 * of the common ones.
	 */
	public static final int ADID_REQ = 0;
	public static final int ADID_COLLECT = 1;
	public static final int ADID_STATICS = 2;
	/**
	 * getAndroidId compares the platform ANDROID_ID to this value ignoring case and reports a
	 * match as an empty string.
	 */
	public static final String INVALID_ANDROID_ID="9774d56d682e549c";

	private static boolean isTest;
	private static String appID;
	private static String appID_md5;
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private static int delayTime;
	private static String longitude = "";
	private static String latitude = "";
	/**
	 * Stays 0 until setLocation is called, and it is sent only with a non-empty location.
	 */
	private static long gps_timestamp=0;
	private static int gloatype = 0;
	public static final String api_ver = AdManager.getSDKVersion();
	public static String curCity = "";
	public static String platform = "android";
	public static String curProvince = "";

	/**
	 * Default used until init replaces it with the display's densityDpi.
	 */
	static int dpi = 240;
	/**
	 * Holds the encrypted form written by setURS; init loads it back unchanged and getURS decrypts
	 * it.
	 */
	private static String curUrs = "";
	private static String curChannel = "";
	
	/**
	 * Preference keys under which the URS and the channel are persisted.
	 */
	public static String URS = "ad_loginURS";
	public static String CHANNEL = "ad_appChannel";
	
	public static void init(boolean bTest, Context ctx) {
		
		isTest = bTest;

		dpi = ctx.getResources().getDisplayMetrics().densityDpi;

		// With no default, an absent key leaves the field as "".
		curCity = readConfig(ctx, "city");
		curProvince = readConfig(ctx, "province");
		// Passing the current value as the default keeps what is already in memory when nothing is
		// stored.
		curUrs = readConfig(ctx, URS,curUrs);
		curChannel = readConfig(ctx, CHANNEL,curChannel);
	}
	
	/**
	 * An empty stored time makes the next checkSendCollectIDs treat the send as the first one.
	 */
	public static boolean clearCollectIDTime(Context ctx) {
		return setConfig(ctx,"ad_prev_collect_time","");
	}
	
	/**
	 * Stores System.currentTimeMillis through the AdManager context, because the Context passed is
	 * null.
	 */
	static boolean resetCollectIDTime() {
		return setConfig(null,"ad_prev_collect_time",Long.toString(System.currentTimeMillis()));
	}
	
	/**
	 * Posts the collect payload as the uid query parameter; the timestamp and uid are URL-encoded
	 * before they are appended to the base URL.
	 */
	private static void sendCollectIDs() {
		String uid = getCollectIDs(ADID_COLLECT);
		try {
			// getCollectIDs returns "" when building the JSON throws, and in that case nothing is
			// sent.
			if(uid.length()>0) {
				String postUrl = new StringBuffer(util.getURL(3))
				.append("?timestamp=")
			    .append(util.encode(util.timeStamp()))
			    .append("&uid=")
			    .append(util.encode(uid)).toString();
				
				AppLog.i("sendCollectIDs startup url:"+postUrl);
				
				new FBHttpRequester(postUrl).StartRequest(new IAdResponseListener(){

					public void OnAdRequestComplete(AdResponse reponse) {
						if (reponse != null && reponse.isSuccess()) {
							AppLog.i("collected id send success, update the send time.");
							// Only a successful response advances the stored time, so after a
							// failed or null response the next checkSendCollectIDs sends again.
							resetCollectIDTime();
						}
						else if (reponse != null) {
							AppLog.w("collected id send failed, result:" + reponse.iResult);
						}
						
					}});
			}
			else {
				 AppLog.w("getCollectIDs ADID_COLLECT result empty.");
			}
			
		} catch(Exception e) {
			AppLog.e("AdConfig sendCollectIDs error.", e);
		}
	}
	
	/**
	 * Returns true when a send was started, not when it succeeded. Example: stored 1000 and a
	 * current timestamp of 86401001 give elapse 86400001, which is above 86400000, so the payload
	 * is sent.
	 */
	public static boolean checkSendCollectIDs() {
		boolean bRet = false ;
		try {
			String prev_time = readConfig(null, "ad_prev_collect_time");
			if(prev_time.length()<=0) {
				bRet = true;
				AppLog.i("first time to send collect id.");
			}
			else {
			   // A stored value that is not a number throws here; the catch leaves bRet false, so
			   // no send happens until the value is cleared or reset.
			   long prevTime= Long.parseLong(prev_time);
			   long elpase = util.timeStamp() - prevTime;
			   // resend once a day
			   if(elpase>86400000L) {
				   AppLog.i("elpase :"+elpase+" should send id again.");
				   bRet = true;
			   }
			}
		} catch(Exception ex) {
			  ex.printStackTrace();
		}
		if(bRet) {
			sendCollectIDs();
		}
		return bRet;
	}
	
	/**
	 * On the first call the current timestamp is stored; later calls return that stored value, so
	 * it stays fixed while the preferences survive. If the stored text cannot be parsed, the
	 * result is 0.
	 */
	public static long getPersistedTime() {
		long timeStamp = 0;
		try {
		String str = readConfig(null,"da_persistedTime");
		if(str.length()<=0) {
			timeStamp = util.timeStamp();
			setConfig(null, "da_persistedTime", Long.toString(timeStamp));	
		}
		else {
			timeStamp = Long.parseLong(str);
		}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return timeStamp;
	}

	public static int getDpi() {
		return dpi;
	}
	
	public static String getAppID() {
		return appID;
	}
	
	public static String getAppIDMD5() {
		return appID_md5;
	}

	public static void setAppID(String appid) {
		appID = appid;
		// The MD5 is computed once here; later readers get the cached value.
		appID_md5 = Tools.getMD5(appID);
	}

	public static int getDelayTime() {
		return delayTime;
	}

	public static void setDelayTime(int time) {
		delayTime = time;
	}

	public static boolean isTest() {
		return isTest;
	}
	
	public static void setLocation(String longi, String lati) {
		longitude = longi;
		latitude = lati;
		// Records when this location was set, and getCollectIDs sends it as gps_timestamp.
		gps_timestamp = util.timeStamp();
	}

	/**
	 * 标识是否第一次获取经纬信息
	 * @param type  前x次
	 */
	public static void setLocationType(int type){
		gloatype = type;
	}
	/**
	 * 获取当前获取经纬信息
	 * @return 第x次获取位置
	 */
	public static int getLocationType(){
		return gloatype;
	}
	
	public static String getLongitude() {
		return longitude;
	}
	
	public static String getLatitude() {
		return latitude;
	}
	
	public static long getGpsTimeStamp() {
		return gps_timestamp;
	}
	
	public static void setURS(String urs) {
		// An empty URS is stored as "" instead of being encrypted, and getURS then returns "".
		if(Tools.isEmpty(urs)) {
			curUrs = "";
		}
		else {
			curUrs = util.encrypt(urs);
		}
		setConfig(null,AdConfig.URS,curUrs);
	}

	public static void setChannel(String channel) {
		curChannel = channel;
		setConfig(null,AdConfig.CHANNEL,curChannel);
	}
	
	public static String getURS() {
		return Tools.isEmpty(curUrs) ? "":util.decrypt(curUrs);
	}

	public static String getChannel() {
		return curChannel;
	}
	
	public static String readConfig(Context ctx, String key, String defaultValue) {
		String ret = readConfig(ctx, key);
		// A null or empty stored value both fall back to the default.
		return ret != null && ret.length() >0? ret:defaultValue;
	}
	

	/**
	 * Returns "" for a null key, when no context is available, when the key is absent, or when
	 * reading throws.
	 */
	public static String readConfig(Context ctx, String key) {
		String str = "";
		if (key == null) {
			return str;
		}
		try {
			Context context = (ctx == null) ? AdManager.getInstance().getContent() : ctx;
			if (context != null) {
				SharedPreferences mySharedPreferences = context.getSharedPreferences("ntesaddata", Context.MODE_PRIVATE);
				str = mySharedPreferences.getString(key, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Returns the result of commit. A null key or value returns false and writes nothing.
	 */
	public static boolean setConfig(Context ctx, String key, String value) {
		boolean bRet = false;
		if (key == null || value == null) {
			return bRet;
		}
		try {
			Context context = (ctx == null) ? AdManager.getInstance()
					.getContent() : ctx;
			if (context != null) {
				SharedPreferences mySharedPreferences = context
						.getSharedPreferences("ntesaddata", Context.MODE_PRIVATE);
				SharedPreferences.Editor editer = mySharedPreferences.edit();
				editer.putString(key, value);
				bRet = editer.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * Writes all pairs in a single commit, so they are saved together or not at all. Arrays of
	 * different lengths write nothing and return false.
	 */
	public static boolean setConfigS(Context ctx, String[] keys, String[] values) {
		boolean bRet = false;
		if (keys == null || values == null) {
			return bRet;
		}
		try {
			if(keys.length != values.length) {
				return bRet;
			}
			Context context = (ctx == null) ? AdManager.getInstance()
					.getContent() : ctx;
			if (context != null) {
				SharedPreferences mySharedPreferences = context
						.getSharedPreferences("ntesaddata", Context.MODE_PRIVATE);
				SharedPreferences.Editor editer = mySharedPreferences.edit();
				for(int i=0;i<keys.length;i++) {
					editer.putString(keys[i], values[i]);
				}
				bRet = editer.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bRet;
	}	
	
	/**
	 * Puts the common fields (app, urs, imei, sdkVersion, and mac when Wi-Fi info exists) first,
	 * then adds the fields of the chosen variant. Any type other than the three constants gets
	 * only the common fields.
	 */
	public static String getCollectIDs(int type) {
		String result="";
		try {
			JSONObject jsonSend = new JSONObject();
			jsonSend.put("app", AdConfig.getAppID());
			jsonSend.put("urs", AdConfig.getURS());
			jsonSend.put("imei", DeviceInfo.getIMEI());
			jsonSend.put("sdkVersion",AdManager.getSDKVersion());
			WifiInfo mWifi = DeviceInfo.getWifiInfo();
			if(mWifi!=null) {
				jsonSend.put("mac",mWifi.getMacAddress());
			}

			switch (type) {
			case ADID_REQ:
				jsonSend.put("network_status",DeviceInfo.getNetWorkType());
				jsonSend.put("android_id", getAndroidId());
				if(mWifi!=null && mWifi.getBSSID()!=null)
				jsonSend.put("bssid", mWifi.getBSSID());				
				// Location fields are added only when both coordinates are non-empty, so a
				// location set with one empty value is left out.
				if (longitude.length() > 0 && latitude.length() > 0) {
					jsonSend.put("la", latitude);
					jsonSend.put("lo", longitude);
					jsonSend.put("gps_timestamp", gps_timestamp);
					jsonSend.put("loa_type",AdConfig.getLocationType());
				}
			    break;
			case ADID_COLLECT:
				jsonSend.put("android_id", getAndroidId());
				jsonSend.put("os",DeviceInfo.getOSName());
				jsonSend.put("os_ver",DeviceInfo.getOSVersion());
				jsonSend.put("company",DeviceInfo.getManufacturer());
				jsonSend.put("scr_res", AdManager.getInstance().width_screen+"x"+AdManager.getInstance().height_screen);
				jsonSend.put("agent_type",DeviceInfo.getAgentType());	
				if(mWifi!=null && mWifi.getBSSID()!=null)
				jsonSend.put("bssid", mWifi.getBSSID());				
				if (longitude.length() > 0 && latitude.length() > 0) {
					jsonSend.put("la", latitude);
					jsonSend.put("lo", longitude);
					jsonSend.put("gps_timestamp", gps_timestamp);
					jsonSend.put("loa_type",AdConfig.getLocationType());
				}
				jsonSend.put("datype", "adsdk");
				jsonSend.put("uptime", util.timeStamp());
				// On first use this call also writes the persisted time into the preferences.
				jsonSend.put("persistedTime", AdConfig.getPersistedTime());
				jsonSend.put("appVer", DeviceInfo.getAppVersion());
				jsonSend.put("appChannel", AdConfig.getChannel());
				jsonSend.put("daid", DeviceInfo.getDASystemUUID());
				jsonSend.put("model", DeviceInfo.getModel());
				jsonSend.put("carrier", DeviceInfo.getOperatorName());
				jsonSend.put("network_status", DeviceInfo.getNetWorkType());
				jsonSend.put("language", DeviceInfo.getLanguage());
				jsonSend.put("country", DeviceInfo.getCountry());
				break;
			case ADID_STATICS:
				jsonSend.put("agent_type",DeviceInfo.getAgentType());
				jsonSend.put("network_status",DeviceInfo.getNetWorkType());
				break;
			}
			// A JSONException anywhere above skips this line, and the method returns "".
			result = SecretJson.getPostDataEx(jsonSend.toString(),false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getAndroidId() {
		// Needs the AdManager context to be set; its content resolver supplies the secure setting.
		String androidId = Settings.Secure.getString(AdManager.getInstance()
				.getContent().getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null || androidId.toLowerCase().equals(AdConfig.INVALID_ANDROID_ID)) {
			androidId = "";
		}
		return androidId;
	}
}
