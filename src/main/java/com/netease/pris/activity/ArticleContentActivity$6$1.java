/*
 * Runs on the activity's handler after the watermark thread ends. It closes the dialog and shares
 * the saved image path, which is null when composing or saving failed.
 */
package com.netease.pris.activity;

class ArticleContentActivity$6$1 implements Runnable {
    final ArticleContentActivity$6 this$1;
    final String val$result;

    ArticleContentActivity$6$1(ArticleContentActivity$6 this$1, String result) {
        this.this$1 = this$1;
        this.val$result = result;
    }

    @Override
    public void run() {
        this.this$1.val$dialog.dismiss();
        this.this$1.this$0.shareImage(this.val$result, this.this$1.val$position);
    }
}
