/*
 * Runs when the menu popup closes. It removes the mask view from the window root and commits any
 * night-mode or font-size choice made while the menu was open. It then clears the More button's
 * selected state and fires the menu-closed callback once.
 */
package com.netease.pris.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.netease.juvpris.R;

class ArticleContentActivity$7 implements PopupWindow.OnDismissListener {
    final ArticleContentActivity this$0;

    ArticleContentActivity$7(ArticleContentActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onDismiss() {
        View rootView = this.this$0.mRootLayout.getRootView();
        // The mask is removed only when the root view is a FrameLayout.
        if (rootView != null && (rootView instanceof FrameLayout)) {
            ((FrameLayout) rootView).removeView(this.this$0.mMenuMaskView);
        }
        // Night mode was toggled while the menu was open
        if ((this.this$0.mIsNightMode && !this.this$0.mNightModeCheck.isChecked()) || (!this.this$0.mIsNightMode && this.this$0.mNightModeCheck.isChecked())) {
            // The comment bar switches to its dark or light background right away. The saved
            // settings and the content restyle follow in a task posted to mHandler.
            if (this.this$0.mNightModeCheck.isChecked()) {
                this.this$0.mCommentBar.setBackgroundDrawable(this.this$0.getResources().getDrawable(R.drawable.zixun_gengtie_bg_black));
            } else {
                this.this$0.mCommentBar.setBackgroundDrawable(this.this$0.getResources().getDrawable(R.drawable.zixun_gengtie_bg));
            }
            if (this.this$0.mHandler != null) {
                this.this$0.mHandler.post(new ArticleContentActivity$7$1(this));
            }
        }
        // Font levels run opposite to size: small saves level 3 and the largest saves level 0.
        // This is the same pairing the menu click handler uses when it picks a scale.
        if (this.this$0.mOriginalTextScale != this.this$0.mTextScale) {
            if (this.this$0.mSmallFont.isSelected()) {
                PRISActivitySetting.setTextSizeLevel(this.this$0.mContext, TextSizeLevel.TEXT_SIZE_LEVEL_3);
            } else if (this.this$0.mMiddleFont.isSelected()) {
                PRISActivitySetting.setTextSizeLevel(this.this$0.mContext, TextSizeLevel.TEXT_SIZE_LEVEL_2);
            } else if (this.this$0.mBigFont.isSelected()) {
                PRISActivitySetting.setTextSizeLevel(this.this$0.mContext, TextSizeLevel.TEXT_SIZE_LEVEL_1);
            } else if (this.this$0.mLargeFont.isSelected()) {
                PRISActivitySetting.setTextSizeLevel(this.this$0.mContext, TextSizeLevel.TEXT_SIZE_LEVEL_0);
            }
        }
        this.this$0.mMoreButton.setSelected(false);
        if (this.this$0.mMenuCallback != null) {
            this.this$0.mMenuCallback.onMenuClosed();
            // Cleared after the call so the callback fires once per opening.
            this.this$0.mMenuCallback = null;
        }
    }
}
