package com.zalbevan.android.app.sportsnews;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean("false");
  public final static String APPLICATION_ID = "com.zalbevan.android.app.nhl.rangersnews";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "nhlRangers";
  public final static int VERSION_CODE = 27;
  public final static String VERSION_NAME = "4.1.0";
}
