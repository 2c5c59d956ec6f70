package hence.matrix.digital;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "hence.matrix.digital";
  public static final String BUILD_TYPE = "release";
}
