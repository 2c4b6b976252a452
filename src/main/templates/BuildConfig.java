/* Made by the build from pom.xml, as Android's build makes BuildConfig. */
package ${app.package};

public final class BuildConfig {
    public static final boolean DEBUG = ${app.debug};
    public static final String APPLICATION_ID = "${app.package}";
    public static final String BUILD_TYPE = "${app.buildType}";
    public static final int VERSION_CODE = ${app.versionCode};
    public static final String VERSION_NAME = "${app.versionName}";
}
