package com.netease.pris.social.data;

/**
 * A divider row in the list of my comments.
 */
public class AppMyCommentLine extends AppMyComment {

    public AppMyCommentLine() {
    }
}
