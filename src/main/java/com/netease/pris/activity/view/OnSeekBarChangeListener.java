/*
 * Seek bar callbacks. Progress changes pass a platform SeekBar, while touch start and stop pass a
 * CustomSeekBar.
 */
package com.netease.pris.activity.view;

import android.widget.SeekBar;

public interface OnSeekBarChangeListener {
    void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

    void onStartTrackingTouch(CustomSeekBar seekBar);

    void onStopTrackingTouch(CustomSeekBar seekBar);
}
