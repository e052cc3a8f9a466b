/*
 * Routes ad exposure and click tracking either to the Countly MMA SDK or to plain HTTP hits,
 * depending on the monitor name passed with each event. setTracking turns tracking on and
 * initialises the SDK once with a configuration URL. The SDK is used only if the device CPU type
 * passes the mask set by setCPUFlag. OnClick and OnExpose drop an event when tracking is off or
 * either argument is shorter than two characters, and doOthers requests the URL for the other
 * recognised monitor names.
 */
package com.netease.ad.document;

import cn.com.mma.mobile.tracking.api.Countly;

import com.netease.ad.AdManager;
import com.netease.ad.net.FBHttpRequester;
import com.netease.ad.tool.AppLog;
import com.netease.ad.tool.DeviceInfo;
import com.netease.ad.tool.Tools;

/**
 * 实现集成了MMA的Tracking代码，使用MMA系统分类活动曝光和点击等信息 
 */
public class MMATracking {
    
    public static final String MMAMonitor = "mmaMonitor";
    public static final String ADMasterMonitor = "admaster";
    public static final String EASYMonitor = "neteasy";
    public static final String MiaoZhenMonitor = "miaozhen";
    
    private static final String CONFIG_URL = "http://ads.example/special/newsclient/mmaconfig.xml";
	
    public static boolean bTracking = false; 
    private static boolean bMMAInit = false;

    /**
     * Bit mask of the CPU types allowed to use the SDK: 1 is arm, 2 is x86 and 4 is mips; the
     * default 1 allows only arm.
     */
    private static int CPUTYPE_Flag = 1;

    private static String cpuLabel = "";

    private static synchronized void InitTrackManager(String url) {
        // Returns before marking itself initialised when tracking is off, so a later
        // setTracking(true) can still initialise; once marked, later calls do nothing, even with a
        // different URL.
        if( bMMAInit || !bTracking)
        {
            return;
        }
        cpuLabel = DeviceInfo.getCPUType();
        // Set before the CPU check, so a device rejected by the mask is never initialised on a
        // later call.
        bMMAInit = true;
        if(canEnableMMA())
        {
	        // A null URL falls back to the built-in configuration address.
	        String XmlURL = url == null ? CONFIG_URL : url;
	        Countly countly = Countly.sharedInstance();
	        countly.init(AdManager.getInstance().getContent(), XmlURL);
	        // SDK logging follows the app's log level and is on from level 2 upward.
	        if(AppLog.log_level >= 2)
	        {
	            countly.setLogState(true);
	        }
        }
    }

    private static String replaceURL(String url){
    	// Fills the IP placeholder with the loopback address and the MAC placeholder with the
    	// value from DeviceInfo.getIMEI().
    	url = url.replace("[M_ADIP]", "127.0.0.1");
        url = url.replace("[M_MAC]", DeviceInfo.getIMEI());
        return url;
    }
    
    public static void setTracking(boolean bTracking, String configURL) {
        MMATracking.bTracking = bTracking;
        InitTrackManager(configURL);
    }
    
    /**
     * 設置cpu類型標誌
     * @param flag
     */
    public static void setCPUFlag(int flag)
    {
    	 CPUTYPE_Flag = flag;
    	 AppLog.i("set cpu flag type:" + CPUTYPE_Flag);
    }
    
   /**
    * 在cpu類型和CPUTYPE_Flag做一次位&，並在結果集中查看，如果是0，就說明不需要用MMA
    * @return
    */
    protected static boolean canEnableMMA()
    {
    	int cpuType = 1;
    	try {
    		// Maps the label to one bit, checked in the order arm, x86, mips; an unknown or empty
    		// label, as before initialisation, counts as arm. For example, with flag 3 an x86
    		// device gives 2 & 3 = 2 and is enabled, while mips gives 4 & 3 = 0 and is not.
    		cpuType = 
    			cpuLabel.contains("arm") ? 1 :
    		  ( cpuLabel.contains("x86") ? 2 : 
    			  (cpuLabel.contains("mips") ? 4 : 1));
    	}catch(Exception e) {
    		
    	}
        return (cpuType & CPUTYPE_Flag) != 0;
    }

	public static void OnClick(String m, String p) {
		// Both strings must be at least two characters long; shorter ones are dropped without
		// logging.
		if (bTracking && m != null && m.length() > 1 && p != null && p.length() > 1) {
			AppLog.i("OnClick : " + m + " : " + p);
			if (m.equals(MMAMonitor)) {
			    // 这里判断不同的cpu类型, canEnableMMA: 是否支援mma
			    if (canEnableMMA()) {
					Countly.sharedInstance().onClick(p);
				}
			}else {
				doOthers(m, p);
			}
		}
	}

	/**
	 * Same filtering as OnClick, but reports an exposure; the SDK call is also skipped when the
	 * CPU mask rejects the device.
	 */
	public static void OnExpose(String m, String p) {
		if (bTracking && m != null && m.length() > 1 && p != null && p.length() > 1) {
			AppLog.i("OnExpose : " + m + " : " + p);
			if (m.equals(MMAMonitor)) {
                if(canEnableMMA()) {
					Countly.sharedInstance().onExpose(p);
				}
			}else {
				doOthers(m, p);
			}
		}
	}

	public static void doOthers(String m, String p) {
		if (!Tools.isEmpty(m) && !Tools.isEmpty(p)) {
			// The admaster and neteasy monitors request the URL as given, miaozhen first fills its
			// placeholders, and any other name sends nothing; no response listener is attached.
			if (m.equals(ADMasterMonitor) || m.equals(EASYMonitor)) {
				new FBHttpRequester(p).StartRequest(null);
			}else if (m.equals(MiaoZhenMonitor)) {
				p = replaceURL(p);
				new FBHttpRequester(p).StartRequest(null);
            }
		}
	}
}
