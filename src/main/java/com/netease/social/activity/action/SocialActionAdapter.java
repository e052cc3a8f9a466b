/*
 * Base adapter for a feed of social actions held in a BookUploadInfo. Its list can be edited in
 * place: appended, replaced by id, given new comments, or stripped of comments and remarks. Each
 * edit ends with notifyDataSetChanged. dataSource must be set before any of these methods or
 * createActionView runs. Subclasses supply the rest of the adapter and use createActionView to
 * build rows through ActionItemView. That method also wires the listeners and a click handler that
 * records currentAction and opens the matching screen.
 */
package com.netease.social.activity.action;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.juvpris.R;
import com.netease.pris.activity.ArticleContentActivity;
import com.netease.pris.activity.SubsInfoActivity;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.font.FontLoader;
import com.netease.pris.font.FontManager;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.social.data.AppUserActionRemarkInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.social.data.BookUploadInfo;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.social.activity.SocialCommentActivity;
import com.netease.social.widget.OnSpanClickListener;

import java.util.List;

public abstract class SocialActionAdapter extends BaseAdapter {

	protected Context context;
	protected BookUploadInfo dataSource;
	/**
	 * Chooses which tracking point a row click reports; only values 1 and 2 report one.
	 */
	protected int type;
	protected OnSpanClickListener pressCallback;
	protected OnSpanClickListener releaseCallback;
	protected boolean statsEnabled;
	/**
	 * Copied into each row's article, book and source holders to suppress their image loading, and
	 * into the row itself.
	 */
	protected boolean highlighted = false;
	/**
	 * Set to the action of the last clicked row and kept until clearCurrentAction, so the host can
	 * tell which action a result belongs to.
	 */
	protected AppActionInfo currentAction;
	protected View.OnClickListener clickListener;
	protected View.OnLongClickListener longClickListener;
	 protected View.OnLongClickListener contentLongClickListener;
	
	public SocialActionAdapter(Context context, int type) {
		super();
		this.context = context;
		this.type = type;
	}

	public void setDataSource(BookUploadInfo dataSource) {
		this.dataSource = dataSource;
		notifyDataSetChanged();
	}

	/**
	 * When the data source has no list yet, the given list is adopted as it is. Otherwise its
	 * items are appended to the existing list.
	 */
	public void appendActions(List<AppActionInfo> appActionInfos) {
		List<AppActionInfo> actions = dataSource.getActionList();
		if (actions == null) {
			dataSource.setActionList(appActionInfos);
		} else {
			actions.addAll(appActionInfos);
		}
		notifyDataSetChanged();
	}
	
	public void setStatsEnabled(boolean enabled) {
		this.statsEnabled = enabled;
	}
	
	public AppActionInfo getCurrentAction() {
		return currentAction;
	}
	
	public void clearCurrentAction() {
		currentAction = null;
	}
	
	public void setHighlighted(boolean high) {
		highlighted = high;
	}
	
	/**
	 * Replaces only the first action whose id matches and refreshes only when a match is found.
	 * Entries in the list must have non-null ids, since each id's equals is called.
	 */
	public void updateAction(AppActionInfo info) {
		if (info == null || info.getId() == null) {
			return;
		}
		List<AppActionInfo> actions = dataSource.getActionList();
		if (actions != null && actions.size() > 0) {
			final int size = actions.size();
			final String actionId = info.getId();
			for (int i = 0; i < size; i++) {
				if (actions.get(i).getId().equals(actionId)) {
					actions.set(i, info);
					notifyDataSetChanged();
					break;
				}
			}
		}
	}
	
	/**
	 * Prepends the comment, so the newest shows first. Example: old [a, b] becomes [new, a, b],
	 * with a and b shifted one slot by arraycopy. An out-of-range position or a null comment
	 * changes nothing.
	 */
	public void addComment(int position, AppUserCommentInfo newComment) {
		List<AppActionInfo> actions = dataSource.getActionList();
		if (newComment != null && actions != null && position >= 0 && position < actions.size()) {
			AppActionInfo action = actions.get(position);
			if (action != null) {
				AppUserCommentInfo[] oldComments = action.getCommentList();
				AppUserCommentInfo[] comments = null;
				if (oldComments == null) {
					comments = new AppUserCommentInfo[1];
				} else {
					comments = new AppUserCommentInfo[oldComments.length + 1];
				}
				comments[0] = newComment;
				if (oldComments != null) {
					System.arraycopy(oldComments, 0, comments, 1, oldComments.length);
				}
				action.setCommentList(comments);
				notifyDataSetChanged();
			}
		}
		
	}
	
	public AppActionInfo removeActionById(String actionId) {
		List<AppActionInfo> actions = dataSource.getActionList();
		AppActionInfo removed = null;
		for (int i = 0; i < actions.size(); i++) {
			removed = actions.get(i);
			if (removed != null && removed.getTitle().equalsIgnoreCase(actionId)) {
				actions.remove(i);
				notifyDataSetChanged();
				break;
			}
		}
		return removed;
	}
	
	/**
	 * Only the first action matching both type and title is examined. Within it, the first comment
	 * with the given action id is removed. The emptied action is returned, or null if it was
	 * dropped or nothing matched.
	 */
	public AppActionInfo removeComment(String title, int infoType, String commentActionId) {
		List<AppActionInfo> actions = dataSource.getActionList();
		AppActionInfo action = null;
		for (AppActionInfo info : actions) {
			if (infoType == info.getActionInfoType() && 
				title.equals(info.getTitle())) {
				AppUserCommentInfo[] comments = info.getCommentList();
				if (comments != null && comments.length > 0) {
					final int len = comments.length;
					for (int i = 0; i < len; i++) {
						if (commentActionId.equals(comments[i].getActionId())) {
							// Closes the gap by copying around index i. Example: with len 3 and i
							// 1, comments[0] is copied, then comments[2] moves into slot 1.
							AppUserCommentInfo[] newComments = new AppUserCommentInfo[len - 1];
							System.arraycopy(comments, 0, newComments, 0, i);
							if (i != len - 1) {
								System.arraycopy(comments, i + 1, newComments, i, len - i - 1);
							}
							info.setCommentList(newComments);
							// An action left with no comments and no remarks is removed from the
							// list. The breaks that follow end the for-each loop before it can
							// advance over the list just modified.
							action = hasChildren(info) ? info : null;
							if (action == null) {
								removeActionInfo(info);
							}
							notifyDataSetChanged();
							break;
						}
					}
				}
				// Stops after the first title match even when none of its comments matched.
				break;
			}
		}
		return action;
	}
	
	/**
	 * Same removal pattern as removeComment, applied to remarks. A remark matches when its action
	 * type equals actionType and its getActionId() equals the avatarUrl argument.
	 */
	public AppActionInfo removeRemark(String title, int infoType, String avatarUrl, int actionType) {
		List<AppActionInfo> actions = dataSource.getActionList();
		AppActionInfo action = null;
		for (AppActionInfo info : actions) {
			if (infoType == info.getActionInfoType() && 
				title.equals(info.getTitle())) {
				AppUserActionRemarkInfo[] remarks = info.getActionUserList();
				if (remarks != null && remarks.length > 0) {
					final int len = remarks.length;
					for (int i = 0; i < len; i++) {
						if (remarks[i].getActionType() == actionType &&
								remarks[i].getActionId().equals(avatarUrl)) {
							AppUserActionRemarkInfo[] newRemarks = new AppUserActionRemarkInfo[len - 1];
							System.arraycopy(remarks, 0, newRemarks, 0, i);
							if (i != len - 1) {
								System.arraycopy(remarks, i + 1, newRemarks, i, len - i - 1);
							}
							info.setActionUserList(newRemarks);
							action = hasChildren(info) ? info : null;
							if (action == null) {
								removeActionInfo(info);
							}
							notifyDataSetChanged();
							break;
						}
					}
				}
				break;
			}
		}
		return action;
	}
	
	/**
	 * True when the action still has at least one comment or one remark. A null action counts as
	 * empty.
	 */
	private boolean hasChildren(AppActionInfo info) {
		if (info != null) {
			AppUserCommentInfo[] comments = info.getCommentList();
			AppUserActionRemarkInfo[] remarks = info.getActionUserList();
			if ((comments == null || comments.length == 0) &&
				(remarks == null || remarks.length == 0)) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}
	
	private void removeActionInfo(AppActionInfo info) {
		dataSource.getActionList().remove(info);
	}

	public void setPressCallback(OnSpanClickListener callback) {
		this.pressCallback = callback;
	}

	public void setReleaseCallback(OnSpanClickListener release) {
		this.releaseCallback = release;
	}

	public void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}
	
	public void setLongClickListener(View.OnLongClickListener listener) {
		this.longClickListener = listener;
	}
	
	public void setContentLongClickListener(View.OnLongClickListener listener) {
        contentLongClickListener = listener;		
	}

	/**
	 * Reuses the row's ActionItemView when the recycled view is tagged with one, switching its
	 * display type. Otherwise a new one is built. Listeners are set only when non-null, so a
	 * recycled row keeps any listener it was given earlier.
	 */
	protected View createActionView(int position, int sourceType, View view, ViewGroup parent) {
		final AppActionInfo info = dataSource.getActionList().get(position);
		ActionItemView tag = null;
		if (view == null) {
			tag = new ActionItemView((Activity) context);	
			view = tag.getView(info.getActionInfoType(), parent);
		} else {
			// The current typeface is reapplied to recycled views, so rows created under an older
			// font are updated.
			FontLoader.applyTypeface(view, FontManager.getInstance().getTypeface());
			Object obj = view.getTag();
			if (obj instanceof ActionItemView) {
    			tag = (ActionItemView) obj;
    			tag.setDisplayType(info.getActionInfoType());
			} else {
				tag = new ActionItemView((Activity) context);	
    			view = tag.getView(info.getActionInfoType(), parent);
			}
		}
		tag.articleView.skipCoverLoad = highlighted;
		tag.bookView.loadPending = highlighted;
		tag.sourceView.loading = highlighted;
		tag.highlight = highlighted;
		if (contentLongClickListener != null) {
			tag.setActionLongClickListener(contentLongClickListener);
		}
		if (clickListener != null) {
			tag.setClickListener(clickListener);
		}
		if (pressCallback != null) {
			tag.setCommentNameClickListener(pressCallback);
		}
		if (releaseCallback != null) {
			tag.setCommentContentClickListener(releaseCallback);
		}
		if (longClickListener != null) {
			tag.setCommentLongClickListener(longClickListener);
		}
		tag.setSourceType(sourceType);
		tag.bind(position, info, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentAction = info;
				// Each click reports a tracking point for adapter types 1 and 2 before the click
				// is dispatched by action type.
				if (type == 1) {
					EventTracker.trackPoint("", new String[]{});
				} else if (type == 2) {
					EventTracker.trackPoint("", new String[]{});
				}
				// Type 0 is an article, 1 a source and 2 a book. A press on the see_more_comment
				// view opens the comment screen or the options variant instead of the item.
				// Statistics are logged only for the main press and only when statsEnabled is set.
				switch (info.getActionInfoType()) {
					case 0:
						final Article article = info.getArticleInfo().toArticle();
						if (v.getId() == R.id.see_more_comment) {
							SocialCommentActivity.start(context, article.getId(),
									info.getActionInfoType(), info.getArticleInfo().getCommentCount());
						} else {
							ArticleContentActivity.start(context, article);
							if (statsEnabled) {
								ActionTracker.logEvent(4129, article.getId(), 2);
								EventTracker.trackSelfCicleItemClick();
							}
						}
						break;
					case 1:
						Subscribe ps = info.getSourceInfo().toSubscribe();
						if (v.getId() == R.id.see_more_comment) {
							SubsInfoActivity.startWithOptions(context, ps, false, true, true);
						} else {
							SubsInfoActivity.start(context, ps);
							if (statsEnabled) {
								ActionTracker.logEvent(4129, ps.getId(), 0);
								EventTracker.trackSelfCicleItemClick();
							}
						}
						break;
					case 2:
						Subscribe pb = info.getBookInfo().toSubscribe();
						if (v.getId() == R.id.see_more_comment) {
							SubsInfoActivity.startWithOptions(context, pb, false, true, true);
						} else {
							SubsInfoActivity.start(context, pb);
							if (statsEnabled) {
								ActionTracker.logEvent(4129, pb.getId(), 1);
								EventTracker.trackSelfCicleItemClick();
							}
						}
						break;
				}
			}
		});
		return view;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
