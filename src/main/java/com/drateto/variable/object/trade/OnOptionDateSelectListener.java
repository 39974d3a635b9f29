/*
 * Callback for a selected STKItem; extending Parcelable lets implementations be written into a
 * Parcel or Bundle.
 */
package com.drateto.variable.object.trade;

import android.os.Parcelable;

import com.drateto.variable.object.STKItem;

public interface OnOptionDateSelectListener extends Parcelable {
    /**
     * 當用戶選取選擇權合約月份時
     *
     * @param item 選取的選擇權合約商品
     */
    void onItemSelected(STKItem item);
}
