/*
 * Static helpers with no instances. They read the manifest version name and update code and
 * compare dotted versions, and they parse URL query strings. They format counts, word counts, file
 * sizes and durations using Chinese unit suffixes. One chain matters: readSignatureBytes checks a
 * 16-byte header in a raw resource and returns the 4 bytes that follow it. getResourceId turns
 * those bytes into a decimal id, and getEncodedKey turns them into a hex key XORed with a
 * device-id character. The shared mutable state is the cached versionName, the cached resource id
 * and a lazily built date format. The remaining helpers are small Android conveniences.
 */
package com.netease.pris.image;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.netease.common.res.ResourceHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公共方法工具类
 */
public class MsgCenterUri {

	/**
	 * readSignatureBytes compares this array byte by byte against the first 16 bytes of the raw
	 * resource. Any mismatch makes that method return null.
	 */
	static byte[] signature = new byte[] { -10, 86, -63, -59, 108, -67, 70, -64,
			-67, 55, -101, -27, 54, -56, -37, 0 };// 资源文件头部签名

	private static SimpleDateFormat shortDateFormat = null;
	private static SimpleDateFormat dateTimeFormat = null;

	/**
	 * 缓存的版本名称
	 */
	public static String versionName = null;

	private static DateFormat getDateTimeFormat() {
		// The formatter is built on first use and then reused by every formatDateTime call.
		if (dateTimeFormat == null) {
			dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",
					Locale.CHINA);
		}
		return dateTimeFormat;
	}

	/**
	 * 获取manifest中app_update_ver的值
	 * 
	 * @param context
	 * @return
	 */
	public static int getUpdateVersion(Context context) {
		// The result stays 0 if the meta-data bundle is null, because the resulting exception is
		// swallowed. It also stays 0 if the key is absent, since Bundle.getInt then defaults to 0.
		int version = 0;
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			version = info.metaData.getInt("app_update_ver");
		} catch (Exception e) {
		}
		return version;
	}

	/**
	 * 比较x.y.z格式的版本号，v1较小返回-1，较大返回1，相同或无法解析返回0
	 * 
	 * @param v1
	 * @param v2
	 * @return
	 */
	public static int compareVersion(String v1, String v2) {
		int r = 0;
		// Because find() is used, the pattern can match anywhere in the string, so "v1.2.3-beta"
		// parses as 1.2.3. Any fourth component is ignored. A null argument throws from matcher().
		Pattern pattern = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)");
		Matcher m1 = pattern.matcher(v1);
		Matcher m2 = pattern.matcher(v2);
		if (m1.find() && m2.find()) {
			int n1m = Integer.parseInt(m1.group(1));
			int n1s = Integer.parseInt(m1.group(2));
			int n1r = Integer.parseInt(m1.group(3));
			int n2m = Integer.parseInt(m2.group(1));
			int n2s = Integer.parseInt(m2.group(2));
			int n2r = Integer.parseInt(m2.group(3));
			// Each part gets 10 bits, so one int can be compared instead of three. For example,
			// 1.2.3 becomes 1048576 + 2048 + 3 = 1050627, which is less than 1.3.0 = 1051648, so
			// the result is -1.
			int v1x = (n1m << 20) | (n1s << 10) | n1r;
			int v2x = (n2m << 20) | (n2s << 10) | n2r;
			if (v1x < v2x)
				r = -1;
			else if (v1x != v2x)
				r = 1;
		}
		return r;
	}

	/**
	 * 解析get参数
	 * 
	 * @param query
	 * @return
	 */
	public static Map<String, String> parseQuery(String query) {
		Map<String, String> map = new HashMap<String, String>();
		// A null query throws here. Empty segments such as "a=1&&b=2" are skipped by the
		// tokenizer.
		StringTokenizer tokens = new StringTokenizer(query, "&");
		while (tokens.hasMoreTokens()) {
			String part = tokens.nextToken();
			int delim = part.indexOf('=');
			// A segment with no '=' or with an empty name (such as "=x") is dropped. A segment
			// "k=" maps k to an empty string.
			if (delim > 0) {
				String key = part.substring(0, delim);
				String value = part.substring(delim + 1);
				// Both sides are URL-decoded, so "a%20b=c+d" stores "a b" → "c d". If a key
				// repeats, the later value overwrites the earlier one.
				map.put(URLDecoder.decode(key), URLDecoder.decode(value));
			}
		}

		return map;
	}

	/**
	 * 是否满足步长
	 * 
	 * @param value
	 * @param base
	 * @param step
	 * @return
	 */
	public static boolean isAlignedStep(int value, int base, int step) {
		// All three inputs must be positive, and value must sit an exact multiple of step above
		// base. For example, value 25, base 10, step 5 gives true, while value 27 gives false.
		return (value > 0 && base > 0 && step > 0 && value >= base && (value
				- base) % step == 0);
	}

	/**
	 * 安全字符串转换为int
	 * 
	 * @param s
	 * @return
	 */
	public static int parseIntSafe(String s) {
		int r = 0;
		try {
			// Integer.parseInt throws NumberFormatException on null as well as on malformed or
			// out-of-range text, so every one of those cases yields 0.
			r = Integer.parseInt(s);
		} catch (NumberFormatException e) {
		}
		return r;
	}

	/**
	 * 安全字符串转换为long
	 * 
	 * @param s
	 * @return
	 */
	public static long parseLongSafe(String s) {
		long r = 0;
		try {
			r = Long.parseLong(s);
		} catch (NumberFormatException e) {
		}
		return r;
	}

	/**
	 * 格式化时间, yyyy-MM-dd HH:mm
	 * 
	 * @param timestamp
	 * @return
	 */
	public static String formatDateTime(long timestamp) {
		return getDateTimeFormat().format(timestamp);
	}

	/**
	 * 判断空字符串
	 * 
	 * @param source
	 * @return
	 */
	public static boolean isEmpty(String source) {
		return source == null || source.length() == 0;
	}

	/**
	 * 安全比较字符串，s1为null时仅当s2也为null才相同，否则忽略大小写比较
	 * 
	 * @param s1
	 * @param s2
	 * @return true两个字符串相同
	 */
	public static boolean equalsIgnoreCaseSafe(String s1, String s2) {
		boolean r = false;
		// A null s1 matches only a null s2. If s1 is non-null and s2 is null, equalsIgnoreCase
		// returns false.
		r = s1 == null ? s2 == null : s1.equalsIgnoreCase(s2);
		return r;
	}

	/**
	 * 从manifest中获取versionName
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		// A failed load leaves an empty string in the cache, and this check retries the lookup on
		// the next call.
		if (versionName == null || versionName.length() == 0) {
			versionName = loadVersionName(context);
		}
		return versionName;
	}

	public static String loadVersionName(Context context) {
		String loadedVersionName = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			loadedVersionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// On lookup failure the method returns "", not null.
			e.printStackTrace();
		}
		return loadedVersionName;
	}

	/**
	 * 格式化计数 10000及以下精确显示，100万及以下按千向上取整以万显示，100万以上向上取整到万 1234 -> 1234
	 * 12345 -> 1.3万 12345678 -> 1235万
	 * 
	 * @param count
	 * @return
	 */
	public static String formatCount(long count) {
		String countStr = null;
		// Up to 10000 the count is printed exactly, so 1234 gives "1234".
		if (count <= 10000) {
			countStr = String.format("%d", count);
		} else if (count <= 1000000) {
			if (count % 10000 == 0) {
				countStr = String.format("%d万", count / 10000);
			} else {
				// Rounding up happens in thousands before dividing by 10. For example, 12345 →
				// ceil(12.345) = 13 → "1.3万". For 19999, ceil gives 20, which is divisible by 10,
				// so the result is "2万" rather than "2.0万".
				double c = Math.ceil(count / 1000.0);
				if (c % 10 == 0) {
					countStr = String.format("%.0f万", c / 10);
				} else {
					countStr = String.format("%.1f万", c / 10);
				}
			}
		} else {
			// Above one million the value rounds up to whole 万, so 12345678 → ceil(1234.5678) =
			// "1235万".
			countStr = String.format("%.0f万", Math.ceil(count / 10000.0));
		}
		return countStr;
	}

	/**
	 * 格式化计数 100万以下精确显示，1亿以下按千向上取整以万显示，1亿以上按千万向上取整以亿显示
	 * 12345 -> 12345 1234567 -> 123.5万 123456789 -> 1.3亿
	 * 
	 * @param count
	 * @return
	 */
	public static String formatCountWithYi(long count) {
		String countStr = null;
		// Unlike formatCount, the exact range here runs up to 999999.
		if (count < 1000000) {
			countStr = String.valueOf(count);
		} else if (count < 100000000) {
			if (count % 10000 == 0) {
				countStr = String.format("%d万", count / 10000);
			} else {
				// Example: 1234567 → ceil(1234.567) = 1235 → "123.5万".
				double c = Math.ceil(count / 1000.0);
				if (c % 10 == 0) {
					countStr = String.format("%.0f万", c / 10);
				} else {
					countStr = String.format("%.1f万", c / 10);
				}
			}
		} else {
			if (count % 100000000 == 0) {
				countStr = String.format("%d亿", count / 100000000);
			} else {
				// Rounding up happens in units of 10^7. For example, 123456789 → ceil(12.3456789)
				// = 13 → "1.3亿". An exact 2亿 takes the earlier branch and gives "2亿".
				double c = Math.ceil(count / 10000000.0);
				if (c % 10 == 0) {
					countStr = String.format("%.0f亿", c / 10);
				} else {
					countStr = String.format("%.1f亿", c / 10);
				}
			}
		}
		return countStr;
	}

	/**
	 * 格式化计数带约字样 10000及以下按千向上取整显示为约xxx，100万及以下按千向上取整以万显示，100万以上向上取整到万
	 * 1234 -> 约2000 12345 -> 1.3万 12345678 -> 1235万
	 * 
	 * @param count
	 * @return
	 */
	public static String formatApproxCount(long count) {
		String countStr = null;
		if (count <= 10000) {
			// Small counts round up to the next thousand, so 1234 → "约2000", 1000 → "约1000" and 0
			// → "约0".
			double c = Math.ceil(count / 1000.0) * 1000;
			countStr = String.format("约%.0f", c);
		} else if (count <= 1000000) {
			if (count % 10000 == 0) {
				countStr = String.format("%d万", count / 10000);
			} else {
				double c = Math.ceil(count / 1000.0);
				if (c % 10 == 0) {
					countStr = String.format("%.0f万", c / 10);
				} else {
					countStr = String.format("%.1f万", c / 10);
				}
			}
		} else {
			countStr = String.format("%.0f万", Math.ceil(count / 10000.0));
		}
		return countStr;
	}

	/**
	 * 格式化字数，1w及以下按千向上取整显示多少字，大于1w显示多少万字
	 * 
	 * @param wordCount
	 * @return
	 */
	public static String formatWordCount(long wordCount) {
		String wordCountStr = null;
		if (wordCount <= 10000) {
			// The cast applies to the ceil result before multiplying by 1000. For example, 1234 →
			// 2 * 1000 → "2000字".
			wordCountStr = String.format("%d字",
					(int) Math.ceil(wordCount / 1000.0) * 1000);
		} else {
			// Above 10000 the same thousand-rounding as formatCount applies, so 12345 → "1.3万字"
			// and 30000 → "3万字".
			if (wordCount % 10000 == 0) {
				wordCountStr = String.format("%d万字", wordCount / 10000);
			} else {
				double c = Math.ceil(wordCount / 1000.0);
				if (c % 10 == 0) {
					wordCountStr = String.format("%.0f万字", c / 10);
				} else {
					wordCountStr = String.format("%.1f万字", c / 10);
				}
			}
		}
		return wordCountStr;
	}

	/**
	 * 格式化文件大小，向上取整
	 * 
	 * @param size
	 * @return
	 */
	public static String formatFileSize(long size) {
		String sizeStr = null;
		// Below 1 MiB the size rounds up to whole KiB. For example, 1500 → ceil(1.46) = "2K", and
		// 0 → "0K".
		if (size < 1024 * 1024) {
			sizeStr = String
					.format("%.0fK", Math.ceil((double) size / 1024.0));
		} else {
			if (size % (1024 * 1024) == 0) {
				sizeStr = String.format("%dM", size / (1024 * 1024));
			} else {
				// The size first rounds up to KiB and is then shown in MiB with one decimal. For
				// example, 1572864 → 1536 KiB → "1.5M".
				double c = Math.ceil((double) size / 1024.0);
				sizeStr = String.format("%.1fM", c / 1024.0);
			}
		}
		return sizeStr;
	}

	/**
	 * 获取时间间隔的天数
	 * 
	 * @param duration
	 * @return
	 */
	public static int getDaysCeil(long duration) {
		// Any partial day counts as a whole day, so 1 ms gives 1 and 0 gives 0.
		return (int) Math.ceil(duration * 1.0 / (1000 * 60 * 60 * 24));
	}

	/**
	 * 格式化时间间隔
	 * 
	 * @param duration
	 * @return
	 */
	public static String formatDuration(long duration) {
		// Each unit is truncated and seconds are dropped. For example, 90061000 ms → 1 day, 1
		// hour, 1 minute → "1天 1小时 1分".
		long days = duration / (1000 * 60 * 60 * 24);
		duration %= 1000 * 60 * 60 * 24;
		long hours = duration / (1000 * 60 * 60);
		duration %= 1000 * 60 * 60;
		long minutes = duration / (1000 * 60);
		return String.format("%d天 %d小时 %d分", days, hours, minutes);
	}

	/**
	 * 删除文件或目录，先改名为_tmp后缀再删除
	 * 
	 * @param dir
	 * @return
	 */
	public static boolean deleteFileOrDir(String dir) {
		File iDir = new File(dir);
		// A path that does not exist still returns true.
		if (iDir != null && iDir.exists()) {
			String path = iDir.getPath();
			if (path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			String tempName = path + "_tmp";
			try {
				File tempFolder = new File(tempName);
				if (tempFolder != null && tempFolder.exists()) {
					// When a "_tmp" entry already exists, a shell mv is used and awaited.
					// Otherwise File.renameTo is used, and its boolean result is not checked.
					Process p = Runtime.getRuntime().exec(
							new String[] { "mv", path, tempName });
					p.waitFor();
				} else {
					File commonFile = new File(path);
					commonFile.renameTo(new File(tempName));
				}
				// The rm process is started but not waited on, so a true return does not mean the
				// deletion has finished.
				Runtime.getRuntime().exec(new String[] { "rm", "-r", tempName });

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * 缓存的资源ID
	 */
	private static String cachedId = null;

	public static String getResourceId(Context ctx) {
		// Only a successful parse is cached. A null result is recomputed on every call.
		if (cachedId != null) {
			return cachedId;
		} else {
			byte[] data = readSignatureBytes(ctx);
			if (data == null || data.length != 4) {
				return null;
			}

			// The four bytes are read little-endian. For example, {0x10, 0x27, 0x00, 0x00} gives
			// 0x2710 = 10000, returned as "10000".
			int resId = ((int) data[0]) & 0xff;
			resId |= (((int) data[1]) & 0xff) << 8;
			resId |= (((int) data[2]) & 0xff) << 16;
			resId |= (((int) data[3]) & 0xff) << 24;

			cachedId = Integer.toString(resId);
			return cachedId;
		}
	}

	/**
	 * 获取以设备标识末位字符异或编码后的Key
	 * 
	 * @return
	 */
	public static String getEncodedKey(Context ctx) {
		byte[] rawData = readSignatureBytes(ctx);
		byte[] data = null;
		if (rawData == null || rawData.length != 4) {
			return null;
		} else {
			// The bytes are reversed here, so the hex string below lists the most significant byte
			// first, matching the order getResourceId assembles.
			data = new byte[4];
			for (int i = 0; i < rawData.length; i++) {
				data[i] = rawData[rawData.length - i - 1];
			}
		}
		String resId = new String(toHexChars(data));
		if (resId.length() % 2 != 0) {
			return null;
		}
		String deviceId = DeviceUtils.getDeviceIdOrMac(ctx);
		// The key character falls back to '0' when no device id or MAC is available.
		char encodeKey = '0';
		if (deviceId != null && deviceId.length() >= 1) {
			encodeKey = deviceId.charAt(deviceId.length() - 1);
		}
		StringBuilder encodedKey = new StringBuilder();
		byte[] tempData = null;
		int encode;
		int len = resId.length() / 2;
		for (int i = 0; i < len; i++) {
			tempData = resId.substring(i * 2, (i + 1) * 2).getBytes();
			// Each pair of hex digits is XORed with the key character's code. For example, "04"
			// with key '5' (0x35) gives 0x31 → "31". A single-digit result is padded to two digits
			// just below.
			encode = (Integer.decode("0x" + new String(tempData))) ^ encodeKey;
			String encodeStr = Integer.toHexString(encode);
			if (encodeStr.length() <= 1) {
				encodedKey.append('0');
			}
			encodedKey.append(encodeStr);
		}
		return encodedKey.toString();
	}

	/**
	 * 读取资源文件中签名后的4字节数据，签名不符时返回null
	 * 
	 * @param ctx
	 * @return
	 */
	public static byte[] readSignatureBytes(Context ctx) {
		byte[] data = null;
		InputStream is = null;
		try {
			// The resource layout is 16 header bytes, one byte that must be 0, then the 4 data
			// bytes, for 21 bytes in total.
			byte[] buf = new byte[21];
			int id = ResourceHelper.getRawResourceId(1);
			byte[] signatureBytes = null;
			if (id != -1) {
				is = ctx.getResources().openRawResource(id);
				// A resource shorter than 21 bytes, a short read, a header mismatch or a non-zero
				// byte at index 16 all lead to a null result.
				if (is != null && is.available() >= 21) {
					int readed = is.read(buf, 0, 21);
					if (readed != 21) {
						is.close();
						return signatureBytes;
					}
					signatureBytes = new byte[16];
					// Loads the signature part.
					System.arraycopy(buf, 0, signatureBytes, 0, 16);
					if (signatureBytes == null || signatureBytes.length != 16) {
						return data;
					}
					boolean validSignature = true;
					for (int i = 0; i < signature.length; i++) {
						if (signature[i] != signatureBytes[i]) {
							validSignature = false;
							break;
						}
					}

					if (!validSignature) {
						return data;
					}

					if (buf[16] != 0) {
						return data;
					}

					data = new byte[4];
					System.arraycopy(buf, 17, data, 0, 4);
				} else if (is != null) {
					is.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * 转换字节到16进制字符
	 * */
	public static char[] toHexChars(byte[] bytes) {
		final char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'a', 'b', 'c', 'd', 'e', 'f' };
		int length = bytes.length;
		char[] out = new char[length << 1];

		for (int i = 0, j = 0; i < length; i++) {
			// Masking with 0xF0 before the unsigned shift drops the sign-extended bits of negative
			// bytes, so 0xAB gives 'a' then 'b'.
			out[j++] = hexDigits[(0xF0 & bytes[i]) >>> 4];
			out[j++] = hexDigits[0x0F & bytes[i]];
		}

		return out;
	}

	public static boolean checkMd5(InputStream is, String md5Value) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[4096];
			int l = 0;
			// The stream is consumed to its end and closed here. Any exception, including a null
			// md5Value, results in false.
			while ((l = is.read(buf)) > 0) {
				md.update(buf, 0, l);
			}
			is.close();

			// BigInteger drops leading zero nibbles, so the string is left-padded to 32
			// characters. The comparison is case-sensitive against lowercase hex.
			String md5 = new BigInteger(1, md.digest()).toString(16);
			while (md5.length() < 32)
				md5 = "0" + md5;

			return md5Value.equals(md5);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public static int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive results to the nearest pixel. For example, 3 dp at density
		// 1.5 → 4.5 + 0.5 → 5.
		return (int) (dp * scale + 0.5f);
	}

	public static boolean isMainProcess(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// The process name from the manifest defaults to the package name. Only the process with
		// this pid and that name counts as the main process, and a null process list gives false.
		String currentProcessName = context.getApplicationInfo().processName;
		List<ActivityManager.RunningAppProcessInfo> appProcesses = manager
				.getRunningAppProcesses();
		if (appProcesses != null && appProcesses.size() > 0) {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.pid == pid
						&& appProcess.processName
								.equalsIgnoreCase(currentProcessName)) {
					return true;
				}
			}
		}
		return false;
	}

	public static void cancelTask(AsyncTask<?, ?, ?> task) {
		cancelTask(task, true);
	}

	public static void cancelTask(AsyncTask<?, ?, ?> task,
			boolean mayInterruptIfRunning) {
		// A null task or one already finished is left untouched. The one-argument overload passes
		// true, which interrupts a running task.
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(mayInterruptIfRunning);
		}
	}

	public static String getSystemProperty(String propName) {
		String line = null;
		BufferedReader input = null;
		try {
			// The property is read by running the getprop command and taking the first line of its
			// output.
			Process p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(new InputStreamReader(
					p.getInputStream()), 1024);
			// This is null if the command printed nothing, and also if an IOException occurred.
			line = input.readLine();
			input.close();
		} catch (IOException ex) {
			ex.printStackTrace();
			line = null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return line;
	}

	/**
	 * 
	 * @param d0
	 * @param d1
	 * @return 两个日期是否是同一天
	 */
	public static boolean isSameDay(long d0, long d1) {
		// Both timestamps are interpreted in the default time zone, so the answer can change with
		// the device's zone setting.
		Calendar c0 = Calendar.getInstance();
		c0.setTimeInMillis(d0);
		int year0 = c0.get(Calendar.YEAR);
		int month0 = c0.get(Calendar.MONTH);
		int day0 = c0.get(Calendar.DAY_OF_MONTH);

		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(d1);
		int year1 = c1.get(Calendar.YEAR);
		int month1 = c1.get(Calendar.MONTH);
		int day1 = c1.get(Calendar.DAY_OF_MONTH);

		return (year0 == year1 && month0 == month1 && day0 == day1);
	}

	/**
	 * Set a fixed height for the list view
	 */
	public static void fixListViewHeight(ListView lv) {
		ListAdapter adapter = lv.getAdapter();
		if (adapter == null)
			return;

		int fixedHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, lv);
			// measure(0, 0) passes unspecified specs for both width and height, so each item
			// reports its natural height.
			item.measure(0, 0);
			fixedHeight += item.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = lv.getLayoutParams();
		// The height is the sum of all item heights plus one divider between each pair of adjacent
		// items. An empty adapter gives 0. The view must already have layout params.
		params.height = fixedHeight
				+ (lv.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
		lv.setLayoutParams(params);
	}
}
