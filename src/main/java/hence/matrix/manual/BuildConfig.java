package hence.matrix.manual;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "hence.matrix.manual";
  public static final String BUILD_TYPE = "release";
}
