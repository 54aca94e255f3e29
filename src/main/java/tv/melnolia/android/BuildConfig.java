package tv.melnolia.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "tv.melnolia.android.selfnet";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "selfnet";

  public static final int VERSION_CODE = 30955;

  public static final String VERSION_NAME = "3.3.26";
}
