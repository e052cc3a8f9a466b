/*
 * Builds GroupNode lists for the subscription views. getSubscribeViews wraps the data center's
 * subscribe list, buildGroupedList flattens the group headers and pins the current or common
 * category at index 1, and collectSelected gathers the checked children that findCommonCategory
 * reads. refreshSubscribe refreshes the subscribe category and then queues event code 24.
 */
package com.netease.pris.fragments;

import com.netease.pris.PrisTaskManager;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Feed;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.fragments.widgets.GroupNode;
import com.netease.service.task.ServiceFacade;
import com.netease.service.request.ResultHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class FeedViewHelper {

	public static Vector<GroupNode> getSubscribeViews() {
		List<IGroupable> subs = DataCenter.getViewList(DataCategory.Subscribe);

		Vector<GroupNode> ret = new Vector<GroupNode>();
		for (int i = 0; i < subs.size(); ++i) {
			// Each item keeps its list index as the node position.
			ret.add(new GroupNode(i, subs.get(i), false));
		}
		return ret;
	}

	/**
	 * Output starts with a GroupNode(0) entry, then the group nodes in gl order at depth -1. The
	 * tag is curTag, else the single category shared by the checked children. A tag found among
	 * the groups moves to index 1 at depth 2; e.g. groups A, B, C with tag "C" give [header, A, B,
	 * C], where pos 2 removes index 3, giving [header, C, A, B]. A tag not found is inserted at
	 * index 1 as a new GroupNode(1).
	 */
	public static List<GroupNode> buildGroupedList(Vector<GroupNode> gl, String curTag) {
		String tagToCheck = null;
		List<String> tagList = new ArrayList<String>();
		List<GroupNode> ret = new ArrayList<GroupNode>();

		ret.add(new GroupNode(0));

		for (GroupNode node : gl) {
			if (node.isGroup()) {
				node.setDepth(-1);
				ret.add(node);
				tagList.add(node.getGroupItem().getTitle());
			}
		}

		if (curTag != null) {
			tagToCheck = curTag;
		} else {
			tagToCheck = findCommonCategory(gl);
		}

		if (tagToCheck != null) {
			if (tagList.contains(tagToCheck)) {
				// 如果当前有分类在, 则做置顶处理
				if (ret.size() >= 2) {
					int pos = tagList.indexOf(tagToCheck);
					ret.add(1, ret.remove(pos + 1));
					ret.get(1).setDepth(2);
				}
			} else {
				// 通过选择过滤得来, 但当前gl中没有相应的c则创建新的c
				GroupNode newTag = new GroupNode(1);
				newTag.setGroupName(tagToCheck);
				ret.add(1, newTag);
			}
		}

		return ret;
	}

	/**
	 * Returns null when nothing is checked or the checked feeds span more than one category; e.g.
	 * {"news","news"} gives "news" and {"news","tech"} gives null. Each checked item's group item
	 * is cast to Feed.
	 */
	private static String findCommonCategory(Vector<GroupNode> gl) {
		String val = null;
		List<GroupNode> selected = collectSelected(gl);
		HashSet<String> st = new HashSet<String>();
		for (GroupNode node : selected) {
			st.add(((Feed) node.getGroupItem()).getSubsCategory());
		}

		if (st.size() == 1) {
			val = st.iterator().next();
		}

		return val;
	}

	/**
	 * Only child nodes are tested; the checked state of the top-level nodes is not read.
	 */
	public static List<GroupNode> collectSelected(Vector<GroupNode> gl) {
		List<GroupNode> ret = new ArrayList<GroupNode>();
		for (GroupNode n : gl) {
			for (GroupNode sub : n.getChildNodes()) {
				if (sub.isChecked()) {
					ret.add(sub);
				}
			}
		}
		return ret;
	}

	public static void notifySubscribeChanged() {
		ResultHolder event = new ResultHolder();
		event.code = 24;
		PrisTaskManager.getInstance().queueServiceRequest(event);
	}

	/**
	 * The refresh is started before event 24 is queued.
	 */
	public static void refreshSubscribe() {
		ServiceFacade.getInstance().refreshCategory(DataCategory.Subscribe);
		notifySubscribeChanged();
	}
}
