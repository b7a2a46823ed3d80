package com.quatania.angelindia;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.star15.angelindia";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "AngelIndia";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "2.5";
}
