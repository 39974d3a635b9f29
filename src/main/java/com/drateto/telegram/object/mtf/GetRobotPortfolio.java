/*
 * Holds code, rsn and a RobotPortfolioItem array, passed through a Parcel in the same order by
 * writeToParcel and the constructor.
 */
package com.drateto.telegram.object.mtf;

import android.os.Parcel;
import android.os.Parcelable;

public class GetRobotPortfolio implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(rsn);
        dest.writeTypedArray(list, flags);
    }

    /**
     * Same value as the OK constants in GetLogin and GetPortfolio.
     */
    public static final String Robot_OK = "00000";

    public String code;

    public String rsn;

    public RobotPortfolioItem[] list;

    protected GetRobotPortfolio(Parcel in) {
        code = in.readString();
        rsn = in.readString();
        // Needs RobotPortfolioItem.CREATOR because a typed array does not store the element class.
        list = in.createTypedArray(RobotPortfolioItem.CREATOR);
    }

    public static final Creator<GetRobotPortfolio> CREATOR = new Creator<GetRobotPortfolio>() {
        @Override
        public GetRobotPortfolio createFromParcel(Parcel in) {
            return new GetRobotPortfolio(in);
        }

        @Override
        public GetRobotPortfolio[] newArray(int size) {
            return new GetRobotPortfolio[size];
        }
    };
}
