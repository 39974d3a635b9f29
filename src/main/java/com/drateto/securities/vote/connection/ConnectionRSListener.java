package com.drateto.securities.vote.connection;

import com.drateto.securities.vote.tel.BaseRSTel;

/**
 * Results of an e-vote (TDCC) request sent by ConnectionManager.
 */
public interface ConnectionRSListener {
    void onRSFinish(BaseRSTel tel);

    void onRSFail(String message);

    /** the session ended (log in again) */
    void onRSLogout(String message);
}
