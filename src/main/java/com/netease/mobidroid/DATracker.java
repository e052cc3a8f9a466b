/*
 * Public entry point for tracking. enableTracker creates one process-wide instance from an
 * Activity's application context, and every tracking call becomes a message with an integer code
 * on an EventHandler whose looper runs on a single shared background thread. The tracker stores no
 * event data itself: the helpers build an Event or an attribute map, post it, and the handler
 * processes messages in the order they were sent. If the app key is null or empty, no handler is
 * created, so the methods that check the handler do nothing, while getDeviceId still reads from
 * the saved context.
 */
package com.netease.mobidroid;

import com.netease.pris.image.PrisDeviceInfo;
import android.util.Pair;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户信息数据统计
 * */

public final class DATracker {
	
    /**
     * Created and started during class initialization with the priority argument 10; every handler
     * made by this class uses its looper.
     */
    private static final HandlerThread handlerThread = createHandlerThread(EventHandler.class.getSimpleName());
    
    /**
     * Read and written only inside the synchronized static methods, which lock the class.
     */
    private static DATracker instance = null;
    
    private Handler handler;
    private Context context;
    
    /**
     * With a null context, nothing is set; with an empty key, the context is kept but handler
     * stays null.
     */
    private DATracker(Context context, String MobileApp, String MobileVer, String MobileTag,
            boolean autoUpload, boolean sendOnWifi) {
    	super();
        this.context = null;
        if (context != null) {
            //保存当前应用上下文内容
            this.context = context;
            //当前应用key为空，或当前字符数为0
            if (MobileApp == null || MobileApp.length() == 0) {
                return ;
            }
            //创建新的EventHandler
            this.handler = new EventHandler(context, MobileApp, MobileVer, MobileTag, handlerThread.getLooper(), autoUpload, sendOnWifi);
            // Code 0 is the first message queued on the new handler, so it is handled before any
            // message that other methods post later.
            this.handler.sendMessage(this.handler.obtainMessage(0));
        }
    }
    
    static HandlerThread createHandlerThread(String name) {
        HandlerThread newThread = new HandlerThread(name, 10);
        newThread.start();
        return newThread;
    }
    
    /**
     * 从外部获取实例
     * */
    public static DATracker enableTracker(Activity activity, String MobileApp,String MobileVer, String MobileTag) {
        // Uses the defaults autoUpload true and sendOnWifi false.
        return enableTracker(activity, MobileApp, MobileVer, MobileTag, true, false);
    }
    
    public synchronized static DATracker enableTracker(Activity activity, String MobileApp, 
    		String MobileVer, String MobileTag, boolean autoUpload, boolean sendOnWifi) {
        // Only the first call with a non-null activity creates the instance; later calls ignore
        // their arguments, and a null activity returns whatever instance already exists, possibly
        // null.
        if (instance == null && activity != null) {
            instance = new DATracker(activity.getApplicationContext(), MobileApp, MobileVer, MobileTag, autoUpload, sendOnWifi);
        }
        return instance;
    }
    
    public synchronized static DATracker getInstance() {
        if (instance == null) {
            // Returns null when the tracker is not enabled; the warning is only visible after
            // openLog has been called.
            Logger.debug(DATracker.class.getSimpleName(), "DATracker is not enabled, please call enableTracker first");
        }
        return instance;
    }
    
    public static void openLog() {
        Logger.open();
    }
    
    public final void close() {
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(2));
        }
    }
    
    public final void enableCampaign() {
        Logger.debug(DATracker.class.getSimpleName(), "Enable mobile campaign feature");
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(8));
        }
    }
    
    	/**
    	 * 获取设备的ID
    	 * */
	public final String getDeviceId() {
        // Reads the stored context directly instead of going through the handler, so it does not
        // depend on an app key.
        return PrisDeviceInfo.getUdid(this.context);
    }
    
    public final void loginUser(String userID) {
        if (this.handler != null) {
		// The user ID goes to the handler as the message object under code 10.
		this.handler.sendMessage(this.handler.obtainMessage(10, userID));
        }
    }
    
    public final void logoutUser() {
		this.handler.sendMessage(this.handler.obtainMessage(11));
    }
    
    public final void resume() {
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(5));
        }
    }
    
    public final void setAutoUploadOn(boolean autoUpload) {
        this.handler.sendMessage(this.handler.obtainMessage(22, Boolean.valueOf(autoUpload)));
    }
    
    public final void setCustomId(String customID) {
        if (this.handler != null) {
    	this.handler.sendMessage(this.handler.obtainMessage(26, customID));
        }
    }
    
    public final void setLocation(double latitude, double longitude) {
        if (this.handler != null) {
        // Both coordinates are boxed into one Pair so they travel as a single message object.
        this.handler.sendMessage(this.handler.obtainMessage(24, new Pair(Double.valueOf(latitude), Double.valueOf(longitude))));
        }
    }
    
    public final void setSendOnWifiOn(boolean sendOnWifi) {
        this.handler.sendMessage(this.handler.obtainMessage(23, Boolean.valueOf(sendOnWifi)));
    }
    
    public final void trackComment(String eventVal, String eventId) {
        // Packs the two strings as content and from under the fixed event ID da_comment, with flag
        // 0 and an empty category and label.
        Map map = new HashMap();
        map.put("content", eventVal);
        map.put("from", eventId);
        trackEvent("da_comment", 0, "", "", map);
    }
    
    public final void trackEvent(String eventID) {
        Map eventAttrs = null;
        int eventFlag = 0;
        double latitude = 0.0D;
        double longitude = 0.0D;
        // Uses the defaults of no attributes, a zero flag, zero coordinates and immediate true.
        trackEvent(eventID, eventFlag, latitude, longitude, "", "", eventAttrs, true);
    }
    
    public final void trackEvent(String eventID, int eventFlag, double latitude, double longitude, String eventCategory, String eventLabel, Map eventAttrs) {
        trackEvent(eventID, eventFlag, latitude, longitude, eventCategory, eventLabel, eventAttrs, true);
    }
    
    public final void trackEvent(String eventID, int eventFlag, double latitude, double longitude, String eventCategory, String eventLabel, Map eventAttrs, boolean trackEventImmediate) {
        // Null or empty IDs are dropped with a debug log before the handler is checked.
        if (eventID == null || eventID.length() == 0) {
            Logger.debug(DATracker.class.getName(), "Invalid event id");
            return;
        }
        if (this.handler != null) {
            // The attribute map is stored by reference, so changes the caller makes before the
            // handler runs will be seen when the event is processed.
            Event event = new Event(eventID, eventFlag, latitude, longitude, eventCategory,
                    eventLabel, eventAttrs, trackEventImmediate);
            this.handler.sendMessage(this.handler.obtainMessage(4, event));
        }
    }
    
    public final void trackEvent(String eventID, int eventFlag, String eventCategory, String eventLabel) {
        trackEvent(eventID, eventFlag, eventCategory, eventLabel, null);
    }
    
    public final void trackEvent(String eventID, int eventFlag, String eventCategory, String eventLabel, Map eventAttrs) {
        // Overloads without a location all report 0.0 for both coordinates.
        trackEvent(eventID, eventFlag, 0.0D, 0.0D, eventCategory, eventLabel, eventAttrs, true);
    }
    
    public final void trackEvent(String eventID, String eventCategory, String eventLabel) {
        trackEvent(eventID, 0, eventCategory, eventLabel, null);
    }
    
    public final void trackEvent(String eventID, String eventCategory, String eventLabel, Map eventAttrs) {
        trackEvent(eventID, 0, eventCategory, eventLabel, eventAttrs);
    }
    
    public final void trackEvent(String eventID, Map eventAttrs) {
        trackEvent(eventID, 0, "", "", eventAttrs);
    }
    
    public final void trackEventWithMultiCategories(String eventID, int eventFlag, String... multiCategories) {
        try {
            HashMap eventIdValue = new HashMap();
            eventIdValue.put("eventId", eventID);
            // The ten keys come in id/label pairs; three arguments fill primeId, primeLabel and
            // subId, and any argument after the tenth is dropped.
            String[] eventMultiCategories = { "primeId", "primeLabel", "subId", "subLabel", "thirdId", "thirdLabel", "fourthId", "fourthLabel", "fifthId", "fifthLabel" };
            int len = multiCategories.length;
            len = len > 10 ? 10 : len;
            for (int i = 0; i < len; i++) {
                eventIdValue.put(eventMultiCategories[i], multiCategories[i]);
            }
            trackEvent("da_multi_cat", eventFlag, "", "", eventIdValue);
        } catch (Throwable th) {
            Logger.debug(DATracker.class.getName(), "Error occured during track event with multiple categories");
        }
    }

    
    /**
     * 跟踪异常
     * */
    public final void trackException(Exception ex) {
        Map map = new HashMap();
        map.put("name", ex.toString());
        map.put("reason", ex.getLocalizedMessage());
        // Passes false for trackEventImmediate, unlike the trackEvent overloads that set it to
        // true.
        trackEvent("da_except", 0, 0.0D, 0.0D, "", "", map, false);
    }

    
    public final void trackExceptionWithCallstack(Exception ex) {
        try {
            HashMap params = new HashMap();
            params.put("name", ex.toString());
            params.put("reason", ex.getLocalizedMessage());
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter, true);
            // Writes the full stack trace into the string buffer; the PrintWriter was built with
            // auto-flush.
            ex.printStackTrace(printWriter);
            printWriter.flush();
            stringWriter.flush();
            params.put("callstack", stringWriter.toString());
            // The callstack key is added to the same name and reason keys that trackException
            // sends.
            trackEvent("da_except", 0, 0.0D, 0.0D, "", "", params, false);
        } catch (Throwable th) {
            Logger.debug(DATracker.class.getName(), "Error occured during track exception with callstack");
        }
    }
    
    public final void trackFavorite(String eventID) {
        HashMap map = new HashMap();
        map.put("from", eventID);
        trackEvent("da_favorite", 0, "", "", map);
    }
    
    public final void trackOnMissionAccomplished(String missionID) {
        // The mission ID is the message object under code 20.
        this.handler.sendMessage(this.handler.obtainMessage(20, missionID));
    }
    
    public final void trackOnMissionBegan(String missionID) {
        if (this.handler != null) {
        this.handler.sendMessage(this.handler.obtainMessage(19, missionID));
        }
    }
    
    public final void trackOnMissionFailed(String missionID, String reason) {
    	// The mission ID and reason travel together as one Pair in a single message.
    	this.handler.sendMessage(this.handler.obtainMessage(21, new Pair(missionID, reason)));
    }
    
    public final void trackScreen(String screenID) {
        if (this.handler != null) {
    	// The screen ID is sent under code 25.
    	this.handler.sendMessage(this.handler.obtainMessage(25, screenID));
        }
    }
    
    public final void trackSearch(String keyword, String searchCategory) {
        HashMap map = new HashMap();
        map.put("keyword", keyword);
        map.put("searchType", searchCategory);
        // The keyword and category are stored as keyword and searchType under da_search.
        trackEvent("da_search", 0, "", "", map);
    }

    public final void trackShare(String sharableId, String appKey, String platformId) {
        HashMap map = new HashMap();
        // Maps the three IDs to content, from and to under da_share.
        map.put("content", sharableId);
        map.put("from", appKey);
        map.put("to", platformId);
        trackEvent("da_share", 0, "", "", map);
    }

    
    /**
     * 上传数据
     * */
    public final void upload() {
        if (this.handler != null) {
    	// Code 3 carries no object; the upload itself happens on the handler thread.
    	this.handler.sendMessage(this.handler.obtainMessage(3));
        }
    }
}
