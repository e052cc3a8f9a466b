package com.netease.pris.atom.data;

import org.json.JSONObject;

/**
 * The short form of a shelf book that the server lists: id, type and recommend flag.
 */
public class ShelfBookBasic {

    private String mId;

    private int mType;

    private int mRecFlag;

    public ShelfBookBasic() {
    }

    public ShelfBookBasic fromJson(JSONObject json) {
        mId = json.optString("id");
        mType = json.optInt("type");
        mRecFlag = json.optInt("recFlag");
        return this;
    }

    public String getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public int getRecFlag() {
        return mRecFlag;
    }
}
