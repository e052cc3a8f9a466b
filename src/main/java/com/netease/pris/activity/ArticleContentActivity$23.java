/*
 * Passes a successful share to the activity's onShareCompleted. Failures change no state and show
 * nothing.
 */
package com.netease.pris.activity;

import com.netease.pris.qqshare.QQShareCallback;

class ArticleContentActivity$23 implements QQShareCallback {
    final ArticleContentActivity this$0;

    ArticleContentActivity$23(ArticleContentActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onSuccess() {
        this.this$0.onShareCompleted();
    }

    @Override
    public void onFailure(String msg) {
    }
}
