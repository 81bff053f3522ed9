package com.miroto.eteam;

// What the Android Gradle plugin generates for the app's build type.
public final class BuildConfig {
  public static final String BUILD_TYPE = "release";
}
