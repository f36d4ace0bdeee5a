package rs.sonic.tester;

public final class R {

  private R() {}

  public static final class color {
    public static int ic_launcher_background = 0x7f050040;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_foreground = 0x7f070072;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0c0000;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f0d001c;

    private string() {}
  }

  public static final class style {
    public static int Theme_Sonic = 0x7f0f010d;

    private style() {}
  }
}
