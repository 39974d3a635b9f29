package com.drateto.function.ads;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The web view of one ad in the menu (head or body part).
 *
 * Stand-in of the ad service: the ad page is not loaded, the view stays blank; the URL it was
 * given is kept for getUrl. Resizing the ad area still works.
 */
public class DratetoAdsWebView extends WebView {

    private String adsUrl;
    private String adsId;
    private String mId;
    private int adsPos;
    private boolean isBody;
    private AdsInterface adsInterface;

    public DratetoAdsWebView(Context context) {
        super(context);
    }

    /** Keeps the ad's URL; nothing is loaded. */
    @Override
    public void loadUrl(String url) {
        adsUrl = url;
    }

    @Override
    public String getUrl() {
        return adsUrl;
    }

    /** The ad's id (the view's own id is not changed). */
    public void setId(String adsId) {
        this.adsId = adsId;
    }

    public void setMId(String mId) {
        this.mId = mId;
    }

    public void setAdsPos(int adsPos) {
        this.adsPos = adsPos;
    }

    public void setIsBody(boolean isBody) {
        this.isBody = isBody;
    }

    public void setAdsInterface(AdsInterface adsInterface) {
        this.adsInterface = adsInterface;
    }

    /** Tells the ad server the ad was seen; the stand-in tells nobody. */
    public void sendAdExpose() {
    }

    /** Animates target to the given width and height over duration milliseconds. */
    public void runResizeAnimation(final View target, float width, int height, int duration) {
        final ViewGroup.LayoutParams params = target.getLayoutParams();
        if (params == null) {
            return;
        }
        params.width = (int) width;
        ValueAnimator animator = ValueAnimator.ofInt(target.getHeight(), height);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.height = (Integer) animation.getAnimatedValue();
                target.setLayoutParams(params);
            }
        });
        animator.start();
    }
}
