/*
 * Handles one fired heartbeat. While holding the service's wake lock, it asks the entry's listener
 * for the next delay; 30000 resets the alarm 30 seconds ahead, while 0 or less removes the entry.
 */
package com.netease.pris.heartbeat;

/**
 * The implementation of thread of heartbeat task.
 * 
 */
class HeartbeatTask implements Runnable {

    private final HeartbeatEntry entry;

    final AndroidHeartBeatService service;

    public HeartbeatTask(AndroidHeartBeatService service, HeartbeatEntry entry) {
        this.service = service;
        this.entry = entry;
    }

    public void run() {
        if (service.wakeLock != null) {
            service.wakeLock.acquire();
        }
        try {
            long mWakeUpTime = entry.listener.nextDelay();
            if (mWakeUpTime <= 0) {
                service.cancelAlarm(entry);
            } else {
                service.scheduleAlarm(entry, mWakeUpTime);
            }
        } catch (Exception e) {
        } finally {
            // Released in finally, so a throwing listener cannot leave the device held awake.
            if (service.wakeLock != null) {
                service.wakeLock.release();
            }
        }
    }
}
