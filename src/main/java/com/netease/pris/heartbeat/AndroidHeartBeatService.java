/*
 * Runs repeating wake-up alarms for HeartbeatDelay listeners. schedule creates or reuses one entry
 * per listener, keys it in a SparseArray by a request code that is also appended to the
 * broadcast's data URI, and sets an elapsed-time alarm. When the alarm fires, onReceive reads the
 * code back from the URI and passes the entry to a single-thread executor as a HeartbeatTask. That
 * task asks the listener for its next delay and either reschedules through scheduleAlarm or
 * removes the entry through cancelAlarm. The instance registers itself as a receiver when the
 * first entry is added and unregisters when the last one is removed.
 */
package com.netease.pris.heartbeat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.SparseArray;

import com.netease.Log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The implementation of Heartbeat service.
 * 
 */
public class AndroidHeartBeatService extends BroadcastReceiver implements
        HeartbeatMarker {

    private static final Uri HEARTBEAT_URI = Uri
            .parse("content://pris/heartbeat");

    private final Context context;
    private final AlarmManager alarmManager;

    /**
     * Static, and checked together with the entry count, so registerReceiver runs only on the
     * first add and unregisterReceiver only on the last removal.
     */
    private static boolean receiverRegistered = false;

    private final SparseArray<HeartbeatEntry> entries;

    /**
     * A single worker thread, so heartbeat tasks run one at a time and away from the thread that
     * delivers broadcasts.
     */
    private static final ExecutorService executor = Executors
            .newSingleThreadExecutor();

    /**
     * Partial wake lock, package-visible so HeartbeatTask can keep the CPU awake while a listener
     * computes its next delay.
     */
    PowerManager.WakeLock wakeLock;

    private static AndroidHeartBeatService sInstance = null;

    /**
     * Lazily creates the instance from the first context passed in; later calls ignore their
     * context argument.
     */
    public static AndroidHeartBeatService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AndroidHeartBeatService(context);
        }
        return sInstance;
    }

    private AndroidHeartBeatService(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "PRIS_HEARTBEAT");
        entries = new SparseArray<HeartbeatEntry>();
    }

    /**
     * wakeupTime is a delay in milliseconds from now, not an absolute time. Calling again for the
     * same listener reuses its entry and only resets its alarm.
     */
    public synchronized void schedule(HeartbeatDelay delay, long wakeupTime) {
        // find entry
        HeartbeatEntry entry = findEntry(delay);
        if (entry == null) {
            entry = new HeartbeatEntry();
            int requestCode = nextRequestCode();
            entry.listener = delay;
            Uri uri = ContentUris.withAppendedId(HEARTBEAT_URI, requestCode);
            Intent i = new Intent("com.netease.pris.intent.action.HEARTBEAT")
                    .setDataAndType(uri, "vnd.netease.pris/heartbeat");
            // Every entry passes request code 0, but the data URI carries its own request code, so
            // each entry still gets a distinct PendingIntent.
            entry.pendingIntent = PendingIntent
                    .getBroadcast(context, 0, i, 0);
            if (entries.size() == 0 && !receiverRegistered) {
                Logger.e("AndroidHeartBeatService", "registerReceiver Heartbeat");
                try {
                    Intent intent = context
                            .registerReceiver(
                                    this,
                                    IntentFilter
                                            .create("com.netease.pris.intent.action.HEARTBEAT",
                                                    "vnd.netease.pris/heartbeat"));
                    if (null == intent) {
                        Logger.infoToFile("AndroidHeartBeatService",
                                "startHeartbeat registerReceiver Heartbeat intent==null");
                    }
                    receiverRegistered = true;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            // The counter only grows, so keys arrive in increasing order, which is the order
            // append expects.
            entries.append(requestCode, entry);
        }
        scheduleAlarm(entry, wakeupTime);
    }

    public synchronized void cancel(HeartbeatDelay delay) {
        // find entry
        HeartbeatEntry entry = findEntry(delay);
        if (entry != null) {
            cancelAlarm(entry);
        }
    }

    public void onReceive(Context arg0, Intent arg1) {
        try {
            Uri uri = arg1.getData();
            int requestCode;
            requestCode = (int) ContentUris.parseId(uri);
            HeartbeatEntry entry = entries.get(requestCode);
            if (entry != null) {
                executor.execute(new HeartbeatTask(this, entry));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private HeartbeatEntry findEntry(HeartbeatDelay delay) {
        for (int i = 0, size = entries.size(); i < size; i++) {
            HeartbeatEntry entry = entries.valueAt(i);
            // Compares by reference, so a listener matches only its own entry, never an equal
            // copy.
            if (entry.listener == delay) {
                return entry;
            }
        }
        return null;
    }

    synchronized void scheduleAlarm(HeartbeatEntry entry, long wakeupTime) {
        // For example, a 60000 delay requested at elapsed time 1000000 sets the alarm for 1060000.
        // set replaces any earlier alarm for the same PendingIntent.
        wakeupTime = SystemClock.elapsedRealtime() + wakeupTime;
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, wakeupTime,
                entry.pendingIntent);
    }

    synchronized void cancelAlarm(HeartbeatEntry entry) {
        alarmManager.cancel(entry.pendingIntent);
        // A negative index means the entry was already removed, so only the alarm cancel takes
        // effect.
        int idx = entries.indexOfValue(entry);
        if (idx >= 0) {
            int key = entries.keyAt(idx);
            entries.delete(key);
        }
        if (entries.size() == 0 && receiverRegistered) {
            Logger.e("AndroidHeartBeatService", "unregisterReceiver Heartbeat");
            try {
                context.unregisterReceiver(this);
                receiverRegistered = false;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    private static int requestCounter = 0;

    private static synchronized int nextRequestCode() {
        return requestCounter++;
    }
}
