package com.drateto.securities.vote.util;

/**
 * Shared helper of the e-vote pages, one instance.
 */
public class VoteItemUtility {

    private static VoteItemUtility instance;

    public static synchronized VoteItemUtility getInstance() {
        if (instance == null) {
            instance = new VoteItemUtility();
        }
        return instance;
    }
}
