package com.dravilix.filter;

public final class BuildConfig {

  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final String APPLICATION_ID = "com.dravilix.filter";

  public static final String BUILD_TYPE = "debug";

  public static final String FLAVOR = "";

  public static final String VERSION_NAME = "1.3.26";

  public static final int VERSION_CODE = 27;

  public static final String AR_CONFIG = "xiangxin";

  public static final boolean NEED_SDK_AUTH = false;

}
