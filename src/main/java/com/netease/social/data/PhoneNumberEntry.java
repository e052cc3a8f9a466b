/*
 * Holds an area code and phone number pair. The pair can be passed through a Parcel and compares
 * by value, so two entries with the same pair act as one key in sets or maps.
 */
package com.netease.social.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PhoneNumberEntry implements Parcelable {

    private int areaCode;
    private String phoneNumber;

    /**
     * Reads the fields in the same order writeToParcel writes them, int first and then string;
     * changing one order without the other misreads the data.
     */
    public PhoneNumberEntry(Parcel in) {
        areaCode = in.readInt();
        phoneNumber = in.readString();
    }

    public static final Parcelable.Creator<PhoneNumberEntry> CREATOR = new Parcelable.Creator<PhoneNumberEntry>() {

        @Override
        public PhoneNumberEntry createFromParcel(Parcel parcel) {
            return new PhoneNumberEntry(parcel);
        }

        @Override
        public PhoneNumberEntry[] newArray(int size) {
            return new PhoneNumberEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(areaCode);
        dest.writeString(phoneNumber);
    }

    @Override
    public int hashCode() {
        // Matches equals: two entries with the same area code and number always give the same sum.
        return areaCode + phoneNumber.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof PhoneNumberEntry) {
            PhoneNumberEntry entry = (PhoneNumberEntry) other;
            return areaCode == entry.areaCode && phoneNumber.equals(entry.phoneNumber);
        }
        return false;
    }
}
