/*
 * Holds seven strings and an array of AA5DtrendItem, filled by Gson, where "stk" maps to code and
 * "c" maps to close, and it can also be passed through a Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.drateto.telegram.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AA5Dtrend implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rc);
        dest.writeString(cnts);
        dest.writeString(code);
        dest.writeString(close);
        dest.writeString(tt);
        dest.writeString(tt5);
        dest.writeString(td5);
        // Written last, so the constructor must read it last with AA5DtrendItem.CREATOR.
        dest.writeTypedArray(tick, flags);
    }

    public String rc;

    public String cnts;

    @SerializedName(value = "stk")
    public String code;

    @SerializedName(value = "c")
    public String close;

    public String tt;

    public String tt5;

    public String td5;

    public AA5DtrendItem[] tick;

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; if the order changes on
     * one side only, values land in the wrong fields.
     */
    protected AA5Dtrend(Parcel in) {
        rc = in.readString();
        cnts = in.readString();
        code = in.readString();
        close = in.readString();
        tt = in.readString();
        tt5 = in.readString();
        td5 = in.readString();
        tick = in.createTypedArray(AA5DtrendItem.CREATOR);
    }

    public static final Creator<AA5Dtrend> CREATOR = new Creator<AA5Dtrend>() {
        @Override
        public AA5Dtrend createFromParcel(Parcel in) {
            return new AA5Dtrend(in);
        }

        @Override
        public AA5Dtrend[] newArray(int size) {
            return new AA5Dtrend[size];
        }
    };


}
