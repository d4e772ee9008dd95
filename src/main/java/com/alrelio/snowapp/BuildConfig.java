package com.alrelio.snowapp;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String APPLICATION_ID = "com.alrelio.assetManagement";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "assetManagement";

  public static final int VERSION_CODE = 2;

  public static final String VERSION_NAME = "1.0.1";
}
