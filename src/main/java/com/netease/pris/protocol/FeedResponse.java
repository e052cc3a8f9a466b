/*
 * Holds what one Atom protocol response yields: the feed, its entries, its error and ok elements,
 * plus optional title, author, tags, page count, dates, user info and groups. ResponseBuilder
 * creates one per parse and appends to the three public lists as the XML is read, so the
 * constructors start them empty rather than null. The flags word packs boolean markers: addFlags
 * can touch only the low eight bits, bit 6 records whether the data came from cache, and bit 8 is
 * set or cleared on its own. Once release has run, the object should not be used again.
 */
package com.netease.pris.protocol;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.ErrorElement;
import com.netease.pris.atom.AtomFeed;
import com.netease.pris.atom.OkElement;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.atom.userinfo.UserInfo;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class FeedResponse {
    public String title;
    public String author;
    public AtomFeed feed;
    public LinkedList<AtomEntry> entries;
    public LinkedList<ErrorElement> errors;
    public LinkedList<OkElement> okResults;

    private List<String> tags;
    private int pageCount;
    private long timestamp;
    private Date date;

    private UserInfo userInfo;
    private List<IdNamePair> groups;
    /**
     * Bit field read and written only through masks; it starts with no bits set.
     */
    private int flags = 0;

    public FeedResponse() {
        entries = new LinkedList<AtomEntry>();
        errors = new LinkedList<ErrorElement>();
        okResults = new LinkedList<OkElement>();
    }

    /**
     * The given list itself becomes the entries store, so entries added later also show up in the
     * caller's list.
     */
    public FeedResponse(LinkedList<AtomEntry> c) {
        entries = c;
        errors = new LinkedList<ErrorElement>();
        okResults = new LinkedList<OkElement>();
    }

    /**
     * Wraps each entry in a new Subscribe in list order and calls getPinyin on each before adding
     * it; entries must not have been nulled by release.
     */
    public List<Subscribe> toSubscribes() {
        List<Subscribe> list = new LinkedList<Subscribe>();
        for (AtomEntry atomEntry : entries) {
            Subscribe subscribe = new Subscribe(atomEntry);
            subscribe.getPinyin();
            list.add(subscribe);
        }
        return list;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return author;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        // Zero and negative counts are stored as 0, so -3 becomes 0; setPageCountUnchecked skips
        // this clamp.
        this.pageCount = pageCount <= 0 ? 0 : pageCount;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setGroups(List<IdNamePair> groups) {
        this.groups = groups;
    }

    public List<IdNamePair> getGroups() {
        return groups;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<String> getTags() {
        return tags;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void addFlags(int flags) {
        // Only the low eight bits of the argument are ORed in, so addFlags(0x1FF) adds 0xFF and
        // can never set bit 8; no existing bit is cleared here.
        this.flags = this.flags | (flags & 0xFF);
    }

    public void setFlagBit8(boolean b) {
        // 1 << 8 is 256 and the mask leaves it unchanged; clearing ANDs with its complement so
        // every other bit is kept.
        int bit8 = (1 << 8) & 0x0000FFFF;
        if (b) {
            flags = flags | bit8;
        } else {
            bit8 = ~bit8;
            flags = flags & bit8;
        }
    }

    public boolean isFromCache() {
        // Bit 6 has the value 64 and is the same bit that setFromCache writes.
        int bit = (1 << 6) & 0x000000FF;
        return (flags & bit) != 0;
    }

    public void setFromCache(boolean b) {
        int bit6 = (1 << 6) & 0x000000FF;
        if (b) {
            flags = flags | bit6;
        } else {
            bit6 = ~bit6;
            flags = flags & bit6;
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (null != this.feed)
            builder.append("Feed is:" + this.feed.toString());
        for (int i = 0; i < entries.size(); ++i) {
            builder.append("Entry is:" + this.entries.get(i).toString());
        }

        for (int i = 0; i < errors.size(); ++i) {
            builder.append("PRISATOMError is:"
                    + this.errors.get(i).toString());
        }

        for (int i = 0; i < okResults.size(); ++i) {
            builder.append("PRISATOMOK is:"
                    + this.okResults.get(i).toString());
        }
        return builder.toString();
    }

    /**
     * Drops tags, releases and drops the feed, and empties and nulls the three result lists;
     * userInfo and groups are kept. After this, toString and toSubscribes would throw on the null
     * lists.
     */
    public void release() {
        if (tags != null) {
            tags = null;
        }
        if (feed != null) {
            feed.release();
            feed = null;
        }
        if (entries != null) {
            entries.clear();
            entries = null;
        }
        if (errors != null) {
            errors.clear();
            errors = null;
        }
        if (okResults != null) {
            okResults.clear();
            okResults = null;
        }
    }

    public void setDate(long time) {
        // A time of zero or less leaves the previous date in place, which may still be null.
        if (time > 0) {
            date = new Date(time);
        }
    }

    public Date getDate() {
        return date;
    }

    public void setPageCountUnchecked(int pageCount) {
        this.pageCount = pageCount;
    }

}
