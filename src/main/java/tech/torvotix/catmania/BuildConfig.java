package tech.torvotix.catmania;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "tech.torvotix.catmania";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "free_etc1";
  public static final int VERSION_CODE = 11810;
  public static final String VERSION_NAME = "1.4";
}
