package jp.co.tellelio.android.timelapse;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.co.tellelio.android.timelapse.pro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pro";
  public static final int VERSION_CODE = 15061500;
  public static final String VERSION_NAME = "2.1.9.P";
}
