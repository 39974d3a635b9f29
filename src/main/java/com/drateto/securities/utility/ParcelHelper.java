package com.drateto.securities.utility;

import android.os.Parcel;

/**
 * Parcel helpers of the trade side: the app's ParcelHelper (maps) and two-dimensional string
 * arrays (row count, then each row as a string array).
 */
public class ParcelHelper extends com.drateto.variable.utility.ParcelHelper {

    public static void write2DimensionArray(Parcel dest, String[][] array) {
        if (array == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(array.length);
        for (String[] row : array) {
            dest.writeStringArray(row);
        }
    }

    public static String[][] read2DimensionStringArray(Parcel in) {
        int rows = in.readInt();
        if (rows < 0) {
            return null;
        }
        String[][] array = new String[rows][];
        for (int i = 0; i < rows; i++) {
            array[i] = in.createStringArray();
        }
        return array;
    }
}
