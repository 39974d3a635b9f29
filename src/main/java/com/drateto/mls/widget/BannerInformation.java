/*
 * Holds a banner's file name, URL and start and end times, and lets it travel between Android
 * components as either a Serializable or a Parcelable. Parceling writes the four fields in a fixed
 * order. The protected Parcel constructor reads them back in that same order, and CREATOR ties the
 * two together.
 */
package com.drateto.mls.widget;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BannerInformation implements Serializable, Parcelable {
    public int startTime = 0;
    public int endTime = 0;
    public String fileName = "";
    public String Url = "";
    public BannerInformation(String fileName, String url,int startTime,int endTime){
        this.fileName =fileName;
        this.Url =url;
        this.startTime =startTime;
        this.endTime =endTime;
    }


    public int getEndTime() {
        return endTime;
    }

    public String getFileName() {
        return fileName;
    }

    public int getStartTime() {
        return startTime;
    }

    public String getUrl() {
        return Url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order startTime, endTime, fileName, Url must match the reads in the Parcel
        // constructor; swapping any two writes would mix up the values on the receiving side.
        parcel.writeInt(this.startTime);
        parcel.writeInt(this.endTime);
        parcel.writeString(this.fileName);
        parcel.writeString(this.Url);
    }
    public static final Creator<BannerInformation> CREATOR = new Creator<BannerInformation>() {
        @Override
        public BannerInformation createFromParcel(Parcel parcel) {
            return new BannerInformation(parcel);
        }
        @Override
        public BannerInformation[] newArray(int i) {
            return new BannerInformation[i];
        }
    };
    protected BannerInformation(Parcel parcel) {
        this.startTime = parcel.readInt();
        this.endTime = parcel.readInt();
        this.fileName = parcel.readString();
        this.Url = parcel.readString();
    }
}
