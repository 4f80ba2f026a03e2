/*
 * Both switches copy BuildConfig.DEBUG, so debug and info logging can't be set apart.
 */
package com.zalbevan.android.app.sportsnews;

/**
 * Log switches, on in debug builds only.
 */
public final class Config {
  public final static boolean DEBUG = BuildConfig.DEBUG;
  public final static boolean INFO = BuildConfig.DEBUG;
}
