package com.drateto.function.ads;

/**
 * Taps on an ad web view (DratetoAdsWebView): the ad's content, a menu it links to, its close
 * button.
 *
 * Stand-in of the ad service: with no ads shown, nothing calls these.
 */
public interface AdsInterface {

    /** @return how the ad changed size, one of AdsBehaviorUtility.TYPE_5_* */
    int onContent();

    void onGoToMenu(String menuid);

    void onClose();
}
