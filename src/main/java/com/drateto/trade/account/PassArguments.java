/*
 * Holds the arguments handed to an account detail screen: view parameters, account variables, and
 * web view data or a JSON collection, plus an optional account number and stock item. createBundle
 * and restoreData carry these through a Bundle, each nested object saving and restoring itself
 * under a fixed key. The copy constructor shares the nested objects but gives the copy its own
 * STKItem.
 */
package com.drateto.trade.account;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.JSONCollection;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.STKItemUtility;

import java.io.Serializable;

public class PassArguments implements Serializable, Parcelable {
    private static final long serialVersionUID = -8466206631728474509L;

    public AccountsDetail.Parameter mVewParameter;
    public AccountsObject mWebViewData;
    public AccountVariable mAccountVariable;
    public JSONCollection JSCN;
    public String mAccountNumber;
    public STKItem mSTKItem;

    /**
     * Leaves JSCN null, while the other constructor leaves mWebViewData null; createBundle and
     * restoreData skip whichever one is absent.
     */
    public PassArguments(AccountsObject webview, AccountVariable moreAccInfo,
                         AccountsDetail.Parameter vewParameter) {
        this.mWebViewData = webview;
        this.mAccountVariable = moreAccInfo;
        this.mVewParameter = vewParameter;
    }

    public PassArguments(JSONCollection jsCN,
                         AccountVariable moreAccInfo, AccountsDetail.Parameter vewParameter) {
        this.JSCN = jsCN;
        this.mAccountVariable = moreAccInfo;
        this.mVewParameter = vewParameter;
    }

    /**
     * Web view data, variables, parameters and JSCN are shared by reference; only the STKItem goes
     * through STKItemUtility.copyItem into a new instance, and it stays null when the source has
     * none.
     */
    public PassArguments(PassArguments arguments) {
        this(arguments.mWebViewData, arguments.mAccountVariable,
                arguments.mVewParameter);
        this.JSCN = arguments.JSCN;
        this.mAccountNumber = arguments.mAccountNumber;
        if (arguments.mSTKItem != null) {
            this.mSTKItem = new STKItem();
            STKItemUtility.copyItem(this.mSTKItem, arguments.mSTKItem);
        }
    }

    public static final Creator<PassArguments> CREATOR = new Creator<PassArguments>() {
        public PassArguments createFromParcel(Parcel in) {
            return new PassArguments(in);
        }

        public PassArguments[] newArray(int size) {
            return new PassArguments[size];
        }
    };

    /**
     * mAccountVariable and mVewParameter are dereferenced unconditionally, so both must be set
     * before calling; web view data and JSCN are written only when present.
     */
    public Bundle createBundle() {
        Bundle aBundle = new Bundle();
        aBundle.putParcelable("mSTKItem", this.mSTKItem);
        aBundle.putString("mAccountNumber", this.mAccountNumber);
        aBundle.putBundle("mAccountVariable", this.mAccountVariable.createBundle());

        if (this.mWebViewData != null) {
            aBundle.putBundle("mWebViewData", this.mWebViewData.createBundle());
        }
        aBundle.putBundle("mVewParameter", this.mVewParameter.createBundle());

        if (this.JSCN != null) {
            aBundle.putBundle("mJSONCollection", this.JSCN.createBundle());
        }

        return aBundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the same keys createBundle writes; variables and parameters are recreated
     * unconditionally, and the optional parts only when their bundles exist, so a missing bundle
     * leaves that field as it was.
     */
    public void restoreData(Bundle bundle) {
        this.mSTKItem = bundle.getParcelable("mSTKItem");
        this.mAccountNumber = bundle.getString("mAccountNumber");
        this.mAccountVariable = new AccountVariable();
        this.mAccountVariable.restoreData(bundle.getBundle("mAccountVariable"));

        if (bundle.getBundle("mWebViewData") != null) {
            this.mWebViewData = new AccountsObject();
            this.mWebViewData.restoreData(bundle.getBundle("mWebViewData"));
        }

        this.mVewParameter = new AccountsDetail.Parameter();
        this.mVewParameter.restoreData(bundle.getBundle("mVewParameter"));

        if (bundle.getBundle("mJSONCollection") != null) {
            this.JSCN = new JSONCollection();
            this.JSCN.restoreData(bundle.getBundle("mJSONCollection"));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public PassArguments(Parcel in) {
        this();
    }

    public PassArguments() {
    }
}
