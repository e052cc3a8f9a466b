/*
 * All messages run one at a time on the handler's looper, so the fields need no locking. Message 0
 * must be handled before any other: it opens the database and starts the upload thread, and until
 * then the other cases fail and are only logged. A session lasts across short pauses: message 2
 * saves a close event and stamps the close time, and message 5 on resume starts a new session only
 * after a long gap. Events pass through eventLine and store, and store may trigger upload.
 */
package com.netease.mobidroid;

import com.netease.pris.image.PrisDeviceInfo;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import java.util.Iterator;
import java.util.Map;

/**
 * The tracker's worker, on DATracker's thread: keeps sessions, stores each event as one JSON line
 * in the tracker database, and hands batches (a head line with app, device and session, then the
 * batch's events) to the UploadHandler, which reports back with message 6 (uploaded), 7 (failed)
 * or 9 (activated).
 */
class EventHandler extends android.os.Handler {

    /**
     * Endpoint sent along with every batch to the upload thread.
     */
    static final String SERVER_URL = "http://collector.example/receiver";
    /** A resume later than this after the last close starts a new session. */
    private static final long SESSION_GAP = 30 * 1000L;
    /**
     * Unuploaded-event count at which store uploads even without the immediate flag.
     */
    private static final long AUTO_UPLOAD_COUNT = 30;

    private final Context context;
    private final String appKey;
    private final String appVersion;
    private final String appTag;
    private boolean autoUpload;
    private boolean sendOnWifi;
    private boolean campaign;
    private String userId;
    private String customId;
    private double latitude;
    private double longitude;
    /**
     * 0 until the first resume; resume treats 0 as no session yet.
     */
    private long sessionId;
    /**
     * Set when a batch is handed off and cleared by message 6 or 7, so only one batch is in flight
     * at a time.
     */
    private boolean uploading;
    private TrackerDatabase database;
    private UploadHandler uploadHandler;

    EventHandler(Context context, String appKey, String appVersion, String appTag, Looper looper,
            boolean autoUpload, boolean sendOnWifi) {
        super(looper);
        this.context = context;
        this.appKey = appKey;
        this.appVersion = appVersion;
        this.appTag = appTag;
        this.autoUpload = autoUpload;
        this.sendOnWifi = sendOnWifi;
    }

    String getAppKey() {
        return appKey;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 0:
                    init();
                    break;
                case 2:
                    // The close event is saved as the pending close rather than inserted, and the
                    // close time overwrites the session start, so resume measures the gap from
                    // this close.
                    database.updateLastCloseEventJson(eventLine("da_session_close", 0, "", "", null));
                    database.updateLastSessionStart(System.currentTimeMillis());
                    break;
                case 3:
                    upload();
                    break;
                case 4:
                    track((Event) msg.obj);
                    break;
                case 5:
                    resume();
                    break;
                case 6:
                    uploading = false;
                    database.clearUploadedMetrics();
                    break;
                case 7:
                    uploading = false;
                    break;
                case 8:
                    campaign = true;
                    break;
                case 9:
                    database.setActivated();
                    break;
                case 10:
                    userId = (String) msg.obj;
                    break;
                case 11:
                    userId = null;
                    break;
                case 19:
                    // Mission and screen events (19, 20, 21, 25) carry their name as category;
                    // 21's Pair gives category first, then label.
                    store(eventLine("da_mission_begin", 0, (String) msg.obj, "", null), false);
                    break;
                case 20:
                    store(eventLine("da_mission_accomplished", 0, (String) msg.obj, "", null), false);
                    break;
                case 21: {
                    Pair pair = (Pair) msg.obj;
                    store(eventLine("da_mission_failed", 0, (String) pair.first, (String) pair.second, null), false);
                    break;
                }
                case 22:
                    // A changed setting applies from the next store or upload.
                    autoUpload = (Boolean) msg.obj;
                    break;
                case 23:
                    sendOnWifi = (Boolean) msg.obj;
                    break;
                case 24: {
                    Pair pair = (Pair) msg.obj;
                    latitude = (Double) pair.first;
                    longitude = (Double) pair.second;
                    break;
                }
                case 25:
                    store(eventLine("da_screen", 0, (String) msg.obj, "", null), false);
                    break;
                case 26:
                    customId = (String) msg.obj;
                    break;
                default:
                    Logger.debug(EventHandler.class.getName(), "Can't handle this message " + msg.what);
                    break;
            }
        } catch (Throwable t) {
            // Any failure, including a ClassCastException from a wrong msg.obj type, is logged and
            // dropped so the looper keeps running.
            Logger.debug(EventHandler.class.getName(), "Exception occurs: " + t);
        }
    }

    private void init() {
        database = TrackerDatabase.getInstance(context);
        database.updateAppKey(appKey);
        // The upload handler gets its own thread, so network work never blocks event handling
        // here.
        HandlerThread thread = new HandlerThread("UploadHandler", 10);
        thread.start();
        uploadHandler = new UploadHandler(this, thread.getLooper());
        // Until message 9 marks the database activated, every init sends the activation data
        // again.
        if (!database.isActivated()) {
            String data = "{" + TrackerDatabase.toJsonString("appKey", TrackerDatabase.escapeJson(appKey), true)
                    + TrackerDatabase.toJsonString("deviceId", PrisDeviceInfo.getUdid(context), false)
                    + TrackerDatabase.toJsonString("appVersion", TrackerDatabase.escapeJson(appVersion), false)
                    + "}";
            uploadHandler.sendMessage(uploadHandler.obtainMessage(1, data));
        }
    }

    private void resume() {
        long now = System.currentTimeMillis();
        String lastClose = database.getLastCloseEventJson();
        // Example: closed at t and resumed at t + 20 s gives 20000 ≤ 30000 and keeps the session;
        // at t + 45 s a new one starts. A handler with no session yet (sessionId 0) always starts
        // one.
        if (sessionId == 0 || now - database.getLastSessionStart() > SESSION_GAP) {
            // The saved close event is inserted only now, so a short pause leaves no close in the
            // log.
            if (lastClose != null) {
                database.insertEvent(lastClose);
            }
            // The new id comes from the database counter, not from a field of this object.
            sessionId = database.incrementSessionNum();
            database.updateLastSessionStart(now);
            store(eventLine("da_session_start", 0, "", "", null), false);
        }
    }

    private void track(Event event) {
        // A location of exactly 0, 0 counts as none given; the last known position is kept and
        // sent instead.
        if (event.getLatitude() != 0 || event.getLongitude() != 0) {
            latitude = event.getLatitude();
            longitude = event.getLongitude();
        }
        store(eventLine(event.getEventId(), event.getValue(), event.getCategory(), event.getLabel(),
                event.getAttributes()), event.isImmediate());
    }

    private void store(String line, boolean immediate) {
        database.insertEvent(line);
        // Example: with autoUpload on and 29 events waiting, the 30th insert triggers upload; with
        // autoUpload off, only message 3 uploads.
        if (autoUpload && (immediate || database.countUnuploadedEvents() >= AUTO_UPLOAD_COUNT)) {
            upload();
        }
    }

    /**
     * Builds one newline-ended JSON object; the boolean passed to toJsonString is true only for an
     * object's first field. The event id is always escaped, while a null category, label or userId
     * is passed on as null.
     */
    private String eventLine(String eventId, int value, String category, String label, Map attributes) {
        StringBuilder sb = new StringBuilder("{");
        sb.append(TrackerDatabase.toJsonString("type", "event", true));
        sb.append(TrackerDatabase.toJsonString("eventId", TrackerDatabase.escapeJson(eventId), false));
        sb.append(TrackerDatabase.toJsonLong("value", value));
        sb.append(TrackerDatabase.toJsonString("category", category == null ? null : TrackerDatabase.escapeJson(category), false));
        sb.append(TrackerDatabase.toJsonString("label", label == null ? null : TrackerDatabase.escapeJson(label), false));
        sb.append(TrackerDatabase.toJsonLong("time", System.currentTimeMillis()));
        sb.append(TrackerDatabase.toJsonLong("sessionId", sessionId));
        sb.append(TrackerDatabase.toJsonString("userId", userId == null ? null : TrackerDatabase.escapeJson(userId), false));
        sb.append(TrackerDatabase.toJsonDouble("latitude", latitude));
        sb.append(TrackerDatabase.toJsonDouble("longitude", longitude));
        if (attributes != null && !attributes.isEmpty()) {
            // The attributes object brings its own leading comma; keys and values are turned into
            // strings and escaped, and null values stay null.
            sb.append(",\"attributes\":{");
            boolean first = true;
            for (Iterator it = attributes.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                sb.append(TrackerDatabase.toJsonString(TrackerDatabase.escapeJson(String.valueOf(e.getKey())),
                        e.getValue() == null ? null : TrackerDatabase.escapeJson(String.valueOf(e.getValue())), first));
                first = false;
            }
            sb.append("}");
        }
        // The trailing newline keeps one event per line, so stored lines join into a batch.
        sb.append("}\n");
        return sb.toString();
    }

    private boolean onWifi() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            // Any error counts as not on Wi-Fi, so with sendOnWifi set the upload waits.
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Closes the events not yet in a batch under a new head line and sends everything pending.
     */
    private void upload() {
        // Returns while a batch is in flight, or while Wi-Fi is required and absent; a later store
        // or message 3 tries again.
        if (uploading || (sendOnWifi && !onWifi())) {
            return;
        }
        if (database.countUnuploadedEvents() > 0) {
            long uploadNum = database.incrementUploadNum();
            String head = "{" + TrackerDatabase.toJsonString("type", "head", true)
                    + TrackerDatabase.toJsonString("appKey", TrackerDatabase.escapeJson(appKey), false)
                    + TrackerDatabase.toJsonString("appVersion", appVersion == null ? null : TrackerDatabase.escapeJson(appVersion), false)
                    + TrackerDatabase.toJsonString("appTag", appTag == null ? null : TrackerDatabase.escapeJson(appTag), false)
                    + TrackerDatabase.toJsonString("deviceId", PrisDeviceInfo.getUdid(context), false)
                    + TrackerDatabase.toJsonString("customId", customId == null ? null : TrackerDatabase.escapeJson(customId), false)
                    + TrackerDatabase.toJsonString("model", TrackerDatabase.escapeJson(Build.MODEL), false)
                    + TrackerDatabase.toJsonString("os", Build.VERSION.RELEASE, false)
                    + TrackerDatabase.toJsonLong("uploadNum", uploadNum)
                    + TrackerDatabase.toJsonLong("campaign", campaign ? 1 : 0)
                    + "}\n";
            // The head insert and the tagging of events with its id commit together, so no events
            // point to a missing head.
            database.beginTransaction();
            try {
                long metricsId = database.insertHeadMetrics(head, uploadNum);
                database.markEventsWithMetricsId(metricsId);
                database.markTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
        // Read whether or not a new batch was made above; an empty result sends nothing and leaves
        // uploading false.
        String data = database.getPendingJson();
        if (data.length() > 0) {
            uploading = true;
            uploadHandler.sendMessage(uploadHandler.obtainMessage(0, new Pair(data, SERVER_URL)));
        }
    }
}
