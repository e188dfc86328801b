package com.dranelor.tvgo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dranelor.tvgo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "GP555555";
  public static final int VERSION_CODE = 53;
  public static final String VERSION_NAME = "0.53";
}
