/*
 * Lets Android rebuild Subscribe objects from a Parcel and allocate Subscribe arrays when
 * unparcelling.
 */
package com.netease.pris.atom.data;

import android.os.Parcel;
import android.os.Parcelable;

final class SubscribeCreator implements Parcelable.Creator<Subscribe> {
    SubscribeCreator() {
    }

    @Override
    public Subscribe createFromParcel(Parcel source) {
        // Field reading is left entirely to Subscribe's Parcel constructor.
        return new Subscribe(source);
    }

    @Override
    public Subscribe[] newArray(int size) {
        return new Subscribe[size];
    }
}
