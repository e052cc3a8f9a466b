package com.netease.pris.atom.data;

/**
 * A topic that a comment is posted to, known by its id.
 */
public class TopicEntry {

    private String mId;

    public TopicEntry(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
