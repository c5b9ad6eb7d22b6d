package com.xiaomi.padshop.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * An available update of the app, as the update check found it: its version, the package URL and
 * the update log. Parcelable, to travel to the update dialog.
 */
public class UpdaterInfo implements Parcelable {
    public String mUpdateUrl;
    public String mVersion;
    public ArrayList<DescType> mDescList;

    /** One entry of the update log: its kind and its text. */
    public static class DescType {
        public String mDescType;
        public String mDesc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUpdateUrl);
        dest.writeString(mVersion);
        dest.writeInt(mDescList.size());
        for (DescType desc : mDescList) {
            dest.writeString(desc.mDescType);
            dest.writeString(desc.mDesc);
        }
    }

    public static final Creator<UpdaterInfo> CREATOR = new Creator<UpdaterInfo>() {
        @Override
        public UpdaterInfo createFromParcel(Parcel source) {
            UpdaterInfo info = new UpdaterInfo();
            info.mUpdateUrl = source.readString();
            info.mVersion = source.readString();
            int size = source.readInt();
            info.mDescList = new ArrayList<DescType>(size);
            for (int i = 0; i < size; i++) {
                DescType desc = new DescType();
                desc.mDescType = source.readString();
                desc.mDesc = source.readString();
                info.mDescList.add(desc);
            }
            return info;
        }

        @Override
        public UpdaterInfo[] newArray(int size) {
            return new UpdaterInfo[size];
        }
    };
}
