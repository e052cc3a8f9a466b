/*
 * Holds a user's level data in one optional Common block. The block is read from JSON under the
 * key "common" and written back by toJson with the same keys. It is also carried through a Parcel
 * behind a presence flag. The Parcel constructor and writeToParcel reach into Common's private
 * fields directly, and they must read and write them in the same order.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's level: the "common" part holds level, master level, experience and the counts of coins,
 * red packets (hongbao) and points.
 */
public class AppUserLevelInfo implements Parcelable {

    /**
     * Its private fields are also set and read by the enclosing class's Parcel code.
     */
    public static class Common {
        private int level;
        private int masterLevel;
        private int experience;
        private String levelName;
        private String levelDesc;
        private int coinCount;
        private int hongbaoCount;
        private int pointCount;

        /**
         * Used only by the Parcel path, which then fills each field one by one.
         */
        Common() {
        }

        /**
         * JSON keys differ from some field names: "exp" maps to experience, "coin" to coinCount,
         * "hongbao" to hongbaoCount and "point" to pointCount. Missing numbers read as 0.
         */
        Common(JSONObject json) {
            level = json.optInt("level");
            masterLevel = json.optInt("masterLevel");
            experience = json.optInt("exp");
            levelName = json.optString("levelName", null);
            levelDesc = json.optString("levelDesc", null);
            coinCount = json.optInt("coin");
            hongbaoCount = json.optInt("hongbao");
            pointCount = json.optInt("point");
        }

        /**
         * Writes the same keys the JSON constructor reads, so a round trip keeps every value.
         * putOpt leaves out a null levelName or levelDesc; reparsing then yields null again.
         */
        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("level", level);
            json.put("masterLevel", masterLevel);
            json.put("exp", experience);
            json.putOpt("levelName", levelName);
            json.putOpt("levelDesc", levelDesc);
            json.put("coin", coinCount);
            json.put("hongbao", hongbaoCount);
            json.put("point", pointCount);
            return json;
        }

        public int getLevel() {
            return level;
        }

        public int getMasterLevel() {
            return masterLevel;
        }

        public int getExperience() {
            return experience;
        }

        public String getLevelName() {
            return levelName;
        }

        public String getLevelDesc() {
            return levelDesc;
        }

        public int getCoinCount() {
            return coinCount;
        }

        public int getHongbaoCount() {
            return hongbaoCount;
        }

        public int getPointCount() {
            return pointCount;
        }
    }

    private Common common;

    /**
     * The JSON object must not be null. A missing or non-object "common" leaves common null, so
     * callers of getCommon must check for null.
     */
    public AppUserLevelInfo(JSONObject json) {
        JSONObject c = json.optJSONObject("common");
        if (c != null) {
            common = new Common(c);
        }
    }

    /**
     * The first int is the presence flag from writeToParcel. When it is nonzero, the eight fields
     * follow in the order they were written; when it is 0, nothing follows.
     */
    protected AppUserLevelInfo(Parcel in) {
        if (in.readInt() != 0) {
            common = new Common();
            common.level = in.readInt();
            common.masterLevel = in.readInt();
            common.experience = in.readInt();
            common.levelName = in.readString();
            common.levelDesc = in.readString();
            common.coinCount = in.readInt();
            common.hongbaoCount = in.readInt();
            common.pointCount = in.readInt();
        }
    }

    public Common getCommon() {
        return common;
    }

    /**
     * Returns an empty object when common is null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (common != null) {
            json.put("common", common.toJson());
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 1 and then the eight fields, or 0 alone, which the Parcel constructor tests
        // before reading on.
        dest.writeInt(common == null ? 0 : 1);
        if (common != null) {
            dest.writeInt(common.level);
            dest.writeInt(common.masterLevel);
            dest.writeInt(common.experience);
            dest.writeString(common.levelName);
            dest.writeString(common.levelDesc);
            dest.writeInt(common.coinCount);
            dest.writeInt(common.hongbaoCount);
            dest.writeInt(common.pointCount);
        }
    }

    /**
     * Required by Parcelable to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<AppUserLevelInfo> CREATOR = new Parcelable.Creator<AppUserLevelInfo>() {
        @Override
        public AppUserLevelInfo createFromParcel(Parcel in) {
            return new AppUserLevelInfo(in);
        }

        @Override
        public AppUserLevelInfo[] newArray(int size) {
            return new AppUserLevelInfo[size];
        }
    };
}
