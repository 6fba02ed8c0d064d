package unnamed;

import javax.microedition.lcdui.Display;

/**
 * What an item needs from the screen that hosts it: size, keys, display, theme and repaints.
 * BaseCanvas (a full canvas) and Menu (a popup drawn over its parent) implement it.
 */
public interface Screen {
  int getWidth();
  int getHeight();
  /**
   * Maps a key code to a Canvas game action; MergeDialog compares it with Canvas.FIRE.
   */
  int getGameAction(int keyCode);
  Display getDisplay();
  /**
   * The margins and paddings of this Style are what getCanvasBounds and getBounds take off.
   */
  Style getTheme();

  /** Content area {x, y, width, height}: canvas bounds less paddings, header and footer. */
  int[] getBounds();

  /** Canvas area {x, y, width, height}: the screen less the theme margins. */
  int[] getCanvasBounds();

  /**
   * TextItem takes this as its full bar width.
   */
  int getContentWidth();
  void requestRepaint();

  /** Repaints one item; force pushes the repaint out before returning. */
  void paintItem(Item2 item, boolean force);

  /** An item reports that it was chosen (FIRE). */
  void onItemSelected(Item2 item);

  /** A key that no item or popup used goes up to the screen. */
  void onAction(int keyCode);

  /** Closes the popup shown over this screen. */
  void dismissPopup();

  /** The item's animation started: it is ticked until stopTicking. */
  void startTicking(Item2 item);

  /** The item's animation ended: it is no longer ticked. */
  void stopTicking(Item2 item);

  int[] getPixels();
  int[] getPixelsCopy();
}
