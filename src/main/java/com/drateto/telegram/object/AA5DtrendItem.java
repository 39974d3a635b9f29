package com.drateto.telegram.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One point of the five-day trend (AA5Dtrend.tick): time (yyyyMMddHHmm), prices, volume and
 * range as the server sends them; dayFormat (MM/dd) and timeFormat (HH:mm) are filled by
 * PeterParser from time.
 */
public class AA5DtrendItem implements Parcelable {

    @SerializedName(value = "t")
    public String time;

    @SerializedName(value = "c")
    public String close;

    @SerializedName(value = "h")
    public String high;

    @SerializedName(value = "l")
    public String low;

    @SerializedName(value = "v")
    public String volume;

    @SerializedName(value = "r")
    public String range;

    public String dayFormat;

    public String timeFormat;

    public AA5DtrendItem() {
    }

    protected AA5DtrendItem(Parcel in) {
        time = in.readString();
        close = in.readString();
        high = in.readString();
        low = in.readString();
        volume = in.readString();
        range = in.readString();
        dayFormat = in.readString();
        timeFormat = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(time);
        dest.writeString(close);
        dest.writeString(high);
        dest.writeString(low);
        dest.writeString(volume);
        dest.writeString(range);
        dest.writeString(dayFormat);
        dest.writeString(timeFormat);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AA5DtrendItem> CREATOR = new Creator<AA5DtrendItem>() {
        @Override
        public AA5DtrendItem createFromParcel(Parcel in) {
            return new AA5DtrendItem(in);
        }

        @Override
        public AA5DtrendItem[] newArray(int size) {
            return new AA5DtrendItem[size];
        }
    };
}
