/*
 * Loads the tensorflowlite_jni native library when the class initialises and exposes native
 * version queries backed by it.
 */
package org.tensorflow.lite;

public final class TensorFlowLite {
  private static final String LIBNAME = "tensorflowlite_jni";

  static {
    init();
  }

  @Deprecated
  public static String version() {
    return schemaVersion();
  }

  public static native String runtimeVersion();

  public static native String schemaVersion();

  private TensorFlowLite() {}

  public static boolean init() {
    try {
      System.loadLibrary(LIBNAME);
      return true;
    } catch (UnsatisfiedLinkError e) {
      System.err.println("TensorFlowLite: failed to load native library: " + e);
      return false;
    }
  }
}
