package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A selectable row as wide as the host's content that draws a blank status icon and a localized
 * label. When focused, the background becomes a teal fill with a horizontally repeated pattern and
 * the text turns white.
 */
public final class IconRow extends Item2 {
  public IconRow(Screen host) {
    super(host);
    // Row height fits the taller of the text and the status icon, plus 2 pixels.
    height= Math.max(Fonts.regularFont.getHeight(), Icons.getStatusIconHeight())+2;
    width= host.getContentWidth();
    // repeat the tile horizontally
    style.background.tileFlags= 1;
  }
  
  
  public final boolean isSelectable() {
    return true;
  }


  public final void paint(Graphics g, boolean focused) {
    g.setFont(Fonts.regularFont);
    if (focused) {
      // The shared background is changed on every paint, so both branches must set both the fill
      // and the tile. The unfocused branch uses the no-fill value 0xff000000 and no image.
      style.background.fillColor= 0x0c6e8e;
      style.background.tileImage= Patterns.getImage(4);
      style.background.paint(g);
      g.setColor(0xffffff);
    } else {
      style.background.fillColor= 0xff000000;
      style.background.tileImage= null;
      style.background.paint(g);
      g.setColor(0x524848);
    }
    g.drawImage(
        Icons.getBlankIcon(),
        x+1,
        y+(height-Icons.getStatusIconHeight())/2,
        Graphics.TOP | Graphics.LEFT);
    // The text starts 4 pixels past the icon, with the status icon height used as the icon's width
    // because the strip is cut into squares.
    g.drawString(
        Localization.getString(57),
        x+Icons.getStatusIconHeight()+4,
        y+(height-Fonts.regularFont.getHeight())/2,
        Graphics.TOP | Graphics.LEFT);
  }
  

}
