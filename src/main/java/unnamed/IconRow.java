package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IconRow extends Item2 {
  public IconRow(Screen theme) {
    super(theme);
    // Row height fits the taller of the text and the dot icon, plus 2 pixels.
    height= Math.max(Fonts.regularFont.getHeight(), Icons.getDotIconHeight())+2;
    width= theme.getLayerCount();
    // repeat the tile horizontally
    look.background.tileFlags= 1;
  }
  
  
  public final boolean isFocusable() {
    return true;
  }


  public final void paintItem(Graphics g, boolean focused) {
    g.setFont(Fonts.regularFont);
    if (focused) {
      look.background.fillColor= 0x0c6e8e;
      look.background.tileImage= Patterns.getPattern(4);
      look.background.paint(g);
      g.setColor(0xffffff);
    } else {
      // 0xff000000 tells Background to skip the fill, so an unfocused row draws no background
      // color.
      look.background.fillColor= 0xff000000;
      look.background.tileImage= null;
      look.background.paint(g);
      g.setColor(0x524848);
    }
    g.drawImage(
        Icons.getBlankIcon(),
        x+1,
        y+(height-Icons.getDotIconHeight())/2,
        Graphics.TOP | Graphics.LEFT);
    g.drawString(
        Localization.getString(57),
        x+Icons.getDotIconHeight()+4,
        y+(height-Fonts.regularFont.getHeight())/2,
        Graphics.TOP | Graphics.LEFT);
  }
  

}
