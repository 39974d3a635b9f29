package com.drateto.trade.vote;

/**
 * Screen that ElecVoteMainSelect opens; its code is not in this tree. The class gives the caller the
 * fragment it creates.
 */
public class ElecVoteMainDetailQuery extends BaseElecVote {
}
