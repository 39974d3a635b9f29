/*
 * Holds code, gsn and a PortfolioItem array, passed through a Parcel in that order by
 * writeToParcel and the private constructor.
 */
package com.drateto.telegram.object.mtf;

import android.os.Parcel;
import android.os.Parcelable;

public class GetPortfolio implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(gsn);
        // A null list is written and read back as null by createTypedArray.
        dest.writeTypedArray(list, flags);
    }

    public static final String OK = "00000";

    public static final Creator<GetPortfolio> CREATOR = new Creator<GetPortfolio>() {
        @Override
        public GetPortfolio createFromParcel(Parcel in) {
            return new GetPortfolio(in);
        }

        @Override
        public GetPortfolio[] newArray(int size) {
            return new GetPortfolio[size];
        }
    };

    public String code;

    public String gsn;

    public PortfolioItem[] list;

    /**
     * Private, so other code can create instances only through CREATOR and cannot build them
     * directly.
     */
    private GetPortfolio(Parcel in) {
        code = in.readString();
        gsn = in.readString();
        list = in.createTypedArray(PortfolioItem.CREATOR);
    }
}
