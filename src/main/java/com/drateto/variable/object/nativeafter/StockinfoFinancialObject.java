/*
 * Carries a result code string and an optional array of FinancialItem through an Android Parcel.
 * writeToParcel and the Parcel constructor read and write the same fields in the same order, so
 * they must change together.
 */
package com.drateto.variable.object.nativeafter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 基本資料：財務資訊
 *
 */

public class StockinfoFinancialObject implements Parcelable {

    public String rc;
    public FinancialItem[] item;

    protected StockinfoFinancialObject(Parcel in) {
        rc = in.readString();
        if (in.readInt() != -1) {
            item = in.createTypedArray(FinancialItem.CREATOR);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rc);
        // A null array is written as -1 so the reader can tell it apart from an empty array, which
        // is written as 0.
        if (item == null)
            dest.writeInt(-1);
        else {
            dest.writeInt(item.length);
            dest.writeTypedArray(item, flags);
        }
    }

    public static final Parcelable.Creator<StockinfoFinancialObject> CREATOR = new Parcelable.Creator<StockinfoFinancialObject>() {
        @Override
        public StockinfoFinancialObject createFromParcel(Parcel in) {
            return new StockinfoFinancialObject(in);
        }

        @Override
        public StockinfoFinancialObject[] newArray(int size) {
            return new StockinfoFinancialObject[size];
        }
    };
}
