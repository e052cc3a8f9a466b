/*
 * Turns the element events from XmlParseHandler into one FeedResponse and reports progress through
 * a ProtocolCallback. createChild picks the element class for the root tag and lets each parent
 * build its own children; onRootStart makes the response and announces it; onChildEnd collects
 * top-level entries plus error and ok elements; onRootEnd fills in the rest from the root element
 * and hands the result over. Each of the on... methods returns false.
 */
package com.netease.pris.protocol;

import com.netease.xml.AtomElement;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.ErrorElement;
import com.netease.pris.atom.ErrorNode;
import com.netease.pris.atom.AtomFeed;
import com.netease.pris.atom.OkElement;
import com.netease.pris.atom.userinfo.UserInfo;
import com.netease.pris.atom.userinfo.UserSubSummary;

public class ResponseBuilder implements XmlNodeFilter {

    FeedResponse response;
    ProtocolCallback callback;

    public ResponseBuilder(ProtocolCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onRootStart(AtomElement element) {
        // The response is created only here, when the root starts. onRootEnd and onChildEnd use it
        // without a null check.
        if (null == response) {
            response = new FeedResponse();
        }
        if (null != element && element instanceof AtomFeed) {
            response.feed = (AtomFeed) element;
        }
        if (null != callback) {
            callback.onResponseStarted(response);
        }
        return false;
    }

    @Override
    public AtomElement createChild(AtomElement parent, String tag,
            int currentDepth) {

        AtomElement element = null;
        // At depth 0 the tag picks the root class: feed, entry, usrsubsummary, error and userinfo
        // get typed elements, and any other tag a plain AtomElement. Deeper tags are created by
        // the parent itself, and a null parent yields null.
        if (currentDepth == 0) {
            if (tag.equals("feed")) {
                element = new AtomFeed();
            } else if (tag.equals("entry")) {
                element = new AtomEntry();
            } else if (tag.equals("usrsubsummary")) {
                element = new UserSubSummary();
            } else if (tag.equals("error")) {
                element = new ErrorNode();
            } else if (tag.equals("userinfo")) {
                element = new UserInfo();
            } else {
                element = new AtomElement(tag);
            }
        } else {
            if (null == parent) {
                return null;
            }
            element = parent.appendChild(tag);
        }
        return element;
    }

    @Override
    public boolean onChildStart(AtomElement parent, AtomElement child, int depth) {
        return false;
    }

    @Override
    public boolean onChildEnd(AtomElement parent, AtomElement child, int depth) {
        // Without a callback nothing is collected, so the response's lists stay empty.
        if (null == callback) {
            return false;
        }
        if (null != child) {
            if (child instanceof AtomEntry) {
                // Depth is the stack size after the closing element was popped, so 1 means a
                // direct child of the root and deeper entries are left inside their parents. Error
                // and ok elements are collected at any depth.
                if (depth == 1) {
                    response.entries.add((AtomEntry) child);
                    callback.onEntry((AtomEntry) child);
                }
            } else if (child instanceof ErrorElement) {
                response.errors.add((ErrorElement) child);
            } else if (child instanceof OkElement) {
                response.okResults.add((OkElement) child);
            }
        }
        return false;
    }

    @Override
    public boolean onRootEnd(AtomElement element) {
        if (null == callback) {
            return false;
        }
        // An error root goes only to onError, and onResponseParsed is not called for it.
        if (element instanceof ErrorNode) {
            callback.onErrorNode((ErrorNode) element);
        } else {
            if (element instanceof UserSubSummary) {
                // A summary root brings the user info, the update time and its own entry list,
                // which replaces the collected entries when it is not null.
                UserSubSummary summary = (UserSubSummary) element;
                response.setUserInfo(summary.getUserInfo());
                response.setDate(summary.getSubseqUpdatedTime());
                if (null != summary.getEntries())
                    response.entries = summary.getEntries();
            } else if (element instanceof AtomEntry) {
                // A lone entry as the root is added and reported here, because onChildEnd never
                // sees the root.
                response.entries.add((AtomEntry) element);
                callback.onEntry((AtomEntry) element);
            } else if (element instanceof AtomFeed) {
                response.feed = (AtomFeed) element;
            } else if (element instanceof UserInfo) {
                response.setUserInfo((UserInfo) element);
            }
            callback.onResponseParsed(response);
        }
        return false;
    }

}
