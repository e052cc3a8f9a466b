package com.netease.pris.activity;

/**
 * Posted after the counts request succeeds. It builds a new ArticleCursorReloadTask, keeps it in
 * mLoadTask and runs it.
 */
class ArticleContentActivity$5$3 implements Runnable {
    final ArticleContentActivity$5 this$1;

    ArticleContentActivity$5$3(ArticleContentActivity$5 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        this.this$1.this$0.mLoadTask = new ArticleCursorReloadTask(this.this$1.this$0);
        this.this$1.this$0.mLoadTask.executeTask();
    }
}
