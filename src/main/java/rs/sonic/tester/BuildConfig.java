package rs.sonic.tester;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "rs.sonic.tester.dev";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sideload";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.1";
  public static final String DRIVE_API_KEY = "YOUR_DRIVE_API_KEY";
  public static final String DRIVE_FOLDER_ID = "YOUR_DRIVE_FOLDER_ID";
}
