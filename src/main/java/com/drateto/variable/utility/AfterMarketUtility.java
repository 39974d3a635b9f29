/*
 * Computes band levels for four nested windows of the chart series held in ADCorpObject and
 * ADLoanStk: a high, a low, their midpoint, and the midpoints between that midpoint and each
 * extreme. The windows are array slots 0 to 3, which the code's own comments mark as 20, 60, 120
 * and 240 days. The per-value methods take one value as a string plus its position index; the
 * index picks the narrowest slot the value belongs to, and the value can raise the high or lower
 * the low of that slot and of every wider slot. calLegalGetVol works in batch instead, sorting the
 * first 20, 60, 120 and 240 rows of the object's item list. Results are written into the passed
 * object's arrays, and the ADLoanStk methods allocate these on first use with periodCount entries;
 * only the formatting methods return values.
 */
package com.drateto.variable.utility;

import android.app.Activity;

import com.drateto.variable.object.ADCorpObject;
import com.drateto.variable.object.ADLoanStk;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Every method is static and keeps no state of its own between calls. Running levels live in the
 * ADCorpObject or ADLoanStk passed in, so the same object must be passed to every call for one
 * series. The format methods build display strings and touch no object fields.
 */
public class AfterMarketUtility {
    private static final boolean DEBUG = false;
    private static final String TAG = "AfterMarketUtility";

    /**
     * Fills slot idx of the five leftGet* arrays from the first len rows of adCorpObject.item. It
     * takes the largest of the three columns' top values as the high and the smallest of their
     * bottom values as the low, then derives the centre and the two second levels from them. Every
     * call reparses the rows, so the four calls from calLegalGetVol are independent and each
     * overwrites only its own slot.
     */
    private static void calLegalGetSort(int len, ADCorpObject adCorpObject) {
        float[] h1 = new float[len];
        float[] h2 = new float[len];
        float[] h3 = new float[len];
        // Rows past the end of the list are not read; their entries stay 0. With 12 items and len
        // 20, positions 12 to 19 hold 0 in all three arrays.
        int countItem = adCorpObject.item.size();
        int idx = 0;
        for (int i = 0; i < len; i++) {
            try {
                // Padding keeps every array at length len, so the sort and the h1[len-1] reads
                // below never go out of range. With non-negative data the padded zeros sort to the
                // end, and the low for that slot then comes out as 0.
                if (i >= countItem) {
                    h1[i] = 0;
                    h2[i] = 0;
                    h3[i] = 0;
                }
                else {
                    // Thousands separators are removed first, so "1,234.5" parses as 1234.5. The
                    // fields h, j and l go into h1, h2 and h3 by row position.
                    h1[i] = Float.parseFloat(adCorpObject.item.get(i).h.replace(",", ""));
                    h2[i] = Float.parseFloat(adCorpObject.item.get(i).j.replace(",", ""));
                    h3[i] = Float.parseFloat(adCorpObject.item.get(i).l.replace(",", ""));
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                // A null or unparsable field throws inside the try, and the whole row is zeroed.
                // Columns of that row that had already parsed are zeroed as well.
                h1[i] = 0;
                h2[i] = 0;
                h3[i] = 0;
            }
        }

        //排序
        for (int i = 0; i < len - 1; i++) {
            // Bubble sort, descending, run separately on each of the three arrays, so the rows no
            // longer line up after it. Afterwards index 0 holds each column's maximum and len-1
            // its minimum. Example: h1 {3, 9, 5} becomes {9, 5, 3}.
            for (int k = 0; k < len -i-1; k++) {
                if(h1[k + 1] > h1[k] ){
                    float temp = h1 [k];
                    h1 [k] = h1 [k+1];
                    h1 [k+1] = temp;
                }
                if(h2[k + 1] > h2[k] ){
                    // The temporary copies k+1 instead of k, but both orders perform the same
                    // swap, so h2 also ends up descending.
                    float temp = h2 [k+1];
                    h2 [k+1] = h2 [k];
                    h2 [k] = temp;
                }
                if(h3[k + 1] > h3[k] ){
                    float temp = h3 [k];
                    h3 [k] = h3 [k+1];
                    h3 [k+1] = temp;
                }
            }
        }

        // Maps the window length to its slot: 20 to 0, 60 to 1, 120 to 2. Any other length writes
        // slot 3; calLegalGetVol only passes 240 for that case. The leftGet* arrays therefore need
        // at least four entries.
        if(len == 20){
            idx = 0;
        }
        else if(len == 60){
            idx = 1;
        }
        else if(len == 120){
            idx = 2;
        }
        else{
            idx = 3;
        }

        // Chooses the largest of the three column maxima. With ties the earlier column wins, which
        // gives the same number. Example: tops 12, 15, 9 store 15.
        if(h1[0] >= h2[0] && h1[0] >= h3[0]){
            adCorpObject.leftGetFirstHigh[idx] = h1[0];
        }
        else if(h2[0] >= h1[0] && h2[0] >= h3[0]){
            adCorpObject.leftGetFirstHigh[idx] = h2[0];
        }
        else{
            adCorpObject.leftGetFirstHigh[idx] = h3[0];
        }

        // Chooses the smallest of the three column minima, mirroring the high selection. Example:
        // bottoms 4, 2, 7 store 2.
        if(h1[len-1] <= h2[len-1] && h1[len-1] <= h3[len-1]){
            adCorpObject.leftGetFirstLow[idx] = h1[len-1];
        }
        else if(h2[len-1] <= h1[len-1] && h2[len-1] <= h3[len-1]){
            adCorpObject.leftGetFirstLow[idx] = h2[len-1];
        }
        else{
            adCorpObject.leftGetFirstLow[idx] = h3[len-1];
        }

        // Each derived level halves a gap. Example: high 120 and low 80 give centre 100, second
        // high 110 and second low 90.
        adCorpObject.leftGetCenter[idx] = (adCorpObject.leftGetFirstHigh[idx] + adCorpObject.leftGetFirstLow[idx]) /2f;
        adCorpObject.leftGetSecondHigh[idx] = (adCorpObject.leftGetFirstHigh[idx] + adCorpObject.leftGetCenter[idx]) / 2f;
        adCorpObject.leftGetSecondLow[idx] = (adCorpObject.leftGetFirstLow[idx]+ adCorpObject.leftGetCenter[idx]) /2f;
    }

    /**
     * Fills the four leftGet* slots in turn. Each call reads up to its own window length from the
     * item list and writes only its own index, so the calls do not feed one another. Lists shorter
     * than a window are padded with zeros by calLegalGetSort.
     */
    public static void calLegalGetVol(ADCorpObject adCorpObject) {
        //20日最高
        calLegalGetSort(20, adCorpObject);
        //60日最高
        calLegalGetSort(60, adCorpObject);
        //120日最高
        calLegalGetSort(120, adCorpObject);
        //240日最高
        calLegalGetSort(240, adCorpObject);
    }

    /**
     * Updates the right-side price bands of an ADCorpObject with one price. Values must arrive in
     * ascending index order. A bucket-0 price that beats slot 0's high is copied into slots 1 to 3
     * without comparing them. If index 30 with 100 came first (slot 1 high 100) and index 5 with
     * 50 came later, slot 1 would drop to 50.
     */
    public static void calLegalPrice(ADCorpObject adCorpObject, String price, int index) {
        float targetPrice = 0f;
        try {
            // A null or non-numeric price is caught and treated as 0. Because the low test below
            // accepts any price when the low is 0, a 0 stored this way is replaced by the next
            // price.
            targetPrice = Float.parseFloat(price);
        } catch (Exception e) {
            e.printStackTrace();
            targetPrice = 0;
        }
        //20日
        if (index < 20) {
            // Uses <= so an equal price still rewrites the high, which leaves the value unchanged.
            // Slots start at whatever the object holds.
            if (adCorpObject.rightFirstHigh[0] <= targetPrice) {
                adCorpObject.rightFirstHigh[0] = targetPrice;
                adCorpObject.rightFirstHigh[1] = targetPrice;
                adCorpObject.rightFirstHigh[2] = targetPrice;
                adCorpObject.rightFirstHigh[3] = targetPrice;
            }
            // A low of 0 counts as not yet set, so the first price is always taken. Trace: low 0,
            // price 25 sets 25; price 30 is skipped; price 20 replaces it.
            if (adCorpObject.rightFirstLow[0] >= targetPrice || adCorpObject.rightFirstLow[0] == 0) {
                adCorpObject.rightFirstLow[0] = targetPrice;
                adCorpObject.rightFirstLow[1] = targetPrice;
                adCorpObject.rightFirstLow[2] = targetPrice;
                adCorpObject.rightFirstLow[3] = targetPrice;
            }
            // All four slots are recomputed because the branch above may have changed each of
            // them. Example: high 40 and low 20 give centre 30, second high 35 and second low 25.
            adCorpObject.rightCenter[0] = (adCorpObject.rightFirstHigh[0] + adCorpObject.rightFirstLow[0]) / 2;
            adCorpObject.rightSecondHigh[0] = (adCorpObject.rightFirstHigh[0] + adCorpObject.rightCenter[0]) / 2;
            adCorpObject.rightSecondLow[0] = (adCorpObject.rightFirstLow[0] + adCorpObject.rightCenter[0]) / 2;

            adCorpObject.rightCenter[1] = (adCorpObject.rightFirstHigh[1] + adCorpObject.rightFirstLow[1]) / 2;
            adCorpObject.rightSecondHigh[1] = (adCorpObject.rightFirstHigh[1] + adCorpObject.rightCenter[1]) / 2;
            adCorpObject.rightSecondLow[1] = (adCorpObject.rightFirstLow[1] + adCorpObject.rightCenter[1]) / 2;

            adCorpObject.rightCenter[2] = (adCorpObject.rightFirstHigh[2] + adCorpObject.rightFirstLow[2]) / 2;
            adCorpObject.rightSecondHigh[2] = (adCorpObject.rightFirstHigh[2] + adCorpObject.rightCenter[2]) / 2;
            adCorpObject.rightSecondLow[2] = (adCorpObject.rightFirstLow[2] + adCorpObject.rightCenter[2]) / 2;

            adCorpObject.rightCenter[3] = (adCorpObject.rightFirstHigh[3] + adCorpObject.rightFirstLow[3]) / 2;
            adCorpObject.rightSecondHigh[3] = (adCorpObject.rightFirstHigh[3] + adCorpObject.rightCenter[3]) / 2;
            adCorpObject.rightSecondLow[3] = (adCorpObject.rightFirstLow[3] + adCorpObject.rightCenter[3]) / 2;
        } else if (index >= 20 && index < 60) {
            //60日
            if (adCorpObject.rightFirstHigh[1] <= targetPrice) {
                adCorpObject.rightFirstHigh[1] = targetPrice;
                adCorpObject.rightFirstHigh[2] = targetPrice;
                adCorpObject.rightFirstHigh[3] = targetPrice;
            }
            if (adCorpObject.rightFirstLow[1] >= targetPrice || adCorpObject.rightFirstLow[1] == 0) {
                adCorpObject.rightFirstLow[1] = targetPrice;
                adCorpObject.rightFirstLow[2] = targetPrice;
                adCorpObject.rightFirstLow[3] = targetPrice;
            }
            // Only slots 1 to 3 can have changed in this branch, so only they are recomputed. Slot
            // 0's derived levels stay as the bucket-0 values left them.
            adCorpObject.rightCenter[1] = (adCorpObject.rightFirstHigh[1] + adCorpObject.rightFirstLow[1]) / 2;
            adCorpObject.rightSecondHigh[1] = (adCorpObject.rightFirstHigh[1] + adCorpObject.rightCenter[1]) / 2;
            adCorpObject.rightSecondLow[1] = (adCorpObject.rightFirstLow[1] + adCorpObject.rightCenter[1]) / 2;

            adCorpObject.rightCenter[2] = (adCorpObject.rightFirstHigh[2] + adCorpObject.rightFirstLow[2]) / 2;
            adCorpObject.rightSecondHigh[2] = (adCorpObject.rightFirstHigh[2] + adCorpObject.rightCenter[2]) / 2;
            adCorpObject.rightSecondLow[2] = (adCorpObject.rightFirstLow[2] + adCorpObject.rightCenter[2]) / 2;

            adCorpObject.rightCenter[3] = (adCorpObject.rightFirstHigh[3] + adCorpObject.rightFirstLow[3]) / 2;
            adCorpObject.rightSecondHigh[3] = (adCorpObject.rightFirstHigh[3] + adCorpObject.rightCenter[3]) / 2;
            adCorpObject.rightSecondLow[3] = (adCorpObject.rightFirstLow[3] + adCorpObject.rightCenter[3]) / 2;
        } else if (index >= 60 && index < 120) {
            //120日
            if (adCorpObject.rightFirstHigh[2] <= targetPrice) {
                // Indices 60 to 119 reach slots 2 and 3 only.
                adCorpObject.rightFirstHigh[2] = targetPrice;
                adCorpObject.rightFirstHigh[3] = targetPrice;
            }
            if (adCorpObject.rightFirstLow[2] >= targetPrice || adCorpObject.rightFirstLow[2] == 0) {
                adCorpObject.rightFirstLow[2] = targetPrice;
                adCorpObject.rightFirstLow[3] = targetPrice;
            }
            // Same midpoint arithmetic as the bucket-0 branch, limited to the two slots this
            // branch can change.
            adCorpObject.rightCenter[2] = (adCorpObject.rightFirstHigh[2] + adCorpObject.rightFirstLow[2]) / 2;
            adCorpObject.rightSecondHigh[2] = (adCorpObject.rightFirstHigh[2] + adCorpObject.rightCenter[2]) / 2;
            adCorpObject.rightSecondLow[2] = (adCorpObject.rightFirstLow[2] + adCorpObject.rightCenter[2]) / 2;

            adCorpObject.rightCenter[3] = (adCorpObject.rightFirstHigh[3] + adCorpObject.rightFirstLow[3]) / 2;
            adCorpObject.rightSecondHigh[3] = (adCorpObject.rightFirstHigh[3] + adCorpObject.rightCenter[3]) / 2;
            adCorpObject.rightSecondLow[3] = (adCorpObject.rightFirstLow[3] + adCorpObject.rightCenter[3]) / 2;
        } else {
            //240日
            if (adCorpObject.rightFirstHigh[3] <= targetPrice) {
                // Any index from 120 up, negative indices excluded, touches only slot 3. Negative
                // indices take the first branch because they are below 20.
                adCorpObject.rightFirstHigh[3] = targetPrice;
            }
            if (adCorpObject.rightFirstLow[3] >= targetPrice || adCorpObject.rightFirstLow[3] == 0) {
                adCorpObject.rightFirstLow[3] = targetPrice;
            }
            adCorpObject.rightCenter[3] = (adCorpObject.rightFirstHigh[3] + adCorpObject.rightFirstLow[3]) / 2;
            adCorpObject.rightSecondHigh[3] = (adCorpObject.rightFirstHigh[3] + adCorpObject.rightCenter[3]) / 2;
            adCorpObject.rightSecondLow[3] = (adCorpObject.rightFirstLow[3] + adCorpObject.rightCenter[3]) / 2;
        }
    }

    /**
     * Same nested-slot tracking as calLegalPrice, applied to the left-side arrays of an
     * ADCorpObject. It shares calLegalPrice's ascending-index requirement. It only moves the
     * extremes: no centre or second levels are computed here.
     */
    public static void calLegalVol(ADCorpObject adCorpObject, String vol, int index) {
        float targetVol = 0;
        try {
            // Parse failure or null input counts as a volume of 0.
            targetVol = Float.parseFloat(vol);
        } catch (Exception e) {
            e.printStackTrace();
            targetVol = 0;
        }

        //20日
        if (index < 20) {
            if (adCorpObject.leftFirstHigh[0] <= targetVol) {
                adCorpObject.leftFirstHigh[0] = targetVol;
                adCorpObject.leftFirstHigh[1] = targetVol;
                adCorpObject.leftFirstHigh[2] = targetVol;
                adCorpObject.leftFirstHigh[3] = targetVol;
            }
            // Unlike calLegalPrice, there is no zero-means-unset test. The low only moves to a
            // value at or below its current one, so the starting value held in the object sets the
            // floor.
            if (adCorpObject.leftFirstLow[0] >= targetVol) {
                adCorpObject.leftFirstLow[0] = targetVol;
                adCorpObject.leftFirstLow[1] = targetVol;
                adCorpObject.leftFirstLow[2] = targetVol;
                adCorpObject.leftFirstLow[3] = targetVol;
            }
        } else if (index >= 20 && index < 60) {
            //60日
            if (adCorpObject.leftFirstHigh[1] <= targetVol) {
                // Values at indices 20 to 59 update slot 1 and copy into slots 2 and 3.
                adCorpObject.leftFirstHigh[1] = targetVol;
                adCorpObject.leftFirstHigh[2] = targetVol;
                adCorpObject.leftFirstHigh[3] = targetVol;
            }
            if (adCorpObject.leftFirstLow[1] >= targetVol) {
                adCorpObject.leftFirstLow[1] = targetVol;
                adCorpObject.leftFirstLow[2] = targetVol;
                adCorpObject.leftFirstLow[3] = targetVol;
            }
        } else if (index >= 60 && index < 120) {
            //120日
            if (adCorpObject.leftFirstHigh[2] <= targetVol) {
                // Indices 60 to 119 update slots 2 and 3.
                adCorpObject.leftFirstHigh[2] = targetVol;
                adCorpObject.leftFirstHigh[3] = targetVol;
            }
            if (adCorpObject.leftFirstLow[2] >= targetVol) {
                adCorpObject.leftFirstLow[2] = targetVol;
                adCorpObject.leftFirstLow[3] = targetVol;
            }
        } else {
            //240日
            if (adCorpObject.leftFirstHigh[3] <= targetVol) {
                // The last branch covers index 120 and above, so only slot 3 moves.
                adCorpObject.leftFirstHigh[3] = targetVol;
            }
            if (adCorpObject.leftFirstLow[3] >= targetVol) {
                adCorpObject.leftFirstLow[3] = targetVol;
            }
        }
    }

    /**
     * Tracks the right-side price high and low of an ADLoanStk per slot. Values must arrive in
     * ascending index order, for the same reason given for calLegalPrice. Only the high and low
     * arrays are written here.
     */
    public static void calSecuritiesAPrice(ADLoanStk adLoanStk, String price, int index) {
        // One null test stands for all five arrays, which are created together. periodCount must
        // be at least 4, because slots 0 to 3 are written below; a smaller count throws
        // ArrayIndexOutOfBoundsException.
        if (adLoanStk.rightFirstHigh == null) {
            adLoanStk.rightFirstHigh = new float[adLoanStk.periodCount];
            adLoanStk.rightSecondHigh = new float[adLoanStk.periodCount];
            adLoanStk.rightFirstLow = new float[adLoanStk.periodCount];
            adLoanStk.rightSecondLow = new float[adLoanStk.periodCount];
            adLoanStk.rightCenter = new float[adLoanStk.periodCount];
        }
        float targetPrice = 0f;
        try {
            // A null or unparsable price is caught and treated as 0.
            targetPrice = Float.parseFloat(price);
        } catch (Exception e) {
            e.printStackTrace();
            targetPrice = 0;
        }

        if (index < 20) {
            //20日
            if (adLoanStk.rightFirstHigh[0] <= targetPrice) {
                adLoanStk.rightFirstHigh[0] = targetPrice;
                adLoanStk.rightFirstHigh[1] = targetPrice;
                adLoanStk.rightFirstHigh[2] = targetPrice;
                adLoanStk.rightFirstHigh[3] = targetPrice;
            }
            // New arrays hold 0. The first price therefore replaces the low only if it is 0 or
            // less, and replaces the high only if it is 0 or more.
            if (adLoanStk.rightFirstLow[0] >= targetPrice) {
                adLoanStk.rightFirstLow[0] = targetPrice;
                adLoanStk.rightFirstLow[1] = targetPrice;
                adLoanStk.rightFirstLow[2] = targetPrice;
                adLoanStk.rightFirstLow[3] = targetPrice;
            }
        } else if (index >= 20 && index < 60) {
            //60日
            if (adLoanStk.rightFirstHigh[1] <= targetPrice) {
                // Indices 20 to 59 update slot 1 and copy into slots 2 and 3.
                adLoanStk.rightFirstHigh[1] = targetPrice;
                adLoanStk.rightFirstHigh[2] = targetPrice;
                adLoanStk.rightFirstHigh[3] = targetPrice;
            }
            if (adLoanStk.rightFirstLow[1] >= targetPrice) {
                adLoanStk.rightFirstLow[1] = targetPrice;
                adLoanStk.rightFirstLow[2] = targetPrice;
                adLoanStk.rightFirstLow[3] = targetPrice;
            }
        } else if (index >= 60 && index < 120) {
            //120日
            if (adLoanStk.rightFirstHigh[2] <= targetPrice) {
                // Indices 60 to 119 update slots 2 and 3.
                adLoanStk.rightFirstHigh[2] = targetPrice;
                adLoanStk.rightFirstHigh[3] = targetPrice;
            }
            if (adLoanStk.rightFirstLow[2] >= targetPrice) {
                adLoanStk.rightFirstLow[2] = targetPrice;
                adLoanStk.rightFirstLow[3] = targetPrice;
            }
        } else {
            //240日
            if (adLoanStk.rightFirstHigh[3] <= targetPrice) {
                // Index 120 and above update only slot 3.
                adLoanStk.rightFirstHigh[3] = targetPrice;

            }
            if (adLoanStk.rightFirstLow[3] >= targetPrice) {
                adLoanStk.rightFirstLow[3] = targetPrice;
            }
        }
    }

    /**
     * Tracks one band for two volume series together. The larger of sVol and bVol can raise the
     * high, and the smaller can lower the low. The band is then made symmetric around 0: the
     * centre is pinned to 0 and the second levels sit halfway to each extreme. It needs the same
     * ascending index order as the other per-value methods.
     */
    public static void calSecuritiesAVol(ADLoanStk adLoanStk, String sVol, String bVol, int index) {
        if (adLoanStk.leftAFirstHigh == null) {
            adLoanStk.leftAFirstHigh = new float[adLoanStk.periodCount];
            adLoanStk.leftASecondHigh = new float[adLoanStk.periodCount];
            adLoanStk.leftAFirstLow = new float[adLoanStk.periodCount];
            adLoanStk.leftASecondLow = new float[adLoanStk.periodCount];
            adLoanStk.leftACenter = new float[adLoanStk.periodCount];
        }
        float targetSVol = 0f;
        try {
            // A failed sVol parse gives 0.
            targetSVol = Float.parseFloat(sVol);
        } catch (Exception e) {
            e.printStackTrace();
            targetSVol = 0;
        }
        float targetBVol = 0f;
        try {
            // On failure targetBVol keeps its initial 0, so both inputs default to 0 alike.
            targetBVol = Float.parseFloat(bVol);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (index < 20) {
            //20日
            if (adLoanStk.leftAFirstHigh[0] <= ((targetSVol <= targetBVol) ? targetBVol : targetSVol)) {
                adLoanStk.leftAFirstHigh[0] = ((targetSVol <= targetBVol) ? targetBVol : targetSVol);
                adLoanStk.leftAFirstHigh[1] = ((targetSVol <= targetBVol) ? targetBVol : targetSVol);
                adLoanStk.leftAFirstHigh[2] = ((targetSVol <= targetBVol) ? targetBVol : targetSVol);
                adLoanStk.leftAFirstHigh[3] = ((targetSVol <= targetBVol) ? targetBVol : targetSVol);
            }
            if (adLoanStk.leftAFirstLow[0] >= ((targetSVol <= targetBVol) ? targetSVol : targetBVol)) {
                adLoanStk.leftAFirstLow[0] = ((targetSVol <= targetBVol) ? targetSVol : targetBVol);
                adLoanStk.leftAFirstLow[1] = ((targetSVol <= targetBVol) ? targetSVol : targetBVol);
                adLoanStk.leftAFirstLow[2] = ((targetSVol <= targetBVol) ? targetSVol : targetBVol);
                adLoanStk.leftAFirstLow[3] = ((targetSVol <= targetBVol) ? targetSVol : targetBVol);
            }
        } else if (index >= 20 && index < 60) {
            //60日
            if (adLoanStk.leftAFirstHigh[1] <= ((targetSVol <= targetBVol) ? targetBVol : targetSVol)) {
                // Same max and min selection for indices 20 to 59, written into slots 1 to 3.
                adLoanStk.leftAFirstHigh[1] = ((targetSVol <= targetBVol) ? targetBVol : targetSVol);
                adLoanStk.leftAFirstHigh[2] = ((targetSVol <= targetBVol) ? targetBVol : targetSVol);
                adLoanStk.leftAFirstHigh[3] = ((targetSVol <= targetBVol) ? targetBVol : targetSVol);
            }
            if (adLoanStk.leftAFirstLow[1] >= ((targetSVol <= targetBVol) ? targetSVol : targetBVol)) {
                adLoanStk.leftAFirstLow[1] = ((targetSVol <= targetBVol) ? targetSVol : targetBVol);
                adLoanStk.leftAFirstLow[2] = ((targetSVol <= targetBVol) ? targetSVol : targetBVol);
                adLoanStk.leftAFirstLow[3] = ((targetSVol <= targetBVol) ? targetSVol : targetBVol);
            }
        } else if (index >= 60 && index < 120) {
            //120日
            if (adLoanStk.leftAFirstHigh[2] <= ((targetSVol <= targetBVol) ? targetBVol : targetSVol)) {
                // Indices 60 to 119 write slots 2 and 3.
                adLoanStk.leftAFirstHigh[2] = ((targetSVol <= targetBVol) ? targetBVol : targetSVol);
                adLoanStk.leftAFirstHigh[3] = ((targetSVol <= targetBVol) ? targetBVol : targetSVol);
            }
            if (adLoanStk.leftAFirstLow[2] >= ((targetSVol <= targetBVol) ? targetSVol : targetBVol)) {
                adLoanStk.leftAFirstLow[2] = ((targetSVol <= targetBVol) ? targetSVol : targetBVol);
                adLoanStk.leftAFirstLow[3] = ((targetSVol <= targetBVol) ? targetSVol : targetBVol);
            }
        } else {
            //240日
            if (adLoanStk.leftAFirstHigh[3] <= ((targetSVol <= targetBVol) ? targetBVol : targetSVol)) {
                // Index 120 and above only affect slot 3.
                adLoanStk.leftAFirstHigh[3] = ((targetSVol <= targetBVol) ? targetBVol : targetSVol);
            }
            if (adLoanStk.leftAFirstLow[3] >= ((targetSVol <= targetBVol) ? targetSVol : targetBVol)) {
                adLoanStk.leftAFirstLow[3] = ((targetSVol <= targetBVol) ? targetSVol : targetBVol);
            }
        }

        // The second high is half the high. It is computed after the extremes are updated, so it
        // reflects this call's value.
        adLoanStk.leftASecondHigh[0] = (adLoanStk.leftAFirstHigh[0] / 2f);
        adLoanStk.leftASecondHigh[1] = (adLoanStk.leftAFirstHigh[1] / 2f);
        adLoanStk.leftASecondHigh[2] = (adLoanStk.leftAFirstHigh[2] / 2f);
        adLoanStk.leftASecondHigh[3] = (adLoanStk.leftAFirstHigh[3] / 2f);
        // The centre is fixed at 0 on every call, whatever the inputs.
        adLoanStk.leftACenter[0] = 0f;
        adLoanStk.leftACenter[1] = 0f;
        adLoanStk.leftACenter[2] = 0f;
        adLoanStk.leftACenter[3] = 0f;
        // A non-negative low is replaced by the negated high, which mirrors the band around 0.
        // Trace: high 500 and low 300 become low -500, with second levels 250 and -250. On later
        // calls a positive minimum can no longer pass the low test against -500, but a real
        // negative minimum is kept if it exceeds the mirror.
        if (adLoanStk.leftAFirstLow[0] >= 0) {
            adLoanStk.leftAFirstLow[0] = -adLoanStk.leftAFirstHigh[0];
        }
        if (adLoanStk.leftAFirstLow[1] >= 0) {
            adLoanStk.leftAFirstLow[1] = -adLoanStk.leftAFirstHigh[1];
        }
        if (adLoanStk.leftAFirstLow[2] >= 0) {
            adLoanStk.leftAFirstLow[2] = -adLoanStk.leftAFirstHigh[2];
        }
        if (adLoanStk.leftAFirstLow[3] >= 0) {
            adLoanStk.leftAFirstLow[3] = -adLoanStk.leftAFirstHigh[3];
        }
        // Must run after the mirroring above, so that the second low halves the final low.
        adLoanStk.leftASecondLow[0] = (adLoanStk.leftAFirstLow[0] / 2f);
        adLoanStk.leftASecondLow[1] = (adLoanStk.leftAFirstLow[1] / 2f);
        adLoanStk.leftASecondLow[2] = (adLoanStk.leftAFirstLow[2] / 2f);
        adLoanStk.leftASecondLow[3] = (adLoanStk.leftAFirstLow[3] / 2f);
    }

    /**
     * Tracks two independent bands: sVol drives the left-B arrays and bVol the right-B arrays.
     * Each band gets its high, low, centre and second levels. One null test on leftBFirstHigh
     * allocates all ten arrays, so both sides are always created together.
     */
    public static void calSecuritiesBVol(ADLoanStk adLoanStk, String sVol, String bVol, int index) {
        if (adLoanStk.leftBFirstHigh == null) {
            adLoanStk.leftBFirstHigh = new float[adLoanStk.periodCount];
            adLoanStk.leftBSecondHigh = new float[adLoanStk.periodCount];
            adLoanStk.leftBFirstLow = new float[adLoanStk.periodCount];
            adLoanStk.leftBSecondLow = new float[adLoanStk.periodCount];
            adLoanStk.leftBCenter = new float[adLoanStk.periodCount];
            adLoanStk.rightBFirstHigh = new float[adLoanStk.periodCount];
            adLoanStk.rightBSecondHigh = new float[adLoanStk.periodCount];
            adLoanStk.rightBFirstLow = new float[adLoanStk.periodCount];
            adLoanStk.rightBSecondLow = new float[adLoanStk.periodCount];
            adLoanStk.rightBCenter = new float[adLoanStk.periodCount];
        }
        float targetSVol = 0f;
        try {
            // A failed parse of either volume leaves that side's value at 0.
            targetSVol = Float.parseFloat(sVol);
        } catch (Exception e) {
            e.printStackTrace();
            targetSVol = 0;
        }
        float targetBVol = 0f;
        try {
            targetBVol = Float.parseFloat(bVol);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (index < 20) {
            //20日
            if (adLoanStk.leftBFirstHigh[0] <= targetSVol) {
                adLoanStk.leftBFirstHigh[0] = targetSVol;
                adLoanStk.leftBFirstHigh[1] = targetSVol;
                adLoanStk.leftBFirstHigh[2] = targetSVol;
                adLoanStk.leftBFirstHigh[3] = targetSVol;
            }
            if (adLoanStk.leftBFirstLow[0] >= targetSVol) {
                adLoanStk.leftBFirstLow[0] = targetSVol;
                adLoanStk.leftBFirstLow[1] = targetSVol;
                adLoanStk.leftBFirstLow[2] = targetSVol;
                adLoanStk.leftBFirstLow[3] = targetSVol;
            }
            // Right-side update for bucket 0. It uses the same copy-into-wider-slots rule as the
            // left side.
            if (adLoanStk.rightBFirstHigh[0] <= targetBVol) {
                adLoanStk.rightBFirstHigh[0] = targetBVol;
                adLoanStk.rightBFirstHigh[1] = targetBVol;
                adLoanStk.rightBFirstHigh[2] = targetBVol;
                adLoanStk.rightBFirstHigh[3] = targetBVol;
            }
            if (adLoanStk.rightBFirstLow[0] >= targetBVol) {
                adLoanStk.rightBFirstLow[0] = targetBVol;
                adLoanStk.rightBFirstLow[1] = targetBVol;
                adLoanStk.rightBFirstLow[2] = targetBVol;
                adLoanStk.rightBFirstLow[3] = targetBVol;
            }
        } else if (index >= 20 && index < 60) {
            //60日
            if (adLoanStk.leftBFirstHigh[1] <= targetSVol) {
                // Indices 20 to 59 update slot 1 and copy into the wider slots, for both sides.
                adLoanStk.leftBFirstHigh[1] = targetSVol;
                adLoanStk.leftBFirstHigh[2] = targetSVol;
                adLoanStk.leftBFirstHigh[3] = targetSVol;
            }
            if (adLoanStk.leftBFirstLow[1] >= targetSVol) {
                adLoanStk.leftBFirstLow[1] = targetSVol;
                adLoanStk.leftBFirstLow[2] = targetSVol;
                adLoanStk.leftBFirstLow[3] = targetSVol;
            }
            if (adLoanStk.rightBFirstHigh[1] <= targetBVol) {
                adLoanStk.rightBFirstHigh[1] = targetBVol;
                adLoanStk.rightBFirstHigh[2] = targetBVol;
                adLoanStk.rightBFirstHigh[3] = targetBVol;
            }
            if (adLoanStk.rightBFirstLow[1] >= targetBVol) {
                adLoanStk.rightBFirstLow[1] = targetBVol;
                adLoanStk.rightBFirstLow[2] = targetBVol;
                adLoanStk.rightBFirstLow[3] = targetBVol;
            }
        } else if (index >= 60 && index < 120) {
            //120日
            if (adLoanStk.leftBFirstHigh[2] <= targetSVol) {
                // Indices 60 to 119 update slots 2 and 3 on both sides.
                adLoanStk.leftBFirstHigh[2] = targetSVol;
                adLoanStk.leftBFirstHigh[3] = targetSVol;
            }
            if (adLoanStk.leftBFirstLow[2] >= targetSVol) {
                adLoanStk.leftBFirstLow[2] = targetSVol;
                adLoanStk.leftBFirstLow[3] = targetSVol;
            }
            if (adLoanStk.rightBFirstHigh[2] <= targetBVol) {
                adLoanStk.rightBFirstHigh[2] = targetBVol;
                adLoanStk.rightBFirstHigh[3] = targetBVol;
            }
            if (adLoanStk.rightBFirstLow[2] >= targetBVol) {
                adLoanStk.rightBFirstLow[2] = targetBVol;
                adLoanStk.rightBFirstLow[3] = targetBVol;
            }
        } else {
            //240日
            if (adLoanStk.leftBFirstHigh[3] <= targetSVol) {
                // Index 120 and above update slot 3 on both sides.
                adLoanStk.leftBFirstHigh[3] = targetSVol;
            }
            if (adLoanStk.leftBFirstLow[3] >= targetSVol) {
                adLoanStk.leftBFirstLow[3] = targetSVol;
            }
            if (adLoanStk.rightBFirstHigh[3] <= targetBVol) {
                adLoanStk.rightBFirstHigh[3] = targetBVol;
            }
            if (adLoanStk.rightBFirstLow[3] >= targetBVol) {
                adLoanStk.rightBFirstLow[3] = targetBVol;
            }
        }

        // Derived levels are recomputed for all four slots on every call, whichever bucket was
        // touched. Example: low 10 and high 50 give centre 30, second high 40 and second low 20.
        adLoanStk.leftBCenter[0] = (adLoanStk.leftBFirstLow[0] + adLoanStk.leftBFirstHigh[0]) / 2f;
        adLoanStk.leftBCenter[1] = (adLoanStk.leftBFirstLow[1] + adLoanStk.leftBFirstHigh[1]) / 2f;
        adLoanStk.leftBCenter[2] = (adLoanStk.leftBFirstLow[2] + adLoanStk.leftBFirstHigh[2]) / 2f;
        adLoanStk.leftBCenter[3] = (adLoanStk.leftBFirstLow[3] + adLoanStk.leftBFirstHigh[3]) / 2f;
        adLoanStk.leftBSecondHigh[0] = (adLoanStk.leftBCenter[0] + adLoanStk.leftBFirstHigh[0]) / 2f;
        adLoanStk.leftBSecondHigh[1] = (adLoanStk.leftBCenter[1] + adLoanStk.leftBFirstHigh[1]) / 2f;
        adLoanStk.leftBSecondHigh[2] = (adLoanStk.leftBCenter[2] + adLoanStk.leftBFirstHigh[2]) / 2f;
        adLoanStk.leftBSecondHigh[3] = (adLoanStk.leftBCenter[3] + adLoanStk.leftBFirstHigh[3]) / 2f;
        adLoanStk.leftBSecondLow[0] = (adLoanStk.leftBCenter[0] + adLoanStk.leftBFirstLow[0]) / 2f;
        adLoanStk.leftBSecondLow[1] = (adLoanStk.leftBCenter[1] + adLoanStk.leftBFirstLow[1]) / 2f;
        adLoanStk.leftBSecondLow[2] = (adLoanStk.leftBCenter[2] + adLoanStk.leftBFirstLow[2]) / 2f;
        adLoanStk.leftBSecondLow[3] = (adLoanStk.leftBCenter[3] + adLoanStk.leftBFirstLow[3]) / 2f;

        // The right band uses the same midpoint rule as the left. Example: low -8 and high 8 give
        // centre 0, second high 4 and second low -4.
        adLoanStk.rightBCenter[0] = (adLoanStk.rightBFirstLow[0] + adLoanStk.rightBFirstHigh[0]) / 2f;
        adLoanStk.rightBCenter[1] = (adLoanStk.rightBFirstLow[1] + adLoanStk.rightBFirstHigh[1]) / 2f;
        adLoanStk.rightBCenter[2] = (adLoanStk.rightBFirstLow[2] + adLoanStk.rightBFirstHigh[2]) / 2f;
        adLoanStk.rightBCenter[3] = (adLoanStk.rightBFirstLow[3] + adLoanStk.rightBFirstHigh[3]) / 2f;
        adLoanStk.rightBSecondHigh[0] = (adLoanStk.rightBCenter[0] + adLoanStk.rightBFirstHigh[0]) / 2f;
        adLoanStk.rightBSecondHigh[1] = (adLoanStk.rightBCenter[1] + adLoanStk.rightBFirstHigh[1]) / 2f;
        adLoanStk.rightBSecondHigh[2] = (adLoanStk.rightBCenter[2] + adLoanStk.rightBFirstHigh[2]) / 2f;
        adLoanStk.rightBSecondHigh[3] = (adLoanStk.rightBCenter[3] + adLoanStk.rightBFirstHigh[3]) / 2f;
        adLoanStk.rightBSecondLow[0] = (adLoanStk.rightBCenter[0] + adLoanStk.rightBFirstLow[0]) / 2f;
        adLoanStk.rightBSecondLow[1] = (adLoanStk.rightBCenter[1] + adLoanStk.rightBFirstLow[1]) / 2f;
        adLoanStk.rightBSecondLow[2] = (adLoanStk.rightBCenter[2] + adLoanStk.rightBFirstLow[2]) / 2f;
        adLoanStk.rightBSecondLow[3] = (adLoanStk.rightBCenter[3] + adLoanStk.rightBFirstLow[3]) / 2f;
    }

    /**
     * Tracks the right-side band of the series named indexC. It uses nested-slot updates followed
     * by midpoint levels for all four slots, and needs ascending index order.
     */
    public static void calSecuritiesCIndex(ADLoanStk adLoanStk, String indexC, int index) {
        if (adLoanStk.rightIndexCFirstHigh == null) {
            adLoanStk.rightIndexCFirstHigh = new float[adLoanStk.periodCount];
            adLoanStk.rightIndexCSecondHigh = new float[adLoanStk.periodCount];
            adLoanStk.rightIndexCFirstLow = new float[adLoanStk.periodCount];
            adLoanStk.rightIndexCSecondLow = new float[adLoanStk.periodCount];
            adLoanStk.rightIndexCCenter = new float[adLoanStk.periodCount];
        }
        float targetIndexC = 0f;
        try {
            // Null or non-numeric input becomes 0 through the catch.
            targetIndexC = Float.parseFloat(indexC);
        } catch (Exception e) {
            e.printStackTrace();
            targetIndexC = 0;
        }

        if (index < 20) {
            //20日
            if (adLoanStk.rightIndexCFirstHigh[0] <= targetIndexC) {
                adLoanStk.rightIndexCFirstHigh[0] = targetIndexC;
                adLoanStk.rightIndexCFirstHigh[1] = targetIndexC;
                adLoanStk.rightIndexCFirstHigh[2] = targetIndexC;
                adLoanStk.rightIndexCFirstHigh[3] = targetIndexC;
            }
            if (adLoanStk.rightIndexCFirstLow[0] >= targetIndexC) {
                adLoanStk.rightIndexCFirstLow[0] = targetIndexC;
                adLoanStk.rightIndexCFirstLow[1] = targetIndexC;
                adLoanStk.rightIndexCFirstLow[2] = targetIndexC;
                adLoanStk.rightIndexCFirstLow[3] = targetIndexC;
            }
        } else if (index >= 20 && index < 60) {
            //60日
            if (adLoanStk.rightIndexCFirstHigh[1] <= targetIndexC) {
                // Indices 20 to 59 update slots 1 to 3.
                adLoanStk.rightIndexCFirstHigh[1] = targetIndexC;
                adLoanStk.rightIndexCFirstHigh[2] = targetIndexC;
                adLoanStk.rightIndexCFirstHigh[3] = targetIndexC;
            }
            if (adLoanStk.rightIndexCFirstLow[1] >= targetIndexC) {
                adLoanStk.rightIndexCFirstLow[1] = targetIndexC;
                adLoanStk.rightIndexCFirstLow[2] = targetIndexC;
                adLoanStk.rightIndexCFirstLow[3] = targetIndexC;
            }
        } else if (index >= 60 && index < 120) {
            //120日
            if (adLoanStk.rightIndexCFirstHigh[2] <= targetIndexC) {
                // Indices 60 to 119 update slots 2 and 3.
                adLoanStk.rightIndexCFirstHigh[2] = targetIndexC;
                adLoanStk.rightIndexCFirstHigh[3] = targetIndexC;
            }
            if (adLoanStk.rightIndexCFirstLow[2] >= targetIndexC) {
                adLoanStk.rightIndexCFirstLow[2] = targetIndexC;
                adLoanStk.rightIndexCFirstLow[3] = targetIndexC;
            }
        } else {
            //240日
            if (adLoanStk.rightIndexCFirstHigh[3] <= targetIndexC) {
                // Index 120 and above update slot 3 only.
                adLoanStk.rightIndexCFirstHigh[3] = targetIndexC;
            }
            if (adLoanStk.rightIndexCFirstLow[3] >= targetIndexC) {
                adLoanStk.rightIndexCFirstLow[3] = targetIndexC;
            }
        }

        // Example: low 2 and high 6 give centre 4, second high 5 and second low 3.
        adLoanStk.rightIndexCCenter[0] = (adLoanStk.rightIndexCFirstLow[0] + adLoanStk.rightIndexCFirstHigh[0]) / 2f;
        adLoanStk.rightIndexCCenter[1] = (adLoanStk.rightIndexCFirstLow[1] + adLoanStk.rightIndexCFirstHigh[1]) / 2f;
        adLoanStk.rightIndexCCenter[2] = (adLoanStk.rightIndexCFirstLow[2] + adLoanStk.rightIndexCFirstHigh[2]) / 2f;
        adLoanStk.rightIndexCCenter[3] = (adLoanStk.rightIndexCFirstLow[3] + adLoanStk.rightIndexCFirstHigh[3]) / 2f;
        adLoanStk.rightIndexCSecondHigh[0] = (adLoanStk.rightIndexCCenter[0] + adLoanStk.rightIndexCFirstHigh[0]) / 2f;
        adLoanStk.rightIndexCSecondHigh[1] = (adLoanStk.rightIndexCCenter[1] + adLoanStk.rightIndexCFirstHigh[1]) / 2f;
        adLoanStk.rightIndexCSecondHigh[2] = (adLoanStk.rightIndexCCenter[2] + adLoanStk.rightIndexCFirstHigh[2]) / 2f;
        adLoanStk.rightIndexCSecondHigh[3] = (adLoanStk.rightIndexCCenter[3] + adLoanStk.rightIndexCFirstHigh[3]) / 2f;
        adLoanStk.rightIndexCSecondLow[0] = (adLoanStk.rightIndexCCenter[0] + adLoanStk.rightIndexCFirstLow[0]) / 2f;
        adLoanStk.rightIndexCSecondLow[1] = (adLoanStk.rightIndexCCenter[1] + adLoanStk.rightIndexCFirstLow[1]) / 2f;
        adLoanStk.rightIndexCSecondLow[2] = (adLoanStk.rightIndexCCenter[2] + adLoanStk.rightIndexCFirstLow[2]) / 2f;
        adLoanStk.rightIndexCSecondLow[3] = (adLoanStk.rightIndexCCenter[3] + adLoanStk.rightIndexCFirstLow[3]) / 2f;
    }

    /**
     * Tracks the left-side band of the C series. It uses the same update and midpoint scheme as
     * calSecuritiesCIndex, on the leftIndexC arrays. No '%' is stripped here, so "12%" fails to
     * parse and counts as 0.
     */
    public static void calSecuritiesCPercent(ADLoanStk adLoanStk, String vol, int index) {
        if (adLoanStk.leftIndexCFirstHigh == null) {
            adLoanStk.leftIndexCFirstHigh = new float[adLoanStk.periodCount];
            adLoanStk.leftIndexCSecondHigh = new float[adLoanStk.periodCount];
            adLoanStk.leftIndexCFirstLow = new float[adLoanStk.periodCount];
            adLoanStk.leftIndexCSecondLow = new float[adLoanStk.periodCount];
            adLoanStk.leftIndexCCenter = new float[adLoanStk.periodCount];
        }
        float targetVol = 0f;
        try {
            // On any parse failure the value used is 0.
            targetVol = Float.parseFloat(vol);
        } catch (Exception e) {
            e.printStackTrace();
            targetVol = 0;
        }

        if (index < 20) {
            //20日
            if (adLoanStk.leftIndexCFirstHigh[0] <= targetVol) {
                adLoanStk.leftIndexCFirstHigh[0] = targetVol;
                adLoanStk.leftIndexCFirstHigh[1] = targetVol;
                adLoanStk.leftIndexCFirstHigh[2] = targetVol;
                adLoanStk.leftIndexCFirstHigh[3] = targetVol;
            }
            if (adLoanStk.leftIndexCFirstLow[0] >= targetVol) {
                adLoanStk.leftIndexCFirstLow[0] = targetVol;
                adLoanStk.leftIndexCFirstLow[1] = targetVol;
                adLoanStk.leftIndexCFirstLow[2] = targetVol;
                adLoanStk.leftIndexCFirstLow[3] = targetVol;
            }
        } else if (index >= 20 && index < 60) {
            //60日
            if (adLoanStk.leftIndexCFirstHigh[1] <= targetVol) {
                // Indices 20 to 59 write slots 1 to 3.
                adLoanStk.leftIndexCFirstHigh[1] = targetVol;
                adLoanStk.leftIndexCFirstHigh[2] = targetVol;
                adLoanStk.leftIndexCFirstHigh[3] = targetVol;
            }
            if (adLoanStk.leftIndexCFirstLow[1] >= targetVol) {
                adLoanStk.leftIndexCFirstLow[1] = targetVol;
                adLoanStk.leftIndexCFirstLow[2] = targetVol;
                adLoanStk.leftIndexCFirstLow[3] = targetVol;
            }
        } else if (index >= 60 && index < 120) {
            //120日
            if (adLoanStk.leftIndexCFirstHigh[2] <= targetVol) {
                // Indices 60 to 119 write slots 2 and 3.
                adLoanStk.leftIndexCFirstHigh[2] = targetVol;
                adLoanStk.leftIndexCFirstHigh[3] = targetVol;
            }
            if (adLoanStk.leftIndexCFirstLow[2] >= targetVol) {
                adLoanStk.leftIndexCFirstLow[2] = targetVol;
                adLoanStk.leftIndexCFirstLow[3] = targetVol;
            }
        } else {
            //240日
            if (adLoanStk.leftIndexCFirstHigh[3] <= targetVol) {
                // Index 120 and above write slot 3 only.
                adLoanStk.leftIndexCFirstHigh[3] = targetVol;
            }
            if (adLoanStk.leftIndexCFirstLow[3] >= targetVol) {
                adLoanStk.leftIndexCFirstLow[3] = targetVol;
            }
        }

        // The centre is computed first because both second levels are built from it.
        adLoanStk.leftIndexCCenter[0] = (adLoanStk.leftIndexCFirstLow[0] + adLoanStk.leftIndexCFirstHigh[0]) / 2f;
        adLoanStk.leftIndexCCenter[1] = (adLoanStk.leftIndexCFirstLow[1] + adLoanStk.leftIndexCFirstHigh[1]) / 2f;
        adLoanStk.leftIndexCCenter[2] = (adLoanStk.leftIndexCFirstLow[2] + adLoanStk.leftIndexCFirstHigh[2]) / 2f;
        adLoanStk.leftIndexCCenter[3] = (adLoanStk.leftIndexCFirstLow[3] + adLoanStk.leftIndexCFirstHigh[3]) / 2f;
        adLoanStk.leftIndexCSecondHigh[0] = (adLoanStk.leftIndexCCenter[0] + adLoanStk.leftIndexCFirstHigh[0]) / 2f;
        adLoanStk.leftIndexCSecondHigh[1] = (adLoanStk.leftIndexCCenter[1] + adLoanStk.leftIndexCFirstHigh[1]) / 2f;
        adLoanStk.leftIndexCSecondHigh[2] = (adLoanStk.leftIndexCCenter[2] + adLoanStk.leftIndexCFirstHigh[2]) / 2f;
        adLoanStk.leftIndexCSecondHigh[3] = (adLoanStk.leftIndexCCenter[3] + adLoanStk.leftIndexCFirstHigh[3]) / 2f;
        adLoanStk.leftIndexCSecondLow[0] = (adLoanStk.leftIndexCCenter[0] + adLoanStk.leftIndexCFirstLow[0]) / 2f;
        adLoanStk.leftIndexCSecondLow[1] = (adLoanStk.leftIndexCCenter[1] + adLoanStk.leftIndexCFirstLow[1]) / 2f;
        adLoanStk.leftIndexCSecondLow[2] = (adLoanStk.leftIndexCCenter[2] + adLoanStk.leftIndexCFirstLow[2]) / 2f;
        adLoanStk.leftIndexCSecondLow[3] = (adLoanStk.leftIndexCCenter[3] + adLoanStk.leftIndexCFirstLow[3]) / 2f;
    }

    /**
     * Tracks the left-C volume band with the same nested-slot updates and unrounded midpoint
     * levels. It shares the ascending-index requirement of the other per-value methods.
     */
    public static void calSecuritiesCVol(ADLoanStk adLoanStk, String vol, int index) {
        if (adLoanStk.leftCFirstHigh == null) {
            adLoanStk.leftCFirstHigh = new float[adLoanStk.periodCount];
            adLoanStk.leftCSecondHigh = new float[adLoanStk.periodCount];
            adLoanStk.leftCFirstLow = new float[adLoanStk.periodCount];
            adLoanStk.leftCSecondLow = new float[adLoanStk.periodCount];
            adLoanStk.leftCCenter = new float[adLoanStk.periodCount];
        }
        float targetVol = 0f;
        try {
            // A parse failure counts as 0.
            targetVol = Float.parseFloat(vol);
        } catch (Exception e) {
            e.printStackTrace();
            targetVol = 0;
        }

        if (index < 20) {
            //20日
            if (adLoanStk.leftCFirstHigh[0] <= targetVol) {
                adLoanStk.leftCFirstHigh[0] = targetVol;
                adLoanStk.leftCFirstHigh[1] = targetVol;
                adLoanStk.leftCFirstHigh[2] = targetVol;
                adLoanStk.leftCFirstHigh[3] = targetVol;
            }
            if (adLoanStk.leftCFirstLow[0] >= targetVol) {
                adLoanStk.leftCFirstLow[0] = targetVol;
                adLoanStk.leftCFirstLow[1] = targetVol;
                adLoanStk.leftCFirstLow[2] = targetVol;
                adLoanStk.leftCFirstLow[3] = targetVol;
            }
        } else if (index >= 20 && index < 60) {
            //60日
            if (adLoanStk.leftCFirstHigh[1] <= targetVol) {
                // Indices 20 to 59 write slots 1 to 3.
                adLoanStk.leftCFirstHigh[1] = targetVol;
                adLoanStk.leftCFirstHigh[2] = targetVol;
                adLoanStk.leftCFirstHigh[3] = targetVol;
            }
            if (adLoanStk.leftCFirstLow[1] >= targetVol) {
                adLoanStk.leftCFirstLow[1] = targetVol;
                adLoanStk.leftCFirstLow[2] = targetVol;
                adLoanStk.leftCFirstLow[3] = targetVol;
            }
        } else if (index >= 60 && index < 120) {
            //120日
            if (adLoanStk.leftCFirstHigh[2] <= targetVol) {
                // Indices 60 to 119 write slots 2 and 3.
                adLoanStk.leftCFirstHigh[2] = targetVol;
                adLoanStk.leftCFirstHigh[3] = targetVol;
            }
            if (adLoanStk.leftCFirstLow[2] >= targetVol) {
                adLoanStk.leftCFirstLow[2] = targetVol;
                adLoanStk.leftCFirstLow[3] = targetVol;
            }
        } else {
            //240日
            if (adLoanStk.leftCFirstHigh[3] <= targetVol) {
                // Index 120 and above write slot 3 only.
                adLoanStk.leftCFirstHigh[3] = targetVol;
            }
            if (adLoanStk.leftCFirstLow[3] >= targetVol) {
                adLoanStk.leftCFirstLow[3] = targetVol;
            }
        }

        // Example: low 100 and high 300 give centre 200, second high 250 and second low 150.
        adLoanStk.leftCCenter[0] = (adLoanStk.leftCFirstLow[0] + adLoanStk.leftCFirstHigh[0]) / 2f;
        adLoanStk.leftCCenter[1] = (adLoanStk.leftCFirstLow[1] + adLoanStk.leftCFirstHigh[1]) / 2f;
        adLoanStk.leftCCenter[2] = (adLoanStk.leftCFirstLow[2] + adLoanStk.leftCFirstHigh[2]) / 2f;
        adLoanStk.leftCCenter[3] = (adLoanStk.leftCFirstLow[3] + adLoanStk.leftCFirstHigh[3]) / 2f;
        adLoanStk.leftCSecondHigh[0] = (adLoanStk.leftCCenter[0] + adLoanStk.leftCFirstHigh[0]) / 2f;
        adLoanStk.leftCSecondHigh[1] = (adLoanStk.leftCCenter[1] + adLoanStk.leftCFirstHigh[1]) / 2f;
        adLoanStk.leftCSecondHigh[2] = (adLoanStk.leftCCenter[2] + adLoanStk.leftCFirstHigh[2]) / 2f;
        adLoanStk.leftCSecondHigh[3] = (adLoanStk.leftCCenter[3] + adLoanStk.leftCFirstHigh[3]) / 2f;
        adLoanStk.leftCSecondLow[0] = (adLoanStk.leftCCenter[0] + adLoanStk.leftCFirstLow[0]) / 2f;
        adLoanStk.leftCSecondLow[1] = (adLoanStk.leftCCenter[1] + adLoanStk.leftCFirstLow[1]) / 2f;
        adLoanStk.leftCSecondLow[2] = (adLoanStk.leftCCenter[2] + adLoanStk.leftCFirstLow[2]) / 2f;
        adLoanStk.leftCSecondLow[3] = (adLoanStk.leftCCenter[3] + adLoanStk.leftCFirstLow[3]) / 2f;
    }

    /**
     * Tracks the left-D band of a percentage series. Extremes and every derived level are stored
     * rounded to two decimals by a format-then-parse round trip.
     */
    public static void calSecuritiesDPercent(ADLoanStk adLoanStk, String vol, int index) {
        if (adLoanStk.leftDFirstHigh == null) {
            adLoanStk.leftDFirstHigh = new float[adLoanStk.periodCount];
            adLoanStk.leftDSecondHigh = new float[adLoanStk.periodCount];
            adLoanStk.leftDFirstLow = new float[adLoanStk.periodCount];
            adLoanStk.leftDSecondLow = new float[adLoanStk.periodCount];
            adLoanStk.leftDCenter = new float[adLoanStk.periodCount];
        }
        float targetVol = 0f;
        try {
            // The percent sign is removed first, so "3.5%" parses as 3.5. Null input throws inside
            // the try and becomes 0.
            targetVol = Float.parseFloat(vol.replace("%",""));
        } catch (Exception e) {
            e.printStackTrace();
            targetVol = 0;
        }
        // "#.##" keeps at most two decimals and drops trailing zeros: 12.3456 becomes "12.35" and
        // 3.0 becomes "3". DecimalFormat rounds half-even, so 0.125 becomes "0.12". It formats
        // with '.' as the decimal mark, the one Float.parseFloat accepts.
        NumberFormat mNumberFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        // Formatted once and reused for every slot this call writes.
        String targetVolStr = mNumberFormat.format(targetVol);

        if (index < 20) {
            //20日
            if (adLoanStk.leftDFirstHigh[0] <= targetVol) {
                // The test compares against the unrounded value while the store is rounded. A high
                // stored as 12.35 from 12.346 is not replaced by 12.348, because 12.35 <= 12.348
                // is false.
                adLoanStk.leftDFirstHigh[0] = Float.parseFloat(targetVolStr);
                adLoanStk.leftDFirstHigh[1] = Float.parseFloat(targetVolStr);
                adLoanStk.leftDFirstHigh[2] = Float.parseFloat(targetVolStr);
                adLoanStk.leftDFirstHigh[3] = Float.parseFloat(targetVolStr);
            }
            if (adLoanStk.leftDFirstLow[0] >= targetVol) {
                adLoanStk.leftDFirstLow[0] = Float.parseFloat(targetVolStr);
                adLoanStk.leftDFirstLow[1] = Float.parseFloat(targetVolStr);
                adLoanStk.leftDFirstLow[2] = Float.parseFloat(targetVolStr);
                adLoanStk.leftDFirstLow[3] = Float.parseFloat(targetVolStr);
            }
        } else if (index >= 20 && index < 60) {
            //60日
            if (adLoanStk.leftDFirstHigh[1] <= targetVol) {
                // Indices 20 to 59 write the rounded value into slots 1 to 3.
                adLoanStk.leftDFirstHigh[1] = Float.parseFloat(targetVolStr);
                adLoanStk.leftDFirstHigh[2] = Float.parseFloat(targetVolStr);
                adLoanStk.leftDFirstHigh[3] = Float.parseFloat(targetVolStr);
            }
            if (adLoanStk.leftDFirstLow[1] >= targetVol) {
                adLoanStk.leftDFirstLow[1] = Float.parseFloat(targetVolStr);
                adLoanStk.leftDFirstLow[2] = Float.parseFloat(targetVolStr);
                adLoanStk.leftDFirstLow[3] = Float.parseFloat(targetVolStr);
            }
        } else if (index >= 60 && index < 120) {
            //120日
            if (adLoanStk.leftDFirstHigh[2] <= targetVol) {
                // Indices 60 to 119 write slots 2 and 3.
                adLoanStk.leftDFirstHigh[2] = Float.parseFloat(targetVolStr);
                adLoanStk.leftDFirstHigh[3] = Float.parseFloat(targetVolStr);
            }
            if (adLoanStk.leftDFirstLow[2] >= targetVol) {
                adLoanStk.leftDFirstLow[2] = Float.parseFloat(targetVolStr);
                adLoanStk.leftDFirstLow[3] = Float.parseFloat(targetVolStr);
            }
        } else {
            //240日
            if (adLoanStk.leftDFirstHigh[3] <= targetVol) {
                // Index 120 and above write slot 3 only.
                adLoanStk.leftDFirstHigh[3] = Float.parseFloat(targetVolStr);
            }
            if (adLoanStk.leftDFirstLow[3] >= targetVol) {
                adLoanStk.leftDFirstLow[3] = Float.parseFloat(targetVolStr);
            }
        }

        // Each level is rounded before the next one uses it. Trace: high 3.5 and low 1 give centre
        // 2.25. The second high (2.25 + 3.5) / 2 = 2.875 rounds half-even to 2.88, and the second
        // low (2.25 + 1) / 2 = 1.625 rounds to 1.62.
        adLoanStk.leftDCenter[0] = Float.parseFloat(mNumberFormat.format((adLoanStk.leftDFirstLow[0] + adLoanStk.leftDFirstHigh[0]) / 2f));
        adLoanStk.leftDCenter[1] = Float.parseFloat(mNumberFormat.format((adLoanStk.leftDFirstLow[1] + adLoanStk.leftDFirstHigh[1]) / 2f));
        adLoanStk.leftDCenter[2] = Float.parseFloat(mNumberFormat.format((adLoanStk.leftDFirstLow[2] + adLoanStk.leftDFirstHigh[2]) / 2f));
        adLoanStk.leftDCenter[3] = Float.parseFloat(mNumberFormat.format((adLoanStk.leftDFirstLow[3] + adLoanStk.leftDFirstHigh[3]) / 2f));
        // The second highs read the rounded centres written just above, so the centres must be
        // computed first.
        adLoanStk.leftDSecondHigh[0] = Float.parseFloat(mNumberFormat.format((adLoanStk.leftDCenter[0] + adLoanStk.leftDFirstHigh[0]) / 2f));
        adLoanStk.leftDSecondHigh[1] = Float.parseFloat(mNumberFormat.format((adLoanStk.leftDCenter[1] + adLoanStk.leftDFirstHigh[1]) / 2f));
        adLoanStk.leftDSecondHigh[2] = Float.parseFloat(mNumberFormat.format((adLoanStk.leftDCenter[2] + adLoanStk.leftDFirstHigh[2]) / 2f));
        adLoanStk.leftDSecondHigh[3] = Float.parseFloat(mNumberFormat.format((adLoanStk.leftDCenter[3] + adLoanStk.leftDFirstHigh[3]) / 2f));
        adLoanStk.leftDSecondLow[0] = Float.parseFloat(mNumberFormat.format((adLoanStk.leftDCenter[0] + adLoanStk.leftDFirstLow[0]) / 2f));
        adLoanStk.leftDSecondLow[1] = Float.parseFloat(mNumberFormat.format((adLoanStk.leftDCenter[1] + adLoanStk.leftDFirstLow[1]) / 2f));
        adLoanStk.leftDSecondLow[2] = Float.parseFloat(mNumberFormat.format((adLoanStk.leftDCenter[2] + adLoanStk.leftDFirstLow[2]) / 2f));
        adLoanStk.leftDSecondLow[3] = Float.parseFloat(mNumberFormat.format((adLoanStk.leftDCenter[3] + adLoanStk.leftDFirstLow[3]) / 2f));
    }

    /**
     * Tracks the right-side band of the A series with plain float extremes and unrounded midpoint
     * levels. Values must arrive in ascending index order.
     */
    public static void calSecuritiesIndexAC(ADLoanStk adLoanStk, String indexA, int index) {
        if (adLoanStk.rightIndexAFirstHigh == null) {
            adLoanStk.rightIndexAFirstHigh = new float[adLoanStk.periodCount];
            adLoanStk.rightIndexASecondHigh = new float[adLoanStk.periodCount];
            adLoanStk.rightIndexAFirstLow = new float[adLoanStk.periodCount];
            adLoanStk.rightIndexASecondLow = new float[adLoanStk.periodCount];
            adLoanStk.rightIndexACenter = new float[adLoanStk.periodCount];
        }
        float targetIndexA = 0f;
        try {
            // A parse failure or null input becomes 0.
            targetIndexA = Float.parseFloat(indexA);
        } catch (Exception e) {
            e.printStackTrace();
            targetIndexA = 0;
        }

        if (index < 20) {
            //20日
            if (adLoanStk.rightIndexAFirstHigh[0] <= targetIndexA) {
                adLoanStk.rightIndexAFirstHigh[0] = targetIndexA;
                adLoanStk.rightIndexAFirstHigh[1] = targetIndexA;
                adLoanStk.rightIndexAFirstHigh[2] = targetIndexA;
                adLoanStk.rightIndexAFirstHigh[3] = targetIndexA;
            }
            if (adLoanStk.rightIndexAFirstLow[0] >= targetIndexA) {
                adLoanStk.rightIndexAFirstLow[0] = targetIndexA;
                adLoanStk.rightIndexAFirstLow[1] = targetIndexA;
                adLoanStk.rightIndexAFirstLow[2] = targetIndexA;
                adLoanStk.rightIndexAFirstLow[3] = targetIndexA;
            }
        } else if (index >= 20 && index < 60) {
            //60日
            if (adLoanStk.rightIndexAFirstHigh[1] <= targetIndexA) {
                // Indices 20 to 59 write slots 1 to 3.
                adLoanStk.rightIndexAFirstHigh[1] = targetIndexA;
                adLoanStk.rightIndexAFirstHigh[2] = targetIndexA;
                adLoanStk.rightIndexAFirstHigh[3] = targetIndexA;
            }
            if (adLoanStk.rightIndexAFirstLow[1] >= targetIndexA) {
                adLoanStk.rightIndexAFirstLow[1] = targetIndexA;
                adLoanStk.rightIndexAFirstLow[2] = targetIndexA;
                adLoanStk.rightIndexAFirstLow[3] = targetIndexA;
            }
        } else if (index >= 60 && index < 120) {
            //120日
            if (adLoanStk.rightIndexAFirstHigh[2] <= targetIndexA) {
                // Indices 60 to 119 write slots 2 and 3.
                adLoanStk.rightIndexAFirstHigh[2] = targetIndexA;
                adLoanStk.rightIndexAFirstHigh[3] = targetIndexA;
            }
            if (adLoanStk.rightIndexAFirstLow[2] >= targetIndexA) {
                adLoanStk.rightIndexAFirstLow[2] = targetIndexA;
                adLoanStk.rightIndexAFirstLow[3] = targetIndexA;
            }
        } else {
            //240日
            if (adLoanStk.rightIndexAFirstHigh[3] <= targetIndexA) {
                // Index 120 and above write slot 3 only.
                adLoanStk.rightIndexAFirstHigh[3] = targetIndexA;
            }
            if (adLoanStk.rightIndexAFirstLow[3] >= targetIndexA) {
                adLoanStk.rightIndexAFirstLow[3] = targetIndexA;
            }
        }

        // Example: low 1000 and high 1200 give centre 1100, second high 1150 and second low 1050.
        adLoanStk.rightIndexACenter[0] = (adLoanStk.rightIndexAFirstLow[0] + adLoanStk.rightIndexAFirstHigh[0]) / 2f;
        adLoanStk.rightIndexACenter[1] = (adLoanStk.rightIndexAFirstLow[1] + adLoanStk.rightIndexAFirstHigh[1]) / 2f;
        adLoanStk.rightIndexACenter[2] = (adLoanStk.rightIndexAFirstLow[2] + adLoanStk.rightIndexAFirstHigh[2]) / 2f;
        adLoanStk.rightIndexACenter[3] = (adLoanStk.rightIndexAFirstLow[3] + adLoanStk.rightIndexAFirstHigh[3]) / 2f;
        adLoanStk.rightIndexASecondHigh[0] = (adLoanStk.rightIndexACenter[0] + adLoanStk.rightIndexAFirstHigh[0]) / 2f;
        adLoanStk.rightIndexASecondHigh[1] = (adLoanStk.rightIndexACenter[1] + adLoanStk.rightIndexAFirstHigh[1]) / 2f;
        adLoanStk.rightIndexASecondHigh[2] = (adLoanStk.rightIndexACenter[2] + adLoanStk.rightIndexAFirstHigh[2]) / 2f;
        adLoanStk.rightIndexASecondHigh[3] = (adLoanStk.rightIndexACenter[3] + adLoanStk.rightIndexAFirstHigh[3]) / 2f;
        adLoanStk.rightIndexASecondLow[0] = (adLoanStk.rightIndexACenter[0] + adLoanStk.rightIndexAFirstLow[0]) / 2f;
        adLoanStk.rightIndexASecondLow[1] = (adLoanStk.rightIndexACenter[1] + adLoanStk.rightIndexAFirstLow[1]) / 2f;
        adLoanStk.rightIndexASecondLow[2] = (adLoanStk.rightIndexACenter[2] + adLoanStk.rightIndexAFirstLow[2]) / 2f;
        adLoanStk.rightIndexASecondLow[3] = (adLoanStk.rightIndexACenter[3] + adLoanStk.rightIndexAFirstLow[3]) / 2f;
    }

    /**
     * Tracks the left-side band of the A series. Like calSecuritiesDPercent, it stores the
     * extremes and derived levels rounded to two decimals, but it strips no percent sign before
     * parsing.
     */
    public static void calSecuritiesIndexAJ(ADLoanStk adLoanStk, String indexA, int index) {
        if (adLoanStk.leftIndexAFirstHigh == null) {
            adLoanStk.leftIndexAFirstHigh = new float[adLoanStk.periodCount];
            adLoanStk.leftIndexASecondHigh = new float[adLoanStk.periodCount];
            adLoanStk.leftIndexAFirstLow = new float[adLoanStk.periodCount];
            adLoanStk.leftIndexASecondLow = new float[adLoanStk.periodCount];
            adLoanStk.leftIndexACenter = new float[adLoanStk.periodCount];
        }
        float targetIndexA = 0f;
        try {
            // Null or non-numeric input becomes 0.
            targetIndexA = Float.parseFloat(indexA);
        } catch (Exception e) {
            e.printStackTrace();
            targetIndexA = 0;
        }

        // The rounded string is parsed back to float, formatted as in calSecuritiesDPercent.
        NumberFormat mNumberFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        String targetIndexAStr = mNumberFormat.format(targetIndexA);

        // As in calSecuritiesDPercent, the unrounded value is compared and the rounded string is
        // stored.
        if (index < 20) {
            //20日
            if (adLoanStk.leftIndexAFirstHigh[0] <= targetIndexA) {
                adLoanStk.leftIndexAFirstHigh[0] = Float.parseFloat(targetIndexAStr);
                adLoanStk.leftIndexAFirstHigh[1] = Float.parseFloat(targetIndexAStr);
                adLoanStk.leftIndexAFirstHigh[2] = Float.parseFloat(targetIndexAStr);
                adLoanStk.leftIndexAFirstHigh[3] = Float.parseFloat(targetIndexAStr);
            }
            if (adLoanStk.leftIndexAFirstLow[0] >= targetIndexA) {
                adLoanStk.leftIndexAFirstLow[0] = Float.parseFloat(targetIndexAStr);
                adLoanStk.leftIndexAFirstLow[1] = Float.parseFloat(targetIndexAStr);
                adLoanStk.leftIndexAFirstLow[2] = Float.parseFloat(targetIndexAStr);
                adLoanStk.leftIndexAFirstLow[3] = Float.parseFloat(targetIndexAStr);
            }
        } else if (index >= 20 && index < 60) {
            //60日
            if (adLoanStk.leftIndexAFirstHigh[1] <= targetIndexA) {
                // Indices 20 to 59 write slots 1 to 3.
                adLoanStk.leftIndexAFirstHigh[1] = Float.parseFloat(targetIndexAStr);
                adLoanStk.leftIndexAFirstHigh[2] = Float.parseFloat(targetIndexAStr);
                adLoanStk.leftIndexAFirstHigh[3] = Float.parseFloat(targetIndexAStr);
            }
            if (adLoanStk.leftIndexAFirstLow[1] >= targetIndexA) {
                adLoanStk.leftIndexAFirstLow[1] = Float.parseFloat(targetIndexAStr);
                adLoanStk.leftIndexAFirstLow[2] = Float.parseFloat(targetIndexAStr);
                adLoanStk.leftIndexAFirstLow[3] = Float.parseFloat(targetIndexAStr);
            }
        } else if (index >= 60 && index < 120) {
            //120日
            if (adLoanStk.leftIndexAFirstHigh[2] <= targetIndexA) {
                // Indices 60 to 119 write slots 2 and 3.
                adLoanStk.leftIndexAFirstHigh[2] = Float.parseFloat(targetIndexAStr);
                adLoanStk.leftIndexAFirstHigh[3] = Float.parseFloat(targetIndexAStr);
            }
            if (adLoanStk.leftIndexAFirstLow[2] >= targetIndexA) {
                adLoanStk.leftIndexAFirstLow[2] = Float.parseFloat(targetIndexAStr);
                adLoanStk.leftIndexAFirstLow[3] = Float.parseFloat(targetIndexAStr);
            }
        } else {
            //240日
            if (adLoanStk.leftIndexAFirstHigh[3] <= targetIndexA) {
                // Index 120 and above write slot 3 only.
                adLoanStk.leftIndexAFirstHigh[3] = Float.parseFloat(targetIndexAStr);
            }
            if (adLoanStk.leftIndexAFirstLow[3] >= targetIndexA) {
                adLoanStk.leftIndexAFirstLow[3] = Float.parseFloat(targetIndexAStr);
            }
        }

        // Centres are rounded before the second levels use them. Example: low 0.1 and high 0.2
        // give a float sum of about 0.3 and a centre near 0.15, which formats to "0.15".
        adLoanStk.leftIndexACenter[0] = Float.parseFloat(mNumberFormat.format((adLoanStk.leftIndexAFirstLow[0] + adLoanStk.leftIndexAFirstHigh[0]) / 2f));
        adLoanStk.leftIndexACenter[1] = Float.parseFloat(mNumberFormat.format((adLoanStk.leftIndexAFirstLow[1] + adLoanStk.leftIndexAFirstHigh[1]) / 2f));
        adLoanStk.leftIndexACenter[2] = Float.parseFloat(mNumberFormat.format((adLoanStk.leftIndexAFirstLow[2] + adLoanStk.leftIndexAFirstHigh[2]) / 2f));
        adLoanStk.leftIndexACenter[3] = Float.parseFloat(mNumberFormat.format((adLoanStk.leftIndexAFirstLow[3] + adLoanStk.leftIndexAFirstHigh[3]) / 2f));
        adLoanStk.leftIndexASecondHigh[0] = Float.parseFloat(mNumberFormat.format((adLoanStk.leftIndexACenter[0] + adLoanStk.leftIndexAFirstHigh[0]) / 2f));
        adLoanStk.leftIndexASecondHigh[1] = Float.parseFloat(mNumberFormat.format((adLoanStk.leftIndexACenter[1] + adLoanStk.leftIndexAFirstHigh[1]) / 2f));
        adLoanStk.leftIndexASecondHigh[2] = Float.parseFloat(mNumberFormat.format((adLoanStk.leftIndexACenter[2] + adLoanStk.leftIndexAFirstHigh[2]) / 2f));
        adLoanStk.leftIndexASecondHigh[3] = Float.parseFloat(mNumberFormat.format((adLoanStk.leftIndexACenter[3] + adLoanStk.leftIndexAFirstHigh[3]) / 2f));
        adLoanStk.leftIndexASecondLow[0] = Float.parseFloat(mNumberFormat.format((adLoanStk.leftIndexACenter[0] + adLoanStk.leftIndexAFirstLow[0]) / 2f));
        adLoanStk.leftIndexASecondLow[1] = Float.parseFloat(mNumberFormat.format((adLoanStk.leftIndexACenter[1] + adLoanStk.leftIndexAFirstLow[1]) / 2f));
        adLoanStk.leftIndexASecondLow[2] = Float.parseFloat(mNumberFormat.format((adLoanStk.leftIndexACenter[2] + adLoanStk.leftIndexAFirstLow[2]) / 2f));
        adLoanStk.leftIndexASecondLow[3] = Float.parseFloat(mNumberFormat.format((adLoanStk.leftIndexACenter[3] + adLoanStk.leftIndexAFirstLow[3]) / 2f));
    }

    /**
     * Tracks the right-side band of the B series with plain float extremes and unrounded midpoint
     * levels. Despite the percent name, it removes no '%' before parsing, so "4%" counts as 0.
     */
    public static void calSecuritiesIndexBPercent(ADLoanStk adLoanStk, String indexB, int index) {
        if (adLoanStk.rightIndexBFirstHigh == null) {
            adLoanStk.rightIndexBFirstHigh = new float[adLoanStk.periodCount];
            adLoanStk.rightIndexBSecondHigh = new float[adLoanStk.periodCount];
            adLoanStk.rightIndexBFirstLow = new float[adLoanStk.periodCount];
            adLoanStk.rightIndexBSecondLow = new float[adLoanStk.periodCount];
            adLoanStk.rightIndexBCenter = new float[adLoanStk.periodCount];
        }
        float targetIndexB = 0f;
        try {
            // Parse failure or null input gives 0.
            targetIndexB = Float.parseFloat(indexB);
        } catch (Exception e) {
            e.printStackTrace();
            targetIndexB = 0;
        }

        if (index < 20) {
            //20日
            if (adLoanStk.rightIndexBFirstHigh[0] <= targetIndexB) {
                adLoanStk.rightIndexBFirstHigh[0] = targetIndexB;
                adLoanStk.rightIndexBFirstHigh[1] = targetIndexB;
                adLoanStk.rightIndexBFirstHigh[2] = targetIndexB;
                adLoanStk.rightIndexBFirstHigh[3] = targetIndexB;
            }
            if (adLoanStk.rightIndexBFirstLow[0] >= targetIndexB) {
                adLoanStk.rightIndexBFirstLow[0] = targetIndexB;
                adLoanStk.rightIndexBFirstLow[1] = targetIndexB;
                adLoanStk.rightIndexBFirstLow[2] = targetIndexB;
                adLoanStk.rightIndexBFirstLow[3] = targetIndexB;
            }
        } else if (index >= 20 && index < 60) {
            //60日
            if (adLoanStk.rightIndexBFirstHigh[1] <= targetIndexB) {
                // Indices 20 to 59 write slots 1 to 3.
                adLoanStk.rightIndexBFirstHigh[1] = targetIndexB;
                adLoanStk.rightIndexBFirstHigh[2] = targetIndexB;
                adLoanStk.rightIndexBFirstHigh[3] = targetIndexB;
            }
            if (adLoanStk.rightIndexBFirstLow[1] >= targetIndexB) {
                adLoanStk.rightIndexBFirstLow[1] = targetIndexB;
                adLoanStk.rightIndexBFirstLow[2] = targetIndexB;
                adLoanStk.rightIndexBFirstLow[3] = targetIndexB;
            }
        } else if (index >= 60 && index < 120) {
            //120日
            if (adLoanStk.rightIndexBFirstHigh[2] <= targetIndexB) {
                // Indices 60 to 119 write slots 2 and 3.
                adLoanStk.rightIndexBFirstHigh[2] = targetIndexB;
                adLoanStk.rightIndexBFirstHigh[3] = targetIndexB;
            }
            if (adLoanStk.rightIndexBFirstLow[2] >= targetIndexB) {
                adLoanStk.rightIndexBFirstLow[2] = targetIndexB;
                adLoanStk.rightIndexBFirstLow[3] = targetIndexB;
            }
        } else {
            //240日
            if (adLoanStk.rightIndexBFirstHigh[3] <= targetIndexB) {
                // Index 120 and above write slot 3 only.
                adLoanStk.rightIndexBFirstHigh[3] = targetIndexB;
            }
            if (adLoanStk.rightIndexBFirstLow[3] >= targetIndexB) {
                adLoanStk.rightIndexBFirstLow[3] = targetIndexB;
            }
        }

        // Example: low -2 and high 6 give centre 2, second high 4 and second low 0.
        adLoanStk.rightIndexBCenter[0] = (adLoanStk.rightIndexBFirstLow[0] + adLoanStk.rightIndexBFirstHigh[0]) / 2f;
        adLoanStk.rightIndexBCenter[1] = (adLoanStk.rightIndexBFirstLow[1] + adLoanStk.rightIndexBFirstHigh[1]) / 2f;
        adLoanStk.rightIndexBCenter[2] = (adLoanStk.rightIndexBFirstLow[2] + adLoanStk.rightIndexBFirstHigh[2]) / 2f;
        adLoanStk.rightIndexBCenter[3] = (adLoanStk.rightIndexBFirstLow[3] + adLoanStk.rightIndexBFirstHigh[3]) / 2f;
        adLoanStk.rightIndexBSecondHigh[0] = (adLoanStk.rightIndexBCenter[0] + adLoanStk.rightIndexBFirstHigh[0]) / 2f;
        adLoanStk.rightIndexBSecondHigh[1] = (adLoanStk.rightIndexBCenter[1] + adLoanStk.rightIndexBFirstHigh[1]) / 2f;
        adLoanStk.rightIndexBSecondHigh[2] = (adLoanStk.rightIndexBCenter[2] + adLoanStk.rightIndexBFirstHigh[2]) / 2f;
        adLoanStk.rightIndexBSecondHigh[3] = (adLoanStk.rightIndexBCenter[3] + adLoanStk.rightIndexBFirstHigh[3]) / 2f;
        adLoanStk.rightIndexBSecondLow[0] = (adLoanStk.rightIndexBCenter[0] + adLoanStk.rightIndexBFirstLow[0]) / 2f;
        adLoanStk.rightIndexBSecondLow[1] = (adLoanStk.rightIndexBCenter[1] + adLoanStk.rightIndexBFirstLow[1]) / 2f;
        adLoanStk.rightIndexBSecondLow[2] = (adLoanStk.rightIndexBCenter[2] + adLoanStk.rightIndexBFirstLow[2]) / 2f;
        adLoanStk.rightIndexBSecondLow[3] = (adLoanStk.rightIndexBCenter[3] + adLoanStk.rightIndexBFirstLow[3]) / 2f;
    }

    /**
     * Tracks the left-side band of the B series. It uses the same nested-slot updates and
     * unrounded midpoints as calSecuritiesIndexBPercent, on the leftIndexB arrays.
     */
    public static void calSecuritiesIndexBVol(ADLoanStk adLoanStk, String indexB, int index) {
        if (adLoanStk.leftIndexBFirstHigh == null) {
            adLoanStk.leftIndexBFirstHigh = new float[adLoanStk.periodCount];
            adLoanStk.leftIndexBSecondHigh = new float[adLoanStk.periodCount];
            adLoanStk.leftIndexBFirstLow = new float[adLoanStk.periodCount];
            adLoanStk.leftIndexBSecondLow = new float[adLoanStk.periodCount];
            adLoanStk.leftIndexBCenter = new float[adLoanStk.periodCount];
        }
        float targetIndexB = 0f;
        try {
            // A failed parse of indexB becomes 0.
            targetIndexB = Float.parseFloat(indexB);
        } catch (Exception e) {
            e.printStackTrace();
            targetIndexB = 0;
        }

        if (index < 20) {
            //20日
            if (adLoanStk.leftIndexBFirstHigh[0] <= targetIndexB) {
                adLoanStk.leftIndexBFirstHigh[0] = targetIndexB;
                adLoanStk.leftIndexBFirstHigh[1] = targetIndexB;
                adLoanStk.leftIndexBFirstHigh[2] = targetIndexB;
                adLoanStk.leftIndexBFirstHigh[3] = targetIndexB;
            }
            if (adLoanStk.leftIndexBFirstLow[0] >= targetIndexB) {
                adLoanStk.leftIndexBFirstLow[0] = targetIndexB;
                adLoanStk.leftIndexBFirstLow[1] = targetIndexB;
                adLoanStk.leftIndexBFirstLow[2] = targetIndexB;
                adLoanStk.leftIndexBFirstLow[3] = targetIndexB;
            }
        } else if (index >= 20 && index < 60) {
            //60日
            if (adLoanStk.leftIndexBFirstHigh[1] <= targetIndexB) {
                // Indices 20 to 59 write slots 1 to 3.
                adLoanStk.leftIndexBFirstHigh[1] = targetIndexB;
                adLoanStk.leftIndexBFirstHigh[2] = targetIndexB;
                adLoanStk.leftIndexBFirstHigh[3] = targetIndexB;
            }
            if (adLoanStk.leftIndexBFirstLow[1] >= targetIndexB) {
                adLoanStk.leftIndexBFirstLow[1] = targetIndexB;
                adLoanStk.leftIndexBFirstLow[2] = targetIndexB;
                adLoanStk.leftIndexBFirstLow[3] = targetIndexB;
            }
        } else if (index >= 60 && index < 120) {
            //120日
            if (adLoanStk.leftIndexBFirstHigh[2] <= targetIndexB) {
                // Indices 60 to 119 write slots 2 and 3.
                adLoanStk.leftIndexBFirstHigh[2] = targetIndexB;
                adLoanStk.leftIndexBFirstHigh[3] = targetIndexB;
            }
            if (adLoanStk.leftIndexBFirstLow[2] >= targetIndexB) {
                adLoanStk.leftIndexBFirstLow[2] = targetIndexB;
                adLoanStk.leftIndexBFirstLow[3] = targetIndexB;
            }
        } else {
            //240日
            if (adLoanStk.leftIndexBFirstHigh[3] <= targetIndexB) {
                // Index 120 and above write slot 3 only.
                adLoanStk.leftIndexBFirstHigh[3] = targetIndexB;
            }
            if (adLoanStk.leftIndexBFirstLow[3] >= targetIndexB) {
                adLoanStk.leftIndexBFirstLow[3] = targetIndexB;
            }
        }

        // Example: low 5 and high 15 give centre 10, second high 12.5 and second low 7.5.
        adLoanStk.leftIndexBCenter[0] = (adLoanStk.leftIndexBFirstLow[0] + adLoanStk.leftIndexBFirstHigh[0]) / 2f;
        adLoanStk.leftIndexBCenter[1] = (adLoanStk.leftIndexBFirstLow[1] + adLoanStk.leftIndexBFirstHigh[1]) / 2f;
        adLoanStk.leftIndexBCenter[2] = (adLoanStk.leftIndexBFirstLow[2] + adLoanStk.leftIndexBFirstHigh[2]) / 2f;
        adLoanStk.leftIndexBCenter[3] = (adLoanStk.leftIndexBFirstLow[3] + adLoanStk.leftIndexBFirstHigh[3]) / 2f;
        adLoanStk.leftIndexBSecondHigh[0] = (adLoanStk.leftIndexBCenter[0] + adLoanStk.leftIndexBFirstHigh[0]) / 2f;
        adLoanStk.leftIndexBSecondHigh[1] = (adLoanStk.leftIndexBCenter[1] + adLoanStk.leftIndexBFirstHigh[1]) / 2f;
        adLoanStk.leftIndexBSecondHigh[2] = (adLoanStk.leftIndexBCenter[2] + adLoanStk.leftIndexBFirstHigh[2]) / 2f;
        adLoanStk.leftIndexBSecondHigh[3] = (adLoanStk.leftIndexBCenter[3] + adLoanStk.leftIndexBFirstHigh[3]) / 2f;
        adLoanStk.leftIndexBSecondLow[0] = (adLoanStk.leftIndexBCenter[0] + adLoanStk.leftIndexBFirstLow[0]) / 2f;
        adLoanStk.leftIndexBSecondLow[1] = (adLoanStk.leftIndexBCenter[1] + adLoanStk.leftIndexBFirstLow[1]) / 2f;
        adLoanStk.leftIndexBSecondLow[2] = (adLoanStk.leftIndexBCenter[2] + adLoanStk.leftIndexBFirstLow[2]) / 2f;
        adLoanStk.leftIndexBSecondLow[3] = (adLoanStk.leftIndexBCenter[3] + adLoanStk.leftIndexBFirstLow[3]) / 2f;
    }

    /**
     * Shortens a decimal string by the digit count of its integer part. The decimals kept shrink
     * as the integer grows, and five- to seven-digit values are scaled down with a suffix. Extra
     * digits are cut off, never rounded. A leading '-' counts as one integer character, so "-5.5"
     * is treated as a two-character integer and gives "-5.5".
     */
    public static String formatPrice(Activity activity, String price) {
        // Only the exact strings "" and "0" are caught. "0.0" goes on to give "0.00".
        if (price == null || price.equals("") || price.equals("0")) {
            return "-";
        }
        // Tiers with no numbered return: 3 or 4 integer characters return the integer alone, so
        // "1234.5" gives "1234". Five characters give one digit, a point, the next two digits and
        // the "MILLION" message suffix, so "12345" gives "1.23" plus the suffix. Six characters
        // give "12.3" plus the suffix for "123456". Seven characters give "123" plus the suffix
        // for "1234567".
        StringBuilder a = null;
        StringBuilder b = null;

        // Splits at the first '.' into the integer part a and the fraction b. b stays null when
        // there is no point, and the branches below test for that.
        if (price.contains(".")) {
            a = new StringBuilder(price.split("\\.")[0]);
            b = new StringBuilder(price.split("\\.")[1]);
        } else {
            a = new StringBuilder(price);
        }

        //整数为个位数
        if (a.toString().length() < 2) {
            // One integer character keeps two decimals. "5.3" gives "5.30" and "5.678" gives
            // "5.67": the extra digit is dropped, not rounded.
            if (b != null) {
                if (b.toString().length() < 2)
                    return a.append(".").append(b.substring(0, 1).toString()).append("0").toString();
                else
                    return a.append(".").append(b.substring(0, 2).toString()).toString();
            } else {
                // No fraction gives "5.00" for "5".
                return a.append(".").append("00").toString();
            }
        } else if (a.toString().length() >= 2 && a.toString().length() < 3) {
            //整数为十位数
            if (b != null) {
                // Two integer characters keep one decimal. "12.345" gives "12.3".
                return a.append(".").append(b.substring(0, 1).toString()).toString();
            } else {
                // No fraction gives "12.0" for "12".
                return a.append(".").append("0").toString();
            }
        } else if (a.toString().length() >= 3 && a.toString().length() < 5) {
            //整数为百位或千位数
            return a.toString();
        } else if (a.toString().length() >= 5 && a.toString().length() < 6) {
            //整数为万位数
            return a.substring(0, 1).toString() + "." + a.substring(1, 3).toString() + CommonUtility.getMessageProperties(activity).getProperty("MILLION");
        } else if (a.toString().length() >= 6 && a.toString().length() < 7) {
            //整数为十万位数
            return a.substring(0, 2).toString() + "." + a.substring(2, 3).toString() + CommonUtility.getMessageProperties(activity).getProperty("MILLION");
        } else if (a.toString().length() >= 7 && a.toString().length() < 8) {
            //整数为百万位数
            return a.substring(0, 3).toString() + CommonUtility.getMessageProperties(activity).getProperty("MILLION");
        } else if (a.toString().length() >= 8 && a.toString().length() < 10) {
            //整数为千万或亿位数
            if (b == null) {
                // Eight or nine integer characters show two decimals and are not scaled.
                // "12345678" gives "12345678.00".
                return a.append(".").append("00").toString();
            }
            // Appending "0" before cutting pads a one-digit fraction. "12345678.9" gives
            // "12345678.90", and "12345678.987" gives "12345678.98".
            return a.append(".").append((b.toString() + "0").substring(0, 2)).toString();
        } else if (a.toString().length() >= 10 && a.toString().length() < 11) {
            //整数为十亿位数
            if (b == null) {
                // Ten integer characters keep one decimal. "1234567890" gives "1234567890.0".
                return a.append(".").append("0").toString();
            }
            // With a fraction, "1234567890.56" gives "1234567890.5".
            return a.append(".").append(b.substring(0, 1).toString()).toString();
        } else if (a.toString().length() >= 11 && a.toString().length() < 12) {
            //整数为百亿位数
            return a.toString();
        } else {
            // Twelve or more integer characters return the integer alone, the same result as the
            // eleven-character branch above.
            return a.toString();
        }
    }

    public static String formatVol(Activity activity, String vol) {
        if (vol == null || vol.equals("") || vol.equals("0")) {
            return "-";
        }


        return "-";
    }

    /**
     * Float entry point. Zero, including -0f since -0f == 0 is true, gives "-" directly. Other
     * values are turned into a plain decimal string and passed to the String overload.
     */
    public static String formatPrice(Activity activity, float price) {
        if (price == 0) {
            return "-";
        }

        try {
            // new BigDecimal(float) receives the float widened to double and keeps its exact
            // binary value. toPlainString writes it with no exponent. So 5.1f becomes
            // "5.099999904632568359375", which the String overload cuts to "5.09", while 12.5f
            // gives "12.5".
            return formatPrice(activity, new BigDecimal(price).toPlainString().replaceAll(",", ""));
        } catch (Exception e) {
            // new BigDecimal throws NumberFormatException for NaN and infinite values. Those
            // inputs, and any exception from the String overload, end here and show "-".
            e.printStackTrace();
            return "-";
        }
    }
}
