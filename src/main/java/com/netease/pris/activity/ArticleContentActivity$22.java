/*
 * Reacts to share results only for the app id the activity stored in mShareAppId. A success calls
 * onShareCompleted and a failure clears mShareSucceeded.
 */
package com.netease.pris.activity;

import com.netease.pris.apshare.ShareResultListener;

class ArticleContentActivity$22 implements ShareResultListener {
    final ArticleContentActivity this$0;

    ArticleContentActivity$22(ArticleContentActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onSuccess(String appId) {
        // A null appId or an unset mShareAppId matches nothing, so results for other share targets
        // are ignored.
        if (appId != null) {
            if (this.this$0.mShareAppId != null && appId.equals(this.this$0.mShareAppId)) {
                this.this$0.onShareCompleted();
            }
        }
    }

    @Override
    public void onFailure(String appId, String msg) {
        if (appId != null) {
            if (this.this$0.mShareAppId != null && appId.equals(this.this$0.mShareAppId)) {
                this.this$0.mShareSucceeded = false;
            }
        }
    }
}
