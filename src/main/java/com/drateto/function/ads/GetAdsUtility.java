package com.drateto.function.ads;

import android.content.Context;

/**
 * Downloads the ads the menu shows and checks the ad server for new ones.
 *
 * Stand-in of the ad service, which is not part of this app: nothing is downloaded, so the menu
 * finds no ad files and shows no ad.
 */
public class GetAdsUtility implements Runnable {

    private static GetAdsUtility instance;

    public static synchronized GetAdsUtility getInstance() {
        if (instance == null) {
            instance = new GetAdsUtility();
        }
        return instance;
    }

    public void init(Context context) {
    }

    /** Fetches the ads; none. */
    @Override
    public void run() {
    }

    /** Starts the periodic check for new ads; there is none. */
    public void doAdsCheckServerTimer() {
    }
}
