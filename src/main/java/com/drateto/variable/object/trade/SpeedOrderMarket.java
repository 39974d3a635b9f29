/*
 * Names trade markets as single bits so a set of markets fits in one int, tests such a set with
 * the has methods, maps market code strings to a constant with findType, and parcels a constant by
 * its ordinal.
 */
package com.drateto.variable.object.trade;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public enum SpeedOrderMarket implements Parcelable {
    /**
     * Each value is a distinct bit; STOCK and TW_OPTIONS together are 1 | 4 = 5.
     */
    STOCK(1 << 0), TW_FUTURES(1 << 1), TW_OPTIONS(1 << 2), OSTOCK(1 << 3), OVERSEAS_FUTURES(1 << 4);

    public int marketValue() {
        return value;
    }

    private int value;

    SpeedOrderMarket(int mode) {
        this.value = mode;
    }

    /**
     * Masks one bit: hasStock(5) is 5 & 1 = 1, true, while hasFutures(5) is 5 & 2 = 0, false.
     */
    public static boolean hasStock(int value) {
        return (value & STOCK.marketValue()) == STOCK.marketValue();
    }

    public static boolean hasFutures(int value) {
        return (value & TW_FUTURES.marketValue()) == TW_FUTURES.marketValue();
    }

    public static boolean hasOptions(int value) {
        return (value & TW_OPTIONS.marketValue()) == TW_OPTIONS.marketValue();
    }

    public static boolean hasOverSeasFutures(int value) {
        return (value & OVERSEAS_FUTURES.marketValue()) == OVERSEAS_FUTURES.marketValue();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null, empty or any unlisted code returns null, so callers must check the result.
     */
    public static SpeedOrderMarket findType(String code) {
        if (TextUtils.isEmpty(code))
            return null;
        else if (code.equals("01") || code.equals("02") || code.equals("06")) // 含複委託(01:證券 02:零股 06:複委託)
            return STOCK;
        else if (code.equals("03"))
            return TW_FUTURES;
        else if (code.equals("04"))
            return TW_OPTIONS;
        else if (code.equals("10"))
            return OVERSEAS_FUTURES;
        else if (code.equals("07") || code.equals("08") ||
                code.equals("11") || code.equals("12") || code.equals("13") || code.equals("09"))
            return OSTOCK;
        else return null;
    }

    /**
     * Reads back the ordinal that writeToParcel writes, so the declaration order, not the bit
     * value, identifies a constant in a Parcel; reordering the constants changes what parcels
     * decode to.
     */
    public static final Creator<SpeedOrderMarket> CREATOR = new Creator<SpeedOrderMarket>() {
        @Override
        public SpeedOrderMarket createFromParcel(Parcel in) {
            return SpeedOrderMarket.values()[in.readInt()];
        }

        @Override
        public SpeedOrderMarket[] newArray(int size) {
            return new SpeedOrderMarket[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
