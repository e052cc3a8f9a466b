/*
 * On each volume-changed broadcast, sets the lock screen's volume seek bar to the current
 * music-stream volume, read through the activity's own AudioManager. It reads the activity's
 * fields directly, so the bar only follows once both are set.
 */
package com.netease.library.ui.readbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Keeps the lock screen's volume bar in step with volume changes made with the keys.
 */
class ScreenReceiver extends BroadcastReceiver {

    private final LockScreenActivity activity;

    ScreenReceiver(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // If either field is still null the broadcast is ignored.
        if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())
                && activity.audioManager != null && activity.volumeSeekBar != null) {
            // The raw stream volume index becomes the progress, so the bar's max has to use the
            // same scale.
            activity.volumeSeekBar.setProgress(activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }
}
