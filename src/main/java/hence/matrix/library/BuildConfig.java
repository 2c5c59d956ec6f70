package hence.matrix.library;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "hence.matrix.library";
  public static final String BUILD_TYPE = "release";
}
