/*
 * Listener shared by the two brightness seek bars. Each progress change is saved as the brightness
 * and copied onto the other bar. A touch start switches to custom brightness, and a touch end
 * saves the final value again and logs the change.
 */
package com.netease.pris.activity;

import android.widget.SeekBar;

import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;

class PDFActivity$15 implements SeekBar.OnSeekBarChangeListener {
    final PDFActivity activity;

    PDFActivity$15(PDFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ActionTracker.logEvent(4224, this.activity.subscribe.getId(), this.activity.subscribe.isBookOriginal() ? "" : "");
        int progress = seekBar.getProgress();
        EventTracker.trackPoint("", new String[0]);
        this.activity.saveBrightness(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.activity.applyCustomBrightness();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.activity.saveBrightness(progress);
        // Copying calls setProgress on the other bar, which calls back into this method for that
        // bar; the chain stops because setting an unchanged progress raises no further callback.
        if (seekBar == this.activity.pdfBrightnessSeekBar) {
            this.activity.bookBrightnessSeekBar.setProgress(progress);
        } else if (seekBar == this.activity.bookBrightnessSeekBar) {
            this.activity.pdfBrightnessSeekBar.setProgress(progress);
        }
    }
}
