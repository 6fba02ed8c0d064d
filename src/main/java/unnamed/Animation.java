package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Blinking icon of a list item. The item's own icon and the animation frame take turns: while
 * iconShown is 0 the frame is drawn in place of the item's icon, otherwise the item draws its icon.
 * tick() switches between the two once periodMs has passed.
 */
public final class Animation {
  public Item2 owner;
  public int iconShown;
  private Image frame;
  private int frameHeight;
  private int periodMs;
  private long lastChange;

  public Animation(Item2 owner, Image frame, int frameHeight, int periodMs) {
    this.owner = owner;
    this.periodMs = periodMs;
    setFrames(frame, frameHeight);
    // Starts with the frame shown, so a new level is seen at once.
    iconShown = 0;
    lastChange = System.currentTimeMillis();
  }

  public void setFrames(Image frame, int frameHeight) {
    this.frame = frame;
    // Clamped to the image height, since drawRegion throws IllegalArgumentException when the
    // region reaches past the source image. frame must not be null here.
    this.frameHeight = Math.min(frameHeight, frame.getHeight());
  }

  /**
   * Draws the top frameHeight rows of the frame image while the item's icon is hidden.
   */
  public void paint(Graphics g, int x, int y, int anchor) {
    if (iconShown == 0 && frameHeight > 0) {
      g.drawRegion(frame, 0, 0, frame.getWidth(), frameHeight, 0, x, y, anchor);
    }
  }

  /**
   * Returns true when the phase changed, so the owner has to be repainted.
   */
  public boolean tick() {
    long now = System.currentTimeMillis();
    // With periodMs 500, a tick 499 ms after the last change does nothing; at 500 ms the phase
    // flips.
    if (now - lastChange < periodMs) {
      return false;
    }
    lastChange = now;
    iconShown = (iconShown == 0) ? 1 : 0;
    return true;
  }
}
