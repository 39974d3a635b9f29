package com.drateto.securities.phone.login;

import android.graphics.drawable.Drawable;

/**
 * Images of the login page, loaded once per process: the function icons and the banners.
 */
public class TPLoginVariable {
    public static Drawable[] iconsList;
    public static Drawable[] bannerList;
}
