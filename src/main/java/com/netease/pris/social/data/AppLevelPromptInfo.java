/*
 * Holds a level prompt: an image value, a master level number and a description text. It can be
 * built from JSON with missing keys becoming "" or 0, rebuilt from a Parcel through CREATOR, or
 * created empty and filled with the setters. The Parcel constructor reads image, level and
 * description in the same order writeToParcel writes them.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AppLevelPromptInfo extends SocialDataBase implements Parcelable {


    private String image;
    private int masterLevel;
    private String desc;
    

    /**
     * optString and optInt do not throw on absent keys: a missing "masterLevel" gives 0 and a
     * missing "image" or "desc" gives "".
     */
    public AppLevelPromptInfo(JSONObject optJSONObject) {

        this.image = optJSONObject.optString("image");
        this.masterLevel = optJSONObject.optInt("masterLevel");
        this.desc = optJSONObject.optString("desc");
    }

    /**
     * Protected, so outside this class and package only CREATOR rebuilds instances from a parcel;
     * the read order must stay string, int, string.
     */
    protected AppLevelPromptInfo(Parcel in) {
        this.image = in.readString();
        this.masterLevel = in.readInt();
        this.desc = in.readString();
    }

    public AppLevelPromptInfo() {
    }

    /**
     * The setters let an instance made by the no-argument constructor be filled in code, with no
     * JSON involved.
     */
    public void setImage(String image) {
        this.image = image;
    }

    public void setMasterLevel(int masterLevel) {
        this.masterLevel = masterLevel;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public int getMasterLevel() {
        return masterLevel;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor, because parcels carry no field names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image);
        dest.writeInt(this.masterLevel);
        dest.writeString(this.desc);
    }
    
    public static final Parcelable.Creator<AppLevelPromptInfo> CREATOR = new Parcelable.Creator<AppLevelPromptInfo>() {

        @Override
        public AppLevelPromptInfo createFromParcel(Parcel source) {
            return new AppLevelPromptInfo(source);
        }

        @Override
        public AppLevelPromptInfo[] newArray(int size) {
            return new AppLevelPromptInfo[size];
        }
    };

}
