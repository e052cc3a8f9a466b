/*
 * Describes one category tab, read from a JSON object and passed between Android components as a
 * Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them (id, key, name, title, type), so changing one side requires the same change on the other.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;

/**
 * A tab of the reading-circle square.
 */
public class SquareCategory implements Parcelable {

    private String id;
    private String key;
    private String name;
    private String title;
    private int type;

    public SquareCategory() {
    }

    public SquareCategory(JSONObject json) {
        // A null object, like the empty constructor, leaves every string null and type 0, which
        // isValid rejects.
        if (json == null) {
            return;
        }
        this.id = json.optString("id", null);
        this.key = json.optString("key", null);
        this.name = json.optString("name", null);
        this.title = json.optString("title", null);
        this.type = json.optInt("type");
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    /**
     * Only the key decides validity: a category with a null or empty key is invalid whatever its
     * id or name.
     */
    public boolean isValid() {
        return key != null && key.length() > 0;
    }

    protected SquareCategory(Parcel in) {
        this.id = in.readString();
        this.key = in.readString();
        this.name = in.readString();
        this.title = in.readString();
        this.type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeInt(type);
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<SquareCategory> CREATOR = new Parcelable.Creator<SquareCategory>() {
        @Override
        public SquareCategory createFromParcel(Parcel in) {
            return new SquareCategory(in);
        }

        @Override
        public SquareCategory[] newArray(int size) {
            return new SquareCategory[size];
        }
    };
}
