/*
 * Wraps one URL string that is the picture's whole identity. Validity, printing and parceling all
 * work on that single string.
 */
package com.xiaomi.shop.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A picture the server names by its URL; {@link com.xiaomi.shop.loader.ImageLoader} fetches it.
 */
public class Image implements Parcelable {
    private final String mFileUrl;

    public Image(String fileUrl) {
        mFileUrl = fileUrl;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    /** Whether there is a URL to load. */
    public boolean isValid() {
        // TextUtils.isEmpty treats null and "" alike, so an Image built from a missing JSON field
        // reports not valid.
        return !TextUtils.isEmpty(mFileUrl);
    }

    @Override
    public String toString() {
        // Returns null when the Image was built with a null URL.
        return mFileUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the URL, and CREATOR reads it back in one step. Any field added later must
        // be written and read in the same order in both.
        dest.writeString(mFileUrl);
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in.readString());
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
