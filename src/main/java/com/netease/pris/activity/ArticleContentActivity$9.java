/*
 * Prepares a forward of the current article with the user's comment. It picks a site name, reads
 * the article's alternate link and builds the share text. It then opens the comment-forward copy
 * screen with the given type.
 */
package com.netease.pris.activity;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.LinkType;
import com.netease.pris.image.ShareTextBuilder;

class ArticleContentActivity$9 implements Runnable {
    final ArticleContentActivity this$0;
    final String val$comment;
    final int val$type;

    ArticleContentActivity$9(ArticleContentActivity this$0, String comment, int type) {
        this.this$0 = this$0;
        this.val$comment = comment;
        this.val$type = type;
    }

    @Override
    public void run() {
        AtomEntry articleEntry = this.this$0.mArticleEntry;
        // Nothing happens when mArticleEntry is null, and the forward screen also needs mArticle
        // to be set.
        if (articleEntry != null) {
            // A simulated source takes its site name from the entry's source title; otherwise the
            // subscription's title is used.
            String siteName = this.this$0.mSubscribe.isSimulateSource() ? articleEntry.getSourceTitle() : this.this$0.mSubscribe.getTitle();
            String alternateUrl = articleEntry.getLinkHref(LinkType.EAlernate);
            String exChange = ShareTextBuilder.build(this.val$comment, this.this$0.mArticle, this.this$0.mSubscribe, siteName);
            if (this.this$0.mArticle != null) {
                PRISForwardActivity.startCommentForwardCopy(this.this$0.mContext, exChange, alternateUrl, null, this.val$type, this.this$0.mSubscribe, this.this$0.mArticle, this.val$comment, "Article");
            }
        }
    }
}
