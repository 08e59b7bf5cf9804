package elvinor.cocos2dx.game.gameplatformapp.bd;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "elvinor.cocos2dx.game.gameplatformapp.bd";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "official";
  public static final int VERSION_CODE = 10602550;
  public static final String VERSION_NAME = "1.06.02.550";
}
