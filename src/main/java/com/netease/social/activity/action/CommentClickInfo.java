/*
 * Carries what a comment's click listener needs; ActionItemView.bindComment fills one and tags it
 * on the comment text view.
 */
package com.netease.social.activity.action;

import com.netease.pris.social.data.AppUserCommentInfo;

public class CommentClickInfo {
	public String userName;
	public AppUserCommentInfo comment;
	public int actionType;
	public String targetName;
	public int sourceType;
	public int position;
	
	final ActionItemView owner;
	
	public CommentClickInfo(ActionItemView owner){
		this.owner = owner;
	}

}
