package com.welrilix.fideliza;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welrilix.JADASH";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "jadash";
  public static final int VERSION_CODE = 24;
  public static final String VERSION_NAME = "5.0.0";
}
