/*
 * Static helpers for copying, joining, intersecting and merging lists and string arrays, plus an
 * instance check for empty strings. Null input is mostly treated as empty, except in asList, which
 * passes null through.
 */
package com.drateto.securities.utility;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/*
 * ****************************************
 * 陣列輔助類別
 * ****************************************
 */
public class ArraysUtil {

    public static <T> ArrayList<T> asList(final T... items) {

        // A null varargs array gives null rather than an empty list, while asList() with no
        // arguments gives an empty list.
        if (items == null) {
            return null;
        }

        ArrayList<T> lst = new ArrayList<T>();
        for (T item : items) {
            lst.add(item);
        }

        return lst;
    }

    /**
     * 複製陣列 (淺層複製)
     *
     * @param lst
     * @param <T>
     * @return
     */
    public static <T> ArrayList<T> clone(final ArrayList<T> lst) {
        if (lst == null || lst.isEmpty()) {
            return new ArrayList<T>();
        }

        ArrayList<T> retval = new ArrayList<>();
        for (T item : lst) {
            retval.add(item);
        }

        return retval;
    }

    /*
     * ****************************************
     * 將字串陣列組合成一個字串，並以分隔字元分隔
     * 空字串會以空字串加入，包含首尾的陣列值
     * EX: 引數 {"", "A", "", "B", ""} , "#" ==> #A##B##
     * 引數 {"A", "", "B"} , "#" ==> A##B
     * ****************************************
     */
    public static String combine2String(final String[] anystring, final String separator) {
        StringBuilder sb = new StringBuilder();
        // isNullArray also treats an array of only nulls as empty, so {null, null} returns ""
        // instead of two separators.
        if (ArraysUtil.isNullArray(anystring)) {
            return "";
        }
        for (int idx = 0; idx < anystring.length; idx++) {
            String curString = anystring[idx];

            // An empty or null element appends only the separator, even in the last position, so
            // {"A", ""} with "#" gives "A##". A non-empty last element gets no trailing separator.
            if (TextUtils.isEmpty(curString)) {
                sb.append(separator);
            } else {
                if (idx < anystring.length - 1) {
                    sb.append(curString);
                    sb.append(separator);
                } else {
                    sb.append(curString);
                }
            }
        }

        return sb.toString();
    }

    /**
     * 陣列交集
     *
     * @param list1
     * @param list2
     * @return
     */
    public static <T> ArrayList<T> intersection(final List<T> list1, final List<T> list2) {

        if ((list1 == null) || (list2 == null) || list1.isEmpty() || list2.isEmpty()) {
            return new ArrayList<>();
        }

        // Starts from a copy of list1 and keeps whatever list2 contains, so list1's order and
        // duplicates survive: [1, 1, 2] and [1] give [1, 1].
        ArrayList<T> results = new ArrayList<>();
        for (T t1 : list1) {
            results.add(t1);
        }
        results.retainAll(list2);

        return results;
    }

    public static boolean isNullArray(final String[] anystring) {
        if (anystring == null || anystring.length == 0) {
            return true;
        }

        // A single non-null element, even "", makes the array count as non-null.
        for (String item : anystring) {
            if (item != null) {
                return false;
            }
        }

        return true;
    }

    /**
     * 陣列聯集
     *
     * @param list1
     * @param list2
     * @return
     */
    public static <T> ArrayList<T> union(final List<T> list1, final List<T> list2) {

        // The TreeSet sorts and removes duplicates, so [3, 1] and [1, 2] give [1, 2, 3]. Elements
        // must be Comparable and non-null, or add throws.
        Set<T> set = new TreeSet<>();
        ArrayList<T> results = new ArrayList<>();

        if (list1 != null) {
            for (T item : list1) {
                set.add(item);
            }
        }

        if (list2 != null) {
            for (T item : list2) {
                set.add(item);
            }
        }

        for (T item : set) {
            results.add(item);
        }

        return results;
    }

    /*
     * **********************************
     * 檢查字串陣列是否存在空字串，只要有一個空字串就回傳true
     * 沒有任何一個空字串就回傳false
     * 空字串的定義: 空字串 說白話一點就是字串裏面沒有一個字 (null 也算)
     * " " (空白)不算入空字串
     * **********************************
     */
    public boolean hasEmptyValue(final String[] values) {
        // A null or zero-length array counts as having an empty value.
        if (values == null || values.length == 0) {
            return true;
        }

        for (String item : values) {
            if (TextUtils.isEmpty(item)) {
                return true;
            }
        }

        return false;
    }
}
