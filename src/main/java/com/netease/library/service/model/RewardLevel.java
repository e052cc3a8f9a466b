/*
 * Holds a level's name and its total score, read from fastjson and passed between Android
 * components as a Parcelable. The Parcel constructor must read the fields in the same order that
 * writeToParcel writes them.
 */
package com.netease.library.service.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;

/**
 * 邀请等级
 */
public class RewardLevel implements Parcelable {

    //等级名字
    private String name;
    //等级的总分
    private int value;

    public RewardLevel(JSONObject json) {
        this.name = json.getString("name");
        // A missing "value" key gives 0.
        this.value = json.getIntValue("value");
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes name first and then value; the Parcel constructor reads them back in this same
        // order.
        parcel.writeString(name);
        parcel.writeInt(value);
    }

    public RewardLevel(Parcel parcel) {
        this.name = parcel.readString();
        this.value = parcel.readInt();
    }

    /**
     * Used by Android to rebuild objects from a Parcel; it calls the Parcel constructor.
     */
    public static final Creator<RewardLevel> CREATOR = new Creator<RewardLevel>() {

            @Override
            public RewardLevel createFromParcel(Parcel source) {
                return new RewardLevel(source);
            }

            @Override
            public RewardLevel[] newArray(int size) {
                return new RewardLevel[size];
            }
    };
}
