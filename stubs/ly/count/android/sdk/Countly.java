// Stand-in for the Count.ly statistics SDK (an AAR): a stats service, plain; events are kept in memory, nothing is sent.
package ly.count.android.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one shared instance that stores the init arguments and records each event as a map of its
 * segmentation plus key and count in an in-memory list, which getEvents returns as a copy; unlike
 * the Count.ly SDK, nothing is sent to a server.
 */
public class Countly {
    private static final Countly INSTANCE = new Countly();

    private Context context;
    private String appKey;
    private String serverUrl;
    private boolean loggingEnabled;
    private boolean viewTracking;
    private final List<Map<String, String>> events = new ArrayList<Map<String, String>>();

    public static Countly sharedInstance() {
        return INSTANCE;
    }

    public synchronized Countly init(Context context, String appKey, String serverUrl) {
        this.context = context;
        this.appKey = appKey;
        this.serverUrl = serverUrl;
        return this;
    }

    public synchronized boolean isInitialized() {
        return context != null;
    }

    public synchronized void halt() {
        context = null;
        appKey = null;
        serverUrl = null;
        events.clear();
    }

    public Countly setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
        return this;
    }

    public Countly setViewTracking(boolean enable) {
        viewTracking = enable;
        return this;
    }

    /**
     * Empty here, whereas in Count.ly this starts session tracking for the activity.
     */
    public void onStart(Activity activity) {
    }

    public synchronized void recordEvent(String key, Map<String, String> segmentation, int count) {
        if (!isInitialized()) {
            throw new IllegalStateException("Countly.sharedInstance().init must be called before recordEvent");
        }
        Map<String, String> event = new HashMap<String, String>();
        if (segmentation != null) {
            event.putAll(segmentation);
        }
        event.put("key", key);
        event.put("count", String.valueOf(count));
        events.add(event);
    }

    public synchronized List<Map<String, String>> getEvents() {
        return new ArrayList<Map<String, String>>(events);
    }
}
