package tv.melnolia.android.box;

/**
 * Автоматически сгенерированный класс BuildConfig.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "tv.melnolia.android.selfnet";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "selfnet";
    public static final int VERSION_CODE = 30823;
    public static final String VERSION_NAME = "2.1.29";
}
