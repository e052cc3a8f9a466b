/*
 * Runs after the menu closes with a changed night-mode choice. It saves the checkbox state as both
 * the article and the global night-mode setting, then restyles the content view to match.
 */
package com.netease.pris.activity;

class ArticleContentActivity$7$1 implements Runnable {
    final ArticleContentActivity$7 this$1;

    ArticleContentActivity$7$1(ArticleContentActivity$7 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        if (this.this$1.this$0.mNightModeCheck.isChecked()) {
            PRISActivitySetting.setArticleNightMode(this.this$1.this$0.mContext, true);
            PRISActivitySetting.setNightMode(this.this$1.this$0.mContext, true);
        } else {
            PRISActivitySetting.setArticleNightMode(this.this$1.this$0.mContext, false);
            PRISActivitySetting.setNightMode(this.this$1.this$0.mContext, false);
        }
        this.this$1.this$0.applyNightMode(this.this$1.this$0.mContentView);
    }
}
