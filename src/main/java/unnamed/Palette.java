package unnamed;

/**
 * Shared RGB color values. Several names hold the same value, such as azure and blue, or gray and
 * gray-mid, and colorShadow carries an alpha byte of 0x40. The fields are not final, so an
 * assignment anywhere changes the color for every later reader.
 */
public final class Palette {
  public static int colorAzure = 0x0000ff;
  public static int colorBlack = 0x000000;
  public static int colorBlue = 0x0000ff;
  public static int colorGray = 0xcccccc;
  public static int colorSkyBlue = 0x75d5f6;
  public static int colorLightGray = 0xe0fcfe;
  public static int colorNone = 0x000000;
  public static int colorOrange = 0xffa800;
  public static int colorPaleCyan = 0xccf0f2;
  public static int colorSlate = 0x999999;
  public static int colorTeal = 0x56adc9;
  public static int colorTransparent = 0x000000;
  public static int colorWhite = 0xffffff;
  public static int colorBeige = 0xfbf4b8;
  public static int colorGrayMid = 0xcccccc;
  public static int colorShadow = 0x40333333;
  public static int colorSteel = 0x999999;
  public static int colorIron = 0x333333;
  public static int colorCharcoal = 0x333333;

}
