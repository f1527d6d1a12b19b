package com.ralverex.sparklers;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralverex.sparklers";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 41;
  public static final String VERSION_NAME = "1.0.7.25.2";
  public static final String DISTANCE_UNIT = "Km";
  public static final String GCM_sender_id = "YOUR_GCM_SENDER_ID";
  public static final String GOOGLE_SERVER_KEY = "YOUR_GOOGLE_SERVER_KEY";
}
