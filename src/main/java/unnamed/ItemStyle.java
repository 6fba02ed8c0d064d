package unnamed;

/**
 * Per-item style: the background under the item and its text colours.
 */
public class ItemStyle {
  /**
   * Each style gets its own Background object.
   */
  public Background background = new Background();
  public int textColor;
  // 0xFF000000 means none: LabelItem then inverts the bar colour
  public int selectedTextColor = 0xFF000000;
}
