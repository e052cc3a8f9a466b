/*
 * Keeps the music stream volume in step with the lock screen's volume seekbar. Each progress
 * change sets the volume silently; on API 18 and up, if the system kept the volume below the
 * requested level, the request is repeated with the system volume UI shown. The seekbar is then
 * moved to the volume actually in effect.
 */
package com.netease.library.ui.readbook;

import android.media.AudioManager;
import android.os.Build;
import android.widget.SeekBar;

class LockScreenActivity$1 implements SeekBar.OnSeekBarChangeListener {
    final LockScreenActivity activity;

    LockScreenActivity$1(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < progress) {
                activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_SHOW_UI);
            }
        }
        activity.volumeSeekBar.setProgress(activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
