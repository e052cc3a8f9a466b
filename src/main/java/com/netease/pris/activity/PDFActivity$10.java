/*
 * Seek bar listener for the page slider that jumps to the chosen page only when the drag ends. It
 * picks the reader view by the activity's viewMode: 0 uses the list view, 2 the pager view and 1
 * the reflow view.
 */
package com.netease.pris.activity;

import android.widget.SeekBar;

class PDFActivity$10 implements SeekBar.OnSeekBarChangeListener {
    final PDFActivity activity;

    PDFActivity$10(PDFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        if (this.activity.viewMode == 0) {
            // The jump is skipped when the slider already matches the current page, so releasing
            // on page 5 while page 5 is first visible causes no jump and no page-number update.
            if (progress != this.activity.listView.getFirstVisiblePosition()) {
                this.activity.listView.setSelection(progress);
                PDFActivity.scrollListPage(this.activity, progress);
                this.activity.updatePageNumber(progress);
            }
        } else if (this.activity.viewMode == 2) {
            if (progress != this.activity.pagerView.getDisplayedViewIndex()) {
                this.activity.pagerView.setDisplayedViewIndex(progress);
                this.activity.updatePageNumber(progress);
            }
        } else if (this.activity.viewMode == 1 && progress != this.activity.reflowView.getCurrentIndex()) {
            this.activity.reflowView.setCurrentIndex(progress);
            this.activity.updatePageNumber(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.activity.hideBrightnessPanel();
    }

    /**
     * During a drag only the page label changes; navigation waits for onStopTrackingTouch, so
     * intermediate positions never move the reader.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        this.activity.updatePageText(i);
    }
}
