package tw.com.dalvelio.appstore;

// What the Android Gradle plugin generates for the module's build type.
public final class BuildConfig {
  public static final String BUILD_TYPE = "release";
}
