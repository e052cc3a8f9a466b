/*
 * Holds one user's profile fields and converts them to and from JSON and Android parcels. The JSON
 * constructor and toJson use the same keys, so toJson output fed back into the constructor gives
 * the same field values. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. The labels array is optional in both formats: toJson leaves out its
 * key when it is null, and the parcel stores a count of -1 in its place.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.template.ImageUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUserProfileInfo extends SocialDataBase implements Parcelable {

    private String nickname;

    private String avatar;

    private int gender;

    private long birthday;

    private String bk;

    private String intro;

    private String[] labels;

    private String address;

    /**
     * Android calls this to rebuild a profile from a parcel, or to allocate an array of them.
     */
    public static final Creator<AppUserProfileInfo> CREATOR = new Creator<AppUserProfileInfo>() {

        @Override
        public AppUserProfileInfo createFromParcel(Parcel source) {
            return new AppUserProfileInfo(source);
        }

        @Override
        public AppUserProfileInfo[] newArray(int size) {
            return new AppUserProfileInfo[size];
        }

    };

    public AppUserProfileInfo() {

    }

    /**
     * The opt getters return defaults for absent keys (an empty string, or 0), so a missing key
     * never throws. labels stays null unless "labels" holds a JSON array.
     */
    public AppUserProfileInfo(JSONObject json) {
        nickname = json.optString("nickname");
        avatar = json.optString("avatar");
        gender = json.optInt("gender");
        birthday = json.optLong("birthday");
        bk = json.optString("bk");
        intro = json.optString("intro");
        JSONArray array = json.optJSONArray("labels");
        if (null != array) {
            int n = array.length();
            labels = new String[n];
            for (int i = 0; i < n; ++i) {
                // optString converts each element to text, so a number in the array is kept as a
                // string instead of failing.
                labels[i] = array.optString(i);
            }

        }
        address = json.optString("address");
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("nickname", nickname);
            json.put("avatar", avatar);
            json.put("gender", gender);
            json.put("birthday", birthday);
            json.put("bk", bk);
            json.put("intro", intro);
            // Skipping the key when labels is null keeps the difference between null and empty: a
            // JSON round trip gives null again, while an empty array comes back as a zero-length
            // array.
            if (null != labels) {
                JSONArray array = new JSONArray();
                for (String s : labels)
                    array.put(s);
                json.put("labels", array);
            }
            json.put("address", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The read order must match writeToParcel field for field; any change to one must be made to
     * the other.
     */
    public AppUserProfileInfo(Parcel in) {
        nickname = in.readString();
        avatar = in.readString();
        gender = in.readInt();
        birthday = in.readLong();
        bk = in.readString();
        intro = in.readString();
        // a negative count marks a missing labels array
        int n = in.readInt();
        // A count of -1 leaves labels null, and 0 gives an empty array. For {"a","b"},
        // writeToParcel writes 2 and then the array, so here n is 2 and a two-slot array is
        // filled.
        if (n >= 0) {
            labels = new String[n];
            in.readStringArray(labels);
        }
        address = in.readString();
    }

    /**
     * Sets only these three fields. The other strings and labels stay null, and birthday stays 0.
     */
    public AppUserProfileInfo(String nickname, String avatar, int gender) {
        this.nickname = nickname;
        this.avatar = avatar;
        this.gender = gender;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarDisplay() {
        return ImageUrls.encryptHex(avatar);
    }

    /**
     * The same width is passed for both dimensions, so the requested slice is square.
     */
    public String getAvatarSlice(int sliceWidth) {
        return ImageUrls.cutText(avatar, sliceWidth, sliceWidth);
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * Returns the stored array itself, and setLabels stores the caller's array, so any change to
     * it changes this profile.
     */
    public String[] getLabels() {
        return labels;
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeInt(gender);
        dest.writeLong(birthday);
        dest.writeString(bk);
        dest.writeString(intro);
        if (null != labels) {
            dest.writeInt(labels.length);
            dest.writeStringArray(labels);
        } else {
            // -1 stands for no array, and the constructor tests for it with n >= 0.
            dest.writeInt(-1);
        }
        dest.writeString(address);
    }

}
