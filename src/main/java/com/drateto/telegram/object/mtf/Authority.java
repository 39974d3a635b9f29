package com.drateto.telegram.object.mtf;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the "authority" array of the braum login reply (GetLogin). The app reads none of
 * its fields, so it carries none.
 */
public class Authority implements Parcelable {

    public Authority() {
    }

    protected Authority(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Authority> CREATOR = new Creator<Authority>() {
        @Override
        public Authority createFromParcel(Parcel in) {
            return new Authority(in);
        }

        @Override
        public Authority[] newArray(int size) {
            return new Authority[size];
        }
    };
}
