package com.tormerex.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sohapeyk.driver";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "2.0.0";
  public static final String APP_TYPE = "sohadriver";
  public static final String BASE_URL = "https://app.ridefleet.example";
  public static final String WS_URL = "wss://app.ridefleet.example/notif";
}
