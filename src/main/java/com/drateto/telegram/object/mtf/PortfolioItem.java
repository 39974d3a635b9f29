/*
 * Holds an id, a name and a string array, passed through a Parcel in that order and rebuilt only
 * through CREATOR, because the constructor is private.
 */
package com.drateto.telegram.object.mtf;

import android.os.Parcel;
import android.os.Parcelable;

public class PortfolioItem implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        // Stores a null array as null and any other array with its length, and createStringArray
        // reads back the same shape.
        dest.writeStringArray(stks);
    }

    public static final Creator<PortfolioItem> CREATOR = new Creator<PortfolioItem>() {
        @Override
        public PortfolioItem createFromParcel(Parcel in) {
            return new PortfolioItem(in);
        }

        @Override
        public PortfolioItem[] newArray(int size) {
            return new PortfolioItem[size];
        }
    };

    public String id;

    public String name;

    public String[] stks;

    private PortfolioItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        stks = in.createStringArray();
    }
}
