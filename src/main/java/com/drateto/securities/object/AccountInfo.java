package com.drateto.securities.object;

/**
 * One saved login account as the account list and the login dialog show it: ID, branch, account
 * number, name, certificate state, whether it is logged in, and its user's index in the UserGroup.
 */
public class AccountInfo {
    private final String id;
    private final String bid;
    private final String number;
    private final String name;
    private final String caState;
    private final boolean signIn;
    private final int userInfoIndex;

    public AccountInfo(String id, String bid, String number, String name, String caState, boolean signIn,
                       int userInfoIndex) {
        this.id = id;
        this.bid = bid;
        this.number = number;
        this.name = name;
        this.caState = caState;
        this.signIn = signIn;
        this.userInfoIndex = userInfoIndex;
    }

    public String getId() {
        return id;
    }

    /** branch, null for an ID login */
    public String getBid() {
        return bid;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getCAState() {
        return caState;
    }

    public boolean isSignIn() {
        return signIn;
    }

    public int getUserInfoIndex() {
        return userInfoIndex;
    }
}
