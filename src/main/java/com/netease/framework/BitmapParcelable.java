/*
 * Wraps one Bitmap as a Parcelable: writeToParcel writes it as a nested parcelable, and CREATOR
 * reads it back with Bitmap's class loader into a new wrapper.
 */
package com.netease.framework;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries a bitmap through an Intent or saved state.
 */
public class BitmapParcelable implements Parcelable {

    private final Bitmap bitmap;

    public BitmapParcelable(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are passed on to the bitmap; a null bitmap is written as null and reads back
        // as null.
        dest.writeParcelable(bitmap, flags);
    }

    public static final Parcelable.Creator<BitmapParcelable> CREATOR = new Parcelable.Creator<BitmapParcelable>() {
        @Override
        public BitmapParcelable createFromParcel(Parcel in) {
            return new BitmapParcelable((Bitmap) in.readParcelable(Bitmap.class.getClassLoader()));
        }

        @Override
        public BitmapParcelable[] newArray(int size) {
            return new BitmapParcelable[size];
        }
    };
}
