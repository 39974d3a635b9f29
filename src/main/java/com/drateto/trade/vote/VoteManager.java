package com.drateto.trade.vote;

/**
 * The choices of one vote, kept across the vote screens; the list screen starts each vote afresh.
 * (The vote screens that fill it are not in this tree.)
 */
public class VoteManager {

    public void init() {
    }
}
