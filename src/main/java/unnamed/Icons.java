package unnamed;

import javax.microedition.lcdui.Image;

public final class Icons {
  private static Image[] miscIcons;
  private static Image[] menuIcons;
  private static Image[] levelIcons;
  private static Image[] networkIcons;
  private static Image[] toggleIcons;
  private static int iconHeight, smallIconHeight,
      dotIconHeight, statusIconHeight, barIconHeight;
  
  
  /**
   * The resource holds five images in a fixed order: toggle, network, menu, level and misc strips;
   * each is cut into squares of its own height. Reordering the file or the reads mixes up the
   * sets.
   */
  public static void loadIcons() {
    ResourceLoader.open("/icons.dat");
    byte[] resource = ResourceLoader.readBytes();
    Image image = Image.createImage(resource, 0, resource.length);
    iconHeight = image.getHeight();
    toggleIcons = ImageSlicer.slice(image, iconHeight);
    resource = ResourceLoader.readBytes();
    image = Image.createImage(resource, 0, resource.length);
    smallIconHeight = image.getHeight();
    networkIcons = ImageSlicer.slice(image, smallIconHeight);
    resource = ResourceLoader.readBytes();
    image = Image.createImage(resource, 0, resource.length);
    statusIconHeight = image.getHeight();
    menuIcons = ImageSlicer.slice(image, statusIconHeight);
    resource = ResourceLoader.readBytes();
    image= Image.createImage(resource, 0, resource.length);
    barIconHeight = image.getHeight();
    levelIcons = ImageSlicer.slice(image, barIconHeight);
    resource = ResourceLoader.readBytes();
    image= Image.createImage(resource, 0, resource.length);
    dotIconHeight = image.getHeight();
    miscIcons = ImageSlicer.slice(image, dotIconHeight);
    ResourceLoader.close();
  }
  
  
  public static int getIconHeight() {
    return iconHeight;
  }
  
  
  public static int getSmallIconHeight() {
    return smallIconHeight;
  }
  
  
  public static int getDotIconHeight() {
    return dotIconHeight;
  }
  
  
  public static int getStatusIconHeight() {
    return statusIconHeight;
  }


  public static int getBarIconHeight() {
    return barIconHeight;
  }
  
  
  /**
   * Menu ids map to strip positions that are out of order; any unknown id gets image 0.
   */
  public static Image getMenuIcon(int id) {
    switch (id) {
      case 1:
        return menuIcons[1];
      case 2:
        return menuIcons[3];
      case 3:
        return menuIcons[5];
      case 4:
        return menuIcons[6];
      case 5:
        return menuIcons[4];
      case 6:
        return menuIcons[2];
      default:
        return menuIcons[0];
    }
  }
  
  
  /**
   * Types 3 and 4 share an image, and type 1 and unknown types fall to image 4.
   */
  public static Image getListIcon(int type) {
    switch (type) {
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
  
  
  public static Image getLevelIcon(int level) {
    // Levels start at 1 and are capped at the strip length, e.g. 7 with five images gives index 4;
    // a level of 0 or less fails.
    return levelIcons[Math.min(level, levelIcons.length) - 1];
  }
  
  
  public static Image getBlankIcon() {
    return miscIcons[5];
  }
  
  
  /**
   * Only the key "111" gets image 8; every other key gets image 7.
   */
  public static Image getMessageIcon(String peerKey) {
    if ("111".equals(peerKey)) {
      return miscIcons[8];
    } else {
      return miscIcons[7];
    }
  }
  
  
  /**
   * Only the first character counts, so "12" is treated as "1"; an empty string gets image 0.
   */
  public static Image getStatusIcon(String status) {
    if (status.startsWith("1")) {
      return miscIcons[9];
    } else if (status.startsWith("2")) {
      return miscIcons[10];
    } else {
      return miscIcons[0];
    }
  }


  public static Image getEmptyIcon() {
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
