package unnamed;

import javax.microedition.lcdui.Image;

public final class Icons {
  private static Image[] miscIcons;
  private static Image[] moodIcons;
  private static Image[] unreadIcons;
  private static Image[] networkIcons;
  private static Image[] toggleIcons;
  private static int toggleIconHeight, networkIconHeight,
      statusIconHeight, moodIconHeight, unreadIconHeight;
  
  
  /**
   * The resource holds five images in a fixed order: toggle, network, mood, unread and misc strips;
   * each is cut into squares of its own height. Reordering the file or the reads mixes up the
   * sets.
   */
  public static void loadIcons() {
    ResourceLoader.open("/icons.dat");
    byte[] resource = ResourceLoader.readBytes();
    Image image = Image.createImage(resource, 0, resource.length);
    toggleIconHeight = image.getHeight();
    toggleIcons = ImageSlicer.slice(image, toggleIconHeight);
    resource = ResourceLoader.readBytes();
    image = Image.createImage(resource, 0, resource.length);
    networkIconHeight = image.getHeight();
    networkIcons = ImageSlicer.slice(image, networkIconHeight);
    resource = ResourceLoader.readBytes();
    image = Image.createImage(resource, 0, resource.length);
    moodIconHeight = image.getHeight();
    moodIcons = ImageSlicer.slice(image, moodIconHeight);
    resource = ResourceLoader.readBytes();
    image= Image.createImage(resource, 0, resource.length);
    unreadIconHeight = image.getHeight();
    unreadIcons = ImageSlicer.slice(image, unreadIconHeight);
    resource = ResourceLoader.readBytes();
    image= Image.createImage(resource, 0, resource.length);
    statusIconHeight = image.getHeight();
    miscIcons = ImageSlicer.slice(image, statusIconHeight);
    ResourceLoader.close();
  }
  
  
  public static int getToggleIconHeight() {
    return toggleIconHeight;
  }
  
  
  public static int getNetworkIconHeight() {
    return networkIconHeight;
  }
  
  
  public static int getStatusIconHeight() {
    return statusIconHeight;
  }
  
  
  public static int getMoodIconHeight() {
    return moodIconHeight;
  }


  public static int getUnreadIconHeight() {
    return unreadIconHeight;
  }
  
  
  /**
   * Moods map to strip positions that are out of order; any unknown mood gets image 0.
   */
  public static Image getMoodIcon(int mood) {
    switch (mood) {
      case 1:
        return moodIcons[1];
      case 2:
        return moodIcons[3];
      case 3:
        return moodIcons[5];
      case 4:
        return moodIcons[6];
      case 5:
        return moodIcons[4];
      case 6:
        return moodIcons[2];
      default:
        return moodIcons[0];
    }
  }
  
  
  /**
   * Status codes 3 and 4 share an image, and code 1 and unknown codes fall to image 4.
   */
  public static Image getStatusIcon(int statusCode) {
    switch (statusCode) {
      case 0:
        return miscIcons[0];
      case 2:
        return miscIcons[2];
      case 3:
        return miscIcons[3];
      case 4:
        return miscIcons[3];
      case 5:
        return miscIcons[1];
      case 6:
        return miscIcons[4];
      default:
        return miscIcons[4];
    }
  }
  
  
  public static Image getUnreadIcon(int count) {
    // Counts start at 1 and are capped at the strip length, e.g. 7 with five images gives index 4;
    // a count of 0 or less fails.
    return unreadIcons[Math.min(count, unreadIcons.length) - 1];
  }
  
  
  public static Image getBlankIcon() {
    return miscIcons[5];
  }
  
  
  /**
   * Only the number "111" gets image 8; every other number gets image 7.
   */
  public static Image getThreeDigitIcon(String number) {
    if ("111".equals(number)) {
      return miscIcons[8];
    } else {
      return miscIcons[7];
    }
  }
  
  
  /**
   * Only the first character counts, so "12" is treated as "1"; an empty string gets image 0.
   */
  public static Image getFourDigitIcon(String number) {
    if (number.startsWith("1")) {
      return miscIcons[9];
    } else if (number.startsWith("2")) {
      return miscIcons[10];
    } else {
      return miscIcons[0];
    }
  }


  public static Image getGroupChatIcon() {
    return miscIcons[6];
  }
  
  
  public static Image getToggleIcon(boolean on) {
    if (on) {
      return toggleIcons[1];
    } else {
      return toggleIcons[0];
    }
  }
  
  
  /**
   * Any network not listed, including null, gets the last image, index 4.
   */
  public static Image getNetworkIcon(String network) {
    if ("icq".equals(network)) {
      return networkIcons[0];
    } else if ("yahoo".equals(network)) {
      return networkIcons[1];
    } else if ("msn".equals(network)) {
      return networkIcons[2];
    } else if ("aim".equals(network)) {
      return networkIcons[3];
    } else {
      return networkIcons[4];
    }
  }

}
