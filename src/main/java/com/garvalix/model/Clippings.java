/*
 * Parcelable carrier for a clip's id, title and image strings, so a clip can be passed in an
 * Intent or a Bundle.
 */
package com.garvalix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A clip the user cut from a page, as the API sends it.
 */
public class Clippings implements Parcelable {

    private String clip_id;
    private String title;
    private String image;

    /**
     * Reads the three strings in the same order writeToParcel writes them; changing one order
     * without the other mixes up the fields.
     */
    protected Clippings(Parcel in) {
        clip_id = in.readString();
        title = in.readString();
        image = in.readString();
    }

    public String getClip_id() {
        return clip_id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clip_id);
        dest.writeString(title);
        dest.writeString(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild a Clippings from a Parcel.
     */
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
