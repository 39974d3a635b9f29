package com.drateto.mls;

public final class BuildConfig
  {
    public static final String APPLICATION_ID = "com.drateto.mls";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 121;
    public static final String VERSION_NAME = "3.4.4.52";
  }
