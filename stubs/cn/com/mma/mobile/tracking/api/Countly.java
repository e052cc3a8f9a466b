// Stand-in for the MMA ad-monitoring SDK (cn.com.mma, not served): an ad tracker, plain; it records the reported events in memory.
package cn.com.mma.mobile.tracking.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Countly {
    private static final Countly INSTANCE = new Countly();

    private String configUrl;
    private boolean logState;
    private final List<String> events = new ArrayList<String>();

    public static Countly sharedInstance() {
        return INSTANCE;
    }

    public void init(Context context, String configUrl) {
        this.configUrl = configUrl;
    }

    public void setLogState(boolean logState) {
        this.logState = logState;
    }

    public synchronized void onClick(String url) {
        events.add("click:" + url);
    }

    public synchronized void onExpose(String url) {
        events.add("expose:" + url);
    }

    public synchronized List<String> getEvents() {
        return new ArrayList<String>(events);
    }
}
