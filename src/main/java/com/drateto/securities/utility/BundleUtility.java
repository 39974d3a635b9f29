package com.drateto.securities.utility;

import android.os.Bundle;

/**
 * Two-dimensional string arrays in a Bundle: the row count under key, each row under key + index.
 */
public class BundleUtility {

    public static void putStringArray2D(Bundle bundle, String key, String[][] array) {
        if (array == null) {
            bundle.remove(key);
            return;
        }
        bundle.putInt(key, array.length);
        for (int i = 0; i < array.length; i++) {
            bundle.putStringArray(key + i, array[i]);
        }
    }

    public static String[][] getStringArray2D(Bundle bundle, String key) {
        if (bundle == null || !bundle.containsKey(key)) {
            return null;
        }
        int rows = bundle.getInt(key);
        String[][] array = new String[rows][];
        for (int i = 0; i < rows; i++) {
            array[i] = bundle.getStringArray(key + i);
        }
        return array;
    }
}
