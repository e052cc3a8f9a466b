/*
 * Gathers device, network, storage and screen facts as static helpers that read Android system
 * services. Network state lives in two shared static fields, connected and wirelessType, which
 * only refreshNetworkState rewrites. isConnected, isWifi, getWirelessType and getNetworkCode read
 * that cache, so refreshNetworkState must run after connectivity changes for them to report
 * current values. Screen size, density, the emulator check and the ZTE check are likewise computed
 * once and kept in static fields. getStoragePaths asks addExternalFilesDirs first and parses the
 * output of the mount command only when that returns false.
 */
package com.netease.pris.image;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.netease.b.subscribe.ShareTextHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class DeviceUtils {
    /**
     * Screen sides in pixels, filled by the first getScreenSize call; 0 means not measured yet.
     */
    private static int shortSide = 0, longSide = 0;
    /**
     * These start negative and the static block below overwrites some of them with positive values
     * for the SDK levels it lists; on any other SDK level they keep these negatives.
     */
    static int tierCodeC = -1;
    static int tierCodeD = -2;
    static int tierCodeF = -4;
    static int tierCodeG = -5;
    static int tierCodeI = -7;
    static int tierCodeJ = -8;
    static int tierCodeK = -9;
    static int tierCodeN = -12;
    static int tierCodeO = -13;
    /**
     * zeroCode, unitCode, defaultCode and tierCodeL are the values getNetworkCode can return.
     */
    static int zeroCode = 0;
    static int unitCode = 1;
    static int defaultCode = 2;
    static int tierCodeL = 3;
    /**
     * 0 means the density has not been read; getDensity queries the display while this stays at or
     * below 0.1.
     */
    private static float cachedDensity = 0;

    /**
     * Starts true, so isConnected reports online without querying anything until
     * refreshNetworkState has set it false.
     */
    static boolean connected = true;
    static WirelessType wirelessType = WirelessType.EWirelessUnknow;

    static
    {
        // The cases have no break, so each listed SDK level also runs the assignments of every
        // lower level below it. On a Froyo device tierCodeO, J, K, I, C, G, F and D get positive
        // values while tierCodeN stays -12; an unlisted level changes nothing.
        switch (PrisDeviceInfo.getSdkInt())
        {
            case android.os.Build.VERSION_CODES.GINGERBREAD:
                tierCodeN = 12;
            case android.os.Build.VERSION_CODES.FROYO:
                tierCodeO = 11;
            case android.os.Build.VERSION_CODES.ECLAIR_MR1:
            case android.os.Build.VERSION_CODES.ECLAIR_0_1:
            case android.os.Build.VERSION_CODES.ECLAIR:
                tierCodeJ = 10;
                tierCodeK = 9;
                tierCodeI = 8;
            case android.os.Build.VERSION_CODES.DONUT:
                tierCodeC = 7;
                tierCodeG = 6;
                tierCodeF = 5;
                tierCodeD = 4;
        }
    }
    
    /**
     * Reads only the cached wirelessType, so it stays false until refreshNetworkState has seen a
     * Wi-Fi connection.
     */
    public static boolean isWifi()
    {
        return wirelessType == WirelessType.EWirelessWIFI;
    }

    /**
     * WAP gives tierCodeL (3), NULL and Unknow give defaultCode (2), NET gives unitCode (1); WIFI
     * and WAPI have no case and keep zeroCode (0).
     */
    public static int getNetworkCode(Context context)
    {
        int code = zeroCode;
        WirelessType type = DeviceUtils.getWirelessType(context);
        switch (type)
        {
            case EWirelessWAP:
                code = tierCodeL;
                break;
            case EWirelessNULL:
            case EWirelessUnknow:
                code = defaultCode;
                break;
            case EWirelessNET:
                code = unitCode;
                break;
        }
        return code;
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    /**
     * Returns the cached type; the context is not used.
     */
    public static WirelessType getWirelessType(Context context) {
        return wirelessType;
    }
    
    /**
     * 判断是否联网
     */
    public static boolean isConnected(Context context) {
        // Only a false cache triggers a refresh; once true it is returned as is until
        // refreshNetworkState is called directly.
        if (!connected)
        {
            refreshNetworkState(context);
        }
        return connected;
    }
    /**
     * 检测联网状态，获取联网类型
     */
    public static synchronized boolean refreshNetworkState(Context context)
    {
        // Reset first, so an exception below leaves the state offline and Unknow unless the loop
        // had already changed it.
        connected = false;
        wirelessType = WirelessType.EWirelessUnknow;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                wirelessType = WirelessType.EWirelessNULL;
            }
            else
            { 
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) { 
                    // The first entry that is available and connected or connecting decides the
                    // result; every path inside that branch ends the loop.
                    for (int i = 0; i < info.length; i++) {
                        if (info[i] != null && info[i].isAvailable()
                                && info[i].isConnectedOrConnecting()) { 
                            connected = true; 
                            if (info[i].getType() == ConnectivityManager.TYPE_WIFI) {
                                wirelessType = WirelessType.EWirelessWIFI; 
                                break;
                            } else if (info[i].getType() == ConnectivityManager.TYPE_MOBILE) { 
                                // An extra info string ending in "wap" in any case, such as
                                // "CMWAP", gives WAP; "cmnet", a null string or one shorter than
                                // three characters gives NET.
                                String raw = info[i].getExtraInfo();
                                if (raw != null && raw.length() >= 3) { 
                                    if (raw.toLowerCase().endsWith("wap")) { 
                                        wirelessType = WirelessType.EWirelessWAP;
                                        break;
                                    } else { 
                                        wirelessType = WirelessType.EWirelessNET;
                                        break;
                                    } 
                                } else { 
                                    wirelessType = WirelessType.EWirelessNET;
                                } 
                            } 
                            // A connected network that is neither Wi-Fi nor mobile still sets
                            // connected but leaves the type Unknow.
                            break;
                        }
                    }
                } 
            } 
        }
        catch (Exception e) { 
        }
        // Exceptions above are swallowed, so this returns whatever state was reached before the
        // failure.
        return connected;
    }
    
    /**
     * 是否有活动的wifi连接，网络可用
     * 
     * @return true/false
     */
    public static boolean isActiveWifi(Context context) {
        boolean has = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();

            if ((info != null)
                    && (info.isConnectedOrConnecting())
                    && (info.getType() == ConnectivityManager.TYPE_WIFI)) {
                has = true;
            } 
        } catch (Exception e) {
        }
        return has;
    } 

    /**
     * 是否有活动的移动连接，网络可用
     * 
     * @return true/false
     */
    public static boolean isActiveMobile(Context context) {
        boolean has = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if ((info != null) && (info.isConnectedOrConnecting())
                    && (info.getType() == ConnectivityManager.TYPE_MOBILE)) {
                has = true;
            }
        } catch (Exception e) {
        }
        return has;
    }
    
    /**
     * Null until the first isEmulator call stores the result.
     */
    private static Boolean emulatorCache = null;

    /**
     * Compares Build.PRODUCT with four fixed names and caches the answer; the context is not
     * consulted.
     */
    public static boolean isEmulator(Context context) {
        if (null == emulatorCache) {
            emulatorCache = new Boolean("full_x86".equals(Build.PRODUCT) || 
                    "sdk_x86".equals(Build.PRODUCT) || 
                    "google_sdk".equals(Build.PRODUCT) || 
                    "sdk".equals(Build.PRODUCT));
        }

        return emulatorCache;
    }

    /**
     * Returns true on KitKat and later once the reflective getExternalFilesDirs call succeeds,
     * even if it added nothing; returns false below KitKat or on any exception, which makes
     * getStoragePaths fall back to parsing mount output.
     */
    private static boolean addExternalFilesDirs(HashSet<String> storages, String firstStorage) {
        Context context = ShareTextHelper.getContext();
        try {
            PrisDeviceInfo.refresh();
            if (PrisDeviceInfo.getSdkInt() >= Build.VERSION_CODES.KITKAT) {
                // The trailing slash makes the prefix test match whole directories: with primary
                // "/storage/sdcard0", a path under "/storage/sdcard01" is not mistaken for it.
                if ((firstStorage != null) && (!firstStorage.endsWith("/"))) {
                    firstStorage += "/";
                }
                // The null argument asks for the base files directory on every storage volume.
                File[] files=(File[]) Context.class.getMethod("getExternalFilesDirs", String.class)
                        .invoke(context, new Object[]{null});
                if ((files != null) && (files.length > 0)) {
                    String tmp;
                    for (File file : files) {
                        // Directories under the primary storage are skipped because that path is
                        // already in the set; for others the parent directory is recorded when
                        // writable, otherwise the files directory itself.
                        if ((firstStorage == null) || (!file.getPath().startsWith(firstStorage))) {
                            tmp = file.getPath();
                            File parent = file.getParentFile();
                            if ((parent != null) && (parent.canWrite())) {
                                tmp = parent.getPath();
                            }
                            storages.add(tmp);
                        }
                    }
                }
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static HashSet<String> getStoragePaths() {
        HashSet<String> storages = new HashSet<String>();
        // Stays null when primary storage is not mounted, and addExternalFilesDirs then filters
        // nothing out.
        String strPath = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            strPath = Environment.getExternalStorageDirectory().getPath();
            storages.add(strPath);
        }
        
        if (!addExternalFilesDirs(storages, strPath)) {
            try {
                // Fallback: runs the mount command with error output merged into the lines read
                // below.
                Process process = new ProcessBuilder().command("mount")
                        .redirectErrorStream(true).start();
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        process.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    // Lines mentioning asec, obb or secure in any case are skipped.
                    if (!line.toLowerCase(Locale.US).contains("asec")
                            && !line.toLowerCase(Locale.US).contains("obb")
                            && !line.toLowerCase(Locale.US).contains("secure")) {
                        // The line needs one of the listed filesystem types between spaces and
                        // "rw" somewhere after it.
                        if (line.matches(".* (vfat|ntfs|exfat|fat32|fuse) .*rw.*")) { 
                            String[] pars = line.split(" ");
                            // Index 0 is the device, so the search starts at 1 and takes the first
                            // token beginning with "/" as the mount point; "/dev/block/vold/179:1
                            // /mnt/sdcard vfat rw" gives "/mnt/sdcard".
                            for (int idx = 1; idx < pars.length; ++idx) { 
                                String str = pars[idx];
                                if (str.startsWith("/")) { 
                                    if (new File(str).canWrite()) { 
                                        // A file named after the current time is created on the
                                        // candidate; if a file of that name is visible under a
                                        // path already collected, both paths reach the same
                                        // storage and the candidate is not added.
                                        String tmpName = ""
                                                + System.currentTimeMillis();
                                        File file = new File(str, tmpName);
                                        file.createNewFile();
                                        boolean newSdcard = true; 
                                        Iterator<String> iterator = storages.iterator();
                                        while (iterator.hasNext()) {
                                            String previous = iterator.next();
                                            File tmp = new File(previous,
                                                    tmpName);
                                            if (tmp.exists()) { 
                                                newSdcard = false;
                                                break; 
                                            } 
                                        }
                                        file.delete();
                                        if (newSdcard) { 
                                            storages.add(str);
                                        } 
                                    } 
                                    // Only the first path token on a line is tried, whether or not
                                    // it was writable.
                                    break; 
                                } 
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } 
        }

        return storages;
    }
    
    public static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Tries the IMEI first and the lowercase Wi-Fi MAC when that is empty; an exception or a null
     * result gives "", so the return is never null.
     */
    public static String getDeviceIdOrMac(Context context) {
        String str = null;
        try {
            str = getImei(context);
            if (TextUtils.isEmpty(str))
                str = getWifiMacLowerCase(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (str == null) {
            str = "";
        }
        return str;
    }

    /**
     * Nothing here catches exceptions; they reach the caller, and getDeviceIdOrMac catches them.
     */
    public static String getImei(Context context) {
        String deviceId = "";
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();
        return deviceId;
    }

    /**
     * Gives "" when there is no connection info, the MAC is empty, or anything throws.
     */
    public static String getWifiMacLowerCase(Context context) {
        String wifiMacStr = "";
        try {
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            if ((info != null) && (!TextUtils.isEmpty(info.getMacAddress())))
                wifiMacStr = info.getMacAddress().toLowerCase();
        } catch (Exception e) {
        }
        return wifiMacStr;
    }
    
    /**
     * Unlike getWifiMacLowerCase, the MAC is returned as reported, without lowercasing or an
     * emptiness check.
     */
    public static String getWifiMac(Context context) {
        String wifiMacStr = "";
        try {
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            if (info == null)
                return wifiMacStr;

            wifiMacStr = info.getMacAddress();
        } catch (Exception e) {
        }
        return wifiMacStr;
    }
    
    /**
     * 获取当前wifi的SSID和ip地址
     * 
     * @return [0] ssid, [1] ip, 取不到时为null
     */
    public static String[] getWifiSsidAndIp(Context context) {
    	// Either entry stays null when its value cannot be read.
    	String[] ssidAndIp = new String[2];
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (wifi==null) {
			return ssidAndIp;
		}
        
        DhcpInfo dhcpinfo = wifi.getDhcpInfo();
        if (dhcpinfo != null) {
        	ssidAndIp[1] = formatIpAddress(dhcpinfo.ipAddress);
		}
        
        WifiInfo info = wifi.getConnectionInfo();
        if (info!=null) {
			String wifissid = info.getSSID();
			// An SSID wrapped in double quotes is unwrapped, so "\"Home\"" becomes "Home"; an
			// unquoted one is kept.
			if (wifissid!=null && wifissid.startsWith("\"") && wifissid.endsWith("\"")) {
				wifissid = wifissid.substring(1, wifissid.length() - 1);
			}
			ssidAndIp[0] = wifissid;
		}
        
        return ssidAndIp;
    }
    
    private static String formatIpAddress(int ipAddress) {
    	String ipString = (ipAddress & 0xFF) + "." +
    	       ((ipAddress >> 8) & 0xFF) + "." +
    	       ((ipAddress >> 16) & 0xFF) + "." +
    	       (ipAddress >> 24 & 0xFF);
    	return ipString;
    }
    
    public static String getDeviceModel() {
    	return android.os.Build.MODEL;
    }
    
    /**
     * Null until the first isZteDevice call stores the result.
     */
    private static Boolean zteCache = null;
    private static final String[] zteModels = new String[] {
        "ZTE-T U880",
        "ZTE-T U960s",
        "ZTE U880E",
        "ZTE U880s"
    };
    public static boolean isZteDevice() {
        boolean flag = false;
        if (zteCache != null) {
            flag = zteCache.booleanValue();
        } else {
            String deviceName = getDeviceModel();
            // Every listed model is longer than 8 characters, so the length guard only rejects
            // names that could not match anyway.
            if (!TextUtils.isEmpty(deviceName) && deviceName.length() > 8) {
                for (int i = 0; i < zteModels.length; i++) {
                    if (deviceName.equals(zteModels[i])) {
                        flag = true;
                    }
                }
            }
            zteCache = new Boolean(flag);
        }
        return flag;
    }
    
    public static float getDensity(Context context) {
        // Once a density above 0.1 is stored, the display is not queried again.
        if (cachedDensity > 0.1) {
            return cachedDensity;
        }
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        cachedDensity = displayMetrics.density;
        return cachedDensity;
    }
    
    /**
     * @ 返回值永远是Short在前，Long在后
     */
    public static int[] getScreenSize(Context context)
    {
        // Measured only once; later calls return the cached pair even if the display changes.
        if (shortSide <= 0 || longSide <= 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            display.getMetrics(metrics);
            
            int width = 0;
            int height = 0;
            // Below Eclair the metrics are divided by density: 480 pixels at density 1.5 give 320.
            if (PrisDeviceInfo.getSdkInt() >= android.os.Build.VERSION_CODES.ECLAIR) {
                width = metrics.widthPixels;
                height = metrics.heightPixels;
            } else {
                width = (int) (metrics.widthPixels / metrics.density);
                height = (int) (metrics.heightPixels / metrics.density);
            }
            
            // A second SDK reading comes from the Build.VERSION.SDK string; if it does not parse
            // it stays at Eclair and the raw-size lookup is skipped.
            int sdk = android.os.Build.VERSION_CODES.ECLAIR;
            try {
                String sdkVesionStr = Build.VERSION.SDK;
                sdk = Integer.valueOf(sdkVesionStr);
            } catch (NumberFormatException e) {
            }
            // From Honeycomb MR2 on, getRawWidth and getRawHeight are looked up reflectively; on
            // any failure the metrics values are kept.
            if (sdk >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
                try {
                    Method mGetRawW = Display.class.getMethod("getRawWidth"); 
                    Method mGetRawH = Display.class.getMethod("getRawHeight"); 
                    width = (Integer) mGetRawW.invoke(display); 
                    height = (Integer) mGetRawH.invoke(display);
                } catch (Exception e) {
                }
            }
            
            // Sides are sorted, so a 1280 by 720 display gives {720, 1280} in either orientation.
            if (width < height) {
                shortSide = width;
                longSide = height;
            } else {
                shortSide = height;
                longSide = width;
            }
        }
        
        return new int[]{shortSide, longSide};
    }
    
    /**
     * @ 以/分隔，短边在前，长边在后
     */
    public static String getScreenResolution(Context context)
    {
        // Gives e.g. "720/1280", short side first.
        int[] data = getScreenSize(context);
        return data[0] + "/" + data[1];
    }

    /**
     * Not cached and read from current metrics each call, so the value follows the orientation.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Gives e.g. "zh-CN"; an empty country leaves a trailing hyphen, as in "en-".
     */
    public static String getLocale(Context context) {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String region = locale.getCountry();
        return language + "-" + region;
    }
    
    /**
     * An empty path returns true without checking. The test is strict: 4096-byte blocks times 1000
     * give 4,096,000 bytes, which fails a need of 4,096,000. StatFs errors are not caught.
     */
    public static boolean hasEnoughSpace(String strPath, long needSpace) { 
        boolean bRet = true;
        if (!TextUtils.isEmpty(strPath)) {
            StatFs statfs = new StatFs(strPath);
            // Held as long so the product is computed in 64 bits and cannot overflow int.
            final long blockSize = statfs.getBlockSize();
            final long ava = (long) statfs.getAvailableBlocks();
            bRet = (blockSize * ava > needSpace);
        }

        return bRet; 
    }
    
    public static long getAvailableBytes(String strPath) {
        // On failure this returns Integer.MAX_VALUE bytes, about 2 GiB, so an unreadable path
        // counts as ample space; getTotalBytes returns 0 instead.
        long nRet = Integer.MAX_VALUE;
        try {
            StatFs statfs = new StatFs(strPath);
            final long ava = (long) statfs.getAvailableBlocks();
            final long blockSize = statfs.getBlockSize();
            nRet = blockSize * ava;
        } catch ( Exception e ) {
        }
        return nRet;
    }

    /** StatFs answers for any path from Gingerbread on (its size queries are used above). */
    public static boolean canQueryStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static long getTotalBytes(String strPath) {
        long nRet = 0;
        try {
            StatFs statfs = new StatFs(strPath);
            final long total = (long) statfs.getBlockCount();
            final long blockSize = statfs.getBlockSize();
            nRet = blockSize * total;
        } catch ( Exception e ) {
        }
        return nRet;
    }
    
    /**
     * 检查是否真的支持多点触控
     */
    public static boolean hasMultiTouchApi() {
        // Checks declared method names of MotionEvent by reflection; both pointer methods must be
        // present.
        Method[] methods = MotionEvent.class.getDeclaredMethods();
        boolean hasMethodC = false;
        boolean hasMethodI = false;
        for (Method method : methods) {
            if (method.getName().equals("getPointerCount")) {
                hasMethodC = true;
            }
            if (method.getName().equals("getPointerId")) {
                hasMethodI = true;
            }
        }

        return hasMethodC && hasMethodI;
    }
}
