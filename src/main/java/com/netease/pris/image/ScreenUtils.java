/*
 * Static helpers for device, package, storage, screen and text checks, each reading Android system
 * services, build fields or the regex patterns held in static fields. Three answers are cached in
 * static fields for the rest of the process after their first call: hasSmsApp, isLofterInstalled
 * and isMiui. The regex helpers return TextMatch values with a start offset and an exclusive end
 * offset, and parseImageTags and parseImageTag wrap the same kind of matches into ImageTag
 * objects. Many public methods are aliases that forward to another method here, so changing the
 * target changes every alias.
 */
package com.netease.pris.image;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.netease.net.cache.CacheManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ScreenUtils {
	static Pattern urlPattern = java.util.regex.Pattern
			.compile("(?i)((http|https|ftps|sftp|3g|wap)://)?((((3g|wap|www)\\.)?([a-zA-Z0-9\\u4e00-\\u9fa5\\._-]+\\.[a-zA-Z]{2,6}))|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,6})?(/[a-zA-Z0-9$-&(-/!:;=_\\u4e00-\\u9fa5]*)*(\\?([a-zA-Z0-9$-&(-/!:;_\\u4e00-\\u9fa5]*(=[a-zA-Z0-9$-&(-/!:;_\\u4e00-\\u9fa5]*)*)?)?");

	/**
	 * Matches size=W*H with optional quotes, capturing width and height as groups 2 and 3:
	 * size="640*480" gives 640 and 480.
	 */
	static Pattern sizePattern = java.util.regex.Pattern
			.compile("size=('|\")?(\\d+)\\*(\\d+)('|\")?");
	/**
	 * Matches a whole opening img, link or script tag up to the first '>', which needs whitespace
	 * and at least one more character after the name; (?i) follows '<', so the tag name matches in
	 * any case.
	 */
	static Pattern linkTagPattern = java.util.regex.Pattern
			.compile("(<(?i)link\\s+[^>]+>|<(?i)img\\s+[^>]+>|<(?i)script\\s+[^>]+>)");
	public static final java.util.regex.Pattern emailPattern = java.util.regex.Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

	/**
	 * Exactly eleven digits, with no sign, spaces or country prefix.
	 */
	public static final Pattern phonePattern = Pattern.compile("^\\d{11}$");

	/**
	 * null means not yet checked; after the first call it holds that answer for the rest of the
	 * process, as does smsAppCache below.
	 */
	private static Boolean lofterInstalledCache = null;

	private static Boolean smsAppCache = null;

	public static boolean hasSmsApp(Context context) {
		// The first answer is kept even if an SMS app is installed or removed later.
		if (smsAppCache != null) {
			return smsAppCache;
		}
		Uri smsToUri = Uri.parse("smsto:");

		// Asks the package manager which activities accept a SENDTO on an smsto: URI under
		// MATCH_DEFAULT_ONLY; any match counts.
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		smsIntent.putExtra("sms_body", " ");

		List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(
			smsIntent, PackageManager.MATCH_DEFAULT_ONLY);
		if (apps != null && apps.size() > 0) {
			smsAppCache = true;
			return smsAppCache;
		}

		smsAppCache = false;
		return smsAppCache;
	}
	
	/**
	 * 判断是否有其他应用程序在屏幕顶部
	 * @param context
	 * @return
	 */
	public static boolean isOtherAppOnTop(Context context)
	{
		boolean isOnTop = false;
        try {
            // Any exception, such as a missing service or a null top activity, is printed and
            // leaves the answer false.
            ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(1);
            if (!list.isEmpty() && list.get(0) != null) {
                String topRunningPackage = list.get(0).topActivity.getPackageName();
                // True only when the top task's package is non-empty and differs from this app's
                // package.
                if (!TextUtils.isEmpty(topRunningPackage) && !topRunningPackage.equals(context.getPackageName())) {
                    isOnTop = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isOnTop;
	}

	public static boolean isLofterInstalled(Context context) {
		if (lofterInstalledCache != null) {
			return lofterInstalledCache;
		} else {
			lofterInstalledCache = isPackageInstalled(context, "com.lofter.android");
			return lofterInstalledCache;
		}
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		boolean installed;
		try {
			// An absent package throws NameNotFoundException, so the catch is the not-installed
			// path.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			if (packageInfo != null)
				installed = true;
			else
				installed = false;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	public static InputStream stringToStream(String in) {
		// Encodes with the platform default charset; a null string throws.
		return new ByteArrayInputStream(in.getBytes());
	}

	public static String readStreamToString(InputStream is) {
		// Decodes with the platform default charset and does not close the reader, so the caller
		// still owns and closes the stream.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuffer out = new StringBuffer();
		try {
			char[] buffer = new char[1024];
			int len;
			// read returns -1 at the end, and a zero-length read is skipped; an IOException ends
			// the loop and the text gathered so far is returned.
			while ((len = reader.read(buffer)) >= 0) {
				if (len > 0)
					out.append(buffer, 0, len);
			}
		} catch (IOException exception) {
		}
		return out.toString();
	}

	public static List<String> listExternalMounts() {
		List<String> result = new LinkedList<String>();
		// Lists only direct, writable subdirectories of /mnt; the list is empty when /mnt is
		// missing or cannot be listed.
		File test = new File("/mnt");
		if (test.exists()) {
			File[] files = test.listFiles();
			if (files != null && files.length > 0) {
				for (File f : files) {
					if (f.isDirectory() && f.canWrite()) {
						result.add(f.getPath());
					}
				}
			}
		}
		return result;
	}

	public static boolean isExternalStorageMounted() {
		return isExternalStorageUsable(false);
	}

	public static boolean isExternalStorageUsable(boolean write) {
		String state = Environment.getExternalStorageState();
		// Mounted media is true for reading, and true for writing only when the user book
		// directory can be written; read-only media is true for reading and false for writing; any
		// other state is false.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (write) {
				return ScreenUtils.isAppDirWritable();
			}
			return true;
		}
		return write ? false : Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	private static boolean isAppDirWritable() {
		String path = CacheManager.getUserBookDir();
		File dir = new File(path);
		// Creates the directory when it is absent; if creation fails the result is false.
		if (dir.isDirectory() || dir.mkdirs()) {
			return dir.canWrite();
		} else {
			return false;
		}
	}

	public static boolean zipFile(File srcFile, File dstFile) {
		// A missing source returns false with nothing written.
		if (srcFile.exists()) {
			if (!dstFile.getParentFile().exists()) {// no such dir
				// mkdir creates one level only; when the grandparent is also missing, the stream
				// open below fails and the method returns false.
				dstFile.getParentFile().mkdir();
			}
			try {
				FileInputStream fis = new FileInputStream(srcFile);
				FileOutputStream fos = new FileOutputStream(dstFile);
				ZipOutputStream zos = new ZipOutputStream(fos);
				byte[] buffer = new byte[1024];
				// The archive holds one entry named after the source file, with no directory part.
				zos.putNextEntry(new ZipEntry(srcFile.getName()));
				int r;
				// Copies in 1024-byte chunks until read reports no more bytes.
				while ((r = fis.read(buffer)) > 0) {
					zos.write(buffer, 0, r);
				}
				zos.closeEntry();
				fis.close();
				zos.close();
				return true;
			} catch (Exception e) {
                e.printStackTrace();
            }
		}
		return false;
	}

	public static List<TextMatch> findLinkTags(String html) {
		List<TextMatch> ret = new ArrayList<TextMatch>();
		if (!TextUtils.isEmpty(html)) {
			Matcher matcher = linkTagPattern.matcher(html);
			// Each match is recorded with its start and exclusive end: in "a<img src=x>" the tag
			// gives start 1 and end 12.
			while (matcher.find()) {
				int start = matcher.start();
				int count = matcher.end();
				String match = html.substring(start, count);
				ret.add(new TextMatch(match, start, count));
			}
		}
		return ret;
	}

	public static TextMatch findUrl(String text) {
		// Empty text or no match leaves text null and both offsets -1; only the first match is
		// reported.
		TextMatch ret = new TextMatch(null, -1, -1);
		if (!TextUtils.isEmpty(text)) {
			Matcher matcher = urlPattern.matcher(text);
			if (matcher.find()) {
				int start = matcher.start();
				int count = matcher.end();
				String match = text.substring(start, count);
				ret.text = match;
				ret.start = start;
				ret.end = count;
			}
		}
		return ret;
	}

	public static int[] parseImageSize(String imgTag) {
		// Returns {0, 0} when there is no size attribute; only the first size= match counts.
		int[] ret = new int[2];
		Matcher matcher = sizePattern.matcher(imgTag);
		if (matcher.find()) {
			try {
				ret[0] = Integer.parseInt(matcher.group(2));
				ret[1] = Integer.parseInt(matcher.group(3));
			} catch (NumberFormatException e) {
                e.printStackTrace();
            }
		}
		return ret;
	}

	public static boolean isEmail(String input) {
		// matches() requires the whole string to match; null input throws.
		Matcher m = emailPattern.matcher(input);
		return m.matches();
	}

	public static boolean isPhoneNumber(String input) {
		Matcher m = phonePattern.matcher(input);
		return m.matches();
	}

	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// Stays empty when the package lookup fails.
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
		return versionName;
	}

	public static String getTrimmedVersionName(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// Trimming first means any space found below sits after real text.
			versionName = versionName.trim();
		} catch (PackageManager.NameNotFoundException ignore) {
		}
		if (versionName != null && versionName.length() > 0) {
			int index = versionName.indexOf(' ');
			// Keeps the text before the first space: "5.2.1 beta" becomes "5.2.1".
			if (index > 0) {
				versionName = versionName.substring(0, index);
			}
		}
		return versionName;
	}
	
	public static int getAppUpdateVersion(Context context) {
		int ver = 0;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// A missing meta-data bundle or any other failure leaves 0.
			ver = appInfo.metaData.getInt("app_update_ver");
		} catch (Exception e) {
		}
		return ver;
	}

	public static String getScreenResolution(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		wm.getDefaultDisplay().getMetrics(dm);
		// Formatted as width, "x", height in pixels, such as "1080x1920"; the order follows the
		// current orientation.
		return String.valueOf(dm.widthPixels) + "x" + String.valueOf(dm.heightPixels);
	}

	public static float getScreenDensity(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
	
	public static int getMaxScreenSide(Context context)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		// Longer side in pixels, whatever the orientation.
		return h > w ? h : w;
	}

	/**
	 * Texture size to assume when GL cannot tell: the longer screen side, at least 2048.
	 */
	public static int getDefaultMaxTextureSize(Context context) {
		return Math.max(2048, getMaxScreenSide(context));
	}

	public static float getResourceDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static String getTelephonyDeviceId(Context context) {
		String imei = "";

		try {
			// Needs the phone-state permission; without it the SecurityException is printed and
			// the empty string is returned.
			imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.getDeviceId();
		} catch (SecurityException securityException) {
			securityException.printStackTrace();
		}

		return imei;
	}

	public static String getVersionWithBuild(Context context) {
		String ret = getAppVersionName(context);
		try {
			if (!TextUtils.isEmpty(String.valueOf(DensityUtil.getUpdateVersion(context)))) {
				ret += "." + DensityUtil.getUpdateVersion(context);
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 运营商类型：1 移动，2 联通，3 电信，-1 未知
	 */
	public static int getCarrierType(Context mContext) {
		int ret = -1; // 未找到

		String operator = null; // 运行商字符串
		String networkOperatorName = null; // 运营商名称
		String simNumber = null;
		// 检测sim卡是否就绪
		TelephonyManager tm = ((TelephonyManager) mContext
			.getSystemService(Context.TELEPHONY_SERVICE));
		// Without a telephony service, or with a SIM that is not ready, operator stays null and
		// the result is -1 at once, with no device-id fallback.
		int simState = (tm != null) ? tm.getSimState() : TelephonyManager.SIM_STATE_UNKNOWN;
		if (simState == TelephonyManager.SIM_STATE_READY) {
			networkOperatorName = tm.getNetworkOperatorName();
			simNumber = tm.getNetworkOperator();
			// A non-empty operator name always wins over the numeric code, so a named but
			// unrecognised operator skips the code and goes to the device-id fallback.
			if (!TextUtils.isEmpty(networkOperatorName)) {
				// 去除空格 运营商名称中会出现空格
				operator = networkOperatorName.replaceAll(" ", "");
			} else {
				operator = simNumber;
			}
		}

		// Comparisons are case-insensitive and whole-string: "46000" gives 1, "46001" gives 2,
		// "460011" matches none of the lists.
		if (TextUtils.isEmpty(operator)) {
			ret = -1;
		} else if (operator.compareToIgnoreCase("中国移动") == 0
				|| operator.compareToIgnoreCase("CMCC") == 0
				|| operator.compareToIgnoreCase("ChinaMobile") == 0
				|| operator.compareToIgnoreCase("46000") == 0) {
			ret = 1;
		} else if (operator.compareToIgnoreCase("中国电信") == 0
				|| operator.compareToIgnoreCase("ChinaTelecom") == 0
				|| operator.compareToIgnoreCase("46003") == 0
				|| operator.compareToIgnoreCase("ChinaTelcom") == 0
				|| operator.compareToIgnoreCase("460003") == 0) {
			ret = 3;
		} else if (operator.compareToIgnoreCase("中国联通") == 0
				|| operator.compareToIgnoreCase("ChinaUnicom") == 0
				|| operator.compareToIgnoreCase("46001") == 0
				|| operator.compareToIgnoreCase("CU-GSM") == 0
				|| operator.compareToIgnoreCase("CHN-CUGSM") == 0
				|| operator.compareToIgnoreCase("CHNUnicom") == 0) {
			ret = 2;
		} else {
			// <中国移动46002 46007> <中国电信46003 > <中国联通46001>
			String subscriberId = getTelephonyDeviceId(mContext);

			// Falls back to the prefix of the getTelephonyDeviceId value when neither name nor code is
			// recognised.
			if (TextUtils.isEmpty(subscriberId)) { // 空说明没有读到
				ret = -1;
			} else if (subscriberId.startsWith("46000") || subscriberId.startsWith("46002")
					|| subscriberId.startsWith("46007")) {
				ret = 1; // 中国移动
			} else if (subscriberId.startsWith("46001")) {
				ret = 2; // 中国联通
			} else if (subscriberId.startsWith("46003")) {
				ret = 3; // 中国电信
			} else {
				ret = -1; // 未找到对应运营商数据
			}
		}

		return ret;
	}

	public static boolean isApplicationInstalled(Context context, String packageName) {
		// A null or empty name answers false without asking the package manager.
		if (packageName == null || "".equals(packageName)) {
			return false;
		} else {
			try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,
					0);
				if (info != null) {
					return true;
				} else
					return false;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
	}
	
	public static boolean isMeizu()
	{
		String buildModel = android.os.Build.BRAND;
		// Exact, case-sensitive comparison with Build.BRAND.
		return TextUtils.isEmpty(buildModel) ? false : buildModel.equals("Meizu");
	}
	
	public static boolean isMeizuM351Model()
	{
		String buildModel = android.os.Build.MODEL;
		return TextUtils.isEmpty(buildModel) ? false : buildModel.equals("M351");
	}
	
	
	public static boolean isXiaomi() {
		boolean result = false;
		String buildModel = android.os.Build.MODEL;
		// The "Mi" model prefix is case-sensitive; a model that fails it still counts when
		// Build.MANUFACTURER equals the literal, ignoring case.
		result = TextUtils.isEmpty(buildModel) ? false : buildModel.startsWith("Mi");
		if (!result) {
			String manufacturer = android.os.Build.MANUFACTURER;
			if(manufacturer != null) {
				result = "Xiaomi".equalsIgnoreCase(manufacturer);
			}
		}
		return result;
	}
	
	private static boolean miuiChecked = false;
	
	private static boolean miuiFlag = false;
	
	/**
	 * synchronized, so the property is read at most once; an empty or missing value caches false.
	 */
	public static synchronized boolean isMiui() {
		if (!miuiChecked) {
			String miuiVersionName = getSystemProperty("ro.miui.ui.version.name");
			miuiFlag = !TextUtils.isEmpty(miuiVersionName);
			miuiChecked = true;
		}
		
		return miuiFlag;
	}
	
	public static String getSystemProperty(String pro) {
		String line;
		BufferedReader input = null;
		try {
			// Runs the getprop shell command and returns its first output line; null on
			// IOException or when the command prints nothing.
			Process p = Runtime.getRuntime().exec("getprop " + pro);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			line = input.readLine();
			input.close();
		} catch (IOException ex) {
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
		return line;
	}
	
	public static boolean isSdCardMounted() {
		return isExternalStorageMounted();
	}

	public static String getAppVersion(Context context) {
		return getAppVersionName(context);
	}

	public static int getVersionCode(Context context) {
		try {
			// 0 when the package lookup fails.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** The maintenance build number sent as X-Mnt: the app_update_ver meta-data. */
	public static int getMntCode(Context context) {
		return getAppUpdateVersion(context);
	}

	public static int getDensityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	/** Orientation of the application's current configuration; false with no context yet. */
	public static boolean isLandscape() {
		Context context = com.netease.b.subscribe.ShareTextHelper.getContext();
		return context != null && context.getResources().getConfiguration().orientation
				== android.content.res.Configuration.ORIENTATION_LANDSCAPE;
	}

	/** True when the system shows no on-screen navigation bar. */
	public static boolean isNavigationBarHidden() {
		android.content.res.Resources res = android.content.res.Resources.getSystem();
		int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
		// A missing config resource (id 0) counts as hidden.
		return id <= 0 || !res.getBoolean(id);
	}

	/** Side margin of a portrait-wide column centred on the screen: 0 in portrait. */
	public static int getScreenPadding(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Half the amount by which width exceeds height: 1920 x 1080 gives 420, and a portrait
		// screen's negative value is clamped to 0.
		return Math.max(0, (dm.widthPixels - dm.heightPixels) / 2);
	}

	/** True when none of this app's processes is in the foreground. */
	public static boolean isAppInBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// A null process list is treated as background.
		if (processes == null) {
			return true;
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			// The prefix test also matches the app's extra processes, named like package:suffix.
			if (info.processName.startsWith(context.getPackageName())
					&& info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return false;
			}
		}
		return true;
	}

	/** Lower-case hex MD5 of the stream's bytes; the stream is read to its end. */
	public static String digestStream(InputStream is) throws IOException {
		try {
			java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
			byte[] buf = new byte[4096];
			int l;
			// Stops on a read of 0 or -1; the caller still owns and closes the stream.
			while ((l = is.read(buf)) > 0) {
				md.update(buf, 0, l);
			}
			return new String(MsgCenterUri.toHexChars(md.digest()));
		} catch (java.security.NoSuchAlgorithmException e) {
			// A missing MD5 algorithm surfaces as an IOException.
			throw new IOException(e);
		}
	}

	/** The img, link and script tags of the html, each with its start offset. */
	public static List<com.netease.pris.util.ImageTag> parseImageTags(String html) {
		List<com.netease.pris.util.ImageTag> tags = new ArrayList<com.netease.pris.util.ImageTag>();
		// Offsets come from findLinkTags, so they are positions in the html.
		for (TextMatch m : findLinkTags(html)) {
			tags.add(new com.netease.pris.util.ImageTag(m.text, m.start));
		}
		return tags;
	}

	/**
	 * The backreference \2 makes the closing quote match the opening one, and the lazy .*? stops
	 * there: in <img src='a.jpg'> group 3 is a.jpg at offset 10.
	 */
	private static final Pattern srcPattern = Pattern.compile("(?i)\\b(src|href)\\s*=\\s*(['\"])(.*?)\\2");

	/** The quoted src (or href) value of one tag and its offset in the tag; a null url when it has none. */
	public static com.netease.pris.util.ImageTag parseImageTag(String tag) {
		Matcher m = srcPattern.matcher(tag);
		if (m.find()) {
			return new com.netease.pris.util.ImageTag(m.group(3), m.start(3));
		}
		return new com.netease.pris.util.ImageTag(null, -1);
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		return isApplicationInstalled(context, packageName);
	}

	/** Same check as isExternalStorageUsable: with write true the user book directory must be writable. */
	public static boolean isAvailable(boolean write) {
		return isExternalStorageUsable(write);
	}

	public static boolean isEmailAddress(String input) {
		return isEmail(input);
	}

	/** A login name is an e-mail address or an 11-digit phone number, as on the login screen. */
	public static boolean isValidLoginName(String name) {
		return isEmail(name) || isPhoneNumber(name);
	}

	public static boolean isLargeScreen() {
		return PrisDeviceInfo.isTablet();
	}

	public static boolean isNetworkAvailable(Context context) {
		return DeviceUtils.isConnected(context);
	}

	public static boolean isWifiAvailable(Context context) {
		return DeviceUtils.isActiveWifi(context);
	}

	public static String getDeviceId(Context context) {
		return DeviceUtils.getDeviceIdOrMac(context);
	}

	public static String getSoftVersion(Context context) {
		return getAppVersionName(context);
	}

	public static String readStream(InputStream is) {
		return readStreamToString(is);
	}

	public static InputStream toStream(String in) {
		return stringToStream(in);
	}

	public static InputStream load(String in) {
		return stringToStream(in);
	}

	/** Immersive full screen came with Android 4.4. */
	public static boolean isImmersiveSupported() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
	}

	/** True when the device language is Chinese, the language the article templates are made for. */
	public static boolean isDefaultLocale() {
		return "zh".equals(java.util.Locale.getDefault().getLanguage());
	}

	public static boolean isScreenLocked(Context context) {
		// Uses the keyguard's restricted input mode, which is on while the lock screen shows.
		return ((android.app.KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
	}

}
