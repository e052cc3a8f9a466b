/*
 * Holds the outcome of a reward action: rank percentage, fans score, ranking, an upgrade flag, and
 * optional current and next levels. These values are read from fastjson. status is not in the JSON
 * and is set through setStatus. All seven fields travel through a Parcel in one fixed order that
 * writeToParcel and the Parcel constructor must keep in step.
 */
package com.netease.library.service.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;

/**
 * 邀请结果
 */
public class RewardResult implements Parcelable {

    //排名百分比
    private float percent;
    //粉丝分
    private int fansScore;
    //排名
    private int ranking;
    //是否升级
    private int upgrade;
    //下一等级
    private RewardLevel next;
    //当前邀请等级
    private RewardLevel current;

    //状态
    private int status;
    
    /**
     * Missing numeric keys give 0; a missing "next" or "current" object leaves that level null.
     */
    public RewardResult(JSONObject json) {
        percent = json.getFloatValue("percent");
        fansScore = json.getIntValue("fansScore");
        ranking = json.getIntValue("ranking");
        upgrade = json.getIntValue("upgrade");
        JSONObject nextj = json.getJSONObject("next");
        if (nextj != null) {
            this.next = new RewardLevel(nextj);
        }
        JSONObject nowj = json.getJSONObject("current");
        if (nowj != null) {
            this.current = new RewardLevel(nowj);
        }
    }

    public float getPercent() {
        return percent;
    }

    public int getFansScore() {
        return fansScore;
    }

    public int getRanking() {
        return ranking;
    }

    public boolean isUpgrade() {
        // Only the exact value 1 counts as an upgrade; 0 and 2 both give false.
        return upgrade == 1;
    }

    public RewardLevel getNext() {
        return next;
    }

    public RewardLevel getCurrent() {
        return current;
    }

    public void setStatus(int status){
        this.status = status;
    }
    
    public int getStatus(){
        return status;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeFloat(percent);
        parcel.writeInt(fansScore);
        parcel.writeInt(ranking);
        parcel.writeInt(upgrade);
        // Android's writeParcelable accepts null, so a missing next or current level survives the
        // round trip as null.
        parcel.writeParcelable(next, flags);
        parcel.writeParcelable(current, flags);
        // status is written last, after the two levels, and the Parcel constructor reads it last.
        parcel.writeInt(status);
    }

    public RewardResult(Parcel parcel) {
        this.percent = parcel.readFloat();
        this.fansScore = parcel.readInt();
        this.ranking = parcel.readInt();
        this.upgrade = parcel.readInt();
        // Uses RewardLevel's class loader so that the nested Parcelable can be found and rebuilt.
        this.next = parcel.readParcelable(RewardLevel.class.getClassLoader());
        this.current = parcel.readParcelable(RewardLevel.class.getClassLoader());
        this.status = parcel.readInt();
    }

    public static final Creator<RewardResult> CREATOR = new Creator<RewardResult>() {

            @Override
            public RewardResult createFromParcel(Parcel source) {
                return new RewardResult(source);
            }

            @Override
            public RewardResult[] newArray(int size) {
                return new RewardResult[size];
            }
    };

}
