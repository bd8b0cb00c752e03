package com.altero.pugpigbolt.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.foreignaffairs.magazine";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "4.7";
  public static final int VERSION_CODE = 1737048551;
}
