package jp.co.tellelio.android.timelapse;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Permission name for cloud-to-device messaging, used verbatim wherever it is referenced.
   */
  public static final class permission {
    public static final String C2D_MESSAGE="com.test.gcmtest.permission.C2D_MESSAGE";
  }
}
