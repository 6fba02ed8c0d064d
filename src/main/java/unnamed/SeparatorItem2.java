/*
 * A non-selectable row 5 pixels high that draws one line across the content width through its
 * middle, at y+2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SeparatorItem2 extends Item2 {
  public SeparatorItem2(Screen screen) {
    super(screen);
    height = 5;
    width = screen.getContentWidth();
  }

  public final boolean isSelectable() {
    return false;
  }

  public final void paint(Graphics c, boolean selected) {
    c.setColor(0xf1c17b);
    c.drawLine(x, y + 2, x + width, y + 2);
  }
}
