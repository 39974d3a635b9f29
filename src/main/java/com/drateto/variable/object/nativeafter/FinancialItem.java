package com.drateto.variable.object.nativeafter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the financial information (StockinfoFinancialObject.item).
 */
public class FinancialItem implements Parcelable {

    public FinancialItem() {
    }

    protected FinancialItem(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FinancialItem> CREATOR = new Creator<FinancialItem>() {
        @Override
        public FinancialItem createFromParcel(Parcel in) {
            return new FinancialItem(in);
        }

        @Override
        public FinancialItem[] newArray(int size) {
            return new FinancialItem[size];
        }
    };
}
