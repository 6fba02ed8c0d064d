package unnamed;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

/**
 * A one-line divider as wide as the form, in the display's border colour. Limited devices use a
 * Spacer instead.
 */
public final class ContactsListItem extends CustomItem {
  private static final int HEIGHT = 5;

  private int color;
  private int width;

  public ContactsListItem(Display display, Form form) {
    super(null);
    color = display.getColor(Display.COLOR_BORDER);
    // The form width is read once here, so later changes to the form's width do not reach the
    // preferred width.
    width = form.getWidth();
  }

  protected int getMinContentWidth() {
    return 1;
  }

  protected int getMinContentHeight() {
    return HEIGHT;
  }

  protected int getPrefContentWidth(int height) {
    return width;
  }

  protected int getPrefContentHeight(int width) {
    return HEIGHT;
  }

  protected void paint(Graphics g, int w, int h) {
    g.setColor(color);
    // The line sits at h / 2, so at HEIGHT 5 it is drawn on row 2 with two blank rows above and
    // below it.
    g.drawLine(0, h / 2, w - 1, h / 2);
  }
}
