package com.drateto.function.ads;

import android.content.Context;

/**
 * Records what the user does with ads (opened, enlarged, shrunk) for the ad server.
 *
 * Stand-in of the ad service, which is not part of this app: no ad is shown, so nothing is
 * recorded, saved or sent.
 */
public class AdsBehaviorUtility {

    public static final int TYPE_5_NULL = 0;
    public static final int TYPE_5_TO_BIG = 1;
    public static final int TYPE_5_TO_SMALL = 2;

    private static AdsBehaviorUtility instance;

    public static synchronized AdsBehaviorUtility getInstance() {
        if (instance == null) {
            instance = new AdsBehaviorUtility();
        }
        return instance;
    }

    public void init(Context context) {
    }

    /** Saves the recorded ad behaviour; there is none. */
    public void saveBehaviorToDB() {
    }

    /** Sends recorded behaviour to the ad server; the stand-in sends nothing and answers null. */
    public static String excutePost(String targetURL, String urlParameters) {
        return null;
    }
}
