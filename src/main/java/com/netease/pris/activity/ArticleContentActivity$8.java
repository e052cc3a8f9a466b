/*
 * A single click listener for the article menu, switching on the view id. The four font buttons
 * work as a radio group: the tapped one is selected, the others are cleared, and the matching
 * scale goes into mTextScale and is applied. The saved font setting is written later by the menu's
 * dismiss handler. Other ids toggle night mode, open the report or correction lists, choose the
 * picture mode, open the original article, or close the menu.
 */
package com.netease.pris.activity;

import android.view.View;

import com.netease.b.subscribe.DialogHelper;
import com.netease.juvpris.R;
import com.netease.pris.activity.dialog.ListDialog;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.stat.EventTracker;

class ArticleContentActivity$8 implements View.OnClickListener {
    final ArticleContentActivity this$0;

    ArticleContentActivity$8(ArticleContentActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.big_font:
                // Tracking fires on every tap, even when this size is already selected.
                EventTracker.trackArdFontSize(2);
                // Tapping the size that is already selected does nothing more, so the text is not
                // rescaled.
                if (!this.this$0.mBigFont.isSelected()) {
                    this.this$0.mSmallFont.setSelected(false);
                    this.this$0.mMiddleFont.setSelected(false);
                    this.this$0.mBigFont.setSelected(true);
                    this.this$0.mLargeFont.setSelected(false);
                    // Big uses level 1; levels run from 0 for the largest size to 3 for the
                    // smallest.
                    int textScale = PRISActivitySetting.getTextScale(TextSizeLevel.TEXT_SIZE_LEVEL_1);
                    this.this$0.mTextScale = textScale;
                    this.this$0.changeTextScale(textScale);
                    return;
                }
                return;
            case R.id.largr_font:
                EventTracker.trackArdFontSize(3);
                if (!this.this$0.mLargeFont.isSelected()) {
                    this.this$0.mSmallFont.setSelected(false);
                    this.this$0.mMiddleFont.setSelected(false);
                    this.this$0.mBigFont.setSelected(false);
                    this.this$0.mLargeFont.setSelected(true);
                    // The largest size maps to level 0.
                    int textScale = PRISActivitySetting.getTextScale(TextSizeLevel.TEXT_SIZE_LEVEL_0);
                    this.this$0.mTextScale = textScale;
                    this.this$0.changeTextScale(textScale);
                    return;
                }
                return;
            case R.id.small_font:
                EventTracker.trackArdFontSize(0);
                if (!this.this$0.mSmallFont.isSelected()) {
                    this.this$0.mSmallFont.setSelected(true);
                    this.this$0.mMiddleFont.setSelected(false);
                    this.this$0.mBigFont.setSelected(false);
                    this.this$0.mLargeFont.setSelected(false);
                    // The smallest size maps to level 3.
                    int textScale = PRISActivitySetting.getTextScale(TextSizeLevel.TEXT_SIZE_LEVEL_3);
                    this.this$0.mTextScale = textScale;
                    this.this$0.changeTextScale(textScale);
                    return;
                }
                return;
            case R.id.middle_font:
                EventTracker.trackArdFontSize(1);
                if (!this.this$0.mMiddleFont.isSelected()) {
                    this.this$0.mSmallFont.setSelected(false);
                    this.this$0.mMiddleFont.setSelected(true);
                    this.this$0.mBigFont.setSelected(false);
                    this.this$0.mLargeFont.setSelected(false);
                    // The middle size maps to level 2.
                    int textScale = PRISActivitySetting.getTextScale(TextSizeLevel.TEXT_SIZE_LEVEL_2);
                    this.this$0.mTextScale = textScale;
                    this.this$0.changeTextScale(textScale);
                    return;
                }
                return;
            case R.id.menu_nightmode:
                EventTracker.trackArdNightMode();
                // The checkbox is flipped here and the night-mode change is applied with false.
                // The saved setting is written when the popup closes and the check differs from
                // mIsNightMode.
                if (this.this$0.mNightModeCheck.isChecked()) {
                    this.this$0.mNightModeCheck.setChecked(false);
                    this.this$0.turnOffNightMode(false);
                    return;
                } else {
                    this.this$0.mNightModeCheck.setChecked(true);
                    this.this$0.turnOnNightMode(false);
                    return;
                }
            case R.id.menu_easyeye:
                // Only tracked here; no mode change is made.
                EventTracker.trackArdEyeMode();
                return;
            case R.id.view_report:
                EventTracker.trackArdReport();
                // The list is built from the same report array that its listener indexes, so a
                // picked position maps straight to its text.
                ListDialog.showWithHighlight(this.this$0.mContext, R.string.menu_vulgar, R.array.article_report_selections, false, new ArticleContentActivity$8$4(this));
                return;
            case R.id.view_correction:
                EventTracker.trackArdErrorCollect();
                ListDialog.showWithHighlight(this.this$0.mContext, R.string.menu_correction, R.array.article_correction_selections, false, new ArticleContentActivity$8$3(this));
                return;
            case R.id.menu_pic_mode:
                // The activity's own dialog is used only on a Meizu device whose
                // SDK level is 17. Otherwise the generic picker is shown.
                if (ScreenUtils.isMeizu() && PrisDeviceInfo.getType() == 17) {
                    // Both branches end in the same steps: update the item label, track the mode
                    // name, and call onPicModeChanged.
                    this.this$0.showPicModeDialog(this.this$0.mContext, new ArticleContentActivity$8$1(this));
                    return;
                } else {
                    DialogHelper.showPicDownloadModePicker(this.this$0.mContext, new ArticleContentActivity$8$2(this));
                    return;
                }
            case R.id.view_original:
                EventTracker.trackArdViewOrigin();
                // The popup is dismissed only when the More button shows it open and the popup
                // exists.
                if (this.this$0.mMoreButton.isSelected() && this.this$0.mMenuPopup != null) {
                    this.this$0.mMenuPopup.dismiss();
                }
                this.this$0.viewOriginal();
                return;
            case R.id.menu_more_container:
                // Tapping the menu's own container closes it.
                if (this.this$0.mMenuPopup != null) {
                    this.this$0.mMenuPopup.dismiss();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
