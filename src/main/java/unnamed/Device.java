package unnamed;

/**
 * What the code needs to know about the phone: soft-key codes, text-field constraints, SMS and
 * camera support, timeouts. The values are those of a generic MIDP-2 phone.
 */
public final class Device {
  private static String platform;
  private static boolean smsSupported;

  /**
   * Reads the platform name once and checks whether the WMA classes exist.
   */
  public static void init() {
    platform = System.getProperty("microedition.platform");
    // Throwable rather than one exception type, so a class that fails to load as an Error also
    // leaves SMS off.
    try {
      Class.forName("javax.wireless.messaging.MessageConnection");
      smsSupported = true;
    } catch (Throwable t) {
      smsSupported = false;
    }
  }

  public static int getLeftSoftKey() {
    return -6;
  }

  public static int getRightSoftKey() {
    return -7;
  }

  /**
   * The clear key, which closes the open dialog.
   */
  public static int getBackKey() {
    return -8;
  }

  public static boolean isSwapSoftKeys() {
    return false;
  }

  /**
   * MIDP 2 accepts the INITIAL_CAPS_SENTENCE and NON_PREDICTIVE modifiers, so c is returned
   * unchanged.
   */
  public static int getConstraints(int c) {
    return c;
  }

  /**
   * False: the phone-number field keeps its leading "+".
   */
  public static boolean requiresNoPlusPrefix() {
    return false;
  }

  public static boolean isLimited() {
    return false;
  }

  public static boolean isCompact() {
    return false;
  }

  public static boolean isSmsSupported() {
    return smsSupported;
  }

  /**
   * True when the phone has a camera (snapshot menu item).
   */
  public static boolean isCameraSupported() {
    // A missing property gives null, and "true".equals(null) is false, so no camera is reported.
    return "true".equals(System.getProperty("supports.video.capture"));
  }

  /**
   * Capture locators, tried in this order.
   */
  public static String[] getCaptureLocators() {
    // Each call builds a new array.
    return new String[] {"capture://video"};
  }

  public static String getPlatform() {
    // Null until init() has run, and also null when the phone leaves the property unset.
    return platform;
  }

  /**
   * Keep-alive and read timeout in seconds.
   */
  public static int getDefaultTimeout() {
    return 60;
  }

  /**
   * ";deviceside=true" is only for BlackBerry.
   */
  public static boolean needsDeviceSide() {
    return false;
  }
}
