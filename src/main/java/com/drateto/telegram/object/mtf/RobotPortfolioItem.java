/*
 * Holds two strings, name and c, which can be passed through a Parcel in that order or set
 * directly after the no-argument constructor.
 */
package com.drateto.telegram.object.mtf;

import android.os.Parcel;
import android.os.Parcelable;

public class RobotPortfolioItem implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(c);
    }

    public String name;

    public String c;

    public RobotPortfolioItem(Parcel in) {
        name = in.readString();
        c = in.readString();
    }

    /**
     * Leaves both fields null, so callers can fill them before writing the item to a Parcel.
     */
    public RobotPortfolioItem() {}

    public static final Creator<RobotPortfolioItem> CREATOR = new Creator<RobotPortfolioItem>() {
        @Override
        public RobotPortfolioItem createFromParcel(Parcel in) {
            return new RobotPortfolioItem(in);
        }

        @Override
        public RobotPortfolioItem[] newArray(int size) {
            return new RobotPortfolioItem[size];
        }
    };
}
