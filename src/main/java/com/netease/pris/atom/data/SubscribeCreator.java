package com.netease.pris.atom.data;

import android.os.Parcel;
import android.os.Parcelable;

final class SubscribeCreator implements Parcelable.Creator<Subscribe> {
    SubscribeCreator() {
    }

    @Override
    public Subscribe createFromParcel(Parcel paramAnonymousParcel) {
        // Subscribe's Parcel constructor must read fields in the order they were written.
        return new Subscribe(paramAnonymousParcel);
    }

    @Override
    public Subscribe[] newArray(int paramAnonymousInt) {
        // Slots stay null; the framework fills them.
        return new Subscribe[paramAnonymousInt];
    }
}
