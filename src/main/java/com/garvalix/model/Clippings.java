package com.garvalix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A clip the user cut from a page, as the API sends it.
 */
public class Clippings implements Parcelable {

    protected Clippings(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Clippings> CREATOR = new Creator<Clippings>() {
        @Override
        public Clippings createFromParcel(Parcel in) {
            return new Clippings(in);
        }

        @Override
        public Clippings[] newArray(int size) {
            return new Clippings[size];
        }
    };
}
