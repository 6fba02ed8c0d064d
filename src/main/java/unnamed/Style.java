package unnamed;

/**
 * Layout and colours of a screen's LayerStack. Margin and padding arrays are indexed
 * [0] left, [1] top, [2] right, [3] bottom.
 */
public class Style {
  public int[] margins = new int[4];
  public int[] paddings = new int[4];
  /**
   * Every Style starts with its own Background, so one item's fill and tile leave other styles
   * alone.
   */
  public Background background = new Background();
  public int focusColor;
  // 0xff000000 means no border
  public int borderColor = 0xff000000;
  // gap between stacked items
  public int spacing;
  // bit 0x10: the menu owns a pixel buffer
  public int flags;
}
