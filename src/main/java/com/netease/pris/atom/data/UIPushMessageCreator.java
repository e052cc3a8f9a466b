/*
 * Parcelable creator for UIPushMessage, rebuilding each instance through its Parcel constructor
 * and sizing arrays on request.
 */
package com.netease.pris.atom.data;

import android.os.Parcel;
import android.os.Parcelable;

final class UIPushMessageCreator implements Parcelable.Creator<UIPushMessage> {
    UIPushMessageCreator() {

    }

    @Override
    public UIPushMessage createFromParcel(Parcel source) {
        return new UIPushMessage(source);
    }

    @Override
    public UIPushMessage[] newArray(int size) {
        return new UIPushMessage[size];
    }
}
