/*
 * Non-selectable header row showing the contact's status icon, a title and, if room is left, the
 * contact's mood icon. paint casts the contact to Contact to read its mood, so the contact given
 * must be a Contact.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StatusItem extends Item2 {
  private Contact2 contact;

  public StatusItem(Screen screen, Contact2 contact) {
    super(screen);

    // At least 16 pixels plus 2, or the bold font height plus 2 when taller.
    height = Math.max(16, Fonts.boldFont.getHeight()) + 2;
    width = screen.getWidth();

    this.contact = contact;

	style.background.fillColor = 0xaee2ed;
    style.background.tileImage = Patterns.getImage(2);
    style.background.anchor = 36;
    style.background.tileFlags = 1;
  }

  public final void requestRepaint() {
    host.paintItem(this, false);
  }

  public final boolean isSelectable() {
    return false;
  }

  public final void paint(Graphics c, boolean selected) {
    style.background.paint(c);

    c.setFont(Fonts.boldFont);
    c.setColor(0x524848);

    c.drawImage(Icons.getStatusIcon(contact.statusCode), 1, y + (height - Icons.getStatusIconHeight()) / 2, Graphics.LEFT | Graphics.TOP);
    String label = Localization.getString(30) + " - " + Localization.getString(60);
    int textWidth = Fonts.boldFont.stringWidth(label);
    // When the long title does not fit beside the icon and its gaps, the shorter title alone is
    // used.
    if (width - Icons.getStatusIconHeight() - 4 < textWidth) {
      label = Localization.getString(60);
      textWidth = Fonts.boldFont.stringWidth(label);
    }

    int x = 1 + Icons.getStatusIconHeight() + 2;
    c.drawString(label, x, y + (height - Fonts.boldFont.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);

    x += textWidth + 2;

    // The mood icon is drawn only if it ends before the right edge and the mood is non-zero.
    if (x + Icons.getMoodIconHeight() < width) {
      int mood = ((Contact)contact).mood;
      if (mood != 0) c.drawImage(Icons.getMoodIcon(mood), x, y + (height - Icons.getMoodIconHeight()) / 2, Graphics.LEFT | Graphics.TOP);
    }
  }
}
