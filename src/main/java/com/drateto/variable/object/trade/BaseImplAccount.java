/*
 * Gives default results for ITradeAccount: null strings, zero counts, false checks and empty
 * arrays. Under these defaults no account is reported as logged in, present or holding a stock.
 * The class is abstract even though it implements every method shown, so it is a base that
 * concrete account classes extend, overriding only selected methods.
 */
package com.drateto.variable.object.trade;

import android.app.Activity;
import android.net.Uri;

import com.drateto.variable.object.STKItem;

public abstract class BaseImplAccount implements ITradeAccount {
    @Override
    public String getID() {
        return null;
    }

    @Override
    public String getPWD() {
        return null;
    }

    @Override
    public void runTPLoginFlow(int type, String pwd) {

    }

    @Override
    public String getPersonalID() {
        return null;
    }

    @Override
    public String getInputUserID() {
        return null;
    }

    /**
     * Returns a table with zero rows, so a loop over it runs no iterations.
     */
    @Override
    public String[][] getTLIST() {
        return new String[0][];
    }

    @Override
    public int getAllAccountListSize() {
        return 0;
    }

    /**
     * Returns an empty array for any index, including negative or out-of-range ones, because the
     * index is never checked.
     */
    @Override
    public String[] getUserAccount(int index) {
        return new String[0];
    }

    @Override
    public String getAccountName(int type_id) {
        return null;
    }

    @Override
    public String getUserGroupHKT() {
        return null;
    }

    @Override
    public String getUserGroupSST() {
        return null;
    }

    @Override
    public String getUserGroupUST() {
        return null;
    }

    @Override
    public boolean isAccountLogin() {
        return false;
    }

    @Override
    public int getTotalAccountListSize(int type_id) {
        return 0;
    }

    @Override
    public String getCommandCodeByCode(String code) {
        return null;
    }

    @Override
    public String getCommandCodeByName(String name) {
        return null;
    }

    @Override
    public boolean hasStockAccount(STKItem stk) {
        return false;
    }

    @Override
    public int getFunc9903() {
        return 0;
    }

    @Override
    public int getFunc9902() {
        return 0;
    }

    @Override
    public boolean isOpenTrade() {
        return false;
    }

    @Override
    public String getKeyInBID() {
        return null;
    }

    @Override
    public String getKeyInAC() {
        return null;
    }

    /**
     * Both hasUser overloads answer false whatever IDs they receive, the socket ID included.
     */
    @Override
    public boolean hasUser(String userID) {
        return false;
    }

    @Override
    public boolean hasUser(String userID, String socket_ID) {
        return false;
    }

    /**
     * The only non-zero numeric default in this class: an account length of 7.
     */
    @Override
    public int getSecuritiesAccountLength() {
        return 7;
    }

    @Override
    public void setTPLibAdapterActivity(Activity activity) {

    }

    @Override
    public void initActiveMessageWebView(Activity activity) {

    }

    @Override
    public boolean isTrade3099() {
        return false;
    }

    @Override
    public String getAccountUtilitySetIntentData(Uri data) {
        return null;
    }
}
