/*
 * Asks a server whether a newer version of the app exists and turns the answer into a screen or a
 * notification. checkUpdate builds a GET URL with device and version parameters and runs it
 * through a lazily built shared HttpClient in executeRequest. handleResponse follows a temporary
 * redirect itself and parses a 200 body into an UpdateDesc; when an update exists, buildBundle
 * packs it for the update activity. The inner flag chooses between starting that activity and
 * showing toasts directly, or storing the bundle in MainGridActivity and posting a notification.
 */
package com.netease.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.Log.Logger;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.BaseRequest;

import com.netease.request.LoadRequest;
import com.netease.request.ProxyConfigManager;
import com.netease.juvpris.R;
import com.netease.xml.XmlParseException;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.activity.PRISActivityUpdate;
import com.netease.pris.app.PrisApp;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.pris.image.ScreenUtils;
import com.netease.service.task.ServiceFacade;
import com.netease.net.cache.CacheManager;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * A set of helper methods for update
 */
public class UpdateConfig {
	/**
	 * Shared client, built on first use by initHttpClient and set back to null after each request
	 * that returns normally, so the next request builds it again with the current proxy setting.
	 */
	private static HttpClient httpClient;
	public static final String rootDir = CacheManager.getSdRootDir();
	
	public static String pendingUrl = null;
	public static String pendingMd5 = null;
	public static String pendingSize = null;
	public static String pendingName = null;
	public static String pendingPath = null;
	public static String pendingVersion = null;
	
	public static int updateState = -1;
	
	/**
	 * Last failure code set by executeRequest, one value per exception kind; a successful request
	 * leaves it unchanged.
	 */
	private static int errorCode = 0;
	
	/**
	 * Compute a md5 based on stream
	 * @param ins stream
	 * @return md5 string
	 */
	public static String computeMd5(InputStream ins) {
		// Reads the stream to its end in 1024-byte chunks; a null stream or any failure while
		// reading or hashing gives null. The stream is not closed here.
		String md5 = null;
		if (ins != null) {
			int numbytes = 0;
			MessageDigest md = null;
			byte[] databuf = new byte[1024];
			try {												
				md = MessageDigest.getInstance("MD5");
				while ((numbytes = ins.read(databuf, 0, 1024)) != -1) {
					md.update(databuf, 0, numbytes);
				}
				// BigInteger's hex form has no leading zeros and no fixed width, so a digest whose
				// first byte is 0x0a gives a string starting with "a", not "0a"; buildBundle puts
				// server md5 values into the same form with trimLeadingZeros.
				md5 = new BigInteger(1, md.digest()).toString(16); // signum 1 reads
																	// the digest as a
																	// positive number
			} catch (Exception e) {
				Logger.debug("Helper", "get md5 failed.");
				e.printStackTrace();
				return md5;
			}
		}
		return md5;
	}
	
	/**
	 * Trim the string make it not starting with 0.
	 */
	public static String trimLeadingZeros(String inString) {
		// Null, empty and all-zero input give null: for "000" findFirstNonZeroIndex returns -1.
		// For "00ab" it returns 2 and the result is "ab".
		if (TextUtils.isEmpty(inString)) {
			return null;
		}
		int foi = findFirstNonZeroIndex(inString);
		if (foi < 0 || foi > inString.length()) {
			return null;
		}
		return inString.substring(foi);
	}
	
	/**
	 * helper for find the first non zero char
	 */
	private static int findFirstNonZeroIndex(String inString) {
		// Index of the first char other than '0', or -1 when there is none or the string is empty.
		if (TextUtils.isEmpty(inString)) {
			return -1;
		}
		for (int i = 0; i < inString.length(); i++) {
			if (inString.charAt(i) != '0') {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Check the network is available or not
	 * 
	 */
	public static boolean isNetworkAvailable(Context context) {
		// True as soon as any network reports CONNECTED; a missing connectivity service or no
		// connected network gives false.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			Logger.warning("Helper", "couldn't get connectivity manager");
		} else {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						Logger.info("Helper", "network is available");
						return true;
					}
				}
			}
		}
		Logger.info("Helper", "network is not available");
		return false;
	}
	
	/**
	 * get inputstream from http response
	 */
	private static InputStream getResponseStream(HttpResponse response) {
		// A null response, or a failure while getting the entity content, gives null.
		InputStream ins = null;
		if (response != null) {
			try {
				ins = response.getEntity().getContent();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				Logger.debug("Response IllegalStateException", e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				Logger.debug("Response IOException", e.getMessage());
			}
		}
		return ins;
	}
	
	/**
	 * init HttpClient if necessary 
	 */
	private static void initHttpClient() {
		// Built only while the field is null: 20-second connect and read timeouts, an 8 KB socket
		// buffer, no Expect: 100-continue, and http on port 80 and https on 443 over a thread-safe
		// connection manager.
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();			
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			HttpConnectionParams.setSoTimeout(params, 20000);
			HttpConnectionParams.setSocketBufferSize(params, 8192);
			HttpProtocolParams.setUseExpectContinue(params, false);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
						
			httpClient = new DefaultHttpClient(cm, params);
			httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY,
					CookiePolicy.BEST_MATCH);

			//
			// add proxy
			//
			LoadRequest proxyReq = ProxyConfigManager.getInstance(PrisApp.getInstance()).getProxy();
			// HttpHost takes proxyReq.key as the host name and proxyReq.flags as the port; with no
			// proxy or an empty key the client connects directly.
			if (proxyReq != null && !DensityUtil.isEmpty(proxyReq.key)) {
				HttpHost proxyHost = new HttpHost(proxyReq.key, proxyReq.flags);
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);
			}
		}
	}

	/**
	 * Execute the HttpRequest
	 * 
	 * @param requestType  0 for post, 1 for get
	 * @param postReq      an HttpPost request
	 * @param getReq       an HttpGet request 
	 * @param context      used to check the network when the request fails
	 * 
	 * @return HttpResponse
	 * @throws IOException when the request fails
	 */
	private static HttpResponse executeRequest(int requestType, HttpPost postReq, HttpGet getReq, Context context) throws IOException {
		// Runs with automatic redirects off, so a 302 comes back to the caller and handleResponse
		// follows it itself.
		return executeRequest(requestType, postReq, getReq, context, false);
	}
	
	
	private static HttpResponse executeRequest(int requestType, HttpPost postReq, HttpGet getReq,
			Context context, boolean redirecting) throws IOException {
		HttpResponse response = null;
		initHttpClient();
		// The redirect setting is written on every call because the client may be shared between
		// calls.
		HttpClientParams.setRedirecting(httpClient.getParams(), redirecting);

		// The three specific catches must stay ahead of the IOException one, since each exception
		// is a subclass of it. Each branch records its own errorCode and rethrows; the network
		// check only adds a log line.
		try {
			// Type 0 runs postReq and 1 runs getReq; a null request of the chosen type returns
			// null at once, before the client is cleared. Any other type sends nothing and returns
			// null.
			switch (requestType) {
			case 0:
				if (postReq != null) {
					response = httpClient.execute(postReq);
				} else {
					return response;
				}
				break;
			case 1:
				if (getReq != null) {
					response = httpClient.execute(getReq);
				} else {
					return response;
				}
				break;
			default:
				break;
			}
		} catch (SocketException e) {
			Logger.debug("Helper", "SocketException in getHttpResponse!");
			if (context != null && !isNetworkAvailable(context)) {
				Logger.debug("Helper", "Network is not Available now!");
			}
			errorCode = 1005;
			throw e;
		} catch (UnknownHostException e) {
			Logger.debug("Helper", "UnknownHostException in getHttpResponse!");
			if (context != null && !isNetworkAvailable(context)) {
				Logger.debug("Helper", "Network is not Available now!");
			}
			errorCode = 1006;
			throw e;
		} catch (ClientProtocolException e) {
			Logger.debug("Helper",
					"ClientProtocolException in getHttpResponse!");
			errorCode = 1007;
			throw e;
		} catch (IOException e) {
			Logger.debug("Helper",
					"IOException in getHttpResponse! " + "Exception: "
							+ e.toString());
			errorCode = 1008;
			throw e;
		}
		// Drops the shared client after every completed request, so initHttpClient builds a fresh
		// one next time.
		httpClient = null;
		return response;
	}
	
	/**
	 * Build the update check url with the device and version parameters
	 */
	private static String buildUpdateUrl(Context context, String plugin, int pluginVersion) {
		// Appends device and version parameters, form-encoded as UTF-8, to the upgrade URL.
		String updateUrl = PrisConfig.getUpgradeUrl();
		
		//
		// provide parameters
		// 
		List<NameValuePair> list = new LinkedList<NameValuePair>();
		list.add(new BasicNameValuePair("_product", "PRIS"));
		list.add(new BasicNameValuePair("_pf", "android"));
		list.add(new BasicNameValuePair("_sdk", String.valueOf(PrisDeviceInfo.getSdkVersion())));
		// A failure inside this block, such as missing app metadata, skips the entries after the
		// failing one but keeps those already added, and the URL is still built.
		try {
			list.add(new BasicNameValuePair("_did", DeviceUtils.getDeviceIdOrMac(context)));
			list.add(new BasicNameValuePair("_uid", ServiceFacade.getInstance().getDisplayName()));
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			list.add(new BasicNameValuePair("_pv", pi.versionName));
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// The manifest value "app_update_ver" is sent as _expv; the server's own expv value is
			// what isUpdateAvailable compares later.
			int expv = ai.metaData.getInt("app_update_ver");
			list.add(new BasicNameValuePair("_expv", String.valueOf(expv)));
		} catch (Exception e) {
			//DO nothing
		}
		// Plugin fields are sent only for a non-null plugin; checkUpdate passes null, so its URL
		// has none.
		if (plugin != null) {
			list.add(new BasicNameValuePair("_plug", plugin));
			list.add(new BasicNameValuePair("_plugver", String.valueOf(pluginVersion)));
		}
		list.add(new BasicNameValuePair("_mid", DensityUtil.getMid(context)));
		list.add(new BasicNameValuePair("_model", Build.MODEL));
		list.add(new BasicNameValuePair("_res", ScreenUtils.getScreenResolution(context)));
		String query = URLEncodedUtils.format(list, "utf-8");
		
		// The query is joined with '?' when the base has none, and otherwise with '&' to extend
		// the existing query.
		if (updateUrl.indexOf('?')<0) {
			updateUrl = updateUrl + "?" + query;
		} else {
			updateUrl = updateUrl + "&" + query;
		}
		return updateUrl;
	}
	
	public static BaseRequest createUpdateRequest(Context context, String plugin, int pluginVersion) { 
		String updateUrl = buildUpdateUrl(context, plugin, pluginVersion);
		BaseRequest request = new BaseRequest(updateUrl, HttpMethod.GET);
		
		//
		// provide headers
		//
		String userAgent = "PRIS/1.0.1 (Android/"+(PrisDeviceInfo.getSdkVersion()<8?"1.6Later":"2.2Later")+":*/*)";
		// SDK levels below 8 report "1.6Later" in the User-Agent and all others report "2.2Later".
		request.addHeader("User-Agent", userAgent);
		return request;
	}
	
	/**
	 * Same form as buildUpdateUrl, but with its own product value, a fixed _pv of "1.0.0", and no
	 * user, plugin or _mid fields.
	 */
	private static String buildEasyeyeUrl(Context context) {
		String updateUrl = PrisConfig.getUpgradeUrl();
		
		//
		// provide parameters
		// 
		List<NameValuePair> list = new LinkedList<NameValuePair>();
		list.add(new BasicNameValuePair("_product", "easyeye"));
		list.add(new BasicNameValuePair("_pf", "android"));
		list.add(new BasicNameValuePair("_sdk", String.valueOf(PrisDeviceInfo.getSdkVersion())));
		try {
			list.add(new BasicNameValuePair("_did", DeviceUtils.getDeviceIdOrMac(context)));
			list.add(new BasicNameValuePair("_pv", "1.0.0"));
		} catch (Exception e) {
			//DO nothing
		}
		
		list.add(new BasicNameValuePair("_model", Build.MODEL));
		list.add(new BasicNameValuePair("_res", ScreenUtils.getScreenResolution(context)));
		String query = URLEncodedUtils.format(list, "utf-8");
		if (updateUrl.indexOf('?')<0) {
			updateUrl = updateUrl + "?" + query;
		} else {
			updateUrl = updateUrl + "&" + query;
		}
		return updateUrl;
	}
	
	public static BaseRequest createEasyeyeRequest(Context context) { 
		String updateUrl = buildEasyeyeUrl(context);
		BaseRequest request = new BaseRequest(updateUrl, HttpMethod.GET);
		
		//
		// provide headers
		//
		String userAgent = "easyeye/1.0.1 (Android/"+(PrisDeviceInfo.getSdkVersion()<8?"1.6Later":"2.2Later")+":*/*)";
		request.addHeader("User-Agent", userAgent);
		return request;
	}

	/**
	 * check the local apk version is the newest or not
	 * 
	 * @param context
	 * @param inner whether the result is shown to the user directly
	 */
	public static void checkUpdate(Context context, boolean inner) {
		// Without a context nothing is requested; the request and all response handling run on the
		// calling thread.
		if (context == null) {
			return;
		}
		String updateUrl = buildUpdateUrl(context, null, 0); 
		HttpGet getReq = new HttpGet(updateUrl);
		String userAgent = "PRIS/1.0.1 (Android/"+(PrisDeviceInfo.getSdkVersion()<8?"1.6Later":"2.2Later")+":*/*)";
		getReq.addHeader("User-Agent", userAgent);

		// Only socket and unknown-host failures reach the user, and only when inner is true; other
		// I/O and parse errors are just logged.
		try {
			HttpResponse response = executeRequest(1, null, getReq, context);
			handleResponse(response, context, inner);
		} catch (SocketException e) {			
			if (inner) {
				ToastUtils.showBottomToast(context, R.string.network_connect_error_text, Toast.LENGTH_SHORT);
			}
		} catch (UnknownHostException e) {			
			if (inner) {
				ToastUtils.showBottomToast(context, R.string.network_error_for_networking_not_set, Toast.LENGTH_SHORT);
			}
		} catch (IOException e) {
			Logger.debug("Helper", "IOException in checkUpdate! " + "Exception: "
											+ e.toString());
		} catch (XmlParseException e) {
			e.printStackTrace();
			Logger.debug("Helper", "XMLParseException:" + e.toString());
		}
	}
	
	/**
	 * A null desc gives null. The md5 is stored without leading zeros, and the name comes from the
	 * file part of location when there is one.
	 */
	public static Bundle buildBundle(UpdateDesc desc) {
		if (desc!= null) {
			Bundle bundle = new Bundle();
			bundle.putString("version", desc.getVersion());
			bundle.putInt("expv", desc.getExpv());
			bundle.putString("location", desc.getLocation());
			bundle.putString("size", desc.getSize());
			bundle.putString("md5", UpdateConfig.trimLeadingZeros(desc.getMd5()));
			bundle.putStringArrayList("function",desc.getFunctions());
			bundle.putStringArrayList("bugfix", desc.getBugfixes());
			bundle.putStringArrayList("others", desc.getOthers());
			String name = desc.getName();
			String location = desc.getLocation();
			String filename = null;
			// With a '/' after index 0, the last path segment without its extension becomes the
			// name: a location ending in "/app_3.2.apk" gives "app_3.2". A segment whose only '.'
			// is at its start, or that has no '.', is used whole. Without such a '/' the parsed
			// name stays.
			int i = location.lastIndexOf("/");
			if (i > 0) {
				filename = location.substring(i + 1);
				int j = filename.lastIndexOf(".");						
				if (j > 0) {
					name = filename.substring(0, j);
				} else {
					name = filename;
				}
			}
			bundle.putString("name", name);
			return bundle;
		} else {
			return null;
		}
	}
	
	/**
	 * The fixed id 101 makes each new update notification replace the previous one, and
	 * FLAG_UPDATE_CURRENT puts the newest bundle into the existing pending intent. Auto-cancel
	 * removes the notification once tapped; the ticker and content text both come from the desc
	 * resource.
	 */
	public static void showUpdateNotification(Context con, int iconId, long timestamp, String ticker, int desc, Bundle bundle) {
		NotificationManager mNotificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);		
		Notification n = new Notification(iconId, null, timestamp);
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.tickerText = con.getResources().getString(desc);
		Intent in = new Intent();
		in.setClass(con, PRISActivityUpdate.class);
		in.putExtras(bundle);
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		PendingIntent pit = PendingIntent.getActivity(con, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(con, con.getText(R.string.app_name), con.getText(desc),pit);
		mNotificationManager.notify(101, n);
	}

	/**
     * helper for checkUpdate
     * used for check whether the apk need update
     * 
     * @param inner whether the result is shown to the user directly
     */
	private static void handleResponse(HttpResponse response, Context context, boolean inner) throws XmlParseException, IOException {
		// A null response or context does nothing; statuses other than the three handled below are
		// ignored.
		if (response == null || context == null) {
			return;
		}
		int statusCode = response.getStatusLine().getStatusCode();
	
		switch(statusCode) {
		// A 200 body is parsed into an UpdateDesc; a null content stream ends the check quietly.
		case HttpURLConnection.HTTP_OK:
			InputStream ins = getResponseStream(response);
			if (ins != null) {
				UpdateDesc desc = new UpdateDesc();
				desc.parse(ins);
				boolean update = desc.isUpdateAvailable();
				if (update) {			
					Bundle bundle = UpdateConfig.buildBundle(desc);
					if (inner) {
						Intent in = new Intent();
						in.setClass(context, PRISActivityUpdate.class);
						in.putExtras(bundle);
						// NEW_TASK is needed because the context here need not be an activity; the
						// service passes its application context.
						in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(in);
					} else {
						// The self page shows the new version and opens the update from it.
						MainGridActivity.pendingBundle = bundle;
						MainGridActivity.hasPendingBundle = true;
						UpdateConfig.showUpdateNotification(context, Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP? R.drawable.ic_stat_tishi_21 : R.drawable.ic_stat_tishi,
								System.currentTimeMillis(), "update.UpdateConfirm",
								R.string.new_version_available,	bundle);
					}
				} else {
					if (inner) {
						ToastUtils.showBottomToast(context, R.string.version_already_newest, Toast.LENGTH_SHORT);
					}
				}
			}
			break;
		// A 604 status is handled the same as a reply saying no update exists.
		case 604:
			if (inner) {
				ToastUtils.showBottomToast(context, R.string.version_already_newest, Toast.LENGTH_SHORT);
			}
			break;
		// A 302 is followed by hand using the first location header, and the new response goes
		// back through this method, so further redirects are followed too. A failure on the
		// redirected request is only printed and ends the check.
		case HttpURLConnection.HTTP_MOVED_TEMP:
			Header[] headers = response.getHeaders("location");
			if (headers.length != 0) {					
				String redirectUrl = headers[0].getValue();
				HttpGet getRedirect = new HttpGet(redirectUrl);
				HttpResponse r;
				try {
					r = executeRequest(1, null, getRedirect,
							context);
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
				handleResponse(r, context, inner);
			}
			break;
		default:
			break;
		}
	}
}
