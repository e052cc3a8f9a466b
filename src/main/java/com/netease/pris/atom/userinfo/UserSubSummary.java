/*
 * Builds an object tree while a user subscription summary is parsed. createChild turns a
 * pris:userinfo child into a UserInfo kept in userInfo, and each entry child into an AtomEntry
 * that is also appended to entries. Every other name gets a plain AtomElement.
 * getSubseqUpdatedTime reads the subseq_updated child once parsing is done.
 */
package com.netease.pris.atom.userinfo;

import com.netease.xml.AtomElement;
import com.netease.pris.atom.AtomEntry;
import com.netease.util.Iso8601DateFormat;

import java.util.Date;
import java.util.LinkedList;

/**
 * 用户订阅摘要：解析 pris:userinfo 用户信息以及各个 entry 条目
 */

public class UserSubSummary extends AtomElement {

	private UserInfo userInfo;
	private LinkedList<AtomEntry> entries;

	public UserSubSummary() {
		super("usrsubsummary");
	}

	@Override
	public AtomElement createChild(String name, String strValue) {

		AtomElement e = new AtomElement(name);
		// A null name skips both checks and yields a plain AtomElement.
		if (null != name) {
			if (name.equals("pris:userinfo")) {
				// A repeated pris:userinfo replaces this field, so only the last one is kept,
				// though each one is still added as a child.
				userInfo = new UserInfo(true);
				e = userInfo;
			} else if (name.equals("entry")) {
				AtomEntry entry = new AtomEntry();
				e = entry;
				addEntry(entry);
			}
		}

		if (null != strValue && null != e) {
			e.setValue(strValue);
		}

		return addChild(e);
	}

	/**
	 * 追加条目
	 * 
	 * @param entry
	 */
	private void addEntry(AtomEntry entry) {
		// The list is created lazily, so getEntries returns null when no entry child was parsed.
		if (null == entries) {
			entries = new LinkedList<AtomEntry>();
		}
		entries.add(entry);
	}


    public UserInfo getUserInfo() {
        return userInfo;
    }

    public LinkedList<AtomEntry> getEntries() {
        return entries;
    }

	/**
	 * Parses the ISO 8601 text to epoch milliseconds, and returns 0 when the child or its value is
	 * missing, the parse throws, or it yields null.
	 */
	public long getSubseqUpdatedTime() {
		AtomElement e = getChild("subseq_updated");
		if (null != e && null != e.getValue()) {
			try {
				Date date = Iso8601DateFormat.sharedInstance().parse(e.getValue());
				if (null != date) {
					return date.getTime();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		return 0;
	}
}
